/*
 * Loads a VAST ad by requesting its tag over HTTP and parsing the reply, then plays it either
 * through an external playback or by starting the VA activity. load's network callbacks run off
 * the main thread, so report posts the outcome to the main looper, where the callback tells the
 * manager whether the ad is ready. play stores the tag and the ad's settings in CONFIG_PREFS for
 * VA and sets the static playing field, which VastUtils.reportResult reads and clears.
 */
package vast.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.fenveto.VA;
import org.fenveto.ads.AdWrapper;
import org.fenveto.ads.ExternalVastPlayback;
import org.fenveto.ads.PlayAdListener;
import org.json.JSONObject;

/**
 * A VAST ad: its tag is fetched to check that an ad is there, and VA plays it.
 */
public class VastWrapper extends AdWrapper {
    /**
     * Keys copied from the ad's JSON into CONFIG_PREFS as floats, 0 when absent.
     */
    private static final String[] RATES = {"v25", "v50", "v75", "v100", "cib", "cia", "pac", "rap"};
    /**
     * The wrapper whose ad VA plays, until VastUtils.reportResult reports it.
     */
    static VastWrapper playing;
    String tag;
    private JSONObject params;
    private ExternalVastPlayback externalPlayback;

    public VastWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean parseParams(JSONObject json) {
        params = json;
        tag = json.optString("tag");
        // A missing or empty tag fails parsing even when the base fields are valid.
        return super.parseParams(json) && tag.length() != 0;
    }

    public void setExternalPlayback(ExternalVastPlayback externalPlayback) {
        this.externalPlayback = externalPlayback;
    }

    @Override
    public void load(Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Tagging the request with this wrapper lets cancelRequests find its calls; the
        // cache-busting macro gets a new value on each load.
        Request request = new Request.Builder().url(VastRequestBuilder.buildUrl(tag)).tag(this).build();
        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A call cancelled through cancelRequests reports nothing.
                if (!call.isCanceled()) {
                    report(handler, "VAST request failed: " + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bundle ad = response.isSuccessful() ? VastVideoPlayer.parse(response.body().string()) : null;
                response.close();
                // A non-2xx status or a body that parse rejects gives a message with the status,
                // such as "No VAST ad, HTTP 404"; a 200 without usable VAST gives "No VAST ad,
                // HTTP 200".
                report(handler, ad != null ? null : "No VAST ad, HTTP " + response.code());
            }
        });
    }

    private void report(Handler handler, final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorMsg == null) {
                    callback.onAdReady();
                } else {
                    callback.onAdFailed(errorMsg);
                }
            }
        });
    }

    @Override
    public void cancelRequests() {
        HttpClientHolder.cancel(HttpClientHolder.getClient(), this);
    }

    /**
     * Hands the tag to the external playback when one is set; else keeps the ad's settings where
     * VA reads them and starts VA.
     */
    @Override
    public void play(PlayAdListener listener) {
        if (externalPlayback != null) {
            externalPlayback.play(tag, listener);
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).edit()
                .putString("tag", tag)
                .putInt("rtn", params.optInt("rtn", 0));
        for (String rate : RATES) {
            editor.putFloat(rate, (float) params.optDouble(rate, 0));
        }
        editor.apply();
        // Set before VA starts, because reportResult returns without reporting while playing is
        // null.
        playing = this;
        playListener = listener;
        reportStart();
        context.startActivity(new Intent(context, VA.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
