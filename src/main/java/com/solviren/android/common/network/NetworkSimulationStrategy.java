package com.solviren.android.common.network;

/**
 * For those of us who want to test network connectivity issues under various conditions.
 * To use this you'll put code that internally determines your simulation's state, then returns either a CONNECTED or DISCONNECTED status.
 */
public interface NetworkSimulationStrategy {

  /**
   * When set, this overrides real status. Only CONNECTED or DISCONNECTED trigger notifications.
   */
  NetworkStatus getStatus();
}
