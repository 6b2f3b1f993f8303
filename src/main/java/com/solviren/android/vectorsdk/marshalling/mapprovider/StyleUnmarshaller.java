/*
 * Converts a style JSON object into a Style made of a name-to-string map from its stylename
 * object, the URL pattern pair read from the style object itself, and a host range from its nested
 * hostrange object. The pattern pair and host range are handed to the shared singleton
 * unmarshallers.
 */
package com.solviren.android.vectorsdk.marshalling.mapprovider;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.marshalling.UnmarshallingException;
import com.solviren.android.vectorsdk.model.mapprovider.HostRange;
import com.solviren.android.vectorsdk.model.mapprovider.SslUrlPatternPair;
import com.solviren.android.vectorsdk.model.mapprovider.Style;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleUnmarshaller extends JsonObjectUnmarshaller<Style> {

    private static final StyleUnmarshaller INSTANCE = new StyleUnmarshaller();

     // inner fields of json object: style
    private static final String FIELD_STYLENAME = "stylename";
    private static final String FIELD_HOST_RANGE = "hostrange";
    
    private StyleUnmarshaller() {
        // private constructor to hide the implicit public one
    }

    public static StyleUnmarshaller getInstance() {
        return INSTANCE;
    }
    
    private HostRange unmarshalHostRange(JSONObject input)
        throws UnmarshallingException {
    
        return HostRangeUnmarshaller.getInstance().doUnmarshal(input);
    }
    
    private SslUrlPatternPair unmarshalSslUrlPatternPair(JSONObject input){
    
        return SslUrlPatternPairUnmarshaller.getInstance().doUnmarshal(input);
    }

    /**
     * Every key of stylename maps to its string value; an empty object gives an empty map, and any
     * JSONException from reading a value reaches doUnmarshal to be wrapped.
     */
    private Map<String, String> unmarshalStyleName(JSONObject styleNameJSONObject) throws JSONException {
        Map<String, String> result = new HashMap<String, String>();
        Iterator<String> styleNames = styleNameJSONObject.keys();

        while (styleNames.hasNext()) {
            String styleName = styleNames.next();
            String contentType = styleNameJSONObject.getString(styleName);
            result.put(styleName, contentType);
        }
        
        return result;
    }
    
    // throws a UnmarshallingException if field 'stylename' or 'hostrange' is missing
    @Override
    public Style doUnmarshal(JSONObject input) throws UnmarshallingException {
        
        // Arguments are evaluated left to right, so a missing stylename throws before hostrange is
        // read; JSONException becomes an UnmarshallingException, while one thrown by the host
        // range unmarshaller propagates as is.
        try {
            return new Style(unmarshalStyleName(input.getJSONObject(FIELD_STYLENAME)),
                             unmarshalSslUrlPatternPair(input),
                             unmarshalHostRange(input.getJSONObject(FIELD_HOST_RANGE)));
        }
        catch(JSONException e) {
            throw new UnmarshallingException(null, e);
        }
    }
}
