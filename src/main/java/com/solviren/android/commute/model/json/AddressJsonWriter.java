/*
 * Builds a JSONObject from an AddressModel under the key constants of AddressJsonReader, so its
 * output reads back through that reader; the Object override casts and forwards to the typed
 * method.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.AddressModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes {@link AddressModel} instances to JSON objects.
 */
public final class AddressJsonWriter extends AbstractJsonWriter {
    private static final AddressJsonWriter INSTANCE = new AddressJsonWriter();

    public static AddressJsonWriter getInstance() {
        return INSTANCE;
    }

    private AddressJsonWriter() { }

    /**
     * A null getter result makes put drop that key instead of storing it, so such a field reads
     * back as an empty string.
     */
    protected final JSONObject toJsonObj(AddressModel address) throws JSONException {
        return new JSONObject()
                .put(AddressJsonReader.JSON_STREET_ADDRESS, address.getStreetAddress())
                .put(AddressJsonReader.JSON_ADDRESS_LOCALITY, address.getAddressLocality())
                .put(AddressJsonReader.JSON_ADDRESS_REGION, address.getAddressRegion())
                .put(AddressJsonReader.JSON_POSTAL_CODE, address.getPostalCode())
                .put(AddressJsonReader.JSON_ADDRESS_COUNTRY, address.getAddressCountry());
    }

    @Override
    protected final JSONObject toJsonObj(Object obj) throws JSONException {
        // Any argument that is not an AddressModel fails here with ClassCastException.
        return toJsonObj((AddressModel) obj);
    }
}
