/*
 * Builds a SearchAheadResponse from a streamed JSON search-ahead reply by reacting to array,
 * object and field events and filling shared in-progress objects. preprocess must run first,
 * because it creates the response and clears the current result. Starting an element of the
 * "results" array creates a SearchAheadResult. Starting an object whose name is an address type
 * creates an Address, and starting "geocode" or "displayLatLng" creates a LatLng. Field handlers
 * write into whichever of these is open, and the matching end handlers attach each one to its
 * parent and clear it. The inherited arrayStack and objectStack hold the names of open containers
 * so the handlers can tell where they are, and arrays and objects named in the skip lists are
 * passed over unread.
 */
package com.solviren.android.common.search;

import com.fasterxml.jackson.core.JsonParser;
import com.solviren.android.common.json.AbstractJsonReader;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.searchahead.SearchAheadResponse;
import com.solviren.android.searchahead.SearchAheadResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchAheadParser extends AbstractJsonReader {
    private static final String FIELD_ADMIN_AREA_1 = "adminArea1";
    private static final String FIELD_ADMIN_AREA_3 = "adminArea3";
    private static final String FIELD_ADMIN_AREA_4 = "adminArea4";
    private static final String FIELD_ADMIN_AREA_5 = "adminArea5";
    private static final String FIELD_DISPLAY_LATLNG = "displayLatLng";
    private static final String FIELD_DICTIONARY = "dictionary";
    private static final String FIELD_DISPLAY_STRING = "displayString";
    private static final String FIELD_GEOCODE = "geocode";
    private static final String FIELD_LAT = "lat";
    private static final String FIELD_LNG = "lng";
    private static final String FIELD_MQ_ID = "mqID";
    private static final String FIELD_POSTAL_CODE = "postalCode";
    private static final String FIELD_QUERY = "query";
    private static final String FIELD_RESULT_CODE = "resultCode";
    private static final String FIELD_SIDE_OF_STREET = "sideOfStreet";
    private static final String FIELD_STREET = "street";
    private static final String LOG_TAG = "mq.common.searchaheadparser";
    private static final String TYPE_ADDRESS = "address";
    private static final String TYPE_AIRPORT = "airport";
    private static final String TYPE_FRANCHISE = "franchise";
    private static final String TYPE_LANDMARK = "landmark";
    private static final String TYPE_PLACE = "place";
    private static final String TYPE_POI = "poi";
    // Arrays and objects that are skipped entirely while parsing.
    private static final List SKIP_ARRAYS = Arrays.asList(new String[]{"categories", "sources", "codes"});
    private static final List SKIP_OBJECTS = Arrays.asList(new String[]{"information", "analysis"});

    // Result data
    private Address address;
    /**
     * Collects the string elements of the current "dictionary" array; it is created when that
     * array starts and handed to the current result when it ends.
     */
    private List dictionary;
    /**
     * One field serves both "geocode" and "displayLatLng", so it is replaced each time either
     * object starts and cleared each time either one ends.
     */
    private LatLng latLng;
    /**
     * Output built since the last preprocess call; getResult returns it.
     */
    private SearchAheadResponse response;
    /**
     * Result for the element of "results" currently open; it is null between elements.
     */
    private SearchAheadResult result;

    /**
     * Determines if the current parsed object has an address or not
     **/
    private boolean hasAddress(String currentType) {
        // These object names carry an address. For example, "poi" gives true, while "geocode" or a
        // null name (an array element) gives false, so this decides which objects create and
        // attach an Address.
        String[] typesWithAddresses = new String[]{TYPE_PLACE,
                TYPE_ADDRESS,
                TYPE_AIRPORT,
                TYPE_FRANCHISE,
                TYPE_LANDMARK,
                TYPE_POI};

        return Arrays.asList(typesWithAddresses).contains(currentType);
    }

    /**
     * Valid LatLng objects in a SearchAhead response contain both a non-zero lat and lng value.
     */
    private boolean validLatLng(LatLng latLng) {
        // Both values must be non-zero: lat 40.1 with lng 0.0 fails, so the end handlers leave the
        // address's point unset.
        return latLng.lat != 0.0 && latLng.lng != 0.0;
    }

    public SearchAheadResponse getResult() {
        // Null until preprocess has run; after that it holds every result added as each element of
        // "results" closed.
        return response;
    }

    @Override
    protected boolean handleEndArray(String field_name, JsonParser json_parser) {
        // Example: 'results' array has finished parsing
        logDebug(LOG_TAG, "Ending array: " + arrayStack.pop());
        // The finished dictionary list moves to the current result and is then cleared, so a later
        // dictionary array starts a fresh list.
        if (FIELD_DICTIONARY.equals(field_name)) {
            result.dictionary = dictionary;
            dictionary = null;
        }
        return true;
    }

    @Override
    protected boolean handleEndObject(String field_name, JsonParser json_parser) {
        // Null field_name indicates array element object
        logDebug(LOG_TAG, "End Object: " + field_name);
        // Pops first, so that the checks below and any later fields see the enclosing object.
        objectStack.pop();

        // Order matters: array elements have a null name, so the results-element test must come
        // first. A named object inside a result still sees "results" on arrayStack, but its
        // non-null name fails this test.
        if (field_name == null && !arrayStack.isEmpty() && "results".equals(arrayStack.peek())) {
            // Example: result object has finished parsing, add to output list
            response.addResult(result);
            result = null;
        } else if (hasAddress(field_name)) {
            // Example: address object has finished parsing, add it to Result object
            result.address = address;
            address = null;
        } else if (FIELD_GEOCODE.equals(field_name)) {
            // Example: geocode object has finished parsing, add it to the Address object
            if (validLatLng(latLng)) {
                address.geoPoint = latLng;
            }
            latLng = null;
        } else if (FIELD_DISPLAY_LATLNG.equals(field_name)) {
            // Same handling as geocode, but the point goes to displayGeoPoint.
            if (validLatLng(latLng)) {
                address.displayGeoPoint = latLng;
            }
            latLng = null;
        }

        return true;
    }

    @Override
    protected void handleFieldParsing(String field_name, JsonParser json_parser) {
        // Example: sets lat value on latLng object, street value on Address object, etc.
        try {

        // Each branch writes into an object opened by handleStartObject. If that object is absent,
        // the exception is caught below and the value is not stored.
        if (FIELD_DISPLAY_STRING.equals(field_name)) {
            result.displayString = json_parser.getText();
        } else if (FIELD_QUERY.equals(field_name) && !arrayStack.isEmpty() && arrayStack.peek().equals("results")) {
            // query is taken only while the innermost open array is "results", meaning from a
            // result object or an object nested in it, and not from inside any other array.
            result.query = json_parser.getText();
        } else if (FIELD_LAT.equals(field_name)) {
            // lat and lng may arrive in either order; validity is judged only when the coordinate
            // object ends.
            latLng.lat = json_parser.getFloatValue();
        } else if (FIELD_LNG.equals(field_name)) {
            latLng.lng = json_parser.getFloatValue();
        } else if (FIELD_ADMIN_AREA_1.equals(field_name)) {
            // adminArea1, 3, 4 and 5 map to country, region, county and locality; adminArea2 is
            // not read.
            address.country = json_parser.getText();
        } else if (FIELD_ADMIN_AREA_3.equals(field_name)) {
            address.region = json_parser.getText();
        } else if (FIELD_ADMIN_AREA_5.equals(field_name)) {
            address.locality = json_parser.getText();
        } else if (FIELD_ADMIN_AREA_4.equals(field_name)) {
            address.county = json_parser.getText();
        } else if (FIELD_RESULT_CODE.equals(field_name)) {
            address.setGeoQuality(json_parser.getText());
        } else if (FIELD_STREET.equals(field_name)) {
            address.street = json_parser.getText();
        } else if (FIELD_POSTAL_CODE.equals(field_name)) {
            address.postalCode = json_parser.getText();
        } else if (FIELD_SIDE_OF_STREET.equals(field_name)) {
            address.sideOfStreet = json_parser.getText();
        } else if (FIELD_MQ_ID.equals(field_name)) {
            // Ensure that address data object exists
            if (address.data == null) {
                // AddressData is created on first use because mqID and a poi name can arrive in
                // either order and both write into it.
                address.data = new AddressData();
            }
            ((AddressData) address.data).setId(json_parser.getText());
        } else if ("name".equals(field_name) && !objectStack.isEmpty() && "poi".equals(objectStack.peek())) {
            // name is taken only when the innermost open object is "poi"; names inside other
            // objects are ignored.
            if (address.data == null) {
                address.data = new AddressData();
            }
            address.data.name = json_parser.getText();
        } else if (field_name == null && !arrayStack.isEmpty() && "id".equals(arrayStack.peek())) {
            // Elements of an "id" array are tested before the generic array case, so they go to
            // ids instead of falling through.
            result.addId(json_parser.getText());
        } else if (field_name == null && !arrayStack.isEmpty()) {
            // Handle arrays containing string only values ...
            if ("taxonomyType".equals(arrayStack.peek())) {
                // Each taxonomyType string is converted to a TaxonomyType by addTaxonomyType.
                // Strings in other arrays besides these two are ignored.
                result.addTaxonomyType(json_parser.getText());
            } else if (FIELD_DICTIONARY.equals(arrayStack.peek())) {
                dictionary.add(json_parser.getText());
            }
        }
        } catch (Exception ex) {
            // The error is logged and not rethrown, so this method never throws; the field's value
            // is simply not stored.
            logError(LOG_TAG, "Parser error in handleFieldParsing for field " + field_name + ": " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean handleStartArray(String field_name, JsonParser json_parser) {
        // Example: 'results' array will be turned into a list of SearchAheadResult objects in the response
        logDebug(LOG_TAG, "Start array");
        try {
            // Skipped arrays are not pushed, so arrayStack only names arrays whose contents are
            // read.
            if (SKIP_ARRAYS.contains(field_name)) {
                logDebug(LOG_TAG, "Skipping array: " + field_name);
                json_parser.skipChildren();
            } else {
                if (FIELD_DICTIONARY.equals(field_name)) {
                    // A fresh list is made for each dictionary array and handed to the result in
                    // handleEndArray.
                    dictionary = new ArrayList();
                }
                arrayStack.push(field_name);
            }
        } catch (Exception ex) {
            logError(LOG_TAG, "Parser error in handleStartArray: " + ex.getMessage());
        }

        return true;
    }

    @Override
    protected boolean handleStartObject(String field_name, JsonParser json_parser) {
        // Null field_name indicates array element object
        // Example: we're starting to parse a result object in the response array
        try {
            if (SKIP_OBJECTS.contains(field_name)) {
                logDebug(LOG_TAG, "Skipping object: " + field_name);
                json_parser.skipChildren();
            } else {
                // Unnamed array elements push null, which handleEndObject later pops.
                objectStack.push(field_name);
            }
        } catch (Exception ex) {
            logError(LOG_TAG, "Parser error in handleStartObject: " + ex.getMessage());
        }

        // Creation mirrors handleEndObject: a null-named element of "results" starts a result, an
        // address-type name starts an Address, and either coordinate object starts a LatLng.
        // Skipped names match none of these tests, so nothing is created for them.
        if (field_name == null && !arrayStack.isEmpty() && "results".equals(arrayStack.peek())) {
            logDebug(LOG_TAG, "Starting SearchAheadResult parsing");
            result = new SearchAheadResult();
        } else if (hasAddress(field_name)) {
            logDebug(LOG_TAG, "Starting place parsing");
            address = new Address();
        } else if (FIELD_GEOCODE.equals(field_name) ||
                FIELD_DISPLAY_LATLNG.equals(field_name)) {
            latLng = new LatLng();
        }

        return true;
    }

    @Override
    public void postprocess() {
    }

    @Override
    public void preprocess() {
        // Each run starts with DEBUG_FLAG cleared, no open result and a new, empty response that
        // replaces any earlier one.
        DEBUG_FLAG = false;
        result = null;
        response = new SearchAheadResponse();
    }
}
