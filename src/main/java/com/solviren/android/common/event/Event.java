package com.solviren.android.common.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic Event class, to be used for sending data along with the notification of an Internal
 * Application Event.
 */
public class Event {

    /**
     * Data is stored in the params map under this reserved key, so getParams exposes it and
     * addParam with the same name overwrites it.
     */
    private static final String DATA = "__MQ_INTERNAL_DATA";

    private final EventType eventType;

    private final Map params;

    /**
     *
     * @param eventType [EventType] for this event
     */
    public Event(EventType eventType) {
        this.eventType = eventType;
        this.params = new HashMap();
    }

    /**
     *
     * @param eventType [EventType] for this event
     * @param params [Map] of params to send along with the internal event.
     */
    public Event(EventType eventType, Map params) {
        this.eventType = eventType;
        // Uses the given map itself, not a copy, so later changes by either side are shared. It
        // must be non-null for addParam, getData and setData.
        this.params = params;
    }

    /**
     * Adds a new parameter to the list of params being sent along with this event
     *
     * @param param [String] key for this parameter
     * @param value [Object] value for this parameter
     */
    public void addParam(String param, Object value) {
        params.put(param, value);
    }

    /**
     * @return [Object] data that's expected to be associated with this event. This method is a
     *         shortcut for getParams().get(DATA);
     */
    public Object getData() {
        return params.get(DATA);
    }

    /**
     * @return [EventType] for this event
     */
    public EventType getEventType() {
        return eventType;
    }

    /**
     * @return [Map] of params associated with this event
     */
    public Map getParams() {
        return params;
    }

    /**
     * Sets the data associated with this event - typically this is something that's compared on
     * in the listener to see if the behavior needs to be executed or not
     *
     * @param data [Object]
     */
    public void setData(Object data) {
        params.put(DATA, data);
    }
}
