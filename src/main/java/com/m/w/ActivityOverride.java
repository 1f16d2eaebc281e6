/*
 * Hooks the ad library into a Unity native activity's lifecycle. onCreate reports a conversion and
 * starts SDK init, and a successful init result loads ads and then sets adsInitialized. onResume
 * loads again if nothing is ready. Every other lifecycle callback forwards to the AdsManager
 * singleton before calling super; only onCreate calls super first.
 */
package com.m.w;

import android.os.Bundle;
import android.util.Log;

import com.initlib.InitLib;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.fenveto.C;
import org.fenveto.ads.AdsManager;
import org.fenveto.ads.InitSdksListener;
import org.fenveto.ads.LoadAdsListener;

public class ActivityOverride extends UnityPlayerNativeActivity {


    /**
     * Set only in the init success callback. If init reports onError it stays false, and onResume
     * never tries to reload ads for this activity.
     */
    boolean adsInitialized = false;

    /**
     * Writes the debug and paused preferences through C before initSdks sends the config request.
     * The success callback calls loadAds before setting the flag, so the flag means loading has
     * already been requested at least once.
     */
    void adsInit() {
        Log.d(AdsHelper.LOG_TAG, "Ad flow. AdPlayerActivityAbstract onCreate");
        C.initialize(this, false);
        C.setPaused(this, false);
        AdsManager.getInstance().initSdks(this, new InitSdksListener() {
            @Override
            public void onInitResult(int initResult) {
                Log.d(AdsHelper.LOG_TAG, "Ads initiated. Init result:" + initResult);
                loadAds();
                adsInitialized = true;
            }

            @Override
            public void onError(String errorMsg) {
                Log.e(AdsHelper.LOG_TAG, "Init error:" + errorMsg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitLib.getInstance(getApplicationContext()).reportConversion();
        Log.d(AdsHelper.LOG_TAG, "onCreate");
        if (!adsInitialized) {
            adsInit();
        }
    }

    @Override
    protected void onDestroy() {
        AdsManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AdsManager.getInstance().onResume(this);
        // AdsManager.onResume runs first and may already have restarted loading from its saved
        // list. In that case isAdReady is usually still false, so this call loads again with the
        // full config.
        if (adsInitialized) {
            if (!AdsManager.getInstance().isAdReady()) {
                loadAds();
            }
        }
        super.onResume();
    }

    /**
     * The listener only logs. Load results and errors have no effect on this activity's state.
     */
    private void loadAds() {
        AdsHelper.loadAds(ActivityOverride.this, new LoadAdsListener() {
            @Override
            public void onLoadResult(int loadStatusCode) {
                Log.d(AdsHelper.LOG_TAG, "Ad flow. onLoadResult: " + loadStatusCode);
            }

            @Override
            public void onError(String errorMsg) {
                Log.d(AdsHelper.LOG_TAG, "Ad flow. onError, " + errorMsg);
            }

            @Override
            public void onAdRequestResult(int adStatusCode, String errorMsg) {
                Log.d(AdsHelper.LOG_TAG, "Ad flow. onAdRequestResult, result : " + adStatusCode);
            }
        });
    }

    @Override
    protected void onPause() {
        AdsManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        AdsManager.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AdsManager.getInstance().onStop(this);
        super.onStop();
    }
}
