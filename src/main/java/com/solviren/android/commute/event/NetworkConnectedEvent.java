package com.solviren.android.commute.event;

/**
 * Posted on the EventBus when the device goes from no connection to a connection.
 */
public class NetworkConnectedEvent {
}
