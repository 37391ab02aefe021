/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
