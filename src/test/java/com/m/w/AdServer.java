package com.m.w;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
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

import org.json.JSONObject;

import vast.player.Constants;

/**
 * The ad network's servers for the example and the tests: a MockWebServer at ads.server that
 * answers the config, VAST documents by path, the media and the events, and records each request.
 */
public class AdServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
    /** Answers by path (without the query); a path not here gets 404. */
    public final Map<String, MockResponse> answers = new ConcurrentHashMap<String, MockResponse>();

    public static AdServer start() throws IOException {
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
