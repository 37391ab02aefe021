/*
 * Carries a play position; the no-arg constructor stores -1, which getShallSeek reports as no
 * seek.
 */
package de.sytedex.player.events.logic;

public class PlayEvent {
    public final int position;

    public PlayEvent(int position) {
        this.position = position;
    }

    public PlayEvent() {
        this.position = -1;
    }

    public boolean getShallSeek() {
        return position >= 0;
    }
}
