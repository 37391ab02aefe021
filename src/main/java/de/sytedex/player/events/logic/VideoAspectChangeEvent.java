/*
 * Carries one immutable double video aspect, stored without checks.
 */
package de.sytedex.player.events.logic;

public class VideoAspectChangeEvent {
    public final double videoAspect;

    public VideoAspectChangeEvent(double videoAspect) {
        this.videoAspect = videoAspect;
    }
}
