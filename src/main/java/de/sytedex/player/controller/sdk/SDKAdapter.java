/*
 * Declares the operations a player controller uses on a playback backend: configure with a package
 * name and a Handler for outgoing messages, query buffering, live, DVR, duration and position,
 * control play, pause, seek and URL playback, and forward lifecycle and fullscreen events.
 * Positions passed to playUrl and seek are seconds.
 */
package de.sytedex.player.controller.sdk;

import android.os.Handler;

/**
 * Interface für alle Adapter, die die Contoller kommunizieren
 */
public interface SDKAdapter
{
    void configure(String pPackageName, Handler outHandler);
    public int getBufferingPercentage();
    public boolean isLive();
    public int getDVRLength();
    public int getDuration();
    public boolean isAudioOnly();
    public int getTimePosition();
    public int getPositionInDVR();
    public boolean isPlaying();
    public void pause();
    public void pause(boolean pStopped);
    public void resume();
    public boolean isPaused();
    public void playUrl(String pUrl, int pPosition); // pos in seconds
    public void playUrl(String pUrl); // play new url
    public void dispose();
    public void onDestroy();
    public void onPause(boolean multitasking, boolean haltForAudio);
    public void onResume(boolean multitasking);
    public void onFullscreenChanged(boolean pIsFullscreen);
    public void seek(int pSeconds);
    public void seekToLive();
}
