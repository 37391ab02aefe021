/*
 * Robolectric tests of a live HLS stream with DVR. One checks that the duration shows LIVE and the
 * position shows the offset from the live edge, and that skip left and skip right jump to the DVR
 * start and to the live edge. The other checks that a live stream paused across an activity pause
 * and resume takes the player's position rather than going back to the start.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: a live stream with DVR. */
public class LiveTest extends PlayerTestBase {
    @Test
    public void liveDvrShowsLiveAndSkipsToDvrStartAndLiveEdge() {
        start(false);
        call("loadMedia", loadMediaArgs(collection("video", true, true, "2", hls("/live/2.m3u8", 6, true)), "play", 0));
        host.waitMs(3000);

        assertTrue(model().isLive());
        assertTrue(model().isDvrEnabledAndSupported());
        // The test expects a 60-second DVR window for this playlist.
        assertEquals(60, model().getDuration());
        assertEquals("LIVE", text("textDuration"));
        assertEquals("00:00", text("textPosition"));

        click("btnSkipLeft");
        host.waitMs(1000);
        assertEquals(0, model().getTime());
        // The position shows how far it is behind live: time 0 in a 60-second window reads
        // "-01:00".
        assertEquals("-01:00", text("textPosition"));
        assertTrue(interactions().contains("[\"backToStart\"]"));

        click("btnSkipRight");
        host.waitMs(1000);
        assertEquals(60, model().getTime());
        assertEquals("00:00", text("textPosition"));
        assertTrue(interactions().contains("[\"backToLive\"]"));
    }

    @Test
    public void aPausedLiveStreamTakesThePlayersPositionAfterTheActivityResumes() {
        start(false);
        call("loadMedia", loadMediaArgs(collection("video", true, true, "2", hls("/live/2.m3u8", 1, true)), "play", 0));
        host.waitMs(2000);
        call("pause", "[null]");
        // Staying paused for 12 s lets the live edge move on while the player holds its position.
        host.waitMs(12000);

        host.controller.pause();
        host.controller.resume();
        host.waitMs(1500);
        // After the resume the time must be at least 8, not reset to 0.
        assertTrue(String.valueOf(model().getTime()), model().getTime() >= 8);
        call("play", "[null]");
        host.waitMs(1500);
        assertTrue(String.valueOf(model().getTime()), model().getTime() >= 8);
    }
}
