package com.solviren.android.commute.services;

/**
 * Responses arrive as Object, so receivers cast to the type the service delivers.
 */
public interface ServiceListener {
    /**
     * Called when a service successfully process result is received.
     *
     * @param response response object containing result of request.
     */
    public void onSuccess(Object response);

    /**
     * Called when a service request fails.
     *
     * @param response response object containing details about failure.
     */
    public void onFailure(Object response);
}
