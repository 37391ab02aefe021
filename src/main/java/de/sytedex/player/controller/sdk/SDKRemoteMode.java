/*
 * Controller adapter that plays nothing itself: position, duration, live and playing state are
 * read from the shared Model, and user commands only update that model and notify the controller
 * through the handler from configure(). configure() starts the audio service's looping fake audio
 * through its static instance, so the service must already be created. Event-bus events drive the
 * rest: a time equal to the duration signals the end, and remote errors are forwarded only while a
 * quality is still available.
 */
package de.sytedex.player.controller.sdk;

import android.os.Handler;
import android.util.Log;

import de.greenrobot.event.EventBus;
import de.sytedex.player.controller.PlayerController;
import de.sytedex.player.events.logic.RemoteErrorEvent;
import de.sytedex.player.events.logic.TimeChangeEvent;
import de.sytedex.player.model.Model;
import de.sytedex.player.model.dto.QualityDTO;

public class SDKRemoteMode implements SDKAdapter {
    protected final String TAG = this.getClass().getName();
    private Handler mCommandsHandler;
    private Model model = Model.getInstance();
    private EventBus eventBus = EventBus.getDefault();

    public SDKRemoteMode() {
        // Registration lasts from construction until dispose(), so events can arrive before
        // configure() has set the handler.
        eventBus.register(this);
    }

    @Override
    public void configure(String packageName, Handler commandHandler) {

        mCommandsHandler = commandHandler;
        // Relies on SDKNativeAudioService.instance having been set by the service's onCreate().
        SDKNativeAudioService.instance.startFakeAudio();

    }

    @Override
    public int getBufferingPercentage() {
        return 0;
    }

    @Override
    public boolean isLive() {
        return model.getMediaCollection().live;
    }

    @Override
    public int getDVRLength() {
        return 0;
    }

    @Override
    public int getDuration() {
        return model.getDuration();
    }

    @Override
    public boolean isAudioOnly() {
        return false;
    }

    @Override
    public int getTimePosition() {
        return model.getTime();
    }

    @Override
    public int getPositionInDVR() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return model.isPlaying();
    }

    @Override
    public void pause() {
        pause(false);
    }

    @Override
    public void pause(boolean stopped) {

        // Only the model's flag changes here; the stopped argument makes no difference.
        Model.getInstance().setPlaying(false);
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_PAUSED);
    }

    @Override
    public void resume() {

        Model.getInstance().setPlaying(true);
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_PLAYING);
    }

    @Override
    public boolean isPaused() {
        return !model.isPlaying();
    }

    @Override
    public void playUrl(String url, int initialPosition) {

        // remote playback has no start position, so just play
        playUrl(url);

    }

    @Override
    public void playUrl(String url) {

        // The URL is not used; these commands make the controller re-read live mode, DVR support,
        // position and duration, all of which come from the model.
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_LIVE_MODE_CHANGE);

        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_DVR_SUPPORT_CHANGE);
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_UPDATE_POSITION);
        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_DURATION_CHANGE);

        mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_PLAYING);

    }

    @Override
    public void dispose() {

        eventBus.unregister(this);

        // Also disposes the service's player, which ends the fake audio started in configure().
        SDKNativeAudioService.instance.dispose();

    }

    @Override
    public void seek(int seconds) {

    }

    @Override
    public void seekToLive() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause(boolean multitasking, boolean backgroundPlaybackActive) {

    }

    @Override
    public void onResume(boolean multitasking) {

    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {

    }

    public void onEvent(TimeChangeEvent event){

        Log.d(TAG, "OnTimeChange: " + event.time);
        // A positive time equal to the duration ends playback, e.g. duration 300 and time 300;
        // time 0 never counts, even when the duration is 0.
        if(event.time > 0 && event.time == model.getDuration()){

            mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_FINISH);

        }

    }

    public void onEvent(RemoteErrorEvent event){
        Log.d(TAG, "RemoteError Trigger");
        if(model.getMediaCollection() != null) {

            // A non-null quality means one is still available, so the error is passed on; with
            // none left the error is ignored.
            QualityDTO q = model.getMediaCollection().getFirstAvailableQuality(model.isRemoteMode());

            if(q != null) {

                mCommandsHandler.sendEmptyMessage(PlayerController.COMMAND_ERROR);

            } else {
                Log.d(TAG, "Ignoring remote error as there are no qualities left to fail.");
            }

        }

    }
}
