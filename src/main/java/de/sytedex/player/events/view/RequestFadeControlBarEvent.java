/*
 * Carries one immutable fadeIn flag for the control bar.
 */
package de.sytedex.player.events.view;

public class RequestFadeControlBarEvent {
    public final boolean fadeIn;

    public RequestFadeControlBarEvent(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }
}
