/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2;

/** A timeline of one window, as the stand-in player's sources produce it. */
public class Timeline {
    private final Window window;

    public Timeline(long durationMs, boolean isDynamic, long defaultPositionMs) {
        window = new Window();
        window.durationMs = durationMs;
        window.isDynamic = isDynamic;
        window.isSeekable = isDynamic || durationMs != C.TIME_UNSET;
        window.defaultPositionMs = defaultPositionMs;
    }

    public Window getWindow(int windowIndex, Window out) {
        out.durationMs = window.durationMs;
        out.isDynamic = window.isDynamic;
        out.isSeekable = window.isSeekable;
        out.defaultPositionMs = window.defaultPositionMs;
        return out;
    }

    public static final class Window {
        public boolean isDynamic;
        public boolean isSeekable;
        long durationMs;
        long defaultPositionMs;

        public long getDurationMs() {
            return durationMs;
        }

        public long getDefaultPositionMs() {
            return defaultPositionMs;
        }
    }
}
