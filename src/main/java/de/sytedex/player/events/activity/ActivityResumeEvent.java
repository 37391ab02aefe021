/*
 * Immutable event holding one multitasking flag, set once in the constructor.
 */
package de.sytedex.player.events.activity;

public class ActivityResumeEvent {
    public final boolean multitasking;

    public ActivityResumeEvent(boolean multitasking) {
        this.multitasking = multitasking;
    }
}
