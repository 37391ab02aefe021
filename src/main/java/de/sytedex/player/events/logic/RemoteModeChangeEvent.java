/*
 * Carries one immutable boolean remote-mode flag set at construction.
 */
package de.sytedex.player.events.logic;

public class RemoteModeChangeEvent {
    public final boolean remoteMode;

    public RemoteModeChangeEvent(boolean remoteMode) {
        this.remoteMode = remoteMode;
    }
}
