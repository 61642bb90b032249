/*
 * Checks the media path from HTTP bridge to track state. A JSON update posted to the bridge
 * becomes MediaManager's current track only after a client tick. The bridge answers status and
 * CORS preflight requests and refuses bad input. On Windows the provider list is built in a fixed
 * order, and starting a new track resets the manual seek offset. Each test runs after
 * Game.reset().
 */
package com.zaltalor.media;

import com.zaltalor.Game;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.http.HttpResponse;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MediaTest {
    @BeforeEach
    void reset() throws IOException {
        Game.reset();
    }

    @Test
    void postedTrackBecomesCurrentOnTheNextTickAndABlankTitleClearsIt() throws Exception {
        assertEquals(200, Game.post("{\"title\":\"Night Bus\",\"artist\":\"Kite Field\",\"album\":\"Routes\","
                + "\"durationMs\":200000,\"positionMs\":1000,\"isPlaying\":true}"));
        // The post alone leaves the track null because the update is applied only by Main.tick(),
        // so this null shows the hand-off waits for the tick.
        assertNull(MediaManager.getInstance().getCurrentTrack());
        Main.tick();
        TrackInfo track = MediaManager.getInstance().getCurrentTrack();
        assertEquals("Night Bus", track.getTitle());
        assertEquals("Routes", track.getAlbum());
        assertEquals(200_000, track.getDurationMs());
        // The quoted title in the rendered frame text is the toast raised for the new track.
        assertTrue(Game.frame().contains("\"Night Bus\""), "toasted");

        // A title of only spaces is still accepted with 200, but it counts as blank, so the next
        // tick clears the current track instead of storing it.
        assertEquals(200, Game.post("{\"title\":\"  \",\"artist\":\"Kite Field\"}"));
        Main.tick();
        assertNull(MediaManager.getInstance().getCurrentTrack());
    }

    @Test
    void bridgeAnswersStatusAndPreflightAndRefusesTheRest() throws Exception {
        HttpResponse<String> status = Game.request("GET", "/status", null);
        assertTrue(status.body().contains("\"status\":\"ok\""));

        HttpResponse<String> preflight = Game.request("OPTIONS", "/update", null);
        assertEquals(204, preflight.statusCode());
        assertEquals("*", preflight.headers().firstValue("Access-Control-Allow-Origin").orElse(""));
        assertEquals("POST, OPTIONS", preflight.headers().firstValue("Access-Control-Allow-Methods").orElse(""));

        // The update path refuses a GET, a body that is not JSON, and a title given as an object
        // rather than a string, each with 400.
        assertEquals(400, Game.request("GET", "/update", null).statusCode());
        assertEquals(400, Game.post("not json"));
        assertEquals(400, Game.post("{\"title\":{\"nested\":1}}"));
    }

    @Test
    void windowsJoinsTheMediaSessionAfterTheBridge() throws Exception {
        String os = System.getProperty("os.name");
        try {
            // MediaManager picks its providers from os.name when it is constructed, so the
            // property is faked first and restored in finally so later tests see the real value.
            System.setProperty("os.name", "Windows 11");
            // The private constructor is called reflectively so the instance is built under the
            // faked property, not taken from getInstance().
            Constructor<MediaManager> constructor = MediaManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field field = MediaManager.class.getDeclaredField("providers");
            field.setAccessible(true);
            List<?> providers = (List<?>) field.get(constructor.newInstance());
            // Order is asserted too: the bridge comes first and the Windows session provider
            // second.
            assertEquals(2, providers.size());
            assertInstanceOf(LocalBridgeServer.class, providers.get(0));
            assertInstanceOf(WindowsMediaSessionProvider.class, providers.get(1));
        } finally {
            System.setProperty("os.name", os);
        }
    }

    @Test
    void aNewTrackClearsTheSeekOffset() throws Exception {
        Game.play("Night Bus", "Kite Field", 10_000, 200_000);
        // Seeking sets a manual offset of 5000 ms, and playing a different title must bring it
        // back to 0 so the new track's position is not shifted.
        MediaManager.getInstance().seekRelative(5000);
        Game.play("Day Bus", "Kite Field", 10_000, 200_000);
        assertEquals(0, MediaManager.getManualSeekOffsetMs());
    }
}
