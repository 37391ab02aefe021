/*
 * A TextView that accepts focus arriving from a direction only when the shared Model allows focus
 * to leave the player that way, and never accepts focus while fullscreen.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import de.sytedex.player.model.Model;

public class TVFocusOutCatchingTextView extends TextView {
	protected final String TAG = getClass().getName();

	public TVFocusOutCatchingTextView(Context context) {
		super(context);
	}

	public TVFocusOutCatchingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TVFocusOutCatchingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		Model model = Model.getInstance();
		// Each clause blocks one direction when its flag is false. For example, FOCUS_LEFT with
		// isFocusOutLeftAllowed false yields false. A direction outside the four, such as
		// FOCUS_FORWARD, passes all four clauses.
		if(!model.isFullscreen() && (direction != View.FOCUS_UP || model.isFocusOutUpAllowed()) &&
				(direction != View.FOCUS_LEFT || model.isFocusOutLeftAllowed()) &&
				(direction != View.FOCUS_RIGHT || model.isFocusOutRightAllowed()) &&
				(direction != View.FOCUS_DOWN || model.isFocusOutDownAllowed())) {
			return super.requestFocus(direction, previouslyFocusedRect);
		}
		// Returning false reports that this view did not take focus.
		return false;
	}

}
