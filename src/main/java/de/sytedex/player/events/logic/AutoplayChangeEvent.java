/*
 * Carries one immutable boolean autoplay flag, fixed when constructed.
 */
package de.sytedex.player.events.logic;

public class AutoplayChangeEvent {
    public final boolean autoplay;

    public AutoplayChangeEvent(boolean autoplay) {
        this.autoplay = autoplay;
    }
}
