/*
 * Carries an int array by reference; the final field does not freeze its elements.
 */
package de.sytedex.player.events.view;

public class PositionChangeEvent {
    public final int[] position;

    public PositionChangeEvent(int[] position) {
        this.position = position;
    }
}
