/*
 * Carries no data; the type alone identifies the event.
 */
package de.sytedex.player.events.logic;

public class RemoteErrorEvent {
}
