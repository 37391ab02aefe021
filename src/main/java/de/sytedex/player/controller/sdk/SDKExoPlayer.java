/*
 * Drives an ExoPlayer 2 SimpleExoPlayer behind the SDKAdapter contract and reports its state as
 * PlayerController command messages on the Handler given to configure. configure must run first:
 * it builds the player, track selector and event logger and places a SurfaceView in the Model's
 * video container. playUrl infers the stream type from the URL and prepares a MediaSource, and
 * player callbacks turn state changes into buffering, playing, finish, error and size messages.
 * While the player is ready, a one-second loop reads the current timeline window to detect live
 * streams and to refresh the millisecond position and duration that the getters return in seconds.
 * dispose sets a flag that the control methods check before touching the player.
 */
package de.sytedex.player.controller.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import de.sytedex.player.controller.PlayerController;
import de.sytedex.player.controller.sdk.exo.EventLogger;
import de.sytedex.player.model.Model;

public class SDKExoPlayer implements SDKAdapter, ExoPlayer.EventListener, SimpleExoPlayer.VideoListener {
    protected final String TAG = getClass().getName();

    private boolean mPeriodicUpdateStarted; // TRIGGER PERIODIC LOOP MESSAGE; NOT FIELD BASED FIRE ON ESTABLISHED PLAYBACK ONLY.
    private boolean mBackgroundPlaybackActive; // ONLY QUIT IF PLAYBACK SHALL NOT CONTINUE IN BACKGROUND
    private boolean mWasPlaying = false; // Checked on orientation change etc., if re-prepare is necessary after state change. Otherwise lost state.
    private boolean mIsBuffering;
	/**
	 * True when the current timeline window is both dynamic and seekable; only updateAndPost
	 * changes it, and live mode makes seek clamp to the live edge, resume re-seek and getDVRLength
	 * return the duration.
	 */
	private boolean mIsLive;
	/**
	 * Set only when READY is reached with playWhenReady and cleared only by configure, so
	 * isPlaying and isPaused stay false until playback has started once.
	 */
	private boolean mIsReady;
    private String mLastPlayedUrl = ""; // used for re-prepare actions
	private SurfaceView mVideoSurface;
	/**
	 * Target for every COMMAND_* report; it is set in configure, which therefore has to run before
	 * any control method or player callback.
	 */
	private Handler mCommandHandler;
	/**
	 * Created anew on each start of the update loop and dropped on stop; it posts to the looper of
	 * the thread that called startPeriodicUpdates.
	 */
	private Handler mPeriodicHandler;
	/**
	 * Once dispose sets it, nothing clears it, so a disposed adapter cannot be reused.
	 */
	private boolean mDisposing = false;
	/**
	 * In live playback this holds the window's default position instead, the live edge offset in
	 * milliseconds; the initial -1 reads as 0 seconds through getDuration.
	 */
	private long mDuration = -1;	// MILLISEC in VOD
	/**
	 * -1 marks a new source whose live position still has to be read from the player; in live
	 * playback the value is an offset within the current window.
	 */
	private long mPosition = -1;	// MILLISEC in VOD
    private final Model model = Model.getInstance();

    // ExoPlayer components:
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;

    // Datasources
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Has to stay declared after model: instance initializers run in textual order, and
     * buildDataSourceFactory reads model.getActivity() during construction.
     */
    private final DataSource.Factory mediaDataSourceFactory = buildDataSourceFactory(true);

    // UI
    private final Handler mainHandler = new Handler();


    /**
     * Builds the debug text logged on each update tick; any playback state other than the four
     * ExoPlayer constants is shown as unknown.
     */
    private String getPlayerStateString() {
        String text = "playWhenReady:" + player.getPlayWhenReady() + " playbackState:";
        switch (player.getPlaybackState()) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                break;
            default:
                text += "unknown";
                break;
        }
        return text;
    }

    /**
     * Adds the current window index and whether that window is dynamic, the flag updateAndPost
     * combines with seekability to decide live mode.
     */
    private String getPlayerWindowIndexString() {
        return " window:" + player.getCurrentWindowIndex() + " // DYNAMIC:" + player.isCurrentWindowDynamic();
    }

    /**
     * Returns an empty string while no video format is selected, so the log line then carries no
     * video part.
     */
    private String getVideoString() {
        Format format = player.getVideoFormat();
        return format == null ? ""
                : "\n" + format.sampleMimeType + "(id:" + format.id + " r:" + format.width + "x"
                + format.height + getDecoderCountersBufferCountString(player.getVideoDecoderCounters()) + ")";
    }

    /**
     * The labels rb, sb, db and mcdb stand for rendered, skipped, dropped and maximum consecutive
     * dropped output buffers; ensureUpdated is called first so the counts reflect the latest
     * decoder values.
     */
    private static String getDecoderCountersBufferCountString(DecoderCounters counters) {
        if (counters == null) {
            return "";
        }
        counters.ensureUpdated();
        return " rb:" + counters.renderedOutputBufferCount + " sb:" + counters.skippedOutputBufferCount
                + " db:" + counters.droppedOutputBufferCount + " mcdb:" + counters.maxConsecutiveDroppedOutputBufferCount;

    }


    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Passing false yields a factory without bandwidth reporting; buildMediaSource uses it for
        // SmoothStreaming and DASH manifests, so only media loads feed BANDWIDTH_METER, which the
        // adaptive track selection built in configure reads.
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter The DefaultBandwidthMeter instance to use.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(model.getActivity(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /** Returns a new HttpDataSource factory */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The same meter, or null, is handed to the HTTP layer, so HTTP transfers are measured
        // only when a meter is given.
        return new DefaultHttpDataSourceFactory("AVP", bandwidthMeter);
    }

    /** Creates a MediaSource for the given URI and file extension */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // A non-empty override extension wins and gets a leading dot; otherwise the last path
        // segment is used, e.g. .../live/master.m3u8 gives master.m3u8, which infers HLS, while a
        // name ending in .mpd infers DASH.
        String fileExtension = !TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment();
        int type = Util.inferContentType(fileExtension);
        MediaSource mediaSource;
        // SmoothStreaming and DASH load the manifest with the meter-less factory and the chunks
        // with mediaDataSourceFactory; HLS and progressive sources use the metered factory for
        // everything. Every source reports load events to eventLogger on mainHandler, and
        // eventLogger exists only after configure.
        switch (type) {
            case C.TYPE_SS: {
                mediaSource = new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler,
                        eventLogger);
                break;
            }
            case C.TYPE_DASH: {
                mediaSource = new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler,
                        eventLogger);
                break;
            }
            case C.TYPE_HLS: {
                mediaSource = new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler,
                        eventLogger);
                break;
            }
            case C.TYPE_OTHER: {
                mediaSource = new ExtractorMediaSource(uri, mediaDataSourceFactory,
                        new DefaultExtractorsFactory(), mainHandler,
                        eventLogger);
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }


    @Override
    public void configure(String pPackageName, Handler outHandler) {
        // Every COMMAND_* report from this adapter goes through this handler.
        mCommandHandler = outHandler;
        LinearLayout videoContainerPlaceholder = Model.getInstance().getVideoContainer();

        // First player setup!
        TrackSelection.Factory videoTrackSelectionFactory
                = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);

        // The adaptive factory reads BANDWIDTH_METER, which the metered data sources update while
        // media loads.
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(model.getActivity(), trackSelector, new DefaultLoadControl());
        // The adapter itself receives state, error and video size callbacks; eventLogger receives
        // the same player events plus audio, video and metadata debug output for logging.
        player.addListener(this);
        eventLogger = new EventLogger(trackSelector);
        player.addListener(eventLogger);
        player.setAudioDebugListener(eventLogger);
        player.setVideoDebugListener(eventLogger);
        player.setMetadataOutput(eventLogger);
        player.setVideoListener(this);

        // A new SurfaceView fills the Model's video container; this changes the view tree
        // directly, which Android allows only on the UI thread. dispose removes it again.
        mVideoSurface = new SurfaceView(model.getActivity());
        videoContainerPlaceholder.addView(mVideoSurface, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        player.setVideoSurfaceView(mVideoSurface);

        // Set to initially play as soon as possible
        player.setPlayWhenReady(true);

        // Reset to zero
        mIsReady = false;
    }


    @Override
    public int getBufferingPercentage() {
        // Returns 0 after dispose or before configure instead of querying a released or absent
        // player.
        return (!mDisposing && player != null) ? player.getBufferedPercentage() : 0;
    }

    @Override
    public boolean isLive() {
        return mIsLive;
    }

    @Override
    public int getDVRLength() {
        // Non-live streams report no DVR window; for live it is the live edge offset in seconds,
        // e.g. a default position of 60000 ms gives 60.
        return (mIsLive) ? getDuration() : 0;
    }

    @Override
    public int getDuration() {
        // The cast to int happens before the division, so milliseconds are truncated to whole
        // seconds: 125400 gives 125, and the initial -1 gives 0.
        return (int)mDuration / 1000;
    }

    @Override
    public boolean isAudioOnly() {
        return false;
    }

    @Override
    public int getTimePosition() {
        // Same conversion as getDuration: 90999 ms gives 90 seconds.
        return (int)mPosition / 1000;
    }

    @Override
    public int getPositionInDVR() {
        // for native audios and exo there is no difference (for now)
        return getTimePosition();
    }

    @Override
    public boolean isPlaying() {
        // Needs the player to have reached READY with playWhenReady once; after that it follows
        // playWhenReady, so it turns false right after pause.
        return (!mDisposing && mIsReady && player != null && player.getPlayWhenReady());
    }

    @Override
    public void pause() {
        // Same path as pause(false); this implementation handles both flags the same way.
        pause(false);
    }

    @Override
    public void pause(boolean pStopped) {
        // COMMAND_PAUSED is sent even when no player exists, as long as the adapter is not
        // disposed.
        if (!mDisposing) {
            if (player != null)
                player.setPlayWhenReady(false);

            // Meldet eigenen Pause-State.
            mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_PAUSED);
        }
    }

    @Override
    public void resume() {
        if (!mDisposing) {
            if (player != null) {
                // For live streams playback moves to the stored offset, which updateAndPost
                // lowered by one second per tick while paused; e.g. paused at 30000 ms, five ticks
                // later resume seeks to 25000 ms.
                if (mIsLive) {
                    player.seekTo(mPosition);
                }
                player.setPlayWhenReady(true);
            }

            // Meldet eigenen Play-State.
            mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_PLAYING);
        }
    }

    @Override
    public boolean isPaused() {
        // True only after the first ready playback and while playWhenReady is off.
        return (!mDisposing && mIsReady && !player.getPlayWhenReady());
    }

    @Override
    public void playUrl(String pUrl, int pPosition) {
        // After dispose the call is ignored and the URL is not stored; otherwise the stream type
        // comes only from the URL's last path segment because an empty override extension is
        // passed.
        if (!mDisposing) {
            // Erst einmal seeken, dann vorbereiten.

            mLastPlayedUrl = pUrl;

            // ExoPlayer sequence:
            MediaSource mediaSource = buildMediaSource(Uri.parse(pUrl), "");
            boolean haveResumePosition = false;
            // A live position is read from the player again once the new source is ready.
            mPosition = -1;


            // Positive whole seconds become a millisecond seek before prepare, e.g. 90 becomes
            // seekTo(90000), and prepare then keeps that position instead of resetting, while
            // resetState true drops the previous source's timeline and tracks. A position of 0 or
            // less lets prepare reset to the stream's default position.
            if (pPosition > 0) {
                player.seekTo(pPosition*1000);
                haveResumePosition = true;
            }

            // keep the seek position when resuming
            player.prepare(mediaSource, !haveResumePosition, true);
        }
    }

    @Override
    public void playUrl(String pUrl) {
        playUrl(pUrl, 0);
    }


    @Override
    public void dispose() {
        // Guarded so repeated calls, including onDestroy after dispose, do nothing.
        if (!mDisposing) {
            mDisposing = true;

            // The update loop stops before release so no queued tick reads the released player.
            stopPeriodicUpdates();

            if (player != null) {
                // The fields are cleared after release, so the player != null checks elsewhere
                // treat the adapter as having no player.
                player.release();
                player = null;
                trackSelector = null;
                eventLogger = null;
            }

            // VideoTarget
            Model.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The container is emptied on the UI thread, which also removes the
                    // SurfaceView added in configure; this runs even when no player was created.
                    LinearLayout videocontainer = Model.getInstance().getVideoContainer();
                    videocontainer.removeAllViews();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        dispose();
    }

    @Override
    public void onPause(boolean multitasking, boolean haltForAudio) {
        if (!mDisposing) {
            // Remembered for onResume: true means playback continues in the background and nothing
            // is stopped or re-prepared.
            mBackgroundPlaybackActive = haltForAudio;

            if (!haltForAudio && player != null) {

                stopPeriodicUpdates();

                // Play-State für onResume sichern.
                mWasPlaying = player.getPlayWhenReady();

                // stop drops the loaded source, so onResume has to prepare mLastPlayedUrl again;
                // mPosition keeps the last value the update loop stored.
                player.stop();
            }
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        if (!mDisposing) {
            if (!mBackgroundPlaybackActive && player != null) {
                // playWhenReady is restored before playUrl, so the re-prepared source starts
                // playing or stays paused as before.
                player.setPlayWhenReady(mWasPlaying);
                // The argument is evaluated before playUrl resets mPosition to -1; e.g. a stored
                // 42500 ms resumes at 42 seconds, while -1 or a value under 1000 gives 0, which
                // prepares from the default position.
                playUrl(mLastPlayedUrl, (int) mPosition / 1000);
            }
        }
    }

    @Override
    public void onFullscreenChanged(boolean pIsFullscreen) {
        // Only reattaches the existing SurfaceView; fullscreen creates no new view.
        if (player != null)
            player.setVideoSurfaceView(mVideoSurface);
    }

    @Override
    public void seek(int pSeconds) {
        if (!mDisposing && player != null) {
            // Seconds become milliseconds; in live mode the target is clamped to the window's
            // default position, e.g. seek(90) with a live edge at 60000 ms seeks to 60000.
            // mPosition is set here because in live mode the loop does not read it again.
            mPosition = pSeconds * 1000;
            if (mIsLive) {
                mPosition = Math.min(mPosition, getDVRWindow().getDefaultPositionMs());
            }
            player.seekTo(mPosition);
        }
    }

    @Override
    public void seekToLive() {
        if (!mDisposing) {
            // Integer division drops the sub-second part, e.g. a default position of 60500 ms
            // becomes 60 seconds and then a seek to 60000 ms.
            seek( (int) getDVRWindow().getDefaultPositionMs() / 1000 );
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PLAYER CALLBACKS

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {}

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING: {
                // Remembered so READY sends COMMAND_END_BUFFERING only after a matching start, not
                // on a READY that had no buffering before it.
                mIsBuffering = true;
                mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_START_BUFFERING);
                break;
            }

            case ExoPlayer.STATE_ENDED: {
                // The loop stops so no position updates follow COMMAND_FINISH.
                stopPeriodicUpdates();
                // Meldet eigenen Stop-State.
                mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_FINISH);
                break;
            }

            case ExoPlayer.STATE_READY: {
                if (mIsBuffering) {
                    mIsBuffering = false;
                    mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_END_BUFFERING);
                }

                // mIsReady and the position, duration and playing messages need playWhenReady; a
                // READY state while paused only closes buffering and starts the loop.
                if (playWhenReady) {
                    mIsReady = true;

                    // Events senden, sobald erste Inhalte (wieder) angespielt werden.
                    mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_UPDATE_POSITION);
                    mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_DURATION_CHANGE);
                    mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_PLAYING);

                }

                // Called on every READY; startPeriodicUpdates ignores calls while the loop already
                // runs.
                startPeriodicUpdates();
                break;
            }

            case ExoPlayer.STATE_IDLE: {
                // IDLE is reached after stop, as in onPause; the loop halts until the next READY.
                stopPeriodicUpdates();
                break;
            }
        }
    }

    private void startPeriodicUpdates() {
        // The flag turns repeated starts into no-ops; a fresh Handler is needed per start because
        // stopPeriodicUpdates discards the old one.
        if (!mPeriodicUpdateStarted) {
            mPeriodicUpdateStarted = true;
            mPeriodicHandler = new Handler();
            updateAndPost();
        }
    }

    private void stopPeriodicUpdates() {
        mPeriodicUpdateStarted = false;
        if (mPeriodicHandler != null) {
            // A null token removes every pending callback, so the queued next tick is cancelled;
            // the cleared flag also makes any runnable that still runs skip updateAndPost.
            mPeriodicHandler.removeCallbacksAndMessages(null);
            mPeriodicHandler = null;
        }
    }

    private void updateAndPost() {
        Timeline.Window window = getDVRWindow();
        if (window != null) {
            // Live means a dynamic and seekable window; a dynamic window that cannot be seeked is
            // treated like VOD.
            boolean isLive = window.isDynamic && window.isSeekable;
            // The DVR support and live mode changes are sent only when the live flag flips, not
            // on every tick.
            if (mIsLive != isLive) {
                mIsLive = isLive;

                mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_DVR_SUPPORT_CHANGE);

                mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_LIVE_MODE_CHANGE);
            }
            if (!isLive) {
                // VOD refreshes both values from the player on every tick.
                mPosition = player.getCurrentPosition();
                mDuration = player.getDuration();
            }
            else {
                // In live playback the position is read from the player only once per source. After
                // that only seek and the paused adjustment change it.
                if (mPosition == -1) {
                    mPosition = player.getCurrentPosition();
                }
                // While paused the offset shrinks by 1000 ms per tick until it is no longer
                // positive, e.g. 2500, 1500, 500, -500, after which it stays.
                if (mPosition > 0 && !isPlaying()) {
                    mPosition -= 1000; // Substract 1 second to adjust position. Position is already updated, but as soon as video plays it will progress again
                }

                // The live duration is the default position, so getDuration reports the live edge
                // offset rather than a fixed length.
                mDuration = window.getDefaultPositionMs();
            }
            // Sent on every tick that has a window, even when the values are unchanged.
            mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_UPDATE_POSITION);
            Log.d(TAG, getPlayerStateString() + getPlayerWindowIndexString() + getVideoString());
        }

        // The next tick is posted even when no window exists yet, so the loop keeps polling until
        // a timeline appears.
        mPeriodicHandler.postDelayed(new Runnable() { // post after 1 second
            @Override
            public void run() {
                if (mPeriodicUpdateStarted)
                    updateAndPost();
            }
        }, 1000);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are reported only as COMMAND_ERROR. Playback state is left as the player sets it.
        mCommandHandler.sendEmptyMessage(PlayerController.COMMAND_ERROR);
    }

    @Override
    public void onPositionDiscontinuity() {}

    /**
     * Fills a fresh Window for the player's current window index; a NullPointerException, e.g.
     * when player is null, yields null, and updateAndPost then skips its update.
     */
    private Timeline.Window getDVRWindow() {
        Timeline.Window window = null;
        try {
            window = new Timeline.Window();
            Timeline timeline = player.getCurrentTimeline();
            timeline.getWindow(player.getCurrentWindowIndex(), window);
        }
        catch (NullPointerException e) {
            window = null;
        }
        return window;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Width and height travel as arg1 and arg2 of the message; rotation and pixel ratio are
        // not reported.
        mCommandHandler.sendMessage(Message.obtain(mCommandHandler, PlayerController.COMMAND_SIZE_CHANGE, width, height));
    }

    @Override
    public void onRenderedFirstFrame() {}
}
