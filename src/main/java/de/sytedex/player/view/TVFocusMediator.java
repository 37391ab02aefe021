/*
 * Wraps an inflated layout that holds a focus rectangle, a center placeholder and four
 * placeholders around it, and uses them to steer remote-control focus around the player. When an
 * outer placeholder gains focus it posts a FocusOutEvent for its direction. That same event, like
 * UIShowingChangeEvent and FullscreenChangeEvent, runs updateFocusRectangle, which shows or hides
 * the rectangle from Model state. A MediaChangeEvent recolors the rectangle's stroke for live or
 * VOD media. A FocusInEvent for the remote-control catcher puts focus back on the center
 * placeholder. The constructor registers the view with the default EventBus, and
 * ActivityDestroyEvent unregisters it.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.sytedex.player.controller.TVRemoteController;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.events.view.FocusInEvent;
import de.sytedex.player.events.view.FocusOutEvent;
import de.sytedex.player.events.view.FullscreenChangeEvent;
import de.sytedex.player.events.view.UIShowingChangeEvent;
import de.sytedex.player.model.Model;

public class TVFocusMediator extends RelativeLayout {
	protected final String TAG = getClass().getName();

	private Model model;
	private EventBus eventBus;
	private View focusRectangle;
	private TextView focusCenterPlaceholder;

	public TVFocusMediator(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In edit mode all setup is skipped, so model, eventBus and every view field stay null and
		// no events are subscribed.
		if(!this.isInEditMode()) {
			model = Model.getInstance();
    	eventBus = EventBus.getDefault();
    	eventBus.register(this);

			// Passing this with attach set to true makes the inflated views children of this
			// layout, which is what lets the findViewById calls below find them.
			LayoutInflater.from(context).inflate(R.getId("layout", "nt_player_focus_tv"), this, true);

			focusRectangle = findViewById(R.getId("id", "focusRectangle"));
			// The rectangle starts GONE and becomes visible only once updateFocusRectangle runs on
			// one of its three events.
			focusRectangle.setVisibility(View.GONE);

			focusCenterPlaceholder = findViewById(R.getId("id", "focusCenterPlaceholder"));
			// The center placeholder goes to the remote controller for key observation, and it is
			// the view that a remote-control catcher FocusInEvent focuses again.
			TVRemoteController.getInstance().addViewsForKeyObservation(focusCenterPlaceholder);
			// placeholders around the center: gaining focus means focus leaves the player in that direction
			TextView focusLeftPlaceholder = findViewById(R.getId("id", "focusLeftPlaceholder"));
			focusLeftPlaceholder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						eventBus.post(new FocusOutEvent(FocusOutEvent.DIRECTION_LEFT));
					}
				}
			});
			TextView focusRightPlaceholder = findViewById(R.getId("id", "focusRightPlaceholder"));
			focusRightPlaceholder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						eventBus.post(new FocusOutEvent(FocusOutEvent.DIRECTION_RIGHT));
					}
				}
			});
			TextView focusUpPlaceholder = findViewById(R.getId("id", "focusUpPlaceholder"));
			focusUpPlaceholder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						eventBus.post(new FocusOutEvent(FocusOutEvent.DIRECTION_UP));
					}
				}
			});
			TextView focusDownPlaceholder = findViewById(R.getId("id", "focusDownPlaceholder"));
			focusDownPlaceholder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						eventBus.post(new FocusOutEvent(FocusOutEvent.DIRECTION_DOWN));
					}
				}
			});
		}
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(MediaChangeEvent event) {
		// A null collection leaves the stroke color from the previous media unchanged.
		if(event.mediaCollection != null) {
			Resources res = model.getActivity().getResources();
			int color = (event.mediaCollection.live)?res.getColor(R.getId("color", "nt_focus_rect_live")):res.getColor(R.getId("color", "nt_focus_rect_vod"));

			// The cast requires the background to be a GradientDrawable or null. A null background
			// gets a new GradientDrawable attached, so later media changes restyle that same
			// drawable.
			GradientDrawable drawable = (GradientDrawable)focusRectangle.getBackground();
			if(drawable == null) {
				drawable = new GradientDrawable();
				focusRectangle.setBackground(drawable);
			} 
			// Only the stroke is set, at width 2 in the chosen color. Any other drawable settings
			// stay as they were.
			drawable.setStroke(2, color);
		}
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(UIShowingChangeEvent event) {
		updateFocusRectangle();
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(FullscreenChangeEvent event) {
		updateFocusRectangle();
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(FocusOutEvent event) {
		updateFocusRectangle();
	}

	/**
	 * The rectangle is visible only when all three conditions hold. For example, UI hidden, not
	 * fullscreen and web view unfocused gives VISIBLE. If any one of them fails it becomes
	 * INVISIBLE, which keeps its layout space, unlike the initial GONE.
	 */
	private void updateFocusRectangle() {
		boolean isFocusOnWebView = model.getWebView().getView().hasFocus();
		focusRectangle.setVisibility(!model.isUiShowing() && !model.isFullscreen() && !isFocusOnWebView?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(FocusInEvent event) {
		// Only the remote-control catcher element is handled here, and only while the player view
		// is visible.
		if(event.focusElement == FocusInEvent.FOCUS_ELEMENT_REMOTECONTROL_CATCHER && model.isViewVisible() && focusCenterPlaceholder != null) {
			focusCenterPlaceholder.requestFocus();
		}
	}

	/**
	 * The activity is gone, so this view takes no further events.
	 */
	public void onEvent(ActivityDestroyEvent event) {
		eventBus.unregister(this);
	}
}
