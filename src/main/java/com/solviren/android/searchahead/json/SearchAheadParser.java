package com.solviren.android.searchahead.json;

import com.fasterxml.jackson.core.JsonParser;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.searchahead.SearchAheadResponse;
import com.solviren.android.searchahead.SearchAheadResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parser class for the return result of a search ahead request. The parsed results are
 * collected in a {@link SearchAheadResponse}.
 */
public class SearchAheadParser extends AbstractJsonReader {

    private final static String LOG_TAG = "mq.common.searchaheadparser";

    /**
     * Arrays and objects with these names are never pushed on the stacks; jp.skipChildren() is called
     * instead.
     */
    private final static List SKIP_ARRAYS = Arrays.asList( "categories", "sources", "codes");
    private final static List SKIP_OBJECTS = Arrays.asList( "information", "analysis");

    private SearchAheadResponse response;
    private SearchAheadResult result;
    private List dictionary;
    private Address address;
    private LatLng latLng;

    /**
     * Names of objects whose fields fill an Address. When such an object ends, the address moves
     * onto the current result.
     */
    private boolean hasAddress(String aStr) {
        return "place".equals(aStr) || "address".equals(aStr)
                || "airport".equals(aStr) || "franchise".equals(aStr) || "landmark".equals(aStr)
                || "poi".equals(aStr);
    }

    /**
     * A 0.0 in either coordinate counts as missing, so points exactly on the equator or the prime
     * meridian are dropped.
     */
    private boolean validLatLng(LatLng aLatLng) {
        return aLatLng.lat != 0.0 && aLatLng.lng != 0.0;
    }

    /**
     * Returns the response from the latest parse, or null before the first parse. preprocess swaps
     * in a new object, so a response already handed out is not changed by later parses.
     */
    public SearchAheadResponse getResult() {
        return response;
    }

    @Override
    protected boolean handleEndArray(String aFieldName, JsonParser jp) {
        logDebug(LOG_TAG, "Ending array: " + arrayStack.pop());
        // Moves the collected values onto the current result. This needs an open result, and
        // dictionary is cleared so later values go nowhere until a new dictionary array starts.
        if ("dictionary".equals(aFieldName)) {
            this.result.dictionary = dictionary;
            dictionary = null;
        }

        return true;
    }

    // A lat/lng is only attached to the address when both coordinates are non-zero.
    @Override
    protected boolean handleEndObject(String aFieldName, JsonParser jp) {
        logDebug(LOG_TAG, "End Object: " + (aFieldName));
        objectStack.pop();

        // finished with full SearchAheadResult object, add to the list of results
        if (aFieldName == null && !this.arrayStack.isEmpty() && "results".equals(this.arrayStack.peek())) {
            this.response.addResult(this.result);
            this.result = null;
        }

        else if (hasAddress(aFieldName)) {
            this.result.address = this.address;
            this.address = null;
        }

        else if ("geocode".equals(aFieldName)) {
            // The point is always cleared but is attached only if valid. This needs an open
            // address, so geocode is expected inside an address-type object.
            if (validLatLng(this.latLng)){
                this.address.geoPoint = this.latLng;
            }
            this.latLng = null;
        }

        else if ("displayLatLng".equals(aFieldName)) {
            if (validLatLng(this.latLng)){
                this.address.displayGeoPoint = this.latLng;
            }
            this.latLng = null;
        }

        return true;
    }

    /**
     * Any exception, such as a field arriving while its holder is null, is caught, logged and
     * printed, and parsing goes on with the next token.
     */
    @Override
    protected void handleFieldParsing(String aFieldName, JsonParser jp) {
        try {
            // fields that are part of a SearchAheadResult
            if ("displayString".equals(aFieldName)) {
                this.result.displayString = jp.getText();
            }

            // the query as returned within a result
            else if ("query".equals(aFieldName)
                    && !this.arrayStack.isEmpty()
                    && this.arrayStack.peek().equals("results")) {
                this.result.query = jp.getText();
            }

            // fields that are part of a LatLng
            else if ("lat".equals(aFieldName)) {
                // Values are narrowed to float.
                this.latLng.lat = (float)jp.getValueAsDouble();
            }

            else if ("lng".equals(aFieldName)) {
                this.latLng.lng = (float)jp.getValueAsDouble();
            }

            // fields that are part of an Address
            else if ("adminArea1".equals(aFieldName)) {
                this.address.country = jp.getText();
            }

            else if ("adminArea3".equals(aFieldName)) {
                this.address.region = jp.getText();
            }

            else if ("adminArea5".equals(aFieldName)) {
                this.address.locality = jp.getText();
            }

            else if ("adminArea4".equals(aFieldName)) {
                this.address.county = jp.getText();
            }

            else if ("resultCode".equals(aFieldName)) {
                this.address.setGeoQuality(jp.getText());
            }

            else if ("street".equals(aFieldName)) {
                this.address.street = jp.getText();
            }

            else if ("postalCode".equals(aFieldName)) {
                this.address.postalCode = jp.getText();
            }

            else if ("sideOfStreet".equals(aFieldName)) {
                this.address.sideOfStreet = jp.getText();
            }

            else if ("name".equals(aFieldName)
                    && !this.objectStack.isEmpty() && "poi".equals(this.objectStack.peek())) {

                // only the poi name is kept, stored in the address data
                this.address.data = new AddressData();
                this.address.data.name = jp.getText();

            }

            // fields that are part of an SearchAheadResult
            else if (aFieldName == null && !this.arrayStack.isEmpty() &&
                    "id".equals(this.arrayStack.peek())) {
                this.result.addId(jp.getText());
            }

            // fields that are part of an SearchAheadResult
            else if (aFieldName == null && !this.arrayStack.isEmpty()) {
                if ("taxonomyType".equals(this.arrayStack.peek())) {
                    this.result.addTaxonomyType(jp.getText());
                }

                else if ("dictionary".equals(this.arrayStack.peek())) {
                    // dictionary is non-null only between the start and the end of a "dictionary"
                    // array.
                    this.dictionary.add(jp.getText());
                }
            }
        }

        catch (Exception anException) {
            this.logError(LOG_TAG, "Parser error in handleFieldParsing for field " + aFieldName + ": " +
                    anException.getMessage());
            anException.printStackTrace();
        }
    }

    @Override
    protected boolean handleStartArray(String aFieldName, JsonParser jp) {
        logDebug(LOG_TAG, "Start array");
        try {
            // If this is an array we are interested in skipping.
            if ( SKIP_ARRAYS.contains(aFieldName)) {
                logDebug(LOG_TAG, "Skipping array: " + aFieldName);
                jp.skipChildren();
            }
            else {
                // The list is created before the push so that values inside the array have
                // somewhere to go.
                if ("dictionary".equals(aFieldName)) {
                    this.dictionary = new ArrayList();
                }

                arrayStack.push(aFieldName);
            }
        } catch (Exception t) {
            logError(LOG_TAG, "Parser error in handleStartArray: " + t.getMessage());
        }
        return true;
    }


    @Override
    protected boolean handleStartObject(String aFieldName, JsonParser jp) {
        try {
            // If this is an object we are interested in skipping.
            if (SKIP_OBJECTS.contains(aFieldName)) {
                logDebug(LOG_TAG, "Skipping object: " + aFieldName);
                jp.skipChildren();
            }
            else {
                objectStack.push(aFieldName);
            }
        } catch (Exception t) {
            logError(LOG_TAG, "Parser error in handleStartObject: " + t.getMessage());
        }

        // If we've a start a new SearchAheadResult in the "results", we need to create this object
        if (aFieldName == null && !this.arrayStack.isEmpty() && "results".equals(this.arrayStack.peek())) {
            logDebug(LOG_TAG, "Starting SearchAheadResult parsing");
            this.result = new SearchAheadResult();
        }

        // if we encounter something with an address (place, address, etc...), we need to create an
        // address object
        else if (hasAddress(aFieldName)) {
            logDebug(LOG_TAG, "Starting place parsing");
            this.address = new Address();
        }

        // if we encounter a geocode or display lat/lng, we need to create a lat/lng object, which
        // will ultimately be part of an address object
        else if ("geocode".equals(aFieldName) || "displayLatLng".equals(aFieldName)) {
            this.latLng = new LatLng();
        }

        return true;
    }

    @Override
    public void preprocess() {
        // Every parse turns debug off and starts an empty response, so results never carry over
        // between parses.
        DEBUG_FLAG = false;
        this.result = null;
        this.response = new SearchAheadResponse();
    }

    @Override
    public void postprocess() {

    }
}
