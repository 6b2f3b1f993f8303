/*
 * Checks how NetworkMonitorService treats requests while Robolectric reports no active network. A
 * MODAL request fails at once, and a BACKGROUND request is held. A connectivity broadcast then
 * reports CONNECTED to the listener and runs the held request. The requests and the listener
 * record into the shared list calls, and the assertions read it by position.
 */
package com.solviren.android.common.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Holds strings from the requests and NetworkStatus values from the listener, in the order
     * they happened: index 0 is the modal failure, 1 is the status and 2 is the background
     * success.
     */
    private final List<Object> calls = new ArrayList<Object>();

    /**
     * networkCall returns the request's name, so a request that runs records "<name> done" and one
     * that fails records "<name> failed". clone returns the same object, so any copy taken is the
     * very instance whose status the test later polls.
     */
    private NetworkRequest request(final String name, NetworkRequestType type) {
        NetworkRequest request = new NetworkRequest() {
            public NetworkRequest clone() { return this; }
            protected Object networkCall() { return name; }
            public void onNetworkError() { calls.add(name + " failed"); }
            public void onSuccess(Object result) { calls.add(result + " done"); }
        };
        request.setType(type);
        return request;
    }

    @Test
    public void offlineAModalRequestFailsAtOnceAndABackgroundOneWaitsForTheNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is what makes the service treat the device as offline when the
        // requests are executed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkMonitorService monitor = new NetworkMonitorService(context);
        monitor.addListener(new NetworkChangeListener() {
            public void onNetworkChange(NetworkStatus status) { calls.add(status); }
        });

        monitor.executeTask(request("modal", NetworkRequestType.MODAL));
        NetworkRequest background = request("background", NetworkRequestType.BACKGROUND);
        monitor.executeTask(background);
        // Only the modal failure is recorded at this point: the background request has neither
        // failed nor run.
        assertEquals(1, calls.size());
        assertEquals("modal failed", calls.get(0));

        // The broadcast is handed straight to onReceive instead of being sent through the system.
        monitor.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(NetworkStatus.CONNECTED, calls.get(1));
        // The background request may start off the test thread, so this waits in real time, up to
        // 100 × 20 ms = 2 s, for it to leave PENDING.
        for (int i = 0; i < 100 && background.getStatus() == android.os.AsyncTask.Status.PENDING; i++) {
            Thread.sleep(20);
        }
        // get blocks until networkCall has returned. The AsyncTask's onSuccess is posted to the
        // main looper, so the looper must be idled before "background done" appears in calls.
        background.get();
        shadowOf(Looper.getMainLooper()).idle();
        monitor.stop();
        assertEquals("background done", calls.get(2));
    }
}
