/*
 * Starts the plug-in host in phone mode and in TV mode. Each test collects the simple class names
 * of every view in the inflated player view and checks that the expected mediator views are among
 * them. The phone test also checks three things: the player starts hidden, the activity was asked
 * to start SDKNativeAudioService, and exactly one sensor listener is registered. Each test sets
 * host, and the shared tear-down pauses, stops and destroys that host's controller.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import de.sytedex.player.controller.sdk.SDKNativeAudioService;
import de.sytedex.player.host.CordovaHost;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerPluginStartTest {
    private CordovaHost host;

    @After
    public void tearDown() {
        // The pause, stop and destroy calls are chained on the controller in that order, so each
        // acts on what the one before returned.
        host.controller.pause().stop().destroy();
    }

    @Test
    public void phoneStartInflatesEveryMediatorHiddenAndStartsServicesAndSensors() {
        host = new CordovaHost(false);

        View player = host.playerView();
        assertNotNull(player);
        assertEquals(View.GONE, player.getVisibility());
        // containsAll allows further views in the tree, and these names may appear in any order
        // and at any depth.
        assertTrue(classNames(player).containsAll(Set.of("WidgetsBarMediator", "MainControlsMediator", "ControlBarMediator",
                "BufferingMediator", "PosterFrameMediator", "SubtitleMediator", "MinimizedAndRemoteIndicationMediator", "VerboseSpinner")));

        // Robolectric records the service starts of the activity, and getNextStartedService
        // returns the first start that has not yet been read.
        assertEquals(SDKNativeAudioService.class.getName(),
                shadowOf(host.activity).getNextStartedService().getComponent().getClassName());
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        // The shadow of the sensor manager lists the registered listeners, and exactly one is
        // expected after start.
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void tvStartUsesTheTvLayout() {
        host = new CordovaHost(true);

        assertTrue(classNames(host.playerView()).containsAll(Set.of("TVWidgetsBarMediator", "TVMainControlsMediator",
                "TVControlBarMediator", "TVBufferingMediator", "TVFocusMediator", "TVFocusSpinner", "TVFocusOutCatchingTextView")));
    }

    /**
     * Walks the tree depth first, adding the view's own simple name and then the sets of all its
     * children. A leaf that is not a ViewGroup adds only itself, and repeated classes collapse in
     * the set, so counts are never checked.
     */
    private static Set<String> classNames(View view) {
        Set<String> names = new HashSet<>();
        names.add(view.getClass().getSimpleName());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(classNames(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }
}
