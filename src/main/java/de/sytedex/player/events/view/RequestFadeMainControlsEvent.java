/*
 * Carries one immutable fadeIn flag for the main controls.
 */
package de.sytedex.player.events.view;

public class RequestFadeMainControlsEvent {
    public final boolean fadeIn;

    public RequestFadeMainControlsEvent(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }
}
