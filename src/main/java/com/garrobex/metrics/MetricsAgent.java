/*
 * Implemented once per analytics vendor; AOLMetrics forwards each of these calls to every agent
 * with the same arguments.
 */
package com.garrobex.metrics;

import android.content.Context;

import java.util.Map;

/**
 * One analytics vendor behind AOLMetrics; it gets the same lifecycle calls and events.
 */
public interface MetricsAgent {

    void onCreate();

    void onStart(Context context);

    void onStop(Context context);

    void onPause();

    void onResume();

    void trackEvent(String name, Map<String, String> properties);
}
