/*
 * A Spinner that registers itself with the default EventBus when it is built. While hidden, it
 * forwards focus requests to the view configured as its next focus in that direction, looked up in
 * the Model's activity. Its background is a selector from ViewHelper, built from a drawable id
 * given through setBackgroundById and a live flag that MediaChangeEvent updates. No background is
 * set until an id has been given. ActivityDestroyEvent unregisters it.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.utils.ViewHelper;

public class TVFocusSpinner extends Spinner {
	protected final String TAG = getClass().getName();

	private Model model;
	private EventBus eventBus;
	private String mBackgroundDrawableId;
	private boolean mIsLive;

	public TVFocusSpinner(Context context) {
		super(context);
		init();
	}

	public TVFocusSpinner(Context context, int mode) {
		super(context, mode);
		init();
	}

	public TVFocusSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TVFocusSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TVFocusSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
		init();
	}

	/**
	 * Every constructor calls init, so each instance registers once with the event bus.
	 */
	private void init() {
		model = Model.getInstance();
    eventBus = EventBus.getDefault();
    eventBus.register(this);
    // Media counts as not live until the first MediaChangeEvent arrives.
    mIsLive = false;
	}

	/**
	 * when hidden, passes the focus on to the configured next element in that direction
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// Both INVISIBLE and GONE count as hidden and lead to forwarding.
		if(this.getVisibility() != View.VISIBLE) {
			// For a direction that matches no case, the id stays 0.
			int nextElementID = 0;
			switch(direction) {
				case FOCUS_LEFT:
					nextElementID = this.getNextFocusLeftId();
					break;
				case FOCUS_RIGHT:
					nextElementID = this.getNextFocusRightId();
					break;
				case FOCUS_UP:
					nextElementID = this.getNextFocusUpId();
					break;
				case FOCUS_DOWN:
					nextElementID = this.getNextFocusDownId();
					break;
			}

			// If no view is found for the id, control falls through to the spinner's own
			// requestFocus.
			View foundView = model.getActivity().findViewById(nextElementID);
			// The same direction is passed on, so the target applies its own requestFocus rules.
			// Another hidden TVFocusSpinner would forward again.
			if(foundView != null) return foundView.requestFocus(direction);
		}
    return super.requestFocus(direction, previouslyFocusedRect);
	}

	public void setBackgroundById(String drawableId) {
		mBackgroundDrawableId = drawableId;
		updateBackground();
	}

	public void onEventMainThread(MediaChangeEvent event) {
		// A null collection counts as not live.
		mIsLive = (event.mediaCollection != null && event.mediaCollection.live);
		updateBackground();
	}

	private void updateBackground() {
		// Before setBackgroundById has been called, media changes only record the live flag.
		if(mBackgroundDrawableId != null) {
			setBackground(ViewHelper.getButtonBackgroundSelectorByDrawableId(mBackgroundDrawableId, mIsLive));
		}
	}

	/**
	 * The activity is gone, so this view takes no further events.
	 */
	public void onEvent(ActivityDestroyEvent event) {
		eventBus.unregister(this);
	}
}
