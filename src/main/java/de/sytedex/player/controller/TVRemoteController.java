package de.sytedex.player.controller;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.logic.PauseEvent;
import de.sytedex.player.events.logic.PlayEvent;
import de.sytedex.player.events.logic.SeekLeftEvent;
import de.sytedex.player.events.logic.SeekRightEvent;
import de.sytedex.player.events.logic.SeekToDVRLiveEvent;
import de.sytedex.player.events.logic.SeekToDVRStartEvent;
import de.sytedex.player.events.logic.StopEvent;
import de.sytedex.player.events.view.FocusInEvent;
import de.sytedex.player.events.view.RequestFadeBlockEvent;
import de.sytedex.player.events.view.RequestFadeControlBarEvent;
import de.sytedex.player.events.view.RequestFadeMainControlsEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.view.TVFocusSpinner;

/* Singleton */
public class TVRemoteController implements View.OnKeyListener, View.OnFocusChangeListener {
	protected final String TAG = getClass().getName();
	private Model model = Model.getInstance();
	private EventBus eventBus = null;

	private static TVRemoteController instance;
	
	private TVRemoteController() {
		eventBus = EventBus.getDefault();
	}
	
	/**
	 * Created lazily on first call, so every caller shares this one key and focus listener.
	 */
	public static TVRemoteController getInstance() {
		if(instance == null) {
			instance = new TVRemoteController();
		}
		return instance;
	}

	/**
	 * Add the calling class to the listening list for
	 * key events for click/focus/changes on the given buttons.
	 * 
	 * @param btns array of buttons which should be observed
	 */
	public void addViewsForFullObservation(View... btns) {
		for (View btn : btns) {
			btn.setOnKeyListener(this);
			btn.setOnFocusChangeListener(this);
		}
	}
	
	/**
	 * Add the calling class to the listening list for
	 * key events for the given buttons.
	 * 
	 * @param btns array of buttons which should be observed
	 */
	public void addViewsForKeyObservation(View... btns) {
		for (View btn : btns) {
			btn.setOnKeyListener(this);
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Views registered as listeners always take this path, so they always show the UI and move
		// focus.
		return onKey(v, keyCode, event, true, true);
	}
	
	/**
	 * Gets all key events from any element and processes the given for TV-use.
	 * 
	 * @param View v view which is causing the call
	 * @param int keyCode identifier of the pressed key
	 * @param KeyEvent event for the pressed key
	 * @param boolean showUI to specify if the UI should be displayed after button press
	 * @param boolean requestFocus to specify if the focus should be changed after button press
	 * @return boolean whether key action is consumed or not
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event, boolean showUI, boolean requestFocus) {
		boolean consumed = false;
		// Most keys act on release, so a press fires once. Rewind and fast-forward act on
		// ACTION_DOWN, which repeats while the key is held, so holding them keeps seeking.
		if (event.getAction() == KeyEvent.ACTION_UP) { // key released
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					onKeyDirection(showUI, requestFocus);
				break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_BUTTON_A:
					onKeyOK();
				break;
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_BUTTON_B:
					onKeyBack();
					// Only Back/B reports the event as consumed. Every other key returns false so
					// the view's default handling, such as D-pad focus movement, still runs.
					consumed = true;
				break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					onKeyStop(showUI, requestFocus);
				break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					onKeyPlay(showUI, requestFocus);
				break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					onKeyPause(showUI, requestFocus);
				break;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					onKeyTogglePlayPause(showUI, requestFocus);
				break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					onKeySkipRight(showUI, requestFocus);
				break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					onKeySkipLeft(showUI, requestFocus);
				break;
			}
		} else if(event.getAction() == KeyEvent.ACTION_DOWN) { // key pressed down
			switch (keyCode) {
				case KeyEvent.KEYCODE_MEDIA_REWIND:
					onKeySeekBackward(showUI, requestFocus);
				break;
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
					onKeySeekForward(showUI, requestFocus);
				break;
			}
		}
		return consumed;
	}
	
	/**
	 * Everthing to do on "onKeyDirection"
	 */
	private void onKeyDirection(boolean showUI, boolean requestFocus){
		Log.d(TAG, "onKeyDirection");
		// The UI state is read before fadeInUI, because fading in may change it. The default target
		// (restore the last focused element, see TVViewController) is posted only when the UI was
		// hidden, so pressing the D-pad on a visible UI just moves focus normally.
		boolean wasUiShowing = model.isUiShowing();
		if (showUI) {
			fadeInUI();
		}
		if (showUI && requestFocus && !wasUiShowing) {
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_DEFAULT));
		}
	}
	
	/**
	 * Everthing to do on "onKeyBack"
	 */
	private void onKeyBack(){
		Log.d(TAG, "onKeyBack");
		eventBus.post(new TriggerInteractionEvent("back"));
	}
	
	/**
	 * Everthing to do on "onKeyOK"
	 */
	private void onKeyOK(){
		Log.d(TAG, "onKeyOK");
		// OK ignores the showUI and requestFocus flags and always shows the UI.
		boolean wasUiShowing = model.isUiShowing();
		fadeInUI();
		if(!wasUiShowing){
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_DEFAULT));
		}
	}
	
	/**
	 * Everthing to do on "onKeyStop"
	 */
	private void onKeyStop(boolean showUI, boolean requestFocus) {
		Log.d(TAG, "onKeyStop");
		// Stop is posted whatever the playback state is.
		eventBus.post(new TriggerInteractionEvent("stop"));
		eventBus.post(new StopEvent());
		if (showUI) {
			fadeInUI();
		}
		if (showUI && requestFocus) {
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_STOP));
		}
	}
	
	/**
	 * Everthing to do on "onKeySkipRight"
	 */
	private void onKeySkipRight(boolean showUI, boolean requestFocus) {
		Log.d(TAG, "onKeySkipRight");
		// With DVR, next jumps to the live edge and previous to the DVR start. Without it, only
		// the interaction is reported and no seek event is posted.
		if(model.isDvrEnabledAndSupported()) {
			eventBus.post(new SeekToDVRLiveEvent());
			eventBus.post(new TriggerInteractionEvent("backToLive"));
		} 
		else {
			eventBus.post(new TriggerInteractionEvent("skipRight"));
		}
		if (showUI) {
			fadeInUI();
		}
		if (showUI && requestFocus) {
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_SKIP_RIGHT));
		}
	}
	
	/**
	 * Everthing to do on "onKeySkipLeft"
	 */
	private void onKeySkipLeft(boolean showUI, boolean requestFocus) {
		Log.d(TAG, "onKeySkipLeft");
		if(model.isDvrEnabledAndSupported()) {
			eventBus.post(new SeekToDVRStartEvent());
			eventBus.post(new TriggerInteractionEvent("backToStart"));
		} 
		else {
			eventBus.post(new TriggerInteractionEvent("skipLeft"));
		}
		if (showUI) {
			fadeInUI();
		}
		if (showUI && requestFocus) {
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_SKIP_LEFT));
		}
	}
	
	/**
	 * Everthing to do on "onKeyPlay"
	 */
	private void onKeyPlay(boolean showUI, boolean requestFocus) {
		Log.d(TAG, "onKeyPlay");
		// Play replays a completed item and does nothing to a playing one, but the UI is still
		// shown.
		if(model.isCompleted()){
			eventBus.post(new PlayEvent());
			eventBus.post(new TriggerInteractionEvent("replay"));
		} else if(!model.isPlaying()){
			eventBus.post(new PlayEvent());
			eventBus.post(new TriggerInteractionEvent("play"));
		}
		if (showUI) {
			fadeInUI();
		}
		if (showUI && requestFocus) {
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_PLAYPAUSE));
		}
	}
	
	/**
	 * Everthing to do on "onKeyPause"
	 */
	private void onKeyPause(boolean showUI, boolean requestFocus) {
		Log.d(TAG, "onKeyPause");
		// Pause is posted only while playing and not completed. Otherwise only the UI reacts.
		if(!model.isCompleted() && model.isPlaying()){
			eventBus.post(new PauseEvent());
			eventBus.post(new TriggerInteractionEvent("pause"));
		}
		if (showUI) {
			fadeInUI();
		}
		if (showUI && requestFocus) {
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_PLAYPAUSE));
		}
	}
	
	/**
	 * Everthing to do on "onKeyTogglePlayPause"
	 */
	private void onKeyTogglePlayPause(boolean showUI, boolean requestFocus) {
		Log.d(TAG, "onKeyTogglePlayPause");
		if(model.isCompleted()){
			eventBus.post(new PlayEvent());
			eventBus.post(new TriggerInteractionEvent("replay"));
		}
		else { 
			if(model.isPlaying()) {
				eventBus.post(new PauseEvent());
				eventBus.post(new TriggerInteractionEvent("pause"));
			}
			else {
				eventBus.post(new PlayEvent());
				eventBus.post(new TriggerInteractionEvent("play"));
			}
		}
		if (showUI) {
			fadeInUI();
		}
		if (showUI && requestFocus) {
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_PLAYPAUSE));
		}
	}
	
	/**
	 * Everthing to do on "onKeySeekBackward"
	 */
	private void onKeySeekBackward(boolean showUI, boolean requestFocus) {
		Log.d(TAG, "onKeySeekBackward");
		if (showUI) {
			fadeInUI();
		}
		// Seeking back needs a position above 0, and seeking forward needs a position below the
		// duration. Here the focus request depends only on requestFocus, not on showUI as in the
		// other handlers.
		int lastPosition = model.getTime();
		if(lastPosition > 0){
			eventBus.post(new SeekLeftEvent());
			// Positions are multiplied by 1000 before being reported, e.g. a time of 12 becomes
			// 12000.
			eventBus.post(new TriggerInteractionEvent("seekLeft", model.getTime() * 1000, lastPosition * 1000));
			if(requestFocus) {
				eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_SEEK_LEFT));
			}
		}
	}
	
	/**
	 * Everthing to do on "onKeySeekForward"
	 */
	private void onKeySeekForward(boolean showUI, boolean requestFocus) {
		Log.d(TAG, "onKeySeekForward");
		if (showUI) {
			fadeInUI();
		}
		int lastPosition = model.getTime();
		if(!model.isCompleted() && lastPosition < model.getDuration()){
			eventBus.post(new SeekRightEvent());
			eventBus.post(new TriggerInteractionEvent("seekRight", model.getTime() * 1000, lastPosition * 1000));
			if(requestFocus) {
				eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_SEEK_RIGHT));
			}
		}
	}
	
	private void fadeInUI() {
		// Both block flags are true only when not playing, so the block layer fades in when paused
		// or stopped.
		eventBus.post(new RequestFadeBlockEvent(!model.isPlaying(), !model.isPlaying()));
		eventBus.post(new RequestFadeControlBarEvent(true));
		eventBus.post(new RequestFadeMainControlsEvent(true));
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus gain the view is remembered. On focus loss, focus is reset to the default if the
		// remembered view is null or no longer visible, so it is not left on a hidden element.
		if(hasFocus){
			model.setLastFocusedUIElement(v);
			if(v instanceof WebView) {
				//hide UI here if wanted
			} else {
				fadeInUI();
			}
		} else {
			// Losing focus on a TVFocusSpinner never triggers a focus reset.
			if(v instanceof TVFocusSpinner){
				return;
			} else if(model.getLastFocusedUIElement() == null || model.getLastFocusedUIElement().getVisibility() != View.VISIBLE) {
				eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_DEFAULT));
			}
		}
	}
}
