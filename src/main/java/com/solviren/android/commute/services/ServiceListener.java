package com.solviren.android.commute.services;

/**
 * Receives the results of a Service&lt;T&gt;; a failure carries no detail.
 */
public interface ServiceListener<T> {
    /**
     * Called when a service successfully process result is received.
     *
     * @param response response object containing result of request.
     */
    public void onSuccess(T response);

    /**
     * Called when a service request fails.
     *
     * @param response response object containing details about failure.
     */
    public void onFailure(Void response);
}
