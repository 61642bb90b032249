/*
 * Holds the world texts currently shown and plays timed JSON scripts that add more of them.
 * playScript clears everything, parses a lines array into cues and records a start time. tick,
 * called repeatedly, removes expired texts and turns every cue whose delay has passed into a
 * camera-relative or fixed-position text. Each new text takes the list size at creation as its
 * stack index, which the renderer uses to lower it.
 */
package com.zaltalor.worldtext;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.phys.Vec3;

/**
 * Singleton holding the currently active world texts and scheduling JSON script sequences.
 */
public class WorldTextManager {
    private static final WorldTextManager INSTANCE = new WorldTextManager();

    // CopyOnWriteArrayList lets the renderer iterate while texts are added or removed
    private final List<WorldTextInstance> activeTexts = new CopyOnWriteArrayList<>();
    /**
     * Cues not yet fired, kept in file order; tick removes each one as it fires.
     */
    private final List<ScriptCue> pendingScriptCues = new ArrayList<>();
    /**
     * Cue delays are measured from this time, which is set only after every line has been parsed.
     */
    private long scriptStartTime = 0L;
    private boolean isScriptPlaying = false;

    public static WorldTextManager getInstance() {
        return INSTANCE;
    }

    /**
     * A read-only view over the live list, so callers see later additions and removals but cannot
     * modify it.
     */
    public List<WorldTextInstance> getActiveTexts() {
        return Collections.unmodifiableList(activeTexts);
    }

    public void addCameraRelativeText(String text, double distance, long durationMs, AnimationType animType, boolean seeThrough, int colorHex) {
        long now = System.currentTimeMillis();
        // Indexes can repeat after an expiry: with indexes 0 and 1 live, if 0 expires the size
        // drops to 1 and the next text also gets 1.
        int stackIndex = activeTexts.size();
        
        WorldTextInstance instance = new WorldTextInstance(
                text,
                animType,
                now,
                durationMs,
                null, // not fixed pos
                distance,
                0.0,  // Default offset aligned straight forward
                true,
                seeThrough,
                colorHex,
                1.0F,
                stackIndex
        );
        activeTexts.add(instance);
    }

    public void addFixedWorldText(String text, Vec3 pos, long durationMs, AnimationType animType, boolean seeThrough, int colorHex) {
        long now = System.currentTimeMillis();
        int stackIndex = activeTexts.size();

        WorldTextInstance instance = new WorldTextInstance(
                text,
                animType,
                now,
                durationMs,
                pos,
                0,
                0,
                false,
                seeThrough,
                colorHex,
                1.0F,
                stackIndex
        );
        activeTexts.add(instance);
    }

    public void tick() {
        long now = System.currentTimeMillis();
        
        // 1. Remove expired entries
        activeTexts.removeIf(text -> text.isExpired(now));

        // 2. Process pending sequence triggers
        if (isScriptPlaying) {
            // Delays are absolute from script start, not from the previous cue, so several cues
            // can fire in one tick.
            long elapsedSinceStart = now - scriptStartTime;
            
            Iterator<ScriptCue> it = pendingScriptCues.iterator();
            while (it.hasNext()) {
                ScriptCue cue = it.next();
                if (elapsedSinceStart >= cue.triggerDelayMs) {
                    // Deploy the text
                    if (cue.isWorldPos) {
                        addFixedWorldText(cue.text, cue.worldPos, cue.durationMs, cue.animType, cue.seeThrough, cue.colorHex);
                    } else {
                        addCameraRelativeText(cue.text, cue.distance, cue.durationMs, cue.animType, cue.seeThrough, cue.colorHex);
                    }
                    // Removing through the iterator avoids a ConcurrentModificationException on
                    // the plain ArrayList.
                    it.remove();
                }
            }
            // Playback ends once every cue has fired; an empty lines array ends it on the first
            // tick.
            if (pendingScriptCues.isEmpty()) {
                isScriptPlaying = false;
            }
        }
    }

    public void clearAll() {
        activeTexts.clear();
        pendingScriptCues.clear();
        isScriptPlaying = false;
    }

    /**
     * Returns false for a missing file or any read or parse failure; the stack trace is printed,
     * not rethrown.
     */
    public boolean loadAndPlayScript(File file) {
        if (!file.exists()) return false;
        try (FileReader reader = new FileReader(file)) {
            Gson gson = new Gson();
            JsonObject root = gson.fromJson(reader, JsonObject.class);
            return playScript(root);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean playScript(JsonObject root) {
        try {
            // Clearing first also removes texts added by earlier scripts or by direct calls, even
            // if parsing then fails.
            clearAll();
            JsonArray linesArray = root.getAsJsonArray("lines");
            if (linesArray == null) return false;

            for (JsonElement el : linesArray) {
                JsonObject lineObj = el.getAsJsonObject();
                String text = lineObj.get("text").getAsString();
                // time_ms wins when both keys exist; otherwise time_sec is scaled, so 1.5 becomes
                // 1500. If neither key exists, get returns null and the call throws, failing the
                // whole script.
                long timeMs = lineObj.has("time_ms") ? lineObj.get("time_ms").getAsLong() : (long)(lineObj.get("time_sec").getAsDouble() * 1000.0);
                long durationMs = lineObj.has("duration_ms") ? lineObj.get("duration_ms").getAsLong() : (long)(lineObj.get("duration_sec").getAsDouble() * 1000.0);
                String animStr = lineObj.has("animation") ? lineObj.get("animation").getAsString() : "pop";
                AnimationType animType = AnimationType.fromString(animStr);
                // Texts are see-through unless depth_test is present and true.
                boolean seeThrough = !lineObj.has("depth_test") || !lineObj.get("depth_test").getAsBoolean();
                // Integer.decode reads 0x or # as hex, plain digits as decimal and a leading zero
                // as octal; the default is white.
                int colorHex = lineObj.has("color_hex") ? Integer.decode(lineObj.get("color_hex").getAsString()) : 0xFFFFFF;

                ScriptCue cue = new ScriptCue();
                cue.text = text;
                cue.triggerDelayMs = timeMs;
                cue.durationMs = durationMs;
                cue.animType = animType;
                cue.seeThrough = seeThrough;
                cue.colorHex = colorHex;

                // A fixed position needs all three coordinates; otherwise the cue is
                // camera-relative at distance 4.0 unless one is given.
                if (lineObj.has("x") && lineObj.has("y") && lineObj.has("z")) {
                    cue.isWorldPos = true;
                    double x = lineObj.get("x").getAsDouble();
                    double y = lineObj.get("y").getAsDouble();
                    double z = lineObj.get("z").getAsDouble();
                    cue.worldPos = new Vec3(x, y, z);
                } else {
                    cue.isWorldPos = false;
                    cue.distance = lineObj.has("distance") ? lineObj.get("distance").getAsDouble() : 4.0;
                }
                
                pendingScriptCues.add(cue);
            }
            
            scriptStartTime = System.currentTimeMillis();
            isScriptPlaying = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Holds one parsed line; worldPos is set only when isWorldPos is true, and distance only when
     * it is false.
     */
    private static class ScriptCue {
        String text;
        long triggerDelayMs;
        long durationMs;
        AnimationType animType;
        boolean seeThrough;
        int colorHex;
        
        boolean isWorldPos;
        Vec3 worldPos;
        double distance;
    }
}
