/*
 * Plays one audio stream through an Android MediaPlayer inside a started Service and reports every
 * playback change to a controller as empty messages on the Handler passed to configure(), so
 * configure() must run before any playback call. playUrl() either resolves an .m3u playlist in the
 * background to its first real entry or loads the URL directly; initPlayerWithUrl() then prepares
 * asynchronously, and onPrepared() starts playback, decides live versus on-demand from the
 * duration, builds the media session and notification, applies any stored start position and
 * starts a once-a-second position heartbeat thread. While mPendingPlay is set, playUrl() only
 * stores the URL and start position and resume() does the loading. Event-bus events about the
 * poster frame and skip availability refresh the session state, metadata and notification.
 */
package de.sytedex.player.controller.sdk;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;

import de.greenrobot.event.EventBus;
import de.sytedex.player.controller.PlayerController;
import de.sytedex.player.controller.sdk.audiorc.NotificationIntentReceiver;
import de.sytedex.player.events.logic.PosterFrameBitmapChangeEvent;
import de.sytedex.player.events.logic.SkipLeftEnabledChangeEvent;
import de.sytedex.player.events.logic.SkipRightEnabledChangeEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.model.PlayState;
import de.sytedex.player.model.dto.ErrorDTO;
import de.sytedex.player.utils.M3ULoader;
import de.sytedex.player.utils.MemoryBitmapCache;
import de.sytedex.player.utils.RemoteDataLoadEvent;
import de.sytedex.player.view.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SDKNativeAudioService extends Service implements SDKAdapter, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, SDKAdapterNativeAudio {

    protected final String TAG = this.getClass().getName();
    /**
     * Set in onCreate(), so it stays null until the service has been created; SDKRemoteMode
     * reaches the service only through this field.
     */
    public static SDKNativeAudioService instance;
    private M3ULoader currentLoader;
    private EventBus eventBus;
    /**
     * Last value from onBufferingUpdate(), kept within 0..100.
     */
    private int mBufferPercentage = 0;
    private Handler mCommandsHandler;
    private boolean mSeeking = false;
    private MediaPlayer mPlayer;
    /**
     * False from initPlayerWithUrl() until onPrepared(); pause() does nothing while it is false.
     */
    private boolean mPlayerPrepared;
    /**
     * Whole seconds to seek to once the player is prepared; onPrepared() skips the seek for
     * negative values, and getTimePosition() reports this value while a play is pending.
     */
    private int mInitialSeekSeconds = -1;
    /**
     * Starts at -1 so the heartbeat's first poll always sends a position update.
     */
    private int mLastPositionUpdate = -1;
    private Thread mHeartbeatThread;
    /**
     * Read by the heartbeat loop between one-second sleeps; stopHeartbeat() sets it and then waits
     * for the loop to notice.
     */
    private boolean mHeartbeatShutdownRequested = false;
    private MediaSessionCompat mSession;
    /**
     * When true, playUrl() and seek() only record their arguments, and isPlaying() reports true
     * even though nothing is loaded.
     */
    private boolean mPendingPlay;
    private String mPendingPlayUrl;
    private Model model;
    /**
     * Position and playing flag captured by onPause() and used by onResume() to reload the stream.
     */
    private int mCurrentPosition = 0;
    private boolean mWasPlaying = true;
    /**
     * The URL actually handed to the player, after any playlist resolution; live resume and
     * onResume() reload this rather than the playlist.
     */
    private String mLastPlayedUrl = "";
    /**
     * Milliseconds as reported by the player at preparation; 0 until then.
     */
    private int mDuration = 0;
    private boolean mLive = false;

    @Override
    public void configure(String packageName, Handler commandHandler) {

        mCommandsHandler = commandHandler;
        // Buffering is reported before the player even exists, so the controller shows loading
        // from the start.
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_START_BUFFERING);

        mPlayer = new MediaPlayer();

        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnSeekCompleteListener(this);


        mPendingPlay = false;
        mPlayerPrepared = false;

    }

    @Override
    public void setStateAfterInit(PlayState state) {

        // Any state other than PLAY puts the service into pending mode, so the next playUrl()
        // holds the URL until resume(); for example PAUSE sets mPendingPlay to true.
        mPendingPlay = state != PlayState.PLAY;

    }


    @Override
    public int getBufferingPercentage() {
        return mBufferPercentage;
    }

    @Override
    public boolean isLive() {
        return mLive;
    }

    @Override
    public int getDVRLength() {

        return 0;
    }


    @Override
    public int getDuration() {
        // Milliseconds truncated to whole seconds, e.g. 125400 gives 125; stays 0 before
        // preparation.
        return mDuration / 1000;
    }

    @Override
    public boolean isAudioOnly() {
        return false;
    }


    @Override
    public int getTimePosition() {
        // The player reports milliseconds, truncated here to seconds (e.g. 61999 gives 61); while
        // pending, the stored start position is returned instead, which can be -1.
        return mPendingPlay ? mInitialSeekSeconds : mPlayer.getCurrentPosition() / 1000;
    }

    @Override
    public int getPositionInDVR() {
        return 0;
    }


    @Override
    public boolean isPlaying() {
        return mPlayer != null && (mPendingPlay || mPlayer.isPlaying());
    }

    @Override
    public void pause() {
        pause(false);
    }

    @Override
    public void pause(boolean stopped) {
        // Does nothing while a play is pending or before the player is prepared.
        if (!mPendingPlay && mPlayerPrepared) {
            // Live streams are stopped and reset rather than paused, and resume() reloads
            // mLastPlayedUrl; the heartbeat is stopped first so its thread no longer polls the
            // player being reset.
            if (mLive) {
                stopHeartbeat();
                mPlayer.stop();
                mPlayer.reset();
            } else {
                mPlayer.pause();
            }
            mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_PAUSED);
            updateMediaSessionState();
            // With stopped set, the notification keeps its previous play/pause button.
            if (!stopped)
                updateMediaSessionNotification(false);
        }
    }


    @Override
    public void resume() {
        if (mPendingPlay) {
            // The flag is cleared before calling playUrl(), otherwise playUrl() would just store
            // the URL again instead of loading it.
            mPendingPlay = false;
            playUrl(mPendingPlayUrl, mInitialSeekSeconds);
        } else {
            mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_PLAYING);
            if (mLive) {
                // Reloads the live stream from position 0, going through buffering and
                // onPrepared() again.
                playUrl(mLastPlayedUrl);
            } else {
                mPlayer.start();
            }
            updateMediaSessionState();
            updateMediaSessionNotification(true);

        }
    }

    @Override
    public boolean isPaused() {
        return !mPlayer.isPlaying();
    }


    @Override
    public void playUrl(String url, int initialPosition) {

        // Duration and live flag are cleared until onPrepared() recomputes them for the new
        // source.
        mInitialSeekSeconds = initialPosition;
        mDuration = 0;
        mLive = false;

        if (mPendingPlay) {
            mPendingPlayUrl = url;
            // Reports playing although nothing loads until resume(); this matches isPlaying(),
            // which is true while pending.
            mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_PLAYING);
        } else {
            mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_START_BUFFERING);

            String extension = "";

            try {
                URL inputUrl = new URL(url);
                String path = inputUrl.getPath();
                extension = path.toLowerCase().substring(path.lastIndexOf(".") + 1);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (extension.equals("m3u")) {

                if (currentLoader != null) {
                    // A playlist load still running from an earlier playUrl() is cancelled before
                    // the new one starts.
                    currentLoader.cancel(true);
                }
                currentLoader = new M3ULoader(url, new RemoteDataLoadEvent() {
                    @Override
                    public void onTaskCompleted(Object result) {

                        // A null result only clears the loader; no command is sent in that case.
                        if (result != null) {
                            ArrayList<String> parsedList = (ArrayList<String>) result;
                            // get the first non-empty uri from the quality list
                            String url = "";
                            for (String entry : parsedList) {
                                if (!entry.isEmpty() && entry.charAt(0) != '#') {
                                    url = entry;
                                    break;
                                }
                            }
                            initPlayerWithUrl(url);

                        }
                        currentLoader = null;

                    }

                    @Override
                    public void onTaskError(String reason) {

                        ErrorDTO error = new ErrorDTO("errorLoadM3U", true);
                        // The error is stored in the model before COMMAND_ERROR is sent, so whatever
                        // handles that message can read it.
                        model.setLastError(error);
                        currentLoader = null;
                        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_ERROR);

                    }
                });

                currentLoader.execute();
            } else {
                initPlayerWithUrl(url);
            }
        }

    }

    @Override
    public void playUrl(String url) {
        playUrl(url, 0);
    }

    private void initPlayerWithUrl(String url) {

        // Recorded before preparation, so it already names the new stream even if preparation
        // fails.
        mLastPlayedUrl = url;

        mPlayerPrepared = false;

        try {
            // A player that still holds an earlier source takes a new one only after a reset.
            mPlayer.reset();
            mPlayer.setDataSource(url);
            // Returns at once; playback continues in onPrepared(), or in onError() on failure.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures from reset, setDataSource or prepareAsync are reported as an error without
            // storing an ErrorDTO in the model.
            mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_ERROR);
        }
    }


    @Override
    public void dispose() {

        // The heartbeat is stopped first so its thread stops polling before the player is
        // released; setting mPlayer to null afterwards also ends any heartbeat loop. configure()
        // is needed again before the next playback.
        stopHeartbeat();

        disposeRemoteControls();

        if (mPlayer != null) {
            try {
                // Listeners are detached so no callback reaches this service while the player is
                // stopped and released.
                mPlayer.setOnBufferingUpdateListener(null);
                mPlayer.setOnCompletionListener(null);
                mPlayer.setOnErrorListener(null);
                mPlayer.setOnInfoListener(null);
                mPlayer.setOnPreparedListener(null);
                mPlayer.setOnSeekCompleteListener(null);
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void seek(int seconds) {

        // While pending, the position is kept for onPrepared(); otherwise seeking only happens
        // when the player reports a positive duration, so live streams ignore it. Seconds become
        // milliseconds, e.g. 90 gives 90000.
        if (mPendingPlay) {
            mInitialSeekSeconds = seconds;
        } else if (mPlayer.getDuration() > 0) {
            mPlayer.seekTo(seconds * 1000);
            mSeeking = true;
        }

    }

    @Override
    public void seekToLive() {
        // NOTHING TO DO HERE
    }

    @Override
    public void onDestroy() {
        dispose();
        // Unregistering stops the onEvent handlers from being called on a destroyed service.
        eventBus.unregister(this);
        eventBus = null;
    }

    @Override
    public void onPause(boolean multitasking, boolean backgroundPlaybackActive) {

        // Position and playing state are read before the stop and reset below, since after a reset
        // the player no longer has them.
        mCurrentPosition = getTimePosition();

        mWasPlaying = isPlaying();

        stopHeartbeat();
        mPlayer.stop();
        mPlayer.reset();
    }

    @Override
    public void onResume(boolean multitasking) {
        // A playing stream is reloaded from the saved position.
        if(mWasPlaying)
            playUrl(mLastPlayedUrl, mCurrentPosition);
        else {
            // Paused: the reset player is loaded again from there by the next resume().
            mPendingPlay = true;
            mPendingPlayUrl = mLastPlayedUrl;
            mInitialSeekSeconds = mCurrentPosition;
        }
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // Out-of-range values are mapped through |value| minus one over Integer.MAX_VALUE; e.g.
        // 1073741824 gives 100 * 1073741823 / 2147483647, which rounds to 50, and -1 gives 0.
        mBufferPercentage = percent;
        if (mBufferPercentage < 0 || mBufferPercentage > 100) {
            // Rescale out-of-range values to a percentage
            mBufferPercentage = (int)Math.round(100.0 * (Math.abs(mBufferPercentage) - 1) / Integer.MAX_VALUE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Live streams never report finishing; only on-demand media sends COMMAND_FINISH.
        if (!isLive()) {
            Log.d(TAG, "duration " + mDuration);
            Log.d(TAG, "time " + mp.getCurrentPosition());
            Log.d(TAG, "plng " + mp.isPlaying());
            mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_FINISH);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopHeartbeat();
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_ERROR);
        // Returning true tells MediaPlayer the error was handled, so onCompletion() is not called
        // after it.
        return true;
    }

    /**
     * Shares its lock with startHeartbeat(); join() blocks the caller until the loop sees the
     * flag, which can take up to one sleep interval. The thread reference is kept, so later calls
     * join a finished thread and return at once.
     */
    synchronized private void stopHeartbeat() {
        if (mHeartbeatThread != null) {
            mHeartbeatShutdownRequested = true;
            try {
                mHeartbeatThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo:" + what + " / " + extra);
        Log.d(TAG, MediaPlayer.MEDIA_INFO_BUFFERING_START + " / " + MediaPlayer.MEDIA_INFO_BUFFERING_END);

        boolean handled = false;
        // Only buffering start and end are forwarded; every other info code returns false.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_START_BUFFERING);
                handled = true;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_END_BUFFERING);
                handled = true;
                break;
        }

        return handled;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        // Preparation is only requested from initPlayerWithUrl(), which runs only when no play is
        // pending, so starting immediately here is consistent with mPendingPlay.
        mPlayer.start();

        mPlayerPrepared = true;
        mDuration = mp.getDuration();
        // A duration of zero or less, which MediaPlayer reports when it has none (e.g. -1 for a
        // stream), marks the source as live.
        mLive = mDuration <= 0;

        Log.d(TAG, "onInfo ((meta)):" + mLive + " / " + mDuration);

        // Feed commands

        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_PLAYING);
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_START_BUFFERING);
        // Sent after mLive and mDuration are set, so the controller reads the new values through
        // isLive() and getDuration().
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_LIVE_MODE_CHANGE);
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_DVR_SUPPORT_CHANGE);
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_DURATION_CHANGE);
        setupMediaSession();

        // A start position of 0 from playUrl(url) still seeks; on a live stream seek() ignores it
        // because the duration is not positive.
        if (mInitialSeekSeconds >= 0) {
            seek(mInitialSeekSeconds);
        }

        startHeartbeat();
    }

    synchronized private void startHeartbeat() {
        mHeartbeatShutdownRequested = false;
        // Runs on its own thread and sends through the handler, so the position messages are
        // handled on the handler's thread; the loop also ends once dispose() sets mPlayer to null.
        mHeartbeatThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Polls once a second and sends COMMAND_UPDATE_POSITION only when the whole-second
                // position changes.
                while (mPlayer != null && !mHeartbeatShutdownRequested) {
                    int position = getTimePosition();
                    // Only a change of whole seconds is sent, e.g. readings 12, 12, 13 send two
                    // messages, the first and the third.
                    if (mLastPositionUpdate != position) {
                        mLastPositionUpdate = position;
                        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_UPDATE_POSITION);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        mHeartbeatThread.start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        mSeeking = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service is used through the static instance.
        return null;
    }

    @Override
    public void onCreate() {

        // Published here so SDKRemoteMode can reach this service.
        instance = this;

        model = Model.getInstance();

        eventBus = EventBus.getDefault();
        // Registration makes the onEvent methods below receive events until onDestroy()
        // unregisters.
        eventBus.register(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                               final int startId) {
        // Keeps the service running until stopService() is called, even if the
        // binding activity is killed in the mean time.
        return START_STICKY;
    }

    /**
     * Logs play, pause and play/pause keys on their first key-down (repeats and key-ups are not
     * logged) and always hands the event to the default handling.
     */
    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            String intentAction = mediaButtonEvent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(
                        Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }
                int keycode = event.getKeyCode();
                int action = event.getAction();
                if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.d(TAG, "KEYCODE_MEDIA_PLAY_PAUSE");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Log.d(TAG, "KEYCODE_MEDIA_PLAY");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Log.d(TAG, "KEYCODE_MEDIA_PAUSE");
                            break;
                    }
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    private void setupMediaSession() {

        // A later onPrepared (e.g. a live resume) keeps the session until dispose releases it.
        if (mSession == null) {
            // Media button intents for the session are routed to NotificationIntentReceiver.
            ComponentName eventReceiver = new ComponentName(getApplicationContext(), NotificationIntentReceiver.class.getName());
            mSession = new MediaSessionCompat(getApplicationContext(), "AudioService", eventReceiver, null);

            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

            mSession.setCallback(mMediaSessionCallback);
        }

        updateMediaSessionMetadata();

        updateMediaSessionState();

        updateMediaSessionNotification(true);

        // Activated only after metadata, state and notification are set, so the first published
        // state is complete.
        mSession.setActive(true);
    }

    private void updateMediaSessionNotification(boolean showPlaying) {

        // Nothing is posted before the first onPrepared() has created the session.
        if (mSession != null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(model.getMediaCollection().title);

            Bitmap albumArt = MemoryBitmapCache.getInstance().get(model.getMediaCollection().previewImage);
            if (albumArt != null) {
                mBuilder.setLargeIcon(albumArt);
            }

            mBuilder.setSmallIcon(R.getId("drawable", "eins"));
            // Tapping the notification opens the session activity; dismissing it broadcasts the
            // stop action.
            mBuilder.setContentIntent(mSession.getController().getSessionActivity()).setDeleteIntent(getStopAction());

            int numActions = 0;

            if(model.isSkipLeftEnabled()) {
                mBuilder.addAction(getSkipAction(false));
                numActions++;
            }

            mBuilder.addAction(getPlayPauseAction(showPlaying));
            numActions++;

            if(model.isSkipRightEnabled()) {
                mBuilder.addAction(getSkipAction(true));
                numActions++;
            }

            // All actions are shown in the compact view, indexed in the order added; e.g. both
            // skips enabled gives previous, play/pause, next and {0, 1, 2}, no skips gives {0}.
            int[] compactViewActions = new int[numActions];
            for(int i = 0; i< numActions; i++) {
                compactViewActions[i] = i;
            }

            mBuilder.setStyle(new NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(compactViewActions)
                    .setMediaSession(mSession.getController().getSessionToken()));

            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManagerCompat mNotifyManager = NotificationManagerCompat.from(this);
            // Always notification id 0, so each update replaces the same notification;
            // disposeRemoteControls() clears it.
            mNotifyManager.notify(0, mBuilder.build());
        }
    }

    protected PendingIntent getStopAction() {
        Intent intent = new Intent(this, NotificationIntentReceiver.class);
        intent.setAction(NotificationIntentReceiver.ACTION_STOP);
        intent.setPackage(getPackageName());

        // Every PendingIntent here uses request code 0, but their intents carry different actions,
        // so they stay distinct.
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    protected NotificationCompat.Action getPlayPauseAction(boolean isPlaying) {

        String pauseOrPlayText;
        // Label, icon and broadcast action all describe what the button will do: while playing it
        // offers pause, otherwise play.
        if (isPlaying) {
            pauseOrPlayText = "Pause";
        } else {
            pauseOrPlayText = "Wiedergabe";
        }

        int pauseOrPlayResourceId;
        if (isPlaying) {
            pauseOrPlayResourceId = android.R.drawable.ic_media_pause;
        } else {
            pauseOrPlayResourceId = android.R.drawable.ic_media_play;
        }

        Intent intent = new Intent(this, NotificationIntentReceiver.class);
        intent.setAction(isPlaying ? NotificationIntentReceiver.ACTION_PAUSE : NotificationIntentReceiver.ACTION_PLAY);
        intent.setPackage(getPackageName());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        return new NotificationCompat.Action.Builder(pauseOrPlayResourceId,
                pauseOrPlayText, pendingIntent).build();
    }

    protected NotificationCompat.Action getSkipAction(boolean next) {

        String text;
        if (next) {
            text = "weiter";
        } else {
            text = "zurück";
        }

        int resourceId;
        if (next) {
            resourceId = android.R.drawable.ic_media_next;
        } else {
            resourceId = android.R.drawable.ic_media_previous;
        }

        Intent intent = new Intent(this, NotificationIntentReceiver.class);
        intent.setAction(next ? NotificationIntentReceiver.ACTION_SKIP_FF : NotificationIntentReceiver.ACTION_SKIP_PREV);
        intent.setPackage(getPackageName());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        return new NotificationCompat.Action.Builder(resourceId,
                text, pendingIntent).build();

    }

    private void updateMediaSessionState() {
        if (mSession != null) {

            PlaybackStateCompat.Builder mBuilder = new PlaybackStateCompat.Builder();

            long actions;
            int playState;

            // Allowed actions follow the current state, plus skip actions the model currently
            // enables.
            if (isPlaying()) {
                actions = PlaybackStateCompat.ACTION_PAUSE;
                playState = PlaybackStateCompat.STATE_PLAYING;
            } else {
                actions = PlaybackStateCompat.ACTION_PLAY;
                playState = PlaybackStateCompat.STATE_PAUSED;
            }

            if (model.isSkipLeftEnabled())
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

            if (model.isSkipRightEnabled())
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;

            mBuilder.setActions(actions);

            // Speed is 1 while playing and 0 when paused; the reported position is always 0.
            mBuilder.setState(playState, playState == PlaybackStateCompat.STATE_PLAYING ? 1 : 0, 0);

            mSession.setPlaybackState(mBuilder.build());
        }
    }

    private void updateMediaSessionMetadata() {

        // There is no session before the first onPrepared, so there is nothing to update yet.
        if (mSession == null)
            return;

        MediaMetadataCompat.Builder mBuilder = new MediaMetadataCompat.Builder();

        mBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, model.getMediaCollection().title);

        Bitmap albumArt = MemoryBitmapCache.getInstance().get(model.getMediaCollection().previewImage);
        if (albumArt != null) {
            mBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
        }

        mSession.setMetadata(mBuilder.build());

    }

    private void disposeRemoteControls() {

        if (mSession != null) {
            mSession.setActive(false);

            mSession.release();
            mSession = null;
        }

        NotificationManagerCompat mNotifyManager = NotificationManagerCompat.from(this);
        // cancelAll() removes every notification posted by this app, not only id 0.
        mNotifyManager.cancelAll();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(PosterFrameBitmapChangeEvent event) {
        // A new poster frame can change the cached album art used by both metadata and
        // notification.
        updateMediaSessionMetadata();
        updateMediaSessionNotification(isPlaying());
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(SkipLeftEnabledChangeEvent event) {
        // Skip availability changes both the session's allowed actions and the notification
        // buttons.
        updateMediaSessionState();
        updateMediaSessionNotification(isPlaying());
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(SkipRightEnabledChangeEvent event) {
        updateMediaSessionState();
        updateMediaSessionNotification(isPlaying());
    }

    public void startFakeAudio() {
        // The current player and session are torn down first, then a raw resource is looped on the
        // music stream; no listeners are attached, so no prepare callback, heartbeat or session
        // follows.
        dispose();
        mPlayer = MediaPlayer.create(model.getActivity(), R.getId("raw", "silence"));
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setLooping(true);
        mPlayer.start();
    }
}
