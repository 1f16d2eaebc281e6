package com.m.w;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.fenveto.SVA;
import org.fenveto.VA;
import org.fenveto.ads.AdsManager;
import org.fenveto.ads.ExternalVastPlayback;
import org.fenveto.ads.InitSdksListener;
import org.fenveto.ads.LoadAdsListener;
import org.fenveto.ads.PlayAdListener;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vast.player.Constants;
import vast.player.VastWrapper;

/**
 * The ad network's servers for the example and the tests: a MockWebServer at ads.server that
 * answers the config, VAST documents by path, the media and the events, and records each request.
 */
public class AdServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
    /** Answers by path (without the query); a path not here gets 404. */
    public final Map<String, MockResponse> answers = new ConcurrentHashMap<String, MockResponse>();

    /** Starts the server with a fresh AdsManager and no ad playing. */
    public static AdServer start() throws Exception {
        for (Field field : new Field[] {AdsManager.class.getDeclaredField("instance"),
                VastWrapper.class.getDeclaredField("playing")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        AdServer ads = new AdServer();
        ads.server.setDispatcher(ads);
        ads.server.start(InetAddress.getByName("127.0.0.1"), URI.create(Constants.SERVER).getPort());
        ads.answers.put("/v/events.php", new MockResponse());
        ads.answers.put("/media.mp4", new MockResponse().setBody(new Buffer().write(new byte[2048])));
        return ads;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public AdServer answer(String path, String body) {
        answers.put(path, new MockResponse().setBody(body));
        return this;
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
        return answer != null ? answer : new MockResponse().setResponseCode(404);
    }

    /** A config of these ads, each given as its JSON fields, after the config's own fields. */
    public AdServer config(String fields, String... ads) {
        return answer("/v/ads_manager.php", "{" + fields + (fields.isEmpty() ? "" : ", ") + "\"ads\": [{"
                + String.join("}, {", ads) + "}]}");
    }

    /** The fields of a VAST ad whose tag, at path, answers a ready ad. */
    public String vastAd(String path, String fields) {
        answer(path, vast(3, 1));
        return "\"type\": \"vast\", \"tag\": \"" + url(path) + "?ifa=[IFA]&dnt=[DNT]&app=[APP]\"" + fields;
    }

    /** A VAST ad whose video lasts seconds, closable after skip seconds when skip >= 0. */
    public String vast(int seconds, int skip) {
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>test</AdSystem><Creatives><Creative>"
                + "<Linear" + (skip >= 0 ? " skipoffset=\"00:00:0" + skip + "\"" : "") + ">"
                + "<Duration>00:00:0" + seconds + "</Duration>"
                + "<VideoClicks><ClickThrough>" + url("/click") + "</ClickThrough></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\">" + url("/media.mp4") + "</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    public List<RecordedRequest> requests(String path) {
        List<RecordedRequest> found = new ArrayList<RecordedRequest>();
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (RecordedRequest request : requests("/v/events.php")) {
            events.add(new JSONObject(request.getBody().clone().readUtf8()));
        }
        return events;
    }

    /** Starts VA as Android would, from the intent that the SDK handed it last. */
    public static VA startVa() {
        return Robolectric.buildActivity(VA.class, phone().getNextStartedActivity()).setup().get();
    }

    /** Waits until VA asks Android for SVA, then starts SVA on media of ms that the phone can play. */
    public static SVA startSva(int ms) throws InterruptedException {
        waitFor(() -> phone().peekNextStartedActivity() != null);
        Intent sva = phone().getNextStartedActivity();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sva.getStringExtra("media")),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
        return Robolectric.buildActivity(SVA.class, sva).setup().get();
    }

    public static ShadowApplication phone() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The button of an activity that shows this text. */
    public static View button(Activity activity, String text) {
        return find((ViewGroup) activity.getWindow().getDecorView(), text);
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

    /** Hears every listener callback of the SDK, as a line each. */
    public static class Heard extends CopyOnWriteArrayList<String> implements InitSdksListener, LoadAdsListener,
            PlayAdListener, ExternalVastPlayback {
        public void onInitResult(int result) { add("init " + result); }
        public void onError(String errorMsg) { add("error"); }
        public void onLoadResult(int code) { add("load " + code); }
        public void onAdRequestResult(int code, String errorMsg) { add("request " + code); }
        public void onStart() { add("start"); }
        public void onAdError(String errorMsg) { add("adError"); }
        public void onAdComplete() { add("complete"); }
        public void onAdClose() { add("close"); }
        public void onAdClick() { add("click"); }
        public void play(String vastTag, PlayAdListener listener) { add("external " + vastTag); }
    }

    /** Runs the main looper, with the clock standing, until the condition holds; 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
