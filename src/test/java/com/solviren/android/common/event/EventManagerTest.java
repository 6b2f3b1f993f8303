/*
 * Checks that EventManager hands an event to the listeners registered for its type and to the ALL
 * listeners, and that removal stops delivery. Each listener appends a line to one shared list, and
 * the test compares the whole list in order at the end.
 */
package com.solviren.android.common.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Test
    public void anEventReachesTheListenersOfItsTypeUntilTheyAreRemoved() {
        // Entries are appended in the order the listeners are called, so the final assertion
        // checks both who heard an event and the order they heard it in.
        final List<String> heard = new ArrayList<String>();
        EventListener mapLoaded = new EventListener(EventType.MAP_LOADED) {
            public void eventFired(Event event) { heard.add("map " + event.getData()); }
        };
        EventListener all = new EventListener(EventType.ALL) {
            public void eventFired(Event event) { heard.add("all " + event.getEventType()); }
        };
        EventManager.addListener(mapLoaded);
        // The same listener is added twice, but the expected list holds "map tile" only once, so a
        // repeated add is expected not to cause a second delivery.
        EventManager.addListener(mapLoaded);
        EventManager.addListener(all);

        Event event = new Event(EventType.MAP_LOADED);
        event.setData("tile");
        EventManager.trigger(event);
        // No listener is registered for MAP_TOUCH itself, so only the ALL listener records this
        // event.
        EventManager.trigger(new Event(EventType.MAP_TOUCH));
        EventManager.removeListener(all);
        // With the ALL listener removed, this trigger adds nothing to the list.
        EventManager.trigger(new Event(EventType.MAP_TOUCH));
        EventManager.removeAllListeners();
        // After removeAllListeners, the same MAP_LOADED event reaches no one.
        EventManager.trigger(event);

        assertEquals(Arrays.asList("map tile", "all MAP_LOADED", "all MAP_TOUCH"), heard);
    }
}
