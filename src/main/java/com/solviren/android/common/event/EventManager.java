package com.solviren.android.common.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Used for sending event notifications for internal application events. It's a way for classes to
 * communicate with each other without all the dependency. Use of this class is based on the
 * observer pattern.
 * <p/>
 * EventTypes define the different types of events that can occur, only one eventType can be set on
 * any Event object.
 * <p/>
 * Classes can be interested in events via registration. To be an interested class, you need to
 * extend EventListener, pass the EventTypes it listens for to its constructor and implement:
 * <p/>
 * public void eventFired(Event event) : Called when an Event is fired, that is of a type that this
 * EventListener registered for.
 * <p/>
 * Once you have an instance of a custom EventListener, you can add it into the list of observers
 * via: EventManager.addListener(XXXEventListener listener)
 * <p/>
 * You can remove a listener via: EventManager.removeListener(XXXEventListener listener)
 * <p/>
 * You can specify an EventType of EventType.ALL if you are interested in listening for all Event
 * types sent out by the manager.
 */
public class EventManager {

    private static final String TAG = "mq.common.eventmanager";

    /**
     * Created eagerly. Every static method works on this instance's synchronized listener list.
     */
    private static final EventManager instance = new EventManager();

    private List listeners = Collections.synchronizedList(new ArrayList());

    private EventManager() {}

    /**
     * Adds the given [EventListener] to the list of observers.
     *
     * @param listener [EventListener] to add.
     */
    public static void addListener(final EventListener listener) {
        // Null listeners are ignored and equal listeners are added only once. The contains check
        // and the add share one lock, so two threads cannot both add the same listener.
        if (listener != null && listener.getEventTypes() != null) {
            synchronized (instance.listeners) {
                if (!instance.listeners.contains(listener)) {
                    instance.listeners.add(listener);
                }
            }
        }
    }

    public static void dumpEvents() {
        String msg = "event manager count:" + instance.listeners.size();
        // Iterates a snapshot so that concurrent adds or removes cannot break the loop.
        List listeners = new ArrayList(instance.listeners);
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            EventListener listener = (EventListener) it.next();
            msg = listener.getClass().getName() + ":" + listener;
        }
    }

    /**
     * Removes all listeners from the list of observers.
     */
    public static void removeAllListeners() {
        synchronized (instance.listeners) {
            instance.listeners.clear();
        }
    }

    /**
     * Remove a listener from the list of observers
     *
     * @param listener [EventListener], listener to remove.
     */
    public static void removeListener(EventListener listener) {
        synchronized (instance.listeners) {
            instance.listeners.remove(listener);
        }
    }

    /**
     * Main public method to call to notify listeners of an update in the program
     *
     * @param event [Event] to trigger
     */
    public static void trigger(final Event event) {

        // With no listeners the event is dropped silently.
        if (instance != null && instance.listeners != null && instance.listeners.size() != 0) {
            List list;
            // Works on a snapshot, so listeners may add or remove listeners inside eventFired. A
            // listener removed meanwhile still receives this event.
            list = new ArrayList(instance.listeners);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                EventListener listener = (EventListener) it.next();
                // ALL matches every event type. Delivery is synchronous on the calling thread, in
                // registration order.
                List interestedTypes = new ArrayList(listener.getEventTypes());
                if (interestedTypes.contains(EventType.ALL)
                        || interestedTypes.contains(event.getEventType())) {
                    listener.eventFired(event);
                }
            }
        }
    }
}
