/*
 * Carries one immutable boolean telling whether the UI is showing.
 */
package de.sytedex.player.events.view;

public class UIShowingChangeEvent {
    public final boolean uiShowing;

    public UIShowingChangeEvent(boolean uiShowing) {
        this.uiShowing = uiShowing;
    }
}
