/*
 * Carries one immutable int time value set at construction.
 */
package de.sytedex.player.events.logic;

public class TimeChangeEvent {
    public final int time;

    public TimeChangeEvent(int time) {
        this.time = time;
    }
}
