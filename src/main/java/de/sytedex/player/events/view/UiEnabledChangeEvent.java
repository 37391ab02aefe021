/*
 * Carries one immutable boolean telling whether the UI is enabled.
 */
package de.sytedex.player.events.view;

public class UiEnabledChangeEvent {
    public final boolean uiEnabled;

    public UiEnabledChangeEvent(boolean uiEnabled) {
        this.uiEnabled = uiEnabled;
    }
}
