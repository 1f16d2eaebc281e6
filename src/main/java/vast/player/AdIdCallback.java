/*
 * Receives the advertising-ID lookup that VastAdActivity starts when no ID is stored. It saves the
 * limit-tracking flag and the ID in AppSettings, then resumes the ad load with both values.
 */
package vast.player;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * {@link vast.player.AdIdListener} implementation for vast ad requests.
 *
 */
final class AdIdCallback implements AdIdListener {
    final VastAdActivity activity;

    AdIdCallback(VastAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdIdReceived(AdvertisingIdClient.Info info) {
        // If info or its ID is null, nothing is saved and loadAd is not called.
        if (info != null) {
            if (info.getId() != null) {
                boolean limitAdTracking = info.isLimitAdTrackingEnabled();
                AppSettings.setLimitAdTracking(activity, limitAdTracking);
                String advertisingId = info.getId();
                AppSettings.setAdId(activity, advertisingId);
                activity.loadAd(activity, limitAdTracking, advertisingId);
            }
        }
    }
}
