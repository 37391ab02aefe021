/*
 * Adapts the shared player view controller to TV: the layout id gets a "_tv" suffix, control-bar
 * fading is switched off, and the main controls, widget bar, control bar and a background gradient
 * fade in and out together with one shared animation. Focus is driven through FocusInEvent: hiding
 * the controls moves focus to the remote control catcher, and the default target restores the last
 * focused visible element or else picks play/pause for audio and fullscreen for anything else. An
 * activity pause/resume pair replays the default focus. Fullscreen changes resize the view and
 * announce completion after the next layout plus a 100 ms delay.
 */
package de.sytedex.player.controller;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.sytedex.player.events.activity.ActivityPauseEvent;
import de.sytedex.player.events.activity.ActivityResumeEvent;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.cordova.TriggerStatusEvent;
import de.sytedex.player.events.view.FocusInEvent;
import de.sytedex.player.events.view.FullscreenChangeEvent;
import de.sytedex.player.events.view.FullscreenChangedEvent;
import de.sytedex.player.events.view.RequestFadeControlBarEvent;
import de.sytedex.player.model.dto.MediaCollectionDTO;
import de.sytedex.player.view.R;

public class TVViewController extends ViewController {
	
	private View mBackgroundGradient; // no initializer: createLayout sets it from the super constructor
	private boolean mRestoreFocus = false;
	
	@Override
	protected void createLayout(String id) {
		// The suffix selects the TV variant, so an id "player" is passed on as "player_tv"; the
		// gradient is looked up in that layout and starts hidden until fadeInMainControls shows
		// it.
		super.createLayout(id + "_tv");
		mBackgroundGradient = this.view.findViewById(R.getId("id", "tvFillGradient"));
        mBackgroundGradient.setVisibility(View.GONE);
	}

	/**
	 * Left empty so the RequestFadeControlBarEvent that TVRemoteController posts on every fade-in
	 * has no effect on TV.
	 */
	@Override
	public void onEventMainThread(RequestFadeControlBarEvent event) {
		//nothing to do here
	}

	public void onEventMainThread(ActivityPauseEvent activityPauseEvent) {
		// Focus is marked for restoring when the web view did not hold focus or the player was
		// fullscreen; a web view focused outside fullscreen keeps its focus after resume.
		mRestoreFocus = !model.getWebView().getView().hasFocus() || model.isFullscreen();
	}
	
	public void onEventMainThread(ActivityResumeEvent activityResumeEvent) {
		if(mRestoreFocus) {
			// The default target goes through the FocusInEvent handler below, so nothing is
			// restored while the view is invisible.
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_DEFAULT));
		}
	}
	
	@Override
	protected void fadeInControlBar() {
		//no control bar fading on TV
	}
	
	@Override
	protected void fadeOutControlBar() { 
		//no control bar fading on TV
    }
	
	@Override
	protected void fadeInMainControls() {
		// The animating flag is set only while the fade runs; at its end a pending requested focus
		// id is consumed, so focus moves only once the controls are back on screen.
		Animation inAnimation = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", "nt_playercontrolsfadein"));
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            	eventBus.post(new TriggerInteractionEvent("animation_fade_in_start"));
            	model.setControlbarAnimating(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
            	model.setControlbarAnimating(false);
            	int requestedFocusId = model.getRequestedFocusId();
            	if(requestedFocusId >= 0){
            		// -1 means no pending request; it is cleared before posting so a later fade-in
            		// cannot post the same id again.
            		model.setRequestedFocusId(-1);
            		eventBus.post(new FocusInEvent(requestedFocusId));
            	}
            	eventBus.post(new TriggerInteractionEvent("animation_fade_in_end"));
            }
        });
        //animate main buttons
        mPlayerMainControlsMediator.setEnabled(true);
        mPlayerMainControlsMediator.startAnimation(inAnimation);
        mPlayerMainControlsMediator.setVisibility(View.VISIBLE);
        
        //animate widgetBar
        mPlayerWidgetsBarMediator.setEnabled(true);
        mPlayerWidgetsBarMediator.startAnimation(inAnimation);
        mPlayerWidgetsBarMediator.setVisibility(View.VISIBLE);
        
        //animate controlBar
        mPlayerControlBarMediator.setEnabled(true);
        mPlayerControlBarMediator.startAnimation(inAnimation);
        mPlayerControlBarMediator.setVisibility(View.VISIBLE);
        
        //animate gradient
        mBackgroundGradient.startAnimation(inAnimation);
        mBackgroundGradient.setVisibility(View.VISIBLE);
    }
	
	@Override
	protected void fadeOutMainControls() {
		// Before the controls become GONE, focus moves to the remote control catcher, unless the web
		// view holds it outside fullscreen.
		if(!model.getWebView().getView().hasFocus() || model.isFullscreen()) {
			eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_REMOTECONTROL_CATCHER));
		}
		// Right after startAnimation each view is disabled and set GONE, so it leaves the layout
		// and stops taking focus without waiting for onAnimationEnd.
		Animation outAnimation = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", "nt_playercontrolsfadeout"));
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            	eventBus.post(new TriggerInteractionEvent("animation_fade_out_start"));
            	model.setControlbarAnimating(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
            	model.setControlbarAnimating(false);
            	eventBus.post(new TriggerInteractionEvent("animation_fade_out_end"));
            }
        });
        
        //animate main buttons
        mPlayerMainControlsMediator.setEnabled(false);
        mPlayerMainControlsMediator.startAnimation(outAnimation);
        mPlayerMainControlsMediator.setVisibility(View.GONE);
        
        //animate widgetBar
        mPlayerWidgetsBarMediator.setEnabled(false);
        mPlayerWidgetsBarMediator.startAnimation(outAnimation);
        mPlayerWidgetsBarMediator.setVisibility(View.GONE);
        
        //animate controlBar
        mPlayerControlBarMediator.setEnabled(false);
        mPlayerControlBarMediator.startAnimation(outAnimation);
        mPlayerControlBarMediator.setVisibility(View.GONE);
        
        //animate gradient
        mBackgroundGradient.startAnimation(outAnimation);
        mBackgroundGradient.setVisibility(View.GONE);
    }

	public void onEventMainThread(FocusInEvent event) {
		// The default focus target is ignored while the view is invisible.
		if(event.focusElement == FocusInEvent.FOCUS_ELEMENT_DEFAULT && model.isViewVisible()) {
			//UI focus goes to last focused element or a default element
			View focusElement = model.getLastFocusedUIElement();
			if(focusElement != null && focusElement.getVisibility() == View.VISIBLE){
				focusElement.requestFocus();
			} else {
				// Fallback when the remembered element is null or not visible: a collection
				// flagged as audio gets play/pause, while any other case, including no collection
				// at all, gets the fullscreen button.
				MediaCollectionDTO potentialMedia = model.getMediaCollection();
				if(potentialMedia != null && potentialMedia.isAudio()) {
					eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_PLAYPAUSE));
				}else {
					eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_FULLSCREEN));
				}
			}
		}
	}
	
	@Override
	public void onEventMainThread(final FullscreenChangeEvent event) {
		// Only entering fullscreen can be refused (invisible view or audio collection); a request
		// to leave fullscreen is always carried out.
		Activity activity = model.getActivity();
		//do not enter fullscreen if media view is invisible or is an audio
		if ( !model.isViewVisible() && event.fullscreen || 
				(model.getMediaCollection() != null && 
				 model.getMediaCollection().isAudio() && 
				 event.fullscreen) ) {
			return;
		}

		activity.getWindow().getDecorView();
		final ViewTreeObserver vto = view.getViewTreeObserver();
		// The listener removes itself on the first layout pass after setDimension, so
		// FullscreenChangedEvent is posted once, 100 ms after the resized layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				postDelayed(new FullscreenChangedEvent(event.fullscreen), 100);
			}
		});

		if (event.fullscreen) {
			// Fullscreen places the view at 0,0 with MATCH_PARENT in both directions; leaving it
			// restores the position and size stored in the model.
			int[] position = {0, 0};
			int[] size = {ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT};
			setDimension(position, size);
		}
		else {
			setDimension(model.getViewPosition(), model.getViewSize());
		}

		// This status is posted at once, before the delayed FullscreenChangedEvent.
		eventBus.post(new TriggerStatusEvent("fullscreenEnabled", event.fullscreen));
	}
	
	private void postDelayed(final Object any, int millis) {
		// With the interval equal to the total time, the timer just waits millis once and then
		// posts the object in onFinish, e.g. 100 ms for the fullscreen notice.
		CountDownTimer timer = new 	CountDownTimer(millis, millis) {
			/*unused*/ public void onTick(long param) {}
			
			public void onFinish() {
				eventBus.post(any);
			}
		};
		timer.start();
	}
}
