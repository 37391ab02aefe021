/*
 * Same shape as FullscreenChangeEvent but a separate type.
 */
package de.sytedex.player.events.view;

public class FullscreenChangedEvent {
    public final boolean fullscreen;

    public FullscreenChangedEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
