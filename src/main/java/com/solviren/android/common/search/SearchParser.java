/*
 * Reads a search service JSON reply event by event and builds a SearchResponse from it. The
 * handlers share arrayStack and objectStack to tell where each field sits, and they share the
 * current Address, AddressData, GasPrice and AddressDataSource being filled. An anonymous object
 * inside a geoAddresses or results array starts a fresh address, the fields within it fill that
 * address, and its end adds it to the response's locations or search results. preprocess must run
 * before the handlers because it creates the response they write into, and postprocess must run
 * after them to copy the collected indices and codes into that response.
 */
package com.solviren.android.common.search;

import com.fasterxml.jackson.core.JsonParser;
import com.solviren.android.common.json.AbstractJsonReader;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.AddressDataSource;
import com.solviren.android.common.model.GasPrice;
import com.solviren.android.common.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SearchParser extends AbstractJsonReader {

    private static final String LOG_TAG = "mq.android.searchparser";

    /**
     * Anonymous objects directly inside these two arrays are addresses: those in geoAddresses
     * become locations and those in results become search results.
     */
    private static final String ARRAY_GEOADDRESSES = "geoAddresses";
    private static final String ARRAY_RESULTS = "results";

    /**
     * Capitalised keys fill the current Address or its coordinates; lowercase keys fill
     * AddressData, the response or the per-parse indices.
     */
    private static final String FIELD_ADMIN_AREA1 = "AdminArea1";
    private static final String FIELD_ADMIN_AREA3 = "AdminArea3";
    private static final String FIELD_ADMIN_AREA4 = "AdminArea4";
    private static final String FIELD_ADMIN_AREA5 = "AdminArea5";
    private static final String FIELD_AVERAGE_RATING = "averageRating";
    private static final String FIELD_DISTANCE = "distance";
    private static final String FIELD_GEODIFF = "geodiff";
    private static final String FIELD_ID = "id";
    private static final String FIELD_LAT = "Lat";
    private static final String FIELD_LNG = "Lng";
    private static final String FIELD_MOST_POPULAR_CATEGORY = "mostPopularCategory";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_NUMBER_OF_RATINGS = "numberOfRatings";
    private static final String FIELD_PHONE = "phone";
    private static final String FIELD_POSTAL_CODE = "PostalCode";
    private static final String FIELD_RECOMMENDED_MAP_BEST_FIT_INDEX = "recommendedMapBestFitIndex";
    private static final String FIELD_RESERVATION_URL = "reservationUrl";
    private static final String FIELD_RESULT_CODE = "ResultCode";
    private static final String FIELD_RESULT_RELEVANCY_CUTOFF_INDEX =
            "resultRelevancyCutoffIndex";
    private static final String FIELD_SCORE = "score";
    private static final String FIELD_STATUS_CODE = "statusCode";
    private static final String FIELD_STREET = "Street";
    private static final String FIELD_WEBSITE = "website";

    /**
     * Arrays with these names are passed over with skipChildren in handleStartArray and never
     * pushed on arrayStack, so their contents are consumed without being parsed.
     */
    private static final List SKIP_ARRAYS = Arrays.asList("categories", "codes");

    // "analysis" is skipped so that location analysis data is left out.
    private static final List SKIP_OBJECTS = Arrays.asList("information", "analysis");

    // When set, a single search result with no locations is moved into the
    // locations list
    private boolean exactMatchFlag = true;

    /**
     * The current address.
     */
    private Address addr;

    /**
     * Place details for the current address, replaced together with addr by resetAddress and
     * attached to the address only if non-empty.
     */
    private AddressData data;

    /**
     * Coordinates of the current address; 0 means not seen since the last resetAddress.
     */
    private float latitudeE6 = 0;

    private float longitudeE6 = 0;

    /**
     * Display coordinates are used only when both parts are non-zero at the end of the address
     * object.
     */
    private float displayLatitudeE6 = 0;

    private float displayLongitudeE6 = 0;

    /**
     * These values from the reply are held until postprocess decides whether to copy them into the
     * response.
     */
    private int resultRelevancyCutoffIndex;

    private int recommendedMapBestFitIndex;

    private int geodiff;

    private int statusCode;

    /**
     * Created anew by preprocess and filled by every handler during one parse.
     */
    private SearchResponse response;

    /**
     * The gas price entry currently being read, created at the start of each anonymous object in
     * opisGasPrices.
     */
    private GasPrice gasPrice;

    /**
     * The source entry currently being read, created at the start of each anonymous object in
     * sources.
     */
    private AddressDataSource dataSource;

    /**
     * exactFlag decides whether postprocess may move a lone search result into the locations list.
     */
    public SearchParser(boolean exactFlag) {
        exactMatchFlag = exactFlag;
    }

    /**
     * Called when an address object or a geocode object starts. Zeroing the coordinates keeps
     * values from the previous address out of this one, so an address without a LatLng object ends
     * with a 0,0 geoPoint and no display point.
     */
    private void resetAddress() {
        this.addr = new Address();
        this.data = new AddressData();
        // the coordinates belong to the current address, so reset them as well
        latitudeE6 = 0;
        longitudeE6 = 0;
        displayLatitudeE6 = 0;
        displayLongitudeE6 = 0;
    }

    /**
     * Null before the first preprocess; afterwards, the response of the latest parse.
     */
    public SearchResponse getResult() {
        return response;
    }

    @Override
    protected boolean handleEndArray(String name, JsonParser jp) {
        // Pops for every array end, pairing with the push in handleStartArray, and always lets the
        // parse go on.
        logDebug(LOG_TAG, "Ending array: " + arrayStack.pop());
        return true;
    }

    @Override
    protected boolean handleEndObject(String name, JsonParser jp) {
        logDebug(LOG_TAG, "End Object: " + name);

        // The ending object's own entry is removed first; the checks below look only at arrayStack
        // and at the name passed in.
        objectStack.pop();

        try {
            // trying to detect if this object is the end of a new 'addr' object
            String arrName = arrayStack.peek();

            // If the name is not null, then this is a child object, and it doesn't need
            // to be added to address list
            if (name == null && (ARRAY_GEOADDRESSES.equals(arrName) || ARRAY_RESULTS.equals
                    (arrName))) {
                // ..indeed it is, so add it to the collection
                this.addr.geoPoint = new LatLng(latitudeE6, longitudeE6);
                // A value of 0 in either part leaves displayGeoPoint unset.
                if (displayLatitudeE6 != 0 && displayLongitudeE6 != 0) {
                    logDebug(LOG_TAG, "Adding displayLatLng: " + displayLatitudeE6 + ","
                            + displayLongitudeE6);
                    this.addr.displayGeoPoint =
                            new LatLng(displayLatitudeE6, displayLongitudeE6);
                }

                logDebug(LOG_TAG, "Adding address to list");
                // if the addr is empty, don't bother adding it
                if (!addr.isEmpty()) {

                    // Data is attached only when non-empty; otherwise tmp.data keeps whatever the
                    // new Address held.
                    Address tmp = this.addr;
                    if (data != null && !data.isEmpty()) {
                        tmp.data = data;
                    }

                    // A ResultCode field may already have set a known quality; only when it did
                    // not is the no-argument setGeoQuality called.
                    if (tmp.geoQuality == null || tmp.geoQuality == Address.GeoQuality.UNKNOWN) {
                        tmp.setGeoQuality();
                    }

                    // Example: an object ending directly under geoAddresses goes to locations, and
                    // one under results goes to search results.
                    if (ARRAY_GEOADDRESSES.equals(arrName)) {
                        this.response.addLocation(tmp);
                    } else {
                        this.response.addSearchResult(tmp);
                    }
    
                }
            } else if (name == null && "permutations".equals(arrayStack.peek())) {
                // stop processing after the first permutation
                logDebug(LOG_TAG, "Finished permutation object, stopping parse...");
                // Only this branch returns false, and its log text marks it as the point where
                // parsing stops, after the first object of a permutations array.
                return false;
            } else if (name == null && "opisGasPrices".equals(arrayStack.peek())) {
                logDebug(LOG_TAG, "Adding gas price to list");
                // gasPrice was created when this object started, and data's gas price list when
                // the opisGasPrices array started.
                data.addGasPrice(gasPrice);
            } else if (name == null && "sources".equals(arrayStack.peek())) {
                // dataSource and data's source list were created by the matching start handlers,
                // in the same way as for gas prices.
                data.addDataSource(dataSource);
            }
        } catch (Exception e) {
            // Any failure is logged and the handler still returns true, so one bad object does not
            // end the parse.
            logError(LOG_TAG, "Parser error in handleEndObject: " + e.getMessage());
        }
        return true;
    }

    @Override
    protected void handleFieldParsing(String name, JsonParser jp) {
        try {
            // Lat counts as the address latitude only inside a LatLng object whose nearest array
            // is geoAddresses or results. Example: geoAddresses[{LatLng:{Lat:...}}] sets
            // latitudeE6, while a Lat inside DisplayLatLng goes to the display pair whatever the
            // array.
            if (FIELD_LAT.equals(name)
                    && !arrayStack.isEmpty()
                    && (ARRAY_GEOADDRESSES.equals(arrayStack.peek()) || ARRAY_RESULTS.equals
                    (arrayStack.peek())) &&
                    "LatLng".equals(objectStack.peek()))
            {
                latitudeE6 = jp.getFloatValue();
                logDebug(LOG_TAG, "Found lat: " + latitudeE6);
            } else if (FIELD_LAT.equals(name) && "DisplayLatLng".equals(objectStack.peek())) {
                displayLatitudeE6 = jp.getFloatValue();
                logDebug(LOG_TAG, "Found display lat: " + displayLatitudeE6);
            } else if (FIELD_LNG.equals(name)
                    && !arrayStack.isEmpty()
                    && (ARRAY_GEOADDRESSES.equals(arrayStack.peek()) || ARRAY_RESULTS.equals
                    (arrayStack.peek())) &&
                    "LatLng".equals(objectStack.peek()))
            {
                longitudeE6 = jp.getFloatValue();
                logDebug(LOG_TAG, "Found lng: " + longitudeE6);
            } else if (FIELD_LNG.equals(name) && "DisplayLatLng".equals(objectStack.peek())) {
                displayLongitudeE6 = jp.getFloatValue();
                logDebug(LOG_TAG, "Found display lat: " + displayLongitudeE6);
            } else if (FIELD_STREET.equals(name)) {
                // Address fields are written without checking arrays, so such a key anywhere
                // updates the current address. addr is null until an address or geocode object
                // starts, and a write before then throws and is logged.
                addr.street = jp.getText();
            } else if (FIELD_ADMIN_AREA3.equals(name)) {
                addr.region = jp.getText();
            } else if (FIELD_ADMIN_AREA4.equals(name)) {
                addr.county = jp.getText();
            } else if (FIELD_ADMIN_AREA5.equals(name)) {
                addr.locality = jp.getText();
            } else if (FIELD_ADMIN_AREA1.equals(name)) {
                addr.country = jp.getText();
            } else if (FIELD_RESULT_CODE.equals(name)) {
                addr.setGeoQuality(jp.getText());
            } else if (FIELD_POSTAL_CODE.equals(name)) {
                addr.postalCode = jp.getText();
            } else if (FIELD_ID.equals(name)) {
                // We do this because id can be in two different places
                if (!arrayStack.isEmpty() && "sources".equals(arrayStack.peek())) {
                    dataSource.id = jp.getText();
                } else {
                    data.setId(jp.getText());
                }
            } else if (FIELD_PHONE.equals(name)) {
                data.setPhone(jp.getText());
            } else if (FIELD_DISTANCE.equals(name)) {
                // A distance that fails to parse is dropped silently, while other numbers that
                // fail reach the outer catch and are logged.
                try {
                    String dist = jp.getText();
                    data.setDistance(Double.parseDouble(dist));
                } catch (Exception e) {

                }
            } else if (FIELD_WEBSITE.equals(name)) {
                data.setWebsite(jp.getText());
            } else if (FIELD_NAME.equals(name)) {
                data.name = jp.getText();
            } else if (FIELD_SCORE.equals(name)) {
                String score = jp.getText();
                // Null or empty strings are skipped for score, rating, rating count, cutoff index,
                // gas amount and timestamp. recommendedMapBestFitIndex has no such check, so an
                // empty value there throws, is logged, and keeps the old value.
                if (score != null && score.length() > 0) {
                    data.setScore(Double.parseDouble(score));
                }
            } else if (FIELD_AVERAGE_RATING.equals(name)) {
                String rating = jp.getText();
                if (rating != null && rating.length() > 0) {
                    data.setAverageRating(Double.parseDouble(jp.getText()));
                }
            } else if (FIELD_NUMBER_OF_RATINGS.equals(name)) {
                String numOfRatings = jp.getText();
                if (numOfRatings != null && numOfRatings.length() > 0) {
                    data.setNumberOfRatings(Integer.parseInt(jp.getText()));
                }
            } else if (FIELD_RESERVATION_URL.equals(name)) {
                data.setReservationUrl(jp.getText());
            } else if (FIELD_RESULT_RELEVANCY_CUTOFF_INDEX.equals(name)) {
                String index = jp.getText();
                if (index != null && index.length() > 0) {
                    resultRelevancyCutoffIndex = Integer.parseInt(jp.getText());
                }
            } else if (FIELD_RECOMMENDED_MAP_BEST_FIT_INDEX.equals(name)) {
                recommendedMapBestFitIndex = Integer.parseInt(jp.getText());
            } else if (FIELD_STATUS_CODE.equals(name)) {
                // statusCode and geodiff are only stored here; postprocess copies them into the
                // response.
                statusCode = jp.getIntValue();
            } else if (FIELD_GEODIFF.equals(name)) {
                geodiff = jp.getIntValue();
            } else if ("originalQuery".equals(name)) {
                response.setOriginalQuery(jp.getText());
            } else if (FIELD_MOST_POPULAR_CATEGORY.equals(name)) {
                response.setMostPopularCategory(jp.getText());
            } else if ("amount".equals(name) && arrayStack.peek().equals("opisGasPrices")) {
                String price = jp.getText();
                if (price != null && price.length() > 0) {
                    gasPrice.price = Double.parseDouble(price);
                    logDebug(LOG_TAG, "Found gas price: " + gasPrice.price);
                }
            } else if ("type".equals(name) && arrayStack.peek().equals("opisGasPrices")) {
                gasPrice.product = jp.getText();
                logDebug(LOG_TAG, "Found gas price type: " + gasPrice.product);
            } else if ("timestamp".equals(name) && arrayStack.peek().equals("opisGasPrices")) {
                String ts = jp.getText();
                if (ts != null && ts.length() > 0) {
                    gasPrice.timestamp = Long.parseLong(ts);
                    // The timestamp is read as milliseconds since the epoch, as java.util.Date
                    // expects; for example, 0 gives the epoch itself.
                    gasPrice.updatedDate = new Date(gasPrice.timestamp);
                    logDebug(LOG_TAG, "Found timestamp: " + gasPrice.timestamp);
                }
            } else if ("searchType".equals(name)) {
                String type = jp.getText();
                logDebug(LOG_TAG, "Search type: " + type);
                // Matching ignores case, and any other value, including a missing one, yields
                // LOCATION.
                if ("NONGEO".equalsIgnoreCase(type) || "map".equalsIgnoreCase(type)) {
                    logDebug(LOG_TAG, "Setting search type to MAP");
                    response.setQueryType(SearchURLBuilder.SearchTypes.MAP);
                } else {
                    response.setQueryType(SearchURLBuilder.SearchTypes.LOCATION);
                }
            } else if ("vendor".equals(name)) {
                // just delegate to the current dataSource since that is only place
                // this could come up
                dataSource.vendor = jp.getText();
            } else if ("bidToken".equals(name)) {
                data.setBidToken(jp.getText());
            }
        } catch (Exception e) {
            // Every failure is caught here, so one bad field never stops the parse.
            logError(LOG_TAG, "Parser error in handleFieldParsing for field " + name + ": " +
                    e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected boolean handleStartArray(String name, JsonParser jp) {
        logDebug(LOG_TAG, "Start array");
        try {
            // Skipped arrays are never pushed, so their names never appear on arrayStack.
            if (SKIP_ARRAYS.contains(name)) {
                logDebug(LOG_TAG, "Skipping array: " + name);
                jp.skipChildren();
            } else {
                arrayStack.push(name);

                // Fresh lists are put on the current data before the entries arrive, and each
                // entry is added as its anonymous object ends.
                if ("opisGasPrices".equals(name)) {
                    logDebug(LOG_TAG, "Starting gas price parsing");
                    data.setGasPrices(new ArrayList<GasPrice>());
                } else if ("sources".equals(name)) {
                    data.setDataSources(new ArrayList<AddressDataSource>());
                }
            }
        } catch (Exception e) {
            logError(LOG_TAG, "Parser error in handleStartArray: " + e.getMessage());
        }

        return true;
    }

    @Override
    protected boolean handleStartObject(String name, JsonParser jp) {

        try {
            // Named and anonymous objects are both pushed, anonymous ones as null, but skipped
            // objects are not.
            if (SKIP_OBJECTS.contains(name)) {
                logDebug(LOG_TAG, "Skipping object: " + name);
                jp.skipChildren();
            } else {
                objectStack.push(name);
            }
        } catch (Exception e) {
            logError(LOG_TAG, "Parser error in handleStartObject: " + e.getMessage());
        }

        // An anonymous object directly under geoAddresses or results starts a new address, as does
        // an object named geocode; the first matching branch wins.
        if ((name == null) && !arrayStack.isEmpty()
                && (ARRAY_GEOADDRESSES.equals(arrayStack.peek()) || ARRAY_RESULTS.equals(arrayStack
                .peek()))) {
            logDebug(LOG_TAG, "Starting location parsing");
            resetAddress();
        } else if ("geocode".equals(name)) {
            resetAddress();
        } else if ("search".equals(name)) {
            logDebug(LOG_TAG, "Setting search flag to true");
            // clearSearchResults in postprocess can turn this flag back off.
            response.setSearchFlag(true);
        } else if ((name == null) && !arrayStack.isEmpty() && "opisGasPrices".equals(arrayStack
                .peek())) {
            gasPrice = new GasPrice();
        } else if ((name == null) && !arrayStack.isEmpty() && "sources".equals(arrayStack
                .peek())) {
            dataSource = new AddressDataSource();
        }

        return true;
    }

    @Override
    public void postprocess() {
        // Zero is taken as absent and is not copied, which leaves the response's own default of 0.
        if (resultRelevancyCutoffIndex != 0) {
            response.setResultRelevancyCutoffIndex(resultRelevancyCutoffIndex);
        }
        if (recommendedMapBestFitIndex != 0) {
            response.setRecommendedMapBestFitIndex(recommendedMapBestFitIndex);
        }
        if (statusCode != 0) {
            response.setStatusCode(statusCode);
        }
        // A negative geodiff leaves the response's value as it is, which for a new response is
        // false.
        if (geodiff > 0) {
            response.setGeodiff(true);
        } else if (geodiff == 0) {
            response.setGeodiff(false);
        }

        // Example: with the flag set, no locations and exactly one result, that address becomes
        // the only location, and the results list becomes null with the search flag cleared. With
        // two results, nothing moves.
        if (exactMatchFlag &&
                (response.getLocations() == null || response.getLocations().size() == 0) &&
                response.getSearchResults() != null && response.getSearchResults().size() == 1) {
            // put the location in the response.locations list if we get back exactly one AND
            // the exactMatch flag is set
            Address tmp = (Address) response.getSearchResults().get(0);
            response.addLocation(tmp);
            response.clearSearchResults();
        }
    }

    @Override
    public void preprocess() {
        // data, gasPrice and dataSource are not cleared here; they are replaced only when their
        // objects or arrays start.
        DEBUG_FLAG = false;
        this.addr = null;
        this.resultRelevancyCutoffIndex = 0;
        this.recommendedMapBestFitIndex = 0;
        this.geodiff = 0;
        this.statusCode = 0;

        // The handlers write into this response, so preprocess must run before any of them.
        this.response = new SearchResponse();
    }
}
