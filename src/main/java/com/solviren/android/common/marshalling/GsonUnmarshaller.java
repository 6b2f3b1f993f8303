/*
 * Parses a JSON string into an instance of the class given at construction, using one Gson
 * instance shared by every unmarshaller.
 */
package com.solviren.android.common.marshalling;

import com.google.gson.Gson;

/**
 * GSON Unmarshaller.
 * 
 */
public class GsonUnmarshaller implements Unmarshaller<Object> {
  private static final Gson mGson = new Gson();
  private final Class mClassOfT;

  public static GsonUnmarshaller create(Class clazz) {
    return new GsonUnmarshaller(clazz);
  }

  public GsonUnmarshaller(Class clazz) {
    mClassOfT = clazz;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object unmarshal(Object data) {
    // Only String input is accepted; anything else, including null, raises
    // IllegalArgumentException.
    if (data instanceof String) {
      return mGson.fromJson((String) data, mClassOfT);
    } else {
      throw new IllegalArgumentException("Expecting String");
    }
  }

}
