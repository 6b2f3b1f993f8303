/*
 * Serializes any object to a JSON string through one shared Gson instance, offered as a single
 * shared Marshaller via getInstance.
 */
package com.solviren.android.common.marshalling;

import com.google.gson.Gson;

/**
 * GSON Marshaller.
 * 
 */
public final class GsonMarshaller implements Marshaller {
  private static final GsonMarshaller INSTANCE = new GsonMarshaller();

  private static final Gson mGson = new Gson();

  private GsonMarshaller() {
  }

  public static GsonMarshaller getInstance() {
    return INSTANCE;
  }

  @Override
  public String marshal(Object obj) {
    return mGson.toJson(obj);
  }

}
