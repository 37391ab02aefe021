/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * A source that the stand-in player loads off the main thread: the resource is fetched whole, and
 * its timeline is one on-demand window of unknown duration unless a subclass reads more from it.
 */
public abstract class MediaSource {
    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    /** The video's size as the loaded source gives it; 0 while unknown. */
    public int videoWidth;
    public int videoHeight;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    /** Runs on a loading thread. A failure is also reported to the source's event listener. */
    public Timeline load() throws IOException {
        try {
            return parse(dataSourceFactory.createDataSource().read(uri));
        } catch (IOException e) {
            if (eventHandler != null) {
                eventHandler.post(() -> onLoadError(e));
            }
            throw e;
        }
    }

    protected Timeline parse(byte[] data) throws IOException {
        return new Timeline(C.TIME_UNSET, false, 0);
    }

    protected abstract void onLoadError(IOException error);
}
