/*
 * Robolectric tests of playback rules: how the first available quality is picked from the quality
 * order, how the seek buttons step and clamp, and how the control bar formats times. The quality
 * test works on DTOs and the model directly. The others load a single-quality VOD collection in
 * pause mode at a given start position and read the model, the statuses, the interactions and the
 * text views.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.sytedex.player.model.dto.MediaCollectionDTO;
import de.sytedex.player.model.dto.QualityDTO;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The rules under jobs 5 to 8: quality order and fallback, the seek step, the time format. */
public class PlaybackRulesTest extends PlayerTestBase {
    @Test
    public void firstAvailableQualityFollowsTheOrderSkippingInvalidAndUnorderedOnes() {
        start(false);
        QualityDTO low = new QualityDTO(0, "low");
        QualityDTO high = new QualityDTO(2, "high");
        QualityDTO xhigh = new QualityDTO(3, "xhigh");
        MediaCollectionDTO mc = new MediaCollectionDTO("video", "", new ArrayList<>(Arrays.asList(low, high, xhigh)),
                false, false, false, 0, "", "");
        // 2 comes first, 5 matches no quality and is skipped, and id 3 is not in the order, so
        // xhigh is never picked.
        model().setQualityOrder(new ArrayList<>(Arrays.asList(2, 5, 0)));

        assertSame(high, mc.getFirstAvailableQuality(false));
        high.setValidForMode(false, false);
        assertSame(low, mc.getFirstAvailableQuality(false));
        // The boolean selects the mode; after setValidForMode(false, false) high is still valid
        // for mode true.
        assertSame(high, mc.getFirstAvailableQuality(true));
        low.setValidForMode(false, false);
        // With no valid quality left in the order the result is null, not a quality from outside
        // the order.
        assertNull(mc.getFirstAvailableQuality(false));
    }

    @Test
    public void seekButtonsStepByDurationAndClampAtBothEnds() {
        start(false);
        // Starts paused at 300000 ms in a stream that, as the clamp below shows, ends at 600000
        // ms.
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", hls("/vod/2.m3u8", 60, false)), "pause", 300000));
        host.waitMs(1000);

        click("btnSeekRight");
        host.waitMs(1500);
        assertEquals(314, model().getTime());
        // One press moves from 300 s to 314 s; the status gives the target and then the old
        // position in ms.
        assertTrue(statuses().contains("[\"seeking\",314000,300000]"));

        call("seek", "[595000]");
        click("btnSeekRight");
        host.waitMs(1500);
        // From 595000 ms a full step would go past the end, so the target is clamped to 600000.
        assertTrue(statuses().contains("[\"seeking\",600000,595000]"));

        call("seek", "[10000]");
        click("btnSeekLeft");
        host.waitMs(1500);
        assertEquals(0, model().getTime());
        // From 10000 ms a step back is clamped to 0.
        assertTrue(interactions().toString(), interactions().contains("[\"seekLeft\",0,10000]"));
    }

    @Test
    public void controlBarShowsHoursOnlyFromOneHour() {
        start(false);
        // A single 3725 s segment: 3600 + 2 * 60 + 5 gives "1:02:05".
        String playlist = server.put("/long.m3u8", "#EXTM3U\n#EXTINF:3725.0,\nall.ts\n#EXT-X-ENDLIST\n");
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", playlist), "pause", 59000));
        host.waitMs(1000);
        assertEquals("1:02:05", text("textDuration"));
        assertEquals("00:59", text("textPosition"));

        call("seek", "[3599000]");
        // 3599000 ms is still under one hour, so no hours field is shown.
        assertEquals("59:59", text("textPosition"));
    }
}
