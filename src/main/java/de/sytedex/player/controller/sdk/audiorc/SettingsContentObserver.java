package de.sytedex.player.controller.sdk.audiorc;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.model.Model;

/**
 * ContentObserver to decide which AudioRC keys has hit and send Events
 */
public class SettingsContentObserver extends ContentObserver {
    protected final String TAG = getClass().getName();
    private final Model model;
    private final EventBus eventBus;
    private int previousVolume = 0;
    private Context context;

    /**
     * Construct Observer
     * @param c android context
     * @param handler android event handler
     */
    public SettingsContentObserver(Context c, Handler handler) {
        super(handler);
        context = c;
        model = Model.getInstance();
        eventBus = EventBus.getDefault();
        // Seeds previousVolume, so the first onChange reports only the change since construction
        // rather than since zero.
        readVolumeLevel();
    }

    /**
     * Reads Volume Level and stores in Model
     * @return difference to previous readVolumeLevel
     */
    private int readVolumeLevel() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Stores the level as a rounded percentage of the stream maximum, e.g. 7 of 15 gives
        // 46.67, stored as 47.
        int percentLevel = (int) Math.round(((double) currentVolume) / ((double) maxVolume) * 100);
        model.setVolume(percentLevel);
        // Previous minus current, so a rise in volume gives a negative delta, which onChange maps
        // to "volume_up".
        int delta = previousVolume - currentVolume;
        previousVolume = currentVolume;
        return delta;
    }

    /**
     * Detect volume key presses from the change of the music stream volume
     * @param selfChange true if the change was caused by this observer
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int volumeDelta = readVolumeLevel();
        String event = null;
        // A change that leaves the music volume the same gives a zero delta and posts nothing.
        if (volumeDelta < 0) {
            event = "volume_up";
        } else if(volumeDelta > 0) {
            event = "volume_down";
        }
        if (event != null) {
            // Sends the percentage that readVolumeLevel has just stored.
            eventBus.post(new TriggerInteractionEvent(event, model.getVolume()));
        }
    }

}
