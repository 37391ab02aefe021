/*
 * Drives the player's control bar: a seekbar, position and duration labels, and a fullscreen
 * toggle, all fed from the shared Model through EventBus events. Duration, time, buffer-fill,
 * live-mode, error and media events set the seekbar range, progress, secondary progress and label
 * text. While the seekbar is pressed, duration, time and buffer updates are skipped so they do not
 * fight the drag. Dragging previews the time in onProgressChanged, and releasing posts a SeekEvent
 * plus an interaction event. Touches on the bar and its children post touch start and end events.
 */
package de.sytedex.player.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.logic.BufferFillChangeEvent;
import de.sytedex.player.events.logic.DurationChangeEvent;
import de.sytedex.player.events.logic.ErrorChangeEvent;
import de.sytedex.player.events.logic.LiveModeChangeEvent;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.events.logic.SeekEvent;
import de.sytedex.player.events.logic.SeekToDVRLiveEvent;
import de.sytedex.player.events.logic.SeekToDVRStartEvent;
import de.sytedex.player.events.logic.TimeChangeEvent;
import de.sytedex.player.events.view.FullscreenChangeEvent;
import de.sytedex.player.events.view.UITouchEndEvent;
import de.sytedex.player.events.view.UITouchStartEvent;
import de.sytedex.player.model.Model;

/**
 * This view contains the playback controls: The button fullscreen, a seekbar
 * and text labels to display play time and duration.
 * 
 */
public class ControlBarMediator extends RelativeLayout 
		implements
			SeekBar.OnSeekBarChangeListener,
			View.OnTouchListener {

	protected final String TAG = getClass().getName();

	protected Model model;

	protected EventBus eventBus;

	protected ImageButton mButtonFullscreen;

	protected TextView mTextDuration;

	protected TextView mTextPosition;

	protected SeekBar mSeekbar;

	public ControlBarMediator(Context context, AttributeSet attrs) 
	{

		super(context, attrs);
		// In the layout editor nothing is registered or inflated.
		if (isInEditMode()) {
			// Do nothing
		} else 
		{
			model = Model.getInstance();
			eventBus = EventBus.getDefault();
			eventBus.register(this);

			// createLayout reads model.getActivity(), so the model has to be fetched before this
			// call.
			createLayout(context, "nt_player_controlbar");
			setOnTouchListener(this);
		}
	}

	protected void createLayout(Context context, String template) 
	{
		
		LayoutInflater.from(context).inflate(R.getId("layout", template), this, true);
		// The font is optional: if the asset cannot be loaded, both labels keep their default
		// typeface.
		Typeface typefaceTheSCOFont = null;
		try
		{
			typefaceTheSCOFont = Typeface.createFromAsset(model.getActivity().getAssets(), "fonts/thesco.ttf");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		mTextPosition = findViewById(R.getId("id", "textPosition"));
		mTextPosition.setOnTouchListener(this);
		if(typefaceTheSCOFont != null)
		{
			mTextPosition.setTypeface(typefaceTheSCOFont);
		}
		
		mSeekbar = findViewById(R.getId("id", "seekBarCtrl"));
		mSeekbar.setOnTouchListener(this);
		mSeekbar.setOnSeekBarChangeListener(this);

		mTextDuration = findViewById(R.getId("id", "textDuration"));
		mTextDuration.setOnTouchListener(this);
		if(typefaceTheSCOFont != null)
		{
			mTextDuration.setTypeface(typefaceTheSCOFont);
		}
		
		mButtonFullscreen = findViewById(R.getId("id", "btnFullscreen"));
		mButtonFullscreen.setOnTouchListener(this);
		// Toggles the model flag and reports the new state; the button icon changes only when a
		// FullscreenChangeEvent arrives.
		mButtonFullscreen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				model.setFullscreen(!model.isFullscreen());
				eventBus.post(new TriggerInteractionEvent("fullscreen", model.isFullscreen()));
			}
		});

	}

	public void onEventMainThread(MediaChangeEvent event) {
		updateFullscreenVisibility();
	}

	public void onEventMainThread(ErrorChangeEvent event) {
		// Non-critical errors leave the bar as it is; a cleared error (null) or a critical one
		// refreshes both the button and the labels.
		if (event.lastError == null || event.lastError.critical) {
			updateFullscreenVisibility();
			updateTextLabels();
		}
	}

	@SuppressLint("NewApi")
	protected void updateFullscreenVisibility() 
	{
		boolean isError = (
				model.getLastError() != null && model.getLastError().critical);
		boolean showFullscreen = !isError;
		mButtonFullscreen.setVisibility(showFullscreen ? View.VISIBLE : View.INVISIBLE);

		final RelativeLayout.LayoutParams lpTextDuration = (RelativeLayout.LayoutParams) mTextDuration
				.getLayoutParams();
		// With the button shown, the duration label sits left of it; when hidden, the label is
		// pinned to the parent's right edge instead. Setting the other rule's anchor to 0 removes
		// it, so the two rules never apply together.
		if (showFullscreen) 
		{
			lpTextDuration.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lpTextDuration.addRule(RelativeLayout.LEFT_OF, mButtonFullscreen.getId());
		} else 
		{
			lpTextDuration.addRule(RelativeLayout.LEFT_OF, 0);
			lpTextDuration.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		mTextDuration.setLayoutParams(lpTextDuration);
	}

	public void onEvent(SeekToDVRStartEvent event) 
	{
		// Animates the thumb to the start over 400 ms, then calls onProgressChanged as if the user
		// had moved it so the position label follows; no SeekEvent is posted here.
		ObjectAnimator animator = ObjectAnimator.ofInt(mSeekbar, "progress", 0).setDuration(400);
		animator.addListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
				onProgressChanged(mSeekbar, 0, true);
			}
		});
		animator.start();
	}

	public void onEvent(SeekToDVRLiveEvent event) 
	{
		// Same as above but toward the live edge at getMax(), where DVR mode then shows "00:00".
		ObjectAnimator animator = ObjectAnimator.ofInt(mSeekbar, "progress", mSeekbar.getMax())
				.setDuration(400);
		animator.addListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
				onProgressChanged(mSeekbar, mSeekbar.getMax(), true);
			}
		});
		animator.start();
	}

	public void onEventMainThread(BufferFillChangeEvent event) 
	{
		if (!mSeekbar.isPressed()) 
		{
			int max = mSeekbar.getMax();
			float fakeBufferedValue = 0;
			// Secondary progress is the current progress plus the buffer percentage of the whole
			// range, capped at max. Example: max 600, progress 100 and bufferPercentage 25 give
			// 100 + 150 = 250.
			if (event.bufferPercentage > 0) 
			{
				fakeBufferedValue = mSeekbar.getProgress() + ((event.bufferPercentage / 100.f) * max);
			}
			if (fakeBufferedValue > max) 
			{
				fakeBufferedValue = max;
			}
			mSeekbar.setSecondaryProgress((int) fakeBufferedValue);
		}
	}

	public void onEventMainThread(FullscreenChangeEvent event) 
	{
		if (event.fullscreen) 
		{
			mButtonFullscreen.setImageResource(R.getId("drawable", "exit_full"));
		} else 
		{
			mButtonFullscreen.setImageResource(R.getId("drawable", "full"));
		}
	}

	public void onEventMainThread(DurationChangeEvent event) 
	{
		if (!mSeekbar.isPressed()) 
		{
			int max = event.duration;
			// A non-positive duration hides the seekbar and the duration label, and shows the
			// position label only when the model time is zero or more.
			if (max > 0) 
			{
				mSeekbar.setMax(max);
				int time = model.getTime();
				// The model time is applied only if it fits the new range; otherwise the previous
				// progress stays.
				if (time <= max) 
				{
					mSeekbar.setProgress(time);
				}
				mSeekbar.setEnabled(true);
				mSeekbar.setVisibility(View.VISIBLE);
				updateTextLabels();
			} else 
			{
				mSeekbar.setVisibility(View.INVISIBLE);
				mTextDuration.setVisibility(View.INVISIBLE);
				if (model.getTime() >= 0) 
				{
					mTextPosition.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void onEventMainThread(LiveModeChangeEvent event) 
	{
		updateTextLabels();
	}

	private void updateTextLabels() 
	{
		// Order of cases: a critical error hides all three widgets. Live with DVR shows "LIVE" and
		// the time behind live, while plain live shows "LIVE" in the position label alone.
		// On-demand media shows times only when the duration is positive and otherwise leaves the
		// labels untouched.
		boolean isError = (
				model.getLastError() != null && model.getLastError().critical);
		if (isError) 
		{
			mTextDuration.setVisibility(View.INVISIBLE);
			mTextPosition.setVisibility(View.INVISIBLE);
			mSeekbar.setVisibility(View.INVISIBLE);
		} else if (model.isLive()) 
		{
			if (model.isDvrEnabledAndSupported()) 
			{
				// Display a relative timeline (DVR)
				mTextDuration.setVisibility(View.VISIBLE);
				mTextDuration.setText("LIVE");
				mTextPosition.setVisibility(View.VISIBLE);
				int max = model.getDuration();
				int time = model.getTime();
				// The DVR position is the distance back from the live edge: duration 300 and time
				// 240 show "-01:00".
				if (time == max) {
					mTextPosition.setText("00:00");
				} else {
					mTextPosition.setText("-" + getStringFromSeconds(max - time));
				}
			} else 
			{
				// Just display LIVE
				mTextDuration.setVisibility(View.INVISIBLE);
				mTextDuration.setText("");
				mTextPosition.setVisibility(View.VISIBLE);
				mTextPosition.setText("LIVE");
			}
		} else 
		{
			if (model.getDuration() > 0) 
			{
				mTextDuration.setVisibility(View.VISIBLE);
				mTextDuration.setText(getStringFromSeconds(model.getDuration()));
				mTextPosition.setVisibility(View.VISIBLE);
				mTextPosition.setText(getStringFromSeconds(model.getTime()));
			}
		}
	}

	public void onEventMainThread(TimeChangeEvent event) 
	{
		// Plain live streams have no timeline, so time updates are used only for on-demand or DVR
		// playback.
		if (!model.isLive() || model.isDvrEnabledAndSupported()) 
		{
			if (!mSeekbar.isPressed()) 
			{
				int max = mSeekbar.getMax();
				int time = event.time;
				// A time of -1 hides the position label; a time beyond max is dropped without
				// changing the seekbar or the label.
				if (time == -1) 
				{
					mTextPosition.setVisibility(View.INVISIBLE);
				} else if (time <= max) 
				{
					mSeekbar.setProgress(time);
					if (model.isDvrEnabledAndSupported() && time == max) {
						mTextPosition.setText("00:00");
					} else if (model.isDvrEnabledAndSupported()) {
						mTextPosition.setText("-" + getStringFromSeconds(max - time));
					} else {
						mTextPosition.setText(getStringFromSeconds(time));
					}
					mTextPosition.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private String getStringFromSeconds(int seconds) {
		// Negative input shows as zero. Below one hour the result is mm:ss, e.g. 125 gives
		// "02:05"; from 3600 up it is h:mm:ss, e.g. 3725 gives 1 hour, 2 minutes and 5 seconds,
		// "1:02:05".
		if (seconds < 0) {
			seconds = 0;
		}

		int hrs = 0;
		int mins = seconds / 60;
		if (mins > 59) {
			hrs = seconds / 60 / 60;
			mins = seconds % 3600 / 60;
			seconds = seconds % 3600 % 60;
		} else {
			seconds = seconds % 60;
		}

		String sRes = "";

		if (hrs > 0) {
			sRes = String.format("%d:%02d:%02d", hrs, mins, seconds);
		} else {
			sRes = String.format("%02d:%02d", mins, seconds);
		}

		return sRes;
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				eventBus.post(new UITouchStartEvent());
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				eventBus.post(new UITouchEndEvent());
				break;
		}

		// Returning false leaves the touch unconsumed, so the seekbar drag and the button click
		// still get their own handling.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user moves and the simulated calls from the DVR animations update the label here;
		// programmatic setProgress from time events sets the label itself.
		if (fromUser) {

			int max = mSeekbar.getMax();

			if (model.isDvrEnabledAndSupported() && progress == max) {
				mTextPosition.setText("00:00");
			} else if (model.isDvrEnabledAndSupported()) {
				mTextPosition.setText("-" + getStringFromSeconds(max - progress));
			} else {
				mTextPosition.setText(getStringFromSeconds(progress));
			}

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// The model time is read before the seek is posted, so the interaction event carries both
		// the old and the new position, each scaled by 1000.
		int lastPosition = model.getTime();
		int position = seekBar.getProgress();
		eventBus.post(new SeekEvent(position));
		eventBus.post(new TriggerInteractionEvent("seek", position * 1000, lastPosition * 1000));

	}

	/**
	 * The activity is gone, so this view takes no further events.
	 */
	public void onEvent(ActivityDestroyEvent event) {
		eventBus.unregister(this);
	}
}
