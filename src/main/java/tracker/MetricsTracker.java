/*
 * Adapts the Tracker lifecycle and event callbacks onto an AOLMetrics instance built from three
 * agents in create. The constructor initializes MetricsUtil with the context before calling
 * onCreate. Each tracked event becomes a flat property map: first values pulled from the
 * info-provider snapshot and the MetricsUtil uuid, then the event's own properties converted to
 * strings. That map is sent under the event's name.
 */
package tracker;

import android.content.Context;

import com.garrobex.metrics.AOLMetrics;
import com.garrobex.metrics.AdobeMetricsAgent;
import com.garrobex.metrics.ComscoreMetricsAgent;
import com.garrobex.metrics.DataLayerMetricsAgent;
import com.garrobex.metrics.MetricsUtil;

import event.InternalTrackingEvent;
import event.TrackingEvent;

import info.InfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracker implementation wrapping internal implementation.
 */
public class MetricsTracker extends Tracker {

    private Context context;
    private AOLMetrics metrics;

    private MetricsTracker(Context context, AOLMetrics internalTracker) {
        this.context = context;
        this.metrics = internalTracker;

        // Initialization comes before onCreate, so MetricsUtil is set up before the metrics
        // object's own startup and before any later getUuid call in track.
        MetricsUtil.initialize(this.context);
        metrics.onCreate();
    }

    @Override
    public void onPause() {
        metrics.onPause();
    }

    @Override
    public void onResume() {
        metrics.onResume();
    }

    @Override
    public void onStart() {
        metrics.onStart(context);
    }

    @Override
    public void onStop() {
        metrics.onStop(context);
    }

    @Override
    public void setDebugging(boolean shouldDebug) {
        AOLMetrics.setDebug(shouldDebug);
    }

    @Override
    public void track(InternalTrackingEvent event) {
        Map rawProperties = event.getProperties();
        Map properties = new HashMap();

        // The snapshot is looked up by InfoType enum constants, not strings, so a provider that
        // keys its map with strings such as "UUID" contributes nothing here.
        Object uuid = rawProperties.get(InfoProvider.InfoType.UUID);

        // Only a String session id is copied, while latitude and longitude below accept any
        // non-null value through toString.
        if(uuid instanceof String) {
            properties.put("sessionID", uuid.toString());
        }

        Object currentLat = rawProperties.get(InfoProvider.InfoType.CURRENT_LAT);

        if(currentLat != null) {
            properties.put("latitude", currentLat.toString());
        }

        Object currentLng = rawProperties.get(InfoProvider.InfoType.CURRENT_LNG);

        if(currentLng != null) {
            properties.put("longitude", currentLng.toString());
        }

        String internalUUID = MetricsUtil.getUuid();

        if(internalUUID != null) {
            properties.put("uuid", internalUUID);
        }

        // The event's own properties are added last, so a property named, say, "latitude" or
        // "uuid" replaces the value derived above.
        properties.putAll(toStringProperties(event.getTrackingEvent()));
        metrics.trackEvent(event.getTrackingEvent().getName(), properties);
    }

    private static Map toStringProperties(TrackingEvent event) {
        Map stringProperties = new HashMap();
        Set<Map.Entry> properties = event.getProperties().entrySet();
        
        for(Map.Entry entry : properties) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            String entryStringValue;

            // A missing value is sent as the text "unspecified" rather than dropped.
            if (value == null) {
                entryStringValue = "unspecified";
            } else if (value.getClass().isArray()) {
                // A String[] such as {"a","b"} becomes "[a, b]". Any other array is wrapped in a
                // one-element array so deepToString prints its contents: an int[] {1,2} becomes
                // "[[1, 2]]".
                entryStringValue = value instanceof String[]
                        ? Arrays.toString((String[]) value)
                        : Arrays.deepToString(new Object[] {value});
            } else {
                entryStringValue = value.toString();
            }

            stringProperties.put(key, entryStringValue);
        }

        return stringProperties;
    }

    /**
     * Wires the three agents into one AOLMetrics. Each call builds a new tracker and reruns
     * MetricsUtil initialization.
     */
    public static MetricsTracker create(Context context) {
        List providers = new ArrayList();
        providers.add(new DataLayerMetricsAgent(context));
        providers.add(new ComscoreMetricsAgent(context));
        providers.add(new AdobeMetricsAgent(context));

        AOLMetrics metrics = new AOLMetrics(providers);

        MetricsTracker tracker = new MetricsTracker(context,
                metrics);

        return tracker;

    }
}
