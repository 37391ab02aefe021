/*
 * Forwards the SDKAdapter and SDKAdapterNativeAudio calls to the SDKNativeAudioService held in its
 * static instance field, which configure captures. configure has to run first, since every
 * forwarding method uses the captured instance. onDestroy reaches the service through dispose,
 * while onPause, onResume and onFullscreenChanged do nothing.
 */
package de.sytedex.player.controller.sdk;

import android.os.Handler;

import de.sytedex.player.model.PlayState;

public class SDKNativeAudio implements SDKAdapter, SDKAdapterNativeAudio{
    private SDKNativeAudioService audioServiceInstance;

    @Override
    public void configure(String pPackageName, Handler outHandler) {
        // The static instance is read once here and kept, so later changes to that field do not
        // reach this adapter; it has to be set before configure runs.
        audioServiceInstance = SDKNativeAudioService.instance;
        audioServiceInstance.configure(pPackageName, outHandler);

    }

    public int getBufferingPercentage() {
        return audioServiceInstance.getBufferingPercentage();
    }
    public boolean isLive() {
        return audioServiceInstance.isLive();
    }
    public int getDVRLength() {
        return audioServiceInstance.getDVRLength();
    }
    public int getDuration() {
        return audioServiceInstance.getDuration();
    }
    public boolean isAudioOnly() {
        return audioServiceInstance.isAudioOnly();
    }
    public int getTimePosition() {
        return audioServiceInstance.getTimePosition();
    }
    public int getPositionInDVR() {
        return audioServiceInstance.getPositionInDVR();
    }
    public boolean isPlaying() {
        return audioServiceInstance.isPlaying();
    }
    public void pause() {
        pause(false);
    }
    public void pause(boolean pStopped) {
        audioServiceInstance.pause(pStopped);
    }
    public void resume() {
        audioServiceInstance.resume();
    }
    public boolean isPaused() {
        return audioServiceInstance.isPaused();
    }
    public void playUrl(String pUrl, int pPosition) {
        audioServiceInstance.playUrl(pUrl, pPosition);
    }
    public void playUrl(String pUrl) {
        audioServiceInstance.playUrl(pUrl);
    }
    public void dispose() {
        audioServiceInstance.dispose();
    }
    public void seek(int pSeconds) {
        audioServiceInstance.seek(pSeconds);
    }
    public void seekToLive() {
        audioServiceInstance.seekToLive();
    }

    @Override
    public void onDestroy() {
        dispose();
    }

    /**
     * Activity pauses and resumes are not forwarded, so unlike the ExoPlayer adapter the service
     * is neither stopped nor re-prepared by them.
     */
    @Override
    public void onPause(boolean multitasking, boolean haltForAudio) {}

    @Override
    public void onResume(boolean multitasking) {}

    @Override
    public void onFullscreenChanged(boolean pIsFullscreen) {}

    @Override
    public void setStateAfterInit(PlayState pState) {
        audioServiceInstance.setStateAfterInit(pState);
    }
}
