/*
 * Declares lifecycle hooks, a debugging switch and track for subclasses to implement. The final
 * onEventBackgroundThread forwards each event unchanged to track, so subclasses cannot alter the
 * dispatch.
 */
package tracker;

import event.InternalTrackingEvent;

/**
 * Base of the trackers that TrackingService registers on the event bus. Each tracked event reaches
 * track on the bus's background thread, so a tracker may do network I/O there.
 */
public abstract class Tracker {

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void setDebugging(boolean debugging);

    public abstract void track(InternalTrackingEvent event);

    /**
     * The event bus's entry point for the events InternalEventService posts.
     */
    public final void onEventBackgroundThread(InternalTrackingEvent event) {
        // The event is passed through unchanged; filtering is left to track.
        track(event);
    }
}
