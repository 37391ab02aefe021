/*
 * Carries one immutable boolean fullscreen flag set at construction.
 */
package de.sytedex.player.events.view;

public class FullscreenChangeEvent {
    public final boolean fullscreen;

    public FullscreenChangeEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
