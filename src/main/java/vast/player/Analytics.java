/*
 * Measures how long each named screen stays shown. track stamps a start time and stop removes it
 * and debug-logs the elapsed milliseconds. start must run before either of them, because the map
 * is null until then. Tracking a screen again restarts its clock, and stopping an untracked screen
 * logs nothing.
 */
package vast.player;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.fenveto.core.DebugLog;

/**
 * The time spent on each screen, logged when the screen stops.
 */
public final class Analytics {
    private static Map<String, Long> startTimes;

    public static synchronized void start() {
        if (startTimes == null) {
            startTimes = new HashMap<String, Long>();
        }
    }

    public static synchronized void track(Context context, String screen) {
        startTimes.put(screen, System.currentTimeMillis());
    }

    public static synchronized void stop(String screen) {
        Long start = startTimes.remove(screen);
        if (start != null) {
            DebugLog.dd("Analytics", screen + " shown for " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
