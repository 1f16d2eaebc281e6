/*
 * Fetches the advertising id in the background and caches it with its limit-tracking flag in
 * AppSettings. run returns at once, and the values are written later on the main thread.
 */
package vast.player;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Caches the advertising id and its tracking flag, so that VastAdActivity finds them later.
 */
public final class DelayedInit implements Runnable {
    final Context context;

    public DelayedInit(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        DeviceInfo.requestAdId(context, new AdIdListener() {
            @Override
            public void onAdIdReceived(AdvertisingIdClient.Info info) {
                // When no id arrives, nothing is written and any previously cached values stay.
                if (info != null && info.getId() != null) {
                    AppSettings.setAdId(context, info.getId());
                    AppSettings.setLimitAdTracking(context, info.isLimitAdTrackingEnabled());
                }
            }
        });
    }
}
