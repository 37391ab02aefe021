/*
 * Carries the new and previous QualityDTO as final references.
 */
package de.sytedex.player.events.logic;

import de.sytedex.player.model.dto.QualityDTO;

public class QualityChangeEvent {
    public final QualityDTO newQuality;
    public final QualityDTO previousQuality;

    /**
     * New quality comes first; swapping the arguments reverses the reported change.
     */
    public QualityChangeEvent(QualityDTO newQuality, QualityDTO previousQuality) {
        this.newQuality = newQuality;
        this.previousQuality = previousQuality;
    }
}
