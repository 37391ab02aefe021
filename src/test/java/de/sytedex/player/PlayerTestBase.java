package de.sytedex.player;

import de.sytedex.player.host.CordovaHost;
import de.sytedex.player.host.MediaServer;
import de.sytedex.player.model.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the plug-in in the Cordova host with a media server, and reads what JavaScript gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    protected final MediaServer server = new MediaServer();
    protected CordovaHost host;
    protected String statusCallback;
    protected String interactionCallback;

    @After
    public void tearDown() {
        if (host != null && !host.activity.isDestroyed()) {
            host.controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts the host, registers both callbacks and creates the player. */
    protected void start(boolean tv) {
        try {
            server.put("/poster.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/play.png")));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        host = new CordovaHost(tv);
        host.exec("registerStatusCallback", "[]");
        statusCallback = host.lastCallbackId;
        host.exec("registerUIInteractionCallback", "[]");
        interactionCallback = host.lastCallbackId;
        host.exec("create", "[" + createParams() + "]");
    }

    protected JSONObject createParams() {
        try {
            return new JSONObject("{\"position\":[10,20],\"size\":[640,360],\"uiHideDelay\":3000,"
                    + "\"blendInDuration\":300,\"blendOutDuration\":300,\"remote\":false,\"audioAnalyser\":false,"
                    + "\"subtitle\":false,\"skipLeft\":true,\"skipRight\":true,\"minimize\":true,"
                    + "\"deviceType\":\"phone\",\"defaultQuality\":[\"2\",\"auto\",\"0\"]}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected Model model() {
        return Model.getInstance();
    }

    /** The single answer of one call. */
    protected CordovaHost.Result call(String action, String args) {
        for (CordovaHost.Result result : host.exec(action, args)) {
            if (result.callbackId.equals(host.lastCallbackId)) {
                return result;
            }
        }
        return null;
    }

    /** Serves an HLS playlist of the given segment count (10 s each); live without the end tag. */
    protected String hls(String path, int segments, boolean live) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < segments; i++) {
            playlist.append("#EXTINF:10.0,\nsegment").append(i).append(".ts\n");
        }
        if (!live) {
            playlist.append("#EXT-X-ENDLIST\n");
        }
        return server.put(path, playlist.toString());
    }

    /** Serves a silent mono WAV file (8 kHz, 16 bit) of the given length. */
    protected String wav(String path, int seconds) {
        return audio(path, seconds, seconds * 8000L, javax.sound.sampled.AudioFileFormat.Type.WAVE);
    }

    /** Serves a silent AU stream that gives no length, as a live radio stream does. */
    protected String liveAudio(String path) {
        return audio(path, 10, javax.sound.sampled.AudioSystem.NOT_SPECIFIED, javax.sound.sampled.AudioFileFormat.Type.AU);
    }

    private String audio(String path, int seconds, long frames, javax.sound.sampled.AudioFileFormat.Type type) {
        try {
            javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 16, 1, true, type == javax.sound.sampled.AudioFileFormat.Type.AU);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(
                    new java.io.ByteArrayInputStream(new byte[seconds * 16000]), format, frames), type, out);
            return server.put(path, out.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A media collection with the given qualities, as pairs of quality and stream URL. */
    protected String collection(String type, boolean live, boolean dvr, String... qualityStreams) {
        try {
            JSONArray streams = new JSONArray();
            for (int i = 0; i < qualityStreams.length; i += 2) {
                streams.put(new JSONObject().put("_quality", qualityStreams[i]).put("_stream", qualityStreams[i + 1]));
            }
            return new JSONObject().put("_type", type).put("_title", "Title").put("_isLive", live)
                    .put("_dvrEnabled", dvr).put("_geoblocked", false).put("_previewImage", server.url("/poster.png"))
                    .put("_subtitleOffset", 0)
                    .put("_mediaArray", new JSONArray().put(new JSONObject().put("_plugin", 1).put("_mediaStreamArray", streams)))
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected String loadMediaArgs(String urlOrJson, String state, int seekMs) {
        return new JSONArray().put(urlOrJson).put(state).put(seekMs).toString();
    }

    /** The player view's child of that id name. */
    protected <T extends android.view.View> T view(String id) {
        return host.activity.findViewById(host.activity.getResources().getIdentifier(id, "id", host.activity.getPackageName()));
    }

    /** Whether the view or a view inside it still takes events from the bus. */
    protected static boolean registered(android.view.View view) {
        boolean registered = de.greenrobot.event.EventBus.getDefault().isRegistered(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            registered |= registered(((android.view.ViewGroup) view).getChildAt(i));
        }
        return registered;
    }

    protected String text(String id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    /** Clicks a view and runs what the click posted. */
    protected void click(String id) {
        view(id).performClick();
        host.idle();
    }

    /** The messages the status callback has received, e.g. ["init"]. */
    protected List<String> statuses() {
        return messagesOf(statusCallback);
    }

    protected List<String> interactions() {
        return messagesOf(interactionCallback);
    }

    private List<String> messagesOf(String callbackId) {
        host.poll();
        List<String> messages = new ArrayList<>();
        for (CordovaHost.Result result : host.history) {
            if (result.callbackId.equals(callbackId) && result.keep) {
                messages.add(result.message);
            }
        }
        return messages;
    }
}
