/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class Util {
    private Util() {}

    /** Tells the stream type from a file name or extension, e.g. "live.m3u8" gives TYPE_HLS. */
    public static int inferContentType(String fileName) {
        if (fileName == null) {
            return C.TYPE_OTHER;
        }
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) {
            return C.TYPE_SS;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        }
        return C.TYPE_OTHER;
    }
}
