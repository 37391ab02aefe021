/*
 * TV variant of the control bar: it inflates the "_tv" version of the template and binds the
 * inherited position text, seek bar and duration text. It then positions the bar inside a safe
 * area computed from the model's view size and fullscreen flag. The margins are recomputed at
 * layout creation and on every size or fullscreen change.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import de.sytedex.player.events.view.FullscreenChangeEvent;
import de.sytedex.player.events.view.SizeChangeEvent;

public class TVControlBarMediator extends ControlBarMediator {
    private RelativeLayout mControlbarPositionContainer;

    public TVControlBarMediator(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates and creates the Layout.
     *
     * @param context  Context
     * @param template Template name for the view
     */
    @Override
    protected void createLayout(final Context context, String template) {

            //insert layout view for tv version
            LayoutInflater.from(context).inflate(R.getId("layout", template + "_tv"), this, true);
            // Load the font
            Typeface thescoFont = null;
            // Wrap in a try loader
            try {
                // If the font asset cannot be loaded, the exception is printed and the texts keep
                // their default typeface.
                thescoFont = Typeface.createFromAsset(model.getActivity().getAssets(), "fonts/thesco.ttf");
            } catch (Exception e) {
                e.printStackTrace();
            }
        //   "controlbarPositionContainer"
        mControlbarPositionContainer = this.findViewById(R.getId("id", "controlbarPositionContainer"));


        //pos
            mTextPosition = this.findViewById(R.getId("id", "textPosition"));
            mTextPosition.setOnTouchListener(this);
            if (thescoFont != null) {
                mTextPosition.setTypeface(thescoFont);
            }

            //slider
            mSeekbar = this.findViewById(R.getId("id", "seekBarCtrl"));
            mSeekbar.setOnTouchListener(this);
            mSeekbar.setOnSeekBarChangeListener(this);

            //duration
            mTextDuration = this.findViewById(R.getId("id", "textDuration"));
            mTextDuration.setOnTouchListener(this);
            if (thescoFont != null) {
                mTextDuration.setTypeface(thescoFont);
            }

        // Relies on mControlbarPositionContainer, found above, being set before the margins are
        // applied.
        updateSafeArea();
    }

    private void updateSafeArea(){
        // Adopt the whole layout to the safe area
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mControlbarPositionContainer.getLayoutParams();

        float width = model.getViewSize()[0];
        float height = model.getViewSize()[1];

        // Worked example for a 1920x1080 view: windowed, only the bottom margin is set, to
        // (1080-972)/2 = 54. In fullscreen the sides get (1920-1209.6)/2 = 355 after truncation
        // and the bottom gets (1080-756)/2 = 162. The top margin is always 0.
        if(!model.isFullscreen()){
            float paddingTB = (height- height *0.9f)/2f;
            lp.setMargins(0, 0, 0, (int) paddingTB);
        } else {
            float paddingLR = (width - width * 0.7f*0.9f)/2f;
            float paddingTB = (height - height * 0.7f)/2f;
            lp.setMargins((int) paddingLR, 0, (int) paddingLR, (int) paddingTB);
        }
        Log.d(TAG, String.format("Margins %d %d %d %d", lp.leftMargin, lp.topMargin,lp.rightMargin,lp.bottomMargin));
        mControlbarPositionContainer.setLayoutParams(lp);
    }

    @Override
    protected void updateFullscreenVisibility(){
        // Intentionally left empty
    }

    public void onEventMainThread(SizeChangeEvent event){
        updateSafeArea();
    }

    @Override
    public void onEventMainThread(FullscreenChangeEvent event){
        updateSafeArea();
    }

}
