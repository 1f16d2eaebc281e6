/*
 * Tests SVA by building a VastVideoPlayer on a plain Activity, loading an AdServer VAST document
 * into it and calling play. Every VASTPlayerListener call is recorded in order into heard. run
 * advances the main looper by the given milliseconds; the tests move playback on with it, so the
 * times below add up from the start of SVA.
 */
package vast.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.m.w.AdServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.fenveto.SVA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.vast.VASTPlayerListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** SVA, the video activity, started by VastVideoPlayer.play as VA starts it. */
@RunWith(RobolectricTestRunner.class)
public class VastVideoActivityTest {
    private AdServer ads;
    private final AdServer.Heard heard = new AdServer.Heard();
    /**
     * Each callback appends one word, so a whole session can be compared as one list.
     */
    private final VASTPlayerListener vast = new VASTPlayerListener() {
        public void vastReady() { heard.add("ready"); }
        public void vastError(int error) { heard.add("error"); }
        public void vastDismiss() { heard.add("dismiss"); }
        public void vastClick() { heard.add("click"); }
        public void vastStart() { heard.add("start"); }
        public void vastComplete() { heard.add("complete"); }
    };

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start();
    }

    @After
    public void tearDown() throws Exception {
        ads.stop();
    }

    private void play() {
        Activity va = Robolectric.buildActivity(Activity.class).setup().get();
        VastUtils.setClosable(va, false);
        VastVideoPlayer player = new VastVideoPlayer(va, vast, new float[8], new String[3]);
        player.loadVideoWithData(ads.vast(3, 1));
        player.play();
    }

    private static void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theVideoPlaysAndClosesOnlyOnceItsSkipOffsetPassed() throws Exception {
        // Close clicked at 500 ms does nothing. By 1100 ms it is visible, the timer shows 3 and
        // progress is 30.
        play();
        SVA video = AdServer.startSva(3000);
        run(500);
        View close = AdServer.button(video, "Close");
        close.performClick();
        assertFalse(video.isFinishing());
        run(600);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("3", video.timerView.getText().toString());
        assertEquals(30, video.progressView.getProgress());
        // Learn more reports click and adds a WebView as the content view's last child, loaded
        // with the document's /click url.
        AdServer.button(video, "Learn more").performClick();
        ViewGroup content = video.findViewById(android.R.id.content);
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(ads.url("/click"), shadowOf(page).getLastLoadedUrl());
        // At 3600 ms the background holds three children. By 8600 ms the progress view is hidden
        // and Close finishes SVA, with ready, start, click, complete and dismiss heard in that
        // order.
        run(2500);
        assertEquals(3, video.background.getChildCount());
        run(5000);
        assertEquals(View.INVISIBLE, video.progressView.getVisibility());
        close.performClick();
        assertTrue(video.isFinishing());
        assertEquals(Arrays.asList("ready", "start", "click", "complete", "dismiss"), heard);
    }

    @Test
    public void aPlayerErrorClosesTheAd() throws Exception {
        play();
        // An IOException is registered for the media url before SVA is built, so preparing the
        // media fails. SVA finishes during setup and the listener hears only ready then error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(ads.url("/media.mp4")), new IOException("no decoder"));
        // SVA is built from the intent that play started.
        SVA video = Robolectric.buildActivity(SVA.class, AdServer.phone().getNextStartedActivity()).setup().get();
        assertTrue(video.isFinishing());
        assertEquals(Arrays.asList("ready", "error"), heard);
    }
}
