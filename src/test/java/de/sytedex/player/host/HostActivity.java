package de.sytedex.player.host;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The Cordova app's activity as a Cordova Android project generates it: it loads config.xml, which
 * starts PlayerPlugin, and opens the launch page.
 */
public class HostActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
