/*
 * Turns a JSON object into an AddressModel by reading five string fields under fixed keys, and
 * hands out one shared reader through getInstance. The key constants are package-visible so
 * AddressJsonWriter writes under the same names, which keeps a write followed by a read
 * consistent.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.AddressModel;

import org.json.JSONObject;

/**
 * Reads {@link AddressModel} instances from JSON objects.
 */
public final class AddressJsonReader extends AbstractJsonReader {
    static final String JSON_ADDRESS_COUNTRY = "addressCountry";
    static final String JSON_ADDRESS_LOCALITY = "addressLocality";
    static final String JSON_ADDRESS_REGION = "addressRegion";
    static final String JSON_POSTAL_CODE = "postalCode";
    static final String JSON_STREET_ADDRESS = "streetAddress";

    private static final AddressJsonReader INSTANCE = new AddressJsonReader();

    public static AddressJsonReader getInstance() {
        return INSTANCE;
    }

    private AddressJsonReader() { }

    @Override
    protected final AddressModel fromJsonNull() {
        return AddressModel.EMPTY_ADDRESS;
    }

    @Override
    protected final AddressModel fromJsonObj(JSONObject obj) {
        // optString returns an empty string for a missing key, so an object holding only
        // {"postalCode":"12345"} yields an address whose other four fields are empty rather than
        // an error.
        return new AddressModel(
                obj.optString(JSON_STREET_ADDRESS),
                obj.optString(JSON_ADDRESS_LOCALITY),
                obj.optString(JSON_ADDRESS_REGION),
                obj.optString(JSON_POSTAL_CODE),
                obj.optString(JSON_ADDRESS_COUNTRY)
        );
    }
}
