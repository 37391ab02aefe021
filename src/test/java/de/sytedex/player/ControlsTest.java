/*
 * Robolectric tests of the on-screen controls. They check that a tap shows the controls and that
 * they hide after the delay, that each button posts its interaction, and that the seek bar seeks.
 * They also cover the buffering indicator and poster frame during a held load, the remote
 * indicator, and the flags that hide the skip and minimize buttons. Views are found by id name
 * through the base class, except for the remote indicator, which is searched for by type in the
 * view tree.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Test;

/** Job 12: the phone's on-screen controls. */
public class ControlsTest extends PlayerTestBase {
    private void touch() {
        // A down and up at (5,5), then idle so that the handlers the tap posts run before the
        // asserts.
        host.playerView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.playerView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        host.idle();
    }

    private int visibility(String id) {
        return view(id).getVisibility();
    }

    @Test
    public void controlsShowOnTouchHideAfterTheDelayAndPostTheirInteractions() {
        start(false);
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", hls("/vod/2.m3u8", 6, false), "auto", hls("/vod/auto.m3u8", 6, false)), "play", 0));
        host.waitMs(5000);
        // After loading and playing, the controls start out hidden.
        assertEquals(View.GONE, visibility("playerControls"));

        touch();
        assertEquals(View.VISIBLE, visibility("playerControls"));
        assertEquals(View.VISIBLE, visibility("playerControlbar"));
        assertEquals(View.VISIBLE, visibility("playerWidgets"));
        // 3500 ms is past the 3000 ms hide delay set by create, so the controls must be gone by
        // then.
        host.waitMs(3500);
        assertEquals(View.GONE, visibility("playerControls"));
        assertEquals(View.GONE, visibility("playerControlbar"));

        // Tap first so the buttons are shown before they are clicked.
        touch();
        click("btnPlayPause");
        assertEquals("pause", call("getPlayState", "[]").message);
        click("btnPlayPause");
        click("btnSeekRight");
        click("btnSeekLeft");
        click("btnSkipLeft");
        click("btnSkipRight");
        click("btnSubtitle");
        click("btnMinimize");
        click("btnFullscreen");
        SeekBar seekBar = view("seekBarCtrl");
        seekBar.setProgress(40);
        ((SeekBar.OnSeekBarChangeListener) view("playerControlbar")).onStopTrackingTouch(seekBar);
        host.waitMs(1500);

        List<String> interactions = interactions();
        assertTrue(interactions.toString(), interactions.containsAll(List.of("[\"stage\"]", "[\"pause\"]", "[\"play\"]",
                "[\"skipLeft\"]", "[\"skipRight\"]", "[\"subtitle\",true]", "[\"minimize\"]", "[\"fullscreen\",true]")));
        // Seek left and right carry positions that depend on timing, so only their prefix is
        // checked.
        assertTrue(interactions.stream().anyMatch(s -> s.startsWith("[\"seekRight\",")));
        assertTrue(interactions.stream().anyMatch(s -> s.startsWith("[\"seekLeft\",")));
        assertTrue(interactions.stream().anyMatch(s -> s.startsWith("[\"seek\",40000,")));
        assertTrue(model().isFullscreen());
        // The seeking status starts with the same 40000 ms target as the seek interaction.
        assertTrue(statuses().stream().anyMatch(s -> s.startsWith("[\"seeking\",40000,")));
    }

    @Test
    public void bufferingIndicatorPosterFrameAndRemoteIndicatorFollowTheModel() {
        start(false);
        View indicator = findIndicator(host.playerView());
        // Remote mode with the UI off shows the indicator and keeps the controls hidden.
        call("setRemoteEnabled", "[true]");
        call("setUiEnabled", "[false]");
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, visibility("playerControls"));
        call("setUiEnabled", "[true]");
        call("setRemoteEnabled", "[false]");
        assertEquals(View.GONE, indicator.getVisibility());

        // hold delays the server's answers, so the buffering indicator can be seen while the
        // collection JSON is still loading.
        server.hold();
        call("loadMedia", loadMediaArgs(server.put("/c.json", collection("video", false, false, "2", hls("/vod/2.m3u8", 6, false))), "stop", 0));
        assertEquals(View.VISIBLE, visibility("bufferingIndicator"));
        server.release();
        host.waitMs(1000);
        assertEquals(View.GONE, visibility("bufferingIndicator"));

        ImageView poster = view("posterFrame");
        // With the "stop" mode the poster frame and its container are shown with a loaded bitmap.
        assertEquals(View.VISIBLE, ((View) poster.getParent()).getVisibility());
        assertNotNull(((BitmapDrawable) poster.getDrawable()).getBitmap());

    }

    @Test
    public void enableFlagsChangeWhatIsShown() {
        start(false);
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", hls("/vod/2.m3u8", 6, false)), "pause", 0));
        host.waitMs(1000);
        assertEquals(View.VISIBLE, visibility("btnSkipLeft"));
        assertEquals(View.VISIBLE, visibility("btnMinimize"));

        call("setSkipLeftEnabled", "[false]");
        call("setSkipRightEnabled", "[false]");
        call("setMinimizeEnabled", "[false]");
        assertEquals(View.GONE, visibility("btnSkipLeft"));
        assertEquals(View.GONE, visibility("btnSkipRight"));
        assertEquals(View.GONE, visibility("btnMinimize"));
        // This flag only changes the model; the action answers OK.
        assertEquals("OK", call("setAudioAnalyserEnabled", "[true]").status);
        assertTrue(model().isAudioAnalyserEnabled());
    }

    /**
     * Depth-first search in child order; the first match wins and null means there is none. The
     * type check comes first, so a matching view that is also a group is returned without looking
     * inside it.
     */
    private static View findIndicator(View view) {
        if (view instanceof de.sytedex.player.view.MinimizedAndRemoteIndicationMediator) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findIndicator(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
