/*
 * Static helpers over the AdsManager singleton. playAd checks readiness, plays on the UI thread
 * and signals the end of playback through AdPlayingFinishEventListener. loadAds only logs and
 * forwards to the manager.
 */
package com.m.w;

import android.app.Activity;
import android.util.Log;

import org.fenveto.ads.AdsManager;
import org.fenveto.ads.LoadAdsListener;
import org.fenveto.ads.PlayAdListener;
import org.fenveto.ads.PlaybackType;

public class AdsHelper {

    public static final String LOG_TAG = "AdsHelper";

    /**
     * Returns true as soon as a chosen ad exists, before playback starts, because the play call is
     * posted to the UI thread. The caller's listener is notified on error, close or click, but not
     * on complete.
     */
    public static boolean playAd(final Activity context, final AdPlayingFinishEventListener playAdListener) {
        Log.d(LOG_TAG, "try to playAd, isReady? = " + AdsManager.getInstance().isAdReady());

        // This call runs chooseAd as a side effect, so the isAdReady check below reuses the same
        // chosen ad. When that check passes, this value came from a non-null chosen ad.
        final PlaybackType playbackTypeReady = AdsManager.getInstance().getReadyAdPlaybackType();
        if (AdsManager.getInstance().isAdReady()) {
            Log.d(LOG_TAG, "playbackTypeReady =  " + playbackTypeReady.name());
            // If the chosen ad is used before this runnable runs, AdsManager.playAd reports
            // onAdError, and that still ends in onAdPayingDone.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdsManager.getInstance().playAd(new PlayAdListener() {
                        @Override
                        public void onStart() {
                            Log.d(LOG_TAG, "onStart");
                        }

                        @Override
                        public void onAdError(String errorMsg) {
                            Log.d(LOG_TAG, "onAdError");
                            playAdListener.onAdPayingDone();
                        }

                        // Completion alone does not end playback here. The caller waits for close,
                        // click or error.
                        @Override
                        public void onAdComplete() {
                            Log.d(LOG_TAG, "onAdComplete");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(LOG_TAG, "onAdClose");
                            playAdListener.onAdPayingDone();
                        }

                        @Override
                        public void onAdClick() {
                            Log.d(LOG_TAG, "onAdClick");
                            playAdListener.onAdPayingDone();
                        }
                    });
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public static void loadAds(Activity activity, final LoadAdsListener listener) {
        Log.d(LOG_TAG, "loadAds");
        AdsManager.getInstance().loadAds(activity, listener);
    }

    public interface AdPlayingFinishEventListener {
        void onAdPayingDone();
    }

}
