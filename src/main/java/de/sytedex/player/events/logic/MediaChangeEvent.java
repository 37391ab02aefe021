/*
 * Carries a MediaCollectionDTO reference; the final field fixes the reference, not the object's
 * contents.
 */
package de.sytedex.player.events.logic;

import de.sytedex.player.model.dto.MediaCollectionDTO;

public class MediaChangeEvent {
    public final MediaCollectionDTO mediaCollection;

    public MediaChangeEvent(MediaCollectionDTO mediaCollection) {
        this.mediaCollection = mediaCollection;
    }
}
