/*
 * Connects the native player to a Cordova app. On initialization it sets up the event bus and the
 * Model singleton, picks a TV or regular view controller from the UI mode, starts the background
 * audio service, and registers an accelerometer listener and a system-settings observer. Each
 * JavaScript call is posted unchanged as a ContextCommandReceiveEvent for CordovaPluginBridge to
 * handle. Accelerometer readings are turned into a screen orientation stored in the Model.
 * Lifecycle callbacks post pause, resume and destroy events and stop or restart the sensor
 * listener; onDestroy also releases the observer, the service and the Model.
 */
package de.sytedex.player;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import de.greenrobot.event.EventBus;
import de.sytedex.player.controller.CordovaPluginBridge;
import de.sytedex.player.controller.PlayerController;
import de.sytedex.player.controller.TVViewController;
import de.sytedex.player.controller.ViewController;
import de.sytedex.player.controller.sdk.SDKNativeAudioService;
import de.sytedex.player.controller.sdk.audiorc.SettingsContentObserver;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.activity.ActivityPauseEvent;
import de.sytedex.player.events.activity.ActivityResumeEvent;
import de.sytedex.player.events.cordova.ContextCommandReceiveEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.view.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class PlayerPlugin extends CordovaPlugin implements SensorEventListener {


    protected final String TAG = this.getClass().getName();

    private EventBus eventBus;
    private Model model;
    private ViewController mViewController;
    private PlayerController mPlayerController;
    private CordovaPluginBridge mCordovaPluginBridge;
	private Intent mBackgroundAudioService;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private SettingsContentObserver mSettingsContentObserver;
	/**
	 * Last angle derived from the accelerometer, 0 to 359 degrees, or -1 when the device lay too
	 * flat to judge; starts at 0.
	 */
	private int mOrientationDeg;

	@Override
    protected void pluginInitialize() {
        Log.d(TAG, "PlayerPlugin initialized (version "+ BuildConfig.VERSION +") @ " + cordova.getActivity().getPackageName());

        // installDefaultEventBus fails when a default bus already exists, for example after a
        // second initialization, so the catch falls back to that existing default; the bridge
        // created below uses EventBus.getDefault(), so this has to run first.
        try {
            // do not throw Exceptions, when Event cannot be delivered
            eventBus = EventBus.builder().throwSubscriberException(false).installDefaultEventBus();
        } catch (Exception e) {
            eventBus = EventBus.getDefault();
        }

        // The controllers built below obtain this same singleton, so activity, WebView and the TV
        // flag are set on it before they are created.
        model = Model.getInstance();
        model.setActivity(cordova.getActivity());
        model.setWebView(webView);

        UiModeManager uiModeManager = (UiModeManager) cordova.getActivity().getSystemService(Context.UI_MODE_SERVICE);
        model.setRunningOnTV((uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION));

        mCordovaPluginBridge = new CordovaPluginBridge();
        mViewController = model.isRunningOnTV() ? new TVViewController() : new ViewController();
        mPlayerController = new PlayerController();

        mBackgroundAudioService = new Intent(cordova.getActivity(), SDKNativeAudioService.class);
        cordova.getActivity().startService(mBackgroundAudioService);

		mSensorManager = (SensorManager) cordova.getActivity().getSystemService(Context.SENSOR_SERVICE);

		mAccelerometer =  mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

		// Observes the whole Settings.System tree, descendants included, so any system setting
		// change reaches the observer.
		mSettingsContentObserver = new SettingsContentObserver(model.getActivity(), new Handler());
        model.getActivity().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver );
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Stays -1 unless the tilt check below yields an angle.
		int tempMediaOrientation = -1;

		float[] values = event.values;
		// Movement
		float ax = -values[0];
		float ay = -values[1];
		float az = -values[2];

		// Squared length of the in-plane component; the check compares it with az squared, i.e.
		// the in-plane part must be at least half of |az|.
		float magnitude = ax * ax + ay * ay;
		// Don't trust the angle if the magnitude is small compared to the z value
		if (magnitude * 4 >= az * az) {
			float oneEightyOverPi = 57.29577957855f;
			// Radians converted to degrees. Example: upright portrait gives values (0, 9.8, 0), so
			// ax = 0, ay = -9.8, atan2(9.8, 0) = 90 degrees and orientation = 0; lying on the side
			// with values (9.8, 0, 0) gives atan2(0, -9.8) = 180 degrees, orientation = -90,
			// normalized to 270.
			float angle = (float) Math.atan2(-ay, ax) * oneEightyOverPi;
			int orientation = 90 - Math.round(angle);
			// normalize to 0 - 359 range
			while (orientation >= 360) {
				orientation -= 360;
			}
			while (orientation < 0) {
				orientation += 360;
			}
			tempMediaOrientation = orientation;
		}

		// A flat reading also counts as a change because -1 is stored, so the next tilted reading
		// is evaluated again.
		if (tempMediaOrientation != mOrientationDeg) {
			mOrientationDeg = tempMediaOrientation;
			int tempOrientRounded = -1;

			if (tempMediaOrientation != -1) {
				// Sectors: (45,135] reverse landscape, (135,225] reverse portrait, (225,315]
				// landscape, everything else portrait; 270 from the example above becomes
				// landscape.
				if (tempMediaOrientation > 45 && tempMediaOrientation <= 315) {
					if (tempMediaOrientation > 45 && tempMediaOrientation <= 135) {
						tempOrientRounded = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					} else if (tempMediaOrientation > 135 && tempMediaOrientation <= 225) {
						tempOrientRounded = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					} else if (tempMediaOrientation > 225 && tempMediaOrientation <= 315) {
						tempOrientRounded = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
				} else {
					tempOrientRounded = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}

			// All four ActivityInfo orientation constants are non-negative, so -1 marks a flat
			// reading; the Model is only written when the sector actually changes.
			if (tempOrientRounded >= 0 && model.getOrientation() != tempOrientRounded) {
				model.setOrientation(tempOrientRounded);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//do nothing currently
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        try {
            eventBus.post(new ContextCommandReceiveEvent(action, args, callbackContext));
            return true;
        } catch (RuntimeException e) {
            return false;
        }

    }


    @Override
    public void onPause(boolean multitasking) {

        Log.d(TAG, "onPause");

        // Off TV the pause always stops the sensor. On TV during playback on Lollipop or later, a
        // successful requestVisibleBehind with the player card enabled keeps the sensor running
        // and flags the pause as playing on; on older versions during playback no pause event is
        // posted at all.
        if(!model.isRunningOnTV()){
            eventBus.post(new ActivityPauseEvent(multitasking, false));
			mSensorManager.unregisterListener(this);
        }
        else{
            if(model.isPlaying()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if(!model.isPlayerCardEnabled() || !model.getActivity().requestVisibleBehind (true)){
                        eventBus.post(new ActivityPauseEvent(multitasking, false));
						mSensorManager.unregisterListener(this);
                    }
                    else{ // running on TV with PlayerCard enabled and visible behind, so playback goes on
                        eventBus.post(new ActivityPauseEvent(multitasking, true));
                    }
                }
            }
            else{
                eventBus.post(new ActivityPauseEvent(multitasking, false));
				mSensorManager.unregisterListener(this);
            }
        }

    }

    @Override
    public void onResume(boolean multitasking){
        Log.d(TAG, "onResume");
        eventBus.post(new ActivityResumeEvent(multitasking));
		// Pairs with the unregisterListener calls in onPause.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy");
        // Posted first so subscribers, among them CordovaPluginBridge, react while the Model still
        // holds the activity used on the next line.
        eventBus.post(new ActivityDestroyEvent());
        model.getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        model.reset();
        R.destroy();
        cordova.getActivity().stopService(mBackgroundAudioService);
		mSensorManager.unregisterListener(this);
    }
}
