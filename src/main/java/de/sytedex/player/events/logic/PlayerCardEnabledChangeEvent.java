/*
 * Carries one immutable boolean for whether the player card is enabled.
 */
package de.sytedex.player.events.logic;

public class PlayerCardEnabledChangeEvent {
    public final boolean playerCardEnabled;

    public PlayerCardEnabledChangeEvent(boolean playerCardEnabled) {
        this.playerCardEnabled = playerCardEnabled;
    }
}
