/*
 * Carries one immutable boolean live-mode flag set at construction.
 */
package de.sytedex.player.events.logic;

public class LiveModeChangeEvent {
    public final boolean live;

    public LiveModeChangeEvent(boolean live) {
        this.live = live;
    }
}
