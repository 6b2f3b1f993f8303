/*
 * Fans each lifecycle call and tracked event out to a fixed list of MetricsAgent instances,
 * calling them one after another on the caller's thread. Every public entry point first calls
 * logCaller, which logs the method that was entered only while the static debug flag is on. The
 * flag is static, so setDebug affects every instance at once.
 */
package com.garrobex.metrics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Dispatches the lifecycle calls and tracked events to each of its agents, in list order.
 */
public class AOLMetrics {

    private static final String TAG = AOLMetrics.class.getSimpleName();

    private static boolean debug;

    private List<MetricsAgent> agents;

    public AOLMetrics(List<MetricsAgent> agents) {
        // The list is kept as passed, not copied, so later changes the caller makes to it change
        // which agents receive calls.
        this.agents = agents;
    }

    public void onCreate() {
        logCaller();
        for (MetricsAgent agent : agents) {
            agent.onCreate();
        }
    }

    public void onStart(Context context) {
        logCaller();
        for (MetricsAgent agent : agents) {
            agent.onStart(context);
        }
    }

    public void onStop(Context context) {
        logCaller();
        for (MetricsAgent agent : agents) {
            agent.onStop(context);
        }
    }

    public void onPause() {
        logCaller();
        for (MetricsAgent agent : agents) {
            agent.onPause();
        }
    }

    public void onResume() {
        logCaller();
        for (MetricsAgent agent : agents) {
            agent.onResume();
        }
    }

    public void trackEvent(String name, Map<String, String> properties) {
        logCaller();
        for (MetricsAgent agent : agents) {
            agent.trackEvent(name, properties);
        }
    }

    public static void setDebug(boolean shouldDebug) {
        debug = shouldDebug;
    }

    /**
     * In debug mode, logs the class and method that called it.
     */
    public static void logCaller() {
        if (debug) {
            // Frame 0 is logCaller itself, so frame 1 is its caller; called from onStart this logs
            // com.garrobex.metrics.AOLMetrics.onStart.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
        }
    }
}
