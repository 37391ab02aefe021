/*
 * Empty event class with no fields; an instance's type alone carries the message.
 */
package de.sytedex.player.events.activity;

public class ActivityDestroyEvent {
    public ActivityDestroyEvent() {
    }
}
