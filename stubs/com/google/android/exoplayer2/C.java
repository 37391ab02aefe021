/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {}
}
