/*
 * Robolectric tests of device input and lifecycle. They check that accelerometer readings set the
 * orientation, and that the requested orientation stays landscape in fullscreen. They also cover
 * volume changes posted as direction and percentage, activity pause, resume and destroy reaching
 * the player, and share opening a chooser. Sensor events go to the registered listeners through
 * the shadow SensorManager. Volume changes are announced through a content change on the music
 * volume setting.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

/** Jobs 14 and 15: sensors, volume, the activity's lifecycle, and share. */
public class DeviceTest extends PlayerTestBase {
    private void tilt(float x, float y, float z) {
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        // Sends one accelerometer reading of x, y and z to every registered listener, then idles
        // so the handlers it posts run.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).build());
        host.idle();
    }

    @Test
    public void accelerometerSetsTheOrientationAndFullscreenFollowsLandscape() {
        start(false);
        call("show", "[]");
        call("setFullscreen", "[true]");

        // Gravity along negative x gives reverse landscape and along positive x gives landscape.
        tilt(-9.8f, 0, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, model().getOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, host.activity.getRequestedOrientation());
        tilt(9.8f, 0, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
        tilt(0, 9.8f, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, model().getOrientation());
        // An upright reading sets the model to portrait, but fullscreen keeps the requested
        // orientation landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
    }

    @Test
    public void orientationBucketsAndFlatReadings() {
        start(false);
        tilt(0, -9.8f, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, model().getOrientation());
        // Near the diagonal the larger axis wins: y 7.05 against x 6.81 gives portrait.
        tilt(6.81f, 7.05f, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, model().getOrientation());
        // An exact tie between x and y goes to landscape.
        tilt(6.93f, 6.93f, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, model().getOrientation());
        // A flat reading, mostly z, keeps the previous orientation (landscape) instead of choosing
        // a new one.
        tilt(0, 0.5f, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, model().getOrientation());
    }

    @Test
    public void volumeChangesSendTheirDirectionAndPercentage() {
        start(false);
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // The player learns of volume changes only through this settings URI, so each change is
        // followed by a notifyChange.
        host.activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        host.idle();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        host.activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        host.idle();

        // The percentage is rounded: with a maximum of 15, for example, max / 2 is 7 and 100 * 7 /
        // 15 = 46.7, so 47 is expected.
        assertEquals(List.of("[\"volume_up\",100]", "[\"volume_down\"," + Math.round(100.0 * (max / 2) / max) + "]"), interactions());
        assertEquals(String.valueOf(Math.round(100.0 * (max / 2) / max)), call("getVolume", "[]").message);
    }

    @Test
    public void pauseResumeAndDestroyReachThePlayer() {
        start(false);
        call("loadMedia", loadMediaArgs(collection("video", false, false, "2", hls("/vod/2.m3u8", 6, false)), "play", 0));
        host.waitMs(5000);
        int position = model().getTime();

        // Pausing the activity stops playback, so the time may move by at most one unit.
        host.controller.pause();
        host.waitMs(3000);
        assertTrue(model().getTime() <= position + 1);
        host.controller.resume();
        host.waitMs(1000);
        // Resume sets up the player again, so a second init status is expected.
        assertEquals(2, statuses().stream().filter(s -> s.equals("[\"init\"]")).count());
        assertTrue(model().getTime() >= position);

        android.view.View player = host.playerView();
        assertTrue(registered(player));
        // Chained in lifecycle order; afterwards the model is cleared and the player view is no
        // longer registered.
        host.controller.pause().stop().destroy();
        assertFalse(model().isPlaying());
        assertEquals(null, model().getMediaCollection());
        assertFalse(registered(player));
    }

    @Test
    public void shareStartsATitledChooserWithSubjectAndUrl() {
        start(false);
        // Arguments are title, subject and URL; the title names the chooser and the other two go
        // into the SEND intent.
        assertEquals("OK", call("share", "[\"Title\",\"Subject\",\"https://example.org/item\"]").status);

        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Title", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.org/item", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
