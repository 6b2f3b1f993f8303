package com.solviren.android.common.network;

/**
 * Interface for network modules
 */
public interface INetworkMonitorService {

  /**
   * A network request can be anything regarding data retrieval for which one needs network connectivity.
   * Like a map call or search request.
   *
   * @param networkRequest Structure holding data, callbacks to be executed on failure, on completion and on progress.
   */
  public void executeTask(NetworkRequest networkRequest);

  /**
   * Add a network listener to be notified about network changes. Any calls to addListener and removeListener should be made in the same thread,
   *
   * @param listener
   */
  public void addListener(NetworkChangeListener listener);

  /**
   * Add a network listener to stop being notified about network changes. Any calls to addListener and removeListener should be made in the same thread,
   *
   * @param listener
   */
  public void removeListener(NetworkChangeListener listener);

  /**
   * Tells the service to stop listening. Allows any cached listeners to be garbage collected.  Any calls to addListener and removeListener should be made in the same thread,
   */
  public void stop();

  /**
   * Sets the strategy used to simulate the network status.
   *
   * @param strategy
   */
  public void setStrategy(NetworkSimulationStrategy strategy);
}
