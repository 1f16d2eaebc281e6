/*
 * Tests VA through a VastWrapper set up the way play does it, against the AdServer. play parses
 * the tag url and the retry count rtn into the wrapper, gives it a fresh ListenerWrap and the
 * shared Heard, and returns the VastAdActivity that AdServer.startVa runs. Each test starts its
 * own server and calls C.initialize with debug off.
 */
package vast.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.m.w.AdServer;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

import org.fenveto.C;
import org.fenveto.VA;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** VA, the VAST request activity: its error paths, the pause switch and the ad id it needs. */
@RunWith(RobolectricTestRunner.class)
public class VastAdActivityTest {
    private AdServer ads;
    private Activity game;
    private final AdServer.Heard heard = new AdServer.Heard();

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        C.initialize(game, false);
    }

    @After
    public void tearDown() throws Exception {
        ads.stop();
    }

    /** Plays a VAST ad of this tag, as AdsManager.playAd does, and starts VA. */
    private VastAdActivity play(String path, int rtn) throws Exception {
        VastWrapper wrapper = new VastWrapper(game);
        wrapper.parseParams(new JSONObject().put("tag", ads.url(path)).put("rtn", rtn));
        wrapper.listenerWrap = new ListenerWrap();
        wrapper.play(heard);
        return AdServer.startVa();
    }

    @Test
    public void aFailedAnswerIsRetriedWhileRetryCountIsBelowRtn() throws Exception {
        // /a first answers 500, then an empty body after each fetch. With rtn 3, the loop checks
        // that fetch n is followed by retryCount n, then runs 300 ms of main-looper time before
        // waiting for the next fetch.
        ads.answers.put("/a", new MockResponse().setResponseCode(500));
        VastAdActivity va = play("/a", 3);
        for (int fetches = 1; fetches <= 3; fetches++) {
            final int expected = fetches;
            AdServer.waitFor(() -> ads.requests("/a").size() == expected);
            ads.answer("/a", "");
            AdServer.waitFor(() -> va.retryCount == expected);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // After three fetches VA is finishing and no fourth fetch was made. The listener heard
        // start then adError, and within the 300 ms sleep an event of type 203 reached the server.
        assertTrue(va.isFinishing());
        assertEquals(3, ads.requests("/a").size());
        assertEquals(Arrays.asList("start", "adError"), heard);
        Thread.sleep(300);
        assertTrue(ads.events().stream().anyMatch(e -> e.optInt("type") == 203));
    }

    @Test
    public void withoutATagVaFinishesAtOnce() {
        // A VA built with no intent extras finishes during setup.
        assertTrue(Robolectric.buildActivity(VA.class).setup().get().isFinishing());
    }

    @Test
    public void aPausedSdkFinishesVaInsteadOfPlaying() throws Exception {
        // After C.setPaused(game, true), VA finishes once the ad is served and starts no further
        // activity.
        C.setPaused(game, true);
        ads.answer("/a", ads.vast(3, 1));
        VastAdActivity va = play("/a", 0);
        AdServer.waitFor(va::isFinishing);
        assertNull(AdServer.phone().getNextStartedActivity());
    }

    @Test
    public void theAdIdIsCachedTwoSecondsAfterStartAndVaAsksForItWhenNoneIs() throws Exception {
        // There is no ad id right after setup. Two seconds of main-looper time and a wait leave
        // one cached, with dnt false in PERMANENT_CONFIG_PREFS. After the id is removed, playing
        // an ad through to startSva stores a new one.
        assertNull(AppSettings.getAdId(game));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AdServer.waitFor(() -> AppSettings.getAdId(game) != null);
        assertFalse(game.getSharedPreferences("PERMANENT_CONFIG_PREFS", 0).getBoolean("dnt", true));
        game.getSharedPreferences("PERMANENT_CONFIG_PREFS", 0).edit().remove("adId").apply();
        ads.answer("/a", ads.vast(3, 1));
        play("/a", 0);
        AdServer.startSva(3000);
        assertTrue(AppSettings.getAdId(game) != null);
    }
}
