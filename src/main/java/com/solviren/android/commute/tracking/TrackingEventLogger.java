/*
 * Tracker whose lifecycle and debugging hooks do nothing; track() only formats an event into one
 * line of text.
 */
package com.solviren.android.commute.tracking;

import event.InternalTrackingEvent;

import tracker.Tracker;

public class TrackingEventLogger extends Tracker {

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setDebugging(boolean debugging) {

    }

    @Override
    public void track(InternalTrackingEvent trackingEvent) {
        // The line reads "eventName=… properties=… associatedObjects=… systemState=…", where the
        // last part comes from the wrapper rather than the wrapped event.
        StringBuilder builder = new StringBuilder();
        builder.append("eventName=").append(trackingEvent.getTrackingEvent().getName()).append(" ");
        builder.append("properties=").append(trackingEvent.getTrackingEvent().getProperties()).append(" ");
        builder.append("associatedObjects=").append(trackingEvent.getTrackingEvent().getTags()).append(" ");
        builder.append("systemState=").append(trackingEvent.getProperties());
    }
}
