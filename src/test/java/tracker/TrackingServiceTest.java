package tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garrobex.metrics.MetricsAgent;
import com.solviren.android.commute.presenter.activity.CommuteActivityListener;
import com.solviren.android.commute.tracking.TrackingEventLogger;
import com.solviren.android.commutedev.R;

import event.TrackingEvent;

import info.InfoProvider.InfoType;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    public static class SettingsScreen extends Activity {
    }

    @Test
    public void screenAndClickEventsReachTheMetricsAgentsWithNameAndProperties() throws Exception {
        final BlockingQueue<String> agentCalls = new LinkedBlockingQueue<String>();
        // no Play Services here, so the ad id can't be bound, as on a device without them
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        MetricsTracker metricsTracker = MetricsTracker.create(RuntimeEnvironment.getApplication());
        // the test's agent joins the three that create gave the tracker's AOLMetrics
        agentsOf(metricsTracker).add(new MetricsAgent() {
            public void onCreate() { }
            public void onStart(Context context) { agentCalls.add("start"); }
            public void onStop(Context context) { }
            public void onPause() { }
            public void onResume() { }
            public void trackEvent(String name, Map<String, String> properties) {
                Map<String, String> sorted = new TreeMap<String, String>(properties);
                sorted.remove("uuid"); // the device's ad id, which the background fetch may not have yet
                agentCalls.add(name + " " + sorted);
            }
        });
        // App.onCreate has set the service up with the app's trackers; this test sets up its own
        Field instance = TrackingService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TrackingService service = TrackingService.initialize(Arrays.<Tracker>asList(metricsTracker, new TrackingEventLogger()));
        final Map<InfoType, Object> info = new HashMap<InfoType, Object>();
        info.put(InfoType.UUID, "android-1");
        info.put(InfoType.CURRENT_LAT, 39.75f);
        service.setInfoProvider(() -> info);

        new CommuteActivityListener().onStart();
        Activity screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        service.track(TrackingEvent.Factory.builderFor(screen).build());
        View button = new View(screen);
        button.setId(R.id.submitButton);
        service.track(TrackingEvent.Factory.builderForView(screen, button)
                .putProperty("days_commute", new String[] {"MONDAY", "FRIDAY"}).build());

        assertEquals("start", agentCalls.poll(5, TimeUnit.SECONDS));
        assertEquals("settingsscreen_start {latitude=39.75, sessionID=android-1}",
                agentCalls.poll(5, TimeUnit.SECONDS));
        assertEquals("settingsscreen_submitButton_click {days_commute=[MONDAY, FRIDAY], latitude=39.75, sessionID=android-1}",
                agentCalls.poll(5, TimeUnit.SECONDS));
    }

    private static List<MetricsAgent> agentsOf(MetricsTracker tracker) throws Exception {
        return (List<MetricsAgent>) field(field(tracker, "metrics"), "agents");
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
