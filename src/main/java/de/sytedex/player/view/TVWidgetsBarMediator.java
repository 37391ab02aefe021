/*
 * The TV widgets bar loads the template with a "_tv" suffix and adds a fullscreen toggle. It
 * assigns named backgrounds and registers the subtitle button, settings spinner and fullscreen
 * button with the remote controller. Fullscreen state drives the right padding that keeps the bar
 * inside the overscan-safe area, the fullscreen icon, and the visibility of the fullscreen and
 * settings controls. The settings spinner appears only in fullscreen. Critical or cleared errors
 * recompute all three controls' visibility, and FocusInEvent maps three element ids onto them.
 */
package de.sytedex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import de.sytedex.player.controller.TVRemoteController;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.logic.ErrorChangeEvent;
import de.sytedex.player.events.view.FocusInEvent;
import de.sytedex.player.events.view.FullscreenChangeEvent;
import de.sytedex.player.events.view.SizeChangeEvent;

public class TVWidgetsBarMediator extends WidgetsBarMediator {
	private ImageButton mBtnFullscreen;

	public TVWidgetsBarMediator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void createLayout(Context context, String template, boolean withBtnMinimize, boolean withBtnSubtitle, boolean withQualitySpinner) {
		// The caller's flags are ignored. The minimize button is always off, and the subtitle
		// button and quality spinner are always on.
		super.createLayout(context, template+"_tv", false, true, true);

		mBtnFullscreen = findViewById(R.getId("id", "btnFullscreen"));
		mBtnFullscreen.setOnTouchListener(this);
		mBtnFullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model is toggled first, so the posted event carries the new fullscreen
				// state.
				model.setFullscreen(!model.isFullscreen());
				eventBus.post(new TriggerInteractionEvent("fullscreen", model.isFullscreen()));
			}
		});

		((TVFocusImageButton) mBtnSubtitle).setBackgroundById("text");
		((TVFocusImageButton) mBtnFullscreen).setBackgroundById("full");
		((TVFocusSpinner) qualitySpinner).setBackgroundById("settings");

		TVRemoteController.getInstance().addViewsForFullObservation(mBtnSubtitle, qualitySpinner, mBtnFullscreen);

		// Padding is set once here from the current state, and later on fullscreen or size
		// changes.
		updateSafeArea();
	}

	/**
	 * event listener
	 * @param event
	 */
	@Override
	public void onEventMainThread(ErrorChangeEvent event) {
		// A null error means the error was cleared, so buttons may reappear. Non-critical errors
		// leave visibility unchanged.
		if(event.lastError == null || event.lastError.critical) {
			updateSubtitleVisibility();
			updateSettingsVisibility();
			updateFullscreenVisibility();
		}
	}

	/**
	 * no minimize button on TV
	 */
	@Override
	protected void updateMinimizeVisibility() {
	}

	protected void updateFullscreenVisibility() {
		boolean isError = (model.getLastError() != null && model.getLastError().critical);
		boolean isAudio = (model.getMediaCollection() != null && model.getMediaCollection().isAudio());
		boolean visible = (!isError && !isAudio);
		// In fullscreen the button stays visible even with a critical error or audio media, so
		// fullscreen can always be left again.
		if(model.isFullscreen()) visible = true;
		mBtnFullscreen.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(FullscreenChangeEvent event) {
		// Padding is updated before the icon and visibility changes.
		updateSafeArea();
		((TVFocusImageButton) mBtnFullscreen).setBackgroundById(event.fullscreen?"exit_full":"full");
		updateFullscreenVisibility();
		updateSettingsVisibility();
	}

	@Override
	protected void updateSubtitleVisibility() {
		boolean isError = (model.getLastError() != null && model.getLastError().critical);
		boolean show = (!isError && model.isSubtitleEnabled() && model.isShowSubtitleButton() &&
				model.getMediaCollection() != null && model.getMediaCollection().isVideo());

		((TVFocusImageButton) mBtnSubtitle).setBackgroundById(model.isSubtitleActive()?"text_a":"text");

		// The icon is updated before the visibility check, so a hidden button already shows the
		// right state when it reappears.
		mBtnSubtitle.setVisibility(show?View.VISIBLE:View.GONE);
	}

	public void onEventMainThread(SizeChangeEvent event) {
		updateSafeArea();
	}

	/**
	 * event listener
	 * @param event
	 */
	public void onEventMainThread(FocusInEvent event) {
		// Other focus element ids are left to other listeners, and nothing happens while the
		// player view is not visible.
		if(model.isViewVisible()) {
			// The subtitle, settings and fullscreen focus elements belong to this bar. Other ids are
			// left to other listeners.
			switch (event.focusElement) {
				case FocusInEvent.FOCUS_ELEMENT_SUBTITLE:
					mBtnSubtitle.requestFocus(View.FOCUS_LEFT);
					break;
				case FocusInEvent.FOCUS_ELEMENT_SETTINGS:
					qualitySpinner.requestFocus(View.FOCUS_LEFT);
					break;
				case FocusInEvent.FOCUS_ELEMENT_FULLSCREEN:
					mBtnFullscreen.requestFocus(View.FOCUS_LEFT);
					break;
			}
		}
	}

	/**
	 * in fullscreen, keeps the bar inside the TV's overscan-safe area
	 */
	private void updateSafeArea() {
		if(!model.isFullscreen()) {
			setPadding(0, 0, 0, 0);
		} else {
			// For example, with a width of 1000 the window is 700 and the inner window is 630.
			// That gives (1000 - 630) / 2 = 185, so 185 pixels of right padding. Only the right
			// side is padded, and the int cast truncates any fraction.
			final float window = 0.7f;
			final float overscanningfactor = 0.9f;
			float currentWidth = model.getViewSize()[0];
			float windowWidth = window*currentWidth;
			float innerWindowWidth = windowWidth*overscanningfactor;
			float leftRightSize = (currentWidth-innerWindowWidth)/2;

			setPadding(0, 0, (int) leftRightSize, 0);
		}
	}

	@Override
	protected void updateSettingsVisibility() {
		super.updateSettingsVisibility();
		// The base class decides first. In windowed mode the spinner is then always hidden.
		if(!model.isFullscreen()) qualitySpinner.setVisibility(View.GONE);
	}

}
