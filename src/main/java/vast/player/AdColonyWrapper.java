/*
 * Wraps a single AdColony zone as a config ad. parseParams requires non-empty appId and zoneId and
 * persists them. load configures AdColony and reports readiness to the callback at once. play
 * shows a new video ad and turns AdColony's start and finish events into the AdWrapper reports.
 * The pause and resume hooks are forwarded to AdColony.
 */
package vast.player;

import android.app.Activity;
import android.content.Context;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import org.fenveto.ads.AdWrapper;
import org.fenveto.ads.PlayAdListener;
import org.json.JSONObject;

/**
 * An ad of one AdColony zone.
 */
public class AdColonyWrapper extends AdWrapper {
    String appId;
    String zoneId;

    public AdColonyWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean parseParams(JSONObject json) {
        appId = json.optString("appId");
        zoneId = json.optString("zoneId");
        // The ids are read before the common fields, but nothing is saved unless the playback type
        // parses and both ids are non-empty.
        if (!super.parseParams(json) || appId.length() == 0 || zoneId.length() == 0) {
            return false;
        }
        // The ids are persisted in AppSettings so that code without this wrapper can read them
        // back.
        AppSettings.setAdColonyIds(context, appId, zoneId);
        return true;
    }

    @Override
    public void load(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        AdColony.configure((Activity) context, "store:google", appId, zoneId);
        // Readiness is checked once, synchronously; if the zone has no ad cached yet, the load
        // fails at once instead of waiting.
        if (new AdColonyVideoAd(zoneId).isReady()) {
            callback.onAdReady();
        } else {
            callback.onAdFailed("AdColony zone " + zoneId + " has no ad");
        }
    }

    @Override
    public void play(PlayAdListener listener) {
        // playListener must be set before show, because reportStart and reportComplete call it.
        // listenerWrap must already be set by whoever built the wrapper.
        playListener = listener;
        new AdColonyVideoAd(zoneId).withListener(new AdColonyAdListener() {
            @Override
            public void onAdColonyAdStarted(AdColonyAd ad) {
                reportStart();
            }

            @Override
            public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
                // One finished attempt gives either completion followed by close, or a single
                // error, depending on whether the ad was actually shown.
                if (ad.shown()) {
                    reportComplete();
                } else {
                    reportError("AdColony ad not shown");
                }
            }
        }).show();
    }

    @Override
    public void onPause(Activity activity) {
        AdColony.pause();
    }

    @Override
    public void onResume(Activity activity) {
        AdColony.resume(activity);
    }
}
