/*
 * Bundles a urlOrJSON string, a target PlayState and an initial position, all final.
 */
package de.sytedex.player.events.logic;

import de.sytedex.player.model.PlayState;

public class MediaLoadEvent {
    public final int initialPositionSeconds;
    public final PlayState stateAfterInit;
    public final String urlOrJSON;

    /**
     * Arguments run string, state, position, which differs from the field order.
     */
    public MediaLoadEvent(String urlOrJSON, PlayState stateAfterInit, int initialPositionSeconds) {
        this.urlOrJSON= urlOrJSON;
        this.initialPositionSeconds = initialPositionSeconds;
        this.stateAfterInit = stateAfterInit;
    }
}
