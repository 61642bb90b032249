/*
 * Turns album-art bytes into one GPU texture under a fixed identifier, downloading art in the
 * background when only a URL is known. It also derives an accent color from the art, or from title
 * and artist when the art gives none, and loads bundled easter-egg images as textures. Cover art
 * uses a single static slot: a new image closes the old texture and registers the replacement
 * under the same identifier. Downloads only fill a map on the HTTP client's threads; a later
 * `getCoverArtTexture` call picks the bytes up and builds the texture on the calling thread.
 */
package com.zaltalor.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public class TextureHelper {

    // COVER ART CACHE
    private static byte[] lastArtBytesRef = null;
    /**
     * Fingerprint of the last decoded art (length plus first and last byte), used to skip
     * re-decoding arrays with equal content.
     */
    private static int lastArtBytesLength = -1;
    private static byte lastArtHead = 0;
    private static byte lastArtTail = 0;

    private static final Identifier COVER_IDENTIFIER = Identifier.fromNamespaceAndPath("zaltalor", "cover_art_texture");
    private static DynamicTexture dynamicTexture = null;
    /**
     * False when the last decode failed, so cache hits on those bytes return null instead of a
     * stale identifier.
     */
    private static boolean hasCoverTexture = false;

    /**
     * Mood color cache keyed by title, artist and art length, not art content.
     */
    private static int cachedMoodColor = 0xFFFFFF;
    private static String cachedMoodTitle = "";
    private static String cachedMoodArtist = "";
    private static int cachedMoodArtLen = -1;

    // EASTER EGG CACHE
    private static final Identifier HYPER_IDENTIFIER = Identifier.fromNamespaceAndPath("zaltalor", "hyper_dynamic_tex");
    /**
     * Stays null after a failed load, so `getHyperTexture` retries loading on each call.
     */
    private static DynamicTexture hyperTexture = null;

    // Loaded easter egg video atlas sheets, keyed by sheet name
    private static final java.util.Map<String, DynamicTexture> DYNAMIC_CACHE = new java.util.concurrent.ConcurrentHashMap<>();

    // ONLINE FALLBACK URL CACHE
    private static final java.util.Map<String, byte[]> URL_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * URLs with a request in flight, so repeated frames start only one download per URL.
     */
    private static final java.util.Set<String> PENDING_URLS = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Shared client with a 5 s connect timeout that follows redirects; each request adds its own 6
     * s timeout.
     */
    private static final java.net.http.HttpClient HTTP_CLIENT = java.net.http.HttpClient.newBuilder()
            .connectTimeout(java.time.Duration.ofSeconds(5))
            .followRedirects(java.net.http.HttpClient.Redirect.NORMAL)
            .build();

    /**
     * GET / UPDATE DYNAMIC COVER ART GL TEXTURE
     */
    public static Identifier getCoverArtTexture(byte[] artBytes, String albumArtUrl) {
        // Fallback to remote web download asynchronously if art bytes are empty
        if ((artBytes == null || artBytes.length == 0) && albumArtUrl != null && !albumArtUrl.isBlank()) {
            // A cached empty array (from a URL that could not form a request) falls through to the
            // empty check and yields null.
            byte[] cached = URL_CACHE.get(albumArtUrl);
            if (cached != null) {
                artBytes = cached;
            } else if (PENDING_URLS.add(albumArtUrl)) {
                try {
                    HTTP_CLIENT.sendAsync(
                            java.net.http.HttpRequest.newBuilder()
                                    .uri(java.net.URI.create(albumArtUrl.replace(" ", "%20")))
                                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/128.0.0.0 Safari/537.36")
                                    .timeout(java.time.Duration.ofSeconds(6))
                                    .GET()
                                    .build(),
                            java.net.http.HttpResponse.BodyHandlers.ofByteArray()
                    ).thenAccept(response -> {
                        // Removed on every completion, so a non-200 or empty reply leaves nothing
                        // cached and the URL is requested again on a later call.
                        PENDING_URLS.remove(albumArtUrl);
                        if (response.statusCode() == 200 && response.body().length > 0) {
                            URL_CACHE.put(albumArtUrl, response.body());
                        }
                    }).exceptionally(e -> {
                        PENDING_URLS.remove(albumArtUrl);
                        return null;
                    });
                } catch (IllegalArgumentException e) {
                    // A URL that can't make an http(s) request never will, so it is kept as having
                    // no art rather than rebuilt and refused on every frame.
                    PENDING_URLS.remove(albumArtUrl);
                    URL_CACHE.put(albumArtUrl, new byte[0]);
                }
            }
        }

        // Reached with no bytes and no cached download, including while a request is still
        // pending.
        if (artBytes == null || artBytes.length == 0) {
            return null;
        }

        // Same array instance as last time skips even the fingerprint check.
        if (artBytes == lastArtBytesRef) {
            return hasCoverTexture ? COVER_IDENTIFIER : null;
        }

        // Cheap change check: length plus first and last byte
        int newLen = artBytes.length;
        byte newHead = artBytes[0];
        byte newTail = artBytes[newLen - 1];

        // An equal fingerprint counts as the same image. Storing the new reference lets the next
        // call hit the identity check instead.
        if (newLen == lastArtBytesLength && newHead == lastArtHead && newTail == lastArtTail) {
            lastArtBytesRef = artBytes;
            return hasCoverTexture ? COVER_IDENTIFIER : null;
        }

        // Fingerprint is stored before decoding, so bytes that fail to decode are not retried;
        // later calls return null through `hasCoverTexture`.
        lastArtBytesRef = artBytes;
        lastArtBytesLength = newLen;
        lastArtHead = newHead;
        lastArtTail = newTail;

        try {
            // Decoding comes before closing the old texture. If it throws, the old texture stays
            // registered but `hasCoverTexture` becomes false.
            NativeImage nativeImage = NativeImage.read(artBytes);
            Minecraft mc = Minecraft.getInstance();

            if (dynamicTexture != null) {
                try {
                    // Closed before replacement so only one cover texture is held at a time.
                    dynamicTexture.close();
                } catch (Exception ignored) {}
                dynamicTexture = null;
            }

            dynamicTexture = new DynamicTexture(() -> "zaltalor_album_art", nativeImage);
            dynamicTexture.upload();
            // Registering under the same identifier replaces the previous entry, so callers'
            // identifiers stay valid.
            mc.getTextureManager().register(COVER_IDENTIFIER, dynamicTexture);
            hasCoverTexture = true;

            return COVER_IDENTIFIER;
        } catch (Exception e) {
            hasCoverTexture = false;
            return null;
        }
    }

    /**
     * EVALUATE RGB MOOD TRANSFORM
     */
    public static int getMoodColorForTrack(byte[] albumArtBytes, String title, String artist) {
        int currentArtLen = albumArtBytes != null ? albumArtBytes.length : 0;
        // `title` and `artist` must be non-null since `equals` is called on them. Null art counts
        // as length 0.
        if (title.equals(cachedMoodTitle) && artist.equals(cachedMoodArtist) && currentArtLen == cachedMoodArtLen) {
            return cachedMoodColor;
        }

        cachedMoodTitle = title;
        cachedMoodArtist = artist;
        cachedMoodArtLen = currentArtLen;

        // 1. Try to extract a beautiful vibrant HSB mood from the cover bytes
        if (albumArtBytes != null && albumArtBytes.length > 0) {
            try {
                // Try-with-resources frees the decoded image once sampling ends.
                try (NativeImage img = NativeImage.read(albumArtBytes)) {
                    int w = img.getWidth();
                    int h = img.getHeight();
                    int highestSaturationRgb = 0xFFFFFFFF;
                    float highestSaturation = 0.0f;

                    // Samples about a 16×16 grid starting 2 px in. Example: 300×300 gives step 18
                    // and x = 2, 20, …, 290 (17 columns).
                    int step = Math.max(1, w / 16);
                    int stepH = Math.max(1, h / 16);

                    for (int x = 2; x < w; x += step) {
                        for (int y = 2; y < h; y += stepH) {
                            int pixel = img.getPixel(x, y);
                            // Red is taken from bits 16–23 and blue from the low byte, matching
                            // NativeImage's ARGB pixel layout.
                            int r = (pixel >> 16) & 0xFF;
                            int g = (pixel >> 8) & 0xFF;
                            int b = (pixel & 0xFF);

                            float[] hsb = Color.RGBtoHSB(r, g, b, null);
                            float sat = hsb[1];
                            float bri = hsb[2];

                            // A pixel needs saturation above 0.30 and brightness above 0.35. Only
                            // a strictly higher saturation replaces the current pick. Picks dimmer
                            // than 0.85 are lifted to 0.92 brightness.
                            if (sat > 0.30f && bri > 0.35f && sat > highestSaturation) {
                                highestSaturation = sat;
                                if (bri < 0.85f) hsb[2] = 0.92f;
                                
                                highestSaturationRgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00FFFFFF;
                            }
                        }
                    }

                    // The result is masked to 24 bits, so it can equal the opaque-white start
                    // value only when no pixel qualified.
                    if (highestSaturationRgb != 0xFFFFFFFF) {
                        cachedMoodColor = highestSaturationRgb;
                        return cachedMoodColor;
                    }
                }
            } catch (Exception ignored) {}
        }

        // 2. Fallback to high contrast, custom bright palettes based on text string hash
        int seedHash = Math.abs((title + artist).hashCode());
        float[] palette = {
                0.55f, // vibrant sky cyan
                0.83f, // purple
                0.08f, // sunset neon orange
                0.33f, // green
                0.98f, // coral crimson
                0.70f, // deep royal blue
                0.48f  // jungle glow mint
        };
        float selectedHue = palette[Math.abs(seedHash % palette.length)];
        // Saturation 0.75 and brightness 0.98 are fixed, so only the hue depends on the text. The
        // value is cached under the new key.
        cachedMoodColor = Color.HSBtoRGB(selectedHue, 0.75f, 0.98f) & 0x00FFFFFF;
        return cachedMoodColor;
    }



    // ==========================================
    // EASTER EGG TEXTURE LOADERS
    // ==========================================

    public static Identifier getHyperTexture() {
        if (hyperTexture == null) {
            hyperTexture = loadResourceTexture("/assets/zaltalor/textures/easteregg/hyper.png", HYPER_IDENTIFIER, "hyper");
        }
        return hyperTexture != null ? HYPER_IDENTIFIER : null;
    }

    public static Identifier getAtlasDnrTexture(int index) {
        // Index 3 loads "atlas_dnr_3.png" under the identifier path "video_atlas_dnr_3".
        String key = "atlas_dnr_" + index;
        return getOrLoadSheet(key + ".png", key);
    }

    public static Identifier getAtlasDans1Texture(int index) {
        String key = "atlas_dans1_" + index;
        return getOrLoadSheet(key + ".png", key);
    }

    public static Identifier getAtlasDans2Texture(int index) {
        String key = "atlas_dans2_" + index;
        return getOrLoadSheet(key + ".png", key);
    }

    private static Identifier getOrLoadSheet(String filename, String key) {
        Identifier id = Identifier.fromNamespaceAndPath("zaltalor", "video_" + key);
        // Only successful loads are cached, so a missing or broken sheet is retried on each call.
        if (!DYNAMIC_CACHE.containsKey(key)) {
            DynamicTexture tex = loadResourceTexture("/assets/zaltalor/textures/easteregg/" + filename, id, key);
            if (tex != null) {
                DYNAMIC_CACHE.put(key, tex);
            }
        }
        return DYNAMIC_CACHE.containsKey(key) ? id : null;
    }

    private static DynamicTexture loadResourceTexture(String path, Identifier id, String name) {
        // A missing resource returns null quietly; read or upload errors are logged and also
        // return null.
        try (java.io.InputStream is = TextureHelper.class.getResourceAsStream(path)) {
            if (is != null) {
                NativeImage nativeImage = NativeImage.read(is);
                Minecraft mc = Minecraft.getInstance();
                DynamicTexture dt = new DynamicTexture(() -> "zaltalor_" + name, nativeImage);
                dt.upload();
                // Registration makes the texture drawable through `id`; the returned object is
                // kept by the caller to mark the load as done.
                mc.getTextureManager().register(id, dt);
                return dt;
            }
        } catch (Exception e) {
            System.err.println("[ZaltaLor] Failed to load texture from " + path + ": " + e.getMessage());
        }
        return null;
    }
}
