package com.solviren.android.guidance;

/**
 * GuidanceTask calls these only when a listener was supplied to its Builder.
 */
public interface GuidanceTaskListener {

    /**
     * Called when a Guidance Task returns data.  The GuidanceResult object will be null if a
     * network error occurs.  The fact that this object is not null, however, does not ensure the
     * service will have returned any data.
     */
    public void onGuidanceSuccess(GuidanceResult result);

    /**
     * Called from a Guidance Task failure
     */
    public void onGuidanceNetworkError();
}
