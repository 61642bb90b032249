/*
 * Holds every mod setting in one lazily created, shared instance that is stored as pretty-printed
 * JSON. load replaces the shared instance from disk, falling back to a freshly built default that
 * is written straight back. save writes whatever the shared instance holds at that moment. Callers
 * change public fields directly, and a change reaches the file only when save is called.
 */
package com.zaltalor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Settings persisted by Gson to zaltalor.json in the Fabric config directory. Public field names
 * are the JSON keys, so renaming one drops its saved value. Gson builds the object through the
 * no-arg constructor, so keys absent from the file keep the initializers below.
 */
public class LyricsConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "zaltalor.json");
    /**
     * Null until load or getInstance first runs; once set it is never cleared, only replaced by a
     * later successful load.
     */
    private static LyricsConfig INSTANCE;

    // ── Enums ───────────────────────────────────────────────────────────────────

    public enum WidgetPosition {
        /**
         * Enum values are saved by constant name, so renaming a constant stops older saved values
         * from matching it.
         */
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER, CUSTOM
    }

    public enum LyricsPosition {
        TOP_LEFT, ABOVE_CROSSHAIR, CENTER, TOP, BOTTOM, CUSTOM
    }

    // ── Player Widget Settings ──────────────────────────────────────────────────

    public String hudStyle = "BORDERLESS";
    public WidgetPosition playerWidgetPosition = WidgetPosition.TOP_LEFT;
    public boolean showAlbumArt = true;
    public boolean showArtist = true;
    public boolean showProgressBar = true;
    public boolean showTime = true;
    public boolean compactMode = false;
    public boolean autoHide = false;
    public boolean showPlayerWidget = true;
    public float playerWidgetAlpha = 0.95f;
    public float playerWidgetScale = 1.0f;
    public String accentColor = "ALBUM";
    public boolean showShadow = true;
    public boolean smoothAnimation = true;
    public boolean showEqualizer = true;

    // ── Lyrics HUD Settings ─────────────────────────────────────────────────────

    public boolean showLyricsHud = true;
    public int lyricsLineCount = 4;
    /**
     * Several options are plain strings rather than enums, so Gson stores any text in them and the
     * meaning is decided by the code that reads them.
     */
    public String lyricsSpacing = "NORMAL";
    public float lyricsBgAlpha = 0.9f;
    public String lyricsPositionMode = "BELOW_HUD";
    public boolean matchAlbumColor = false;
    public String activeLyricColor = "GREEN";
    public boolean boldActiveLyric = true;
    public boolean italicLyrics = false;
    public boolean lyricsUppercase = false;
    public boolean showNextLinePreview = true;
    public String fontStyle = "DEFAULT";

    // ── 3D World Text ───────────────────────────────────────────────────────────

    public boolean renderIn3D = false;
    public double textDistance3D = 18.0;
    public double textHeightOffset3D = 2.5;
    public boolean elytraFlightAssist = true;
    public boolean twoSided3D = true;

    // ── Sync & Advanced ─────────────────────────────────────────────────────────

    public long timeOffsetMs = 120;

    // ── Custom Coordinates ──────────────────────────────────────────────────────

    public int playerWidgetCustomX = 10;
    public int playerWidgetCustomY = 10;
    public int lyricsCustomX = 10;
    public int lyricsCustomY = 10;

    public float lyricsScale = 1.0f;
    /**
     * Held as a packed RGB int and written to JSON as a decimal number, e.g. 0x55FF55 is saved as
     * 5635925.
     */
    public int lyricsColorHex = 0x55FF55;
    public boolean lyricsDropShadow = true;
    public boolean lyricsGlowEffect = true;
    public boolean showNowPlayingToast = true;
    public boolean beatPulseEffect = true;
    public boolean smartCombatFade = true;
    public float combatFadeAlpha = 0.15f;
    public boolean showInstrumentalCountdown = true;
    public boolean scrollingMarquee = true;
    public boolean showLyricsLoading = true;
    public boolean smoothLyricTransition = true;
    public boolean autoHideInScreens = true;
    public int hudMargin = 10;
    public String toastDuration = "NORMAL";

    public float lyricsFontScale    = 1.0f;
    public boolean activeLineHighlight = true;
    public boolean idleAutoDim      = false;

    // ── Singleton ───────────────────────────────────────────────────────────────

    public static LyricsConfig getInstance() {
        // Loads on first use when load has not already set the instance.
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    public static void load() {
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                // Gson returns null for an empty file, which the null check below turns into
                // defaults.
                INSTANCE = GSON.fromJson(reader, LyricsConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Covers a missing file, an empty one and a failed first read; saving here creates the
        // file, so later launches read it.
        if (INSTANCE == null) {
            INSTANCE = new LyricsConfig();
            save();
        }
    }

    public static void save() {
        if (INSTANCE == null) INSTANCE = new LyricsConfig();
        try {
            // The result of mkdirs is not checked, so a directory that cannot be created shows up
            // as an IOException from the writer.
            if (!CONFIG_FILE.getParentFile().exists()) {
                CONFIG_FILE.getParentFile().mkdirs();
            }
            // FileWriter empties the file before writing and uses the default charset.
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
