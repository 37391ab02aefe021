/*
 * Drives the five playback buttons of the main control area. It inflates their layout and turns
 * each click into control events plus a TriggerInteractionEvent on the default EventBus. It also
 * redraws icons and visibility whenever a model change event arrives. Every decision reads the
 * shared Model singleton rather than event payloads, so the event handlers only choose which
 * update helpers to run. Touches on any button post touch start and end events, and the view stops
 * receiving bus events after an ActivityDestroyEvent.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.logic.BufferingChangeEvent;
import de.sytedex.player.events.logic.CompleteChangeEvent;
import de.sytedex.player.events.logic.DVRSupportChangeEvent;
import de.sytedex.player.events.logic.DurationChangeEvent;
import de.sytedex.player.events.logic.ErrorChangeEvent;
import de.sytedex.player.events.logic.LiveModeChangeEvent;
import de.sytedex.player.events.logic.PauseEvent;
import de.sytedex.player.events.logic.PlayEvent;
import de.sytedex.player.events.logic.PlayingChangeEvent;
import de.sytedex.player.events.logic.SeekLeftEvent;
import de.sytedex.player.events.logic.SeekRightEvent;
import de.sytedex.player.events.logic.SeekToDVRLiveEvent;
import de.sytedex.player.events.logic.SeekToDVRStartEvent;
import de.sytedex.player.events.logic.SkipLeftEnabledChangeEvent;
import de.sytedex.player.events.logic.SkipRightEnabledChangeEvent;
import de.sytedex.player.events.logic.TimeChangeEvent;
import de.sytedex.player.events.view.UITouchEndEvent;
import de.sytedex.player.events.view.UITouchStartEvent;
import de.sytedex.player.model.Model;

public class MainControlsMediator extends RelativeLayout implements View.OnTouchListener {

	protected final String TAG = this.getClass().getName();
	protected Model model;
    public ImageButton mBtnSkipRight;
    public ImageButton mBtnSeekRight;
    public ImageButton mBtnPlayPause;
    public ImageButton mBtnSeekLeft;
    public ImageButton mBtnSkipLeft;
	protected EventBus eventBus;

	public MainControlsMediator(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview nothing is set up, so model, eventBus and all buttons stay
		// null there.
		if (!this.isInEditMode()){
			this.model = Model.getInstance();
			eventBus = EventBus.getDefault();
			// Unregistered again when the activity is destroyed.
			eventBus.register(this);
			// The layout is looked up by name through R.getId, and subclasses can override
			// createLayout to pick another template or add views.
			createLayout(context, "nt_player_maincontrols");
		}
	}

    /**
     * Inflates and creates the Layout.
     * @param context Context
     * @param template Template name for the view
     */
    protected void createLayout(final Context context, String template){
         //insert view layout
        LayoutInflater.from(context).inflate(R.getId("layout", template), this, true);

        // Each button gets this view as touch listener and its own click listener; because onTouch
        // returns false, the click still fires after the touch events are posted.
        mBtnSkipLeft = this.findViewById(R.getId("id", "btnSkipLeft"));
        mBtnSkipLeft.setOnTouchListener(this);

        mBtnSkipLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With DVR the left skip jumps to the start of the DVR window. Otherwise only an
                // interaction event is posted and no seek event, so moving to a previous item is
                // left to whoever handles "skipLeft".
                if(model.isDvrEnabledAndSupported()){
                    // skip to start
                    eventBus.post(new SeekToDVRStartEvent());
                    eventBus.post(new TriggerInteractionEvent("backToStart"));
                } else {
                    //skip to prev
                    eventBus.post(new TriggerInteractionEvent("skipLeft"));
                }
            }
        });

        mBtnSeekLeft = this.findViewById(R.getId("id", "btnSeekLeft"));
        mBtnSeekLeft.setOnTouchListener(this);

        mBtnSeekLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //seek left
                int lastPosition = model.getTime();
                eventBus.post(new SeekLeftEvent());
                eventBus.post(new TriggerInteractionEvent("seekLeft", model.getTime()*1000, lastPosition*1000));
            }
        });

        mBtnPlayPause = this.findViewById(R.getId("id", "btnPlayPause"));
        mBtnPlayPause.setOnTouchListener(this);

        mBtnPlayPause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Completed takes priority over playing: a finished item always posts PlayEvent
                // labelled "replay", matching the replay icon chosen in updatePlayPauseBtnState.
                if(model.isCompleted()){
                    //replay
                    eventBus.post(new PlayEvent());
                    eventBus.post(new TriggerInteractionEvent("replay"));
                } else if(model.isPlaying()){
                    //pause
                    eventBus.post(new PauseEvent());
                    eventBus.post(new TriggerInteractionEvent("pause"));
                } else {
                    //play
                    eventBus.post(new PlayEvent());
                    eventBus.post(new TriggerInteractionEvent("play"));
                }
            }
        });

        mBtnSeekRight = this.findViewById(R.getId("id", "btnSeekRight"));
        mBtnSeekRight.setOnTouchListener(this);

        mBtnSeekRight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //seek right
                int lastPosition = model.getTime();
                eventBus.post(new SeekRightEvent());
                eventBus.post(new TriggerInteractionEvent("seekRight", model.getTime()*1000, lastPosition*1000));
            }
        });


        mBtnSkipRight = this.findViewById(R.getId("id", "btnSkipRight"));
        mBtnSkipRight.setOnTouchListener(this);

        mBtnSkipRight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Mirror of the left skip: with DVR it seeks to the live edge, otherwise it only
                // reports "skipRight".
                if(model.isDvrEnabledAndSupported()){
                    //skip to live
                    eventBus.post(new SeekToDVRLiveEvent());
                    eventBus.post(new TriggerInteractionEvent("backToLive"));
                } else {
                    // skip to next
                    eventBus.post(new TriggerInteractionEvent("skipRight"));
                }
            }
        });
    }

    public void onEventMainThread(ErrorChangeEvent event){
        // A non-critical error leaves the buttons unchanged. A cleared error (null) or a critical
        // one re-evaluates the play/pause and seek buttons, which hide while a critical error is
        // present.
        if(event.lastError == null || event.lastError.critical){
            updatePlayPauseBtnState();
            updateSeekBtnVisibility();
        }
    }

    public void onEventMainThread(PlayingChangeEvent event){
        updatePlayPauseBtnState();
        updateSeekBtnVisibility();
    }

    public void onEventMainThread(BufferingChangeEvent event){
        updatePlayPauseBtnState();
    }

    public void onEventMainThread(CompleteChangeEvent event){
        updatePlayPauseBtnState();
    }

    /**
     * The skip buttons double as DVR start and live buttons, so their icons swap with DVR support
     * before visibility is recomputed.
     */
    public void onEventMainThread(DVRSupportChangeEvent event){
        //change skip buttons state
        if(model.isDvrEnabledAndSupported()) {
            mBtnSkipLeft.setImageResource(R.getId("drawable","live_start"));
            mBtnSkipRight.setImageResource(R.getId("drawable","live_live"));
        } else {
            mBtnSkipLeft.setImageResource(R.getId("drawable","prev"));
            mBtnSkipRight.setImageResource(R.getId("drawable","next"));
        }

        updateSkipBtnVisibility();
    }

    public void onEventMainThread(SkipLeftEnabledChangeEvent event){
        updateSkipBtnVisibility();
    }

    public void onEventMainThread(SkipRightEnabledChangeEvent event){
        updateSkipBtnVisibility();
    }

    public void onEventMainThread(LiveModeChangeEvent event){
        updateSeekBtnVisibility();
    }

    public void onEventMainThread(DurationChangeEvent event){
        updateSeekBtnVisibility();
    }

    /**
     * Time changes drive the position-dependent rules, which hide seek and skip buttons at the
     * start or end of the range.
     */
    public void onEventMainThread(TimeChangeEvent event){
        updateSeekBtnVisibility();
        updateSkipBtnVisibility();
    }


    protected void updatePlayPauseBtnState(){
        //play pause replay
        if(model.isCompleted()){
            mBtnPlayPause.setImageResource(R.getId("drawable","replay"));
        } else if(model.isPlaying()){
            mBtnPlayPause.setImageResource(R.getId("drawable","pause"));
        } else {
            mBtnPlayPause.setImageResource(R.getId("drawable","play"));
        }

        // INVISIBLE keeps the button's space in the layout while buffering or after a critical
        // error, so the neighbouring buttons do not shift.
        boolean hideButton = model.getLastError() != null && model.getLastError().critical;
        mBtnPlayPause.setVisibility(model.isBuffering() || hideButton ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Updates the visibility of the skip buttons depending on the DVR state, the skip left/right enabled
     * flags and a critical error in the model.
     */
    protected void updateSkipBtnVisibility(){
        boolean isError = model.getLastError() != null && model.getLastError().critical;

        boolean showSkipLeft;
        // In DVR mode visibility depends on position. At time 1 the left button is gone, and at
        // time 2 it shows. The right button shows until time reaches duration, for example it is
        // hidden at 600 of 600.
        if(model.isDvrEnabledAndSupported()){
            showSkipLeft = model.getTime() > 1;
        } else {
            showSkipLeft = model.isSkipLeftEnabled();
        }

        showSkipLeft = showSkipLeft && !isError;
        // GONE removes the skip button from the layout, unlike the seek buttons, which only become
        // INVISIBLE.
        mBtnSkipLeft.setVisibility(showSkipLeft ? VISIBLE : GONE);

        boolean showSkipRight;
        if(model.isDvrEnabledAndSupported()){
            showSkipRight = model.getTime() < model.getDuration();
        } else {
            showSkipRight = model.isSkipRightEnabled();
        }

        showSkipRight = showSkipRight && !isError;
        mBtnSkipRight.setVisibility(showSkipRight ? VISIBLE : GONE);
    }

    /**
     * Updates the visibility of the seek buttons.
     * In DVR mode the seek buttons are visible except at start pos and live pos.
     * The buttons are always hidden at live mode without DVR, in completed state and on a critical error.
     */
    private void updateSeekBtnVisibility() {
        // Seeking needs either DVR or non-live media, and is never offered after completion or on
        // a critical error.
        boolean showSeekLeftAndRight = model.isDvrEnabledAndSupported() || !model.isLive();
        showSeekLeftAndRight = showSeekLeftAndRight && !model.isCompleted();
        boolean isError = model.getLastError() != null && model.getLastError().critical;
        showSeekLeftAndRight = showSeekLeftAndRight && !isError;

        // Duration 0 hides both buttons. Otherwise left needs time above 0 (above 1 with DVR) and
        // right needs time below duration. Example: at time 0 of 120 only right shows, and at time
        // 120 of 120 only left shows.
        boolean showSeekLeft = showSeekLeftAndRight  && model.getTime() > 0 && model.getDuration() > 0;
        if (model.isDvrEnabledAndSupported()) {
            showSeekLeft = showSeekLeft && model.getTime() > 1;
        }
        boolean showSeekRight = showSeekLeftAndRight && model.getTime() < model.getDuration() && model.getDuration() > 0;

        mBtnSeekLeft.setVisibility(showSeekLeft ? VISIBLE : INVISIBLE);
        mBtnSeekRight.setVisibility(showSeekRight ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down, up and cancel are reported, and moves post nothing. Up and cancel both end
        // the touch, so a gesture interrupted by the system still sends an end event.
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
        // Returning false leaves the event unconsumed, so the button's own press handling and
        // click listener still run.
        return false;
    }

    /**
     * The activity is gone, so this view takes no further events.
     */
    public void onEvent(ActivityDestroyEvent event) {
        // Counterpart to the register call in the constructor; afterwards neither model change
        // events nor further ActivityDestroyEvents reach this view.
        eventBus.unregister(this);
    }
}
