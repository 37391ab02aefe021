/*
 * Carries a show-poster-frame flag plus a hide delay, both final.
 */
package de.sytedex.player.events.logic;

public class ShowPosterFrameChangeEvent {
    public final boolean showPosterFrame;
    public final int hideDelay;

    /**
     * Leaves hideDelay at 0; use the two-argument form for any other delay.
     */
    public ShowPosterFrameChangeEvent(boolean showPosterFrame) {
        this.showPosterFrame = showPosterFrame;
        this.hideDelay = 0;
    }

    public ShowPosterFrameChangeEvent(boolean showPosterFrame, int hideDelay) {
        this.showPosterFrame = showPosterFrame;
        this.hideDelay = hideDelay;
    }
}
