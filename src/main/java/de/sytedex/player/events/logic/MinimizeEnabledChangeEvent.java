/*
 * Carries one immutable boolean for whether minimizing is enabled.
 */
package de.sytedex.player.events.logic;

public class MinimizeEnabledChangeEvent {
    public final boolean minimizeEnabled;

    public MinimizeEnabledChangeEvent(boolean minimizeEnabled) {
        this.minimizeEnabled = minimizeEnabled;
    }
}
