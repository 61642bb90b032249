package com.zaltalor.worldtext;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.NameTagFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Handles 3D spatial text rendering registration in world phase dynamically via Fabric LevelRenderContext.
 */
public class WorldTextRenderer {

    /**
     * Runs each frame during submit collection. Returns early when nothing is active or camera,
     * collector or pose state is missing.
     */
    public static void onCollectSubmits(LevelRenderContext context) {
        List<WorldTextInstance> texts = WorldTextManager.getInstance().getActiveTexts();
        if (texts.isEmpty()) return;

        var levelState = context.levelState();
        if (levelState == null || levelState.cameraRenderState == null) return;
        CameraRenderState cam = levelState.cameraRenderState;
        if (cam.pos == null) return;

        SubmitNodeCollector submitNodeCollector = context.submitNodeCollector();
        PoseStack poseStack = context.poseStack();
        
        if (submitNodeCollector == null || poseStack == null) return;

        Font font = Minecraft.getInstance().font;
        long now = System.currentTimeMillis();

        // Determine camera view direction vector components for camera-relative projection calculations
        double yaw = Math.toRadians(cam.yRot);
        // Angles are in degrees. At yaw 0 and pitch 0 the view vector is (0, 0, 1), and a positive
        // pitch points it downward.
        double pitch = Math.toRadians(cam.xRot);

        // View direction vector (unit vector pointing forward into the 3D space)
        double viewX = -Math.sin(yaw) * Math.cos(pitch);
        double viewY = -Math.sin(pitch);
        double viewZ = Math.cos(yaw) * Math.cos(pitch);

        // "Right" vector perpendicular to view (yaw direction only, clean horizontal right)
        double rightX = -Math.cos(yaw);
        double rightZ = -Math.sin(yaw);

        for (int i = 0; i < texts.size(); i++) {
            WorldTextInstance instance = texts.get(i);
            // Checked again with this frame's time, since a text can expire between tick and
            // render.
            if (instance.isExpired(now)) continue;

            String visibleText = instance.getVisibleText(now);
            // Typewriter texts start empty and are skipped until their first letter appears.
            if (visibleText.isBlank()) continue;

            // 1. Calculate the target global world position
            double targetX, targetY, targetZ;

            if (instance.isCameraRelative()) {
                // A non-positive distance falls back to 4 blocks in front of the camera.
                double dist = instance.getRelDistance() > 0 ? instance.getRelDistance() : 4.0;
                targetX = cam.pos.x + viewX * dist;
                // Append relative height offset and a small upward bias (+0.1)
                targetY = cam.pos.y + viewY * dist + instance.getRelHeightOffset() + 0.1;
                targetZ = cam.pos.z + viewZ * dist;
            } else {
                Vec3 fixedPos = instance.getFixedWorldPos();
                targetX = fixedPos.x;
                targetY = fixedPos.y;
                targetZ = fixedPos.z;
            }

            // 2. Stack multiple messages vertically to prevent them overlapping in 3D space
            // Entries stack downwards in levels of 0.35 blocks.
            double verticalStack = -instance.getStackIndex() * 0.35;

            // 3. Add custom spatial animation drift displacement offsets
            Vec3 animOff = instance.getAnimationOffset(now);
            // Shift horizontally on the local rendering plane so sliding occurs across the visual camera plane
            double animOffX = animOff.x * rightX;
            double animOffZ = animOff.x * rightZ;
            double animOffY = animOff.y;

            // Calculate final world rendering relative locations
            // The pop animation's swell multiplies the scale.
            float baseScale = 1.8F * instance.getScale() * instance.getScaleMultiplier(now);
            
            // Translation is camera-relative, taking the camera position off the world target.
            double renderX = targetX + animOffX - cam.pos.x;
            double renderY = targetY + verticalStack + animOffY - cam.pos.y;
            double renderZ = targetZ + animOffZ - cam.pos.z;

            MutableComponent textComp = Component.literal(visibleText); // no colour code, so the colour mask below decides
            // Shifting by half the width centres the text on its anchor.
            float textX = -font.width(textComp) / 2F;
            float textY = 0.0f;
            // The fade alpha and the text's colour go into both colour masks below.
            float alpha = instance.getAlpha(now);
            int rgb = instance.getColorHex() & 0xFFFFFF;

            poseStack.pushPose();
            poseStack.translate(renderX, renderY + 0.5, renderZ); // offset slightly up
            poseStack.mulPose(cam.orientation); // make text rotate to face the player dynamically
            // 0.025 * 1.8 = 0.045 blocks per font pixel at scale 1. The negative Y keeps glyphs
            // upright.
            poseStack.scale(0.025F * baseScale, -0.025F * baseScale, 0.025F * baseScale); // Invert Y for Minecraft font orientation
            // The submit holds its own matrix copy, so popPose and later pushes do not alter it.
            Matrix4f poseCopy = new Matrix4f(poseStack.last().pose());
            
            // Submit the text through the name tag render queues
            if (submitNodeCollector instanceof SubmitNodeCollection collection) {
                // Depth-tested queue
                NameTagFeatureRenderer.Submit submit = new NameTagFeatureRenderer.Submit(
                        poseCopy,
                        textX,
                        textY,
                        textComp,
                        15728880, // Full-bright light value
                        (int) (alpha * 255) << 24 | rgb, // Text color ARGB mask
                        0,
                        Font.DisplayMode.NORMAL
                );
                collection.nameTags.submit(submit);

                // See-through/Ghost queue
                if (instance.isSeeThrough()) {
                    NameTagFeatureRenderer.Submit ghostSubmit = new NameTagFeatureRenderer.Submit(
                            poseCopy,
                            textX,
                            textY,
                            textComp,
                            15728880,
                            (int) (alpha * 128) << 24 | rgb, // Half-transparent ghost color mask
                            0,
                            Font.DisplayMode.SEE_THROUGH
                    );
                    collection.seeThroughNameTags.submit(ghostSubmit);
                }
            }

            poseStack.popPose();
        }
    }
}
