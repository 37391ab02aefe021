/*
 * Carries one immutable boolean for whether skipping left is enabled.
 */
package de.sytedex.player.events.logic;

public class SkipLeftEnabledChangeEvent {
    public final boolean skipLeftEnabled;

    public SkipLeftEnabledChangeEvent(boolean skipLeftEnabled) {
        this.skipLeftEnabled = skipLeftEnabled;
    }
}
