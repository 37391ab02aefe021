/*
 * Robolectric tests of the JavaScript bridge. They cover re-registering the status callback, the
 * create parameters and how create rejects bad ones, the player view's size, position, fullscreen
 * and hide handling, and the answer to an unknown action. Each test calls start first and then
 * drives actions through call or host.exec, checking the results, the callback lists and the
 * activity's window state.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import de.sytedex.player.host.CordovaHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Jobs 2, 3, 4 and 16: callbacks, create, the view's geometry, unknown actions. */
public class BridgeTest extends PlayerTestBase {
    @Test
    public void registeringAgainClosesThePreviousCallbackAndLaterStatusesReachTheNewOne() {
        start(false);
        String first = statusCallback;

        // Re-registering yields a result that answers the old callback; statusCallback is switched
        // to the new id before statuses are checked.
        List<CordovaHost.Result> results = host.exec("registerStatusCallback", "[]");
        statusCallback = host.lastCallbackId;

        CordovaHost.Result closed = results.get(0);
        assertEquals(first, closed.callbackId);
        assertEquals("NO_RESULT", closed.status);
        // NO_RESULT without keep closes the old callback on the JavaScript side.
        assertFalse(closed.keep);

        call("setFullscreen", "[false]");
        // The comparison is with the whole list, so this status must be the only one seen on the
        // new callback.
        assertEquals(Arrays.asList("[\"fullscreenEnabled\",false]"), statuses());
        // A down and up at (5,5) counts as a tap on the stage.
        host.playerView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        host.playerView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        host.idle();
        assertEquals(Arrays.asList("[\"stage\"]"), interactions());
    }

    @Test
    public void createSetsTheModelAndAnswersParseErrorsForMissingKeysOrBadDeviceTypes() throws Exception {
        start(false);

        // These values come from the create parameters that start sends.
        assertEquals(3000, model().getUiHideDelay());
        assertEquals(Arrays.asList(2, 5, 0), model().getQualityOrder());
        assertEquals("phone", model().getDeviceType());
        assertTrue(model().isSkipLeftEnabled() && model().isMinimizeEnabled() && !model().isSubtitleEnabled());

        // Renaming the uiHideDelay key leaves it missing, which must fail as errorJsonParse rather
        // than fall back to a default.
        CordovaHost.Result missing = call("create", "[" + createParams().toString().replace("\"uiHideDelay\"", "\"other\"") + "]");
        assertEquals("ERROR", missing.status);
        assertEquals("errorJsonParse", missing.message);
        // A device type outside the accepted values fails the same way.
        CordovaHost.Result badDevice = call("create", "[" + createParams().put("deviceType", "watch") + "]");
        assertEquals("errorJsonParse", badDevice.message);
    }

    @Test
    public void viewFollowsShowSizePositionFullscreenAndHide() {
        start(false);
        View view = host.playerView();
        Activity activity = host.activity;

        call("show", "[]");
        call("setSize", "[[320,180]]");
        call("setPosition", "[[30,40]]");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(View.VISIBLE, view.getVisibility());
        // setSize sets the width and height (320x180) and setPosition sets the left and top
        // margins (30,40).
        assertEquals(Arrays.asList(320, 180, 30, 40), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));

        call("setFullscreen", "[true]");
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // In fullscreen both sizes are -1 (MATCH_PARENT) and both margins are 0, and the window
        // hides the status and navigation bars and turns to landscape.
        assertEquals(Arrays.asList(-1, -1, 0, 0), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(statuses().contains("[\"fullscreenEnabled\",true]"));

        call("hide", "[]");
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(model().isFullscreen());
        // Hide also leaves fullscreen, and the view gets back the 320x180 size at 30,40 it had
        // before.
        assertEquals(Arrays.asList(320, 180, 30, 40), Arrays.asList(params.width, params.height, params.leftMargin, params.topMargin));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(statuses().contains("[\"fullscreenEnabled\",false]"));
    }

    @Test
    public void unknownActionAnswersItsErrorName() {
        start(false);

        CordovaHost.Result result = call("noSuchAction", "[]");

        assertEquals("ERROR", result.status);
        // Unknown actions answer with an error named after the case rather than being ignored.
        assertEquals("errorUnknownCordovaAction", result.message);
    }
}
