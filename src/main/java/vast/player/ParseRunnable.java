package vast.player;

import android.app.Activity;

import org.fenveto.ads.AdsManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the config on the UI thread: its mode, minimum delay, extra and ads, each ad made a
 * wrapper by AdsManager.create; then the init listeners hear how many ads were made.
 */
public final class ParseRunnable implements Runnable {
    /**
     * The id of the last config read, which events report.
     */
    public static String configId;
    final AdsManager adsManager;
    final String result;
    final Activity activity;

    public ParseRunnable(AdsManager adsManager, String result, Activity activity) {
        this.adsManager = adsManager;
        this.result = result;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            JSONObject config = new JSONObject(result);
            adsManager.sequential = AdsManager.REQUEST_MODE_SEQUENTIAL.equals(config.optString("mode"));
            adsManager.minDelay = config.optLong("minDelay", AdsManager.MIN_DELAY_DEFAULT);
            adsManager.extra = config.optJSONObject("extra");
            configId = config.optString("configId", null);
            JSONArray ads = config.optJSONArray("ads");
            for (int i = 0; ads != null && i < ads.length(); i++) {
                adsManager.create(activity, ads.getJSONObject(i));
            }
        } catch (JSONException e) {
            adsManager.uiThreadOnError(activity, adsManager.initSdksListener,
                    "Config is not valid: " + e.getMessage());
            return;
        }
        int count = adsManager.initSdksAdList.size();
        if (adsManager.initSdksListener != null) {
            adsManager.initSdksListener.onInitResult(count);
        }
        adsManager.initSdksListenerWrap.onInitResult(count);
    }
}
