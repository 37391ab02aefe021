/*
 * Carries a direction code from 1 to 5, logs it when built and renders it as a word.
 */
package de.sytedex.player.events.view;

import android.util.Log;

public class FocusOutEvent {
    /**
     * COMMAND shares the numbering with the four directions; 0 and values above 5 are unnamed.
     */
    public final static int DIRECTION_LEFT = 1;
    public final static int DIRECTION_RIGHT = 2;
    public final static int DIRECTION_UP = 3;
    public final static int DIRECTION_DOWN = 4;
    public final static int COMMAND = 5;

    public final int direction;
    
    private final String TAG = this.getClass().toString();

    public FocusOutEvent(int direction) {
        // The log shows the raw number, not the word from toString.
        Log.d(TAG,"FocusOutEvent: " + direction);
        this.direction = direction;
    }

    /**
     * Maps each named code to a lowercase word; unmatched codes, e.g. 0 or 6, return "unknown".
     */
    public String toString() {
        String dirStr = "unknown";
        switch(direction) {
            case DIRECTION_LEFT:
                dirStr = "left";
                break;
            case DIRECTION_RIGHT:
                dirStr = "right";
                break;
            case DIRECTION_UP:
                dirStr = "up";
                break;
            case DIRECTION_DOWN:
                dirStr = "down";
                break;
            case COMMAND:
                dirStr = "command";
                break;
        }
        return dirStr;
    }
}
