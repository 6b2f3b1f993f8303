package event;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Representation of internal tracking event for this library.
 */
public class TrackingEvent {

    private String name;
    private Map properties;
    private List tags;

    /**
     * Copies the builder's collections, so later putProperty calls on the same builder don't
     * change this event.
     */
    private TrackingEvent(Builder builder) {
        this.name = builder.name;
        properties = new HashMap(builder.properties);
        tags = new ArrayList(builder.tags);

        // The name is checked at build time. A null or empty name makes build() throw
        // IllegalStateException.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalStateException("Event name cannot be null or empty");
        }
    }

    public final String getName() {
        return name;
    }

    /**
     * This is a read-only view. The stored values themselves are not copied.
     */
    public final Map getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public final List getTags() {
        return Collections.unmodifiableList(tags);
    }

    /**
     * Each factory method names the event from the activity class via EventNameFactory and returns
     * a builder with no properties.
     */
    public static class Factory {

        /**
         * Generates a builder instance given the context of the given Activity parameter.
         * @param activity - Source of event
         * @return - Instance of Builder with event name and properties of activity
         */
        public static Builder builderFor(Activity activity) {
            String eventName = EventNameFactory.activityEventName(activity);
            return builderWithName(eventName);
        }

        /**
         * Generates a builder instance given the context of the given Activity parameter and the help of a view instance
         * @param activity - Source of event
         * @param view - View that triggered event
         * @return - Instance of Builder with event name and properties of activity decorated with the given view details
         */
        public static Builder builderForView(Activity activity, View view) {
            String eventName = EventNameFactory.viewEventName(activity, view);
            return builderWithName(eventName);
        }

        public static Builder builderForNamed(Activity activity, String... eventNameParts) {
            String eventName = EventNameFactory.namedEventName(activity, eventNameParts);
            return builderWithName(eventName);
        }

        private static Builder builderWithName(String name) {
            return new Builder(name);
        }
    }

    public static class Builder {

        private String name;
        private Map properties;
        private List tags;

        public Builder(String name) {
            this.name = name;
            properties = new HashMap();
            tags = new ArrayList();
        }

        public final Builder putProperty(String key, Object value) {
            // Null keys and null values are dropped silently. A repeated key replaces the earlier
            // value.
            if (value != null && key != null) {
                properties.put(key, value);
            }
            return this;
        }

        public final TrackingEvent build() {
            return new TrackingEvent(this);
        }
    }
}
