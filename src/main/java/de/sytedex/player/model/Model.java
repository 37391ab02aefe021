package de.sytedex.player.model;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.cordova.TriggerStatusEvent;
import de.sytedex.player.events.logic.BufferFillChangeEvent;
import de.sytedex.player.events.logic.BufferingChangeEvent;
import de.sytedex.player.events.logic.CompleteChangeEvent;
import de.sytedex.player.events.logic.DVRSupportChangeEvent;
import de.sytedex.player.events.logic.DurationChangeEvent;
import de.sytedex.player.events.logic.ErrorChangeEvent;
import de.sytedex.player.events.logic.LiveModeChangeEvent;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.events.logic.MinimizeEnabledChangeEvent;
import de.sytedex.player.events.logic.PlayerCardEnabledChangeEvent;
import de.sytedex.player.events.logic.PlayingChangeEvent;
import de.sytedex.player.events.logic.QualityChangeEvent;
import de.sytedex.player.events.logic.QualityOrderChangeEvent;
import de.sytedex.player.events.logic.RemoteModeChangeEvent;
import de.sytedex.player.events.logic.ShowPosterFrameChangeEvent;
import de.sytedex.player.events.logic.SkipLeftEnabledChangeEvent;
import de.sytedex.player.events.logic.SkipRightEnabledChangeEvent;
import de.sytedex.player.events.logic.SubtitleActiveChangeEvent;
import de.sytedex.player.events.logic.SubtitleEnabledChangeEvent;
import de.sytedex.player.events.logic.TimeChangeEvent;
import de.sytedex.player.events.logic.VideoAspectChangeEvent;
import de.sytedex.player.events.view.FullscreenChangeEvent;
import de.sytedex.player.events.view.OrientationChangeEvent;
import de.sytedex.player.events.view.PositionChangeEvent;
import de.sytedex.player.events.view.SizeChangeEvent;
import de.sytedex.player.events.view.UIShowingChangeEvent;
import de.sytedex.player.events.view.UiEnabledChangeEvent;
import de.sytedex.player.events.view.VisibilityChangeEvent;
import de.sytedex.player.model.dto.ErrorDTO;
import de.sytedex.player.model.dto.MediaCollectionDTO;
import de.sytedex.player.model.dto.QualityDTO;

import java.util.List;

import org.apache.cordova.CordovaWebView;

/**
 * The Class Model.
 *
 */
public class Model {

	/** The instance. */
	private static Model instance = null;
	
	/** The TAG for logging */
    protected final String TAG = getClass().getName();
    /**
     * Setters assign their field before posting, so a subscriber that reads Model back during
     * delivery sees the new value. Each setter posts on every call, even when the value is
     * unchanged.
     */
    private EventBus eventBus;
    
    
	/** The media collection that will be played. */
	private MediaCollectionDTO mediaCollection;
	
	/** The view/video position. */
	private int[] viewPosition = new int[]{0, 0};
	
	/** The view size. */
	private int[] viewSize = new int[]{0, 0};
	
	/** The video aspect (if known). */
	private double videoAspect;
	
	/** The time media is currently playing. */
	private int time = 0;
	
	/** The the current media's duration. */
	private int duration = 0;
	
	/** The initial seek time for the current media. */
	public int initialSeekTime = 0;
	
	/** true if media is played in a remote instance. */
	private boolean remoteMode;
	
	/** true if fullscreen is active. */
	private boolean fullscreen = false;
	
	/** true if view is visible. */
	private boolean viewVisible = false;
	
	/** true if UI interaction is enabled. */
	private boolean uiEnabled = true;
	
	/** true if UI is showing */
	private boolean uiShowing;
	
	/** The current device orientation. */
	private int orientation = -1;
	
	/** true if buffering. */
	private boolean buffering = false;
	
	/** The percentage (on the seekbar), up to which the current media was buffered. */
	private int bufferPercentage = 0;
	
	/** true if media is live. */
	private boolean live = false;
	
	/** true if media is playing. */
	private boolean playing = false;
	
	/** true if media was stopped. */
	private boolean stopped;
	
	/** True if media was fully played till end. */
	private boolean completed;

	/** true if media supports DVR mode. */
	private boolean dvrSupported = false;
	
	/** The last error thrown by the player. */
	private ErrorDTO lastError = null;
	
	/** The active quality. */
	private QualityDTO activeQuality = null;
	
	/** The active quality level selected by the user. */
	private QualityDTO userSelectedQuality;
	
	/**The type of device this is running on (phone/tablet) */
	private String deviceType = "phone";
	
	/** The activity. */
	private Activity activity;
	
	/** The cordova web view of the app */
	private CordovaWebView webView;

	/** The video container. */
	private LinearLayout videoContainer;
	
	/** true if audioAnalyser is enabled */
	private boolean audioAnalyserEnabled;
	
	/** True if user clicked a button to activate subtitle. */
	private boolean subtitleActive;
	
	/** true if subtitle button should be rendered. */
	private boolean subtitleEnabled; 
	
	/** true if skipping left is enabled */
	private boolean skipLeftEnabled;
	/** true if skipping right is enabled */
	private boolean skipRightEnabled;
	
	/** true if poster frame should be displayed */
	private boolean showPosterFrame;
	
	/** The order of qualities to try. */
	private List<Integer> qualityOrder;
	
	/** automatic hide delay for UI elements */
	private int uiHideDelay;
	
	/** animation duration for blending ui in */
	private int uiBlendInDuration;
	
	/** animation duration for blending ui out */
	private int uiBlendOutDuration;
	
	/** true if user is enabled to minimize the player */
	private boolean minimizeEnabled;
	
	/** Desired volume. */
	private int volume;

	/** If true allows focus to escape upwards from player view. */
	private boolean focusOutUpAllowed = true;
	/**
	 * Down, left and right counterparts of focusOutUpAllowed. All four start true, and reset()
	 * restores them.
	 */
	private boolean focusOutDownAllowed = true;
	private boolean focusOutLeftAllowed = true;
	private boolean focusOutRightAllowed = true;
	
	/** if true player card overlay panel is enabled */
	private boolean playerCardEnabled = true;
	
	/** True, if we are running on an Android TV. */
	private boolean runningOnTV;

	
	/** The last focused UI element (if any, otherwise null). */
	private View lastFocusedUIElement;
	
	/**
	 * reset() does not touch these, so they keep their values across media loads.
	 * controlbarAnimating starts true and requestedFocusId starts at -1.
	 */
	private boolean qualityPickerOpened = false; 
	private boolean controlbarAnimating = true;
	private int requestedFocusId = -1;
	
	/** If true an onMediaChanged call is pending */ 
	private boolean mediaChangePending = true;

	/**
	 * Instantiates a new model. Private because singleton access by getInstance();
	 */
	private Model() {
		// Runs only when getInstance finds no instance yet.
		Log.d(TAG, "Model created");
		// Every posting setter uses this shared default bus, so subscribers anywhere in the app
		// receive model changes.
		this.eventBus = EventBus.getDefault();
	}
	
	/**
	 * getInstance() returns the singleton instance of the model.
	 *
	 * @return the instance of Model
	 */
	public static Model getInstance() {

		// Created lazily on the first call. Every later call returns the same object.
		if (instance == null) {
			instance = new Model();
		}
		return instance;
	}
	
	/**
	 * Returns the stored array itself, not a copy. Writing into it changes the model without
	 * posting a PositionChangeEvent.
	 */
	public int[] getViewPosition() {
	    return this.viewPosition;
	}
	
	/**
	 * Keeps the caller's array reference, so later writes by the caller into that array also
	 * change the model silently.
	 */
	public void setViewPosition( int[] position ) {
	    this.viewPosition = position;
	    eventBus.post(new PositionChangeEvent(position));
	}
	
	/**
	 * Returns the stored array itself. Writes into it change the model without a SizeChangeEvent.
	 */
	public int[] getViewSize() {
        return this.viewSize;
    }
	
	public void setViewSize( int[] size ) {
	    this.viewSize = size;
	    eventBus.post(new SizeChangeEvent(size));
	}
	
	/**
	 * Checks if DVR is enabled for the media and supported.
	 *
	 * @return true, if DVR is enabled and supported
	 */
	public boolean isDvrEnabledAndSupported() {
		// False whenever no media collection is set, for example after reset(). Both the
		// collection's dvrEnabled flag and dvrSupported must be true.
		return this.mediaCollection != null && 
			   this.mediaCollection.dvrEnabled && 
			   this.isDvrSupported();
	}
	
	/**
	 * Checks if is live.
	 *
	 * @return true, if is live
	 */
	public boolean isLive() {
		return this.live;
	}

	/**
	 * Sets the live.
	 *
	 * @param live the new live
	 */
	public void setLive( boolean live ) {
		this.live = live;
		eventBus.post(new LiveModeChangeEvent(live));
	}
	/**
	 * Stored only, with no event posted. Readers pick the value up on their next call.
	 */
	public void setUiHideDelay( int uiHideDelay ) {
		this.uiHideDelay = uiHideDelay;
	}
	public int getUiHideDelay() {
		return this.uiHideDelay;
	}
	
	
	/**
	 * Checks if is remote.
	 *
	 * @return true, if is remote
	 */
	public boolean isRemoteMode() {
		return this.remoteMode;
	}

	/**
	 * Sets the remote.
	 *
	 * @param remote the new remote
	 */
	public void setRemoteMode( boolean remote ) {
		this.remoteMode = remote;
		// Posts twice: the in-app RemoteModeChangeEvent first, then a TriggerStatusEvent under the
		// key "remoteEnabled".
		eventBus.post(new RemoteModeChangeEvent(remote));
		eventBus.post(new TriggerStatusEvent("remoteEnabled", remote));
	}
	
	
	/**
	 * Checks if is fullscreen.
	 *
	 * @return true, if is fullscreen
	 */
	public boolean isFullscreen() {
		return this.fullscreen;
	}
	
	/**
	 * Sets the fullscreen.
	 *
	 * @param fullscreen the new fullscreen
	 */
	public void setFullscreen( boolean fullscreen ) {
		this.fullscreen = fullscreen;
		eventBus.post(new FullscreenChangeEvent(fullscreen));
	}
	
	public boolean isViewVisible() {
		return this.viewVisible;
	}
	
	public void setViewVisible( boolean viewVisibility ) {
		this.viewVisible = viewVisibility;
		eventBus.post(new VisibilityChangeEvent(viewVisibility));
	}
	
	/**
	 * Gets the activity.
	 *
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Sets the activity.
	 *
	 * @param activity the new activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Checks if is buffering.
	 *
	 * @return true, if is buffering
	 */
	public boolean isBuffering() {
		return this.buffering;
	}
	
	/**
	 * Sets the buffering.
	 *
	 * @param buffering the new buffering
	 */
	public void setBuffering( boolean buffering ) {
		this.buffering = buffering;
		eventBus.post(new BufferingChangeEvent(buffering));
	}
	
	/**
	 * Checks if is playing.
	 *
	 * @return true, if is playing
	 */
	public boolean isPlaying() {
		return this.playing;
	}
	
	/**
	 * Sets the playing.
	 *
	 * @param playing the new playing
	 */
	public void setPlaying( boolean playing ) {
		this.playing = playing;
		eventBus.post(new PlayingChangeEvent(playing));
	}
	
	/**
	 * Unlike setPlaying, this posts no event. The flag is seen only through isStopped.
	 */
	public void setStopped( boolean stopped ) {
		this.stopped = stopped;
	}
	
	public boolean isStopped( ) {
		return this.stopped;
	}
	
	/**
	 * Checks if is DVR supported.
	 *
	 * @return true, if is DVR supported
	 */
	public boolean isDvrSupported() {
		return this.dvrSupported;
	}
	
	/**
	 * Sets the dvr supported.
	 *
	 * @param dvr the new dvr supported
	 */
	public void setDvrSupported( boolean dvr ) {
		this.dvrSupported = dvr;
		eventBus.post(new DVRSupportChangeEvent(dvr));
	}
	
	/**
	 * Gets the duration.
	 *
	 * @return the duration
	 */
	public int getDuration() {
		return this.duration;
	}
	
	/**
	 * Sets the duration.
	 *
	 * @param duration the new duration
	 */
	public void setDuration( int duration ) {
		this.duration = duration;
		eventBus.post(new DurationChangeEvent(duration));
	}
	
	/**
	 * Gets the time.
	 *
	 * @return the time
	 */
	public int getTime() {
		return this.time;
	}
	
	/**
	 * Sets the time.
	 *
	 * @param time the new time
	 */
	public void setTime( int time ) {
		this.time = time;
		eventBus.post(new TimeChangeEvent(time));
	}
	
	/**
	 * Gets the buffer percentage.
	 *
	 * @return the buffer percentage
	 */
	public int getBufferPercentage() {
		return this.bufferPercentage;
	}
	
	/**
	 * Sets the buffer percentage.
	 *
	 * @param percentage the new buffer percentage
	 */
	public void setBufferPercentage( int percentage ) {
		this.bufferPercentage = percentage;
		eventBus.post(new BufferFillChangeEvent(percentage));
	}
	
	/**
	 * Sets the video container.
	 *
	 * @param container the new video container
	 */
	public void setVideoContainer( LinearLayout container ) {
		this.videoContainer = container;
	}
	
	/**
	 * Gets the video container.
	 *
	 * @return container
	 */
	public LinearLayout getVideoContainer( ) {
		return this.videoContainer;
	}
	
	/**
	 * Null is stored as is. isDvrEnabledAndSupported then returns false until a collection is set
	 * again.
	 */
	public void setMediaCollection( MediaCollectionDTO collection ) {
		this.mediaCollection = collection;
		eventBus.post(new MediaChangeEvent(collection));
	}

	/**
	 * Gets the media collection.
	 *
	 * @return collection of medias to be played.
	 */
	public MediaCollectionDTO getMediaCollection( ) {
		return this.mediaCollection;
	}

	/**
	 * Checks if is UI enabled.
	 *
	 * @return true, if is UI enabled
	 */
	public boolean isUiEnabled() {
		return this.uiEnabled;
	}
	
	/**
	 * Sets the UI enabled.
	 *
	 * @param flag the new UI enabled
	 */
	public void setUiEnabled( boolean flag ) {
		this.uiEnabled = flag;
		eventBus.post(new UiEnabledChangeEvent(flag));
	}
	
	/**
	 * Sets the last error.
	 *
	 * @param lastError the new last error
	 */
	public void setLastError( ErrorDTO lastError ) {
		this.lastError = lastError;
		eventBus.post(new ErrorChangeEvent(lastError));
	}
	
	/**
	 * Gets the last error.
	 *
	 * @return the last error
	 */
	public ErrorDTO getLastError( ) {
		return this.lastError;
	}
	
	/**
	 * Sets the active quality.
	 *
	 * @param quality the new active quality
	 */
	public void setActiveQuality( QualityDTO quality ) {
	    // Captured before overwriting, so the event carries both the new and the previous quality.
	    // The previous one is null on the first call and after reset().
	    QualityDTO oldQuality = this.activeQuality;
		this.activeQuality = quality;
        eventBus.post(new QualityChangeEvent(activeQuality, oldQuality));
	}
	
	/**
	 * Gets the active quality.
	 *
	 * @return the active quality
	 */
	public QualityDTO getActiveQuality( ) {
		return this.activeQuality;
	}
	

	/**
	 * Sets the user selected quality.
	 *
	 * @param quality the new user selected  quality
	 */
	public void setUserSelectedQuality( QualityDTO quality ) {
		// Records the user's choice only, separate from the active quality, and posts no event.
		this.userSelectedQuality = quality;
	}
	
	/**
	 * Gets the user selected quality.
	 *
	 * @return the user selected  quality
	 */
	public QualityDTO getUserSelectedQuality( ) {
		return this.userSelectedQuality;
	}
	
	/**
	 * Sets the video aspect.
	 *
	 * @param videoAspect the new video aspect
	 */
	public void setVideoAspect( double videoAspect ) {
		this.videoAspect = videoAspect;
		eventBus.post(new VideoAspectChangeEvent(videoAspect));
	}
	
	/**
	 * Gets the video aspect.
	 *
	 * @return the video aspect
	 */
	public double getVideoAspect( ) {
		return this.videoAspect;
	}	
	
	/**
	 * Sets the orientation.
	 *
	 * @param orientation the new orientation
	 */
	public void setOrientation( int orientation ) {
		// -1 until first set, and again after reset().
		this.orientation = orientation;
		eventBus.post(new OrientationChangeEvent(orientation));
	}
	
	/**
	 * Gets the orientation.
	 *
	 * @return the orientation
	 */
	public int getOrientation( ) {
		return this.orientation;
	}
	
	/**
	 * Sets the device type.
	 *
	 * @param deviceType the new device type
	 */
	public void setDeviceType( String deviceType ) {
		// Only "phone" or "tablet" are accepted. Anything else throws and leaves the previous
		// value in place. A null argument throws NullPointerException from equals.
		if(!deviceType.equals("phone") && !deviceType.equals("tablet")) {
			throw new IllegalArgumentException("Invalid device type: "+deviceType);
		}
		this.deviceType = deviceType;
	}
	
	/**
	 * Gets the device type.
	 */
	public String getDeviceType() {
		return this.deviceType;
	}
	
	/**
	 * Sets the audio analyser enabled status
	 *
	 * @param enabled status
	 */
	public void setAudioAnalyserEnabled( boolean enabled ) {
		this.audioAnalyserEnabled = enabled;
	}
	/**
	 * Is the audio analyser enabled
	 * 
	 * @return true, if it is
	 */
	public boolean isAudioAnalyserEnabled() {
		return this.audioAnalyserEnabled;
	}
	/**
	 * Is the subtitle active.
	 *
	 * @return true, if is active
	 */
	public boolean isSubtitleActive() {
		return this.subtitleActive;
	}
	
	/**
	 * Sets the subtitle active
	 */
	public void setSubtitleActive( boolean active ) {
		this.subtitleActive = active;
		eventBus.post(new SubtitleActiveChangeEvent(active));
	}
	/**
	 * should button be shown
	 * 
	 * @param enabled status
	 */
	public void setSubtitleEnabled( boolean enabled ) {
		this.subtitleEnabled = enabled;
		eventBus.post(new SubtitleEnabledChangeEvent(enabled));
	}
	/**
	 * Is subtitle button enabled.
	 *
	 * @return true, if is enabled
	 */
	public boolean isSubtitleEnabled() {
		return this.subtitleEnabled;
	}
	
	/**
	 * Sets the skip left enabled
	 *
	 * @param enabled status
	 */
	public void setSkipLeftEnabled( boolean enabled ) {
		this.skipLeftEnabled = enabled;
		eventBus.post(new SkipLeftEnabledChangeEvent(enabled));
	}
	/**
	 * Is the skip left enabled
	 * 
	 * @return true, if it is
	 */
	public boolean isSkipLeftEnabled() {
		return this.skipLeftEnabled;
	}
	
	/**
	 * Sets the skip right enabled
	 *
	 * @param enabled status
	 */
	public void setSkipRightEnabled( boolean enabled ) {
		this.skipRightEnabled = enabled;
		eventBus.post(new SkipRightEnabledChangeEvent(enabled));
	}
	/**
	 * Is the skip right enabled
	 * 
	 * @return true, if it is
	 */
	public boolean isSkipRightEnabled() {
		return this.skipRightEnabled;
	}
	
	/**
	 * Gets the quality order.
	 *
	 * @return the quality order
	 */
	public List<Integer> getQualityOrder() {
		return this.qualityOrder;
	}
	
	/**
	 * Sets the quality order.
	 *
	 * @param qualityOrder the new quality order
	 */
	public void setQualityOrder(List<Integer> qualityOrder) {
		// Keeps the caller's list reference. The event carries that same list.
		this.qualityOrder = qualityOrder;
		eventBus.post(new QualityOrderChangeEvent(qualityOrder));
	}
	
	/**
	 * sets the active status for the "poster frame"
	 * @param show true, if the poster frame should be shown
	 */
	public void setShowPosterFrame( boolean show ) {
		this.showPosterFrame = show;
		eventBus.post(new ShowPosterFrameChangeEvent(show));
	}
	/**
	 * sets the active status for the "poster frame"
	 * @param show true, if the poster frame should be shown
	 * @param hideDelay delay until poster fades out.
	 */
	public void setShowPosterFrame( boolean show, int hideDelay ) {
		// Same as the one-argument form, but passes hideDelay along in the event. The model keeps
		// only the flag.
		this.showPosterFrame = show;
		eventBus.post(new ShowPosterFrameChangeEvent(show, hideDelay));
	}
	
	/**
	 * returns the active status for the "poster frame"
	 * @return true, if poster frame is active
	 */
	public boolean isShowPosterFrame( ) {
		return this.showPosterFrame;
	}
	
	/**
	 * sets minimize be enabled
	 * @param enabled true, if minimizing is allowed
	 */
	public void setMinimizeEnabled( boolean enabled )  {
		this.minimizeEnabled = enabled;
		eventBus.post(new MinimizeEnabledChangeEvent(enabled));
	}
	/**
	 * Is minimizing enabled.
	 *
	 * @return true, if minimizing is enabled
	 */
	public boolean isMinimizeEnabled() {
		return this.minimizeEnabled;
	}
	/**
	 * sets volume to be changed to
	 * @param volume the desired volume
	 */
	public void setVolume( int volume )  {
		// Stored only. No event is posted, and reset() leaves it unchanged.
		this.volume = volume;
	}
	/**
	 * Returns the volume.
	 *
	 * @return the volume
	 */
	public int getVolume() {
		return this.volume;
	}
	
	/**
	 * is completed.
	 *
	 * @return true, if media was completed fully
	 */
	public boolean isCompleted() {
		return this.completed;
	}
	
	/**
	 * sets media was completed
	 * @param completed true, if media was completed
	 */
	public void setCompleted( boolean completed ) {
		this.completed = completed;
		eventBus.post(new CompleteChangeEvent(completed));
	}
	
	/**
	 * sets the animation duration for blending in
	 * @param UIBlendInDuration duration of UI blending in
	 */
	public void setUIBlendInDuration( int UIBlendInDuration ) {
		this.uiBlendInDuration = UIBlendInDuration;
	}
	public int getUiBlendInDuration() {
		return this.uiBlendInDuration;
	}
	/**
	 * sets the duration for blending out
	 * @param UIBlendOutDuration duration of UI blending out
	 */
	public void setUIBlendOutDuration( int UIBlendOutDuration ) {
		this.uiBlendOutDuration = UIBlendOutDuration;
	}
	public int getUiBlendOutDuration() {
		return this.uiBlendOutDuration;
	}
	
	public void setWebView( CordovaWebView webView ) {
		this.webView = webView;
	}
	

	/**
	 * Checks if is ui showing.
	 *
	 * @return true, if is ui showing
	 */
	public boolean isUiShowing() {
		return uiShowing;
	}

	/**
	 * Sets the ui showing.
	 *
	 * @param uiShowing the new ui showing
	 */
	public void setUiShowing(boolean uiShowing) {
		this.uiShowing = uiShowing;
		eventBus.post(new UIShowingChangeEvent(uiShowing));
	}
	
	/**
	 * Checks if is player card enabled.
	 *
	 * @return true, if is player card enabled
	 */
	public boolean isPlayerCardEnabled() {
		return this.playerCardEnabled;
	}

	/**
	 * Sets the player card enabled.
	 *
	 * @param flag the new player card enabled
	 */
	public void setPlayerCardEnabled(boolean flag) {
		this.playerCardEnabled = flag;
		// Posts the field, which equals flag at this point.
		eventBus.post(new PlayerCardEnabledChangeEvent(playerCardEnabled));
	}
	
	/**
	 * Checks if is show subtitle button.
	 *
	 * @return true, if is show subtitle button
	 */
	public boolean isShowSubtitleButton() {
		return showSubtitleButton;
	}

	/**
	 * Sets the show subtitle button.
	 *
	 * @param showSubtitleButton the new show subtitle button
	 */
	public void setShowSubtitleButton(boolean showSubtitleButton) {
		this.showSubtitleButton = showSubtitleButton;
	}
	
	/**
	 * Checks if is running on tv.
	 *
	 * @return true, if is running on tv
	 */
	public boolean isRunningOnTV() {
		return runningOnTV;
	}

	/**
	 * Sets the running on tv.
	 *
	 * @param runningOnTV the new running on tv
	 */
	public void setRunningOnTV(boolean runningOnTV) {
		this.runningOnTV = runningOnTV;
	}
	/**
	 * The field defaults to false, but reset() sets it to true. Its setter posts no event.
	 */
	private boolean showSubtitleButton;

	/**
	 * exposes the webView
	 * @return CordovaWebView
	 */
	public CordovaWebView getWebView() {
		return this.webView;
	}
	
	/**
	 * Reset data for new media load
	 */
	public void reset() {
		
		// Fields are changed directly, so no change events are posted. Subscribers keep their last
		// values until the next setter call. Not reset here: deviceType, activity, webView,
		// videoContainer, the UI timings, qualityOrder, volume, the subtitle, skip, minimize and
		// audio analyser flags, uiShowing, runningOnTV, the focus bookkeeping and
		// mediaChangePending.
		mediaCollection = null;
		// Fresh arrays rather than zeroing in place, so arrays previously returned by
		// getViewPosition or getViewSize keep their old contents.
		viewPosition = new int[]{0, 0};
		viewSize = new int[]{0, 0};
		videoAspect = 0;
		time = 0;
		duration = 0;
		initialSeekTime = 0;
		remoteMode = false;
		fullscreen = false;
		viewVisible = false;
		uiEnabled = true;
		orientation = -1;
		buffering = false;
		bufferPercentage = 0;
		live = false;
		playing = false;
		stopped = false;
		completed = false;
		dvrSupported = false;
		// True here, although the field starts out false.
		showSubtitleButton = true;
		lastError = null;
		activeQuality = null;
		userSelectedQuality = null;
		showPosterFrame = false;
		focusOutUpAllowed = true;
		focusOutDownAllowed = true;
		focusOutLeftAllowed = true;
		focusOutRightAllowed = true;
		playerCardEnabled = true;
	}

	/**
	 * Sets which focus out directions are allowed.
	 *
	 * @param left the new focus out left allowed
	 * @param right the new focus out right allowed
	 * @param up the new focus out up allowed
	 * @param down the new focus out down allowed
	 */
	public void setFocusOutDirections(boolean left, boolean right, boolean up,
			boolean down) {
		// Parameters come in the order left, right, up, down, which differs from the field
		// declaration order. No event is posted.
		this.focusOutLeftAllowed = left;
		this.focusOutRightAllowed = right;
		this.focusOutUpAllowed = up;
		this.focusOutDownAllowed = down;
	}

	/**
	 * Checks if is focus out up allowed.
	 *
	 * @return true, if is focus out up allowed
	 */
	public boolean isFocusOutUpAllowed() {
		return focusOutUpAllowed;
	}

	/**
	 * Checks if is focus out down allowed.
	 *
	 * @return true, if is focus out down allowed
	 */
	public boolean isFocusOutDownAllowed() {
		return focusOutDownAllowed;
	}

	/**
	 * Checks if is focus out left allowed.
	 *
	 * @return true, if is focus out left allowed
	 */
	public boolean isFocusOutLeftAllowed() {
		return focusOutLeftAllowed;
	}

	/**
	 * Checks if is focus out right allowed.
	 *
	 * @return true, if is focus out right allowed
	 */
	public boolean isFocusOutRightAllowed() {
		return focusOutRightAllowed;
	}

	/**
	 * Sets the last focused ui element.
	 *
	 * @param lastFocusedUIElement the new last focused ui element
	 */
	public void setLastFocusedUIElement(View lastFocusedUIElement) {
		// reset() does not clear this reference.
		this.lastFocusedUIElement = lastFocusedUIElement;
	}
	
	/**
	 * Gets the last focused ui element.
	 *
	 * @return the last focused ui element
	 */
	public View getLastFocusedUIElement() {
		return lastFocusedUIElement;
	}

	public void setQualityPickerOpened( boolean opened ) {
		this.qualityPickerOpened = opened;
	}
	
	public boolean isQualityPickerOpened() {
		return this.qualityPickerOpened;
	}

	/**
	 * Checks if is controlbar animating.
	 *
	 * @return true, if is controlbar animating
	 */
	public boolean isControlbarAnimating() {
		return controlbarAnimating;
	}

	/**
	 * Sets the controlbar animating.
	 *
	 * @param controlbarAnimating the new controlbar animating
	 */
	public void setControlbarAnimating(boolean controlbarAnimating) {
		this.controlbarAnimating = controlbarAnimating;
	}
	
	/**
	 * Gets the requested focus id.
	 *
	 * @return the requested focus id
	 */
	public int getRequestedFocusId() {
		return requestedFocusId;
	}

	/**
	 * Sets the requested focus id.
	 *
	 * @param requestedFocusId the new requested focus id
	 */
	public void setRequestedFocusId(int requestedFocusId) {
		this.requestedFocusId = requestedFocusId;
	}

	/**
	 * Checks if is media change pending.
	 *
	 * @return true, if is media change pending
	 */
	public boolean isMediaChangePending() {
		return mediaChangePending;
	}

	/**
	 * Sets the media change pending.
	 *
	 * @param mediaChangePending the new media change pending
	 */
	public void setMediaChangePending(boolean mediaChangePending) {
		// Starts true and is not changed by reset(). Only this setter changes it.
		this.mediaChangePending = mediaChangePending;
	}
	
}
