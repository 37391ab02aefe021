/*
 * Downloads an EBU-TT subtitle XML document on a background thread, parses it with
 * EBUSubtitleParser and returns the result to the callback on the UI thread. doInBackground turns
 * every failure, whether an HTTP error, an I/O error or a parse error, into a null result.
 * onPostExecute then turns that null into a generic onTaskError.
 */
package de.sytedex.player.controller.subtitle;

import android.os.AsyncTask;
import android.util.Log;

import de.sytedex.player.model.dto.EBUDocument;
import de.sytedex.player.utils.RemoteDataLoadEvent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an EBU-TT subtitle XML off the UI thread, parses it with EBUSubtitleParser and reports
 * the EBUDocument to the callback on the UI thread. Any failure is reported as an error.
 */
public class EBUSubtitleXMLLoader extends AsyncTask<String, Void, EBUDocument> {
    /**
     * Set only by the constructor; the params passed to execute are ignored.
     */
    protected String xmlUrl = "";
    protected RemoteDataLoadEvent taskCallback;

    private static String TAG=EBUSubtitleXMLLoader.class.getName();

    public EBUSubtitleXMLLoader(String url, RemoteDataLoadEvent pTaskCallback) {
        super();

        xmlUrl = url;
        taskCallback = pTaskCallback;
    }

    @Override
    protected EBUDocument doInBackground(String... params) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(xmlUrl.trim())
                    .build();
            Response response = client.newCall(request).execute();
            // The parser reads straight from the response stream, so the response may only be
            // closed after parse returns; the finally also closes it on the HTTP error path.
            try {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Error loading subtitle: HTTP " + response.code());
                    return null;
                }
                return new EBUSubtitleParser().parse(response.body().byteStream());
            } finally {
                response.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading subtitle " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(EBUDocument result) {
        super.onPostExecute(result);
        // With no callback the result is simply dropped.
        if (taskCallback != null) {
            // Every failure shows up as "Unknown error", so the real cause is only in the log.
            if (result != null) {
                taskCallback.onTaskCompleted(result);
            } else
                taskCallback.onTaskError("Unknown error");
        }
    }
}
