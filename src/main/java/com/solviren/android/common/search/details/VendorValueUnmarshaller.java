/*
 * Reads a vendor, through DetailsUnmarshaller.getVendor, and a raw "value" field from one JSON
 * object into a VendorValue holder, with the value cast to the caller's type.
 */
package com.solviren.android.common.search.details;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorValueUnmarshaller {

    public static <T> VendorValue<T> unmarshal(JSONObject json) throws JSONException {
        VendorValue<T> vendorValue = new VendorValue<T>();
        vendorValue.vendor = DetailsUnmarshaller.getVendor(json);
        try {
            // json.get throws JSONException when "value" is missing.
            vendorValue.value = (T) json.get("value");
        } catch (ClassCastException ex) {
            throw new JSONException("unexpected type");
        }

        return vendorValue;
    }

    public static class VendorValue<T> {
        public String vendor;
        public T value;
    }

}
