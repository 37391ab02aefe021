/*
 * Writes player, renderer and media source callbacks to the Android debug log under one tag, with
 * no other effect on playback. The only state it holds is the track selector it is given, which is
 * read only to put its string form into the tracks-changed entry. Each callback is independent, so
 * the order in which the player calls them does not matter to this class.
 */
package de.sytedex.player.controller.sdk.exo;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * Logs the player's, the renderers' and the media sources' events for debugging, and nothing more.
 */
public class EventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, ExtractorMediaSource.EventListener,
        AdaptiveMediaSourceEventListener {
    private static final String TAG = "EventLogger";

    /**
     * Used only for its toString in onTracksChanged; it is never changed here.
     */
    private final DefaultTrackSelector trackSelector;

    public EventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The incoming track groups and selections are not logged; the entry shows the selector's
        // string form instead.
        Log.d(TAG, "tracksChanged [" + trackSelector + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is logged as the raw player state constant, not as a name.
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, "timelineChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Passing the exception as the third argument makes Log print its stack trace along with
        // the message.
        Log.d(TAG, "playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onLoadError(IOException error) {
        Log.d(TAG, "loadError", error);
    }
}
