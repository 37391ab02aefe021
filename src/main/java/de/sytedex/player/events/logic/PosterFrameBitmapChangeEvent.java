/*
 * Carries an Android Bitmap by reference; the constructor stores it without copying.
 */
package de.sytedex.player.events.logic;

import android.graphics.Bitmap;

public class PosterFrameBitmapChangeEvent {
    public final Bitmap posterFrameBitmap;

    public PosterFrameBitmapChangeEvent(Bitmap posterFrameBitmap) {
        this.posterFrameBitmap = posterFrameBitmap;
    }
}
