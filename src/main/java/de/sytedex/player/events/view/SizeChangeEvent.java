/*
 * Carries an int array by reference; the final field does not freeze its elements.
 */
package de.sytedex.player.events.view;

public class SizeChangeEvent {
    public final int[] size;

    public SizeChangeEvent(int[] size) {
        this.size = size;
    }
}
