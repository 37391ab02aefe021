/*
 * Reuses JSONLoader's background download and parse, and replaces only the UI-thread step to map
 * the JSONObject onto a MediaCollectionDTO. The base onPostExecute is not called, so the callback
 * receives a single outcome: the DTO, "MediaCollection error" when mapping fails, or "Unknown
 * error" when no JSON was obtained. Of the media array, only the streams of the entry whose
 * _plugin is 1 become qualities.
 */
package de.sytedex.player.utils;

import de.sytedex.player.model.dto.MediaCollectionDTO;
import de.sytedex.player.model.dto.QualityDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaCollectionJSONLoader extends JSONLoader {

    protected final String TAG=getClass().getName();

    public MediaCollectionJSONLoader(String url, RemoteDataLoadEvent pTaskCallback) {
        super(url, pTaskCallback);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (taskCallback != null) {
            if (result != null) {
                MediaCollectionDTO mc = parseMediaCollection(result);
                if (mc != null)
                    taskCallback.onTaskCompleted(mc);
                else
                    taskCallback.onTaskError("MediaCollection error");
            } else {
                taskCallback.onTaskError("Unknown error");
            }
        }
    }

    /**
     * Returns null if any required key is missing or has the wrong type, or a quality is neither
     * "auto" nor a number. Only _title and _subtitleUrl are optional and default to "".
     */
    private MediaCollectionDTO parseMediaCollection(JSONObject result) {
        try {
            String type = result.getString("_type");
            // Any other value, e.g. "image", falls back to "video"; a missing _type makes the
            // whole parse return null.
            if (!type.equals("video") && !type.equals("audio")) type = "video";

            String title = "";
            try {
                title = result.getString("_title");
            } catch (JSONException e) {
                // _title is optional
            }

            // These four fields and _previewImage are required; any one missing sends the parse to
            // the catch below.
            boolean dvrEnabled = result.getBoolean("_dvrEnabled");
            boolean geoBlocked = result.getBoolean("_geoblocked");
            boolean live = result.getBoolean("_isLive");
            String previewImage = result.getString("_previewImage");
            int subtitleOffset = result.getInt("_subtitleOffset");
            String subtitleUrl = "";
            try {
                subtitleUrl = result.getString("_subtitleUrl");
            } catch (JSONException e) {
                // _subtitleUrl is optional
            }

            JSONArray mediaArray = result.getJSONArray("_mediaArray");

            // extract _mediaStreamArray for plugin 1
            JSONArray mediaStreamArray = null;
            // The first entry with _plugin 1 wins; every entry checked before it must have an
            // integer _plugin, or the whole parse fails.
            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject mediaArrayPlugin = mediaArray.getJSONObject(i);
                int plugin = mediaArrayPlugin.getInt("_plugin");
                if (plugin == 1) {
                    mediaStreamArray = mediaArrayPlugin.getJSONArray("_mediaStreamArray");
                    break;
                }
            }
            // With no plugin-1 entry the collection still succeeds, just with an empty quality
            // list.
            if (mediaStreamArray == null) {
                mediaStreamArray = new JSONArray();
            }

            List<QualityDTO> availableQualities = new ArrayList<QualityDTO>();
            for (int i = 0; i < mediaStreamArray.length(); i++) {
                JSONObject currentQualityObj = mediaStreamArray.getJSONObject(i);
                String qualityIndexAsString = currentQualityObj.getString("_quality");
                String source;

                // _stream may be an array of streams or a single stream
                try {
                    JSONArray streamArr = currentQualityObj.getJSONArray("_stream");
                    // When the array holds several streams, only the first one is kept.
                    source = streamArr.getString(0); // Pick first stream
                } catch (JSONException e) {
                    source = currentQualityObj.getString("_stream");
                }

                int qualityIndex;
                if (qualityIndexAsString.equals("auto")) {
                    qualityIndex = QualityDTO.QUALITY_AUTO;
                } else {
                    // Other values must be integer strings; anything else fails the collection
                    // below.
                    qualityIndex = Integer.parseInt(qualityIndexAsString);
                }
                // Qualities keep array order; e.g.
                // [{"_quality":"auto","_stream":"a"},{"_quality":"2","_stream":["b","c"]}] gives
                // (QUALITY_AUTO, "a") then (2, "b").
                availableQualities.add(new QualityDTO(qualityIndex, source));
            }

            return new MediaCollectionDTO(
                    type,
                    title,
                    availableQualities,
                    dvrEnabled,
                    geoBlocked,
                    live,
                    subtitleOffset,
                    subtitleUrl,
                    previewImage
            );
        } catch (JSONException | NumberFormatException e) {
            // Null is what onPostExecute turns into "MediaCollection error".
            return null;
        }
    }

}
