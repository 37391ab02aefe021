/*
 * Spinner that reports when its drop-down opens and closes. The open is detected in performClick.
 * The close is detected when the window gets focus back while an open is pending. A flag ties the
 * two events together so that each close is reported only once.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that tells its listener when its drop-down opens (performClick) and when it closes
 * again (the window regains focus).
 */
public class VerboseSpinner extends Spinner {

	public interface OnSpinnerEventsListener {
		void onSpinnerOpened();
		void onSpinnerClosed();
	}

	private OnSpinnerEventsListener mListener;
	/**
	 * Set by performClick and cleared when focus returns, so focus regained with no prior click
	 * never reports a close.
	 */
	private boolean mOpenInitiated = false;

	public VerboseSpinner(Context context) {
		super(context);
	}

	public VerboseSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerboseSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
		mListener = onSpinnerEventsListener;
	}

	@Override
	public boolean performClick() {
		// The flag is set, and the listener told, before super opens the popup that takes window
		// focus away.
		mOpenInitiated = true;
		if (mListener != null) {
			mListener.onSpinnerOpened();
		}
		return super.performClick();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The open popup takes focus away; getting it back with the flag set is taken as the
		// close.
		if (mOpenInitiated && hasWindowFocus) {
			mOpenInitiated = false;
			if (mListener != null) {
				mListener.onSpinnerClosed();
			}
		}
	}
}
