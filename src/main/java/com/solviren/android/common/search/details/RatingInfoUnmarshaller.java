/*
 * Builds a RatingInfo from the reviewCount and aggregateRating objects of a place-details record,
 * through one shared instance. VendorValueUnmarshaller reads each of them into a vendor and a
 * value, and fields are filled only when both come from the same vendor.
 */
package com.solviren.android.common.search.details;

import android.util.Log;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.model.RatingInfo;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingInfoUnmarshaller extends JsonObjectUnmarshaller<RatingInfo> {

    public static final String FIELD_NUM_RATINGS = "reviewCount";

    public static final String FIELD_AVERAGE_RATING = "aggregateRating";

    private static final String LOG_TAG = RatingInfoUnmarshaller.class.getName();

    public static final RatingInfoUnmarshaller INSTANCE = new RatingInfoUnmarshaller();

    private RatingInfoUnmarshaller() {
    }

    @Override
    public RatingInfo doUnmarshal(JSONObject placeDetailsJson) {
        RatingInfo ratingInfo = new RatingInfo();

        try {
            VendorValueUnmarshaller.VendorValue<Integer> numberOfReviews = VendorValueUnmarshaller.unmarshal(
                    placeDetailsJson.getJSONObject(FIELD_NUM_RATINGS));

            VendorValueUnmarshaller.VendorValue<Number> averageRating = VendorValueUnmarshaller.unmarshal(
                    placeDetailsJson.getJSONObject(FIELD_AVERAGE_RATING));

            // StringUtils.equals treats two nulls as equal. On a vendor mismatch, or when either
            // key is missing, an empty RatingInfo is returned instead of null. The average is
            // widened to double, so 4 becomes 4.0.
            if (StringUtils.equals(averageRating.vendor, numberOfReviews.vendor)) {
                ratingInfo.setSourceVendor(averageRating.vendor);
                ratingInfo.setAverageRating(averageRating.value.doubleValue());
                ratingInfo.setNumberOfRatings(numberOfReviews.value);
            } else {
                Log.e(LOG_TAG, "Ratings are from different vendors");
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing ratings from " + placeDetailsJson);
        }

        return ratingInfo;
    }
}
