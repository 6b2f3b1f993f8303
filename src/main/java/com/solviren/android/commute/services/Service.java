package com.solviren.android.commute.services;

/**
 * Makes one request per call; results go to the listener passed to that call.
 */
public interface Service<T> {
    /**
     * Tells the service the specified request needs to be made.
     *
     * @param listener The listener to be notified about the results of the request.
     */
    public void makeRequest(ServiceListener<T> listener);

    /**
     * Tells the service to shutdown. This method should be called when the activity that owns the service loses
     * focus.
     */
    public void shutdown();
}
