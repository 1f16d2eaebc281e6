package vast.player;

import android.content.Context;

import org.fenveto.ads.AdWrapper;
import org.fenveto.ads.AdsManager;

/**
 * Told by a wrapper once its load ends: a ready ad joins the ready list; in sequential mode a
 * failed one passes to the next ad.
 */
public final class WrapperCallback {
    public static final int AD_READY = 200;
    public static final int AD_FAILED = 201;
    final AdsManager adsManager;
    final AdWrapper ad;
    final Context context;

    public WrapperCallback(AdsManager adsManager, AdWrapper ad, Context context) {
        this.adsManager = adsManager;
        this.ad = ad;
        this.context = context;
    }

    public void onAdReady() {
        adsManager.readyAdsList.add(ad);
        if (adsManager.loadAdsListener != null) {
            adsManager.loadAdsListener.onAdRequestResult(AD_READY, null);
        }
        adsManager.loadAdsListenerWrap.onAdRequestResult(AD_READY, null);
    }

    public void onAdFailed(String errorMsg) {
        if (adsManager.loadAdsListener != null) {
            adsManager.loadAdsListener.onAdRequestResult(AD_FAILED, errorMsg);
        }
        adsManager.loadAdsListenerWrap.onAdRequestResult(AD_FAILED, errorMsg);
        if (adsManager.sequential) {
            adsManager.executeNext(context);
        }
    }
}
