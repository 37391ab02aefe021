/*
 * Shows a spinning-circle overlay while the shared model reports buffering, and hides it
 * otherwise. The view subscribes to the default EventBus when it is built. Each playing or
 * buffering change re-reads model.isBuffering() and passes through the overridden setVisibility,
 * which starts the rotation on imageKreis when the view is shown and clears it when hidden. An
 * activity-destroy event unsubscribes the view.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.logic.BufferingChangeEvent;
import de.sytedex.player.events.logic.PlayingChangeEvent;
import de.sytedex.player.model.Model;

/**
 * This view is displayed when the player is buffering. It contains an
 * animated circle.
 *
 */
public class BufferingMediator extends RelativeLayout {

    protected final String    TAG = getClass().getName();

    protected Model           model;

    protected EventBus        eventBus;

    protected ImageView       imageEins;

    protected ImageView       imageKreis;

    public BufferingMediator(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        // In the layout editor the model and event bus are not touched, so the view stays empty
        // there.
        if (isInEditMode()) {
            // Do nothing
        } else {
            model = Model.getInstance();
            eventBus = EventBus.getDefault();
            eventBus.register(this);

            createLayout(context, "nt_player_buffering");

            imageEins = findViewById(R.getId("id", "imageEins"));
            imageKreis = findViewById(R.getId("id", "imageKreis"));
            imageKreis.setDrawingCacheEnabled(true);
            imageKreis.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        }
    }

    protected void createLayout(final Context context, final String template) {
        LayoutInflater.from(context).inflate(R.getId("layout", template), this, true);
    }

    public void onEventMainThread(final PlayingChangeEvent event) {
        updateBufferingVisibility();
    }

    public void onEventMainThread(final BufferingChangeEvent event) {
        updateBufferingVisibility();
    }

    /**
     * Both event handlers end here and ignore their event payloads; the model alone decides
     * whether the overlay is shown.
     */
    private void updateBufferingVisibility() {
        setVisibility(model.isBuffering() ? VISIBLE : GONE);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Any value other than VISIBLE, whether GONE or INVISIBLE, stops the rotation, so a hidden
        // overlay keeps no running animation.
        if (visibility == VISIBLE) {
            createAnimation();
        } else {
            removeAnimation();
        }
        super.setVisibility(visibility);
    }

    private void removeAnimation() {
        imageKreis.clearAnimation();
    }

    private void createAnimation() {
        // A new animation is loaded on every show. The code sets a 1000 ms cycle at constant
        // speed, overriding whatever duration and interpolator the resource defines.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.getId("anim", "nt_buffering"));
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        // The fill flags keep the animated transform applied both before the start and after the
        // end.
        rotate.setFillAfter(true);
        rotate.setFillBefore(true);
        rotate.setFillEnabled(true);
        imageKreis.setAnimation(rotate);
    }

    /**
     * The activity is gone, so this view takes no further events.
     */
    public void onEvent(ActivityDestroyEvent event) {
        eventBus.unregister(this);
    }
}
