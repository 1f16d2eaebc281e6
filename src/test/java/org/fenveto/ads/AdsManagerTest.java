/*
 * Drives AdsManager directly on a plain Activity after C.initialize, with AdServer serving the
 * config and the ad tags. One AdServer.Heard serves as every listener kind and records each
 * callback as a short string such as "init 2" or "load 100", so tests can compare callback order
 * as a list. init serves a config, calls initSdks and waits for the matching "init N". awaitReady
 * then waits for readyAdsList to reach a given size. The manager comes from AdsManager.getInstance
 * in each setUp.
 */
package org.fenveto.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.m.w.AdServer;

import java.util.Arrays;

import org.fenveto.C;
import org.fenveto.VA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Loading, choosing and playing ads, as the game's scripts ask AdsManager to. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private AdServer ads;
    private Activity game;
    private AdsManager manager;
    /**
     * Heard is read as a List of strings in the assertions and is passed as the init, load and
     * play listener alike.
     */
    private final AdServer.Heard heard = new AdServer.Heard();

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        C.initialize(game, false);
        manager = AdsManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        ads.stop();
    }

    /**
     * Each config string is one ad, and the wait matches on their count: with three ad strings,
     * init returns once "init 3" is heard.
     */
    private void init(String fields, String... config) throws Exception {
        ads.config(fields, config);
        manager.initSdks(game, heard);
        AdServer.waitFor(() -> heard.contains("init " + config.length));
    }

    /**
     * Polls because ads become ready on other threads; the list must hold exactly count ads.
     */
    private void awaitReady(int count) throws Exception {
        AdServer.waitFor(() -> manager.readyAdsList.size() == count);
    }

    /**
     * The played ad's tag is read back from CONFIG_PREFS. Tests check only that it starts with the
     * ad's url.
     */
    private String playedTag() {
        return game.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getString("tag", null);
    }

    @Test
    public void loadAdsAnswers100ThenWaitsTheMinimumDelayAndErrsBeforeInit() throws Exception {
        // Before init, loadAds reports only "error". After init, the first load gives "load 100"
        // and two "request 200". After one ad is played ("start"), the next load gives "load 101".
        manager.loadAds(game, heard);
        assertEquals(Arrays.asList("error"), heard);
        init("", ads.vastAd("/a", ""), ads.vastAd("/b", ""));
        manager.loadAds(game, heard);
        awaitReady(2);
        manager.playAd(heard);
        manager.loadAds(game, heard);
        assertEquals(Arrays.asList("error", "init 2", "load 100", "request 200", "request 200", "start", "load 101"),
                heard);
    }

    @Test
    public void preloadAdsLoadsOnlyPreloadableAdsOnce() throws Exception {
        // /a is marked not preloadable, so preloadAds readies only /b and never requests /a. A
        // later loadAds brings the ready count to two.
        init("", ads.vastAd("/a", ", \"preloadable\": false"), ads.vastAd("/b", ""));
        manager.preloadAds(game);
        awaitReady(1);
        assertEquals(0, ads.requests("/a").size());
        manager.loadAds(game, heard);
        awaitReady(2);
    }

    @Test
    public void sequentialModeLoadsOneAdAtATimeAndPassesFailuresOn() throws Exception {
        // A tag on /none, which the server has not been given an answer for, heads a sequential
        // config. Only one ad becomes ready, and the request order (config, /none, /b) shows /c
        // was never fetched.
        String failing = "\"type\": \"vast\", \"tag\": \"" + ads.url("/none") + "\"";
        init("\"mode\": \"sequential\"", failing, ads.vastAd("/b", ""), ads.vastAd("/c", ""));
        manager.loadAds(game, heard);
        awaitReady(1);
        // The sleep gives any further request time to arrive before the paths are compared.
        Thread.sleep(200);
        assertEquals(Arrays.asList("/v/ads_manager.php", "/none", "/b"),
                Arrays.asList(ads.requests.stream().map(r -> r.getRequestUrl().encodedPath()).toArray()));
    }

    @Test
    public void theChoiceFollowsChanceAndTakesEachAdOnce() throws Exception {
        // With chance 0 for /a and 1 for /b, playAd must pick /b. The played ad then leaves the
        // ready list, leaving one.
        init("", ads.vastAd("/a", ", \"chance\": 0"), ads.vastAd("/b", ", \"chance\": 1"));
        manager.loadAds(game, heard);
        awaitReady(2);
        manager.playAd(heard);
        assertTrue(playedTag().startsWith(ads.url("/b")));
        assertEquals(1, manager.readyAdsList.size());
    }


    @Test
    public void externalPlaybackGetsOnlyCastableVastAds() throws Exception {
        init("", ads.vastAd("/a", ", \"playback\": \"cast\""), ads.vastAd("/b", ", \"playback\": \"local\""),
                "\"type\": \"adcolony\", \"appId\": \"app\", \"zoneId\": \"zone\"");
        // Passing heard a second time adds an external listener. Only the cast VAST ad /a becomes
        // ready, the local ad /b is never requested, and playAd reports "external" with /a's url.
        manager.loadAds(game, heard, heard);
        awaitReady(1);
        assertEquals(0, ads.requests("/b").size());
        manager.playAd(heard);
        assertTrue(heard.get(heard.size() - 1).startsWith("external " + ads.url("/a")));
    }

    @Test
    public void theGlobalPlaybackTypeFiltersTheAdsThatLoad() throws Exception {
        init("", ads.vastAd("/a", ", \"playback\": \"local\""), ads.vastAd("/b", ", \"playback\": \"cast\""),
                ads.vastAd("/c", ""));
        // With LOCAL as the global playback type, the cast ad /b is never requested. /a and /c,
        // which has no playback field, both load. The orientation setter is checked through its
        // getter.
        manager.setGlobalPlaybackType(PlaybackType.LOCAL);
        manager.setGlobalOrientation(PlaybackOrientation.LANDSCAPE);
        manager.loadAds(game, heard);
        awaitReady(2);
        assertEquals(0, ads.requests("/b").size());
        assertEquals(PlaybackOrientation.LANDSCAPE, manager.getGlobalOrientation());
    }

    @Test
    public void registeredListenersHearResultsUntilRemoved() throws Exception {
        // The casts select each addListener overload, so one Heard is registered three times.
        // Loads given a null listener still reach it.
        AdServer.Heard registered = new AdServer.Heard();
        manager.addListener((InitSdksListener) registered);
        manager.addListener((LoadAdsListener) registered);
        manager.addListener((PlayAdListener) registered);
        init("", ads.vastAd("/a", ""));
        manager.loadAds(game, null);
        awaitReady(1);
        // Removing only the play listener keeps "start" out of registered but not out of heard.
        // After removeAllListeners, the second load adds nothing to registered.
        manager.removeListener((PlayAdListener) registered);
        manager.playAd(heard);
        manager.removeAllListeners();
        manager.loadAds(game, null);
        assertEquals(Arrays.asList("init 1", "load 100", "request 200"), registered);
        assertEquals("start", heard.get(heard.size() - 1));
    }

    @Test
    public void adColonyAdsLoadAndPlayThroughAdColony() throws Exception {
        // An adcolony ad carries appId and zoneId in place of a tag. Its last three events must be
        // start, complete and close.
        init("", "\"type\": \"adcolony\", \"appId\": \"app\", \"zoneId\": \"zone\"");
        manager.loadAds(game, heard);
        awaitReady(1);
        manager.playAd(heard);
        AdServer.waitFor(() -> heard.contains("close"));
        assertEquals(Arrays.asList("start", "complete", "close"), heard.subList(heard.size() - 3, heard.size()));
    }

    @Test
    public void vdopiaAdsPlayAsVast() throws Exception {
        // The ad's type is swapped to vdopia. Playing it must still start VA and store /a's tag,
        // as for a vast ad.
        init("", ads.vastAd("/a", "").replace("\"vast\"", "\"vdopia\""));
        manager.loadAds(game, heard);
        awaitReady(1);
        manager.playAd(heard);
        assertEquals(VA.class.getName(), AdServer.phone().getNextStartedActivity().getComponent().getClassName());
        assertTrue(playedTag().startsWith(ads.url("/a")));
    }

    @Test
    public void theDebugFlagOfInitializeTurnsTheDebugLogOnAndOff() throws Exception {
        // With the debug flag false, initSdks logs nothing under LOG_TAG. After C.initialize is
        // called again with true, the first logged message is "Initiating sdks".
        manager.initSdks(game, null);
        assertTrue(ShadowLog.getLogsForTag(AdsManager.LOG_TAG).isEmpty());
        C.initialize(game, true);
        manager.initSdks(game, null);
        assertEquals("Initiating sdks", ShadowLog.getLogsForTag(AdsManager.LOG_TAG).get(0).msg);
    }
}
