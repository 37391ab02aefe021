/*
 * Robolectric tests of audio playback through SDKNativeAudioService, driven by the action calls
 * and the local server from PlayerTestBase. They check durations, play states, the status and
 * interaction callbacks, and the notification the service posts. They also cover M3U playlists and
 * their load error, the reset of a live stream on pause, fallback between qualities, and how the
 * notification actions follow the skip flags. Private fields of the service's static instance are
 * read by reflection, so those reads only work after start and loadMedia have created it.
 */
package de.sytedex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;

import de.greenrobot.event.EventBus;
import de.sytedex.player.controller.sdk.SDKNativeAudioService;
import de.sytedex.player.events.logic.ErrorChangeEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 9: audio through SDKNativeAudioService, its media session and notification. */
public class AudioTest extends PlayerTestBase {
    /**
     * Filled only while this test object is registered on the default EventBus, which only the M3U
     * test does.
     */
    private final List<String> errors = new ArrayList<>();

    /**
     * EventBus reaches this by its onEvent name; events without a lastError are ignored.
     */
    public void onEvent(ErrorChangeEvent event) {
        if (event.lastError != null) {
            errors.add(event.lastError.errorMessage);
        }
    }

    @Test
    public void audioPlaysWithNotificationActionsToItsEnd() throws Exception {
        start(false);
        call("loadMedia", loadMediaArgs(collection("audio", false, false, "2", wav("/a.wav", 20)), "play", 0));
        host.waitMs(3000);

        assertTrue(statuses().toString(), statuses().containsAll(List.of("[\"init\"]", "[\"initial_play\"]")));
        // A 20-second file is expected to report its duration in milliseconds as "20000".
        assertEquals("20000", call("getDuration", "[]").message);
        assertEquals("play", call("getPlayState", "[]").message);

        Notification notification = notification();
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        // The three actions are, in order, skip left, play/pause and skip right, as the sends
        // below show.
        assertEquals(3, notification.actions.length);

        // Action 1 toggles: the first send pauses, the second plays again.
        notification.actions[1].actionIntent.send();
        host.idle();
        assertEquals("pause", call("getPlayState", "[]").message);
        assertTrue(statuses().contains("[\"pause\"]"));
        // The notification is read again rather than reusing the first object, so the current
        // intents are the ones sent.
        notification().actions[1].actionIntent.send();
        host.idle();
        assertEquals("play", call("getPlayState", "[]").message);
        notification().actions[0].actionIntent.send();
        notification().actions[2].actionIntent.send();
        host.idle();
        assertTrue(interactions().containsAll(List.of("[\"skipLeft\"]", "[\"skipRight\"]")));

        // From 15000 ms in a 20000 ms file, waiting 6000 ms runs past the remaining 5000 ms, so a
        // complete status must appear.
        call("seek", "[15000]");
        assertEquals(15000, player().getCurrentPosition());
        host.waitMs(6000);
        assertTrue(statuses().toString(), statuses().contains("[\"complete\"]"));

        // Dismissing the notification, through its delete intent, must stop playback.
        notification().deleteIntent.send();
        host.idle();
        assertTrue(statuses().contains("[\"stop\"]"));
    }

    @Test
    public void m3uPlaysItsFirstEntryAndA404SetsErrorLoadM3U() {
        start(false);
        EventBus.getDefault().register(this);
        // The playlist has a header, a blank line and an EXTINF line before two URLs; a 10000 ms
        // duration shows that the first URL, not the 20-second one, was played.
        String list = server.put("/list.m3u", "#EXTM3U\n\n#EXTINF:-1,First\n" + wav("/first.wav", 10) + "\n" + wav("/second.wav", 20) + "\n");
        call("loadMedia", loadMediaArgs(collection("audio", false, false, "2", list), "play", 0));
        host.waitMs(2000);
        assertEquals("10000", call("getDuration", "[]").message);

        // server.url only builds an address that nothing is put at, so the playlist request fails,
        // which must raise errorLoadM3U.
        call("loadMedia", loadMediaArgs(collection("audio", false, false, "2", server.url("/none.m3u")), "play", 0));
        host.waitMs(2000);
        assertTrue(errors.toString(), errors.contains("errorLoadM3U"));
    }

    @Test
    public void pausingALiveStreamResetsThePlayerAndPlayReloadsIt() throws Exception {
        start(false);
        call("loadMedia", loadMediaArgs(collection("audio", true, false, "2", liveAudio("/live.au")), "play", 0));
        host.waitMs(2000);
        assertTrue(model().isLive());
        // The session is kept in order to check that it survives the pause and play cycle as the
        // same object.
        Object session = field("mSession");

        call("pause", "[null]");
        // Pausing live audio resets the MediaPlayer to IDLE instead of pausing it; play must
        // prepare it again.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player()).getState());
        call("play", "[null]");
        host.waitMs(1000);
        assertTrue(player().isPlaying());
        assertSame(session, field("mSession"));
    }

    @Test
    public void audioQualitiesThatCannotPlayReportTheirErrorAndTheNextOnePlays() {
        start(false);
        // Three qualities in order: an HLS stream under "2", a file that does not exist under
        // "auto", and a 10-second wav under "0".
        call("loadMedia", loadMediaArgs(collection("audio", false, false, "2", hls("/audio/2.m3u8", 1, false),
                "auto", "no-such-file.wav", "0", wav("/a.wav", 10)), "play", 0));
        host.waitMs(2000);

        // Each failure is reported with the failed quality and the one tried next (2 to auto, auto
        // to 0), and playback then starts on the wav.
        assertTrue(statuses().toString(), statuses().containsAll(List.of("[\"errorPlaybackInitial\",\"2\",\"auto\"]",
                "[\"errorPlaybackInitial\",\"auto\",\"0\"]", "[\"initial_play\"]")));
        assertEquals("10000", call("getDuration", "[]").message);
    }

    @Test
    public void notificationActionsFollowTheSkipFlags() {
        start(false);
        call("loadMedia", loadMediaArgs(collection("audio", false, false, "2", wav("/a.wav", 20)), "play", 0));
        host.waitMs(2000);

        // Turning skip left off removes the first action, so the one left at index 1 is the "next"
        // intent.
        call("setSkipLeftEnabled", "[false]");
        assertEquals(2, notification().actions.length);
        assertEquals("next", shadowOf(notification().actions[1].actionIntent).getSavedIntent().getAction());
        call("setSkipRightEnabled", "[false]");
        assertEquals(1, notification().actions.length);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification the service posted under id 0.
        return shadowOf(manager).getNotification(0);
    }

    static MediaPlayer player() {
        // Reads the service's private MediaPlayer, which is valid only after a load has created
        // it.
        return (MediaPlayer) field("mPlayer");
    }

    private static Object field(String name) {
        try {
            Field field = SDKNativeAudioService.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(SDKNativeAudioService.instance);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked so that the test fails with the cause attached.
            throw new IllegalStateException(e);
        }
    }
}
