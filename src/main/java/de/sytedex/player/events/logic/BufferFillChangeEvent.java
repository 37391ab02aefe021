/*
 * Carries one immutable int buffer percentage; the constructor applies no range check.
 */
package de.sytedex.player.events.logic;

public class BufferFillChangeEvent {
    public final int bufferPercentage;

    public BufferFillChangeEvent(int bufferPercentage) {
        this.bufferPercentage = bufferPercentage;
    }
}
