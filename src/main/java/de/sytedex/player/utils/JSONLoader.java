/*
 * Background task that turns its constructor argument into a JSONObject: text starting with '{' is
 * parsed as it is, anything else is fetched as a URL with OkHttp and its body parsed. Arguments
 * given to execute are ignored. On the UI thread, onPostExecute passes the object to the callback,
 * or reports "Unknown error" when download or parsing failed.
 */
package de.sytedex.player.utils;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class JSONLoader extends AsyncTask<String, Void, JSONObject> {
    protected String jsonUrlOrObject = "";
    protected RemoteDataLoadEvent taskCallback;

    private static String TAG=JSONLoader.class.getName();

    public JSONLoader(String url, RemoteDataLoadEvent pTaskCallback ) {
        super();

        jsonUrlOrObject = url;
        taskCallback = pTaskCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        String json = "";
        // Only an object literal with no leading whitespace is taken inline; an array or padded
        // text goes down the network path.
        if (jsonUrlOrObject.charAt(0) == '{')
            json = jsonUrlOrObject;
        else {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(jsonUrlOrObject.trim())
                        .build();
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status, so an error page reaches the parser
                // and fails there.
                json = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject jObj = null;

        try {
            // A failed download or text that is not a JSON object ends with jObj left null, which
            // the UI step reports as an error.
            jObj = new JSONObject(json);
        } catch (Exception e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString() + " // " + json);
        }
        return jObj;
    }

    @Override
    public void onCancelled() {

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Without a callback the result is dropped.
        if (taskCallback != null) {
            if (result != null) {
                taskCallback.onTaskCompleted(result);
            } else
                taskCallback.onTaskError("Unknown error");
        }
    }
}
