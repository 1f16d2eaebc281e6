/*
 * Static helpers for device facts used in requests and events: screen size, package name, network
 * kind, and the advertising id fetched off the main thread. screen stays null until init runs.
 */
package vast.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.fenveto.core.DebugLog;

public final class DeviceInfo {
    /**
     * The screen size, as "1080x1920", that events report.
     */
    public static String screen;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The pixels follow the current orientation, so in landscape the same device reports the
        // larger number first.
        screen = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * "wifi", "carrier" for any other connected network, or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No active network, as in airplane mode, or one that is still connecting both count as
        // "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Mobile, ethernet and any other connected type all report "carrier".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "carrier";
    }

    /**
     * Asks for the advertising id off the main thread and hands the answer, null on failure, to
     * the listener on the main thread.
     */
    public static void requestAdId(final Context context, final AdIdListener listener) {
        // The handler is bound to the main looper, so callers on any thread get the answer on the
        // main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;
                try {
                    // This call blocks and must not run on the main thread, which is why it runs
                    // on a new thread.
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    DebugLog.ee("DeviceInfo", "No advertising id", e);
                }
                // A final copy is needed so the posted runnable can capture the result.
                final AdvertisingIdClient.Info result = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdIdReceived(result);
                    }
                });
            }
        }).start();
    }
}
