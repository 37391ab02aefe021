/*
 * Carries one immutable int duration, stored unchecked at construction.
 */
package de.sytedex.player.events.logic;

public class DurationChangeEvent {
    public final int duration;

    public DurationChangeEvent(int duration) {
        this.duration = duration;
    }
}
