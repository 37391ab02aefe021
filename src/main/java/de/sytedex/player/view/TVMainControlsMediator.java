/*
 * The TV variant of the main controls bar loads the template with a "_tv" suffix, adds a stop
 * button, registers the bar's buttons with the remote controller and gives each one a named
 * background. The casts require the layout's buttons to be TVFocusImageButton. Event handlers
 * adjust visibility, icons and focus. The skip buttons are hidden outside fullscreen, and the stop
 * button shows only for non-live media. updatePlayPauseBtnState picks the play/pause icon and
 * hides the button while buffering or after a critical error. It moves focus to or from the
 * buffering background button when that visibility changes.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import de.sytedex.player.controller.TVRemoteController;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.logic.DVRSupportChangeEvent;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.events.logic.StopEvent;
import de.sytedex.player.events.view.FocusInEvent;
import de.sytedex.player.events.view.FullscreenChangeEvent;

public class TVMainControlsMediator extends MainControlsMediator {
  protected ImageButton mBtnStop;

  public TVMainControlsMediator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

	@Override
	protected void createLayout(Context context, String template) {
		// For example, template "controls" loads the layout resource "controls_tv".
		super.createLayout(context, template+"_tv");

		// stop
		mBtnStop = findViewById(R.getId("id", "btnStop"));
		// The stop button shares this bar's touch listener with the inherited buttons.
		mBtnStop.setOnTouchListener(this);
		mBtnStop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The interaction notice is posted before the StopEvent itself.
				eventBus.post(new TriggerInteractionEvent("stop"));
				eventBus.post(new StopEvent());
			}
		});

    // All six buttons are registered, including the skip buttons, which may currently be GONE.
    TVRemoteController.getInstance().addViewsForFullObservation(mBtnStop, mBtnSkipLeft, mBtnSeekLeft, mBtnPlayPause, mBtnSeekRight, mBtnSkipRight);

    ((TVFocusImageButton) mBtnStop).setBackgroundById("stop");
    ((TVFocusImageButton) mBtnSkipLeft).setBackgroundById("prev");
    ((TVFocusImageButton) mBtnSeekLeft).setBackgroundById("rew");
    ((TVFocusImageButton) mBtnPlayPause).setBackgroundById("play");
    ((TVFocusImageButton) mBtnSeekRight).setBackgroundById("ff");
    ((TVFocusImageButton) mBtnSkipRight).setBackgroundById("next");
	}

	/**
	 * skip buttons are only shown in fullscreen
	 */
	@Override
	protected void updateSkipBtnVisibility() {
		// The base class decides first. This override only hides the skip buttons further when not
		// fullscreen, so in fullscreen the base result stands.
		super.updateSkipBtnVisibility();
    if (!model.isFullscreen()) {
      mBtnSkipLeft.setVisibility(View.GONE);
      mBtnSkipRight.setVisibility(View.GONE);
    }
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(MediaChangeEvent event) {
		// Stop is shown only for non-live media. A null collection hides it too.
		boolean showStopBtn = (event.mediaCollection != null && !event.mediaCollection.live);
		mBtnStop.setVisibility(showStopBtn?View.VISIBLE:View.GONE);
	}

	/**
	 * event listener
	 * @param event
	 */
	@Override
	public void onEventMainThread(DVRSupportChangeEvent event) {
		// With DVR enabled and supported, the skip buttons get the "live_start" and "live_live"
		// backgrounds, otherwise "prev" and "next". Visibility is then recomputed.
		if(model.isDvrEnabledAndSupported()) {
			((TVFocusImageButton) mBtnSkipLeft).setBackgroundById("live_start");
			((TVFocusImageButton) mBtnSkipRight).setBackgroundById("live_live");
		} else {
			((TVFocusImageButton) mBtnSkipLeft).setBackgroundById("prev");
			((TVFocusImageButton) mBtnSkipRight).setBackgroundById("next");
		}

		updateSkipBtnVisibility();
	}

	@Override
	protected void updatePlayPauseBtnState() {
    String resourceId;
		// Completion takes precedence over playing. Completed gives "replay", otherwise playing
		// gives "pause" and paused gives "play".
		if (model.isCompleted()) {
      // playback completed
      resourceId = "replay";
		}	else {
      // PLAY - PAUSE
      resourceId = model.isPlaying()?"pause":"play";
		}

    ((TVFocusImageButton) mBtnPlayPause).setBackgroundById(resourceId);

		// Only a critical error hides the button. A non-critical one does not.
		boolean isError = (model.getLastError() != null && model.getLastError().critical);
		int newVisibility = (model.isBuffering() || isError)?View.INVISIBLE:View.VISIBLE;
		// Both values are read before setVisibility, because hiding a focused view drops its focus
		// and hasFocus would then read false.
		boolean visibilityChanging = (mBtnPlayPause.getVisibility() != newVisibility);
		boolean hadFocus = mBtnPlayPause.hasFocus();
		mBtnPlayPause.setVisibility(newVisibility);
		// Focus is moved only when the visibility actually changes, so repeated calls with the
		// same state do nothing.
		if(visibilityChanging) {
			// move focus between play button and buffering background button
			View bufferingElement = model.getActivity().findViewById(R.getId("id", "bufferingBGButton"));
			// Focus moves to the buffering background button only if play/pause held it.
			if(hadFocus && model.isBuffering()) {
				eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_BUFFERING));
			} else if(!model.isBuffering() && model.getLastFocusedUIElement() == bufferingElement) {
				// Focus returns to play/pause only when buffering has ended and the buffering
				// button was the last focused element. A button that reappears after a critical
				// error clears does not grab focus.
				mBtnPlayPause.requestFocus();
			}

		}
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(FullscreenChangeEvent event) {
		updateSkipBtnVisibility();
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(FocusInEvent event) {
		// Focus requests that arrive while the player view is not visible are ignored.
		if(model.isViewVisible()) {
			// The focus elements from stop to skip right map to this bar's buttons. Other ids are
			// ignored here. The direction is passed on to requestFocus.
			switch (event.focusElement) {
				case FocusInEvent.FOCUS_ELEMENT_STOP:
					mBtnStop.requestFocus(View.FOCUS_RIGHT);
					break;
				case FocusInEvent.FOCUS_ELEMENT_SKIP_LEFT:
					mBtnSkipLeft.requestFocus(View.FOCUS_RIGHT);
					break;
				case FocusInEvent.FOCUS_ELEMENT_SEEK_LEFT:
					mBtnSeekLeft.requestFocus(View.FOCUS_RIGHT);
					break;
				case FocusInEvent.FOCUS_ELEMENT_PLAYPAUSE:
					// If play/pause is hidden, the request is redirected to the buffering element
					// while buffering. Otherwise, for example after a critical error, nothing is
					// focused.
					if(mBtnPlayPause.getVisibility() == View.VISIBLE) {
						mBtnPlayPause.requestFocus(View.FOCUS_DOWN);
					}	else if(model.isBuffering()) {
						eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_BUFFERING));
					}
					break;
				case FocusInEvent.FOCUS_ELEMENT_SEEK_RIGHT:
					mBtnSeekRight.requestFocus(View.FOCUS_LEFT);
					break;
				case FocusInEvent.FOCUS_ELEMENT_SKIP_RIGHT:
					mBtnSkipRight.requestFocus(View.FOCUS_LEFT);
					break;
			}
		}
	}


}
