package de.sytedex.player.events.cordova;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * One JavaScript action as PlayerPlugin.execute receives it, with its arguments and the callback
 * that answers it.
 */
public class ContextCommandReceiveEvent {
    public final String action;
    public final JSONArray args;
    public final CallbackContext callbackContext;

    public ContextCommandReceiveEvent(String action, JSONArray args, CallbackContext callbackContext) {
        this.action = action;
        this.args = args;
        this.callbackContext = callbackContext;
    }
}
