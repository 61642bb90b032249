package com.zaltalor.worldtext;

import net.minecraft.world.phys.Vec3;

/**
 * Represents a living, animating dynamic text entity inside the 3D client environment.
 */
public class WorldTextInstance {
    private final String fullText;
    private final AnimationType animationType;
    private final long startTimeMs;
    private final long durationMs;
    
    // For fixed world positioning
    private final Vec3 fixedWorldPos;
    
    // For camera relative mode
    private final double relDistance;
    private final double relHeightOffset;
    
    // Configuration flags
    private final boolean isCameraRelative;
    private final boolean seeThrough;
    private final int colorHex;
    private final float scale;
    
    // Stack offset index to prevent overlap
    private final int stackIndex;

    public WorldTextInstance(
            String fullText,
            AnimationType animationType,
            long startTimeMs,
            long durationMs,
            Vec3 fixedWorldPos,
            double relDistance,
            double relHeightOffset,
            boolean isCameraRelative,
            boolean seeThrough,
            int colorHex,
            float scale,
            int stackIndex
    ) {
        this.fullText = fullText;
        this.animationType = animationType;
        this.startTimeMs = startTimeMs;
        this.durationMs = durationMs;
        this.fixedWorldPos = fixedWorldPos;
        this.relDistance = relDistance;
        this.relHeightOffset = relHeightOffset;
        this.isCameraRelative = isCameraRelative;
        this.seeThrough = seeThrough;
        this.colorHex = colorHex;
        this.scale = scale;
        this.stackIndex = stackIndex;
    }

    public boolean isExpired(long currentTimeMs) {
        // The comparison is strict, so a text whose elapsed time equals durationMs still counts as
        // live.
        return currentTimeMs - startTimeMs > durationMs;
    }

    public String getFullText() {
        return fullText;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public Vec3 getFixedWorldPos() {
        return fixedWorldPos;
    }

    public double getRelDistance() {
        return relDistance;
    }

    public double getRelHeightOffset() {
        return relHeightOffset;
    }

    public boolean isCameraRelative() {
        return isCameraRelative;
    }

    public boolean isSeeThrough() {
        return seeThrough;
    }

    public int getColorHex() {
        return colorHex;
    }

    public float getScale() {
        return scale;
    }

    public int getStackIndex() {
        return stackIndex;
    }

    /**
     * Retrieves the current visible text for typewriter animation.
     */
    public String getVisibleText(long currentTimeMs) {
        if (animationType != AnimationType.TYPEWRITER) {
            return fullText;
        }
        long elapsed = currentTimeMs - startTimeMs;
        // At or before the start time nothing is revealed.
        if (elapsed <= 0) {
            return "";
        }
        // Typewriter reveals full text within 70% of the total duration, then holds.
        float ratio = Math.min(1.0F, (float) elapsed / Math.max(300L, (long)(durationMs * 0.7)));
        // At least one letter shows once started. Math.min below keeps the cut within the string
        // and yields "" for empty text.
        int lettersToShow = Math.max(1, (int) (fullText.length() * ratio));
        return fullText.substring(0, Math.min(fullText.length(), lettersToShow));
    }

    /**
     * Retrieves the current dynamic scale multiplier based on the animation type.
     */
    public float getScaleMultiplier(long currentTimeMs) {
        long elapsed = currentTimeMs - startTimeMs;
        if (elapsed < 0) return 0.0F;

        if (animationType == AnimationType.POP_SCALE) {
            // Quick pop that swells and settles back to normal size within 220ms
            float pT = Math.min(1.0F, elapsed / 220.0F);
            if (pT < 1.0F) {
                // Peaks out to 1.22x scale
                return (float) (1.0 + Math.sin(pT * Math.PI) * 0.22);
            }
            return 1.0F;
        }

        return 1.0F;
    }

    /**
     * Computes the horizontal/vertical displacement offset for the enter and exit animations.
     */
    public Vec3 getAnimationOffset(long currentTimeMs) {
        long elapsed = currentTimeMs - startTimeMs;
        if (elapsed < 0) return Vec3.ZERO;

        double offsetX = 0.0;
        double offsetY = 0.0;
        
        // Ease progress parameters
        float easeT = Math.min(1.0F, elapsed / 250.0F);
        float smoothProgress = (float)(1.0 - Math.pow(1.0 - easeT, 3.0)); // Cubic out smoothing

        if (animationType == AnimationType.SLIDE_LEFT) {
            // Slides from negative offset (-2.5) to 0.0
            offsetX = (1.0 - smoothProgress) * -2.5;
        } else if (animationType == AnimationType.SLIDE_RIGHT) {
            // Slides from positive offset (2.5) to 0.0
            offsetX = (1.0 - smoothProgress) * 2.5;
        } else if (animationType == AnimationType.ASCEND || animationType == AnimationType.POP_SCALE) {
            // Rises up smoothly from a starting offset (-0.3) to resting point (0.0)
            offsetY = (1.0 - smoothProgress) * -0.3;
        }

        // Handle the exit animations (last 250ms of duration)
        long remaining = durationMs - elapsed;
        // During the final 250 ms the exit offset replaces the entry offset. Texts shorter than
        // 250 ms therefore never show their entry motion. Past the duration, remaining is negative
        // and no exit offset applies.
        if (remaining < 250 && remaining >= 0) {
            // exitT climbs from 0 to 1. At 125 ms remaining it is 0.5, giving an upward drift of
            // 0.225.
            float exitT = 1.0F - (remaining / 250.0F);
            
            if (animationType == AnimationType.SLIDE_LEFT) {
                // Exits to the right
                offsetX = exitT * 2.5;
            } else if (animationType == AnimationType.SLIDE_RIGHT) {
                // Exits to the left
                offsetX = -exitT * 2.5;
            } else {
                // All other animations drift upwards before expiring
                offsetY = exitT * 0.45;
            }
        }

        return new Vec3(offsetX, offsetY, 0.0);
    }

    /**
     * Retrieves a calculated transparency multiplication modifier (0.0 to 1.0).
     */
    public float getAlpha(long currentTimeMs) {
        long elapsed = currentTimeMs - startTimeMs;
        if (elapsed < 0) return 0.0F;

        float alpha = 1.0F;

        // Enter fade-in alpha
        if (elapsed < 200) {
            // Linear fade-in over the first 200 ms.
            alpha = elapsed / 200.0F;
        }

        // Exit fade-out alpha
        long remaining = durationMs - elapsed;
        if (remaining < 200 && remaining >= 0) {
            float exitAlpha = remaining / 200.0F;
            // Taking the minimum means that in texts shorter than 400 ms, where the fade-in and
            // fade-out windows overlap, the lower value wins.
            alpha = Math.min(alpha, exitAlpha);
        }

        // Past durationMs, remaining is negative and the exit fade is skipped. Alpha then stays at
        // its entry value.
        return Math.max(0.0F, Math.min(1.0F, alpha));
    }
}
