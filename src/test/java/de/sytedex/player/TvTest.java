/*
 * Runs the TV host to check several behaviours: media keys, per-view key listeners, focus entry
 * and exit, arrow-key focus paths, the focus rectangle, the player card session and the live focus
 * colour. One test also checks that TV-only actions are refused on a phone. Most tests load a long
 * VOD stream and wait, so playback is under way before keys are sent. Media keys go through the
 * onMediaKey action, key events are dispatched straight to views, and results are read from
 * getPlayState and the two callbacks. The player card session is reached by reflection on private
 * fields.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.session.MediaSession;
import android.view.KeyEvent;
import android.view.View;

import de.sytedex.player.controller.PlayerController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 13: TV keys, focus and the player card; the TV-only actions on a phone. */
public class TvTest extends PlayerTestBase {
    private void key(int keyCode) {
        // The action takes the key code followed by two flags, both true here.
        call("onMediaKey", "[" + keyCode + ",true,true]");
    }

    private void play() {
        // 60 segments of 10 s make a 600 s stream, which no test plays to its end.
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", hls("/vod/2.m3u8", 60, false)), "play", 0));
        host.waitMs(12000);
    }

    @Test
    public void mediaKeysActAsTheRemoteControllerSays() {
        start(true);
        play();

        // Up must show the controls.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, view("playerControls").getVisibility());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_BACK);
        // Pause, play and play-pause must each change the play state at once, without waiting.
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals("pause", call("getPlayState", "[]").message);
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals("play", call("getPlayState", "[]").message);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("pause", call("getPlayState", "[]").message);
        // The checks below expect next and previous to report skipRight and skipLeft, and
        // fast-forward and rewind to report seekRight and seekLeft with a value.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        key(KeyEvent.KEYCODE_MEDIA_REWIND);
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        // The wait lets stop run and its callbacks arrive before the lists are read.
        host.waitMs(1500);

        List<String> interactions = interactions();
        assertTrue(interactions.toString(), interactions.containsAll(List.of("[\"back\"]", "[\"pause\"]", "[\"play\"]",
                "[\"skipRight\"]", "[\"skipLeft\"]", "[\"stop\"]")));
        assertTrue(interactions.stream().anyMatch(s -> s.startsWith("[\"seekRight\",")));
        assertTrue(interactions.stream().anyMatch(s -> s.startsWith("[\"seekLeft\",")));
        assertTrue(statuses().contains("[\"stop\"]"));
    }

    @Test
    public void keyListenersActOnKeyUpButSeekOnKeyDown() {
        start(true);
        play();
        View playPause = view("btnPlayPause");

        // Key down on pause leaves playback running, and the pause takes effect only on key up.
        playPause.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        host.idle();
        assertEquals("play", call("getPlayState", "[]").message);
        playPause.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        host.idle();
        assertEquals("pause", call("getPlayState", "[]").message);

        // Seek keys work the other way round: key up reports nothing, and key down reports
        // seekRight.
        playPause.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        host.idle();
        assertFalse(interactions().stream().anyMatch(s -> s.startsWith("[\"seekRight\",")));
        playPause.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        host.idle();
        assertTrue(interactions().stream().anyMatch(s -> s.startsWith("[\"seekRight\",")));
    }

    @Test
    public void focusEntersThePlayerAndLeavesOnlyWhereAllowed() {
        start(true);
        call("show", "[]");
        // The first flag, false, stops focus from leaving to the left, and the second, true, lets
        // it leave to the right, as the checks below show.
        call("setFocusOutDirections", "[false,true,true,true]");
        call("focus", "[]");
        host.waitMs(500);
        assertTrue(host.playerView().hasFocus());

        // Focus on an allowed edge placeholder is reported as focus_out with that direction, while
        // a refused placeholder does not take focus at all.
        assertFalse(view("focusLeftPlaceholder").requestFocus(View.FOCUS_LEFT));
        assertTrue(view("focusRightPlaceholder").requestFocus(View.FOCUS_RIGHT));
        host.idle();
        assertTrue(interactions().contains("[\"focus_out\",\"right\"]"));

        call("unFocus", "[]");
        // Leaving by the unFocus action reports "command" as the direction.
        assertTrue(interactions().contains("[\"focus_out\",\"command\"]"));
    }

    @Test
    public void focusAfterFadeOutEntersThePlayerAndTheFocusedViewTakesKeys() {
        start(true);
        play();
        // The create parameters give a 3000 ms hide delay, so the controls are gone by now.
        host.waitMs(4000);
        assertEquals(View.GONE, view("playerControls").getVisibility());
        call("focus", "[]");
        host.waitMs(500);
        View focused = host.activity.getWindow().getDecorView().findFocus();
        assertTrue(host.playerView().hasFocus());

        // The view that took focus must itself handle play-pause on key up.
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        host.idle();
        assertEquals("pause", call("getPlayState", "[]").message);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void arrowKeysLeadToAControlOrToTheirOwnDirectionsPlaceholder() {
        start(true);
        play();
        call("focus", "[]");
        call("setFocusOutDirections", "[true,true,true,true]");
        host.waitMs(500);
        Map<Integer, String> placeholders = Map.of(View.FOCUS_LEFT, "focusLeftPlaceholder", View.FOCUS_RIGHT, "focusRightPlaceholder",
                View.FOCUS_UP, "focusUpPlaceholder", View.FOCUS_DOWN, "focusDownPlaceholder");
        List<View> controls = new ArrayList<>();
        // Keeps the shown focusable views that are not placeholders, which are the controls.
        for (View view : host.playerView().getFocusables(View.FOCUS_FORWARD)) {
            if (view.isShown() && !name(view).endsWith("Placeholder")) {
                controls.add(view);
            }
        }
        assertTrue(controls.size() > 4);
        for (View control : controls) {
            for (Map.Entry<Integer, String> direction : placeholders.entrySet()) {
                View next = control.focusSearch(direction.getKey());
                // From every control, each direction must reach either another control or that
                // direction's own placeholder.
                assertTrue(name(control) + " leads to " + name(next), controls.contains(next) || name(next).equals(direction.getValue()));
            }
        }
        // Down from fullscreen must stay on a control rather than leave the player.
        assertTrue(controls.contains(view("btnFullscreen").focusSearch(View.FOCUS_DOWN)));
    }

    private static String name(View view) {
        // Gives "none" for a null view or one without an id, and otherwise the resource entry
        // name.
        return view == null || view.getId() == View.NO_ID ? "none" : view.getResources().getResourceEntryName(view.getId());
    }

    @Test
    public void focusRectangleShowsWhileThePlayerHasFocusWithoutUi() {
        start(true);
        play();
        call("focus", "[]");
        host.waitMs(500);
        // Right after focus the UI is shown, so the rectangle stays invisible.
        assertEquals(View.INVISIBLE, view("focusRectangle").getVisibility());
        host.waitMs(3500);
        // Once the 3000 ms hide delay has passed, the rectangle shows, and fullscreen hides it
        // again.
        assertEquals(View.VISIBLE, view("focusRectangle").getVisibility());
        call("setFullscreen", "[true]");
        assertEquals(View.INVISIBLE, view("focusRectangle").getVisibility());
    }

    @Test
    public void playerCardSessionFollowsItsFlagWhilePlaying() throws Exception {
        start(true);
        play();
        MediaSession session = playerCard();
        assertTrue(session.isActive());

        // The flag alone switches the session on and off while media keeps playing.
        call("setPlayerCardEnabled", "[false]");
        assertFalse(session.isActive());
        call("setPlayerCardEnabled", "[true]");
        assertTrue(session.isActive());

        // The system hands a remote's pause to the session as it does here.
        Field stub = MediaSession.class.getDeclaredField("mCbStub");
        // The callback stub is a private field of MediaSession, so both the field and its onPause
        // are opened by reflection and called with a caller name and two zero ints.
        stub.setAccessible(true);
        java.lang.reflect.Method pause = stub.getType().getMethod("onPause", String.class, int.class, int.class);
        pause.setAccessible(true);
        pause.invoke(stub.get(session), "remote", 0, 0);
        host.idle();
        assertEquals("pause", call("getPlayState", "[]").message);
        call("play", "[null]");
        // Playing again leaves the session active.
        assertTrue(session.isActive());
    }

    @Test
    public void liveMediaGivesTheFocusControlsTheLiveColourUntilTheActivityIsDestroyed() {
        start(true);
        call("loadMedia", loadMediaArgs(collection("video", true, false, "2", hls("/live/2.m3u8", 6, true)), "play", 0));
        host.waitMs(2000);
        // Resolves the live focus colour by its resource name, so it does not depend on a
        // generated id.
        int live = host.activity.getColor(host.activity.getResources().getIdentifier("nt_button_focus_live", "color", host.activity.getPackageName()));
        for (String id : List.of("qualitySpinner", "btnFullscreen")) {
            StateListDrawable background = (StateListDrawable) view(id).getBackground();
            // The first layer of the focused-state drawable must carry the live colour for each
            // listed control.
            LayerDrawable focused = (LayerDrawable) background.getStateDrawable(background.findStateDrawableIndex(new int[]{android.R.attr.state_focused}));
            assertEquals(id, live, ((ColorDrawable) focused.getDrawable(0)).getColor());
        }

        View player = host.playerView();
        host.controller.pause().stop().destroy();
        // After destroy, no view in the player tree may still be registered on the EventBus.
        assertFalse(registered(player));
    }

    @Test
    public void tvOnlyActionsAreRefusedOnAPhone() {
        start(false);
        for (String action : List.of("focus", "unFocus", "setFocusOutDirections", "onMediaKey")) {
            // Each action refuses with the same message, so the one four-boolean argument serves
            // all four.
            assertEquals("This Method is not supported on your platform.", call(action, "[true,true,true,true]").message);
        }
    }

    private MediaSession playerCard() throws Exception {
        Object plugin = host.playerPlugin();
        // mPlayerController of the plugin and mSession of the controller are private, so both are
        // read through reflection.
        Field controller = PlayerPlugin.class.getDeclaredField("mPlayerController");
        controller.setAccessible(true);
        Field session = PlayerController.class.getDeclaredField("mSession");
        session.setAccessible(true);
        return (MediaSession) session.get(controller.get(plugin));
    }
}
