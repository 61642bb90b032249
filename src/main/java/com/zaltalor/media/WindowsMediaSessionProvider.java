package com.zaltalor.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltalor.lyrics.LrclibClient;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.ptr.IntByReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Windows Media Session bridge.
 * <p>
 * Reads GlobalSystemMediaTransportControlsSessionManager through a persistent hidden PowerShell process,
 * which extrapolates the playback position from the WinRT timeline's LastUpdatedTime. Falls back to the
 * window titles of known music apps and browsers, and sends play/pause/next/previous media keys via User32.
 */
public class WindowsMediaSessionProvider implements MediaProvider {

    private final AtomicReference<TrackInfo> currentTrack = new AtomicReference<>(null);
    private Thread workerThread;
    private Thread gsmtcThread;
    private volatile Process gsmtcProcess = null;
    private volatile boolean running = false;
    private volatile long lastGsmtcUpdateMs = 0;

    // Caching & metadata tracking
    private volatile String lastDetectedKey = "";
    private volatile long trackStartTimeMs = 0;
    private volatile long cachedDurationMs = 0;
    private volatile byte[] cachedArtBytes = null;
    private volatile String cachedArtUrl = null;
    private volatile String cachedAlbumName = "";

    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    // Native Interface to user32.dll for sending emulated key events
    public interface User32Media extends Library {
        User32Media INSTANCE = Native.load("user32", User32Media.class);
        void keybd_event(byte bVk, byte bScan, int dwFlags, int dwExtraInfo);
    }

    private static final byte VK_MEDIA_NEXT_TRACK = (byte) 0xB0;
    private static final byte VK_MEDIA_PREV_TRACK = (byte) 0xB1;
    private static final byte VK_MEDIA_PLAY_PAUSE = (byte) 0xB3;

    @Override
    public void init() {
        if (running) return;
        running = true;

        // 1. Initialize and launch persistent GSMTC bridge process
        startGsmtcThread();

        // 2. Start worker fallback thread (polls window titles of music apps and browsers)
        workerThread = new Thread(() -> {
            while (running) {
                try {
                    // Only run fallback window enumeration if GSMTC bridge hasn't updated us recently
                    if (System.currentTimeMillis() - lastGsmtcUpdateMs > 800) {
                        pollWindowsMedia();
                    }
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    break;
                } catch (Throwable ignored) {
                    // Keep running under any exceptions
                }
            }
        }, "ZaltaLor-NativeMedia-Worker");
        workerThread.setDaemon(true);
        workerThread.start();
    }

    private void startGsmtcThread() {
        gsmtcThread = new Thread(() -> {
            File scriptFile = ensureGsmtcScript();
            if (scriptFile == null || !scriptFile.exists()) return;

            while (running) {
                try {
                    ProcessBuilder pb = new ProcessBuilder(
                            "powershell.exe",
                            "-NoProfile",
                            "-NonInteractive",
                            "-ExecutionPolicy", "Bypass",
                            "-File", scriptFile.getAbsolutePath()
                    );
                    pb.redirectErrorStream(true);
                    gsmtcProcess = pb.start();

                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(gsmtcProcess.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while (running && (line = reader.readLine()) != null) {
                            line = line.trim();
                            if (line.startsWith("LP|")) {
                                String[] parts = line.split("\\|", -1);
                                if (parts.length >= 7) {
                                    String status = parts[1];
                                    long pos = parseLongSafe(parts[2]);
                                    long dur = parseLongSafe(parts[3]);
                                    // The script writes a bar inside a field as U+2223, so the fields stay apart.
                                    String artist = parts[4].trim().replace('\u2223', '|');
                                    String title = parts[5].trim().replace('\u2223', '|');
                                    String album = parts[6].trim().replace('\u2223', '|');

                                    if (!title.isEmpty()) {
                                        lastGsmtcUpdateMs = System.currentTimeMillis();
                                        boolean isPlaying = "Playing".equalsIgnoreCase(status);
                                        handleTrackUpdate(title, artist, album, dur, pos, isPlaying);
                                    } else if ("NONE".equals(status)) {
                                        lastGsmtcUpdateMs = 0;
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                } finally {
                    if (gsmtcProcess != null) {
                        try { gsmtcProcess.destroyForcibly(); } catch (Throwable ignored) {}
                        gsmtcProcess = null;
                    }
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "ZaltaLor-GSMTC-Bridge");
        gsmtcThread.setDaemon(true);
        gsmtcThread.start();
    }

    private static final String GSMTC_SCRIPT = "[Console]::OutputEncoding = [System.Text.Encoding]::UTF8\n" +
            "Add-Type -AssemblyName System.Runtime.WindowsRuntime\n" +
            "$asTaskGeneric = [System.WindowsRuntimeSystemExtensions].GetMethods() | ? { $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1' }[0]\n" +
            "function Await-WinRT($winRtAsync, $returnType) {\n" +
            "    if (-not $winRtAsync) { return $null }\n" +
            "    try {\n" +
            "        $asTask = $asTaskGeneric.MakeGenericMethod($returnType)\n" +
            "        $task = $asTask.Invoke($null, @($winRtAsync))\n" +
            "        if ($task.Wait(1200)) { return $task.Result }\n" +
            "    } catch {}\n" +
            "    return $null\n" +
            "}\n" +
            "[Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager, Windows.Media, ContentType = WindowsRuntime] | Out-Null\n" +
            "$manager = Await-WinRT ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])\n" +
            "if (-not $manager) { exit 1 }\n" +
            "function Get-ActiveMediaSession($mgr) {\n" +
            "    try {\n" +
            "        $sessions = $mgr.GetSessions()\n" +
            "        foreach ($s in $sessions) {\n" +
            "            try {\n" +
            "                $pInfo = $s.GetPlaybackInfo()\n" +
            "                if ($pInfo -and $pInfo.PlaybackStatus -eq [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionPlaybackStatus]::Playing) {\n" +
            "                    $m = Await-WinRT ($s.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])\n" +
            "                    if ($m -and $m.Title -and $m.Title -notmatch 'TikTok|GDI\\+|Default IME|MSCTFIME') {\n" +
            "                        return @($s, $pInfo, $m)\n" +
            "                    }\n" +
            "                }\n" +
            "            } catch {}\n" +
            "        }\n" +
            "        foreach ($s in $sessions) {\n" +
            "            try {\n" +
            "                $pInfo = $s.GetPlaybackInfo()\n" +
            "                if ($pInfo -and $pInfo.PlaybackStatus -ne [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionPlaybackStatus]::Closed) {\n" +
            "                    $m = Await-WinRT ($s.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])\n" +
            "                    if ($m -and $m.Title -and $m.Artist -and $m.Title -notmatch 'TikTok|GDI\\+|Default IME|MSCTFIME') {\n" +
            "                        return @($s, $pInfo, $m)\n" +
            "                    }\n" +
            "                }\n" +
            "            } catch {}\n" +
            "        }\n" +
            "        $curr = $mgr.GetCurrentSession()\n" +
            "        if ($curr) {\n" +
            "            $pInfo = $curr.GetPlaybackInfo()\n" +
            "            $m = Await-WinRT ($curr.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])\n" +
            "            if ($m -and $m.Title -and $m.Title -notmatch 'TikTok|GDI\\+|Default IME|MSCTFIME') {\n" +
            "                return @($curr, $pInfo, $m)\n" +
            "            }\n" +
            "        }\n" +
            "    } catch {}\n" +
            "    return $null\n" +
            "}\n" +
            "while ($true) {\n" +
            "    try {\n" +
            "        $active = Get-ActiveMediaSession $manager\n" +
            "        if ($active) {\n" +
            "            $session = $active[0]\n" +
            "            $info = $active[1]\n" +
            "            $media = $active[2]\n" +
            "            $tl = $session.GetTimelineProperties()\n" +
            "            $status = if ($info) { $info.PlaybackStatus.ToString() } else { 'Closed' }\n" +
            "            $pos = if ($tl) {\n" +
            "                if ($status -eq 'Playing' -and $tl.LastUpdatedTime) {\n" +
            "                    $elapsed = ([DateTimeOffset]::UtcNow - $tl.LastUpdatedTime).TotalMilliseconds\n" +
            "                    $rate = if ($info.PlaybackRate) { [double]$info.PlaybackRate } else { 1.0 }\n" +
            "                    [long]($tl.Position.TotalMilliseconds + ($elapsed * $rate))\n" +
            "                } else {\n" +
            "                    [long]$tl.Position.TotalMilliseconds\n" +
            "                }\n" +
            "            } else { 0 }\n" +
            "            $dur = if ($tl) { [long]$tl.EndTime.TotalMilliseconds } else { 0 }\n" +
            "            $title = if ($media -and $media.Title) { $media.Title.Trim().Replace('|', [string][char]0x2223) } else { '' }\n" +
            "            $artist = if ($media -and $media.Artist) { $media.Artist.Trim().Replace('|', [string][char]0x2223) } else { '' }\n" +
            "            $album = if ($media -and $media.AlbumTitle) { $media.AlbumTitle.Trim().Replace('|', [string][char]0x2223) } else { '' }\n" +
            "            [Console]::Out.WriteLine(\"LP|$status|$pos|$dur|$artist|$title|$album\")\n" +
            "            [Console]::Out.Flush()\n" +
            "        } else {\n" +
            "            [Console]::Out.WriteLine('LP|NONE|0|0|||')\n" +
            "            [Console]::Out.Flush()\n" +
            "        }\n" +
            "    } catch {}\n" +
            "    Start-Sleep -Milliseconds 150\n" +
            "}\n";

    private File ensureGsmtcScript() {
        try {
            File configDir = FabricLoader.getInstance().getConfigDir().toFile();
            File bridgeDir = new File(configDir, "zaltalor");
            if (!bridgeDir.exists()) bridgeDir.mkdirs();
            File scriptFile = new File(bridgeDir, "gsmtc_bridge.ps1");

            try (FileWriter writer = new FileWriter(scriptFile, StandardCharsets.UTF_8)) {
                writer.write(GSMTC_SCRIPT);
            }
            return scriptFile;
        } catch (Exception e) {
            return null;
        }
    }

    private void handleTrackUpdate(String title, String artist, String album, long durationMs, long posMs, boolean isPlaying) {
        String currentKey = artist + "_" + title;
        
        if (!currentKey.equals(lastDetectedKey)) {
            lastDetectedKey = currentKey;
            // Reset cached values and bootstrap external metadata/cover art fetching
            trackStartTimeMs = System.currentTimeMillis() - posMs;
            cachedDurationMs = durationMs > 0 ? durationMs : 3 * 60 * 1000; // Fallback if unknown
            cachedArtBytes = null;
            cachedArtUrl = null;
            cachedAlbumName = album;

            fetchMetadataAsync(title, artist);
        } else {
            // Same track: take a newly reported duration and fill in a missing album
            if (durationMs > 0) {
                cachedDurationMs = durationMs;
            }
            if (!album.isEmpty() && cachedAlbumName.isEmpty()) {
                cachedAlbumName = album;
            }
        }

        // Ensure position is never out of bounds
        long finalDurationMs = cachedDurationMs > 0 ? cachedDurationMs : 3 * 60 * 1000;
        long finalPositionMs = Math.min(Math.max(0, posMs), finalDurationMs);

        TrackInfo info = new TrackInfo(
                title,
                artist,
                cachedAlbumName,
                finalDurationMs,
                finalPositionMs,
                isPlaying,
                cachedArtBytes,
                cachedArtUrl,
                System.currentTimeMillis()
        );
        currentTrack.set(info);
    }

    private void pollWindowsMedia() {
        AtomicReference<String> extractedTitle = new AtomicReference<>(null);
        AtomicReference<String> extractedArtist = new AtomicReference<>(null);

        User32.INSTANCE.EnumWindows((hWnd, data) -> {
            char[] windowText = new char[512];
            int length = User32.INSTANCE.GetWindowText(hWnd, windowText, 512);
            if (length <= 0) return true;

            String title = Native.toString(windowText).trim();
            if (title.isEmpty()) return true;

            IntByReference pidRef = new IntByReference();
            User32.INSTANCE.GetWindowThreadProcessId(hWnd, pidRef);
            Optional<ProcessHandle> handleOpt = ProcessHandle.of(pidRef.getValue());

            handleOpt.ifPresent(process -> {
                Optional<String> cmdOpt = process.info().command();
                String processName = cmdOpt.orElse("").toLowerCase();
                if (processName.contains("\\")) {
                    processName = processName.substring(processName.lastIndexOf('\\') + 1);
                }

                if (processName.equals("spotify.exe")) {
                    if (title.contains(" - ") && !title.equalsIgnoreCase("spotify") && !title.equalsIgnoreCase("spotify free") && !title.equalsIgnoreCase("spotify premium")) {
                        if (!title.contains("GDI+") && !title.startsWith("Angle") && !title.startsWith("Default IME")) {
                            String[] parts = title.split(" - ", 2);
                            extractedArtist.set(parts[0].trim());
                            extractedTitle.set(parts[1].trim());
                        }
                    }
                } else if (processName.equals("chrome.exe") || processName.equals("msedge.exe") || processName.equals("brave.exe") ||
                        processName.equals("firefox.exe") || processName.equals("opera.exe") || processName.equals("vivaldi.exe") ||
                        processName.equals("arc.exe") || processName.equals("thorium.exe") || processName.equals("floorp.exe") ||
                        processName.contains("youtube music") || processName.contains("ytmusic") || processName.equals("youtube-music.exe")) {
                    int ytMusicIdx = title.indexOf("- YouTube Music");
                    if (ytMusicIdx < 0) ytMusicIdx = title.indexOf("– YouTube Music");
                    if (ytMusicIdx < 0) ytMusicIdx = title.indexOf("| YouTube Music");
                    if (ytMusicIdx > 0) {
                        String pureTrack = title.substring(0, ytMusicIdx).trim();
                        if (pureTrack.contains(" • ")) {
                            String[] parts = pureTrack.split(" • ", 2);
                            extractedTitle.set(parts[0].trim());
                            extractedArtist.set(parts[1].trim());
                        } else if (pureTrack.contains(" - ")) {
                            String[] parts = pureTrack.split(" - ", 2);
                            extractedTitle.set(parts[0].trim());
                            extractedArtist.set(parts[1].trim());
                        } else if (!pureTrack.isBlank()) {
                            extractedTitle.set(pureTrack);
                            extractedArtist.set("");
                        }
                    } else if (title.contains("- YouTube") || title.contains("– YouTube")) {
                        int ytIdx = title.contains("- YouTube") ? title.indexOf("- YouTube") : title.indexOf("– YouTube");
                        String pureTrack = title.substring(0, ytIdx).trim();
                        if (pureTrack.matches("^\\(\\d+\\)\\s+.*")) {
                            pureTrack = pureTrack.replaceFirst("^\\(\\d+\\)\\s+", "");
                        }
                        if (pureTrack.contains(" - ")) {
                            String[] parts = pureTrack.split(" - ", 2);
                            extractedArtist.set(parts[0].trim());
                            extractedTitle.set(parts[1].trim());
                        } else if (pureTrack.contains(" • ")) {
                            String[] parts = pureTrack.split(" • ", 2);
                            extractedTitle.set(parts[0].trim());
                            extractedArtist.set(parts[1].trim());
                        }
                    } else if (title.contains("- Spotify")) {
                        String pureTrack = title.substring(0, title.indexOf("- Spotify")).trim();
                        if (pureTrack.contains(" - ")) {
                            String[] parts = pureTrack.split(" - ", 2);
                            extractedArtist.set(parts[0].trim());
                            extractedTitle.set(parts[1].trim());
                        }
                    } else if (title.contains("| SoundCloud") || title.contains("- SoundCloud")) {
                        int scIdx = title.contains("| SoundCloud") ? title.indexOf("| SoundCloud") : title.indexOf("- SoundCloud");
                        String pureTrack = title.substring(0, scIdx).trim();
                        if (pureTrack.contains(" by ")) {
                            String[] parts = pureTrack.split(" by ", 2);
                            extractedTitle.set(parts[0].trim());
                            extractedArtist.set(parts[1].trim());
                        } else if (pureTrack.contains(" - ")) {
                            String[] parts = pureTrack.split(" - ", 2);
                            extractedArtist.set(parts[0].trim());
                            extractedTitle.set(parts[1].trim());
                        }
                    } else if (title.contains("- TIDAL")) {
                        String pureTrack = title.substring(0, title.indexOf("- TIDAL")).trim();
                        if (pureTrack.contains(" - ")) {
                            String[] parts = pureTrack.split(" - ", 2);
                            extractedTitle.set(parts[0].trim());
                            extractedArtist.set(parts[1].trim());
                        }
                    } else if (title.contains("- YouTube")) {
                        String pureTrack = title.substring(0, title.indexOf("- YouTube")).trim();
                        if (pureTrack.contains(" - ")) {
                            String[] parts = pureTrack.split(" - ", 2);
                            extractedArtist.set(parts[0].trim());
                            extractedTitle.set(parts[1].trim());
                        } else if (!pureTrack.isBlank()) {
                            extractedTitle.set(pureTrack);
                            extractedArtist.set("");
                        }
                    }
                } else if (processName.equals("applemusic.exe")) {
                    if (title.contains(" - ") && !title.equalsIgnoreCase("apple music")) {
                        String[] parts = title.split(" - ", 2);
                        extractedTitle.set(parts[0].trim());
                        extractedArtist.set(parts[1].trim());
                    }
                }
            });

            return extractedTitle.get() == null;
        }, null);

        String title = extractedTitle.get();
        String artist = extractedArtist.get() != null ? extractedArtist.get() : "";

        if (title != null && !title.isBlank()) {
            // A title not seen before starts at zero, with no duration carried over from the last track.
            boolean sameTrack = (artist + "_" + title).equals(lastDetectedKey);
            long positionMs = sameTrack ? Math.max(0, System.currentTimeMillis() - trackStartTimeMs) : 0;
            handleTrackUpdate(title, artist, "", sameTrack ? cachedDurationMs : 0, positionMs, true);
        } else if (!lastDetectedKey.isEmpty()) {
            // Only reset the key if the GSMTC bridge hasn't reported for a while
            if (System.currentTimeMillis() - lastGsmtcUpdateMs > 3000) {
                lastDetectedKey = "";
                currentTrack.set(null);
            }
        }
    }

    private void fetchMetadataAsync(String rawTitle, String rawArtist) {
        String cleanTitle = LrclibClient.cleanTitle(rawTitle);
        String cleanArtist = LrclibClient.cleanTitle(rawArtist);
        
        String query = cleanArtist.isBlank() ? cleanTitle : cleanArtist + " " + cleanTitle;

        fetchDeezerMetadata(query, (success) -> {
            if (!success) {
                fetchItunesMetadata(query, (itunesSuccess) -> {
                    if (!itunesSuccess && !cleanArtist.isBlank()) {
                        fetchDeezerMetadata(cleanTitle, null);
                    }
                });
            }
        });
    }

    private void fetchDeezerMetadata(String query, Consumer<Boolean> onComplete) {
        try {
            String encodedQuery = URLEncoder.encode(query, StandardCharsets.UTF_8);
            String url = "https://api.deezer.com/search?q=" + encodedQuery + "&limit=1";

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Safari/537.36")
                    .timeout(Duration.ofSeconds(5))
                    .GET()
                    .build();

            String trackKey = lastDetectedKey;
            HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        if (!trackKey.equals(lastDetectedKey)) return; // the track changed meanwhile
                        boolean success = false;
                        if (response.statusCode() == 200) {
                            try {
                                JsonObject json = new JsonParser().parse(response.body()).getAsJsonObject();
                                if (json.has("data")) {
                                    JsonArray dataArray = json.getAsJsonArray("data");
                                    if (dataArray.size() > 0) {
                                        JsonObject firstResult = dataArray.get(0).getAsJsonObject();
                                        if (firstResult.has("duration") && cachedDurationMs == 3 * 60 * 1000) {
                                            cachedDurationMs = firstResult.get("duration").getAsLong() * 1000;
                                        }
                                        if (firstResult.has("album")) {
                                            JsonObject album = firstResult.getAsJsonObject("album");
                                            if (album.has("title") && cachedAlbumName.isEmpty()) {
                                                cachedAlbumName = album.get("title").getAsString();
                                            }
                                            String coverUrl = null;
                                            if (album.has("cover_big") && !album.get("cover_big").isJsonNull()) {
                                                coverUrl = album.get("cover_big").getAsString();
                                            } else if (album.has("cover_medium") && !album.get("cover_medium").isJsonNull()) {
                                                coverUrl = album.get("cover_medium").getAsString();
                                            }

                                            if (coverUrl != null && !coverUrl.isBlank()) {
                                                cachedArtUrl = coverUrl;
                                                // Push this update immediately
                                                pushTrackUpdateWithArt();
                                                fetchCoverArtBytes(coverUrl);
                                                success = true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                        if (onComplete != null) onComplete.accept(success);
                    }).exceptionally(ex -> {
                        if (onComplete != null) onComplete.accept(false);
                        return null;
                    });

        } catch (Exception e) {
            if (onComplete != null) onComplete.accept(false);
        }
    }

    private void fetchItunesMetadata(String query, Consumer<Boolean> onComplete) {
        try {
            String encodedQuery = URLEncoder.encode(query, StandardCharsets.UTF_8);
            String url = "https://itunes.apple.com/search?term=" + encodedQuery + "&entity=song&limit=1";

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Safari/537.36")
                    .timeout(Duration.ofSeconds(5))
                    .GET()
                    .build();

            String trackKey = lastDetectedKey;
            HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        if (!trackKey.equals(lastDetectedKey)) return; // the track changed meanwhile
                        boolean success = false;
                        if (response.statusCode() == 200) {
                            try {
                                JsonObject json = new JsonParser().parse(response.body()).getAsJsonObject();
                                if (json.has("results")) {
                                    JsonArray resultsArray = json.getAsJsonArray("results");
                                    if (resultsArray.size() > 0) {
                                        JsonObject firstResult = resultsArray.get(0).getAsJsonObject();
                                        if (firstResult.has("trackTimeMillis")) {
                                            cachedDurationMs = firstResult.get("trackTimeMillis").getAsLong();
                                        }
                                        if (firstResult.has("collectionName") && cachedAlbumName.isEmpty()) {
                                            cachedAlbumName = firstResult.get("collectionName").getAsString();
                                        }
                                        if (firstResult.has("artworkUrl100")) {
                                            String coverUrl = firstResult.get("artworkUrl100").getAsString().replace("100x100bb.jpg", "600x600bb.jpg");
                                            cachedArtUrl = coverUrl;
                                            pushTrackUpdateWithArt();
                                            fetchCoverArtBytes(coverUrl);
                                            success = true;
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                        if (onComplete != null) onComplete.accept(success);
                    }).exceptionally(ex -> {
                        if (onComplete != null) onComplete.accept(false);
                        return null;
                    });

        } catch (Exception e) {
            if (onComplete != null) onComplete.accept(false);
        }
    }

    private void fetchCoverArtBytes(String url) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Safari/537.36")
                .timeout(Duration.ofSeconds(6))
                .GET()
                .build();

        String trackKey = lastDetectedKey;
        HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofByteArray())
                .thenAccept(response -> {
                    if (response.statusCode() == 200 && response.body().length > 0 && trackKey.equals(lastDetectedKey)) {
                        cachedArtBytes = response.body();
                        pushTrackUpdateWithArt();
                    }
                }).exceptionally(ex -> null);
    }

    private void pushTrackUpdateWithArt() {
        TrackInfo existing = currentTrack.get();
        if (existing != null) {
            TrackInfo updated = new TrackInfo(
                    existing.getTitle(),
                    existing.getArtist(),
                    !cachedAlbumName.isEmpty() ? cachedAlbumName : existing.getAlbum(),
                    cachedDurationMs > 0 ? cachedDurationMs : existing.getDurationMs(),
                    existing.getPositionMs(),
                    existing.isPlaying(),
                    cachedArtBytes,
                    cachedArtUrl,
                    existing.getSampledAtSystemMs()
            );
            currentTrack.set(updated);
        }
    }

    private long parseLongSafe(String val) {
        try {
            return Long.parseLong(val.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    public TrackInfo pollTrack() {
        return currentTrack.get();
    }

    @Override
    public void skipNext() {
        sendMediaKey(VK_MEDIA_NEXT_TRACK);
    }

    @Override
    public void skipPrevious() {
        sendMediaKey(VK_MEDIA_PREV_TRACK);
    }

    @Override
    public void togglePlayPause() {
        sendMediaKey(VK_MEDIA_PLAY_PAUSE);
    }

    private void sendMediaKey(byte vk) {
        // Send the key press on a separate thread so the caller isn't blocked
        new Thread(() -> {
            try {
                User32Media.INSTANCE.keybd_event(vk, (byte) 0, 0, 0); // key down
                Thread.sleep(20);
                User32Media.INSTANCE.keybd_event(vk, (byte) 0, 2, 0); // key up (KEYEVENTF_KEYUP = 2)
            } catch (Throwable ignored) {}
        }).start();
    }

    @Override
    public void close() {
        running = false;
        if (gsmtcProcess != null) {
            try { gsmtcProcess.destroyForcibly(); } catch (Throwable ignored) {}
            gsmtcProcess = null;
        }
        if (workerThread != null) workerThread.interrupt();
        if (gsmtcThread != null) gsmtcThread.interrupt();
    }
}
