/*
 * Copies place-details JSON into the AddressData of an Address supplied at construction, then
 * returns that same Address. Unlike the shared parsers it calls, each instance holds the Address
 * it writes into. doUnmarshal reads simple fields with the static helpers, which other parsers
 * also use for value wrappers and vendor ids. It hands amenities, context, data sources, ratings,
 * offers, reviews, gas prices and hours to dedicated parsers, calling most of them only when their
 * key is present.
 */
package com.solviren.android.common.search.details;

import android.util.Log;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.marshalling.UnmarshallingException;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.Hours;
import com.solviren.android.common.model.RatingInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsUnmarshaller extends JsonObjectUnmarshaller<Address> {

    private static final String FIELD_NAME = "name";

    private static final String FIELD_DESCRIPTION = "description";

    private static final String FIELD_PHONE = "phone";

    private static final String FIELD_WEBSITE = "url";

    private static final String FIELD_RESERVATION_URL = "reservationUrl";

    private static final String FIELD_PAYMENTS_ACCEPTED = "paymentsAccepted";

    private static final String FIELD_TYPE = "@type";

    private static final String FIELD_CATEGORIES = "categories";

    private static final String FIELD_LINEAGE = "@lineage";

    private static final String FIELD_SERVES_CUISINE = "servesCuisine";

    private static final String FIELD_PRICE_RANGE = "priceRange";

    private static final String FIELD_AMENITIES = "amenities";

    private static final String FIELD_CONTEXT = "@context";

    private static final String FIELD_CITY_SEARCH_REFERENCE_ID = "citySearchRefId";

    public static final String FIELD_VALUES = "values";

    public static final String FIELD_VALUE = "value";
    private static final String FIELD_YP_BID_TOKEN = "ypBidToken";

    private static final String LOG_TAG = DetailsUnmarshaller.class.getName();

    private Address mAddress;
    private AddressData mAddressData;

    private static final String FIELD_VENDOR_SUBSEQUENT = "@vendor";
    private static final String FIELD_VENDOR = "vendor";
    private static final String NEW_PUBLISHER_KEY_VALUE = "publisher=mapquest_mobile";
    private static final String OLD_PUBLISHER_KEY_VALUE = "(?i)publisher=mapquest(?!_mobile)";

    /**
     * placeResult must be non-null and its data must already be an AddressData, because it is cast
     * here and every later write goes to it.
     */
    public DetailsUnmarshaller(Address placeResult) {
        this.mAddress = placeResult;
        this.mAddressData = (AddressData)mAddress.data;
    }    

    /**
     * field may not exist; this is used for fields that use the "...": ["value1", "value2", ...] notation
     */
    public static List getStringsFromOptionalArray(JSONObject jsonObject, String fieldName)
    {
        JSONArray jsonArray;
        List<String> stringList = new ArrayList<String>();

        jsonArray = jsonObject.optJSONArray(fieldName);
        if (jsonArray != null)
        {
            String aString;
            for (int i = 0; i < jsonArray.length(); i++)
            {
                aString = jsonArray.optString(i);
                // Empty strings from optString are skipped, so ["a", "", "b"] yields [a, b]. A
                // missing or non-array field yields an empty list, never null.
                if (!aString.isEmpty())
                {
                    stringList.add(aString);
                }
            }
        }
        return stringList;
    }

    /**
     * field may not exist; this is used for fields that use the "...": {"value": "value1"} notation
     */
    public static String getValueFromOptionalObject(JSONObject jsonObject, String fieldName)
    {
        JSONObject jObject;
        String theValue = null;

        // A null record or a missing field gives null, while an object present without value gives
        // an empty string. For example, {"phone": {"value": "555"}} with fieldName phone returns
        // 555.
        if (jsonObject != null)
        {
            jObject = jsonObject.optJSONObject(fieldName);
            if (jObject != null)
            {
                theValue = jObject.optString(FIELD_VALUE);
            }
        }
        return theValue;
    }

    /**
     * Extract vendor id from a given object. The vendor key is "vendor" if present,
     * otherwise "@vendor".
     */
    public static String getVendor(JSONObject object) throws JSONException {
        String vendor;
        // vendor wins when both keys exist. The int becomes its decimal string, so 7 gives "7". A
        // JSONException is thrown when the chosen key is missing or not an int.
        if (object.has(FIELD_VENDOR)) {
            vendor = Integer.toString(object.getInt(FIELD_VENDOR));
        } else {
            vendor = Integer.toString(object.getInt(FIELD_VENDOR_SUBSEQUENT));
        }

        return vendor;
    }

    private void unmarshalAmenities(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int index = 0; index < jsonArray.length(); index++) {
                // The try sits inside the loop, so a bad element is logged and skipped while the
                // rest are still added. An object without description adds an empty string.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    if (jsonObject != null) {
                        mAddressData.addAmenity(jsonObject.optString(FIELD_DESCRIPTION));
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error processing amenity " + index);
                }
            }
        }
    }
    private void unmarshalBidToken(JSONObject jsonObject)
    {
        List<String> bidTokenList = DetailsUnmarshaller.getStringsFromOptionalArray(jsonObject, FIELD_YP_BID_TOKEN);
        // Only the first token is kept: with three tokens the first is stored and "2 additional
        // bid token(s) ignored" is logged. No tokens leaves the current bid token untouched.
        if (!bidTokenList.isEmpty())
        {
            mAddressData.setBidToken(bidTokenList.get(0));
            if (bidTokenList.size() > 1) {
                Log.e(LOG_TAG, String.valueOf(bidTokenList.size()-1) + " additional bid token(s) ignored");
            }
        }
    }


    private void unmarshalContext(JSONObject contextJson) {
        if (contextJson != null)
        {
            // referenceId becomes an empty string when the context lacks citySearchRefId.
            mAddressData.setReferenceId(contextJson.optString(FIELD_CITY_SEARCH_REFERENCE_ID));
            unmarshalBidToken(contextJson);
        }
    }

    @Override
    public Address doUnmarshal(JSONObject placeDetailsJson) throws UnmarshallingException {
        // Name, description, phone, cuisine, price range and reservation URL are set even when
        // absent, which overwrites earlier values with null. The description is trimmed, and a
        // null passes through unchanged.
        mAddressData.name = getValueFromOptionalObject(placeDetailsJson, FIELD_NAME);
        mAddressData.setDescriptionHtml(StringUtils.trim(getValueFromOptionalObject(placeDetailsJson, FIELD_DESCRIPTION)));
        mAddressData.setPhone(getValueFromOptionalObject(placeDetailsJson, FIELD_PHONE));
        // Replace the old "publisher=mapquest" tag in returned links with "publisher=mapquest_mobile".

        String wkString =getValueFromOptionalObject(placeDetailsJson, FIELD_WEBSITE);
        // The website is set only when present, so an absent one keeps any earlier value. The
        // pattern is case-insensitive, and its lookahead skips tags that already end in _mobile,
        // so a second pass changes nothing.
        if (wkString != null) {
            wkString = wkString.replaceAll(OLD_PUBLISHER_KEY_VALUE, NEW_PUBLISHER_KEY_VALUE);
            mAddressData.setWebsite(wkString);
        }
        // process list for payments accepted.
        mAddressData.setPaymentsAccepted(getStringsFromOptionalArray(placeDetailsJson, FIELD_PAYMENTS_ACCEPTED));
        // An absent @type gives an empty string.
        mAddressData.setPoiType(placeDetailsJson.optString(FIELD_TYPE));
        mAddressData.setCategories(getStringsFromOptionalArray(placeDetailsJson, FIELD_CATEGORIES));
        mAddressData.setLineage(getStringsFromOptionalArray(placeDetailsJson, FIELD_LINEAGE));
        mAddressData.setCuisine(getValueFromOptionalObject(placeDetailsJson, FIELD_SERVES_CUISINE));
        mAddressData.setPriceRange(getValueFromOptionalObject(placeDetailsJson, FIELD_PRICE_RANGE));
        unmarshalAmenities(placeDetailsJson.optJSONArray(FIELD_AMENITIES));
        unmarshalContext(placeDetailsJson.optJSONObject(FIELD_CONTEXT));
        // Each sub-parser runs only when its key is present, so an absent section keeps whatever
        // the AddressData held before. Ratings need both the average and the count keys.
        if (placeDetailsJson.has(DataSourcesUnmarshaller.FIELD_DATA_SOURCES)) {
            mAddressData.setDataSources(DataSourcesUnmarshaller.INSTANCE.unmarshal(placeDetailsJson));
        }

        if (placeDetailsJson.has(RatingInfoUnmarshaller.FIELD_AVERAGE_RATING) &&
                placeDetailsJson.has(RatingInfoUnmarshaller.FIELD_NUM_RATINGS)) {
            mAddressData.setRatingInfo(RatingInfoUnmarshaller.INSTANCE.unmarshal(placeDetailsJson));
        }
        if (placeDetailsJson.has(OffersUnmarshaller.FIELD_OFFERS)) {
            mAddressData.setOffers(OffersUnmarshaller.INSTANCE.unmarshal(placeDetailsJson));
        }
        if (placeDetailsJson.has(ReviewsUnmarshaller.FIELD_REVIEWS)) {
            mAddressData.setReviews(ReviewsUnmarshaller.INSTANCE.unmarshal(placeDetailsJson));
        }
        if (placeDetailsJson.has(GasPricesUnmarshaller.FIELD_GAS_PRICES)) {
            mAddressData.setGasPrices(GasPricesUnmarshaller.INSTANCE.unmarshal(placeDetailsJson));
        }
        if (placeDetailsJson.has(HoursUnmarshaller.FIELD_OPENING_HOURS)) {
            mAddressData.setHours(HoursUnmarshaller.INSTANCE.unmarshal(placeDetailsJson));
        }
        mAddressData.setReservationUrl(getValueFromOptionalObject(placeDetailsJson,FIELD_RESERVATION_URL));
        // Returns the Address given to the constructor, now carrying the updated data.
        return mAddress;
    }
}
