/*
 * Loads one VOD video with three HLS qualities and checks that a new default-quality order
 * switches the stream at run time to the first listed quality. It then checks that picking an
 * entry in the quality spinner switches again. Both switches must keep playing without the model
 * time falling behind the time read before them.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import de.sytedex.player.model.dto.QualityDTO;

import org.junit.Test;

/** Job 8: quality order and switching at run time. */
public class QualityTest extends PlayerTestBase {
    @Test
    public void defaultQualityAndTheSpinnerSwitchAtRunTimeKeepingPosition() {
        start(false);
        String two = hls("/vod/2.m3u8", 6, false);
        String auto = hls("/vod/auto.m3u8", 6, false);
        String low = hls("/vod/0.m3u8", 6, false);
        // The collection lists "0", "2" and "auto", while the create parameters prefer "2" first.
        call("loadMedia", loadMediaArgs(collection("video", false, false, "0", low, "2", two, "auto", auto), "play", 0));
        host.waitMs(10000);
        int before = model().getTime();

        // Putting "auto" first must move the current stream to the auto playlist and report it
        // through the status callback.
        call("setDefaultQuality", "[[\"auto\",\"2\",\"0\"]]");
        host.waitMs(1000);
        assertEquals(auto, call("getCurrentStreamUrl", "[]").message);
        assertTrue(statuses().contains("[\"quality\",\"auto\"]"));
        assertTrue(model().isPlaying());
        assertTrue(model().getTime() >= before);

        Spinner spinner = view("qualitySpinner");
        assertEquals(3, spinner.getAdapter().getCount());
        // The adapter follows the new order, so index 2, selected below, is quality "0", the low
        // stream.
        assertEquals("auto", ((QualityDTO) spinner.getAdapter().getItem(0)).toQualityIndexString());
        spinner.setSelection(2);
        host.waitMs(1000);
        assertEquals(low, call("getCurrentStreamUrl", "[]").message);
        assertTrue(interactions().contains("[\"quality\",\"0\"]"));
        assertTrue(model().getTime() >= before);
    }
}
