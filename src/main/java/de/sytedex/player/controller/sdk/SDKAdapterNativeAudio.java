/*
 * Adds one method through which a PlayState is handed to a native-audio adapter.
 */
package de.sytedex.player.controller.sdk;

import de.sytedex.player.model.PlayState;

public interface SDKAdapterNativeAudio {
    public void setStateAfterInit(PlayState pState);
}
