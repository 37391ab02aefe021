/*
 * A bar of player controls (a minimize button, a subtitle toggle and a quality spinner) inflated
 * from a named layout and kept in step with the shared Model through EventBus events. The
 * constructor registers with the bus and builds the layout; main-thread event handlers then
 * recompute each control's visibility from the model's error, media and flag state, and refresh
 * the spinner when qualities or remote mode change. User actions flow the other way: clicks and
 * spinner picks update the model and post TriggerInteractionEvents, and touches on any control
 * post touch start and end events. Selections the code makes itself are told apart from user picks
 * through mPreventSpinnerUpdateFor. Registration lasts until an ActivityDestroyEvent arrives.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.cordova.TriggerStatusEvent;
import de.sytedex.player.events.logic.ErrorChangeEvent;
import de.sytedex.player.events.logic.MediaChangeEvent;
import de.sytedex.player.events.logic.MinimizeEnabledChangeEvent;
import de.sytedex.player.events.logic.QualityChangeEvent;
import de.sytedex.player.events.logic.RemoteModeChangeEvent;
import de.sytedex.player.events.logic.SubtitleActiveChangeEvent;
import de.sytedex.player.events.logic.SubtitleEnabledChangeEvent;
import de.sytedex.player.events.view.RequestFadeControlBarEvent;
import de.sytedex.player.events.view.RequestFadeMainControlsEvent;
import de.sytedex.player.events.view.UITouchEndEvent;
import de.sytedex.player.events.view.UITouchStartEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.model.dto.QualityDTO;

import java.util.ArrayList;
import java.util.List;

public class WidgetsBarMediator extends RelativeLayout implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    /* Types
    ------------------------------------------------------------------------------------------- */

    private static class CustomAdapter<T> extends ArrayAdapter<T> {

        public CustomAdapter(Context context, int textViewResourceId, List<T> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Only the collapsed spinner view loses its text; dropdown rows are left to ArrayAdapter
         * and still show each quality's label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(android.R.id.text1)).setText("");
            return view;
        }
    }

    /* -------------------------------------------------------------------------------------------
    Vars
    ------------------------------------------------------------------------------------------- */

    protected final String TAG = getClass().getName();
    protected Model model;
    protected EventBus eventBus;

    /* Elements
    ------------------------------------------------------------------------------------------- */

    protected Spinner qualitySpinner;
    /**
     * Backing list handed to qualityDataAdapter; it is refilled in place, so the adapter sees new
     * entries after notifyDataSetChanged.
     */
    protected ArrayList<QualityDTO> qualityDataAdapterList;
    protected CustomAdapter<QualityDTO> qualityDataAdapter;
    protected ImageButton mBtnMinimize;
    protected ImageButton mBtnSubtitle;

    /* Values
    ------------------------------------------------------------------------------------------- */

    private int mLastKnownGoodQualities = 0;
    /**
     * Spinner position of a selection the code is about to make itself; onItemSelected ignores the
     * callback for this position. Stays -1 until the spinner is built.
     */
    private int mPreventSpinnerUpdateFor = -1;

    /* -------------------------------------------------------------------------------------------
    Init
    ------------------------------------------------------------------------------------------- */

    public WidgetsBarMediator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor's preview no model, bus or layout is set up, so the view stays
        // empty.
        if(!isInEditMode()) {
            model = Model.getInstance();
            eventBus = EventBus.getDefault();
            eventBus.register(this);

            // setup layout
            boolean showBtnMinimize = true;
            boolean showBtnSubtitle = true;
            boolean showQualitySpinner = true;
            // All three controls are enabled here; createLayout is protected, so a subclass can
            // pass another template or leave controls out.
            createLayout(context, "nt_player_widgets", showBtnMinimize, showBtnSubtitle, showQualitySpinner);
        }
    }

    protected void createLayout(Context context, String template, boolean withBtnMinimize, boolean withBtnSubtitle, boolean withQualitySpinner) {
        // inflate layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.getId("layout", template), WidgetsBarMediator.this, true);

        // minimize button
        if(withBtnMinimize) {
            mBtnMinimize = findViewById(R.getId("id", "btnMinimize"));
            mBtnMinimize.setOnTouchListener(this);
            mBtnMinimize.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventBus.post(new TriggerInteractionEvent("minimize"));
                }
            });
            // Initial visibility follows only the minimize flag; errors are taken into account
            // once updateMinimizeVisibility runs.
            mBtnMinimize.setVisibility(model.isMinimizeEnabled() ? VISIBLE : GONE);
        }

        // subtitle button
        if(withBtnSubtitle) {
            mBtnSubtitle = findViewById(R.getId("id", "btnSubtitle"));
            mBtnSubtitle.setOnTouchListener(this);
            mBtnSubtitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is flipped before posting, so the event carries the new subtitle
                    // state.
                    model.setSubtitleActive(!model.isSubtitleActive());
                    eventBus.post(new TriggerInteractionEvent("subtitle", model.isSubtitleActive()));
                }
            });
        }

        // quality spinner
        if(withQualitySpinner) {
            qualitySpinner = findViewById(R.getId("id", "qualitySpinner"));
            qualitySpinner.setOnItemSelectedListener(this);
            qualitySpinner.setOnTouchListener(this);
            // Off TV, the layout's spinner must be a VerboseSpinner for this cast; its open and
            // close callbacks track whether the quality picker is open.
            if(!model.isRunningOnTV()) {
                ((VerboseSpinner) qualitySpinner).setSpinnerEventsListener(new VerboseSpinner.OnSpinnerEventsListener() {
                    @Override
                    public void onSpinnerOpened() {
                        model.setQualityPickerOpened(true);
                    }
                    @Override
                    public void onSpinnerClosed() {
                        // Closing the picker also posts fade requests for the main controls and
                        // the control bar.
                        model.setQualityPickerOpened(false);
                        eventBus.post(new RequestFadeMainControlsEvent(true));
                        eventBus.post(new RequestFadeControlBarEvent(true));
                    }
                });
            }
            // Matches the placeholder's position 0, so the onItemSelected the spinner fires after
            // getting its adapter does not set a quality.
            mPreventSpinnerUpdateFor = 0;
            qualityDataAdapterList = new ArrayList<QualityDTO>();
            // A single placeholder of unknown quality holds the spinner until updateQualitySpinner
            // fills in the real qualities.
            qualityDataAdapterList.add(new QualityDTO(QualityDTO.QUALITY_UNKNOWN, ""));
            qualityDataAdapter = new CustomAdapter<QualityDTO>(model.getActivity(), android.R.layout.simple_spinner_item, qualityDataAdapterList);
            qualityDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            qualitySpinner.setAdapter(qualityDataAdapter);
        }
    }

    /* -------------------------------------------------------------------------------------------
    Events
    ------------------------------------------------------------------------------------------- */

    public void onEventMainThread(ErrorChangeEvent event) {
        // Acts when the error clears (null) or is critical; a non-critical error leaves the
        // controls as they are.
        if(event.lastError == null || event.lastError.critical) {
            updateSubtitleVisibility();
            updateMinimizeVisibility();
            updateSettingsVisibility();
        }
    }

    protected void updateSettingsVisibility() {
        boolean isError = model.getLastError() != null && model.getLastError().critical;
        boolean containsMoreThanOneQuality;
        try {
            // A null quality list makes size() throw, which is caught below and counts as not
            // having more than one quality.
            containsMoreThanOneQuality = model.getMediaCollection() != null && model.getMediaCollection().getAvailableQualities().size() > 1;
        }
        catch(NullPointerException e2) {
            containsMoreThanOneQuality = false;
        }
        // Example: two qualities and no critical error show the spinner; a single quality hides
        // it, since there is nothing to pick.
        qualitySpinner.setVisibility(isError || !containsMoreThanOneQuality ? GONE : VISIBLE);
    }

    public void onEventMainThread(MinimizeEnabledChangeEvent event) {
        updateMinimizeVisibility();
    }

    public void onEventMainThread(SubtitleEnabledChangeEvent event) {
        updateSubtitleVisibility();
    }

    public void onEventMainThread(SubtitleActiveChangeEvent event) {
        updateSubtitleVisibility();
    }

    public void onEventMainThread(MediaChangeEvent event) {
        Log.d(TAG, "WidgetsBarMediator / MediaChangeEvent");
        // Reset so the next updateQualitySpinner rebuilds the list even when the new media has as
        // many valid qualities as the old; only a count of 0 would match and skip the rebuild.
        mLastKnownGoodQualities = 0;
        // With no media collection the spinner keeps its previous visibility.
        if(event.mediaCollection != null){
            updateSettingsVisibility();
        }

        updateSubtitleVisibility();
    }

    protected void updateMinimizeVisibility() {
        boolean isError = model.getLastError() != null && model.getLastError().critical;
        // A critical error hides the button even when minimizing is enabled.
        mBtnMinimize.setVisibility(!isError && model.isMinimizeEnabled() ? VISIBLE : GONE);
    }

    protected void updateSubtitleVisibility() {
        boolean isError = model.getLastError() != null && model.getLastError().critical;
        // The button shows only with no critical error, subtitles enabled, the button allowed, and
        // the current media present and a video.
        boolean showSubtitles = !isError && model.isSubtitleEnabled() && model.isShowSubtitleButton() && model.getMediaCollection() != null && model.getMediaCollection().isVideo();
        // The icon follows the active state even while the button is hidden, so it is right when
        // the button reappears.
        mBtnSubtitle.setImageResource(model.isSubtitleActive() ? R.getId("drawable", "text_a"): R.getId("drawable", "text"));
        mBtnSubtitle.setVisibility(showSubtitles ? VISIBLE : GONE);
    }

    public void onEventMainThread(QualityChangeEvent event) {
        updateQualitySpinner();
    }

    public void onEventMainThread(RemoteModeChangeEvent event) {
        // The valid quality count depends on remote mode, so a mode change can require a rebuilt
        // list.
        updateQualitySpinner();
    }

    protected void updateQualitySpinner() {

        // anything there?
        if(model.getMediaCollection() == null || model.getActiveQuality() == null) {
            return;
        }

        // update quality list if necessary
        int numValidQualities = model.getMediaCollection().getNumValidQualities(model.isRemoteMode());
        if(numValidQualities != mLastKnownGoodQualities) {
            mLastKnownGoodQualities = numValidQualities;
            // Moves the selection to the first entry before the list is replaced, so it does not
            // point past the end of a shorter list. Like below, the index is set before
            // setSelection so the onItemSelected call it causes is ignored.
            mPreventSpinnerUpdateFor = 0;
            qualitySpinner.setSelection(0);
            List<QualityDTO> qualityList = model.getMediaCollection().getAvailableQualities(true);
            // Shown by the same rules as on any other change, which a subclass may narrow.
            updateSettingsVisibility();
            // The same list object is refilled because the adapter holds a reference to it;
            // assigning a new list to the field would leave the adapter showing the old entries.
            qualityDataAdapterList.clear();
            for (QualityDTO q : qualityList) {
                qualityDataAdapterList.add(q);
            }
            qualityDataAdapter.notifyDataSetChanged();
        }

        // set active quality
        QualityDTO newQuality = model.getActiveQuality();
        // This index from the media collection is used as a spinner position, so its order must
        // match the list built from getAvailableQualities(true).
        int newQualityIndex = model.getMediaCollection().getIndexOfQuality(newQuality);
        // Set before setSelection so the onItemSelected this triggers is taken as the code's own
        // and does not write the quality back to the model.
        mPreventSpinnerUpdateFor = newQualityIndex;
        qualitySpinner.setSelection(newQualityIndex);
        // The status is posted on every call, even when the active quality has not changed.
        eventBus.post(new TriggerStatusEvent("quality", newQuality.toQualityIndexString()));
    }

    /* -------------------------------------------------------------------------------------------
    Touch
    ------------------------------------------------------------------------------------------- */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // CANCEL also ends the touch, so a gesture the system takes away is still followed by a
        // UITouchEndEvent.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventBus.post(new UITouchStartEvent());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                eventBus.post(new UITouchEndEvent());
                break;
        }
        // Returning false leaves the touch unconsumed, so clicks and opening the spinner still
        // work.
        return false;
    }

    /* -------------------------------------------------------------------------------------------
    Selection
    ------------------------------------------------------------------------------------------- */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: after the code selects position 3, the callback for 3 is skipped; a user pick
        // of position 1 differs and changes the quality.
        if(mPreventSpinnerUpdateFor != position) {

            // set quality
            QualityDTO quality = (QualityDTO) qualitySpinner.getAdapter().getItem(position);
            model.setActiveQuality(quality);
            // The pick is stored both as the active quality and as the user's own choice.
            model.setUserSelectedQuality(quality);
            eventBus.post(new TriggerInteractionEvent("quality", quality.toQualityIndexString()));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The activity is gone, so this view takes no further events.
     */
    public void onEvent(ActivityDestroyEvent event) {
        // Uses onEvent rather than onEventMainThread, so this runs on whichever thread posts the
        // event; it ends the registration made in the constructor.
        eventBus.unregister(this);
    }
}
