/*
 * BACKGROUND requests are queued for retry when offline; MODAL requests fail immediately.
 */
package com.solviren.android.common.network;

public enum NetworkRequestType {
  BACKGROUND,
  MODAL
}
