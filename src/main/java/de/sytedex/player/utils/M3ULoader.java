/*
 * Downloads an M3U playlist on a background thread, splits it into trimmed lines and passes them
 * to the callback on the UI thread. Any failure, including an HTTP error status, yields null,
 * which onPostExecute reports as a generic onTaskError. Callers receive the raw lines, comments
 * and blank lines included, and choose the entries themselves.
 */
package de.sytedex.player.utils;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;

/**
 * Loads an M3U playlist off the UI thread and reports its lines, in order and trimmed, to the
 * callback on the UI thread.
 */
public class M3ULoader extends AsyncTask<String, Void, ArrayList<String>> {
    protected String m3uUrl = "";
    protected RemoteDataLoadEvent taskCallback;

    private static String TAG=M3ULoader.class.getName();

    public M3ULoader(String url, RemoteDataLoadEvent pTaskCallback) {
        super();

        m3uUrl = url;
        taskCallback = pTaskCallback;
    }

    /**
     * Returns null when the playlist cannot be loaded, including an HTTP error answer.
     */
    @Override
    protected ArrayList<String> doInBackground(String... params) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(m3uUrl.trim())
                    .build();
            Response response = client.newCall(request).execute();
            // The error path closes the response itself; the success path relies on string()
            // reading and closing the body.
            if (!response.isSuccessful()) {
                Log.e(TAG, "Error loading playlist: HTTP " + response.code());
                response.close();
                return null;
            }
            ArrayList<String> lines = new ArrayList<String>();
            // Splits on LF or CRLF. Blank lines in the middle stay as empty strings, but
            // String.split drops trailing ones, so "#EXTM3U\n\nx.wav\n" gives "#EXTM3U", "",
            // "x.wav".
            for (String line : response.body().string().split("\r?\n")) {
                lines.add(line.trim());
            }
            return lines;
        } catch (Exception e) {
            Log.e(TAG, "Error loading playlist " + e.toString());
            return null;
        }
    }

    /**
     * A null result, meaning any failure, is turned into "Unknown error"; a null callback drops
     * the result.
     */
    @Override
    protected void onPostExecute(ArrayList<String> result) {
        super.onPostExecute(result);
        if (taskCallback != null) {
            if (result != null) {
                taskCallback.onTaskCompleted(result);
            } else
                taskCallback.onTaskError("Unknown error");
        }
    }
}
