/*
 * Carries a List of Integer by reference, so later edits to that list show through.
 */
package de.sytedex.player.events.logic;

import java.util.List;

public class QualityOrderChangeEvent {
    public final List<Integer> qualityOrder;

    public QualityOrderChangeEvent(List<Integer> qualityOrder) {
        this.qualityOrder = qualityOrder;
    }
}
