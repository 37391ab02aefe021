/*
 * Runs the JavaScript commands that PlayerPlugin forwards as ContextCommandReceiveEvent. Most
 * commands either write settings into the shared Model or post logic events such as play, pause,
 * seek or load on the default EventBus, then answer through the call's CallbackContext. Two
 * long-lived callbacks registered from JavaScript receive TriggerInteractionEvent and
 * TriggerStatusEvent posts as kept-open OK results carrying the event's JSON parameters as a
 * string. Times are milliseconds on the JavaScript side and whole seconds in the Model. The
 * constructor registers with the bus, and an ActivityDestroyEvent unregisters the bridge and drops
 * both callbacks.
 */
package de.sytedex.player.controller;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import de.greenrobot.event.EventBus;
import de.sytedex.player.events.activity.ActivityDestroyEvent;
import de.sytedex.player.events.cordova.ContextCommandReceiveEvent;
import de.sytedex.player.events.cordova.TriggerInteractionEvent;
import de.sytedex.player.events.cordova.TriggerStatusEvent;
import de.sytedex.player.events.logic.DisposeEvent;
import de.sytedex.player.events.logic.MediaLoadEvent;
import de.sytedex.player.events.logic.PauseEvent;
import de.sytedex.player.events.logic.PlayEvent;
import de.sytedex.player.events.logic.RemoteErrorEvent;
import de.sytedex.player.events.logic.SeekEvent;
import de.sytedex.player.events.logic.StopEvent;
import de.sytedex.player.events.view.FocusInEvent;
import de.sytedex.player.events.view.FocusOutEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.model.PlayState;
import de.sytedex.player.model.dto.ErrorDTO;
import de.sytedex.player.model.dto.QualityDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaPluginBridge {


    /**
     * Latest contexts from registerUIInteractionCallback and registerStatusCallback; null before
     * registration and after destroy, in which case outgoing events are dropped.
     */
    private CallbackContext mInteractionCallbackContext;
    private CallbackContext mStatusCallbackContext;

    private Model model;
    private EventBus eventBus;

    protected final String TAG = this.getClass().getName();

    public CordovaPluginBridge(){
        Log.d(TAG, "CordovaPluginBridge created");

        model = Model.getInstance();
        eventBus = EventBus.getDefault();

        eventBus.register(this);
    }

    /**
     * Runs on the main thread because it moves view focus: the WebView takes focus back, then
     * JavaScript is told "focus_out" with the event's text.
     */
    public void onEventMainThread(FocusOutEvent event){
        model.getWebView().getView().requestFocus();
        eventBus.post(new TriggerInteractionEvent("focus_out", event.toString()));
    }

    /**
     * Runs on a background thread; keepCallback true lets Cordova deliver further results on the
     * same callback.
     */
    public void onEventAsync(TriggerInteractionEvent event){
        JSONArray parameters = event.params;
        PluginResult result = new PluginResult(PluginResult.Status.OK, parameters.toString());
        result.setKeepCallback(true);
        if(mInteractionCallbackContext != null){
            mInteractionCallbackContext.sendPluginResult(result);
        }
    }

    public void onEventAsync(TriggerStatusEvent event){
        JSONArray parameters = event.params;
        PluginResult result = new PluginResult(PluginResult.Status.OK, parameters.toString());
        result.setKeepCallback(true);

        if(mStatusCallbackContext != null){
            mStatusCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * Called on the thread that posted the event, i.e. the thread in which PlayerPlugin.execute
     * ran. Each branch answers callbackContext exactly once, either with success or error, and any
     * exception is caught below and reported as an error.
     */
    public void onEvent(ContextCommandReceiveEvent event){
        String action = event.action;
        JSONArray args = event.args;
        CallbackContext callbackContext = event.callbackContext;

        Log.d(TAG, "Command received: " + action + " with args " + args.toString());

        try{
            // A replaced callback is closed with NO_RESULT and keepCallback false so the
            // JavaScript side releases it; the new one gets NO_RESULT with keepCallback true so it
            // stays open for later events. Registering twice simply replaces the old context.
            if ( action.equals("registerUIInteractionCallback")){
                if(mInteractionCallbackContext != null){
                    PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                    result.setKeepCallback(false);
                    mInteractionCallbackContext.sendPluginResult(result);
                }

                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                mInteractionCallbackContext = callbackContext;
            }

            else if (action.equals("registerStatusCallback")){
                if(mStatusCallbackContext != null){
                    PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                    result.setKeepCallback(false);
                    mStatusCallbackContext.sendPluginResult(result);
                }

                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                mStatusCallbackContext = callbackContext;
            }

            else if(action.equals("create")) {

                // Expects one object: position [x, y] and size [w, h] as ints plus the settings
                // read below. A missing or mistyped key throws JSONException and errorJsonParse,
                // but the setters already called before that key remain applied.
                JSONObject params = args.getJSONObject(0);

                int[] position = new int[2];
                position[0] = params.getJSONArray("position").getInt(0);
                position[1] = params.getJSONArray("position").getInt(1);
                int[] size = new int[2];
                size[0] = params.getJSONArray("size").getInt(0);
                size[1] = params.getJSONArray("size").getInt(1);

                model.setViewPosition(position);
                model.setViewSize(size);
                model.setUiHideDelay(params.getInt("uiHideDelay"));
                model.setUIBlendInDuration(params.getInt("blendInDuration"));
                model.setUIBlendOutDuration(params.getInt("blendOutDuration"));
                model.setRemoteMode(params.getBoolean("remote"));
                model.setAudioAnalyserEnabled(params.getBoolean("audioAnalyser"));
                model.setSubtitleEnabled(params.getBoolean("subtitle"));
                model.setSkipLeftEnabled(params.getBoolean("skipLeft"));
                model.setSkipRightEnabled(params.getBoolean("skipRight"));
                model.setMinimizeEnabled(params.getBoolean("minimize"));
                model.setDeviceType(params.getString("deviceType"));

                // Quality preferences in order: "auto" maps to QUALITY_AUTO, any other entry is
                // parsed as an int, so ["auto", "720"] becomes [QUALITY_AUTO, 720]. A non-numeric
                // entry throws NumberFormatException, which the generic catch also reports as
                // errorJsonParse.
                JSONArray defaultQuality = params.getJSONArray("defaultQuality");
                List<Integer> qualityOrder = new ArrayList<>();
                for(int i=0; i<defaultQuality.length(); i++){
                    String curQuality = defaultQuality.getString(i);
                    int qualityIndex;
                    if(curQuality.equals("auto")){
                        qualityIndex = QualityDTO.QUALITY_AUTO;
                    }
                    else{
                        qualityIndex = Integer.parseInt(curQuality);
                    }
                    qualityOrder.add(qualityIndex);
                }
                model.setQualityOrder(qualityOrder);

                callbackContext.success();
            }

            else if(action.equals("hide")) {
                // Fullscreen is left before the view is hidden.
                if(model.isFullscreen()) {
                    model.setFullscreen(false);
                }
                model.setViewVisible(false);
                callbackContext.success();
            }

            else if(action.equals("show")) {
                model.setViewVisible(true);
                callbackContext.success();
            }

            else if(action.equals("focus")) {
                if(model.isRunningOnTV()){

                    // The Handler posts to the calling thread's Looper; FocusInEvent follows 50 ms
                    // later, after success has already been answered.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new FocusInEvent(FocusInEvent.FOCUS_ELEMENT_DEFAULT));
                        }
                    }, 50);

                    callbackContext.success();
                } else {
                    callbackContext.error("This Method is not supported on your platform.");
                }
            }

            else if(action.equals("unFocus")) {
                if(model.isRunningOnTV()){

                    eventBus.post(new FocusOutEvent(FocusOutEvent.COMMAND));
                    callbackContext.success();
                } else {
                    callbackContext.error("This Method is not supported on your platform.");
                }
            }

            else if(action.equals("setFocusOutDirections")) {
                if(model.isRunningOnTV()){

                    // Argument order is left, right, up, down.
                    boolean left    = args.getBoolean(0);
                    boolean right   = args.getBoolean(1);
                    boolean up      = args.getBoolean(2);
                    boolean down    = args.getBoolean(3);

                    model.setFocusOutDirections(left, right, up, down);
                    callbackContext.success();
                } else {
                    callbackContext.error("This Method is not supported on your platform.");
                }
            }

            else if(action.equals("setDefaultQuality")) {

                JSONArray defaultQuality = args.getJSONArray(0);
                List<Integer> qualityOrder = new ArrayList<>();
                for(int i=0; i<defaultQuality.length(); i++){
                    String curQuality = defaultQuality.getString(i);
                    int qualityIndex;
                    if(curQuality.equals("auto")){
                        qualityIndex = QualityDTO.QUALITY_AUTO;
                    }
                    else{
                        qualityIndex = Integer.parseInt(curQuality);
                    }
                    qualityOrder.add(qualityIndex);
                }
                model.setQualityOrder(qualityOrder);

                callbackContext.success();
            }

            else if(action.equals("setPosition")) {
                int[] point = new int[2];
                point[0] = args.getJSONArray(0).getInt(0);
                point[1] = args.getJSONArray(0).getInt(1);
                model.setViewPosition(point);
                callbackContext.success();
            }

            else if(action.equals("setSize")) {

                int[] size = new int[2];
                size[0] = args.getJSONArray(0).getInt(0);
                size[1] = args.getJSONArray(0).getInt(1);
                model.setViewSize(size);
                callbackContext.success();
            }

            else if(action.equals("setRemoteEnabled")) {

                boolean remoteModeEnabled = args.getBoolean(0);
                // The Model is only written when the value differs.
                if(remoteModeEnabled != model.isRemoteMode()) {
                    model.setRemoteMode(remoteModeEnabled);
                }
                callbackContext.success();
            }

            else if(action.equals("setMinimizeEnabled")) {

                boolean minimizeEnabled = args.getBoolean(0);
                model.setMinimizeEnabled(minimizeEnabled);
                callbackContext.success();
            }

            else if(action.equals("throwRemoteError")) {

                eventBus.post(new RemoteErrorEvent());
                callbackContext.success();
            }

            else if(action.equals("setSubtitleEnabled")) {

                model.setSubtitleEnabled(args.getBoolean(0));
                callbackContext.success();
            }

            else if(action.equals("setSubtitleActive")) {

                model.setSubtitleActive(args.getBoolean(0));
                callbackContext.success();
            }

            else if(action.equals("setSkipLeftEnabled")){

                model.setSkipLeftEnabled(args.getBoolean(0));
                callbackContext.success();
            }

            else if(action.equals("setSkipRightEnabled")){

                model.setSkipRightEnabled(args.getBoolean(0));
                callbackContext.success();
            }

            else if(action.equals("setAudioAnalyserEnabled")){

                model.setAudioAnalyserEnabled(args.getBoolean(0));
                callbackContext.success();
            }

            else if(action.equals("setRemoteTime")) {

                // Integer division truncates to whole seconds, e.g. 90500 ms becomes 90.
                int remoteTime = args.getInt(0) / 1000;
                int remoteDuration = args.getInt(1) / 1000;

                // Completion needs time >= duration with a non-zero duration, and the reset only
                // happens when duration is positive and time equals it exactly: 120000/120000 ms
                // gives 120/120, so time is stored as 0, playback stops, completed is set and
                // "complete" goes to the status callback. With 121/120 or a negative duration
                // neither branch changes the completed flag and the time is stored unchanged.
                if(remoteTime >= remoteDuration && remoteDuration != 0){ // playback completed
                    if (remoteDuration > 0 && remoteTime == remoteDuration) { // live NOT running and completed
                        remoteTime = 0;
                        model.setPlaying(false);
                        model.setCompleted(true);
                        eventBus.post(new TriggerStatusEvent("complete"));
                    }
                }
                else{
                    model.setCompleted(false);
                }
                model.setTime(remoteTime);
                model.setDuration(remoteDuration);

                // A positive duration marks the stream as seekable; zero or negative does not.
                model.setDvrSupported(remoteDuration > 0);
                callbackContext.success();
            }

            else if(action.equals("getTime")) {
                // Seconds times 1000, so the value only moves in whole seconds.
                callbackContext.success(model.getTime() * 1000);
            }

            else if(action.equals("getDuration")) {
                callbackContext.success(model.getDuration() * 1000);
            }

            else if(action.equals("getCurrentStreamUrl")) {
                callbackContext.success(model.getActiveQuality().source);
            }

            else if(action.equals("getPlayState")) {
                String state;
                // Not playing with time 0 counts as stopped; any other time counts as paused.
                if(model.isPlaying()){
                    state = "play";
                } else if(model.getTime() == 0){
                    state = "stop";
                } else {
                    state = "pause";
                }
                callbackContext.success(state);
            }

            else if(action.equals("getVolume")) {
                callbackContext.success(model.getVolume());
            }

            else if(action.equals("loadMedia")) {

                if(args.length() < 3){
                    callbackContext.error("Invalid api call for loadMedia. Syntax is: loadMedia(url|mcObject, stateAfterInit(pause|play|stop), initialSeekMs");
                }
                else {
                    // The pending flag is set before MediaLoadEvent is posted. Arguments are
                    // source, target state parsed by PlayState.fromString, and initial seek in
                    // milliseconds, converted to seconds.
                    model.setMediaChangePending(true);
                    eventBus.post(new MediaLoadEvent(args.getString(0), PlayState.fromString(args.getString(1)), args.getInt(2) / 1000));
                    callbackContext.success();
                }
            }

            else if(action.equals("play")) {
                // A JavaScript null arrives as the string "null": then a completed medium restarts
                // at 0 and otherwise playback resumes where it is; any other value is a start
                // position in milliseconds.
                if(args.getString(0).equals("null")){
                    if(model.isCompleted()){
                        eventBus.post(new PlayEvent(0));
                    }
                    else{
                        eventBus.post(new PlayEvent());
                    }
                } else {
                    eventBus.post(new PlayEvent(args.getInt(0) / 1000));
                }
                callbackContext.success();
            }

            else if(action.equals("pause")) {
                // Same convention as play: "null" pauses in place, otherwise the value is a
                // position in milliseconds.
                if(args.getString(0).equals("null")){
                    eventBus.post(new PauseEvent());
                } else {
                    eventBus.post(new PauseEvent(args.getInt(0) / 1000));
                }
                callbackContext.success();

            }

            else if(action.equals("seek")) {
                eventBus.post(new SeekEvent(args.getInt(0) / 1000));
                callbackContext.success();

            }

            else if(action.equals("stop")) {
                eventBus.post(new StopEvent());
                callbackContext.success();
            }

            else if(action.equals("dispose")) {
                eventBus.post(new DisposeEvent());
                callbackContext.success();
            }

            else if(action.equals("setFullscreen")){
                model.setFullscreen(args.getBoolean(0));
                callbackContext.success();
            }

            else if(action.equals("setUiEnabled")){
                model.setUiEnabled(args.getBoolean(0));
                callbackContext.success();
            }

            else if(action.equals("setPlayerCardEnabled")){
                model.setPlayerCardEnabled(args.getBoolean(0));
                callbackContext.success();
            }

            else if(action.equals("onMediaKey")){

                if(model.isRunningOnTV()){
                    // Arguments are the Android key code, whether to show the UI, and whether to
                    // request focus; the key is handed to TVRemoteController with the WebView as
                    // the target view.
                    int keyCode = args.getInt(0);
                    boolean showUI = args.getBoolean(1);
                    boolean requestFocus = args.getBoolean(2);

                    // rewind and fast forward are sent as key down, all other keys as key up
                    int keyAction = keyCode != KeyEvent.KEYCODE_MEDIA_REWIND && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN;

                    KeyEvent keyEvent = new KeyEvent(keyAction, keyCode);
                    TVRemoteController.getInstance().onKey(model.getWebView().getView(), keyCode, keyEvent, showUI, requestFocus);

                    callbackContext.success();
                }
                else {
                    callbackContext.error("This Method is not supported on your platform.");
                }
            }

            else if(action.equals("share")) {
                // The title only labels the chooser; subject and URL travel as extras of a
                // plain-text send intent.
                String title = args.getString(0);
                String subject = args.getString(1);
                String url = args.getString(2);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");

                model.getActivity().startActivity(Intent.createChooser(sendIntent, title));
                callbackContext.success();
            }

            else{
                // Unmatched actions are answered with errorUnknownCordovaAction.
                Log.e(TAG, "Unknown action called: " + action);
                callbackContext.error(new ErrorDTO("errorUnknownCordovaAction", false).toString());
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "JSON parse error in " + action + " with params " + args.toString());
            callbackContext.error(new ErrorDTO("errorJsonParse", false).toString());
        }
        catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "Uncaught exception in " + action + " with params " + args.toString());
            callbackContext.error(new ErrorDTO("errorJsonParse", false).toString());
        }
    }

    public void onEvent(ActivityDestroyEvent event){
        // After this the bridge gets no further events, and both callbacks are forgotten without
        // being closed.
        eventBus.unregister(this);
        eventBus = null;
        mInteractionCallbackContext = null;
        mStatusCallbackContext = null;
    }
}
