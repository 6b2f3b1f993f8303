package com.solviren.android.common.network;

public class NetworkException extends Exception {
  /**
   * Construct and exception from another exception.
   *
   * @param ex
   */
  public NetworkException(final Exception ex) {
    // Only the message is kept. The cause and its stack trace are not chained.
    super(ex.getMessage());
  }

  /**
   * Construct an exception from nothing but a message string.
   *
   * @param message
   */
  public NetworkException(final String message) {
    super(message);
  }
}
