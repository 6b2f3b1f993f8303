/*
 * Checked exception an Unmarshaller may throw, optionally wrapping the underlying cause.
 */
package com.solviren.android.common.marshalling;

public class UnmarshallingException extends Exception {

  public UnmarshallingException(String message) {
    super(message);
  }

  public UnmarshallingException(String message, Throwable cause) {
    super(message, cause);
  }
}
