/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches over HTTP(S); an answer of 400 or above is an IOException. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return uri -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("Response code: " + code + " for " + uri);
                }
                try (InputStream in = connection.getInputStream()) {
                    return in.readAllBytes();
                }
            } finally {
                connection.disconnect();
            }
        };
    }
}
