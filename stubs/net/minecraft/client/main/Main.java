// Stand-in for Minecraft 26.2's client main with Fabric Loader: a short launcher that plays the host's part, no more.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.world.phys.Vec3;

/**
 * Loads the mod that fabric.mod.json names, then runs the game at 20 ticks a second: the end-of-tick
 * listeners, then a frame (HUD elements, level submits with a camera at the player's eyes, the open
 * screen). Lines read from standard input are applied on the next tick:
 * /command, key CODE, click X Y, drag X Y, release X Y, scroll N, move X Z, health H, wait MS, frame, quit.
 */
public final class Main {
    private static final BlockingQueue<String> INPUT = new LinkedBlockingQueue<>();
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final FabricClientCommandSource SOURCE = message -> System.out.println("[chat] " + message.getString());
    private static double mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        start();
        Thread reader = new Thread(Main::readInput, "Launcher-Input");
        reader.setDaemon(true);
        reader.start();
        boolean printFrame = false;
        while (true) {
            long tickStart = System.currentTimeMillis();
            String line;
            while ((line = INPUT.poll()) != null) {
                if (line.equals("quit")) System.exit(0);
                if (line.equals("frame")) printFrame = true;
                else apply(line);
                // A key is held for one tick, and a frame shows the lines before it: what follows waits.
                if (printFrame || line.startsWith("key ")) break;
            }
            tick();
            List<String> frame = frame();
            if (printFrame) frame.forEach(System.out::println);
            printFrame = false;
            Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - tickStart)));
        }
    }

    private static void readInput() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("wait ")) Thread.sleep(Long.parseLong(line.substring(5).trim()));
                else if (!line.isEmpty()) INPUT.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        INPUT.add("quit");
    }

    /** Creates the client entrypoint that fabric.mod.json names, then builds the client commands. */
    public static void start() throws Exception {
        JsonObject mod;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(DISPATCHER, new CommandBuildContext());
        }
    }

    /** Applies one input line: a command, a key, a mouse action on the open screen, or a change to the player. */
    public static void apply(String line) {
        Minecraft mc = Minecraft.getInstance();
        String[] words = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                DISPATCHER.execute(line.substring(1), SOURCE);
            } else if (words[0].equals("key")) {
                int key = Integer.parseInt(words[1]);
                if (mc.screen != null) {
                    mc.screen.keyPressed(new KeyEvent(key));
                } else {
                    mc.getWindow().heldKeys.add(key);
                    for (KeyMapping mapping : KeyMappingHelper.MAPPINGS) if (mapping.getKey() == key) mapping.click();
                }
            } else if (words[0].equals("move")) {
                mc.player.setPos(Double.parseDouble(words[1]), mc.player.getY(), Double.parseDouble(words[2]));
            } else if (words[0].equals("health")) {
                mc.player.setHealth(Float.parseFloat(words[1]));
            } else if (mc.screen == null) {
                System.out.println("[launcher] no screen is open for: " + line);
            } else if (words[0].equals("scroll")) {
                mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[1]));
            } else {
                double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
                MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
                switch (words[0]) {
                    case "click" -> mc.screen.mouseClicked(event, false);
                    case "drag" -> mc.screen.mouseDragged(event, x - mouseX, y - mouseY);
                    case "release" -> mc.screen.mouseReleased(event);
                    default -> System.out.println("[launcher] unknown input: " + line);
                }
                mouseX = x;
                mouseY = y;
            }
        } catch (CommandSyntaxException e) {
            System.out.println("[error] " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("[launcher] bad input: " + line + " (" + e + ")");
        }
    }

    /** Runs the end-of-tick listeners, then lets go of the keys held for this tick. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(mc);
        mc.getWindow().heldKeys.clear();
    }

    /** Draws one frame and answers its 2D draws, then its name tags. */
    public static List<String> frame() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (HudElementRegistry.HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, runsNormally -> 1f);
        LevelRenderState level = new LevelRenderState();
        level.cameraRenderState.pos = new Vec3(mc.player.getX(), mc.player.getY() + 1.62, mc.player.getZ());
        SubmitNodeCollection submits = new SubmitNodeCollection();
        LevelRenderContext context = new LevelRenderContext(level, submits, new PoseStack());
        for (LevelRenderEvents.CollectSubmits listener : LevelRenderEvents.COLLECT_SUBMITS.listeners()) listener.collectSubmits(context);
        if (mc.screen != null) mc.screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 1f);
        List<String> out = new ArrayList<>(graphics.draws);
        submits.nameTags.forEach(submit -> out.add(submit.toString()));
        submits.seeThroughNameTags.forEach(submit -> out.add(submit.toString()));
        return out;
    }
}
