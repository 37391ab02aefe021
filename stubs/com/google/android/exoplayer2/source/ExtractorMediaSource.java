/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource extends MediaSource {
    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected void onLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(error);
        }
    }

    public interface EventListener {
        void onLoadError(IOException error);
    }
}
