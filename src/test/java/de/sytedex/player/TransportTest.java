/*
 * Takes one HLS video through the transport actions in order and checks the answers after each
 * step. The steps are play, pause without a position, pause with a position, seek, play without a
 * position, play with a position, stop and dispose. After each step the test checks the play
 * state, the time, the seeking statuses and the model. Every step starts from the state the one
 * before it left.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: play, pause, seek, stop, dispose and the queries. */
public class TransportTest extends PlayerTestBase {
    @Test
    public void transportActsAndQueriesAnswer() {
        start(false);
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", hls("/vod/2.m3u8", 6, false)), "play", 0));
        host.waitMs(3000);
        assertEquals("play", call("getPlayState", "[]").message);

        // A null argument pauses in place, while the numeric argument below also moves to that
        // position.
        call("pause", "[null]");
        assertEquals("pause", call("getPlayState", "[]").message);
        assertTrue(statuses().contains("[\"pause\"]"));

        call("pause", "[20000]");
        assertEquals("20000", call("getTime", "[]").message);
        assertTrue(statuses().toString(), statuses().stream().anyMatch(s -> s.startsWith("[\"seeking\",20000,")));

        call("seek", "[30000]");
        // The seeking status carries the target first and then the time it left, both in ms, here
        // 30000 from 20000.
        assertTrue(statuses().contains("[\"seeking\",30000,20000]"));

        call("play", "[null]");
        host.waitMs(2000);
        assertEquals("play", call("getPlayState", "[]").message);
        // The model counts seconds, so resuming at 30 s and playing for 2 s must reach at least
        // 31.
        assertTrue(model().getTime() >= 31);

        call("play", "[10000]");
        host.waitMs(1000);
        assertTrue(statuses().stream().anyMatch(s -> s.startsWith("[\"seeking\",10000,")));

        // getVolume answers with status OK and the model's volume as text.
        assertEquals("OK", call("getVolume", "[]").status);
        assertEquals(String.valueOf(model().getVolume()), call("getVolume", "[]").message);

        call("stop", "[]");
        assertTrue(statuses().contains("[\"stop\"]"));
        assertEquals("stop", call("getPlayState", "[]").message);
        assertTrue(model().isStopped() && model().isShowPosterFrame());

        // Dispose clears the collection, the active quality and the poster frame, which stop left
        // shown.
        call("dispose", "[]");
        assertNull(model().getMediaCollection());
        assertNull(model().getActiveQuality());
        assertFalse(model().isShowPosterFrame());
    }
}
