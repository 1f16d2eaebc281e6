package vast.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

/**
 * Class that accumulates the application's network traffic in shared preferences.
 *
 */
public final class TrafficMonitor {
    private static TrafficMonitor instance;

    /**
     * Lazily creates the one instance; the traffic methods themselves are static.
     */
    public static TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    /**
     * This method saves current traffic status to shared preferences.
     *
     * @param context application context.
     */
    protected static void saveStartBytes(Context context) {
        int uid = context.getApplicationInfo().uid;
        long received = TrafficStats.getUidRxBytes(uid);
        long sentout = TrafficStats.getUidTxBytes(uid);
        // TrafficStats reports -1 when per-uid counts are unsupported, and then nothing is saved.
        if (received != -1L && sentout != -1L) {
            SharedPreferences prefs = context.getSharedPreferences("TRAFFIC_PREFS", Context.MODE_PRIVATE);
            prefs.edit().putLong("com.mobylitics.TRAFFIC_MONITOR_START_RX", received)
                    .commit();
            prefs.edit().putLong("com.mobylitics.TRAFFIC_MONITOR_START_TX", sentout)
                    .commit();
        }
    }

    /**
     * This method adds the traffic since the last saved status to the stored total
     * and saves the current status as the new starting point.
     *
     * @param context application context.
     */
    public static void recordTraffic(Context context) {
        int uid = context.getApplicationInfo().uid;
        long received = TrafficStats.getUidRxBytes(uid);
        long sentout = TrafficStats.getUidTxBytes(uid);
        if (received != -1L && sentout != -1L) {
            SharedPreferences prefs = context.getSharedPreferences("TRAFFIC_PREFS", Context.MODE_PRIVATE);
            long startRx = prefs.getLong("com.mobylitics.TRAFFIC_MONITOR_START_RX", 0L);
            long startTx = prefs.getLong("com.mobylitics.TRAFFIC_MONITOR_START_TX", 0L);
            long startTotal = startRx + startTx;
            long currentTotal = received + sentout;
            long diff = currentTotal - startTotal;
            // A zero baseline (nothing saved yet) or counters below the baseline add nothing. With
            // a start of 1000 and 1500 now, 500 is added.
            if ((startTotal != 0L) && (diff >= 0L)) {
                startTotal = diff;
            } else {
                startTotal = 0L;
            }
            // The stored total starts at 1024 when none exists yet.
            long totalBytes = prefs.getLong("com.mobylitics.TOTAL_TRAFFIC", 1024L) + startTotal;
            prefs.edit().putLong("com.mobylitics.TOTAL_TRAFFIC", totalBytes).commit();
        }
        // The baseline is re-saved even when counts were unsupported, though saveStartBytes then
        // saves nothing either.
        saveStartBytes(context);
    }
}
