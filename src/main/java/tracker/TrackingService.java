/*
 * Holds one process-wide instance that fans analytics work out to a fixed list of trackers.
 * initialize must run exactly once before getInstance. It registers every tracker with the default
 * EventBus. track wraps an event with a fresh snapshot from the current info provider and posts it
 * on that bus. The lifecycle and debugging methods call the matching method on each tracker, in
 * list order.
 */
package tracker;

import event.InternalTrackingEvent;
import event.TrackingEvent;

import info.InfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import publication.InternalEventService;

/**
 * Primary analytics endpoint used to track events; this is a static holder that has trackers injected into it.
 */
public class TrackingService {

    private List trackers;
    private InfoProvider infoProvider;

    /**
     * Returns an empty map, so track always has a snapshot even when no provider has been set.
     */
    private static final InfoProvider defaultInfoProvider = new InfoProvider() {
        @Override
        public Map info() {
            return Collections.emptyMap();
        }
    };

    private static TrackingService instance = null;

    private TrackingService(List<Tracker> trackers){
        // Copies the list, so adding or removing trackers in the caller's list afterwards changes
        // nothing here.
        this.trackers = new ArrayList(trackers);
        infoProvider = defaultInfoProvider;
        registerTrackers();
    }

    /**
     * Throws until initialize has run, so callers must initialize first.
     */
    public static TrackingService getInstance() {
        if(instance == null) {
            throw new IllegalStateException("Cannot use TrackingService before it is created");
        }
        return instance;
    }

    /**
     * A second call throws instead of replacing or extending the tracker list.
     */
    public static TrackingService initialize(List<Tracker> trackers) {
        if(instance == null) {
            instance = new TrackingService(trackers);
        } else {
            throw new IllegalStateException("Cannot initialize TrackingService multiple times");
        }

        return instance;
    }

    private void registerTrackers() {
        Iterator iterator = trackers.iterator();

        while (iterator.hasNext()) {
            Tracker tracker = (Tracker) iterator.next();
            InternalEventService.register(tracker);
        }
    }

    public final void track(TrackingEvent event) {
        // info() is called on every track, so each event carries the provider's values at posting
        // time.
        InternalTrackingEvent internalTrackingEvent = new InternalTrackingEvent(event, infoProvider.info());
        InternalEventService.post(internalTrackingEvent);
    }

    public final void setInfoProvider(InfoProvider provider) {
        // Passing null restores the empty default rather than storing null.
        infoProvider = provider != null ? provider : defaultInfoProvider;
    }

    public final void start() {
        Iterator iterator = trackers.iterator();

        while (iterator.hasNext()) {
            Tracker tracker = (Tracker) iterator.next();
            tracker.onStart();
        }

    }

    public final void resume()  {
        Iterator iterator = trackers.iterator();

        while (iterator.hasNext()) {
            Tracker tracker = (Tracker) iterator.next();
            tracker.onResume();
        }

    }

    public final void pause()  {
        Iterator iterator = trackers.iterator();

        while (iterator.hasNext()) {
            Tracker tracker = (Tracker) iterator.next();
            tracker.onPause();
        }

    }

    public final void stop()  {
        Iterator iterator = trackers.iterator();

        while (iterator.hasNext()) {
            Tracker tracker = (Tracker) iterator.next();
            tracker.onStop();
        }

    }

    public final void disableDebugging() {
        Iterator iterator = trackers.iterator();

        while (iterator.hasNext()) {
            Tracker tracker = (Tracker) iterator.next();
            tracker.setDebugging(false);
        }
    }
}
