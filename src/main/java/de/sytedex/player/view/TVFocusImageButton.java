package de.sytedex.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.utils.ViewHelper;

/**
 * Class extends the ImageButton and have additional features:
 * - can change the background drawable by ID
 * - react to media change events and change the appearance for live media
 */
public class TVFocusImageButton extends ImageButton {

    protected final String TAG = this.getClass().getName();
    private Model model;
    private EventBus eventBus;

    private boolean mIsLive;
    private String mBackgroundDrawableId;

    public TVFocusImageButton(Context context) {
        super(context);
        init();
    }

    public TVFocusImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVFocusImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each instance registers with the bus to get media changes.
     */
    private void init() {
        model = Model.getInstance();
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        // Set some defaults
        mIsLive = false;
    }

    /**
     * Requests focus to the correct view depends on the current visibility and direction
     * @param direction the focus direction
     * @param previouslyFocusedRect the previously focused rectangle
     * @return whether the focus was taken
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect){
        // A button that is not visible passes focus to its configured neighbour in the requested
        // direction.
        if(this.getVisibility() != VISIBLE){
            // Forward the request to an other view
            int nextElementID = 0;
            switch (direction){
                case View.FOCUS_LEFT:
                    nextElementID = getNextFocusLeftId();
                    break;
                case View.FOCUS_UP:
                    nextElementID = getNextFocusUpId();
                    break;
                case View.FOCUS_RIGHT:
                    nextElementID = getNextFocusRightId();
                    break;
                case View.FOCUS_DOWN:
                    nextElementID = getNextFocusDownId();
                    break;
            }

            // The search covers the whole activity, so the neighbour may belong to another
            // mediator.
            View foundView = model.getActivity().findViewById(nextElementID);

            if(foundView != null){
                // If the neighbour is also a hidden TVFocusImageButton, it forwards the request
                // again.
                return foundView.requestFocus(direction);
            }

        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Changes the background drawable to the given string id.
     * @param drawableId the drawable id
     */
    public void setBackgroundById(String drawableId){
        // Save the drawable id
        mBackgroundDrawableId = drawableId;
        // The background depends on both the drawable id and the live flag, so changing either
        // rebuilds it.
        updateBackground();
    }

    /* Events from the logic process */
    public void onEventMainThread(MediaChangeEvent event){
        // Save the live mode
        mIsLive = event.mediaCollection != null && event.mediaCollection.live;
        // Set the background
        updateBackground();
    }

    private void updateBackground(){
        setBackground(
                ViewHelper.getButtonBackgroundSelectorByDrawableId(mBackgroundDrawableId, mIsLive)
        );
    }

    /**
     * The activity is gone, so this view takes no further events.
     */
    public void onEvent(ActivityDestroyEvent event) {
        eventBus.unregister(this);
    }
}
