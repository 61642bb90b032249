package com.zaltalor;

import com.sun.net.httpserver.HttpServer;
import com.zaltalor.config.LyricsConfig;
import com.zaltalor.media.MediaManager;
import com.zaltalor.worldtext.WorldTextManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import lrclib.LrclibServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the mod once for the whole suite through the launcher, in a fresh config folder, with the
 * LRCLIB stand-in serving the test songs. What the game prints is kept for output().
 */
public final class Game {
    public static final String LRCLIB;
    public static final Path SONGS;
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    static {
        try {
            deleteTree(Path.of("config"));
            SONGS = Files.createTempDirectory("songs");
            song("Lumen Drift - Paper Lanterns.lrc", "[ar:Lumen Drift]\n[length: 0:42]\n[00:04.00]Paper lanterns on the water\n"
                    + "[00:09.50]Drifting slowly past the pier\n[00:15.00]Every light a little promise\n"
                    + "[00:20.50]That the morning will be here\n[00:26.00]\n[00:40.00]Paper lanterns, paper lanterns\n");
            song("Kite Field - Slow Tide.lrc", "[00:01.00]First light\n[00:20.00]Second wave\n"
                    + "[00:30.00]A line far too long to fit across the lyrics box at all\n");
            song("Nobody - Silent Field.lrc", "Only plain words here\nwith no time tags\n");
            HttpServer server = LrclibServer.start(SONGS.toFile(), 0);
            LRCLIB = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("zaltalor.lrclibUrl", LRCLIB);
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    synchronized (PRINTED) {
                        PRINTED.write(b);
                    }
                }
            }, true, StandardCharsets.UTF_8));
            Main.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void song(String fileName, String lrc) throws IOException {
        Files.writeString(SONGS.resolve(fileName), lrc);
    }

    /** Back to a game in its first state: default config, no screen, no track, no texts. */
    public static void reset() throws IOException {
        Minecraft.getInstance().screen = null;
        Files.writeString(Path.of("config", "zaltalor.json"), "{}");
        LyricsConfig.load();
        ZaltaLorMod.hudVisible = true;
        ZaltaLorMod.visibilityFade = 1.0f;
        WorldTextManager.getInstance().clearAll();
        MediaManager.resetManualSeekOffset();
        Minecraft.getInstance().player.setHealth(20f);
        post("{}");
        Main.tick();
        output();
    }

    public static HttpResponse<String> request(String method, String path, String body) throws IOException, InterruptedException {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8974" + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    public static int post(String json) throws IOException {
        try {
            return request("POST", "/update", json).statusCode();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Posts a playing track to the bridge and runs the tick that takes it, with its frame. */
    public static void play(String title, String artist, long positionMs, long durationMs) throws IOException {
        post("{\"title\":\"" + title + "\",\"artist\":\"" + artist + "\",\"positionMs\":" + positionMs
                + ",\"durationMs\":" + durationMs + ",\"isPlaying\":true}");
        Main.tick();
        Main.frame();
    }

    /** Applies one input line, then runs a tick and draws a frame, as the launcher does. */
    public static void type(String line) {
        Main.apply(line);
        Main.tick();
        Main.frame();
    }

    public static String frame() {
        return String.join("\n", Main.frame());
    }

    public static String output() {
        synchronized (PRINTED) {
            String text = PRINTED.toString(StandardCharsets.UTF_8);
            PRINTED.reset();
            return text;
        }
    }

    /** Ticks until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Main.tick();
        }
        if (!condition.getAsBoolean()) fail("condition not met in time");
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }
}
