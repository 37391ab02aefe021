/*
 * Carries two independent blocking flags, one for control bars and one for main controls.
 */
package de.sytedex.player.events.view;

public class RequestFadeBlockEvent {
    public final boolean blockControlBars;
    public final boolean blockMainControls;

    /**
     * The control-bar flag comes first.
     */
    public RequestFadeBlockEvent(boolean blockControlBars, boolean blockMainControls) {
        this.blockControlBars = blockControlBars;
        this.blockMainControls = blockMainControls;
    }
}
