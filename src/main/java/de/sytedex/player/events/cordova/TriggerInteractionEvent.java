/*
 * Packs an interaction identifier and optional arguments into a JSONArray for receivers of the
 * event. The string constants are the identifiers, and every constructor puts the identifier at
 * index 0 followed by its arguments in the order given. For example new
 * TriggerInteractionEvent(INTERACTION_SEEK, 30) produces ["seek",30]. The params reference is
 * final, but the JSONArray itself can still be changed by whoever holds it.
 */
package de.sytedex.player.events.cordova;

import org.json.JSONArray;

public class TriggerInteractionEvent {
    /**
     * These values are what ends up at index 0, so editing one changes the string receivers must
     * match.
     */
    public static final String INTERACTION_BACK = "back";
    public static final String INTERACTION_PLAY = "play";
    public static final String INTERACTION_STOP = "stop";
    public static final String INTERACTION_PAUSE = "pause";
    public static final String INTERACTION_VOLUME_DOWN = "volume_down";
    public static final String INTERACTION_VOLUME_UP = "volume_up";
    public static final String INTERACTION_REPLAY = "replay";
    public static final String INTERACTION_SEEK = "seek";
    public static final String INTERACTION_SUBTITLE = "subtitle";
    public static final String INTERACTION_QUALITY = "quality";
    public static final String INTERACTION_SEEK_RIGHT = "seekRight";
    public static final String INTERACTION_SEEK_LEFT = "seekLeft";
    public static final String INTERACTION_FULLSCREEN = "fullscreen";
    public static final String INTERACTION_STAGE = "stage";
    public static final String INTERACTION_MINIMIZE = "minimize";
    public static final String INTERACTION_SKIP_RIGHT = "skipRight";
    public static final String INTERACTION_SKIP_LEFT = "skipLeft";
    public static final String INTERACTION_FOCUS_OUT = "focus_out";
    public static final String INTERACTION_SEEK_DVR_TO_START = "backToStart";
    public static final String INTERACTION_SEEK_DVR_TO_LIVE = "backToLive";
    /**
     * The animation identifiers use the same index 0 slot as the interaction ones.
     */
    public static final String ANIMATION_FADE_IN_START = "animation_fade_in_start";
    public static final String ANIMATION_FADE_IN_END = "animation_fade_in_end";
    public static final String ANIMATION_FADE_OUT_START = "animation_fade_out_start";
    public static final String ANIMATION_FADE_OUT_END = "animation_fade_out_end";

    public final JSONArray params;

    public TriggerInteractionEvent(String pInteractionId) {
        this.params = new JSONArray();
        this.params.put(pInteractionId);
    }
    public TriggerInteractionEvent(String pInteractionId, boolean flag) {
        this.params = new JSONArray();
        this.params.put(pInteractionId);
        // The boolean goes in as a JSON boolean, not as text.
        this.params.put(flag);
    }
    public TriggerInteractionEvent(String pInteractionId, String value) {
        this.params = new JSONArray();
        this.params.put(pInteractionId);
        // Unlike TriggerStatusEvent, an empty string is still added here.
        this.params.put(value);
    }
    public TriggerInteractionEvent(String pInteractionId, int value) {
        this.params = new JSONArray();
        this.params.put(pInteractionId);
        this.params.put(value);
    }
    /**
     * Both ints are appended in argument order, giving [id, value, value2].
     */
    public TriggerInteractionEvent(String pInteractionId, int value, int value2) {
        this.params = new JSONArray();
        this.params.put(pInteractionId);
        this.params.put(value);
        this.params.put(value2);
    }
}
