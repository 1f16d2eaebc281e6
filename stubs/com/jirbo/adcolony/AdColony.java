package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdColony ad network's SDK, an ad service that is not rebuilt: every zone given
 * to configure has an ad ready, and showing it reports start, then finish as shown.
 */
public class AdColony {
    static final Set<String> zones = new HashSet<String>();
    static boolean paused;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        for (String zoneId : zoneIds) {
            zones.add(zoneId);
        }
        Log.d("AdColony", "configured " + appId + " (" + clientOptions + ")");
    }

    public static void pause() {
        paused = true;
    }

    public static void resume(Activity activity) {
        paused = false;
    }
}
