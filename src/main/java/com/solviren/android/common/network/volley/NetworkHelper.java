/*
 * Keeps one Volley request queue for the whole process behind a swappable supplier. Before init,
 * requestQueue throws IllegalStateException. The first init builds the queue from the application
 * context and replaces the supplier with one that returns that queue and ignores later init calls,
 * so init must come first and only its first call has effect.
 */
package com.solviren.android.common.network.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NetworkHelper {

    private static final String LOG_TAG = NetworkHelper.class.getName();

    private static RequestQueue REQUEST_QUEUE;
    private static RequestQueueSupplier REQUEST_QUEUE_SUPLIER = new InitialRequestQueueSupplier(); // this gets swapped out upon init

    public static void init(Context context) {
        // The application context keeps the static queue from holding on to a short-lived
        // activity.
        REQUEST_QUEUE_SUPLIER.initRequestQueue(context.getApplicationContext());
    }

    public static RequestQueue requestQueue() {
        return REQUEST_QUEUE_SUPLIER.getRequestQueue();
    }

    private interface RequestQueueSupplier {
        RequestQueue getRequestQueue();

        void initRequestQueue(Context context);
    }

    private static class InitialRequestQueueSupplier implements RequestQueueSupplier {

        @Override
        public RequestQueue getRequestQueue() {
            throw new IllegalStateException("Request Queue cannot be used before it is initialised");
        }

        @Override
        public void initRequestQueue(Context context) {
            REQUEST_QUEUE = Volley.newRequestQueue(context);
            // Swapped only after the queue is stored, so the new supplier never hands out an unset
            // queue.
            REQUEST_QUEUE_SUPLIER = new SubsequentRequestQueueSupplier();
        }
    }

    private static class SubsequentRequestQueueSupplier implements RequestQueueSupplier {

        @Override
        public RequestQueue getRequestQueue() {
            return REQUEST_QUEUE;
        }

        @Override
        public void initRequestQueue(Context context) {
            // no op!
        }
    }
}
