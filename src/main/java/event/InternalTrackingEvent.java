package event;

import java.util.Map;

/**
 * Internal delegate for TrackingEvent which decorates instance with extra information.
 */
public class InternalTrackingEvent {

    private TrackingEvent trackingEvent;
    private Map properties;

    /**
     * Keeps the given properties map by reference, without copying, so the info-provider values
     * travel beside the event.
     */
    public InternalTrackingEvent(TrackingEvent event, Map properties) {
        trackingEvent = event;
        this.properties = properties;
    }

    public final TrackingEvent getTrackingEvent() {
        return trackingEvent;
    }

    public final Map getProperties() {
        return properties;
    }
}
