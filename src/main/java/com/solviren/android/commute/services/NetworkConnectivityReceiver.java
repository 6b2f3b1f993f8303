package com.solviren.android.commute.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solviren.android.commute.event.NetworkConnectedEvent;

import de.greenrobot.event.EventBus;

/**
 * Watches for connectivity changes and broadcasts an event whenever the device gains a connection, so that listeners
 * of this event may retry failed requests.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    /**
     * Starts false, so the first broadcast that finds a connection posts an event too.
     */
    private boolean mIsConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected.
        boolean isConnected = info != null && info.isConnected();

        // Posts only on a disconnected-to-connected change, so repeated broadcasts while connected
        // do not post again.
        if (isConnected && !mIsConnected) {
            EventBus.getDefault().post(new NetworkConnectedEvent());
        }

        mIsConnected = isConnected;
    }
}
