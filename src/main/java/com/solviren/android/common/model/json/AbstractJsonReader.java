package com.solviren.android.common.model.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract JSON reader.
 * The json.org library is used to
 * convert the Strings or JSONObjects (depending upon which fromJson is called)
 * to the Object as determined by the concrete implementation {@link #fromJsonObj(JSONObject)}.
 * Not that for simplicity this class only defines the fromJson() methods. Concrete implementations
 * may want to add methods that provide rich return values other than Object depending upon their
 * specific needs. The concrete implementation should still probably just provide a thin wrapper
 * for the concrete type casting, which can be accomplished by calling the fromJson(JSONObject) method.
 */
public abstract class AbstractJsonReader<J extends JSONObject, T> implements JsonReaderInterface {

  /**
   * Null and malformed strings both go to fromJsonNull(), so fromJsonObj() never receives null and
   * a parse error is never reported to the caller.
   */
  @Override
  public final T fromJson(final String jsonIn) {
    T newObj;
    if (jsonIn != null) {
      J jsonObj = null;
      try {
        jsonObj = (J) new JSONObject(jsonIn);
      }
      catch (JSONException ex) {
        // Do nothing.  If this was malformed, we'll return the null object
      }
      // jsonObj is still null here only when the JSONObject constructor threw.
      newObj = (jsonObj != null) ? fromJsonObj(jsonObj) : fromJsonNull();
    }
    else {
      newObj = fromJsonNull();
    }
    return newObj;
  }

  /**
   * Creates the Object represented by the given JSONObject using the concrete implementation
   * of {@link #fromJsonObj(JSONObject)}
   *
   * @param jsonObjIn
   * @return An Object in the form of {@link #fromJsonObj(JSONObject)}
   */
  public final T fromJson(final JSONObject jsonObjIn) {
    // Same null handling as the String overload, so a null argument yields fromJsonNull() rather
    // than an exception.
    if (jsonObjIn == null) {
      return fromJsonNull();
    }
    else {
      return fromJsonObj((J) jsonObjIn);
    }
  }

  /**
   * Creates the Object represented by the given JSONObject as determined by the concrete implementation.
   *
   * @param jsonObjIn Cannot be null.
   * @return The resulting Object instance, which may be null.
   */
  protected abstract T fromJsonObj(final J jsonObjIn);

  /**
   * Creates the Object as determined by the concrete implementation.
   *
   * @return The object this JSON represents.
   */
  protected abstract T fromJsonNull();

}
