/*
 * Carries one immutable boolean for whether subtitles are enabled.
 */
package de.sytedex.player.events.logic;

public class SubtitleEnabledChangeEvent {
    public final boolean subtitleEnabled;

    public SubtitleEnabledChangeEvent(boolean subtitleEnabled) {
        this.subtitleEnabled = subtitleEnabled;
    }
}
