package com.solviren.android.vectorsdk.marshalling.mapprovider;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.marshalling.UnmarshallingException;
import com.solviren.android.vectorsdk.model.mapprovider.HostRange;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "lo" and "hi" as strings and parses them as integers. For example, {"lo":"1","hi":"4"}
 * gives HostRange(1, 4).
 */
public class HostRangeUnmarshaller extends JsonObjectUnmarshaller<HostRange> {

    private static final HostRangeUnmarshaller INSTANCE = new HostRangeUnmarshaller();

    // inner fields of json object: hostrange
    private static final String FIELD_LO = "lo";
    private static final String FIELD_HI = "hi";

    private HostRangeUnmarshaller() {
        // private constructor to hide the implicit public one
    }

    public static HostRangeUnmarshaller getInstance() {
        return INSTANCE;
    }

    // throws a UnmarshallingException if field 'lo' or 'hi' is missing
    @Override
    public HostRange doUnmarshal(JSONObject input) throws UnmarshallingException {
        try {
            return new HostRange(Integer.valueOf(input.getString(FIELD_LO)),
                                 Integer.valueOf(input.getString(FIELD_HI)));
        }
        catch(JSONException e) {
            // Wraps a missing or non-convertible field so callers only need to handle
            // UnmarshallingException.
            throw new UnmarshallingException(null, e);
        }
    }
}
