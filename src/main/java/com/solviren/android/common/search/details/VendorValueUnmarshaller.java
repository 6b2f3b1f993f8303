package com.solviren.android.common.search.details;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorValueUnmarshaller {

    /**
     * Reads the vendor and the raw "value", which may be of any JSON type. A missing "value"
     * throws JSONException.
     */
    public static VendorValue unmarshal(JSONObject json) throws JSONException {
        VendorValue vendorValue = new VendorValue();
        vendorValue.vendor = DetailsUnmarshaller.getVendor(json);
        try {
            vendorValue.value = json.get("value");
        } catch (ClassCastException ex) {
            // Rethrown so that callers only have to handle JSONException.
            throw new JSONException("unexpected type");
        }

        return vendorValue;
    }

    public static class VendorValue {
        public String vendor;
        public Object value;
    }

}
