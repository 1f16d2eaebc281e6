/*
 * Checks, one at a time, the pieces the player rests on: traffic bookkeeping with TrafficStats
 * shadowed by Counters, SlideAnimator on the main looper, one PlayerProgressTask step, macro
 * filling in VastRequestBuilder, VastVideoPlayer.parse and PlaybackType filtering. Each test gets
 * a fresh Activity through the field initializer.
 */
package vast.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.m.w.AdServer;

import java.time.Duration;

import org.fenveto.ads.PlaybackType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The parts that the jobs rest on: traffic, the slide, the player's clock, VAST tags and documents. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPartsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The phone's traffic counters for this app. */
    @Implements(TrafficStats.class)
    public static class Counters {
        /**
         * This value is returned as received bytes for any uid. Sent bytes stay 0, so only this
         * value moves the totals.
         */
        static long bytes;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return bytes;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    @Test
    @Config(shadows = Counters.class)
    public void recordTrafficAddsTheTrafficSinceTheBaseline() {
        // Readings of 1000, 1500, then 100 give totals of 1024, 1524 and 1524. The second reading
        // adds the 500 gained since the first; a drop below the previous reading adds nothing.
        SharedPreferences prefs = activity.getSharedPreferences("TRAFFIC_PREFS", 0);
        Counters.bytes = 1000;
        TrafficMonitor.recordTraffic(activity);
        assertEquals(1024, prefs.getLong("com.mobylitics.TOTAL_TRAFFIC", 0));
        Counters.bytes = 1500;
        TrafficMonitor.recordTraffic(activity);
        assertEquals(1524, prefs.getLong("com.mobylitics.TOTAL_TRAFFIC", 0));
        Counters.bytes = 100;
        TrafficMonitor.recordTraffic(activity);
        assertEquals(1524, prefs.getLong("com.mobylitics.TOTAL_TRAFFIC", 0));
    }

    @Test
    public void slideViewMovesTheViewDownThenCallsBack() {
        View view = new View(activity);
        activity.setContentView(view);
        view.setVisibility(View.GONE);
        boolean[] finished = {false};
        // The view starts GONE. 600 ms of main-looper time complete the 120 slide, leaving the
        // view VISIBLE at translation 120, the callback run and SlideAnimator.idle back to true.
        SlideAnimator.slideView(view, 120, () -> finished[0] = true);
        assertFalse(SlideAnimator.idle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(120f, view.getTranslationY(), 0.01);
        assertTrue(finished[0] && SlideAnimator.idle && view.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLastProgressStepStopsAtTheDurationAndCompletes() throws Exception {
        VideoPlayer player = new VideoPlayer();
        boolean[] completed = {false};
        player.setOnCompletionListener(mp -> completed[0] = true);
        // Position 900 of 950 while playing: one run must clamp the position to 950, stop playback
        // and fire the completion listener.
        player.playing = true;
        player.position = 900;
        player.duration = 950;
        new PlayerProgressTask(player).run();
        assertEquals(950, player.getCurrentPosition());
        assertTrue(completed[0] && !player.playing);
    }

    @Test
    public void requestBuilderFillsAndEncodesTheTagsMacros() throws Exception {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 1080;
        metrics.heightPixels = 1920;
        // With true and null passed, DNT becomes 1 and IFA empty. The UA is form-encoded (space as
        // +, slash as %2F). [CACHEBUSTING] is left in the tag, and two buildUrl calls on the same
        // tag must differ.
        String tag = VastRequestBuilder.buildTag("t?ifa=[IFA]&dnt=[DNT]&ua=[UA]&s=[WIDTH]x[HEIGHT]&app=[APP]&cb=[CACHEBUSTING]",
                activity, true, null, "A b/c", metrics);
        assertEquals("t?ifa=&dnt=1&ua=A+b%2Fc&s=1080x1920&app=" + activity.getPackageName() + "&cb=[CACHEBUSTING]", tag);
        assertNotEquals(VastRequestBuilder.buildUrl(tag), VastRequestBuilder.buildUrl(tag));
    }

    @Test
    public void onlyAVastDocumentWithAMediaFileIsAnAd() throws Exception {
        AdServer ads = AdServer.start();
        // parse returns null for an empty string and for a document without MediaFiles. SKIP is -1
        // when there is no skipoffset, and a 25% skipoffset gives 1000.
        String vast = ads.vast(4, -1);
        assertEquals(null, VastVideoPlayer.parse(""));
        assertEquals(null, VastVideoPlayer.parse(vast.replaceAll("<MediaFiles>.*</MediaFiles>", "")));
        assertEquals(-1, VastVideoPlayer.parse(vast).getLong(VastVideoPlayer.SKIP));
        assertEquals(1000, VastVideoPlayer.parse(vast.replace("<Linear>", "<Linear skipoffset=\"25%\">"))
                .getLong(VastVideoPlayer.SKIP));
        ads.stop();
    }

    @Test
    public void playbackTypesFilterByTheGlobalType() {
        // CAST passes against ALL and ALL passes against LOCAL, but CAST fails against LOCAL.
        // ALL.isEqualOrAll(CAST) is true while LOCAL.isEqualOrAll(CAST) is false.
        assertTrue(PlaybackType.CAST.filter(PlaybackType.ALL) && PlaybackType.ALL.filter(PlaybackType.LOCAL));
        assertFalse(PlaybackType.CAST.filter(PlaybackType.LOCAL));
        assertTrue(PlaybackType.ALL.isEqualOrAll(PlaybackType.CAST) && !PlaybackType.LOCAL.isEqualOrAll(PlaybackType.CAST));
    }
}
