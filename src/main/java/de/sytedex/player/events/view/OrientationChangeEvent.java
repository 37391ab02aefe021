/*
 * Carries one immutable int orientation code, stored unchecked.
 */
package de.sytedex.player.events.view;

public class OrientationChangeEvent {
    public final int orientation;

    public OrientationChangeEvent(int orientation) {
        this.orientation = orientation;
    }
}
