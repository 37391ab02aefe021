/*
 * Shows or hides a poster image overlay on ShowPosterFrameChangeEvent, optionally after a delay.
 * It loads the preview image of the model's current media collection through ImageLoader. At most
 * one delayed change is pending, and a newer event cancels it, so the last event received decides
 * the final state. Touches on the overlay post UI touch start and end events, and bus delivery
 * stops after ActivityDestroyEvent.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.logic.ShowPosterFrameChangeEvent;
import de.sytedex.player.events.view.UITouchEndEvent;
import de.sytedex.player.events.view.UITouchStartEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.utils.ImageLoader;

public class PosterFrameMediator extends RelativeLayout implements View.OnTouchListener {

    private CountDownTimer mDelayedShowTimer;
	protected final String TAG = this.getClass().getName();
    private Model model;
    private EventBus eventBus;
    private ImageView posterFrame;

	public PosterFrameMediator(final Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()){
            model = Model.getInstance();
            eventBus = EventBus.getDefault();
            eventBus.register(this);

            //insert view layout
            LayoutInflater.from(context).inflate(R.getId("layout", "nt_player_posterframe"), this, true);
            posterFrame = this.findViewById(R.getId("id", "posterFrame"));

            this.setOnTouchListener(this);
		}
	}

    public void onEventMainThread(ShowPosterFrameChangeEvent event){
        if(mDelayedShowTimer != null){
            // Cancel the delayed show to override with the new state
            mDelayedShowTimer.cancel();
            mDelayedShowTimer = null;
        }

        // hideDelay is in milliseconds and applies to showing as well as hiding. With 0 the state
        // changes at once; any other value waits that long.
        if(event.hideDelay == 0){
            // Update directly when there is no timer
            internalHandleShowEvent(event);
        } else {
            // Create a timer for a delay
            mDelayedShowTimer = new CountDownTimer(event.hideDelay, event.hideDelay) {
                public void onTick(long millisUntilFinished) {
                    // nothing to do here
                }

                public void onFinish() {
                    // Clearing the field first marks that no change is pending any more before the
                    // state is applied.
                    mDelayedShowTimer = null;
                    internalHandleShowEvent(event);
                }
            }.start();
        }
    }

    private void internalHandleShowEvent(ShowPosterFrameChangeEvent event){
        if(event.showPosterFrame){
            setVisibility(VISIBLE);
            //show the posterframe
            if(model.getMediaCollection() != null){
                ImageLoader imgLoader = new ImageLoader(model.getActivity());
                imgLoader.DisplayImage(model.getMediaCollection().previewImage, posterFrame);
            } else {
                // Without a media collection the image is cleared, so an earlier poster does not
                // stay visible.
                posterFrame.setImageBitmap(null);
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //send ui inactivity reset event
                eventBus.post(new UITouchStartEvent());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                eventBus.post(new UITouchEndEvent());
                break;
        }
        // Returning false leaves the touch unconsumed by this listener, so the layout's own touch
        // handling still runs.
        return false;
    }

	/**
	 * The activity is gone, so this view takes no further events.
	 */
	public void onEvent(ActivityDestroyEvent event) {
		eventBus.unregister(this);
	}
}
