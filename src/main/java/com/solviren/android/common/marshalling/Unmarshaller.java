/*
 * Contract for turning raw input back into a typed value.
 */
package com.solviren.android.common.marshalling;

/**
 * Unmarshaller interface.
 * 
 */
public interface Unmarshaller<T> {
  public T unmarshal(Object obj) throws UnmarshallingException;
}
