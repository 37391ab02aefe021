package de.sytedex.player.utils;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import de.sytedex.player.model.Model;
import de.sytedex.player.view.R;

/**
 * Helper methods for views.
 */
public class ViewHelper {
    private ViewHelper() {
    }

    /**
     * Focused state shows the icon over the live or VOD focus colour; other states show the icon
     * alone. Needs Model's activity to be set.
     */
    public static StateListDrawable getButtonBackgroundSelectorByDrawableId(String drawableId, boolean isLive) {
        Model model = Model.getInstance();
        Resources res = model.getActivity().getResources();

        int color;
        if (isLive) {
            color = res.getColor(R.getId("color",  "nt_button_focus_live"));
        } else {
            color = res.getColor(R.getId("color", "nt_button_focus_vod"));
        }

        Drawable background = new ColorDrawable(color);

        // the state list drawable contains all button states
        StateListDrawable sld = new StateListDrawable();

        if (drawableId != null) {
            int iconId = R.getId("drawable", drawableId);
            Drawable icon = res.getDrawable(iconId);

            // if the button state is focused we have to display a layer drawable with background and icon
            Drawable[] focusList = {background, icon};
            Drawable focusLayer = new LayerDrawable(focusList);

            // add focusLayer and icon to the state list drawable
            sld.addState(new int[]{android.R.attr.state_focused}, focusLayer);
            // An empty state set matches every state. It must follow the focused entry because the
            // first matching entry wins.
            sld.addState(new int[]{}, icon);
        } else {
            // no icon set, so we have to display the background instead of the icon
            sld.addState(new int[]{android.R.attr.state_focused}, background);
        }

        return sld;
    }
}
