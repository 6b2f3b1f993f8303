/*
 * Base for unmarshallers that build a T from a JSONObject: unmarshal checks the input type, then
 * hands it to the subclass's doUnmarshal.
 */
package com.solviren.android.common.marshalling;

import org.json.JSONObject;

public abstract class JsonObjectUnmarshaller<T> implements Unmarshaller<T> {

  public abstract T doUnmarshal(JSONObject data) throws UnmarshallingException;

  protected boolean isArray(JSONObject obj, String name) {
    // True only when the field exists and holds an array.
    return obj.optJSONArray(name) != null;
  }

  @Override
  public T unmarshal(Object data) throws UnmarshallingException {
    if (data instanceof JSONObject) {
      return doUnmarshal((JSONObject) data);
    } else {
      throw new IllegalArgumentException("Expecting JSONObject");
    }
  }
}
