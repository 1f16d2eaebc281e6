/*
 * Runs the SDK end to end under Robolectric as a game would: a MockWebServer answers the config
 * and two VAST tags, the game activity starts the SDK, and each ad is played by starting VA and
 * SVA by hand, as Android would. One ad plays through AdsHelper.playAd, ads are reloaded, another
 * plays through Mw.playAd, and then each event body that the server received is printed. Most
 * steps are printed rather than asserted; only waitFor fails the test, when a condition takes over
 * 10 s.
 */
package com.m.w;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.fenveto.SVA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Unity game's and the phone's part: the ad network on a MockWebServer, the game's activity,
 * its script calls, and each activity that the SDK asks Android to start.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void game() throws Exception {
        ShadowLog.stream = System.out;
        AdServer ads = AdServer.start();
        // The first tag's video lasts 3 s and is closable after 1 s; the second lasts 2 s with no
        // skip offset.
        ads.answer("/vast1", ads.vast(3, 1)).answer("/vast2", ads.vast(2, -1));
        // The first tag uses most macros, so the VAST request paths printed from watch show them
        // filled in.
        ads.answer("/v/ads_manager.php", "{\"mode\": \"parallel\", \"minDelay\": 0, \"configId\": \"example\", \"ads\": ["
                + "{\"type\": \"vast\", \"name\": \"first\", \"tag\": \"" + ads.url("/vast1") + "?ifa=[IFA]&ua=[UA]&w=[WIDTH]&h=[HEIGHT]&app=[APP]&cb=[CACHEBUSTING]\"},"
                + "{\"type\": \"vast\", \"name\": \"second\", \"chance\": 2, \"rtn\": 2, \"tag\": \"" + ads.url("/vast2") + "?dnt=[DNT]\"}]}");

        Activity game = Robolectric.buildActivity(ActivityOverride.class).setup().get();
        AdServer.waitFor(Mw::isAdReady);
        System.out.println("config request: " + ads.requests("/v/ads_manager.php").get(0).getPath());
        System.out.println("Mw.isAdReady: true");

        final int[] done = {0};
        System.out.println("AdsHelper.playAd: " + AdsHelper.playAd(game, () -> done[0]++));
        watch(ads);
        AdServer.waitFor(() -> done[0] > 0);
        System.out.println("onAdPayingDone heard " + done[0] + " time(s)");

        AdsHelper.loadAds(game, null);
        AdServer.waitFor(Mw::isAdReady);
        System.out.println("Mw.playAd after AdsHelper.loadAds");
        Mw.playAd(game);
        watch(ads);
        // isAdPlayed is called twice in a row so that both values it returns are printed.
        System.out.println("Mw.isAdPlayed: " + Mw.isAdPlayed(game) + ", then " + Mw.isAdPlayed(game));

        // Advancing the clock and sleeping give pending event requests time to reach the server
        // before they are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        for (RecordedRequest event : ads.requests("/v/events.php")) {
            System.out.println("event: " + event.getBody().clone().readUtf8());
        }
        ads.stop();
    }

    /** Starts VA, then SVA, as Android would, lets the video run and presses Close. */
    private void watch(AdServer ads) throws Exception {
        int before = ads.requests.size();
        System.out.println("starting " + AdServer.phone().peekNextStartedActivity().getComponent().getClassName());
        AdServer.startVa();
        SVA video = AdServer.startSva(3000);
        for (RecordedRequest request : ads.requests.subList(before, ads.requests.size())) {
            // Only VAST requests whose path has no unfilled "[" macro are printed.
            if (request.getPath().startsWith("/vast") && !request.getPath().contains("[")) {
                System.out.println("VAST request from VA: " + request.getPath());
            }
        }
        System.out.println("started SVA with " + video.getIntent().getStringExtra("media"));
        // Four seconds of looper time outlast the 3000 ms media that SVA was given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("video ran to its end");
        AdServer.button(video, "Close").performClick();
        System.out.println("Close pressed, SVA finishing: " + video.isFinishing());
    }
}
