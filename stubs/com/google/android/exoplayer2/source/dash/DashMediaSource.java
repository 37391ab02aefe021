/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** Fetches the manifest; the stream plays with an unknown duration. */
public final class DashMediaSource extends MediaSource {
    private final AdaptiveMediaSourceEventListener eventListener;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected void onLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(error);
        }
    }
}
