/*
 * Carries one immutable boolean completion flag set at construction.
 */
package de.sytedex.player.events.logic;

public class CompleteChangeEvent {
    public final boolean completed;

    public CompleteChangeEvent(boolean completed) {
        this.completed = completed;
    }
}
