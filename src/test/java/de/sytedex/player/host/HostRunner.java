package de.sytedex.player.host;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: runs a script of JavaScript calls against the plug-in inside the
 * Cordova host and prints every result. Not part of the normal test run (no "Test" in its name).
 *
 *   mvn -q test -Dtest=HostRunner -Dscript=FILE [-Dtv=true]
 *
 * Script lines: "ACTION JSON-ARRAY", "wait MS", "pause", "resume", "destroy" (bare: the activity's
 * lifecycle), "# comment".
 */
@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    private String lastView = "";
    private String lastFocus = "none";

    @Test
    public void run() throws Exception {
        CordovaHost host = new CordovaHost(Boolean.getBoolean("tv"));
        System.out.println("started " + (Boolean.getBoolean("tv") ? "as TV" : "as phone"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            // A line with a JSON array is always a JavaScript call, e.g. "pause [null]".
            switch (parts.length > 1 && parts[1].startsWith("[") ? "" : parts[0]) {
                case "wait":
                    host.waitMs(Long.parseLong(parts[1]));
                    break;
                case "pause":
                    host.controller.pause();
                    break;
                case "resume":
                    host.controller.resume();
                    break;
                case "destroy":
                    host.controller.pause().stop().destroy();
                    break;
                default:
                    for (CordovaHost.Result result : host.exec(parts[0], parts.length > 1 ? parts[1] : "[]")) {
                        System.out.println("  " + result);
                    }
            }
            host.idle();
            for (CordovaHost.Result result : host.poll()) {
                System.out.println("  " + result);
            }
            String view = describe(host.playerView());
            if (!view.equals(lastView)) {
                System.out.println("  view " + view);
                lastView = view;
            }
            View focused = host.activity.getWindow().getDecorView().findFocus();
            String focus = focused == null || focused.getId() == View.NO_ID ? "none" : focused.getResources().getResourceEntryName(focused.getId());
            if (!focus.equals(lastFocus)) {
                System.out.println("  focus " + focus);
                lastFocus = focus;
            }
        }
        printMediators(host.playerView(), "");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.WARN || item.throwable != null) {
                System.out.println("log " + item);
            }
        }
    }

    private static String describe(View view) {
        if (view == null) {
            return "none";
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        String place = params instanceof ViewGroup.MarginLayoutParams
                ? " at " + ((ViewGroup.MarginLayoutParams) params).leftMargin + "," + ((ViewGroup.MarginLayoutParams) params).topMargin : "";
        return (view.getVisibility() == View.VISIBLE ? "shown " : "hidden ") + params.width + "x" + params.height + place;
    }

    /** Prints the player's own views (mediators and custom widgets), indented by nesting. */
    private static void printMediators(View view, String indent) {
        if (view == null) {
            return;
        }
        if (view.getClass().getName().startsWith("de.sytedex.player")) {
            System.out.println("  " + indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printMediators(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
