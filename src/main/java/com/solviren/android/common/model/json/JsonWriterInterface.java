package com.solviren.android.common.model.json;

import org.json.JSONObject;

/**
 * Implemented by classes that generate JSON representations of the Objects they store.
 */
public interface JsonWriterInterface {

  /**
   * Creates a JSON representation of the given object from the concrete implementation.
   *
   * @param obj The Object to represent as JSON. May be null.
   * @return The JSON representation of this model.
   */
  public JSONObject toJson(final Object obj);

}
