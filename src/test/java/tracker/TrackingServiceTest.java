/*
 * Robolectric test of the path from a screen to the metrics agents. It adds a recording
 * MetricsAgent to the first tracker's agent list by reflection, gives the service a fixed info
 * provider, then sets up GetStartedActivity and clicks its current-conditions button. The agent
 * must then get the start call and two events, named from the screen and from the view id plus
 * click, with the provider's values as properties.
 */
package tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;

import com.garrobex.metrics.MetricsAgent;
import com.solviren.android.commute.presenter.activity.GetStartedActivity;
import com.solviren.android.commutedev.R;

import info.InfoProvider.InfoType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    @Test
    public void screensAndTapsReachTheAppsMetricsAgentsWithNameAndProperties() throws Exception {
        final BlockingQueue<String> agentCalls = new LinkedBlockingQueue<String>();
        // App.onCreate set the service up with the app's trackers; a test agent joins the metrics tracker's
        TrackingService service = TrackingService.getInstance();
        // Index 0 of the private trackers list must be the MetricsTracker, or the cast throws
        // ClassCastException.
        MetricsTracker metricsTracker = (MetricsTracker) ((List<?>) getField(service, "trackers")).get(0);
        ((List<MetricsAgent>) getField(getField(metricsTracker, "metrics"), "agents")).add(new MetricsAgent() {
            public void onCreate() { }
            public void onStart(Context context) { agentCalls.add("start"); }
            public void onStop(Context context) { }
            public void onPause() { }
            public void onResume() { }
            public void trackEvent(String name, Map<String, String> properties) {
                // TreeMap sorts the keys, so the map prints in a fixed order for the string
                // comparison below.
                Map<String, String> sorted = new TreeMap<String, String>(properties);
                sorted.remove("uuid"); // the device's ad id, which the background fetch may not have yet
                agentCalls.add(name + " " + sorted);
            }
        });
        // The expected events show UUID reported as sessionID and CURRENT_LAT as latitude, printed
        // from the float as 39.75.
        final Map<InfoType, Object> info = new HashMap<InfoType, Object>();
        info.put(InfoType.UUID, "android-1");
        info.put(InfoType.CURRENT_LAT, 39.75f);
        service.setInfoProvider(() -> info);

        GetStartedActivity screen = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        screen.findViewById(R.id.view_current_conditions_button).performClick();

        // the lifecycle call comes straight from the main thread, events from EventBus's background thread
        Set<String> calls = new TreeSet<String>();
        // Three calls are awaited. A poll that times out returns null, which the TreeSet rejects
        // with NullPointerException, so a missing call fails the test.
        for (int i = 0; i < 3; i++) {
            calls.add(agentCalls.poll(5, TimeUnit.SECONDS));
        }
        // The TreeSet sorts the calls, so the assertion holds in whatever order the threads
        // deliver them.
        assertEquals("[getstartedactivity_start {latitude=39.75, sessionID=android-1}, "
                + "getstartedactivity_view_current_conditions_button_click {latitude=39.75, sessionID=android-1}, start]",
                calls.toString());
    }
}
