/*
 * Packs a status identifier and optional arguments into a JSONArray for receivers of the event,
 * with the identifier always at index 0. It differs from TriggerInteractionEvent in that the
 * string constructors leave out empty strings, so the array's length depends on the values passed.
 * For example ("quality", "") gives ["quality"], while ("quality", "hd") gives ["quality","hd"].
 */
package de.sytedex.player.events.cordova;

import org.json.JSONArray;

public class TriggerStatusEvent {
    public static final String STATUS_INIT = "init";
    public static final String STATUS_STOP = "stop";
    public static final String STATUS_COMPLETE = "complete";
    public static final String STATUS_PAUSE = "pause";
    public static final String STATUS_BUFFERING = "buffering";
    public static final String STATUS_SEEKING = "seeking";
    public static final String STATUS_PLAY = "play";
    public static final String STATUS_INITIAL_PLAY = "initial_play";
    public static final String STATUS_QUALITY = "quality";
    public static final String STATUS_FULLSCREEN_ENABLED = "fullscreenEnabled";
    public static final String STATUS_REMOTE_ENABLED = "remoteEnabled";

    public final JSONArray params;

    public TriggerStatusEvent(String pStatusId) {
        this.params = new JSONArray();
        this.params.put(pStatusId);
    }
    public TriggerStatusEvent(String pStatusId, boolean flag) {
        this.params = new JSONArray();
        this.params.put(pStatusId);
        this.params.put(flag);
    }
    public TriggerStatusEvent(String pStatusId, String value) {
        this.params = new JSONArray();
        this.params.put(pStatusId);
        // An empty value is dropped rather than stored as "".
        if(!value.isEmpty()) this.params.put(value);
    }
    public TriggerStatusEvent(String pStatusId, String value, String value2) {
        this.params = new JSONArray();
        this.params.put(pStatusId);
        if(!value.isEmpty()) this.params.put(value);
        // Each value is checked separately, so ("init", "", "b") gives ["init","b"] with "b" moved
        // to index 1.
        if(!value2.isEmpty()) this.params.put(value2);
    }
    public TriggerStatusEvent(String pStatusId, int value) {
        this.params = new JSONArray();
        this.params.put(pStatusId);
        this.params.put(value);
    }
    public TriggerStatusEvent(String pStatusId, int value, int value2) {
        this.params = new JSONArray();
        this.params.put(pStatusId);
        // Int arguments are always appended, including 0.
        this.params.put(value);
        this.params.put(value2);
    }
}
