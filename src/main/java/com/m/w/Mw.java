/*
 * Static bridge for callers that need ad readiness, playback and a one-shot completion flag.
 * playAd stores "complete" in preferences when an ad completes, and isAdPlayed reads that flag and
 * clears it.
 */
package com.m.w;

import android.content.Context;
import android.util.Log;

import org.fenveto.ads.AdsManager;
import org.fenveto.ads.PlayAdListener;

public class Mw {

    public static boolean isAdReady() {
        return AdsManager.getInstance().isAdReady();
    }

    /**
     * Read-and-reset: each stored completion returns true once. Later calls return false until
     * another onAdComplete sets the flag again.
     */
    public static boolean isAdPlayed(Context context) {
        boolean complete = PrefHelper.getBoolean(context, "complete");
        if(complete){
            PrefHelper.saveBoolean(context, "complete", false);
        }
        return complete;
    }

    /**
     * Unlike AdsHelper.playAd, this calls the manager on the caller's thread without checking
     * readiness. With no ready ad, the manager's "No ready ads" error is only logged here.
     */
    public static void playAd(final Context context) {
        AdsManager.getInstance().playAd(new PlayAdListener() {
            @Override
            public void onStart() {
                Log.d(AdsHelper.LOG_TAG, "onStart");
            }

            @Override
            public void onAdError(String errorMsg) {
                Log.d(AdsHelper.LOG_TAG, "onAdError:" + errorMsg);
            }

            @Override
            public void onAdComplete() {
                PrefHelper.saveBoolean(context, "complete", true);
                Log.d(AdsHelper.LOG_TAG, "onAdComplete");
            }

            @Override
            public void onAdClose() {
                Log.d(AdsHelper.LOG_TAG, "onAdClose");
            }

            @Override
            public void onAdClick() {
                Log.d(AdsHelper.LOG_TAG, "onAdClick");
            }
        });
    }
}
