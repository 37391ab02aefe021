/*
 * Carries the last ErrorDTO as a final reference; the constructor does not check it for null.
 */
package de.sytedex.player.events.logic;

import de.sytedex.player.model.dto.ErrorDTO;

public class ErrorChangeEvent {
    public final ErrorDTO lastError;

    public ErrorChangeEvent(ErrorDTO lastError) {
        this.lastError = lastError;
    }
}
