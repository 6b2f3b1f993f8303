package com.solviren.android.common.marshalling;

/**
 * Unmarshaller interface.
 * 
 */
public interface Unmarshaller {
  /**
   * Converts raw input into a model object and throws when the content cannot be converted.
   */
  public Object unmarshal(Object obj) throws UnmarshallingException;
}
