/*
 * Carries a pause position; the no-arg constructor stores -1, which getShallSeek reports as no
 * seek.
 */
package de.sytedex.player.events.logic;

public class PauseEvent {
    public final int position;

    public PauseEvent(int position) {
        this.position = position;
    }

    public PauseEvent() {
        this.position = -1;
    }

    public boolean getShallSeek() {
        return position >= 0;
    }

}
