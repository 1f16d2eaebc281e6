/*
 * Loads a VAST ad and hands it to a VastVideoPlayer, keeping the screen on and showing over the
 * keyguard meanwhile. onCreate configures AdColony when both its IDs are stored, sends event 200,
 * starts a session and a WaitForReadyTask, then reads the ad tag. Without a tag it finishes at
 * once. Otherwise it gets the advertising ID, directly or through AdIdCallback, and calls loadAd.
 * loadAd expands the tag and calls fetchVast, which runs a VastFetchTask; the player listener
 * later sets ready or retries through fetchVast. finishWithResult dismisses the activity and
 * reports whether an ad became ready.
 */
package vast.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jirbo.adcolony.AdColony;

import org.apache.http.client.methods.HttpGet;
import org.fenveto.events.Event;

/**
 * Activity that requests a VAST ad and starts its playback.
 * <p/>
 * A call to {@link #closeAd()} dismisses this activity.
 *
 */
public class VastAdActivity extends BaseAdActivity implements AdCloseListener {
    /**
     * The HTTP GET in progress, set by VastFetchTask; fetchVast aborts it before starting another
     * request.
     */
    HttpGet request;
    private String adTag;
    /**
     * WebView user agent captured in loadAd and sent as the User-Agent header by VastFetchTask.
     */
    String userAgent;
    String adType = "vast";
    /**
     * Number of VAST errors so far, compared by VastPlayerListenerImpl with the rtn config value.
     */
    int retryCount;
    /**
     * Set by VastPlayerListenerImpl.vastReady; finishWithResult reports it, and it suppresses
     * event 203 in dismiss.
     */
    boolean ready;
    /**
     * Becomes true when dismiss runs; vastError ignores errors after that.
     */
    boolean finished;
    private boolean started;
    /**
     * Created in onCreate; WaitForReadyTask reposts itself on it only while it is non-null.
     */
    volatile Handler handler;
    VastVideoPlayer player;
    private Runnable waitTask;
    /**
     * True only after loadAd has built the tag; while it is false, fetchVast finishes instead of
     * requesting.
     */
    private boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.start();
        Analytics.track(this, "VA");

        source = AppSettings.getSource(this);
        medium = AppSettings.getMedium(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager
                .LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager
                .LayoutParams.FLAG_DISMISS_KEYGUARD);

        // AdColony is used only when both its app ID and zone ID are non-empty; onPause and
        // onResume repeat the same check.
        if ((AppSettings.getAdColonyAppId(VastAdActivity.this).length() != 0) &&
                (AppSettings.getAdColonyZoneId(VastAdActivity.this).length() != 0)) {
            String version = "";
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // If the package lookup fails, version stays empty and the options become
            // "version:,store:google".
            String clientOptions = "version:" + version + ",store:google";
            try {
                AdColony.configure(this, clientOptions,
                        AppSettings.getAdColonyAppId(this),
                        AppSettings.getAdColonyZoneId(this));
            } catch (Exception ex) {
            }
        }

        super.hideViews(1);
        finished = false;
        started = true;
        new Event().sendEvent(200, adType, source, medium, this);
        VastUtils.startSession(this);
        handler = new Handler();
        waitTask = new WaitForReadyTask(this);
        // The wait task checks VastUtils.shouldClose every 100 ms until dismiss removes it.
        handler.post(waitTask);
        loaded = false;
        // A missing tag key gives an empty tag, which takes the finish branch below without any
        // request.
        adTag = getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getString("tag", "");
        retryCount = 0;

        if (adTag != null && adTag.length() != 0) {
            // With no stored ID the lookup is asynchronous and AdIdCallback calls loadAd;
            // otherwise the stored ID and the saved dnt flag are used at once, and dnt defaults to
            // true.
            if (AppSettings.getAdId(this) == null) {
                DeviceInfo.requestAdId(this, new AdIdCallback(this));
            } else {
                loadAd(this,
                        getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE)
                                .getBoolean("dnt", true),
                        AppSettings.getAdId(this));
            }
        } else {
            loaded = false;
            finishWithResult();
        }
    }

    /**
     * Exit path for load failures, VAST errors and dismissal: the activity finishes first, then
     * ready is reported, so a run that never reached vastReady reports false.
     */
    final void finishWithResult() {
        dismiss();
        VastUtils.reportResult(this, ready);
    }

    final void loadAd(Activity activity, boolean limitAdTracking, String advertisingId) {
        try {
            // A throwaway WebView supplies the platform user agent string for the request.
            WebView webView = new WebView(activity);
            WebSettings webViewSettings = webView.getSettings();
            userAgent = webViewSettings.getUserAgentString();

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // adTag is replaced by the expanded tag, so a later fetchVast on retry reuses it.
            adTag = VastRequestBuilder.buildTag(adTag, activity, limitAdTracking,
                    advertisingId, userAgent, metrics);
            loaded = true;
            fetchVast();
        } catch (Exception ex) {
            loaded = false;
            finishWithResult();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ((AppSettings.getAdColonyAppId(VastAdActivity.this).length() != 0) &&
                (AppSettings.getAdColonyZoneId(VastAdActivity.this).length() != 0)) {
            try {
                AdColony.pause();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (VastUtils.shouldClose(this)) {
            finishWithResult();
        }

        if ((AppSettings.getAdColonyAppId(VastAdActivity.this).length() != 0) &&
                (AppSettings.getAdColonyZoneId(VastAdActivity.this).length() != 0)) {
            try {
                AdColony.resume(this);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void dismiss() {
        // Event 203 is sent only for an activity that started but closed before an ad was ready,
        // and only once, because finished is set right after.
        if (started && !ready && !finished) {
            new Event().sendEvent(203, adType, source, medium, this);
        }

        finished = true;
        // Removing the wait task stops it from calling finishWithResult again after the activity
        // has finished.
        if (handler != null && waitTask != null) {
            handler.removeCallbacks(waitTask);
        }

        Analytics.start();
        Analytics.stop("SVA");

        super.setState(1);
        finish();
        // Passing 0 for both animations closes the activity without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * This method requests VAST video asynchronously.
     */
    @Override
    protected final void fetchVast() {
        // RetryLoadTask also calls this; if loadAd never succeeded there is no usable tag, so the
        // activity ends.
        if (adTag == null || !loaded) {
            finishWithResult();
        } else {
            // fetch VAST data
            String requestUrl = VastRequestBuilder.buildUrl(adTag);
            // A request left from an earlier attempt is aborted; VastFetchTask then stores the new
            // request in the same field.
            if (request != null)
                request.abort();

            AsyncTask<String, Void, String> vastCommManager = new VastFetchTask(VastAdActivity.this);
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
            // executor is chosen there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                vastCommManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestUrl);
            } else {
                vastCommManager.execute(requestUrl);
            }
        }
    }

    @Override
    public final void closeAd() {
        // Closing from outside only dismisses; unlike finishWithResult, no result is reported.
        dismiss();
    }
}
