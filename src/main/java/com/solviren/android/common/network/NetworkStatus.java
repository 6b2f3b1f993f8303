/*
 * Network states sent to listeners and returned by simulation strategies.
 */
package com.solviren.android.common.network;

public enum NetworkStatus {
  UNKNOWN,
  CONNECTED,
  DISCONNECTED,
  CHANGED,
  WIFI_DROPPED,
  WIFI_CONNECTED
}
