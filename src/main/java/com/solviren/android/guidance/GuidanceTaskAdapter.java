package com.solviren.android.guidance;

/**
 * 
 * An empty base implementation for easily overriding.
 */
public class GuidanceTaskAdapter implements GuidanceTaskListener {

    /**
     * Both callbacks are no-ops, so a subclass overrides only the ones it needs.
     */
    public void onGuidanceNetworkError() {
        return;
    }

    public void onGuidanceSuccess(GuidanceResult result) {
        return;
    }

}
