/*
 * Carries one immutable boolean visibility flag set at construction.
 */
package de.sytedex.player.events.view;

public class VisibilityChangeEvent {
    public final boolean visible;

    public VisibilityChangeEvent(boolean visible) {
        this.visible = visible;
    }
}
