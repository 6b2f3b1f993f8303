package com.solviren.android.common.network;

/**
 * Interface used to indicate an object that handles failed network responses.
 */
public interface NetworkHandler {

  /**
   * Specifies the types of errors that can occurr during network I/O.
   */
  public static enum NetworkError {
    /**
     * These are the kinds passed to handleNetworkError. Callers must pick one, since null is not
     * allowed.
     */
    GENERAL,
    NO_RESULT,
    NULL_RESPONSE,
    ROUTE_FAILURE,
    SEARCH_FAILURE
  }

  /**
   * Specifies what to do when handling an error represented by the given type. Cannot be null.
   *
   * @param type What type of error to handle.
   */
  public void handleNetworkError(final NetworkError type);
}
