/*
 * Shows an indicator image only while remote mode is on and the UI is disabled, and hides it with
 * GONE otherwise. The initial state is read from the Model singleton at construction. Each change
 * event supplies its own new value, and the other flag is taken from the model.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.logic.RemoteModeChangeEvent;
import de.sytedex.player.events.view.UiEnabledChangeEvent;
import de.sytedex.player.model.Model;

public class MinimizedAndRemoteIndicationMediator extends ImageView {

	private Model model;
	private EventBus eventBus;

	public MinimizedAndRemoteIndicationMediator(final Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()){
			this.model = Model.getInstance();
			eventBus = EventBus.getDefault();
			eventBus.register(this);

            updateVisibility(model.isRemoteMode(), model.isUiEnabled());
		}
	}

    public void onEventMainThread(RemoteModeChangeEvent event){
        updateVisibility(event.remoteMode, model.isUiEnabled() );
    }

    public void onEventMainThread(UiEnabledChangeEvent event){
        updateVisibility(model.isRemoteMode(), event.uiEnabled);
    }

    private void updateVisibility(boolean isRemote, boolean isUIEnabled){
        // Example: remote on with UI enabled gives GONE, while remote on with UI disabled gives
        // VISIBLE.
        setVisibility(isRemote && !isUIEnabled ? VISIBLE : GONE);
    }

	/**
	 * The activity is gone, so this view takes no further events.
	 */
	public void onEvent(ActivityDestroyEvent event) {
		eventBus.unregister(this);
	}
}
