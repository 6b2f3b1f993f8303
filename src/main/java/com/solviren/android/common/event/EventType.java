package com.solviren.android.common.event;

/**
 * Types of events, see EventManager documentation for more info
 */
public enum EventType {
    // valid for all, used by listeners to signify they are interested in all types of events
    // if paired with this type
    ALL,
    // event type for clearing the map tile cache
    CLEAR_MAP_TILE_CACHE, MAP_LOADED, GPX_LOADED, MAP_PROVIDER_CHANGE, MAP_TOUCH,
    // triggered when internal common methods needs to display an error message
    ERROR,
    // destination reached
    NAVIGATION_DESTINATION_REACHED,
    // location updated for navigation
    NAVIGATION_POSITION_UPDATED,
    // accuracy of navigation
    NAVIGATION_ACCURACY_CHANGED,
    // when route calculation starts, has ended successfully.
    NAVIGATION_ROUTE_STATUS_CHANGED,
    // called when navigation needs to display the current maneuver
    NAVIGATION_MANEUVER_UPDATED,
    // called when navigation needs to route due to being off route for example
    NAVIGATION_NEED_REROUTE,
    // called when navigation wants to show the map with new route info
    NAVIGATION_ROUTE_UPDATED,
    // called when navigation wants to speak something out loud
    NAVIGATION_SPEAK,
    // used when navigation starts/ends respectively
    NAVIGATION_STARTED, NAVIGATION_STOPPED,
    // instructs navigation to check and alert the user if route passes through traffic event
    NAVIGATION_CHECK_TRAFFIC, NAVIGATION_AD_READY,
    // fired when a bug is entered
    BUG_ENTERED,
    // fired when bugs are refreshed
    BUGS_REFRESHED, GPS_OFF, SUN_STATE_CHANGE, NETWORK_CONNECTED, NETWORK_DISCONNECTED
}
