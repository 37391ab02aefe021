/*
 * Drives the remote (cast) mode through plug-in actions. Enabling it shows the poster frame and
 * needs a looping player, read through AudioTest.player(). Remote times set what getTime and
 * getDuration answer, and a remote error fails over to the next quality. A remote time that
 * reaches the duration completes the media. Disabling remote returns to the local stream at the
 * remote position with no looping player left.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Job 10: remote (cast) mode. */
public class RemoteTest extends PlayerTestBase {
    @Test
    public void remoteModeDrivesTimeCompletionAndFailover() {
        start(false);
        String two = hls("/vod/2.m3u8", 6, false);
        String auto = hls("/vod/auto.m3u8", 6, false);
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", two, "auto", auto), "play", 0));
        host.waitMs(5000);
        int position = model().getTime();

        call("setRemoteEnabled", "[true]");
        host.waitMs(500);
        assertTrue(statuses().contains("[\"remoteEnabled\",true]"));
        assertTrue(model().isShowPosterFrame());
        assertTrue(AudioTest.player().isLooping() && AudioTest.player().isPlaying());

        // Remote times are in milliseconds, here position 30000 of duration 60000, and the queries
        // answer them unchanged.
        call("setRemoteTime", "[30000,60000]");
        assertEquals("30000", call("getTime", "[]").message);
        assertEquals("60000", call("getDuration", "[]").message);

        call("throwRemoteError", "[]");
        host.waitMs(500);
        assertTrue(statuses().toString(), statuses().contains("[\"errorPlaybackInside\",\"2\",\"auto\"]"));
        // The error on quality "2" reports that quality and "auto", and makes "auto", the next
        // quality in the collection, the current stream.
        assertEquals(auto, call("getCurrentStreamUrl", "[]").message);

        // A position equal to the duration completes the media, and the time then answers "0".
        call("setRemoteTime", "[60000,60000]");
        host.idle();
        assertTrue(statuses().contains("[\"complete\"]"));
        assertEquals("0", call("getTime", "[]").message);

        call("setRemoteTime", "[20000,60000]");
        call("setRemoteEnabled", "[false]");
        host.waitMs(1000);
        assertTrue(statuses().contains("[\"remoteEnabled\",false]"));
        assertEquals(auto, call("getCurrentStreamUrl", "[]").message);
        // The model counts seconds, so 20 matches the remote 20000 ms.
        assertTrue(model().getTime() >= 20);
        assertFalse(AudioTest.player() != null && AudioTest.player().isLooping());
    }

    @Test
    public void aRemoteErrorIsIgnoredWhenNoQualityIsLeft() {
        start(false);
        call("setRemoteEnabled", "[true]");
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", hls("/vod/2.m3u8", 6, false)), "play", 0));
        host.waitMs(500);
        call("throwRemoteError", "[]");
        host.waitMs(500);
        // With "2" as the only quality, the error status names just that quality.
        assertTrue(statuses().toString(), statuses().contains("[\"errorPlaybackInside\",\"2\"]"));

        int before = statuses().size();
        call("throwRemoteError", "[]");
        host.waitMs(500);
        // A second error finds no quality left and adds no status at all.
        assertEquals(before, statuses().size());
    }

    @Test
    public void remoteTimeCompletesOnlyAtAPositiveDurationItEquals() {
        start(false);
        // A duration of 0 never completes, and neither does 70000 against 60000.
        call("setRemoteTime", "[60000,0]");
        call("setRemoteTime", "[70000,60000]");
        assertFalse(statuses().contains("[\"complete\"]"));
        assertEquals("70000", call("getTime", "[]").message);
        // 60400 against 60000 does complete, so the comparison is coarser than milliseconds. The
        // status list then holds exactly remoteEnabled false followed by complete, in that order.
        call("setRemoteTime", "[60400,60000]");
        assertEquals(List.of("[\"remoteEnabled\",false]", "[\"complete\"]"), statuses());
        assertTrue(model().isCompleted());
    }
}
