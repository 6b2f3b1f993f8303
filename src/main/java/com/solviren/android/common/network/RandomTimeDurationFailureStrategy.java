/*
 * Simulates unreliable connectivity: a Timer task repeatedly redraws the status, reporting
 * DISCONNECTED whenever a random float falls below failurePercentage.
 */
package com.solviren.android.common.network;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every so often, randomly decides according to a percentage whether the simulated network is disconnected.
 */
public class RandomTimeDurationFailureStrategy implements NetworkSimulationStrategy {

  private static final String LOG_TAG = "mq.android.network";
  private static final float DEFAULT_FAILURE_PERCENTAGE = .50f;
  NetworkStatus status;
  private NetworkMonitorService service;
  Float failurePercentage;
  Random random;

  public RandomTimeDurationFailureStrategy() {
    if (failurePercentage == null) {
      failurePercentage = DEFAULT_FAILURE_PERCENTAGE;
    }

    random = new Random();
    Timer timer = new Timer();
    // The first draw happens after 10 seconds and then every 30 seconds; until the first draw,
    // getStatus returns null.
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // With the default 0.5, a draw of 0.3 gives DISCONNECTED and a draw of 0.7 gives
        // CONNECTED.
        if (random.nextFloat() < failurePercentage) {
          status = NetworkStatus.DISCONNECTED;
        }
        else {
          status = NetworkStatus.CONNECTED;
        }
      }
    }, 10 * 1000, 30 * 1000);
  }

  @Override
  public NetworkStatus getStatus() {
    return status;
  }

  /**
   * The timer task reads this field on each tick, so a new value applies from the next draw.
   */
  public void setFailurePercentage(final Float failurePercentage) {
    this.failurePercentage = failurePercentage;
  }
}
