/*
 * Stand-in for ExoPlayer r2.0's class of this name: no registry serves that API (only 2.14+, which
 * differs). It holds only what SDKExoPlayer and EventLogger use; a real app links the real library.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an HLS playlist; a master playlist is followed to its first variant, whose RESOLUTION gives
 * the video size. The window lasts the
 * sum of the #EXTINF durations. Without #EXT-X-ENDLIST the stream is live: the window is dynamic
 * and its default position is the live edge.
 */
public final class HlsMediaSource extends MediaSource {
    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected Timeline parse(byte[] data) throws IOException {
        String playlist = new String(data, StandardCharsets.UTF_8);
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                Matcher resolution = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)").matcher(lines[i]);
                if (resolution.find()) {
                    videoWidth = Integer.parseInt(resolution.group(1));
                    videoHeight = Integer.parseInt(resolution.group(2));
                }
                for (int j = i + 1; j < lines.length; j++) {
                    String variant = lines[j].trim();
                    if (!variant.isEmpty() && !variant.startsWith("#")) {
                        Uri variantUri = Uri.parse(java.net.URI.create(uri.toString()).resolve(variant).toString());
                        return parse(dataSourceFactory.createDataSource().read(variantUri));
                    }
                }
                throw new IOException("Master playlist without a variant: " + uri);
            }
        }
        double seconds = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        long durationMs = Math.round(seconds * 1000);
        return new Timeline(durationMs, !ended, ended ? 0 : durationMs);
    }

    @Override
    protected void onLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(error);
        }
    }
}
