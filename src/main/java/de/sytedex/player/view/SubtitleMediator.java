/*
 * Hosts the subtitle area: it inflates its layout and hands the safeArea container to an
 * EBUSubtitleController created with the view. It only posts to the default EventBus and never
 * registers, so it receives no bus events. onTouch reports down as a touch start and up or cancel
 * as a touch end, then returns false so the touch stays unconsumed.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import de.sytedex.player.controller.subtitle.EBUSubtitleController;
import de.sytedex.player.events.view.UITouchEndEvent;
import de.sytedex.player.events.view.UITouchStartEvent;

public class SubtitleMediator extends RelativeLayout implements View.OnTouchListener {

	protected final String TAG = this.getClass().getName();
    private EBUSubtitleController subtitleCtrl;
    private RelativeLayout safeArea;
    private EventBus eventBus;

	public SubtitleMediator(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview nothing is inflated and no controller is created.
		if (!this.isInEditMode()){

            eventBus = EventBus.getDefault();
            //insert view layout
            LayoutInflater.from(context).inflate(R.getId("layout", "nt_player_subtitle"), this, true);

            safeArea = this.findViewById(R.getId("id", "safeArea"));
            subtitleCtrl = new EBUSubtitleController(safeArea);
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
        return false;
    }
}
