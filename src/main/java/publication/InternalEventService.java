package publication;

import de.greenrobot.event.EventBus;

import event.InternalTrackingEvent;

import tracker.Tracker;

/**
 * In charge of emitting Tracking Events to interested trackers in Event Bus.
 */
public class InternalEventService {

    /**
     * Called by TrackingService.track for every event.
     */
    public static void post(InternalTrackingEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Called once per tracker when TrackingService is created.
     */
    public static void register(Tracker tracker) {
        EventBus.getDefault().register(tracker);
    }
}
