// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** The player standing in the world; the launcher moves it and sets its health. */
public class LocalPlayer {
    private double x, y = 64.0, z;
    private float health = 20.0f;
    public int hurtTime;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public boolean isFallFlying() {
        return false;
    }

    public Vec3 getDeltaMovement() {
        return Vec3.ZERO;
    }

    /** The line above the hotbar; printed here. */
    public void sendOverlayMessage(Component message) {
        System.out.println("[overlay] " + message.getString());
    }
}
