/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** HTTP(S) goes to the given factory; file and content URIs are read through the content resolver. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return baseDataSourceFactory.createDataSource().read(uri);
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                return in.readAllBytes();
            }
        };
    }
}
