package com.m.w;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.fenveto.SVA;
import org.fenveto.VA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The Unity game's and the phone's part: the ad network on a MockWebServer, the game's activity,
 * its script calls, and each activity that the SDK asks Android to start.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private final ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void game() throws Exception {
        ShadowLog.stream = System.out;
        AdServer ads = AdServer.start();
        ads.answer("/vast1", ads.vast(3, 1)).answer("/vast2", ads.vast(2, -1));
        ads.answer("/v/ads_manager.php", "{\"mode\": \"parallel\", \"minDelay\": 0, \"configId\": \"example\", \"ads\": ["
                + "{\"type\": \"vast\", \"name\": \"first\", \"tag\": \"" + ads.url("/vast1") + "?ifa=[IFA]&ua=[UA]&w=[WIDTH]&h=[HEIGHT]&app=[APP]&cb=[CACHEBUSTING]\"},"
                + "{\"type\": \"vast\", \"name\": \"second\", \"chance\": 2, \"rtn\": 2, \"tag\": \"" + ads.url("/vast2") + "?dnt=[DNT]\"}]}");

        Activity game = Robolectric.buildActivity(ActivityOverride.class).setup().get();
        AdServer.waitFor(Mw::isAdReady);
        System.out.println("config request: " + ads.requests("/v/ads_manager.php").get(0).getPath());
        System.out.println("Mw.isAdReady: true");

        final int[] done = {0};
        boolean playing = AdsHelper.playAd(game, () -> done[0]++);
        System.out.println("AdsHelper.playAd: " + playing);
        watch(ads);
        AdServer.waitFor(() -> done[0] > 0);
        System.out.println("onAdPayingDone heard " + done[0] + " time(s)");

        AdsHelper.loadAds(game, null);
        AdServer.waitFor(Mw::isAdReady);
        Mw.playAd(game);
        System.out.println("Mw.playAd after AdsHelper.loadAds");
        watch(ads);
        System.out.println("Mw.isAdPlayed: " + Mw.isAdPlayed(game) + ", then " + Mw.isAdPlayed(game));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        for (RecordedRequest event : ads.requests("/v/events.php")) {
            System.out.println("event: " + event.getBody().clone().readUtf8());
        }
        ads.stop();
    }

    /** Starts VA, then SVA, as Android would, lets the video run and presses Close. */
    private void watch(AdServer ads) throws Exception {
        Intent va = phone.getNextStartedActivity();
        System.out.println("started " + va.getComponent().getClassName());
        Robolectric.buildActivity(VA.class, va).setup();
        AdServer.waitFor(() -> phone.peekNextStartedActivity() != null);
        for (RecordedRequest request : ads.requests) {
            if (request.getPath().startsWith("/vast") && !request.getPath().contains("[")) {
                System.out.println("VAST request from VA: " + request.getPath());
            }
        }
        Intent sva = phone.getNextStartedActivity();
        String media = sva.getStringExtra("media");
        System.out.println("started " + sva.getComponent().getClassName() + " with " + media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(3000, 0));
        SVA video = Robolectric.buildActivity(SVA.class, sva).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("video ran to its end");
        find((ViewGroup) video.getWindow().getDecorView(), "Close").performClick();
        System.out.println("Close pressed, SVA finishing: " + video.isFinishing());
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return child;
            }
            View found = child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
