package org.fenveto.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;

import vast.player.ListenerWrap;
import vast.player.WrapperCallback;

/**
 * One ad of the config. A subclass reads its own fields in parseParams, loads the ad and tells the
 * callback, and plays it; each play result goes to the given listener and to listenerWrap.
 */
public abstract class AdWrapper {
    public String name;
    public double chance;
    public PlaybackType playbackType = PlaybackType.ALL;
    public boolean preloadable;
    public ListenerWrap listenerWrap;
    protected final Context context;
    protected WrapperCallback callback;
    protected PlayAdListener playListener;

    protected AdWrapper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the fields every ad has; false when "playback" names no PlaybackType.
     */
    public boolean parseParams(JSONObject json) {
        name = json.optString("name");
        chance = json.optDouble("chance", 1);
        preloadable = json.optBoolean("preloadable", true);
        try {
            playbackType = PlaybackType.valueOf(json.optString("playback", "all").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    public abstract void load(Context context);

    public abstract void play(PlayAdListener listener);

    public void setCallback(WrapperCallback callback) {
        this.callback = callback;
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void cancelRequests() {
    }

    /**
     * Saves now as the last ad shown, which loadAds measures its minimum delay from.
     */
    protected void reportStart() {
        context.getSharedPreferences(AdsManager.ADS_MANAGER_PREF, Context.MODE_PRIVATE).edit()
                .putLong(AdsManager.LAST_AD_SHOWN_KEY, System.currentTimeMillis()).apply();
        playListener.onStart();
        listenerWrap.onStart();
    }

    public void reportComplete() {
        playListener.onAdComplete();
        listenerWrap.onAdComplete();
        playListener.onAdClose();
        listenerWrap.onAdClose();
    }

    public void reportError(String errorMsg) {
        playListener.onAdError(errorMsg);
        listenerWrap.onAdError(errorMsg);
    }
}
