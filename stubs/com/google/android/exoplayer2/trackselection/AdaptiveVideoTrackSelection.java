/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveVideoTrackSelection {
    private AdaptiveVideoTrackSelection() {}

    public static final class Factory implements TrackSelection.Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {}
    }
}
