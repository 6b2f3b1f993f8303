/*
 * Stand-in (stubs/) for the Adobe analytics SDK agent, an analytics vendor's code that can't be had:
 * one of the agents AOLMetrics fans out to; it takes the lifecycle calls and events and sends nothing.
 */
package com.garrobex.metrics;

import android.content.Context;

import java.util.Map;

public class AdobeMetricsAgent implements MetricsAgent {

    public AdobeMetricsAgent(Context context) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void trackEvent(String name, Map<String, String> properties) {
    }
}
