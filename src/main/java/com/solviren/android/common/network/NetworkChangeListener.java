package com.solviren.android.common.network;

/**
 * Interface for listeners to be notified about network status changes.
 */
public interface NetworkChangeListener {

  /**
   * Callback that gets notifications when the status of the network changes.
   *
   * @param status Status values include:
   *               <ul>
   *               <li><code>CONNECTED</code>             -  connected to a network.</li>
   *               <li><code>DISCONNECTED</code>          -  disconnected from a network.</li>
   *               <li><code>WIFI_DROPPED</code>          -  a wifi connection has been dropped.</li>
   *               <li><code>WIFI_CONNECTED</code>        -  a wifi connection has been established.</li>
   *               <li><code>UNKNOWN</code>               -  the state is unknown or unavailable.</li>
   *               </ul>
   */
  public void onNetworkChange(NetworkStatus status);
}
