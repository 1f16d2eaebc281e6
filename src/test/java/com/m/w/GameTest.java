/*
 * Runs the game's activity, ActivityOverride, under Robolectric against an AdServer. The tests
 * feed the server config and VAST answers, then inspect the requests it recorded. Each test builds
 * the activity, then blocks in AdServer.waitFor on a readiness check or on a count of log lines,
 * because loading ends off the test's thread. Log counts come from ShadowLog lines under
 * AdsHelper.LOG_TAG, so any assertion on a count depends on the exact text it filters by. A server
 * is started before every test and stopped after it.
 */
package com.m.w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import org.fenveto.SVA;
import org.fenveto.ads.AdsManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The game's side: ActivityOverride's start and lifecycle, and the script calls of AdsHelper and Mw. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private AdServer ads;

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start();
    }

    @After
    public void tearDown() throws Exception {
        ads.stop();
    }

    /**
     * Counts log lines whose message contains text anywhere, not only at the start. ShadowLog
     * keeps lines for the whole test, so counts only grow: in the failing-config test the second
     * failure takes the count from 1 to 2.
     */
    private static long logged(String text) {
        return ShadowLog.getLogsForTag(AdsHelper.LOG_TAG).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void startFetchesTheConfigAndLoadsItsAds() throws Exception {
        // The config has no extra fields and two VAST ads, so initSdksAdList must end up holding
        // exactly two entries.
        ads.config("", ads.vastAd("/a", ""), ads.vastAd("/b", ""));
        Robolectric.buildActivity(ActivityOverride.class).setup();
        AdServer.waitFor(Mw::isAdReady);
        // The first config request must carry the package, api 35, and a non-empty country and
        // region as query parameters.
        HttpUrl url = ads.requests("/v/ads_manager.php").get(0).getRequestUrl();
        assertEquals("com.m.w", url.queryParameter("app"));
        assertEquals("35", url.queryParameter("api"));
        assertTrue(url.queryParameter("country").length() > 0 && url.queryParameter("region").length() > 0);
        assertEquals(2, AdsManager.getInstance().initSdksAdList.size());
    }

    @Test
    public void aConfigThatFailsOrIsNotJsonLoadsNothing() throws Exception {
        // Two kinds of failure are tried in turn: a body that is not JSON, then status 500. Each
        // must add exactly one "Init error:" line, and readyAdsList stays null afterwards.
        ads.answer("/v/ads_manager.php", "not json");
        Robolectric.buildActivity(ActivityOverride.class).setup();
        AdServer.waitFor(() -> logged("Init error:") == 1);
        // The answers map is written directly so that a status code, not just a body, can be set.
        ads.answers.put("/v/ads_manager.php", new MockResponse().setResponseCode(500));
        Robolectric.buildActivity(ActivityOverride.class).setup();
        AdServer.waitFor(() -> logged("Init error:") == 2);
        assertNull(AdsManager.getInstance().readyAdsList);
    }

    @Test
    public void adsHelperPlaysTheReadyAdThroughVaAndSva() throws Exception {
        ads.config("", ads.vastAd("/a", ""));
        Activity game = Robolectric.buildActivity(ActivityOverride.class).setup().get();
        AdServer.waitFor(Mw::isAdReady);
        // A one-element array lets the lambda count completions; exactly one is expected after
        // Close.
        int[] done = {0};
        assertTrue(AdsHelper.playAd(game, () -> done[0]++));
        // playAd only starts VA; startVa and startSva then run the two activities in turn.
        AdServer.startVa();
        SVA video = AdServer.startSva(3000);
        // The second request to /a must have its macros filled: it contains dnt=0 followed by
        // app=com.m.w, and no '[' is left from an unfilled macro.
        String vast = ads.requests("/a").get(1).getPath();
        assertTrue(vast, vast.contains("dnt=0&app=com.m.w") && !vast.contains("["));
        // Four seconds of main-looper time pass before Close. After Close the callback has run
        // once, and a second playAd returns false because the config held only one ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AdServer.button(video, "Close").performClick();
        assertTrue(video.isFinishing());
        assertEquals(1, done[0]);
        assertFalse(AdsHelper.playAd(game, () -> done[0]++));
    }

    @Test
    public void mwPlaysAndTellsOnceThatAnAdWasPlayed() throws Exception {
        // Before any config is loaded, Mw.playAd on the application logs one "onAdError:" line and
        // no "onStart" line.
        Mw.playAd(RuntimeEnvironment.getApplication());
        assertEquals(1, logged("onAdError:"));
        assertEquals(0, logged("onStart"));
        ads.config("", ads.vastAd("/a", ""));
        Activity game = Robolectric.buildActivity(ActivityOverride.class).setup().get();
        AdServer.waitFor(Mw::isAdReady);
        Mw.playAd(game);
        AdServer.startVa();
        AdServer.startSva(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // isAdPlayed answers true once and false on the next call, so reading it clears it.
        assertTrue(Mw.isAdPlayed(game));
        assertFalse(Mw.isAdPlayed(game));
    }

    @Test
    public void pauseKeepsUnreadyAdsAndResumeLoadsThemPastTheMinimumDelay() throws Exception {
        // The config has minDelay 900000 and one ad on /a. /a has no VAST answer yet, so the first
        // load logs "result : 201".
        ads.config("\"minDelay\": 900000", "\"type\": \"vast\", \"tag\": \"" + ads.url("/a") + "\"");
        ActivityController<ActivityOverride> game = Robolectric.buildActivity(ActivityOverride.class).setup();
        AdServer.waitFor(() -> logged("result : 201") == 1);
        // Writing the last-shown time as now puts the game inside the minimum delay. Pausing and
        // resuming must still load the ad, logging "onLoadResult: 101" exactly once.
        RuntimeEnvironment.getApplication().getSharedPreferences(AdsManager.ADS_MANAGER_PREF, 0).edit()
                .putLong(AdsManager.LAST_AD_SHOWN_KEY, System.currentTimeMillis()).apply();
        ads.answer("/a", ads.vast(3, 1));
        game.pause().resume();
        AdServer.waitFor(Mw::isAdReady);
        assertEquals(1, logged("onLoadResult: 101"));
    }

    @Test
    public void stopCancelsAPendingConfigRequest() throws Exception {
        // The config answer is held back 3 seconds, so the request is still pending when the game
        // pauses and stops. The stop must end it with one "Init error:" line and no "Ads
        // initiated" line.
        ads.answers.put("/v/ads_manager.php", new MockResponse().setBody("{\"ads\": []}").setHeadersDelay(3, TimeUnit.SECONDS));
        ActivityController<ActivityOverride> game = Robolectric.buildActivity(ActivityOverride.class).setup();
        AdServer.waitFor(() -> ads.requests.size() == 1);
        game.pause().stop();
        AdServer.waitFor(() -> logged("Init error:") == 1);
        assertEquals(0, logged("Ads initiated"));
    }
}
