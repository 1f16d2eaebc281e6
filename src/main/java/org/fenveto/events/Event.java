/*
 * Sends one event to the ad server as fire-and-forget JSON. sendEvent gathers the event's
 * arguments and the app, device and config state into an EventInfo. It then asks the overridable
 * addPayload to turn that EventInfo into the body. It enqueues the POST on the shared OkHttp
 * client and returns at once. Failures are only logged and never retried, so callers get no signal
 * that an event was lost.
 */
package org.fenveto.events;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.fenveto.core.DebugLog;
import org.json.JSONObject;

import vast.player.Constants;
import vast.player.DeviceInfo;
import vast.player.HttpClientHolder;
import vast.player.ParseRunnable;
import vast.player.VastUtils;

/**
 * An event of the ad flow, posted as JSON to the ad server without waiting for its answer. A
 * subclass adds fields to the payload by type.
 */
public class Event {
    private static final String URL = Constants.SERVER + "/v/events.php";
    private static final String LOG_TAG = "Event";

    public void sendEvent(int type, String adType, String source, String medium, Context context) {
        EventInfo info = new EventInfo();
        info.type = type;
        info.adType = adType;
        info.source = source;
        info.medium = medium;
        // The label is the app name as the launcher shows it, loaded through the package manager.
        info.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        try {
            // If the lookup fails, the exception is swallowed and appVersion stays null.
            info.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        info.libVersion = Constants.VERSION_CODE;
        info.connection = DeviceInfo.getNetworkType(context);
        info.screen = DeviceInfo.screen;
        // trigger, errorMessage and configId are static values shared across the SDK, so the event
        // carries whatever they hold at send time.
        info.trigger = VastUtils.trigger;
        info.errorMessage = VastUtils.errorMessage;
        info.configId = ParseRunnable.configId;

        JSONObject payload = new JSONObject();
        // The base addPayload writes only type, adtype, source, medium and time. The other
        // EventInfo fields reach the server only when a subclass's addPayload writes them.
        addPayload(payload, info);
        Request request = new Request.Builder()
                .url(URL)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), payload.toString()))
                .build();
        // The callback runs on an OkHttp worker thread, not the main thread.
        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.ee(LOG_TAG, "Event not sent: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, but closing the response releases its connection back to
                // the client's pool.
                response.close();
            }
        });
    }

    /**
     * The fields every event carries.
     */
    protected void addPayload(JSONObject payload, EventInfo eventInfo) {
        // Any exception stops the remaining puts but is swallowed, so the event is still sent with
        // the fields written so far.
        try {
            payload.put("type", eventInfo.type);
            payload.put("adtype", eventInfo.adType);
            payload.put("source", eventInfo.source);
            payload.put("medium", eventInfo.medium);
            payload.put("time", System.currentTimeMillis());
        } catch (Exception ex) {
        }
    }

    public static class EventInfo {
        public int type;
        public String adType;
        public String source;
        public String medium;
        public String appVersion;
        public String libVersion;
        public String appName;
        public String connection;
        public String screen;
        public int trigger;
        public String errorMessage;
        public String configId;
    }
}
