package com.solviren.android.common.model.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract JSON functionality for models. The {@link #toJson(Object)} method is implemented,
 * allowing for concrete implementations to override {@link #toJsonObj(Object)} to provide
 * the actual model->JSON implementation.
 */
public abstract class AbstractJsonWriter<T, J extends JSONObject> implements JsonWriterInterface {

  /**
   * Never returns null. A null input, a JSONException or a null result from toJsonObj() all yield
   * an empty JSONObject, so a failure looks the same as an empty model.
   */
  @Override
  public final JSONObject toJson(final Object obj) {
    JSONObject jsonObj = null;
    if (obj != null) {
      try {
        jsonObj = toJsonObj((T) obj);
      }
      catch (JSONException e) {
        jsonObj = null;
      }
    }
    if (jsonObj == null) {
      jsonObj = new JSONObject();
    }
    return jsonObj;
  }

  /**
   * Creates a JSON Object representing this model as determined by the concrete implementation.
   *
   * @param obj The Object to convert to JSON.
   * @return The JSON object representing this model.
   * @throws JSONException
   */
  protected abstract J toJsonObj(final T obj) throws JSONException;

}
