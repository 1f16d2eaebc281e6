/*
 * Handles the answer to the config request on OkHttp's worker thread. A successful body goes to
 * AdsManager.parseAndInitSdk, which then runs on that background thread. A network failure or
 * non-2xx status is passed to uiThreadOnError with the init listener.
 */
package vast.player;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.fenveto.ads.AdsManager;

/**
 * Hands the config that the ad server answers to AdsManager, or its failure to the init listeners.
 */
public final class ConfigCallback implements Callback {
    final AdsManager adsManager;
    final Activity activity;

    public ConfigCallback(AdsManager adsManager, Activity activity) {
        this.adsManager = adsManager;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        adsManager.uiThreadOnError(activity, adsManager.initSdksListener, "Config request failed: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the status check; string() consumes and closes it, so it cannot
        // be read twice.
        String body = response.body().string();
        if (response.isSuccessful()) {
            adsManager.parseAndInitSdk(activity, body);
        } else {
            adsManager.uiThreadOnError(activity, adsManager.initSdksListener, "Config request failed: HTTP "
                    + response.code());
        }
    }
}
