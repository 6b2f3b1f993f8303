/*
 * Turns the offers array of a place-details record into a list of Offer objects with title,
 * description and url, through one shared instance. The list is empty rather than null when the
 * array is missing.
 */
package com.solviren.android.common.search.details;

import android.util.Log;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.model.Offer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersUnmarshaller extends JsonObjectUnmarshaller<List> {

    private static final String FIELD_TITLE = "title";

    private static final String FIELD_DESCRIPTION = "description";

    private static final String FIELD_URL = "url";

    public static final String FIELD_OFFERS = "offers";

    private static final String LOG_TAG = OffersUnmarshaller.class.getName();

    public static final OffersUnmarshaller INSTANCE = new OffersUnmarshaller();

    private OffersUnmarshaller() {
    }

    private Offer unmarshalOffer(JSONObject jsonObject) {
        Offer offer = null;

        // The three fields are required and read in order. The first missing one logs the offer,
        // which is returned with only the earlier fields set because it was created before the
        // reads.
        try {
            offer = new Offer();
            offer.setTitle(jsonObject.getString(FIELD_TITLE));
            offer.setDescription(jsonObject.getString(FIELD_DESCRIPTION));
            offer.setUrl(jsonObject.getString(FIELD_URL));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing offer " + jsonObject);
        }

        return offer;
    }

    @Override
    public List doUnmarshal(JSONObject placeDetailsJson) {
        List<Offer> offers = new ArrayList<Offer>();

        try {
            JSONArray jsonArray = placeDetailsJson.optJSONArray(FIELD_OFFERS);
            if(jsonArray != null && jsonArray.length() > 0) {
                // A non-object element throws out of the loop; offers added before it are kept and
                // the record is logged.
                for (int index = 0; index < jsonArray.length(); index++) {
                    CollectionUtils.addIgnoreNull(offers, unmarshalOffer(jsonArray.getJSONObject(index)));
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing offers from " + placeDetailsJson);
        }

        return offers;
    }
}
