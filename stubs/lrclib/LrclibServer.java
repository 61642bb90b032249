// Stand-in for the LRCLIB lyrics server (lrclib.net), which can't be reached here: answers its search
// from the .lrc files of one folder, each named "Artist - Title.lrc".
package lrclib;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Usage: LrclibServer [folder] [port]; then -Dzaltalor.lrclibUrl=http://127.0.0.1:PORT for the mod. */
public class LrclibServer {
    private static final Pattern LENGTH = Pattern.compile("(?m)^\\[length:\\s*(\\d+):(\\d{1,2})]");
    private static final Pattern TIME_TAG = Pattern.compile("\\[\\d+:\\d{1,2}(?:[.:]\\d{1,3})?]");

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/lrclib");
        HttpServer server = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8975);
        System.out.println("LRCLIB stand-in at http://127.0.0.1:" + server.getAddress().getPort() + " serving " + folder.getAbsolutePath());
    }

    /** Port 0 takes a free one. */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/search", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            JsonArray results = new JsonArray();
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".lrc"));
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName().substring(0, file.getName().length() - 4);
                int dash = name.indexOf(" - ");
                // A file matches only when its artist and title equal artist_name and track_name,
                // ignoring case, and the q and album_name parameters are ignored. LRCLIB's own
                // search matches more loosely and also takes q.
                if (dash < 0 || !name.substring(0, dash).equalsIgnoreCase(query.getOrDefault("artist_name", ""))
                        || !name.substring(dash + 3).equalsIgnoreCase(query.getOrDefault("track_name", ""))) continue;
                String lrc = Files.readString(file.toPath());
                Matcher length = LENGTH.matcher(lrc);
                boolean synced = TIME_TAG.matcher(lrc).find();
                JsonObject record = new JsonObject();
                record.addProperty("trackName", name.substring(dash + 3));
                record.addProperty("artistName", name.substring(0, dash));
                // Every record here has an empty albumName, instrumental set to false and no id,
                // whereas LRCLIB's records carry these from its catalogue.
                record.addProperty("albumName", "");
                record.addProperty("duration", length.find() ? Integer.parseInt(length.group(1)) * 60 + Integer.parseInt(length.group(2)) : 0);
                record.addProperty("instrumental", false);
                record.addProperty("plainLyrics", lrc.replaceAll("(?m)^\\[[a-z]+:.*]\\s*$\\R?", "").replaceAll("\\[[^]]*]", "").trim());
                record.addProperty("syncedLyrics", synced ? lrc : null);
                results.add(record);
            }
            byte[] body = results.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
