/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays a source without decoding it: prepare loads the source on a thread of its own (BUFFERING),
 * then the player is READY at the window's default position or at the position sought before, and
 * reports the source's video size (0x0 while unknown).
 * The position advances with SystemClock while playWhenReady is set; an on-demand window of known
 * duration ENDS when the position reaches its end. Listeners are called on the creating thread.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endCheck = this::checkEnded;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private Timeline timeline;
    private long positionMs;
    private long positionAnchorMs;
    private int loadGeneration;
    private VideoListener videoListener;

    SimpleExoPlayer() {}

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * These three setters ignore their argument in this stub, unlike ExoPlayer, which passes
     * audio, video and metadata renderer events to what is set.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener) {}

    public void setVideoDebugListener(VideoRendererEventListener listener) {}

    public void setMetadataOutput(MetadataRenderer.Output output) {}

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * The view is ignored here, so nothing is drawn, unlike ExoPlayer, which renders the video
     * into its surface.
     */
    public void setVideoSurfaceView(SurfaceView surfaceView) {}

    public Format getVideoFormat() {
        // Always null in this stub, unlike ExoPlayer, which gives the format of the video track
        // being played once one is selected.
        return null;
    }

    public DecoderCounters getVideoDecoderCounters() {
        return null;
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetTimeline) {
        int generation = ++loadGeneration;
        if (resetTimeline) {
            timeline = null;
        }
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        new Thread(() -> {
            try {
                Timeline loaded = mediaSource.load();
                handler.post(() -> onLoaded(generation, loaded, resetPosition, mediaSource));
            } catch (Exception e) {
                handler.post(() -> onLoadFailed(generation, e));
            }
        }, "SimpleExoPlayer:Loader").start();
    }

    private void onLoaded(int generation, Timeline loaded, boolean resetPosition, MediaSource mediaSource) {
        if (generation != loadGeneration) {
            return;
        }
        timeline = loaded;
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
            listener.onTimelineChanged(timeline, null);
        }
        Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
        positionMs = resetPosition ? window.getDefaultPositionMs() : clamp(positionMs);
        positionAnchorMs = SystemClock.elapsedRealtime();
        setState(STATE_READY);
        if (videoListener != null) {
            // This stub never calls onRenderedFirstFrame, unlike ExoPlayer, which calls it when
            // the first video frame reaches the surface.
            videoListener.onVideoSizeChanged(mediaSource.videoWidth, mediaSource.videoHeight, 0, 1f);
        }
        checkEnded();
    }

    private void onLoadFailed(int generation, Exception error) {
        if (generation != loadGeneration) {
            return;
        }
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
            listener.onPlayerError(new ExoPlaybackException(error));
        }
        setState(STATE_IDLE);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            positionAnchorMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            checkEnded();
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        this.positionMs = clamp(positionMs);
        positionAnchorMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (playbackState == STATE_ENDED && this.positionMs < getDuration()) {
            setState(STATE_READY);
        }
        checkEnded();
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return clamp(positionMs + SystemClock.elapsedRealtime() - positionAnchorMs);
        }
        return positionMs;
    }

    /** The window's duration in milliseconds, or C.TIME_UNSET while it is unknown. */
    public long getDuration() {
        return timeline == null ? C.TIME_UNSET : timeline.getWindow(0, new Timeline.Window()).getDurationMs();
    }

    public int getBufferedPercentage() {
        // A fixed 0 or 100 in this stub, unlike ExoPlayer, which reports how much of the duration
        // is buffered.
        return timeline == null ? 0 : 100;
    }

    /** Null until a source has been loaded. */
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public boolean isCurrentWindowDynamic() {
        return timeline != null && timeline.getWindow(0, new Timeline.Window()).isDynamic;
    }

    public void stop() {
        loadGeneration++;
        handler.removeCallbacks(endCheck);
        positionMs = getCurrentPosition();
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    private long clamp(long position) {
        long duration = getDuration();
        if (duration != C.TIME_UNSET && position > duration) {
            return duration;
        }
        return Math.max(position, 0);
    }

    private boolean isOnDemandWithEnd() {
        return timeline != null && !isCurrentWindowDynamic() && getDuration() != C.TIME_UNSET;
    }

    /** Ends playback at the window's end, else looks again when the end is due. */
    private void checkEnded() {
        handler.removeCallbacks(endCheck);
        if (playbackState != STATE_READY || !isOnDemandWithEnd()) {
            return;
        }
        long left = getDuration() - getCurrentPosition();
        if (left <= 0) {
            positionMs = getDuration();
            setState(STATE_ENDED);
        } else if (playWhenReady) {
            handler.postDelayed(endCheck, left);
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }
}
