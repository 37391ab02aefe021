package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.sytedex.player.host.CordovaHost;

import org.junit.Test;

public class VideoPlaybackTest extends PlayerTestBase {
    @Test
    public void playsThePreferredQualityToTheEnd() {
        start(false);
        String url = hls("/vod/2.m3u8", 6, false);
        String mc = collection("video", false, false, "auto", hls("/vod/auto.m3u8", 6, false), "2", url);

        assertEquals("OK", call("loadMedia", loadMediaArgs(mc, "play", 0)).status);
        host.waitMs(5000);

        assertTrue(statuses().toString(), statuses().containsAll(java.util.List.of("[\"init\"]", "[\"initial_play\"]")));
        assertEquals(url, call("getCurrentStreamUrl", "[]").message);
        assertEquals("60000", call("getDuration", "[]").message);
        int seconds = model().getTime();
        assertTrue(seconds >= 5 && seconds <= 6);
        assertEquals(seconds * 1000 + "", call("getTime", "[]").message);
        assertEquals("00:0" + seconds, text("textPosition"));
        assertEquals("01:00", text("textDuration"));

        host.waitMs(56000);
        assertTrue(statuses().toString(), statuses().contains("[\"complete\"]"));
        assertEquals("0", call("getTime", "[]").message);
        assertTrue(model().isShowPosterFrame());
    }

    @Test
    public void aFailingQualityReportsTheNextOneWhichPlays() {
        start(false);
        String auto = hls("/vod/auto.m3u8", 6, false);
        String mc = collection("video", false, false, "2", server.url("/missing.m3u8"), "auto", auto);

        call("loadMedia", loadMediaArgs(mc, "play", 0));
        host.waitMs(1000);

        assertTrue(statuses().toString(), statuses().contains("[\"errorPlaybackInitial\",\"2\",\"auto\"]"));
        assertEquals(auto, call("getCurrentStreamUrl", "[]").message);
        assertTrue(statuses().toString(), statuses().contains("[\"initial_play\"]"));
    }

    @Test
    public void theNextQualityInTheDefaultOrderPlaysWithoutAUserPick() {
        start(false);
        call("setDefaultQuality", "[[\"2\",\"0\",\"auto\"]]");
        String low = hls("/vod/0.m3u8", 6, false);
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", server.url("/missing.m3u8"), "0", low,
                "auto", hls("/vod/auto.m3u8", 6, false)), "play", 0));
        host.waitMs(1000);

        assertTrue(statuses().toString(), statuses().contains("[\"errorPlaybackInitial\",\"2\",\"0\"]"));
        assertEquals(low, call("getCurrentStreamUrl", "[]").message);
        assertFalse(interactions().toString(), interactions().stream().anyMatch(s -> s.startsWith("[\"quality\"")));
    }

    @Test
    public void noQualityLeftSendsErrorPlayback() {
        start(false);
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", server.url("/missing.m3u8")), "play", 0));
        host.waitMs(1000);

        assertTrue(statuses().toString(), statuses().contains("[\"errorPlayback\"]"));
        assertEquals("errorPlayback", model().getLastError().errorMessage);
    }

    @Test
    public void unloadableCollectionAndShortCallsAreErrors() {
        start(false);
        call("loadMedia", loadMediaArgs(server.url("/missing.json"), "play", 0));
        host.waitMs(500);
        assertEquals("errorJsonLoad", model().getLastError().errorMessage);

        CordovaHost.Result result = call("loadMedia", "[\"" + server.url("/missing.json") + "\",\"play\"]");
        assertEquals("ERROR", result.status);
        assertTrue(result.message.startsWith("Invalid api call for loadMedia"));

        call("dispose", "[]");
        call("loadMedia", loadMediaArgs(collection("video", false, false, "hd", server.url("/vod/hd.m3u8")), "play", 0));
        host.waitMs(500);
        assertEquals("errorJsonLoad", model().getLastError().errorMessage);
    }

    @Test
    public void startStatesAndInitialSeek() {
        start(false);
        String mc = collection("video", false, false, "2", hls("/vod/2.m3u8", 6, false));

        call("loadMedia", loadMediaArgs(server.put("/c.json", mc), "pause", 30000));
        host.waitMs(2000);
        assertTrue(statuses().contains("[\"init\"]"));
        assertFalse(statuses().contains("[\"initial_play\"]"));
        assertEquals("pause", call("getPlayState", "[]").message);
        assertEquals("30000", call("getTime", "[]").message);

        call("loadMedia", loadMediaArgs(mc, "stop", 0));
        host.waitMs(2000);
        assertTrue(model().isStopped() && model().isShowPosterFrame());
        assertFalse(model().isPlaying());
        call("play", "[null]");
        host.waitMs(2000);
        assertEquals("play", call("getPlayState", "[]").message);
    }
}
