package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;

import de.sytedex.player.controller.TVRemoteController;
import de.sytedex.player.events.view.FocusInEvent;

/**
 * Class extends the {@link BufferingMediator}. In the {@link TVBufferingMediator} subclass a
 * {@link TVFocusImageButton} is added. This button takes the focus in the view and is passed to the
 * global TVRemoteController (singleton) to react to remote control navigation.
 */
public class TVBufferingMediator extends BufferingMediator {

    // TVFocusImageButton
    private TVFocusImageButton bufferingBGButton;

    /**
     * Layout setup happens in the createLayout override. If the parent constructor calls it, the
     * button field keeps its value only because it has no initializer.
     */
    public TVBufferingMediator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createLayout(Context context, String template) {
        // The TV layout name is the base template plus "_tv", e.g. "x" becomes "x_tv".
        super.createLayout(context,template + "_tv");
        bufferingBGButton = this.findViewById(R.getId("id", "bufferingBGButton"));

        // Registers the button so remote-control navigation can reach it.
        TVRemoteController.getInstance().addViewsForFullObservation(bufferingBGButton);
    }

    /* Events from the logic process */

    /**
     * A FocusInEvent was detected, focus the buffering button if it targets this view
     * @param event the focus event
     */
    public void onEventMainThread(FocusInEvent event){
        // Only the buffering focus target applies to this view; other values are ignored here.
        if(event.focusElement == FocusInEvent.FOCUS_ELEMENT_BUFFERING){
            bufferingBGButton.requestFocus();
        }
    }
}
