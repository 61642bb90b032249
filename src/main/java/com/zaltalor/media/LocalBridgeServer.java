/*
 * Runs a loopback-only HTTP server whose POST /update endpoint turns a JSON body into a TrackInfo,
 * and pollTrack returns that track without blocking. init must run first to bind the socket and
 * start the single daemon handler thread, and close stops the server at once. Requests are handled
 * on that one thread, so updates apply in arrival order, and the atomic reference lets readers on
 * other threads see each whole replacement. GET /status returns a fixed JSON object so a client
 * can check that the bridge is up. The three playback-control methods do nothing here.
 */
package com.zaltalor.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Local HTTP bridge server that accepts track updates posted to /update.
 * Listens on 127.0.0.1:8974.
 */
public class LocalBridgeServer implements MediaProvider {
    public static final int PORT = 8974;
    private HttpServer server;
    /**
     * Holds the latest posted track, or null until the first post and after a post with a blank
     * title.
     */
    private final AtomicReference<TrackInfo> currentTrack = new AtomicReference<>(null);

    @Override
    public void init() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/update", new UpdateHandler());
            server.createContext("/status", exchange -> {
                String resp = "{\"status\":\"ok\",\"mod\":\"LyricsPlus\"}";
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
                exchange.sendResponseHeaders(200, resp.getBytes(StandardCharsets.UTF_8).length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(resp.getBytes(StandardCharsets.UTF_8));
                }
            });
            // The daemon flag keeps this thread from holding the JVM open at exit; with a single
            // thread, updates are processed one at a time.
            server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "ZaltaLor-Bridge");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            System.err.println("[ZaltaLor] Failed to start LocalBridgeServer: " + e.getMessage());
        }
    }

    @Override
    public TrackInfo pollTrack() {
        return currentTrack.get();
    }

    @Override
    public void skipNext() {
        // Playback control is not available over the bridge.
    }

    @Override
    public void skipPrevious() {
        // Playback control is not available over the bridge.
    }

    @Override
    public void togglePlayPause() {
        // Playback control is not available over the bridge.
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private class UpdateHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // Answers a CORS preflight with 204 and no body (length -1) so that a browser goes on
            // to send the real POST with a JSON content type.
            if ("OPTIONS".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
                exchange.getResponseHeaders().set("Access-Control-Allow-Methods", "POST, OPTIONS");
                exchange.getResponseHeaders().set("Access-Control-Allow-Headers", "Content-Type");
                exchange.sendResponseHeaders(204, -1);
                return;
            }

            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                try (InputStream is = exchange.getRequestBody()) {
                    String reqText = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                    // Missing fields fall back to an empty string, 0 or false; a body that is not
                    // a JSON object, or a field of the wrong type, throws and leads to the 400
                    // reply below.
                    JsonObject root = JsonParser.parseString(reqText).getAsJsonObject();
                    String title = root.has("title") ? root.get("title").getAsString() : "";
                    String artist = root.has("artist") ? root.get("artist").getAsString() : "";
                    String album = root.has("album") ? root.get("album").getAsString() : "";
                    long duration = root.has("durationMs") ? root.get("durationMs").getAsLong() : 0L;
                    long position = root.has("positionMs") ? root.get("positionMs").getAsLong() : 0L;
                    boolean playing = root.has("isPlaying") && root.get("isPlaying").getAsBoolean();
                    String artUrl = root.has("artUrl") ? root.get("artUrl").getAsString() : null;

                    // A blank title clears the current track, so posting {"title":""} makes
                    // pollTrack return null.
                    if (!title.isBlank()) {
                        // Passing 0 as the sample time makes TrackInfo stamp the current clock,
                        // which later position estimates extrapolate from.
                        TrackInfo track = new TrackInfo(title, artist, album, duration, position, playing, null, artUrl, 0L);
                        currentTrack.set(track);
                    } else {
                        currentTrack.set(null);
                    }

                    String respBody = "{\"success\":true}";
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
                    exchange.sendResponseHeaders(200, respBody.getBytes(StandardCharsets.UTF_8).length);
                    try (OutputStream os = exchange.getResponseBody()) {
                        os.write(respBody.getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached for any method other than OPTIONS or POST, and for any POST whose body
            // failed to parse.
            exchange.sendResponseHeaders(400, -1);
        }
    }
}
