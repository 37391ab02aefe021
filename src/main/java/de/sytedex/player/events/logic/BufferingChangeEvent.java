/*
 * Carries a buffering flag in a non-final field, writable after construction.
 */
package de.sytedex.player.events.logic;

public class BufferingChangeEvent {
    public boolean buffering;

    public BufferingChangeEvent(boolean buffering) {
        this.buffering = buffering;
    }
}
