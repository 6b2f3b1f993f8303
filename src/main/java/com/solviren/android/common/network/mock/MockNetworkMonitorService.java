/*
 * Simulates network connectivity changes for testing. init starts a timer that repeatedly draws a
 * random number and sets the mock status to disconnected or connected by comparing it with
 * failurePercentage. When that differs from the inherited status, signalNetworkChange is posted to
 * the handler. It builds a connectivity-action intent whose no-connectivity extra mirrors the mock
 * status and passes it to the inherited onReceive. init must run before any simulated change,
 * since it creates the random generator.
 */
package com.solviren.android.common.network.mock;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.solviren.android.common.network.NetworkMonitorService;
import com.solviren.android.common.network.NetworkSimulationStrategy;
import com.solviren.android.common.network.NetworkStatus;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MockNetworkMonitorService extends NetworkMonitorService {

    private static final String LOG_TAG = "mq.android.network.mock";
    private NetworkSimulationStrategy strategy;
    Context application;
    NetworkStatus mockStatus = NetworkStatus.UNKNOWN;
    Random random;
    float failurePercentage = .5f;
    private int delay = 5000;
    private int period = 20000;
    /**
     * Created with no arguments, so it binds to the looper of the thread that constructs the
     * service; the timer thread posts here so that onReceive runs on that thread, not on the
     * timer's.
     */
    Handler handler = new Handler();
    
    Runnable signalNetworkChange = new Runnable() {

        public void run() {

            Intent myIntent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            if (mockStatus == NetworkStatus.CONNECTED) {
                myIntent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            } else {
                myIntent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
            }
            
            onReceive(application, myIntent);
        }
    };

    public MockNetworkMonitorService(Context application) {
        super(application);
    }

    public int getDelay() {
        return delay;
    }

    public float getFailurePercentage() {
        return failurePercentage;
    }

    public int getPeriod() {
        return period;
    }

    @Override
    public void init() {
        super.init();
        random = new Random();
        Timer timer = new Timer();

        TimerTask timerTask = new TimerTask() {

            public void run() {

                // Below the failure threshold the network goes down, otherwise it comes up.
                float score = random.nextFloat();
                // nextFloat returns a value in [0, 1), so with 0.5 a score of 0.3 disconnects and
                // 0.7 connects; 0 never disconnects and 1 always does.
                if (score < failurePercentage) {
                    mockStatus = NetworkStatus.DISCONNECTED;
                } else {
                    mockStatus = NetworkStatus.CONNECTED;
                }
                // Only a change against the inherited status is signalled, so repeated equal draws
                // send no broadcast.
                if (mockStatus != status) {
                    handler.post(signalNetworkChange);
                }
            }

        };

        // The first run comes after 5000 ms, then one every 20000 ms, on the timer's own
        // background thread.
        timer.scheduleAtFixedRate(timerTask, 5000L, 20000L);
    }

    public void setApplication(Context application) {
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * Set the likelihood of the service failing on a scale of 0 - 1
     * 
     * @param failurePercentage
     */
    public void setFailurePercentage(float failurePercentage) {
        this.failurePercentage = failurePercentage;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    @Override
    public void setStrategy(NetworkSimulationStrategy strategy) {
        this.strategy = strategy;
    }
}
