/*
 * Immutable event holding two flags, multitasking and background playback, fixed in the
 * constructor for receivers to read.
 */
package de.sytedex.player.events.activity;

public class ActivityPauseEvent {
    public final boolean multitasking;
    public final boolean backgroundPlaybackActive;

    public ActivityPauseEvent(boolean multitasking, boolean backgroundPlaybackActive) {
        this.multitasking = multitasking;
        this.backgroundPlaybackActive = backgroundPlaybackActive;
    }
}
