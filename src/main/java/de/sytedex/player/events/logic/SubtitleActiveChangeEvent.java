/*
 * Carries one immutable boolean for whether a subtitle is active.
 */
package de.sytedex.player.events.logic;

public class SubtitleActiveChangeEvent {
    public final boolean subtitleActive;

    public SubtitleActiveChangeEvent(boolean subtitleActive) {
        this.subtitleActive = subtitleActive;
    }
}
