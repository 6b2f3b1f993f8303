/*
 * Parses the gasPrices.values array of a place-details record into a list of GasPrice entries,
 * through one shared instance. Each entry's product, price and timestamp are read in separate try
 * blocks, so a missing field is logged and left at its default while the others are still filled.
 * Timestamps are text in the pattern yyyy-MM-dd'T'HH:mm:ss, read in the default time zone and
 * stored both as a Date and as epoch milliseconds.
 */
package com.solviren.android.common.search.details;

import android.util.Log;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.model.GasPrice;
import com.solviren.android.common.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasPricesUnmarshaller extends JsonObjectUnmarshaller<List> {

    public static final String FIELD_GAS_PRICES = "gasPrices";

    private static final String FIELD_PRODUCT = "product";

    private static final String FIELD_TIMESTAMP = "timestamp";

    private static final String FIELD_PRICE = "price";

    private static final String LOG_TAG = GasPricesUnmarshaller.class.getName();
    /**
     * The fixed US locale keeps parsing independent of the device's language settings.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public static final GasPricesUnmarshaller INSTANCE = new GasPricesUnmarshaller();

    private GasPricesUnmarshaller() {
    }

    private GasPrice unmarshalGasPrice(JSONObject jsonObject) {
        GasPrice gasPrice = new GasPrice();

        try {
            gasPrice.product = jsonObject.getString(FIELD_PRODUCT);
            Log.d(LOG_TAG, "Found gas price product code: " + gasPrice.product);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing gas price product of " + gasPrice.product);
        }

        try {
            gasPrice.price = jsonObject.getDouble(FIELD_PRICE);
            Log.d(LOG_TAG, "Found gas price: " + gasPrice.price);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing gas price price of " + gasPrice.price);
        }

        String dateString = null;
        try {
            dateString = jsonObject.getString(FIELD_TIMESTAMP);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing gas price timestamp of " + gasPrice.timestamp);
        }

        // A timestamp that fails isNotBlank is not parsed. A parse failure logs and leaves both
        // updatedDate and timestamp unset.
        if (StringUtils.isNotBlank(dateString)) {
            try {
                gasPrice.updatedDate = DATE_FORMAT.parse(dateString);
                gasPrice.timestamp = gasPrice.updatedDate.getTime();
                Log.d(LOG_TAG, "Found gas price_date: " + gasPrice.timestamp);
            } catch (ParseException e) {
                Log.e(LOG_TAG, "Error parsing gas price price_date of " + dateString);
            }
        }

        return gasPrice;
    }

    @Override
    public List doUnmarshal(JSONObject jsonObject) {
        List<GasPrice> gasPrices = new ArrayList<GasPrice>();

        try {
            JSONArray gasPriceArray;
            JSONObject gasPriceObject = jsonObject.optJSONObject(FIELD_GAS_PRICES);
            if (gasPriceObject != null) {
                gasPriceArray = gasPriceObject.optJSONArray(DetailsUnmarshaller.FIELD_VALUES);
                // A missing gasPrices object or values array returns an empty list. Every element
                // that is an object adds one GasPrice, even if all its fields failed. A non-object
                // element throws and ends the loop, and earlier entries are kept.
                if(gasPriceArray != null && gasPriceArray.length() > 0) {
                    for (int i = 0; i < gasPriceArray.length(); i++) {
                        JSONObject json = gasPriceArray.getJSONObject(i);
                        GasPrice gasPrice = unmarshalGasPrice(json);
                        gasPrices.add(gasPrice);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing gas prices from " + jsonObject);
        }

        return gasPrices;
    }
}
