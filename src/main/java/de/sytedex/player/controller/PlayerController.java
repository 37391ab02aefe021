/*
 * Drives media playback from bus events. It loads a media collection, creates a player adapter for
 * the active quality, and turns the adapter's handler messages into shared model state and status
 * events. MediaLoadEvent starts a loader whose result is stored in the model. MediaChangeEvent and
 * QualityChangeEvent then reset the player and build a new adapter on the UI thread. When an
 * adapter reports an error, that quality is marked invalid for the current mode and the first
 * remaining available quality is made active, until none is left. Audio focus is requested when
 * playback starts and released two seconds after it ends. On TV a MediaSession mirrors the playing
 * state for the player card.
 */
package de.sytedex.player.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import de.greenrobot.event.EventBus;
import de.sytedex.player.controller.sdk.SDKAdapter;
import de.sytedex.player.controller.sdk.SDKAdapterNativeAudio;
import de.sytedex.player.controller.sdk.SDKExoPlayer;
import de.sytedex.player.controller.sdk.SDKNativeAudio;
import de.sytedex.player.controller.sdk.SDKRemoteMode;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.activity.ActivityPauseEvent;
import de.sytedex.player.events.activity.ActivityResumeEvent;
import de.sytedex.player.events.cordova.TriggerStatusEvent;
import de.sytedex.player.events.logic.BufferingChangeEvent;
import de.sytedex.player.events.logic.DisposeEvent;
import de.sytedex.player.events.logic.ErrorChangeEvent;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.events.logic.MediaLoadEvent;
import de.sytedex.player.events.logic.PauseEvent;
import de.sytedex.player.events.logic.PlayEvent;
import de.sytedex.player.events.logic.PlayerCardEnabledChangeEvent;
import de.sytedex.player.events.logic.PlayingChangeEvent;
import de.sytedex.player.events.logic.QualityChangeEvent;
import de.sytedex.player.events.logic.QualityOrderChangeEvent;
import de.sytedex.player.events.logic.RemoteModeChangeEvent;
import de.sytedex.player.events.logic.SeekEvent;
import de.sytedex.player.events.logic.SeekLeftEvent;
import de.sytedex.player.events.logic.SeekRightEvent;
import de.sytedex.player.events.logic.SeekToDVRLiveEvent;
import de.sytedex.player.events.logic.SeekToDVRStartEvent;
import de.sytedex.player.events.logic.StopEvent;
import de.sytedex.player.events.view.FullscreenChangedEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.model.PlayState;
import de.sytedex.player.model.dto.ErrorDTO;
import de.sytedex.player.model.dto.MediaCollectionDTO;
import de.sytedex.player.model.dto.QualityDTO;
import de.sytedex.player.utils.JSONLoader;
import de.sytedex.player.utils.MediaCollectionJSONLoader;
import de.sytedex.player.utils.MemoryBitmapCache;
import de.sytedex.player.utils.RemoteDataLoadEvent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.LOG;

/**
 * Here adapter for specific players come into play...
 */
@SuppressLint("DefaultLocale")
public class PlayerController {

    /**
     * Message codes handled by mCommandsHandler. The handler is passed to each adapter in
     * configure, so these values are the protocol through which adapters report back to this
     * controller.
     */
    public static final int COMMAND_FINISH = 0;
    public static final int COMMAND_PLAYING = 1;
    public static final int COMMAND_ERROR = 2;
    public static final int COMMAND_START_BUFFERING = 3;
    public static final int COMMAND_END_BUFFERING = 4;
    public static final int COMMAND_UPDATE_POSITION = 5;
    public static final int COMMAND_SIZE_CHANGE = 6;
    public static final int COMMAND_SWITCH_REQUESTED = 7;
    public static final int COMMAND_SWITCH = 8;
    public static final int COMMAND_LOADING = 9;
    public static final int COMMAND_LIVE_MODE_CHANGE = 10;
    public static final int COMMAND_DVR_SUPPORT_CHANGE = 11;
    public static final int COMMAND_DURATION_CHANGE = 12;
    public static final int COMMAND_PAUSED = 13;


    protected final String TAG = getClass().getName();
    /**
     * Current player adapter. It is null between a reset and the next createPlayingSDKinUIThread,
     * and stays null when no adapter fits the media, which is why most uses check it first.
     */
    private SDKAdapter sdkAdapter;
    private Model model;
    private EventBus eventBus;

    /**
     * At most one loader runs at a time; a new MediaLoadEvent cancels the previous one, so a stale
     * result cannot replace a newer collection.
     */
    private JSONLoader currentLoader;

    /**
     * Set by the first PLAYING message after a reset. Until then, FINISH messages are ignored and
     * errors are reported as errorPlaybackInitial instead of errorPlaybackInside. Reset and
     * activity resume clear it again.
     */
    private boolean mInitialized = false;
    /**
     * Makes the first PLAYING message after a reset report "initial_play"; later ones report
     * "play".
     */
    private boolean mInitialPlay = true;
    /**
     * True from each reset until the adapter plays at a positive position. It is also cleared on
     * the first position update when DVR is active, and on any error.
     */
    private boolean mStartupInProgress = false;

    /**
     * Start state requested for the next playback. PAUSE is consumed by one PLAYING message, which
     * pauses the adapter and switches this back to PLAY, so the request takes effect once.
     */
    private PlayState mStateAfterInit;

    /**
     * Pending delayed seek. While it is non-null, position updates are skipped, so the model keeps
     * showing the seek target instead of the adapter's old position.
     */
    private CountDownTimer mSeekDelayTimer;


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the controller, so
     * adapter messages are processed there one at a time, in order.
     */
    @SuppressLint("HandlerLeak")
	private Handler mCommandsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // After ActivityDestroyEvent the model is null, so messages that arrive late from an
            // adapter are dropped here.
            if (model != null) {
                switch(msg.what) {

                    case COMMAND_FINISH:

                        Log.d("EVENTS", "Message: FINISHED");

                        // A FINISH before the first PLAYING message is ignored entirely.
                        if (mInitialized) {

                            // Completion is reported when there is no error, or when the only
                            // error is the failed poster frame load.
                            if (model.getLastError() == null || model.getLastError().errorMessage.equals("errorLoadPosterframe")) {
                                eventBus.post(new TriggerStatusEvent("complete"));
                            }

                            // Local on-demand media is rewound to the start, shows its poster and
                            // gives up audio focus. Live or remote playback instead pins the time
                            // at the duration.
                            if (!model.isLive() && !model.isRemoteMode()) {
                                model.setCompleted(true);
                                model.setTime(0);
                                if (sdkAdapter != null) {
                                    // For adapters other than native audio, the start state
                                    // becomes PAUSE. If the adapter then reports PLAYING after the
                                    // rewind, the PLAYING case pauses it instead of resuming
                                    // playback.
                                    if (!(sdkAdapter instanceof SDKNativeAudio)) {
                                        mStateAfterInit = PlayState.PAUSE;
                                    }
                                    sdkAdapter.seek(0);
                                }
                                // Focus is released after the default 2000 ms delay. A replay
                                // within that time cancels the release.
                                discardAudioFocus();
                                if (!model.isShowPosterFrame())
                                    model.setShowPosterFrame(true);
                            } else {
                                if (model.getTime() != model.getDuration())
                                    model.setTime(model.getDuration());
                            }

                            model.setStopped(false);
                            model.setPlaying(false);
                            model.setBuffering(false);
                        }
                        break;

                    case COMMAND_PLAYING:

                        Log.d("EVENTS", "Message: PLAYING");

                        // Only the first PLAYING message after a reset marks initialization and
                        // posts "init".
                        if (!mInitialized) {
                            mInitialized = true;
                            eventBus.post(new TriggerStatusEvent("init"));
                            LOG.d(TAG, "inited: " + model.getActiveQuality().source);
                        }

                        // For example, a MediaLoadEvent requesting PAUSE leads the first PLAYING
                        // message to pause the adapter and flip the state to PLAY. The early
                        // return skips audio focus and the playing flags, so the model stays not
                        // playing.
                        if (mStateAfterInit == PlayState.PAUSE) {
                            Log.d(TAG, "stateAfterInit => " + mStateAfterInit);
                            mStateAfterInit = PlayState.PLAY;
                            if (sdkAdapter != null)
                                sdkAdapter.pause();

                            model.setBuffering(false);
                            return;
                        }

                        requestAudioFocus();

                        if (mInitialPlay) {
                            mInitialPlay = false;
                            eventBus.post(new TriggerStatusEvent("initial_play"));
                        } else {
                            eventBus.post(new TriggerStatusEvent("play"));
                        }
                        // Records that this quality works in the current mode (remote or local),
                        // as opposed to the error case below, which marks it invalid.
                        model.getActiveQuality().setValidForMode(model.isRemoteMode(), true);
                        model.setPlaying(true);
                        model.setStopped(false);
                        model.setBuffering(false);
                        break;

                    case COMMAND_ERROR:
                    	Log.d("EVENTS", "Message: ERROR for "+model.getActiveQuality().source);

                        model.setBuffering(false);
                        model.setStopped(false);
                        mStartupInProgress = false;
                        // The quality is marked invalid before the next one is looked up. The
                        // status event carries the failed quality's index and the next candidate's
                        // index, which is an empty string when none is left.
                        model.getActiveQuality().setValidForMode(model.isRemoteMode(), false);

                        QualityDTO nextPotentialQuality = model.getMediaCollection().getFirstAvailableQuality(model.isRemoteMode());
                        String nextPotentialQualityStr = "";
                        if (nextPotentialQuality != null) {
                            nextPotentialQualityStr = nextPotentialQuality.toQualityIndexString();
                        }

                        String errorName = mInitialized ? "errorPlaybackInside" : "errorPlaybackInitial";
                        eventBus.post(new TriggerStatusEvent(errorName, model.getActiveQuality().toQualityIndexString(), nextPotentialQualityStr));
                        model.setLastError(new ErrorDTO(errorName, false));

                        // Either makes the next available quality active or, if none is left,
                        // records the final errorPlayback.
                        playNextQuality();

                        break;

                    case COMMAND_START_BUFFERING:
                        // A message can still arrive from an adapter that a reset has dropped.
                        if (sdkAdapter == null) break;
                    	Log.d("EVENTS", "Message: START BUFFERING @ " + sdkAdapter.getBufferingPercentage());

                        eventBus.post(new TriggerStatusEvent("buffering", sdkAdapter.getBufferingPercentage()));

                        // Buffering is shown only while playing, except with the native audio
                        // adapter, where it is always shown.
                        if (model.isPlaying() || sdkAdapter instanceof SDKNativeAudio)
                            model.setBuffering(true);

                        break;

                    case COMMAND_END_BUFFERING:
                        if (sdkAdapter == null) break;
                        Log.d("EVENTS", "Message: END BUFFERING @ " + sdkAdapter.getBufferingPercentage());

                        eventBus.post(new TriggerStatusEvent("buffering", sdkAdapter.getBufferingPercentage()));

                        model.setBuffering(false);
                        break;

                    case COMMAND_UPDATE_POSITION:

                        // Skipped while a delayed seek is pending, so the displayed target does
                        // not jump back to the old position.
                        if (sdkAdapter != null && mSeekDelayTimer == null) {

                            int iPlayerPosition = sdkAdapter.getTimePosition();

                            // With DVR, the position is measured inside the DVR window, matching
                            // the duration, which COMMAND_DURATION_CHANGE sets to the DVR length.
                            if (model.isDvrEnabledAndSupported()) {
                                iPlayerPosition = sdkAdapter.getPositionInDVR();
                            }


                            if (model.isBuffering()) {
                                model.setBuffering(false);
                            }

                            // Zero or negative positions never overwrite the time. After a reset
                            // the time stays -1 until a real position arrives.
                            if (iPlayerPosition > 0) {
                                model.setTime(iPlayerPosition);
                            }

                            if (mStartupInProgress) {
                                // Startup ends once the adapter reports playing at a positive
                                // position, for example at second 1 after the stream begins.
                                if (sdkAdapter.isPlaying() && iPlayerPosition > 0) {
                                    mStartupInProgress = false;
                                }
                            }

                            if (mStartupInProgress && model.isDvrEnabledAndSupported()) {
                                // with DVR, startup ends on the very first position update
                                model.setTime(model.getDuration());
                                mStartupInProgress = false;
                            }

                            // The percentage is written only when it changed, so unchanged polls
                            // do not touch the model.
                            int curBufferPercentage = sdkAdapter.getBufferingPercentage();

                            if (model.getBufferPercentage() != curBufferPercentage) {
                                model.setBufferPercentage(curBufferPercentage);
                            }

                            // audio only: keep polling the position
                            if (sdkAdapter.isAudioOnly())
                                mCommandsHandler.sendEmptyMessageDelayed(COMMAND_UPDATE_POSITION, 1000);
                        }
                        break;

                    case COMMAND_SIZE_CHANGE:

                        Log.d("EVENTS", String.format("Message: SIZE CHANGE w:%d, h:%d", msg.arg1, msg.arg2));

                        // Aspect is stored as height over width, defaulting to 9/16 = 0.5625 when
                        // either size is zero or negative. For example, 640x480 gives 0.75.
                        double aspect =  9d/16d;

                        double width = msg.arg1;
                        double height = msg.arg2;

                        if (width>0 && height>0)
                            aspect = height/width;

                        model.setVideoAspect(aspect);

                        break;

                    case COMMAND_SWITCH_REQUESTED:
                        Log.d("EVENTS", "Message: COMMAND_SWITCH_REQUESTED");
                        break;

                    case COMMAND_SWITCH:
                        Log.d("EVENTS", "Message: COMMAND_SWITCH");
                        model.setBuffering(false);

                        break;

                    case COMMAND_LOADING:
                        Log.d("EVENTS", "Message: COMMAND_LOADING");
                        break;


                    case COMMAND_LIVE_MODE_CHANGE:

                        if (sdkAdapter == null) break;
                        model.setLive(sdkAdapter.isLive());
                        Log.d("EVENTS", "Live Mode Change:"+model.isLive());
                        break;

                    case COMMAND_DVR_SUPPORT_CHANGE:
                        if (sdkAdapter == null) break;
                        // DVR counts as supported only for live streams whose DVR window is longer
                        // than zero.
                        boolean dvrSupported = sdkAdapter.isLive() && sdkAdapter.getDVRLength() > 0;
                        model.setDvrSupported(dvrSupported);
                        Log.d("EVENTS", "DVR Support Change:"+model.isDvrSupported()+"; Pos in DVR: " +sdkAdapter.getPositionInDVR());
                        break;

                    case COMMAND_DURATION_CHANGE:
                        if (sdkAdapter == null) break;
                        // In DVR mode the duration is the DVR window length, not the stream
                        // duration.
                        int duration = sdkAdapter.getDuration();

                        if (model.isDvrEnabledAndSupported()) {
                            duration = sdkAdapter.getDVRLength();
                        }

                        model.setDuration(duration);
                        Log.d("EVENTS", "Duration Change:"+model.getDuration());
                        break;

                    case COMMAND_PAUSED:
                        // No pause status is sent when the pause comes from completion or from a
                        // stop.
                        if (!model.isCompleted() && !model.isStopped()) {
                            eventBus.post(new TriggerStatusEvent("pause"));
                        }
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        }
    };



    /**
     * Created once and reused, so the delayed abandon releases focus for the same listener that
     * requested it.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    /**
     * Pending delayed focus release. A new focus request cancels it.
     */
    private CountDownTimer afAbandonCountdown;

    /**
     * Exists only on TV at Lollipop or later when the player card is enabled, so every use checks
     * it for null.
     */
    private MediaSession mSession;

    // constructor
    public PlayerController() {
        // Uses the shared Model singleton and the default EventBus. The subscription priority of 2
        // makes these handlers run before lower-priority subscribers of the same events.
        model = Model.getInstance();
        eventBus = EventBus.getDefault();
        // Subscribe dispatchers with a high priority of 2 !

        eventBus.register(this, 2);

        if (model.isRunningOnTV()) {
            setupPlayerCard();
        }
    }


    /**
     * Starts loading a collection from a URL or JSON string. The previous loader is cancelled
     * first.
     */
    public void onEvent(MediaLoadEvent event) {

        if (currentLoader != null) {
            currentLoader.cancel(true);
            currentLoader = null;
        }

        // A STOP request shows the poster at once; PLAY and PAUSE do not.
        mStateAfterInit = event.stateAfterInit;
        model.setShowPosterFrame(mStateAfterInit == PlayState.STOP);
        // Consumed, and reset to 0, when the adapter is created in createPlayingSDKinUIThread.
        model.initialSeekTime = event.initialPositionSeconds;

        // On success the collection is stored in the model. On failure the player is reset and a
        // critical errorJsonLoad is recorded. Both paths clear currentLoader.
        currentLoader = new MediaCollectionJSONLoader(event.urlOrJSON, new RemoteDataLoadEvent() {
            @Override
            public void onTaskCompleted(Object result) {

                model.setBuffering(false);
                model.setMediaCollection((MediaCollectionDTO) result);

                currentLoader = null;
            }

            @Override
            public void onTaskError(String reason) {
                resetPlayer();
                Log.d(TAG, "JSON load error: " + reason);

                ErrorDTO error = new ErrorDTO("errorJsonLoad", true);
                model.setLastError(error);

                currentLoader = null;
            }
        });

        // The source is given in the constructor, so no execute arguments are needed.
        currentLoader.execute(new String[0]);

        // immediately open the player view
        model.setViewVisible(true);
        // Buffering stays on until the loader completes and clears it.
        model.setBuffering(true);

    }


    /**
     * Handles a new collection. The player is reset, and playback starts right away unless STOP
     * was requested. After STOP, a later PlayEvent starts playback through playNextQuality because
     * no adapter exists yet.
     */
    public void onEvent(MediaChangeEvent event) {

        // make sure there is poster if needed
        if (mStateAfterInit == PlayState.STOP || needPosterframe()) {
            model.setShowPosterFrame(true);
        }

        // reorder quality order
        if (model.getUserSelectedQuality() != null) {

            // Moves the user-selected quality to the front of the order list. For example, [2,0,1]
            // with quality 1 selected becomes [2,0] and then [1,2,0]. A quality not in the list is
            // simply prepended.
            int activeQualityID = model.getUserSelectedQuality().qualityIndex;
            List<Integer> orderList = model.getQualityOrder();
            int qualityOrderIdx = orderList.indexOf(activeQualityID);
            if (qualityOrderIdx >= 0) {
                orderList.remove(qualityOrderIdx);
            }
            orderList.add(0, activeQualityID);
        }

        resetPlayer(true);
        // The player counts as stopped unless PLAY was requested.
        model.setStopped(mStateAfterInit != PlayState.PLAY);

        if (event.mediaCollection != null && mStateAfterInit != PlayState.STOP) {
            playNextQuality();
        }
    }


    public void onEvent(QualityOrderChangeEvent event) {

        Log.d(TAG, "QualityOrderChangeEvent:"+event.qualityOrder + " @ hasActive:" + (model.getActiveQuality() != null));

        // A new order replaces any manual selection. During playback, the first available quality
        // under the new order becomes active if it differs from the current one.
        model.setUserSelectedQuality(null);

        // change quality on runtime
        if (model.getActiveQuality() != null && model.getMediaCollection() != null) {

            QualityDTO q = model.getMediaCollection().getFirstAvailableQuality(model.isRemoteMode());

            if (q != null && q != model.getActiveQuality()) {
                model.setActiveQuality(q);
            }
        }

    }


    public void onEvent(QualityChangeEvent event) {

        if (event.newQuality != null) {
            Log.d(TAG, "QualityChangeEvent:"+event.newQuality.source + " @ " + event.newQuality.qualityIndex);
        }


        // Position and play/pause state are carried over only when switching between qualities of
        // the same collection. For a new collection, the start time set by MediaLoadEvent stays,
        // and so does the requested start state while playback has not begun yet.
        if (event.previousQuality != null && event.previousQuality.belongsTo(model.getMediaCollection())) {
            // Position, and after initialization also play or pause, carry over to the new
            // quality. Before initialization the requested start state is kept.
            model.initialSeekTime = model.getTime();
            if (mInitialized) {
                mStateAfterInit = model.isPlaying() ? PlayState.PLAY : PlayState.PAUSE;
            }
        }

        // Rebuilds the adapter for the now active quality.
        createPlayingSDK();

    }


    public void onEvent(FullscreenChangedEvent event) {

        if (sdkAdapter != null)
            sdkAdapter.onFullscreenChanged(event.fullscreen);
    }


    /**
     * Adapter creation runs on the UI thread. Time, duration and live values are cleared only in
     * remote mode; in local mode they survive the reset.
     */
    private void createPlayingSDK() {

        model.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                resetPlayer(model.isRemoteMode());
                createPlayingSDKinUIThread();
            }
        });

    }



    /**
     * Picks the adapter. Remote mode uses SDKRemoteMode, audio that is not HLS uses
     * SDKNativeAudio, and video uses SDKExoPlayer. HLS audio leaves no adapter, so configure fails
     * and the error path below runs. No active quality means an empty URL.
     */
    private void createPlayingSDKinUIThread() {
        String url = "";
        if (model.getActiveQuality() != null) {
            url = model.getActiveQuality().source;
        }

        MediaCollectionDTO mc = model.getMediaCollection();

        if (mc == null) {
            Log.d(TAG, "[SDK] No SDK initialized, Mediacollection is null");
        } else {
            if (model.isRemoteMode()) {
                model.setShowPosterFrame(true);
                Log.d(TAG, "[SDK] => Remote Mode SDK");
                sdkAdapter = new SDKRemoteMode();
            } else {

                model.setBuffering(true);
                Log.d(TAG, "[SDK] Play URL: " + url);

                URL inputUrl;
                String extension =  "";

                try {
                    inputUrl = new URL(url);

                    String path = inputUrl.getPath();
                    // The extension is the lowercased text after the last dot of the URL path, so
                    // "/live/Stream.M3U8" gives "m3u8". A path with no dot yields the whole
                    // lowercased path. A malformed URL leaves the extension empty.
                    extension = path.toLowerCase().substring(path.lastIndexOf(".") + 1);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "[SDK] Play URL2: " + url);
                Log.d(TAG, String.format("[SDK] Select SDK for media type (%s) and extension (%s)", mc.playerType, extension));

                if (mc.isAudio()) {
                    if (extension.equals("m3u8")) {
                        Log.d(TAG, "[SDK] => EXO SDK (HLS Audio) - not implemented yet!");
                    } else {
                        Log.d(TAG, "[SDK] => AUDIO NATIVE (no SDK)");
                        sdkAdapter = new SDKNativeAudio();
                    }
                } else {
                    sdkAdapter = new SDKExoPlayer();
                }
            }

            Log.d(TAG, "[SDK] => configure");

            try {
                sdkAdapter.configure(model.getActivity().getPackageName(), mCommandsHandler);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "[SDK] => Error in Config -> Stack " + Arrays.toString(e.getStackTrace()));
                // No adapter (e.g. HLS audio) or a failed configure fails this quality like a
                // playback error, so the next quality is tried.
                mCommandsHandler.sendEmptyMessage(COMMAND_ERROR);
                return;
            }

            // The native audio adapter receives the requested start state directly.
            if (sdkAdapter instanceof SDKNativeAudio) {
                ((SDKAdapterNativeAudio) sdkAdapter).setStateAfterInit(mStateAfterInit);
            }

            Log.d(TAG, "[SDK] => playUrl: " + url + " (start:" + model.initialSeekTime + ")");

            // A positive start time is used once. The adapter starts there, the model time is set
            // to it, and the value is cleared so a later rebuild does not reuse it unless it is
            // set again.
            if (model.initialSeekTime > 0 && sdkAdapter != null) {
                sdkAdapter.playUrl(url, model.initialSeekTime);
                model.setTime(model.initialSeekTime);
                model.initialSeekTime = 0;
            } else if (sdkAdapter != null) {
                sdkAdapter.playUrl(url);
            }


        }
    }

    /**
     * Makes the first available quality for the current mode active. With none left, a
     * non-critical errorPlayback is posted and fullscreen is left. Without a collection, a
     * critical errorInvalidMediaCollection is recorded instead.
     */
    private void playNextQuality() {
        Log.d(TAG, "playNextQuality()");

        if (model.getMediaCollection() != null) {
            QualityDTO q = model.getMediaCollection().getFirstAvailableQuality(model.isRemoteMode());

            if (q != null) {

                Log.d(TAG, "Try next qual:" +q.source);

                model.setActiveQuality(q);

            } else {
                model.setLastError(new ErrorDTO("errorPlayback", false));
                eventBus.post(new TriggerStatusEvent("errorPlayback"));
                if (model.isFullscreen())
                    model.setFullscreen(false);
            }
        } else {
            model.setLastError(new ErrorDTO("errorInvalidMediaCollection", true));
        }
    }


    private void resetPlayer() {
        resetPlayer(true);
    }

    /**
     * Disposes the adapter and restores the startup flags and model state. Passing false keeps
     * duration, time and live mode, which createPlayingSDK does when switching adapters in local
     * mode.
     */
    private void resetPlayer(boolean resetTimeAttrs) {

        if (sdkAdapter != null) {
            sdkAdapter.dispose();
            sdkAdapter = null;
        }

        // Cancelling here keeps a seek meant for the old media from reaching the next adapter.
        if (mSeekDelayTimer != null) {
            mSeekDelayTimer.cancel();
            mSeekDelayTimer = null;
        }

        // The next adapter starts over: its first PLAYING message posts "init" and "initial_play"
        // again.
        mStartupInProgress = true;
        mInitialPlay = true;
        mInitialized = false;

        model.setDvrSupported(false);
        model.setCompleted(false);
        model.setPlaying(false);
        model.setBuffering(false);
        model.setBufferPercentage(0);
        model.setLastFocusedUIElement(null);

        if (resetTimeAttrs) {
            // -1 marks duration and time as unknown until the adapter reports real values.
            model.setDuration(-1);
            model.setTime(-1);
            model.setLive(false);
        }

        model.setLastError(null);
        model.setMediaChangePending(false);

        if (mInitialized && !needPosterframe()) {
            model.setShowPosterFrame(false);
        }

        Log.d(TAG, "Reset complete");
    }



    // seeking
    private void seekTo(int position) {
        seekTo(position, false);
    }

    /**
     * Seeks to a position in seconds. Live streams without DVR ignore seeks. The model time
     * changes immediately so the UI shows the target before the adapter moves.
     */
    private void seekTo(int seconds, boolean delayedSeekAction) {

        if (!model.isLive() || model.isDvrEnabledAndSupported()) {

            // The position before the seek comes from the adapter when one exists, otherwise from
            // the model. It is reported as the seek's start point.
            int curPosition = sdkAdapter != null ? sdkAdapter.getTimePosition() : model.getTime();
            model.setTime(seconds);

            if (mSeekDelayTimer != null) {
                mSeekDelayTimer.cancel();
                mSeekDelayTimer = null;
            }

            // A delayed seek waits 1000 ms, and each new delayed seek cancels the previous one.
            // Three quick right presses therefore send only the last target to the adapter.
            if (!delayedSeekAction) {
                if (sdkAdapter != null) {
                    sdkAdapter.seek(seconds);
                }
            } else {
                mSeekDelayTimer = new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                        if (sdkAdapter != null) {
                            sdkAdapter.seek(seconds);
                        }
                        mSeekDelayTimer = null;

                    }
                }.start();
            }


            // Completion is cleared only when the target lies before the end. A seek to exactly
            // the duration keeps it.
            if (seconds < model.getDuration()) {

                // reset complete only if we go back in time
                model.setCompleted(false);
            }

            // Positions are reported in milliseconds; a seek from 12 s to 30 s posts 30000 and
            // 12000.
            eventBus.post(new TriggerStatusEvent("seeking", seconds * 1000, curPosition * 1000));
        }
    }


    private boolean requestAudioFocus() {
        Log.d(TAG, "requestAudioFocus");
        AudioManager am = (AudioManager) model.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        if (afChangeListener == null) {
            afChangeListener  = new AudioManager.OnAudioFocusChangeListener() {

                // Remembered across a transient loss, so regaining focus resumes only if playback
                // was running before.
                boolean wasPlaying;

                @Override
                public void onAudioFocusChange(int focusChange) {

                    Log.d(TAG, "onAudioFocusChange: "+focusChange);

                    // A transient loss pauses and remembers the state; a regained focus resumes if
                    // it was playing; a permanent loss always pauses.
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        // Pause playback
                        wasPlaying = model.isPlaying();
                        if (wasPlaying) eventBus.post(new PauseEvent());

                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (wasPlaying) eventBus.post(new PlayEvent());

                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        // pause event
                        eventBus.post(new PauseEvent());
                    }
                }
            };
        }

        // if we request audioFocus again, abandon timer should be cancelled
        if (afAbandonCountdown != null) {
            afAbandonCountdown.cancel();
            afAbandonCountdown = null;
        }

        // Requests lasting focus on the music stream and reports whether it was granted.
        int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    private void discardAudioFocus() {
        discardAudioFocus(2000);
    }

    /**
     * Releases focus after the given delay instead of at once, so a quick replay can cancel the
     * pending release. Only the latest pending release is kept.
     */
    private void discardAudioFocus(int delayMilliseconds) {

        Log.d(TAG, "discardAudioFocus");
        final AudioManager am = (AudioManager) model.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Cancel countdown first
        if (afAbandonCountdown != null) {
            afAbandonCountdown.cancel();
            afAbandonCountdown = null;
        }

        // abandon the audio focus after a short delay
        afAbandonCountdown = new CountDownTimer(delayMilliseconds, delayMilliseconds) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Uses the same listener object that was registered when focus was requested.
                am.abandonAudioFocus(afChangeListener);
                afAbandonCountdown = null;
            }
        };

        afAbandonCountdown.start();

    }


    // CONTROLS
    public void onEvent(PlayEvent event) {

        // Read before it is cleared. After completion, the poster is hidden with 1000 as the
        // second argument instead of 0.
        boolean wasCompleted = model.isCompleted();

        model.setPlaying(true);
        model.setCompleted(false);
        model.setStopped(false);

        if (model.isShowPosterFrame() && !needPosterframe()) {
            model.setShowPosterFrame(false, wasCompleted ? 1000 : 0);
        }

        // Without an adapter, for example after a STOP start or a failed configure, playing begins
        // by selecting the next available quality.
        if (sdkAdapter != null) {
            sdkAdapter.resume();
            // The seek is sent after resume, so it applies to the adapter once it has been told to
            // play.
            if (event.getShallSeek()) {
                seekTo(event.position);
            }
        } else {
            playNextQuality();
        }
    }



    public void onEvent(PauseEvent event) {

        if (model.isShowPosterFrame() && !needPosterframe()) {
            model.setShowPosterFrame(false);
        }

        model.setPlaying(false);
        model.setCompleted(false);
        model.setStopped(false);

        if (sdkAdapter != null) {
            sdkAdapter.pause();
        }

        // Even without an adapter, the seek updates the model time.
        if (event.getShallSeek()) {
            seekTo(event.position);
        }
        model.setBuffering(false);
    }



    public void onEvent(SeekEvent event) {

        if (model.isShowPosterFrame() && !needPosterframe()) {
            model.setShowPosterFrame(false);
        }

        // Live streams without DVR ignore the seek request but still hide the poster.
        if (!model.isLive() || model.isDvrEnabledAndSupported()) {
            seekTo(event.position);
        }
    }


    /**
     * The poster is needed in remote mode or for audio collections. Without a collection, only
     * remote mode counts.
     */
    private boolean needPosterframe() {

        boolean flag = model.isRemoteMode();
        if (model.getMediaCollection() != null) {
            flag = model.isRemoteMode() || model.getMediaCollection().isAudio();
        }

        return flag;
    }


    /**
     * Stops by pausing the adapter with true and rewinding. DVR streams go back to the live edge
     * at the duration; others go back to 0. A seek is skipped when the time is already there.
     */
    public void onEvent(StopEvent event) {

        if (!model.isShowPosterFrame()) {
            model.setShowPosterFrame(true);
        }


        model.setStopped(true);
        model.setPlaying(false);
        model.setCompleted(false);
        model.setFullscreen(false);

        discardAudioFocus();

        if (sdkAdapter != null) {
            sdkAdapter.pause(true);

            if (model.isDvrEnabledAndSupported()) {
                if (model.getTime() != model.getDuration())
                    seekTo(model.getDuration());
            } else {
                if (model.getTime() != 0)
                    seekTo(0);
            }
        }

        eventBus.post(new TriggerStatusEvent("stop"));
    }


    public void onEvent(DisposeEvent event) {

        // Remote mode is read before the reset and written back after it, so it survives disposal
        // while the collection and active quality are cleared.
        boolean isRemote = model.isRemoteMode();
        resetPlayer();
        model.setRemoteMode(isRemote);
        model.setShowPosterFrame(false);
        model.setMediaCollection(null);
        model.setActiveQuality(null);
        discardAudioFocus();
    }



    public void onEvent(SeekLeftEvent event) {

        if (sdkAdapter != null) {
            // The step is 1.5% of the duration plus 5 s, truncated. With 600 s that is 9 + 5 = 14,
            // so 100 s goes to 86 s and 10 s is clamped to 0.
            int delta = (int) ((1.5 * model.getDuration()) / 100 + 5);
            delta *= -1;

            int position = model.getTime();

            seekTo(Math.max(position + delta, 0), true);
        }
    }

    public void onEvent(SeekRightEvent event) {
        if (sdkAdapter != null) {

            int duration = model.getDuration();
            int delta = (int) ((1.5 * duration) / 100 + 5);

            int position = model.getTime();

            // Same step forward, capped at the duration. With 600 s, 595 s plus 14 gives 609,
            // clamped to 600.
            seekTo(Math.min(position + delta, duration), true);
        }
    }


    /**
     * Keeps the current time and play/pause state, then rebuilds the adapter for the new mode. The
     * poster is shown for remote or audio playback.
     */
    public void onEvent(RemoteModeChangeEvent event) {

        Log.d(TAG, "RemoteModeChangeEvent " + event.remoteMode);

        if (model.getMediaCollection() != null) {

            model.initialSeekTime = model.getTime();
            mStateAfterInit = model.isPlaying() ? PlayState.PLAY : PlayState.PAUSE;

            model.setShowPosterFrame(event.remoteMode || model.getMediaCollection().isAudio());
            createPlayingSDK();
        }
    }


    public void onEvent(SeekToDVRStartEvent event) {
        if (sdkAdapter != null) {
            // The DVR window starts at position 0.
            seekTo(0);
        }
    }


    public void onEvent(SeekToDVRLiveEvent event) {
        if (sdkAdapter != null) {
            sdkAdapter.seekToLive();
            // At the live edge the time equals the duration, which in DVR mode is the window
            // length.
            model.setTime(model.getDuration());
        }
    }



    public void onEvent(ActivityPauseEvent event) {
        if (sdkAdapter != null) {
            // Lifecycle changes are forwarded only when an adapter exists.
            sdkAdapter.onPause(event.multitasking, event.backgroundPlaybackActive);
        }
    }

    public void onEvent(ActivityResumeEvent event) {
        if (sdkAdapter != null) {
            // After resume, the next PLAYING message counts as initialization again. FINISH
            // messages are ignored until it arrives, and errors count as initial.
            mInitialized = false;
            sdkAdapter.onResume(event.multitasking);
        }
    }


    /**
     * Tears the controller down. Audio focus is released before the model is cleared because
     * discardAudioFocus reads the activity from it. With a null model, the handler drops any late
     * adapter messages.
     */
    public void onEvent(ActivityDestroyEvent event) {
        if (sdkAdapter != null){
            sdkAdapter.onDestroy();
        }
        sdkAdapter = null;

        eventBus.unregister(this);
        eventBus = null;

        discardAudioFocus();

        model = null;

        if (currentLoader != null){
            currentLoader.cancel(true);
        }
        currentLoader = null;

        if (mSession != null)
            mSession.release();
    }



    // MARK: - MediaSession for PlayerCard & Background mode TV

    // handle only media sessions for TV
    public void onEvent(PlayerCardEnabledChangeEvent event) {
        // The session is active only while the card is enabled and playback runs.
        if (mSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSession.setActive(event.playerCardEnabled && model.isPlaying());
        }
    }

    /**
     * Runs from the constructor on TV only. The session handles media buttons and transport
     * controls, and its callback turns a remote pause into a PauseEvent.
     */
    private void setupPlayerCard() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && model.isRunningOnTV()) {
            // Start Working on Player Card (Media Session)
            if (model.isPlayerCardEnabled()) {
                mSession = new MediaSession(model.getActivity(), "DemoPlayerMediaSession");

                // callback for remote control
                mSession.setCallback(new MediaSession.Callback() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onPause() {
                        eventBus.post(new PauseEvent());
                    }
                });
                mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

                Context context = model.getActivity();


                // Tapping the card reopens the current activity class. FLAG_UPDATE_CURRENT reuses
                // the pending intent with request code 99.
                Intent intent = new Intent(context, context.getClass());
                PendingIntent pi = PendingIntent.getActivity(context,
                        99 /*request code*/, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mSession.setSessionActivity(pi);
            }
        }
    }


    /**
     * The position is in milliseconds while playing, for example 42 s becomes 42000, and -1
     * otherwise.
     */
    private void updatePlaybackState() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && model.isRunningOnTV() && mSession != null) {

            long position = -1;
            if (model.isPlaying())
                position = model.getTime() * 1000;

            PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
                    .setActions(getAvailableActions());
            stateBuilder.setState(getPlaybackState(), position, 1.0f);

            mSession.setPlaybackState(stateBuilder.build());
        }
    }

    /**
     * Reads the media collection without a null check, so it must only run while one is set. The
     * artwork comes from the in-memory cache and is left out when the preview image is not cached.
     */
    private void updateMetadata() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && model.isRunningOnTV() && mSession != null) {

            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();

            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, model.getMediaCollection().title);
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, "");

            Bitmap bitmap = MemoryBitmapCache.getInstance().get(model.getMediaCollection().previewImage);
            if (bitmap != null) {
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
            }

            mSession.setMetadata(metadataBuilder.build());
        }
    }


    /**
     * Checks run in priority order: stopped, buffering, critical error, playing, paused. For
     * example, buffering during playback reports STATE_BUFFERING. Non-critical errors fall through
     * to playing or paused.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int getPlaybackState() {
        int state;

        if (model.isStopped()) {
            state = PlaybackState.STATE_STOPPED;
        } else if (model.isBuffering()) {
            state = PlaybackState.STATE_BUFFERING;
        } else if (model.getLastError() != null && model.getLastError().critical) {
            state = PlaybackState.STATE_ERROR;
        } else if (model.isPlaying()) {
            state = PlaybackState.STATE_PLAYING;
        } else {
            state = PlaybackState.STATE_PAUSED;
        }

        return state;
    }


    /**
     * Play/pause and the play-from actions are always offered. With a collection, pause or play is
     * added depending on the current state, plus skip actions when the model enables them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private long getAvailableActions() {
        long actions = PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackState.ACTION_PLAY_FROM_SEARCH;

        if (model.getMediaCollection() != null) {

            if (getPlaybackState() == PlaybackState.STATE_PLAYING) {
                actions |= PlaybackState.ACTION_PAUSE;
            } else {
                actions |= PlaybackState.ACTION_PLAY;
            }

            if (model.isSkipLeftEnabled()) {
                actions |= PlaybackState.ACTION_SKIP_TO_PREVIOUS;
            }

            if (model.isSkipRightEnabled()) {
                actions |= PlaybackState.ACTION_SKIP_TO_NEXT;
            }
        }
        return actions;
    }



    /**
     * The session's active state is changed only when it differs from the new playing state, and
     * it becomes active only when the player card is enabled.
     */
    public void onEvent(PlayingChangeEvent playingChangeEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && model.isRunningOnTV()) {

            if (mSession != null && mSession.isActive() != playingChangeEvent.playing) {
                mSession.setActive(playingChangeEvent.playing && model.isPlayerCardEnabled());
            }

            updateMetadata();
            updatePlaybackState();
        }
    }


    public void onEvent(BufferingChangeEvent bufferingChangeEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && model.isRunningOnTV()) {
            // Buffering changes alter the reported state, so the session is updated.
            updatePlaybackState();
        }
    }


    public void onEvent(ErrorChangeEvent errorChangeEvent) {
        // Error changes can switch the reported state to or from STATE_ERROR, so the session is
        // updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && model.isRunningOnTV()) {
            updatePlaybackState();
        }
    }
}
