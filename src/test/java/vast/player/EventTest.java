/*
 * Sends events through Event, EventPayloadBuilder and SessionEndTask, then reads them back as JSON
 * from the AdServer's events path. Static fields set by the tests feed the payloads:
 * VastUtils.errorMessage, ParseRunnable.configId and the triggered flags of PCR, AR and NCR. Each
 * must therefore be set before the send that uses it. received waits until the events path has
 * seen count requests before decoding them.
 */
package vast.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.m.w.AdServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.fenveto.C;
import org.fenveto.events.Event;
import org.fenveto.extra.AR;
import org.fenveto.extra.NCR;
import org.fenveto.extra.PCR;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Events as the ad server receives them, and the end of a session. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private AdServer ads;
    private Activity app;

    @Before
    public void setUp() throws Exception {
        ads = AdServer.start();
        app = Robolectric.buildActivity(Activity.class).setup().get();
        C.initialize(app, false);
    }

    @After
    public void tearDown() throws Exception {
        ads.stop();
    }

    private List<JSONObject> received(int count) throws Exception {
        AdServer.waitFor(() -> ads.requests("/v/events.php").size() == count);
        return ads.events();
    }

    @Test
    public void eventsReachTheServerWithTheirFieldsByType() throws Exception {
        // The error message is expected in the 103 event and the config id in the 106 event. Each
        // send is awaited before the next, so events come back in sending order.
        VastUtils.errorMessage = "broken";
        ParseRunnable.configId = "c1";
        new Event().sendEvent(300, "vast", "src", "med", app);
        AdServer.waitFor(() -> ads.requests.size() == 1);
        new EventPayloadBuilder().sendEvent(103, "vast", "src", "med", app);
        AdServer.waitFor(() -> ads.requests.size() == 2);
        new EventPayloadBuilder().sendEvent(106, "vast", "src", "med", app);
        List<JSONObject> events = received(3);
        JSONObject base = events.get(0);
        assertEquals("vast src med", base.getString("adtype") + " " + base.getString("source") + " " + base.getString("medium"));
        assertTrue(base.has("time") && !base.has("appname"));
        assertEquals("broken", events.get(1).getString("error_message"));
        assertEquals("carrier", events.get(1).getString("connection"));
        // Only the 103 event carries trigger. The base event has time but no appname.
        assertTrue(events.get(1).has("trigger") && !events.get(2).has("trigger"));
        assertEquals("c1", events.get(2).getString("configId"));
    }

    @Test
    public void sessionEndTaskSendsItsEndCodeByFlagPriority() throws Exception {
        // With PCR and AR set, the run yields trigger 3; with NCR also set, it yields 4. After
        // three runs every flag is false, and the three 104 events carry 2, 3 and 4.
        PCR.triggered = true;
        AR.triggered = true;
        new SessionEndTask(null, app).run();
        assertEquals(3, VastUtils.trigger);
        NCR.triggered = true;
        new SessionEndTask(null, app).run();
        assertEquals(4, VastUtils.trigger);
        new SessionEndTask(null, app).run();
        assertFalse(PCR.triggered || NCR.triggered || AR.triggered);
        List<Integer> triggers = new ArrayList<Integer>();
        // Six events arrive from the three runs, and only those of type 104 are read for trigger.
        // They are sorted because their arrival order is not asserted.
        for (JSONObject event : received(6)) {
            if (event.getInt("type") == 104) {
                triggers.add(event.getInt("trigger"));
            }
        }
        Collections.sort(triggers);
        assertEquals(Arrays.asList(2, 3, 4), triggers);
    }
}
