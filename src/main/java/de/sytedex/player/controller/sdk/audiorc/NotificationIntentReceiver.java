/*
 * Translates notification bar button intents into event bus posts. The received action string is
 * compared with the five public action constants and mapped to a pause, play or stop event or to a
 * named skip interaction.
 */
package de.sytedex.player.controller.sdk.audiorc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.logic.PauseEvent;
import de.sytedex.player.events.logic.PlayEvent;
import de.sytedex.player.events.logic.StopEvent;

/**
 * Forwards notification bar actions to the event bus
 */
public class NotificationIntentReceiver extends BroadcastReceiver {
    /**
     * Action strings that intents sent to this receiver must carry to be recognised; onReceive
     * compares them exactly and case-sensitively.
     */
    public static String ACTION_PAUSE = "pause";
    public static String ACTION_PLAY = "play";
    public static String ACTION_STOP = "stop";
    public static String ACTION_SKIP_PREV = "prev";
    public static String ACTION_SKIP_FF = "next";
    protected final String TAG = getClass().getName();

    /**
     * react on audioRemoteControl Events from Mobile Notification Bar
     * @param context android context
     * @param intent intent passed from android
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "got action" + intent.getAction());
        EventBus eventBus = EventBus.getDefault();
        String action = intent.getAction();
        if (action.equals(ACTION_PAUSE)) {
            eventBus.post(new PauseEvent());
        } else if (action.equals(ACTION_PLAY)) {
            eventBus.post(new PlayEvent());
        } else if (action.equals(ACTION_STOP)) {
            eventBus.post(new StopEvent());
        } else if (action.equals(ACTION_SKIP_FF)) {
            // Skip actions become interaction events named skipRight and skipLeft; an action
            // matching none of the constants posts nothing.
            eventBus.post(new TriggerInteractionEvent("skipRight"));
        } else if (action.equals(ACTION_SKIP_PREV)) {
            eventBus.post(new TriggerInteractionEvent("skipLeft"));
        }
    }

}
