/*
 * Builds the player overlay on top of the host activity and controls its visibility, placement,
 * fullscreen mode, screen orientation and the timed showing and hiding of its controls. Everything
 * reacts to events on the default EventBus. The constructor registers and inflates the layout, the
 * handlers read shared state from the Model singleton and post further requests, and a destroy
 * event unregisters the controller and drops its references. Touches on the overlay become touch
 * start and end events, which then post the fade requests and fade-block requests handled further
 * down in the same object. A showing flag and a hide timer for each control group, plus two block
 * flags, form the state that the fade handlers share.
 */
package de.sytedex.player.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.cordova.TriggerStatusEvent;
import de.sytedex.player.events.logic.PlayingChangeEvent;
import de.sytedex.player.events.view.FullscreenChangeEvent;
import de.sytedex.player.events.view.OrientationChangeEvent;
import de.sytedex.player.events.view.PositionChangeEvent;
import de.sytedex.player.events.view.RequestFadeBlockEvent;
import de.sytedex.player.events.view.RequestFadeControlBarEvent;
import de.sytedex.player.events.view.RequestFadeMainControlsEvent;
import de.sytedex.player.events.view.SizeChangeEvent;
import de.sytedex.player.events.view.UITouchEndEvent;
import de.sytedex.player.events.view.UITouchStartEvent;
import de.sytedex.player.events.view.UiEnabledChangeEvent;
import de.sytedex.player.events.view.VisibilityChangeEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.view.BufferingMediator;
import de.sytedex.player.view.ControlBarMediator;
import de.sytedex.player.view.MainControlsMediator;
import de.sytedex.player.view.R;
import de.sytedex.player.view.WidgetsBarMediator;

/**
 * Main View handler defining visibility of control elements
 * dimensions of view and overall rotation
 */
@SuppressWarnings("ResourceType")
public class ViewController implements View.OnTouchListener
{
    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------

    // logging helpers
    protected final String TAG = this.getClass().getName();

    // holder for the inflated player layout
    protected View view;

    // overlay shown while the view is animated
    protected View mViewPlayerOverlay;

    // pointer to main model
    protected Model model = Model.getInstance();

    // dispatcher for app-wide broadcasting
    protected EventBus eventBus = EventBus.getDefault();

    // the place where the player is embedded at runtime
    private LinearLayout mVideoContainer;

    // pointers to specific player control mediators
    protected WidgetsBarMediator mPlayerWidgetsBarMediator;

    /**
     * Center control group; it fades in and out on its own timer through the main-controls fade
     * request.
     */
    protected MainControlsMediator mPlayerMainControlsMediator;

    /**
     * Bottom bar; the control-bar fade request shows and hides it together with the widgets bar.
     */
    protected ControlBarMediator mPlayerControlBarMediator;

    /**
     * Buffering indicator; here it is only hidden at layout creation and released on destroy.
     */
    protected BufferingMediator mBufferingMediator;

    // holds states for showing/hiding main controls
    private boolean mMainControlsShowing = false;

    /**
     * Mirrors whether the widgets bar and control bar are currently shown. Each fade request
     * compares against it to choose between animating and only restarting the timer.
     */
    private boolean mControlBarsShowing = false;

    // holds timers for showing/hiding main controls
    private CountDownTimer mMainControlsTimer = null;

    /**
     * Pending auto-hide timer for the bars, or null when none is running. Each new request cancels
     * the old one first, so at most one is pending.
     */
    private CountDownTimer mControlBarsTimer = null;

    // holds states for blocking hiding main controls
    private boolean mBlockFadeMainControls = false;

    /**
     * While true, fade-out requests for the bars are ignored, but fade-in requests still pass.
     * Only a fade-block event sets it.
     */
    private boolean mBlockFadeControlBars = false;

    // ------------------------------------------------------------------------
    // Initialisation and destruction
    // ------------------------------------------------------------------------

    /**
     * Default constructor
     */
    public ViewController()
    {
        // register this object
        eventBus.register(this);

        // create overlay layout
        createLayout("nt_player_layout");
    }

    // ------------------------------------------------------------------------
    // Private / protected methods
    // ------------------------------------------------------------------------

    /**
     * Creates a layout view from XML
     */
    protected void createLayout(String theName)
    {
        // The model must already hold the activity when the controller is built, because inflating
        // and attaching the layout both use it.
        final Activity activity = model.getActivity();

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final RelativeLayout contentLayoutBase;

        // Inflated without a parent; the view gets its parent when it is added to the base layout
        // below.
        view = layoutInflater.inflate(R.getId("layout", theName), null);
        // Starts with zero width and height and hidden, so nothing shows until a position, size or
        // fullscreen event sets real bounds and a visibility event reveals it.
        view.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        view.setVisibility(View.GONE);
        // Every touch on the root view reaches onTouch, which turns it into bus events.
        view.setOnTouchListener(this);

        // base layout
        contentLayoutBase = new RelativeLayout(activity);

        // The RelativeLayout parent lets setDimension later cast the view's params and place it
        // with left and top margins.
        contentLayoutBase.addView(view);

        // The base spans the whole content area and sits above the existing content, so the
        // margins set in setDimension are measured from its top-left corner.
        activity.addContentView(contentLayoutBase, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // assign the container where the player gets embedded
        mVideoContainer = view.findViewById(R.getId("id", "videoPlayerContainer"));
        // Shared through the model so other code can reach the container the player is embedded
        // into.
        model.setVideoContainer(mVideoContainer);

        
        // assign the WidgetsBarMediator
        mPlayerWidgetsBarMediator = view.findViewById(R.getId("id", "playerWidgets"));
        // All four control groups and the overlay start hidden; the UI-enabled and fade handlers
        // decide later which of them appear.
        mPlayerWidgetsBarMediator.setVisibility(View.GONE);

        // assign the MainControlMediator
        mPlayerMainControlsMediator = view.findViewById(R.getId("id", "playerControls"));
        mPlayerMainControlsMediator.setVisibility(View.GONE);

        // assign the ControlBarMediator
        mPlayerControlBarMediator = view.findViewById(R.getId("id", "playerControlbar"));
        mPlayerControlBarMediator.setVisibility(View.GONE);

        // assign the BufferingMediator
        mBufferingMediator = view.findViewById(R.getId("id", "bufferingIndicator"));
        mBufferingMediator.setVisibility(View.GONE);

        // assign the OverlayView
        mViewPlayerOverlay = view.findViewById(R.getId("id", "viewPlayerOverlay"));
        // The overlay is made visible only while a show or hide animation of the whole view runs.
        mViewPlayerOverlay.setVisibility(View.GONE);
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------
    /**
     * Triggers on change of the visibility of the view; launches a transition animation
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(VisibilityChangeEvent theEvent)
    {
        // hide or show
        if (view != null && ((theEvent.visible && view.getVisibility() != View.VISIBLE)
                || (!theEvent.visible && view.getVisibility() != View.GONE)))
        {
            // Only reached when the requested state differs from the current one, so repeated
            // events with the same flag start no animation.
            Animation fadeInOutAnimation;

            // Show and hide use different animation resources, and their lengths come from the
            // model's blend-in and blend-out durations.
            fadeInOutAnimation = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", theEvent.visible ? "nt_playershow" : "nt_playerhide"));
            fadeInOutAnimation.setDuration(theEvent.visible
                    ? model.getUiBlendInDuration()
                    : model.getUiBlendOutDuration());

            // The listener ties the overlay's visibility to the animation: shown at its start,
            // hidden at its end.
            fadeInOutAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    mViewPlayerOverlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mViewPlayerOverlay.setVisibility(View.GONE);
                }

                // Nothing to do on repeat.
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });

            // The final visibility is set right after the animation starts, so getVisibility
            // already reports the new state to the next visibility event.
            view.startAnimation(fadeInOutAnimation);
            view.setVisibility(theEvent.visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Triggers on enabling / disabling of the UI
     * @param theEvent
     **/
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(UiEnabledChangeEvent theEvent)
    {
        // Disabling hides the widgets bar, main controls and control bar at once, without
        // animation; the buffering indicator is left as it is.
        if (!theEvent.uiEnabled)
        {
            mPlayerWidgetsBarMediator.setVisibility(View.GONE);
            mPlayerMainControlsMediator.setVisibility(View.GONE);
            mPlayerControlBarMediator.setVisibility(View.GONE);
            // Clearing both showing flags makes a later fade-in request count as a change, so the
            // controls animate back in.
            mControlBarsShowing = false;
            mMainControlsShowing = false;

        }
        else
        {
            // Audio mode holds only when a media collection exists and reports audio.
            boolean audioMode = model.getMediaCollection() != null && model.getMediaCollection().isAudio();

            // Controls appear at once in remote mode, in audio mode or when nothing is playing.
            // During video playback they stay hidden until a fade-in request arrives.
            if (model.isRemoteMode() || audioMode || !model.isPlaying())
            {
                mPlayerWidgetsBarMediator.setVisibility(View.VISIBLE);
                mPlayerMainControlsMediator.setVisibility(View.VISIBLE);
                mPlayerControlBarMediator.setVisibility(View.VISIBLE);
                // With the flags set to true, the next fade-in request only restarts the hide
                // timers instead of animating again.
                mControlBarsShowing = true;
                mMainControlsShowing = true;
            }
        }
    }

    /**
     * Triggers on change of the playing state; shows the controls and blocks hiding them while not playing
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(PlayingChangeEvent theEvent)
    {
        // Ignored while the UI is disabled.
        if (model.isUiEnabled())
        {
            // Posted before the fade requests so the block flags are in place when those requests
            // are handled. Stopping playback blocks both fade-outs and keeps the controls up;
            // starting playback lifts the block.
            eventBus.post(new RequestFadeBlockEvent(!theEvent.playing, !theEvent.playing));
            // Both groups are then asked to fade in. While playback runs, this shows them and
            // starts the hide timers; with a delay of 3000 ms they hide three seconds later.
            eventBus.post(new RequestFadeControlBarEvent(true));
            eventBus.post(new RequestFadeMainControlsEvent(true));
        }
    }

    /**
     * Triggers on change of the Layouts Dimension
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(SizeChangeEvent theEvent)
    {
        // In fullscreen the view keeps its match-parent bounds; the model's position and size are
        // applied again when fullscreen ends.
        if (!model.isFullscreen())
        {
            // The new size is combined with the position the model currently holds.
            setDimension(model.getViewPosition(), theEvent.size);
        }
    }

    /**
     * Triggers on change of the Layouts Position
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(PositionChangeEvent theEvent)
    {
        if (!model.isFullscreen())
        {
            // The new position is combined with the size the model currently holds.
            setDimension(theEvent.position, model.getViewSize());
        }
    }

    /**
     * Triggers on change of the fullscreen state
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(FullscreenChangeEvent theEvent)
    {
        // Entering fullscreen is skipped while the view is hidden. Leaving fullscreen always runs,
        // so the window flags and orientation are reset either way.
        final Activity activity = model.getActivity();
        int uiOptions;

        // enter fullscreen only if view is shown
        if(!model.isViewVisible() && theEvent.fullscreen) return;

        // get decorView
        View decorView = activity.getWindow().getDecorView();

        // On entry, position {0, 0} and size {MATCH_PARENT, MATCH_PARENT} make setDimension
        // stretch the view over the whole base layout with no margins.
        if (theEvent.fullscreen)
        {
            final int[] newPosition = {0, 0};
            final int[] newSize = {ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT};

            // update scope
            setDimension(newPosition, newSize);

            // hide statusbar
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The fullscreen flag is added and force-not-fullscreen cleared, because the exit path
            // below sets the opposite pair.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // hide navigation bar
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            // hide status bar on 4.1+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                // The options are combined bit by bit: navigation is hidden on every level, the
                // status bar from API 16, and immersive sticky from API 19, so bars the user
                // swipes in hide again on their own.
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            // extend to fullscreen on Android Kit Kat 4.4
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // Applied to the decor view, which covers the whole window.
            decorView.setSystemUiVisibility(uiOptions);

            // Phones are locked to landscape; tablets keep their current orientation.
            if (!isTablet(activity))
            {
                // Reverse landscape stored in the model is kept so the picture is not flipped on
                // entry; any other stored value maps to ordinary landscape.
                if (model.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                else
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
        else
        {
            // set location etc.
            setDimension(model.getViewPosition(), model.getViewSize());

            // reset fullscreen & hide status bar mode
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // Exit reverses the flag pair set on entry.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // reset hidden UI mode (sticky etc.)
            uiOptions = 0;
            // Zero clears every system UI flag set on entry, which brings the status and
            // navigation bars back.
            decorView.setSystemUiVisibility(uiOptions);

            // force portrait orientation on phones
            if (!isTablet(activity))
            {
                // Phones return to portrait when leaving fullscreen.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // propagate event to cordova
        eventBus.post(new TriggerStatusEvent("fullscreenEnabled", theEvent.fullscreen));
    }

    /**
     * Triggers on change of the orientation state
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(OrientationChangeEvent theEvent)
    {
        // Tablets are not handled. On phones, device rotation is followed only inside fullscreen
        // and only between the two landscape orientations.
        final Activity activity = model.getActivity();

        // no handling in tablet mode
        if (isTablet(activity)) return;

        if (model.isFullscreen())
        {
            // Turning a phone from landscape to reverse landscape in fullscreen swaps the
            // requested orientation; a portrait event is ignored there.
            if (theEvent.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || theEvent.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            {
                activity.setRequestedOrientation(theEvent.orientation);
            }
        }
        else if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            // Outside fullscreen, portrait is requested only when it isn't already set, so
            // repeated events make no further requests.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Intercepts UITouchStartEvent; blocks hiding MainControls and ControlBar
     *
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(UITouchStartEvent theEvent)
    {
        // During buffering the touch start is swallowed: cancelling delivery keeps later
        // subscribers from receiving it, and no fade requests are posted.
        if (model.isBuffering())
        {
            eventBus.cancelEventDelivery(theEvent);
        }
        else if (model.isPlaying())
        {
            // While playing, the controls fade in first and then both fade-outs are blocked, so
            // the controls stay visible as long as the finger is down, even if a hide timer runs
            // out. When playback is stopped, nothing is posted here.
            eventBus.post(new RequestFadeControlBarEvent(true));
            eventBus.post(new RequestFadeMainControlsEvent(true));
            eventBus.post(new RequestFadeBlockEvent(true, true));
        }
    }

    /**
     * Intercepts UITouchEndEvent; allows hiding MainControls and ControlBar again
     *
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(UITouchEndEvent theEvent)
    {
        // Same buffering rule as for the touch start.
        if (model.isBuffering())
        {
            eventBus.cancelEventDelivery(theEvent);
        }
        else if (model.isPlaying())
        {
            // Unblocking comes before the fade-in requests, which restart the hide timers, so the
            // controls disappear one full delay after the finger lifts.
            eventBus.post(new RequestFadeBlockEvent(false, false));
            eventBus.post(new RequestFadeControlBarEvent(true));
            eventBus.post(new RequestFadeMainControlsEvent(true));
        }
    }

    /**
     * Allows defining blocking / unblocking showing / hiding of a given mediator
     *
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(RequestFadeBlockEvent theEvent)
    {
        // Both flags are replaced at once; there is no update for a single group, so each poster
        // must state both values.
        mBlockFadeControlBars = theEvent.blockControlBars;
        mBlockFadeMainControls = theEvent.blockMainControls;
    }

    /**
     * Defines showing / hiding of the mediator with the main controls
     *
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(RequestFadeMainControlsEvent theEvent)
    {
        // Every fade-in passes this gate, and fade-outs pass only while unblocked. With the block
        // set, a timer's hide request is dropped here and the controls stay up.
        if (!mBlockFadeMainControls || theEvent.fadeIn)
        {
            boolean audioMode = (model.getMediaCollection() != null && model.getMediaCollection().isAudio());

            // In remote or audio mode the controls never hide, so only fade-in requests go on.
            if ((model.isRemoteMode() || audioMode) && !theEvent.fadeIn) return;
            // Nothing changes while the UI is disabled.
            if (!model.isUiEnabled()) return;

            // The same delay is read for each request, so a change in the model applies from the
            // next timer on.
            final int delay = model.getUiHideDelay();

            // When the request matches the current state, nothing animates and only the hide timer
            // restarts. With a delay of 3000 ms, fade-ins at 0 ms and 2000 ms hide the controls at
            // 5000 ms.
            if (mMainControlsShowing == theEvent.fadeIn)
            {
                if (mMainControlsTimer != null)
                {
                    mMainControlsTimer.cancel();
                    mMainControlsTimer = null;
                }
                // Both arguments are the delay and onTick is empty, so only onFinish matters, and
                // it fires once after the delay.
                mMainControlsTimer = new CountDownTimer(delay, delay)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    @Override
                    public void onFinish()
                    {
                        // Cleared first, so the hide path that follows finds no pending timer.
                        mMainControlsTimer = null;

                        // While the quality picker is open, the timer ends without hiding and
                        // without restarting, and the controls stay up until the next request.
                        if (!model.isQualityPickerOpened())
                        {
                            // Calls the handler directly instead of posting, so this hide request
                            // doesn't reach other subscribers; it still passes the block and mode
                            // checks above.
                            onEventMainThread(new RequestFadeMainControlsEvent(false));
                        }
                    }
                }.start();
            }
            else
            {
                // The state flips before the animation, so a request that arrives during the
                // animation is compared with the new state.
                mMainControlsShowing = theEvent.fadeIn;

                // Any pending timer from the old state is dropped before starting over.
                if (mMainControlsTimer != null)
                {
                    mMainControlsTimer.cancel();
                    mMainControlsTimer = null;
                }

                if (theEvent.fadeIn)
                {
                    fadeInMainControls();
                    // The model's UI-showing flag follows only the main controls, not the bars.
                    model.setUiShowing(true);

                    // Every fade-in schedules its own hide after the delay.
                    mMainControlsTimer = new CountDownTimer(delay, delay)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                        }

                        @Override
                        public void onFinish()
                        {
                            mMainControlsTimer = null;
                            if (!model.isQualityPickerOpened())
                            {
                                onEventMainThread(new RequestFadeMainControlsEvent(false));
                            }
                        }
                    }.start();
                }
                else
                {
                    // A fade-out leaves no timer running.
                    fadeOutMainControls();
                    model.setUiShowing(false);
                }
            }
        }
    }

    /**
     * performs fading Main Controls out with animation
     */
    protected void fadeOutMainControls()
    {
        // Disabled before the fade-out animation starts, so the controls stop responding while
        // they leave.
        mPlayerMainControlsMediator.setEnabled(false);

        final Animation controlFadeOut;

        controlFadeOut = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", "nt_playercontrolsfadeout"));

        mPlayerMainControlsMediator.startAnimation(controlFadeOut);
        // Visibility is set right after startAnimation, so the view's state matches the showing
        // flag as soon as this returns.
        mPlayerMainControlsMediator.setVisibility(View.GONE);
    }

    /**
     * performs fading Main Controls in with animation
     */
    protected void fadeInMainControls()
    {
        // Enabled before the animation starts, so the controls are usable while they fade in.
        mPlayerMainControlsMediator.setEnabled(true);

        final Animation controlFadeIn;

        controlFadeIn = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", "nt_playercontrolsfadein"));

        mPlayerMainControlsMediator.startAnimation(controlFadeIn);
        mPlayerMainControlsMediator.setVisibility(View.VISIBLE);
    }

    /**
     * Defines showing / hiding of the mediator with the control bars
     * @param theEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(RequestFadeControlBarEvent theEvent)
    {
        // Same gate, mode checks and timer scheme as for the main controls, applied to the widgets
        // bar and control bar together.
        if (!mBlockFadeControlBars || theEvent.fadeIn)
        {
            boolean audioMode = (model.getMediaCollection() != null && model.getMediaCollection().isAudio());

            if ((model.isRemoteMode() || audioMode) && !theEvent.fadeIn) return;
            if (!model.isUiEnabled()) return;

            final int delay = model.getUiHideDelay();

            // When the request matches the current state, only the timer restarts.
            if (mControlBarsShowing == theEvent.fadeIn)
            {
                if (mControlBarsTimer != null)
                {
                    mControlBarsTimer.cancel();
                    mControlBarsTimer = null;
                }

                // The bars' timer only hides them; it never touches the model's UI-showing flag.
                mControlBarsTimer = new CountDownTimer(delay, delay)
                {

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    @Override
                    public void onFinish()
                    {
                        mControlBarsTimer = null;
                        if (!model.isQualityPickerOpened())
                        {
                            // Unlike the main-controls timer, this one posts its hide request on
                            // the bus, so every subscriber gets it and it returns here on the main
                            // thread.
                            eventBus.post(new RequestFadeControlBarEvent(false));
                        }
                    }
                }.start();
            }
            else
            {
                // As with the main controls, the flag flips before any animation.
                mControlBarsShowing = theEvent.fadeIn;

                if (mControlBarsTimer != null)
                {
                    mControlBarsTimer.cancel();
                    mControlBarsTimer = null;
                }

                if (theEvent.fadeIn)
                {
                    fadeInControlBar();

                    mControlBarsTimer = new CountDownTimer(delay, delay)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {

                        }

                        @Override
                        public void onFinish()
                        {
                            mControlBarsTimer = null;
                            if (!model.isQualityPickerOpened())
                            {
                                eventBus.post(new RequestFadeControlBarEvent(false));
                            }
                        }
                    }.start();
                }
                else
                {
                    fadeOutControlBar();
                }

            }

        }
    }

    /**
     * performs fading Control Bar out  with animation
     */
    protected void fadeOutControlBar()
    {
        // The widgets bar leaves through the top and the control bar through the bottom. Each is
        // disabled before its animation and hidden right after starting it.
        mPlayerWidgetsBarMediator.setEnabled(false);

        final Animation controlBarMoveOutTop;

        controlBarMoveOutTop = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", "nt_controlbar_move_out_top"));

        mPlayerWidgetsBarMediator.startAnimation(controlBarMoveOutTop);
        mPlayerWidgetsBarMediator.setVisibility(View.GONE);

        mPlayerControlBarMediator.setEnabled(false);

        final Animation controlBarMoveOutBottom;

        controlBarMoveOutBottom = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", "nt_controlbar_move_out_bottom"));

        mPlayerControlBarMediator.startAnimation(controlBarMoveOutBottom);
        mPlayerControlBarMediator.setVisibility(View.GONE);
    }

    /**
     * performs fading Control Bar in  with animation
     */
    protected void fadeInControlBar()
    {
        // Mirror of fadeOutControlBar: the widgets bar enters from the top and the control bar
        // from the bottom, each enabled before its animation.
        mPlayerWidgetsBarMediator.setEnabled(true);

        final Animation controlBarMoveInTop;

        controlBarMoveInTop = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", "nt_controlbar_move_in_top"));

        mPlayerWidgetsBarMediator.startAnimation(controlBarMoveInTop);
        mPlayerWidgetsBarMediator.setVisibility(View.VISIBLE);

        mPlayerControlBarMediator.setEnabled(true);

        final Animation controlBarMoveInBottom;

        controlBarMoveInBottom = AnimationUtils.loadAnimation(model.getActivity(), R.getId("anim", "nt_controlbar_move_in_bottom"));

        mPlayerControlBarMediator.startAnimation(controlBarMoveInBottom);
        mPlayerControlBarMediator.setVisibility(View.VISIBLE);

    }

    /**
     * Helper to set the LayoutParams of the view
     *
     * @param thePosition position
     * @param theSize     dimensions
     */
    protected void setDimension(int[] thePosition, int[] theSize)
    {
        // Does nothing before the layout exists or after destroy has cleared the view.
        if (view != null)
        {
            final int width;
            final int height;
            // The arrays are read as {width, height} and {left, top}, so each needs at least two
            // entries. Size {640, 360} at position {0, 120} gives a 640 by 360 pixel view 120
            // pixels below the top of the base layout.
            width = theSize[0];
            height = theSize[1];

            final RelativeLayout.LayoutParams layoutParams;
            // The cast holds because createLayout gave the view RelativeLayout params and a
            // RelativeLayout parent.
            layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // MATCH_PARENT may be passed as width or height, as the fullscreen handler does.
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.leftMargin = thePosition[0];
            layoutParams.topMargin = thePosition[1];

            // Setting the params again requests a new layout pass with the changed values.
            view.setLayoutParams(layoutParams);
        }
    }

    // ------------------------------------------------------------------------
    // Interfaces
    // ------------------------------------------------------------------------

    /**
     * handling touches on the View
     * @param theView
     * @param theEvent
     * @return always true; the touch is consumed
     */
    @Override
    public boolean onTouch(View theView, MotionEvent theEvent)
    {
        // Only a plain down, up and cancel are handled; other actions post nothing.
        switch (theEvent.getAction())
        {
            // The first finger down starts the touch; the touch-start handler then blocks hiding
            // until the matching end.
            case MotionEvent.ACTION_DOWN:
                eventBus.post(new UITouchStartEvent());
                break;

            // Only a completed tap also reports an interaction named "stage" through the bus.
            case MotionEvent.ACTION_UP:
                eventBus.post(new UITouchEndEvent());
                eventBus.post(new TriggerInteractionEvent("stage"));
                break;

            case MotionEvent.ACTION_CANCEL:
                // A gesture taken over by a parent ends the touch without a tap.
                eventBus.post(new UITouchEndEvent());
                break;
        }

        // Returning true keeps the rest of the gesture coming here, which is needed to see the up
        // and cancel actions.
        return true;
    }

    /**
     * returns true if device is a tablet; false if not
     * @param context
     * @return
     */
    private boolean isTablet(Context context)
    {
        // Masks out the screen size class: large and extra-large count as tablets, small and
        // normal as phones.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Triggers on destroy requests from the main controller; Cleans up all allocations
     * @param theEvent
     */
    public void onEvent(ActivityDestroyEvent theEvent)
    {
        // Unregistered first, so no further event reaches the handlers once the fields below are
        // cleared.
        eventBus.unregister(this);
        eventBus = null;
        model = null;

        view = null;

        mPlayerWidgetsBarMediator = null;
        mPlayerMainControlsMediator = null;
        mPlayerControlBarMediator = null;
        mBufferingMediator = null;

        mMainControlsShowing = false;
        mControlBarsShowing = false;

        // Pending timers are cancelled so that their onFinish, which reads the model and the bus,
        // never runs on the cleared fields.
        if(mMainControlsTimer != null)mMainControlsTimer.cancel();
        mMainControlsTimer = null;

        if(mControlBarsTimer != null)mControlBarsTimer.cancel();
        mControlBarsTimer = null;

        // The block flags, like the showing flags above, return to their initial values.
        mBlockFadeMainControls = false;
        mBlockFadeControlBars = false;
        
    }
}
