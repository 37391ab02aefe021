/*
 * Carries one immutable boolean playing flag set at construction.
 */
package de.sytedex.player.events.logic;

public class PlayingChangeEvent {
    public final boolean playing;

    public PlayingChangeEvent(boolean playing) {
        this.playing = playing;
    }
}
