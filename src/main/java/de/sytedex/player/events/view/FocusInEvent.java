/*
 * Carries a focus target, chosen from the FOCUS_ELEMENT codes, and logs it when built.
 */
package de.sytedex.player.events.view;

import android.util.Log;

public class FocusInEvent {

    /**
     * Codes run 0 to 11; the constructor does not check that a value lies in this range.
     */
    public final static int FOCUS_ELEMENT_DEFAULT = 0;
    public final static int FOCUS_ELEMENT_STOP = 1;
    public final static int FOCUS_ELEMENT_SKIP_LEFT = 2;
    public final static int FOCUS_ELEMENT_SEEK_LEFT = 3;
    public final static int FOCUS_ELEMENT_PLAYPAUSE = 4;
    public final static int FOCUS_ELEMENT_SEEK_RIGHT = 5;
    public final static int FOCUS_ELEMENT_SKIP_RIGHT = 6;
    public final static int FOCUS_ELEMENT_SUBTITLE = 7;
    public final static int FOCUS_ELEMENT_SETTINGS = 8;
    public final static int FOCUS_ELEMENT_FULLSCREEN = 9;
    public final static int FOCUS_ELEMENT_REMOTECONTROL_CATCHER = 10;
    public final static int FOCUS_ELEMENT_BUFFERING = 11;

    public final int focusElement;
    
    /**
     * Class.toString yields "class " plus the full class name, computed per instance.
     */
    private final String TAG = this.getClass().toString();

    public FocusInEvent(int focusElement) {
        // Logs at debug level with the raw number, e.g. "FocusInEvent: 4" for PLAYPAUSE.
        Log.d(TAG,"FocusInEvent: " + focusElement);
        this.focusElement = focusElement;
    }
}
