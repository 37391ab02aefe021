/*
 * Carries one immutable boolean telling whether DVR is supported.
 */
package de.sytedex.player.events.logic;

public class DVRSupportChangeEvent {
    public final boolean dvrSupported;

    public DVRSupportChangeEvent(boolean dvrSupported) {
        this.dvrSupported = dvrSupported;
    }
}
