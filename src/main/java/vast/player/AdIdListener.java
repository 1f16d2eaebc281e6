/*
 * Receives the advertising id info on the main thread, or null when DeviceInfo.requestAdId could
 * not fetch it.
 */
package vast.player;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface AdIdListener {
    void onAdIdReceived(AdvertisingIdClient.Info info);
}
