/*
 * Callback from loaders: a result on success, otherwise an error message.
 */
package de.sytedex.player.utils;

public interface RemoteDataLoadEvent {

    public abstract void onTaskCompleted(Object object);
    public abstract void onTaskError(String errMsg);

}
