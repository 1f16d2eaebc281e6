/*
 * Lazily created singleton that fetches an ad config, builds ad wrappers from it, loads them and
 * plays one picked by weighted chance. initSdks sends a GET with app id, version, country, region
 * and API level, and ConfigCallback receives the reply. parseAndInitSdk posts parsing to the UI
 * thread, and create adds each wrapper whose params parse to initSdksAdList. loadAds filters that
 * list and passes each ad to prepareAd, which loads all ads at once or one at a time. chooseAd
 * draws from the public readyAdsList. Every result goes both to the single listener passed in and
 * to the matching ListenerWrap set.
 */
package org.fenveto.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.fenveto.core.DebugLog;
import org.fenveto.core.LocManager;

import vast.player.AdColonyWrapper;
import vast.player.ConfigCallback;
import vast.player.Constants;
import vast.player.Crypto;
import vast.player.DeviceInfo;
import vast.player.HttpClientHolder;
import vast.player.InitErrorRunnable;
import vast.player.ListenerWrap;
import vast.player.ParseRunnable;
import vast.player.VastWrapper;
import vast.player.VdopiaWrapper;
import vast.player.WrapperCallback;

public class AdsManager {
    public static final String ADS_MANAGER_PREF = "org.fenveto.ADS_MANAGER_PREF";
    public static final String LAST_AD_SHOWN_KEY = "org.fenveto.LAST_AD_SHOWN_KEY";
    /**
     * 900000 ms is 15 minutes.
     */
    public static final long MIN_DELAY_DEFAULT = 900000;
    private static final String URL = Constants.SERVER + "/v/ads_manager.php";
    // Parallel or sequential ad loading
    private static final String REQUEST_MODE_PARALLEL = "parallel";
    public static final String REQUEST_MODE_SEQUENTIAL = "sequential";
    public static final String LOG_TAG = "AdsManager";
    /**
     * Every config request carries this tag, so HttpClientHolder.cancel can drop any pending one
     * by tag.
     */
    private static final String REQUEST_TAG = "LOAD_REQUEST";
    private static AdsManager instance;
    /**
     * Hash code of the activity whose onPause saved unfinished loads. onResume reloads only for an
     * activity with the same hash, then resets this to 0.
     */
    private int curActivityId;
    /**
     * Set by preloadAds so the next loadAds skips wrappers that are not preloadable. Cleared at
     * the end of every load.
     */
    private boolean adsPreloaded;
    private ExternalVastPlayback externalVastPlayback;
    public InitSdksListener initSdksListener;
    public LoadAdsListener loadAdsListener;
    private PlaybackType globalPlaybackType = PlaybackType.ALL;
    private PlaybackOrientation globalPlaybackOrientation = PlaybackOrientation.AUTO;
    public ListenerWrap loadAdsListenerWrap = new ListenerWrap();
    public ListenerWrap initSdksListenerWrap = new ListenerWrap();
    ListenerWrap playAdListenerWrap = new ListenerWrap();

    /**
     * Ad picked by chooseAd and already removed from readyAdsList. It is held until playAd uses it
     * and sets this back to null.
     */
    private AdWrapper chosenAd;
    public List<AdWrapper> readyAdsList;
    public List<AdWrapper> preparedAdsList;
    public List<AdWrapper> initSdksAdList;
    /**
     * Queue used in sequential mode. executeNext pops from the front, so ads load in the order
     * prepareAd added them.
     */
    private List<AdWrapper> sequentialAdsList;
    /**
     * Makes only the first prepareAd of a load start the sequential chain. Later ads just join the
     * queue.
     */
    private boolean sequentialStarted;
    /**
     * Snapshot of prepared ads saved by onPause. While non-null, loadAds loads this list instead
     * of the full config and skips the minimum-delay check.
     */
    private List<AdWrapper> tempLoadList;
    public boolean sequential;
    public long minDelay;
    public boolean adStarted;    // if ad started internally
    public JSONObject extra;

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void addListener(InitSdksListener listener) {
        initSdksListenerWrap.add(listener);
    }

    public void addListener(LoadAdsListener listener) {
        loadAdsListenerWrap.add(listener);
    }

    public void addListener(PlayAdListener listener) {
        playAdListenerWrap.add(listener);
    }

    private boolean isInitialized() {
        return initSdksAdList != null;
    }

    /**
     * Weighted random pick. Example: chances 1 and 3 give sum 4, and a draw of 2.5 passes the
     * first ad (running total 1) and picks the second (running total 4). The second loop adds the
     * same values in the same order, so its final total equals sum and a non-empty list always
     * yields an ad. A null or empty list leaves chosenAd null. The picked ad is removed so it
     * cannot be chosen twice.
     */
    private void chooseAd() {
        if (readyAdsList != null) {
            // Locking the synchronized list keeps the sum and the pick over the same contents.
            synchronized (readyAdsList) {
                double sum = 0;
                for (int i = 0; i < readyAdsList.size(); i++) {
                    sum += readyAdsList.get(i).chance;
                }
                DebugLog.dd(LOG_TAG, "Cumulative chance:" + sum);
                double chance = Math.random() * sum;
                double remainder = 0;
                for (int i = 0; i < readyAdsList.size(); i++) {
                    remainder += readyAdsList.get(i).chance;
                    if (chance <= remainder) {
                        chosenAd = readyAdsList.remove(i);
                        return;
                    }
                }
            }
        }

        chosenAd = null;

    }

    /**
     * A missing "type" gives an empty string and falls to the default branch. "vungle" is accepted
     * but creates nothing. Wrappers are added to initSdksAdList, so initSdks must have run first.
     */
    public final void create(Context context, JSONObject json) {
        String type = json.optString("type");
        switch (type) {
            case "vast":
                DebugLog.dd(LOG_TAG, "Creating VAST wrapper");
                VastWrapper vastWrapper = new VastWrapper(context);
                createWrapper(vastWrapper, json);
                break;
            case "vungle":
                break;
            case "adcolony":
                DebugLog.dd(LOG_TAG, "Creating AdColony wrapper");
                AdColonyWrapper adcolonyWrapper = new AdColonyWrapper(context);
                createWrapper(adcolonyWrapper, json);
                break;
            case "vdopia":
                DebugLog.dd(LOG_TAG, "Creating Vdopia wrapper");
                VdopiaWrapper vdopiaWrapper = new VdopiaWrapper(context);
                createWrapper(vdopiaWrapper, json);
                break;
            default:
                DebugLog.ee(LOG_TAG, "Unknown ad type");
        }
    }

    /**
     * Exceptions from the puts are ignored, so a failed put leaves that key out of the JSON before
     * Crypto encrypts it.
     */
    private Request createEncryptedPostRequest(String url, String app, String versionCode, String country,
                                               String region, String api) {
        JSONObject params = new JSONObject();
        try {
            params.put("app", app);
            params.put("versionCode", versionCode);
            params.put("country", country);
            params.put("region", region);
            params.put("api", api);
        } catch (Exception e) {
        }
        String encrypted = Crypto.encrypt(params.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), encrypted);
        return new Request.Builder()
                .url(url)
                .post(body)
                .tag(REQUEST_TAG)
                .build();
    }

    /**
     * Values are added through HttpUrl.Builder, which percent-encodes them in the query string.
     */
    private Request createGetRequest(String url, String app, String versionCode, String country, String region,
                                     String api) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        urlBuilder.addQueryParameter("app", app);
        urlBuilder.addQueryParameter("versionCode", versionCode);
        urlBuilder.addQueryParameter("country", country);
        urlBuilder.addQueryParameter("region", region);
        urlBuilder.addQueryParameter("api", api);
        String urlBuilt = urlBuilder.build().toString();
        return new Request.Builder()
                .url(urlBuilt)
                .tag(REQUEST_TAG)
                .build();
    }

    /**
     * Only wrappers whose parseParams returns true join initSdksAdList. Failed ones are logged and
     * dropped.
     */
    private void createWrapper(AdWrapper ad, JSONObject json) {
        DebugLog.dd(LOG_TAG, json.optString("type").toUpperCase() + ": Loading ad params started...");
        if (ad.parseParams(json)) {
            DebugLog.dd(LOG_TAG, json.optString("type").toUpperCase() + ": Loading ad params SUCCEEDED.");
            initSdksAdList.add(ad);
        } else {
            DebugLog.dd(LOG_TAG, json.optString("type").toUpperCase() + ": Loading ad params FAILED.");
        }
    }

    /**
     * Each call starts loading exactly one queued ad. On an empty queue it does nothing.
     */
    public final void executeNext(Context context) {
        if (sequentialAdsList.size() > 0) {
            AdWrapper nextAd = sequentialAdsList.remove(0);
            nextAd.load(context);
        }
    }

    public final void parseAndInitSdk(Activity activity, String result) {
        activity.runOnUiThread(new ParseRunnable(this, result, activity));
    }

    /**
     * Every ad goes into both lists even in parallel mode, where the queue is never consumed. The
     * callback is set before load so load results reach WrapperCallback.
     */
    private void prepareAd(Context context, AdWrapper ad) {
        preparedAdsList.add(ad);
        sequentialAdsList.add(ad);
        ad.setCallback(new WrapperCallback(this, ad, context));
        if (!sequential) {
            ad.load(context);
        } else {
            if (!sequentialStarted) {
                sequentialStarted = true;
                executeNext(context);
            }
        }
    }

    public final void uiThreadOnError(Activity activity, @Nullable InitSdksListener listener, String errMsg) {
        activity.runOnUiThread(new InitErrorRunnable(this, listener, errMsg));
    }

    public JSONObject getExtra() {
        return extra;
    }

    public PlaybackOrientation getGlobalOrientation() {
        return globalPlaybackOrientation;
    }

    /**
     * May pick an ad as a side effect, removing it from readyAdsList. Returns null when nothing is
     * ready.
     */
    public PlaybackType getReadyAdPlaybackType() {
        if (chosenAd == null) {
            chooseAd();
        }
        return chosenAd != null ? chosenAd.playbackType : null;
    }

    /**
     * The list is replaced before the request, so loadAds called before the config arrives passes
     * isInitialized() but has nothing to load. Any earlier tagged request is cancelled so only the
     * latest config is handled.
     */
    public void initSdks(final Activity activity, @Nullable final InitSdksListener initListener) {
        DebugLog.dd(LOG_TAG, "Initiating sdks");
        this.initSdksListener = initListener;

        // A fresh list drops every wrapper from an earlier config.
        initSdksAdList = Collections.synchronizedList(new ArrayList<AdWrapper>());

        String app = DeviceInfo.getAppId(activity);
        String versionCode = Constants.VERSION_CODE;
        String country = LocManager.getInstance(activity).getCountry(activity);
        String region = LocManager.getInstance(activity).getRegion(activity);
        String api = Build.VERSION.SDK_INT + "";

        // Cancel already pending requests
        OkHttpClient client = HttpClientHolder.getClient();
        HttpClientHolder.cancel(client, REQUEST_TAG);
        final Request req = createGetRequest(URL, app, versionCode, country, region, api);
        if (req != null) {
            DebugLog.dd(AdsManager.LOG_TAG, "Loading config from url:" + req.url().toString());
        }
        // The call runs asynchronously, and ConfigCallback gets this manager and the activity to
        // continue with.
        client.newCall(req).enqueue(new ConfigCallback(this, activity));
    }

    /**
     * Same side effect as getReadyAdPlaybackType: a successful check leaves the ad chosen for the
     * next playAd.
     */
    public boolean isAdReady() {
        if (chosenAd == null) {
            chooseAd();
        }
        return chosenAd != null;
    }

    /**
     * Result code 101 means the minimum delay blocked the load, and 100 means loading was started,
     * even when no ads passed the filters. Example: with minDelay 900000 and the last ad shown
     * 600000 ms ago, 600000 < 900000, so nothing loads and 101 is sent.
     */
    public void loadAds(Context context, @Nullable final LoadAdsListener listener) {
        this.loadAdsListener = listener;
        if (isInitialized()) {
           SharedPreferences prefs = context.getSharedPreferences(ADS_MANAGER_PREF, Activity.MODE_PRIVATE);
            long lastAd = prefs.getLong(LAST_AD_SHOWN_KEY, 0);
            //no delay first time
            if (System.currentTimeMillis() - lastAd < minDelay && (tempLoadList == null)) {
                DebugLog.dd(LOG_TAG, "Min ad delay not reached.");
                if (listener != null) {
                    listener.onLoadResult(101);
                }
                loadAdsListenerWrap.onLoadResult(101);
                return;
            }
            // Load ads.
            adStarted = false;
            sequentialStarted = false;
            readyAdsList = Collections.synchronizedList(new ArrayList<AdWrapper>());
            preparedAdsList = Collections.synchronizedList(new ArrayList<AdWrapper>());
            sequentialAdsList = Collections.synchronizedList(new LinkedList<AdWrapper>());

            List<AdWrapper> loadList;
            if (tempLoadList != null) {
                loadList = tempLoadList;
            } else {
                loadList = initSdksAdList;
            }
            for (int i = 0; i < loadList.size(); i++) {
                AdWrapper ad = loadList.get(i);
                // Only ads whose playback type passes the global playback type filter are
                // considered.
                if (ad.playbackType.filter(globalPlaybackType)) {
                    // With external playback only VAST ads that support casting are loaded
                    if (externalVastPlayback != null) {
                        if (!(ad instanceof VastWrapper) || !ad.playbackType.isEqualOrAll(PlaybackType.CAST)) {
                            continue;
                        }
                        ((VastWrapper) ad).setExternalPlayback(externalVastPlayback);
                    }
                    if (adsPreloaded && !ad.preloadable) {
                        continue;
                    }
                    prepareAd(context, ad);
                }
            }
            // Both one-shot inputs are cleared after every load, whether or not any ad was
            // prepared.
            adsPreloaded = false;
            tempLoadList = null;
            // The message depends on the size of loadList, not on how many ads passed the filters.
            if (loadList != null && loadList.size() > 0) {
                DebugLog.dd(LOG_TAG, "Ads loading succeeded, waiting for ads to get ready...");
            } else {
                DebugLog.ww(LOG_TAG, "No ads to load.");
            }
            if (listener != null) {
                listener.onLoadResult(100);
            }
            loadAdsListenerWrap.onLoadResult(100);
        } else {
            // initSdks has never run, so both the listener and the wrap set get an error.
            if (listener != null) {
                listener.onError("AdsManager data not valid. Did you call initSdks(Activity activity,InitSdksListener listener)" +
                        " in onCreate of your main activity?");
            }
            loadAdsListenerWrap.onError("AdsManager data not valid. Did you call initSdks(Activity activity," +
                    "InitSdksListener listener) in onCreate of your main activity?");
        }
    }

    public void loadAds(Context context, @Nullable final LoadAdsListener listener, ExternalVastPlayback
            externalVastPlayback) {
        // The stored value persists, so later plain loadAds calls, including the reload in
        // onResume, keep filtering for casting VAST ads.
        this.externalVastPlayback = externalVastPlayback;
        loadAds(context, listener);
    }

    /**
     * Only the single listeners are cleared. Listeners added to the ListenerWrap sets stay
     * registered.
     */
    public void onDestroy(Activity activity) {
        DebugLog.dd(LOG_TAG, "onDestroy called");
        LocManager.release();
        initSdksListener = null;
        loadAdsListener = null;
        // Cancel already pending requests
        HttpClientHolder.cancel(HttpClientHolder.getClient(), REQUEST_TAG);
    }

    public void onPause(Activity activity) {
        DebugLog.dd(LOG_TAG, "onPause called");
        // Cancel already pending requests
        HttpClientHolder.cancel(HttpClientHolder.getClient(), REQUEST_TAG);
        if (initSdksAdList != null) {
            for (AdWrapper ad : initSdksAdList) {
                // Each wrapper's exception is caught so one failing wrapper does not stop the
                // others from pausing.
                try {
                    ad.onPause(activity);
                } catch (Exception e) {
                    DebugLog.ee(LOG_TAG, "onPause", e);
                }
            }
        }
        // Keep prepared but not yet ready ads in a temp list to reload them on resume
        if (preparedAdsList != null && preparedAdsList.size() > 0 && !adStarted && !activity.isFinishing() &&
                !isAdReady()) {
            DebugLog.dd(LOG_TAG, "saving ads to temp list");
            tempLoadList = Collections.synchronizedList(new ArrayList<AdWrapper>());
            for (AdWrapper ad : preparedAdsList) {
                tempLoadList.add(ad);
            }
            curActivityId = activity.hashCode();
        }
    }

    public void onResume(Activity activity) {
        DebugLog.dd(LOG_TAG, "onResume called");
        if (initSdksAdList != null) {
            for (AdWrapper ad : initSdksAdList) {
                try {
                    ad.onResume(activity);
                } catch (Exception e) {
                    DebugLog.ee(LOG_TAG, "onResume", e);
                }
            }
        }
        // Reload ads stored in the temp list by onPause of the same activity
        if ((curActivityId == activity.hashCode()) && tempLoadList != null && tempLoadList.size() > 0 && activity !=
                null) {
            DebugLog.dd(LOG_TAG, "reading ads from temp list");
            // Reset so one pause leads to at most one reload.
            curActivityId = 0;
            if (externalVastPlayback != null) {
                loadAds(activity, loadAdsListener, externalVastPlayback);
            } else {
                loadAds(activity, loadAdsListener);
            }
        }
    }

    public void onStart(Activity activity) {
        DebugLog.dd(LOG_TAG, "onStart called");
    }

    public void onStop(Activity activity) {
        DebugLog.dd(LOG_TAG, "onStop called");
        // Cancel already pending requests
        HttpClientHolder.cancel(HttpClientHolder.getClient(), REQUEST_TAG);
    }

    /**
     * listener is called without a null check, so it must not be null. adStarted stays true until
     * the next loadAds, so a second play in the meantime gets an error.
     */
    public void playAd(PlayAdListener listener) {
        if (adStarted) {
            DebugLog.dd(LOG_TAG, "Can't play, ad already started.");
            listener.onAdError("Can't play, ad already started.");
            playAdListenerWrap.onAdError("Can't play, ad already started.");
            return;
        }
        if (chosenAd == null) {
            chooseAd();
        }
        if (chosenAd != null) {
            adStarted = true;
            DebugLog.dd(LOG_TAG, "Playing ad: " + chosenAd.name);
            // The wrap set is attached before play so registered listeners see this ad's events
            // too.
            chosenAd.listenerWrap = playAdListenerWrap;
            chosenAd.play(listener);
            // Cancels pending requests of every other wrapper once this ad starts, and chosenAd is
            // cleared so the next play must pick again.
            stopAllRequests(chosenAd);
            chosenAd = null;
        } else {
            DebugLog.dd(LOG_TAG, "No ready ads for playing");
            listener.onAdError("No ready ads for playing");
            playAdListenerWrap.onAdError("No ready ads for playing");
        }
    }

    public void preloadAds(Context context) {
        DebugLog.dd(LOG_TAG, "Preloading ads...");
        adsPreloaded = true;
        // With a null listener only the ListenerWrap set receives the load result.
        loadAds(context, null);
    }

    public void removeAllListeners() {
        removeAllListeners(null);
    }

    /**
     * null clears all three sets. Otherwise the class is compared by identity, so only the exact
     * listener interface class matches.
     */
    public void removeAllListeners(Class listenerClass) {
        if (loadAdsListenerWrap != null) {
            if (listenerClass == null || listenerClass == LoadAdsListener.class) {
                loadAdsListenerWrap.clear();
            }
        }
        if (initSdksListenerWrap != null) {
            if (listenerClass == null || listenerClass == InitSdksListener.class) {
                initSdksListenerWrap.clear();
            }
        }
        if (playAdListenerWrap != null) {
            if (listenerClass == null || listenerClass == PlayAdListener.class) {
                playAdListenerWrap.clear();
            }
        }
    }

    public void removeListener(InitSdksListener listener) {
        initSdksListenerWrap.remove(listener);
    }

    public void removeListener(LoadAdsListener listener) {
        loadAdsListenerWrap.remove(listener);
    }

    public void removeListener(PlayAdListener listener) {
        playAdListenerWrap.remove(listener);
    }

    /**
     * Only updates wrappers that already exist and does not store the value in the field. A null
     * argument changes nothing.
     */
    public void setExternalVastPlayback(ExternalVastPlayback externalVastPlayback) {
        if (initSdksAdList != null) {
            for (AdWrapper wrapper : initSdksAdList) {
                if (externalVastPlayback != null && wrapper instanceof VastWrapper && wrapper.playbackType.isEqualOrAll
                        (PlaybackType.CAST)) {
                    ((VastWrapper) wrapper).setExternalPlayback(externalVastPlayback);
                }
            }
        } else {
            DebugLog.ee(LOG_TAG, "Sdks list is null");
        }
    }

    public void setGlobalOrientation(PlaybackOrientation orientation) {
        this.globalPlaybackOrientation = orientation;
    }

    public void setGlobalPlaybackType(PlaybackType type) {
        this.globalPlaybackType = type;
    }

    /**
     * null cancels requests on every wrapper. Otherwise the given ad, matched with equals, keeps
     * its requests.
     */
    public void stopAllRequests(@Nullable AdWrapper adExceptThis) {
        DebugLog.dd(LOG_TAG, "Stop ad requests");
        // Cancel already pending requests
        HttpClientHolder.cancel(HttpClientHolder.getClient(), REQUEST_TAG);
        if (initSdksAdList != null) {
            synchronized (initSdksAdList) {
                for (int i = 0; i < initSdksAdList.size(); i++) {
                    AdWrapper ad = initSdksAdList.get(i);
                    if (ad != null && (adExceptThis == null || !adExceptThis.equals(ad))) {
                        ad.cancelRequests();
                    }
                }
            }
        }
    }
}
