/*
 * Carries one immutable int target position, stored without range checks.
 */
package de.sytedex.player.events.logic;

public class SeekEvent {
    public final int position;

    public SeekEvent(int position) {
        this.position = position;
    }
}
