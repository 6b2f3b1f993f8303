package com.solviren.android.common.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Used by classes that are interested in events
 */
public abstract class EventListener {

    // list of types that this listener is interested in
    private List eventTypes = new ArrayList();

    /**
     *
     * @param types [EventType] the EventTypes that this listener is interested in
     */
    public EventListener(EventType... types) {
        // A null varargs array gives an empty list, and a listener with no types receives no
        // events.
        if (types != null) {
            int size = types.length;
            for (int i = 0; i < size; i++) {
                eventTypes.add(types[i]);
            }
        }
    }

    public abstract void eventFired(Event event);

    /**
     * Returns the live list, so edits to it change what trigger delivers.
     */
    public List getEventTypes() {
        return this.eventTypes;
    }
}
