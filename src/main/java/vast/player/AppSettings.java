/*
 * Static getters and setters over one private preferences file that persists across launches.
 * Strings default to "" except the advertising id, which stays null until DelayedInit stores one.
 * The same file also holds the "muted" and "volume" values that BaseVideoActivity reads.
 */
package vast.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across launches in PERMANENT_CONFIG_PREFS.
 */
public final class AppSettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * The install's attribution source, "" when none.
     */
    public static String getSource(Context context) {
        return prefs(context).getString("source", "");
    }

    public static String getMedium(Context context) {
        return prefs(context).getString("medium", "");
    }

    public static String getAdId(Context context) {
        return prefs(context).getString("adId", null);
    }

    public static void setAdId(Context context, String adId) {
        prefs(context).edit().putString("adId", adId).apply();
    }

    public static void setLimitAdTracking(Context context, boolean limitAdTracking) {
        // The limit-ad-tracking flag is stored under the key "dnt".
        prefs(context).edit().putBoolean("dnt", limitAdTracking).apply();
    }

    public static String getAdColonyAppId(Context context) {
        return prefs(context).getString("adColonyAppId", "");
    }

    public static String getAdColonyZoneId(Context context) {
        return prefs(context).getString("adColonyZoneId", "");
    }

    /**
     * This setter is package-private and is written only by AdColonyWrapper.parseParams among the
     * shown code. Both ids go in one apply.
     */
    static void setAdColonyIds(Context context, String appId, String zoneId) {
        prefs(context).edit().putString("adColonyAppId", appId).putString("adColonyZoneId", zoneId).apply();
    }
}
