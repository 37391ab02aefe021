/*
 * Carries one immutable boolean for whether skipping right is enabled.
 */
package de.sytedex.player.events.logic;

public class SkipRightEnabledChangeEvent {
    public final boolean skipRightEnabled;

    public SkipRightEnabledChangeEvent(boolean skipRightEnabled) {
        this.skipRightEnabled = skipRightEnabled;
    }
}
