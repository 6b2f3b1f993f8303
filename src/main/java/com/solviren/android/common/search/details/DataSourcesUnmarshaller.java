/*
 * Turns the vendorData array of a place-details record into a list of AddressDataSource entries.
 * Each entry holds a vendor id, read through DetailsUnmarshaller.getVendor, and an id string. One
 * shared instance is used, and the result is an empty list rather than null when the array is
 * missing.
 */
package com.solviren.android.common.search.details;

import android.util.Log;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.model.AddressDataSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSourcesUnmarshaller extends JsonObjectUnmarshaller<List> {

    public static final String FIELD_DATA_SOURCES = "vendorData";

    private static final String FIELD_ID = "id";

    private static final String LOG_TAG = DataSourcesUnmarshaller.class.getName();

    public static final DataSourcesUnmarshaller INSTANCE = new DataSourcesUnmarshaller();

    private DataSourcesUnmarshaller() {
    }

    /**
     * The object exists before any field is read, so a JSONException logs and returns it with only
     * the fields read so far.
     */
    private AddressDataSource unmarshalAddressDataSource(JSONObject jsonObject) {
        AddressDataSource source = null;

        try {
            source = new AddressDataSource();
            source.vendor = DetailsUnmarshaller.getVendor(jsonObject);
            source.id = jsonObject.getString(FIELD_ID);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing data source from " + jsonObject);
        }

        return source;
    }

    @Override
    public List doUnmarshal(JSONObject placeDetailsJson) {
        List<AddressDataSource> ratings = new ArrayList<AddressDataSource>();

        try {
            JSONArray jsonArray = placeDetailsJson.getJSONArray(FIELD_DATA_SOURCES);
            AddressDataSource newAddressDataSourceObject;
            // A non-object element throws out of the loop; the entries already added are kept and
            // the whole record is logged.
            for(int index=0;index<jsonArray.length();index++){
                newAddressDataSourceObject = unmarshalAddressDataSource(jsonArray.getJSONObject(index));
                CollectionUtils.addIgnoreNull(ratings, newAddressDataSourceObject);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing ratings from " + placeDetailsJson);
        }

        return ratings;
    }
}
