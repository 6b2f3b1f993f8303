package com.solviren.android.common.model.json;

/**
 * Implemented by classes that create Objects from JSON representations.
 */
public interface JsonReaderInterface {

  /**
   * Creates a new Object from a JSON string representation.
   *
   * @param jsonIn The JSON string representing the Object. May be null.
   * @return A new Object instance in the form determined by the concrete implementation and JSON source.
   */
  public Object fromJson(final String jsonIn);
}
