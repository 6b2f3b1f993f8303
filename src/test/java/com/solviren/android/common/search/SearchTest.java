/*
 * Checks the search package without a network. LocationSearchURLBuilder forms the query URL, and
 * SearchParser reads a JSON result into Address objects. DetailsUnmarshaller fills an Address's
 * AddressData from a details JSON and accepts only a JSONObject. Finally, the Gson marshaller and
 * unmarshaller turn a LatLng into text and back. Every input is built inline.
 */
package com.solviren.android.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solviren.android.common.marshalling.GsonMarshaller;
import com.solviren.android.common.marshalling.GsonUnmarshaller;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.search.details.DetailsUnmarshaller;
import com.solviren.android.common.search.details.PlaceServiceUrlBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void aLocationSearchIsAskedForAndItsResultsRead() throws Exception {
        LocationSearchURLBuilder builder = new LocationSearchURLBuilder("APPID", "KEY", "http://localhost/search/v2", "DEV", "1.0", "home");
        // The checks pin only two fixed segments of the URL. They expect the space in the query to
        // be encoded as "+", and the device id to be used for both mobiledeviceid and sessionId;
        // anything may follow each segment.
        String url = builder.toString("coffee shop");
        assertTrue(url, url.startsWith("http://localhost/search/v2/location?clientId=APPID&outFormat=json&query=coffee+shop&"));
        assertTrue(url, url.contains("&mobiledeviceid=DEV&sessionId=DEV&appversion=1.0&sourcePage=home&"));

        SearchParser parser = new SearchParser(false);
        // The result uses capitalised keys such as Street and a nested LatLng object. Only the
        // name, id, street and longitude are asserted.
        parser.parseJSON("{\"statusCode\":0,\"originalQuery\":\"coffee shop\",\"results\":[{\"id\":\"42\",\"name\":\"Joe's Coffee\","
                + "\"phone\":\"303-555-0100\",\"Street\":\"100 Main St\",\"AdminArea5\":\"Denver\",\"AdminArea3\":\"CO\","
                + "\"PostalCode\":\"80202\",\"LatLng\":{\"Lat\":39.74,\"Lng\":-104.99}}]}");
        SearchResponse response = parser.getResult();
        assertEquals("coffee shop", response.getOriginalQuery());
        Address place = (Address) response.getSearchResults().get(0);
        assertEquals("Joe's Coffee", place.data.name);
        // The result's id "42" is expected back from getIdQuery as "id:42".
        assertEquals("id:42", place.getIdQuery());
        assertEquals("100 Main St", place.street);
        // The longitude is held as a float, so -104.99 is compared with a 1e-4 tolerance rather
        // than exactly.
        assertEquals(-104.99f, place.geoPoint.lng, 1e-4);
    }

    @Test
    public void placeDetailsFillTheAddressAndOnlyJsonObjectsAreTaken() throws Exception {
        // The base URL and the place id are expected to be joined by "/", followed by a client
        // parameter.
        assertEquals("http://localhost/places/42?client=ace", new PlaceServiceUrlBuilder("http://localhost/places", "42").toString());

        Address place = new Address();
        place.data = new AddressData();
        DetailsUnmarshaller unmarshaller = new DetailsUnmarshaller(place);
        // Most fields wrap their value as {"value": ...}, while offers is a plain array. The
        // opening hours are keyed by the full day name "Monday", yet the assertion below looks
        // them up under "Mon".
        unmarshaller.unmarshal(new JSONObject("{\"name\":{\"value\":\"Joe's Coffee\"},\"phone\":{\"value\":\"303-555-0100\"},"
                + "\"url\":{\"value\":\"http://localhost/joe\"},\"aggregateRating\":{\"vendor\":1,\"value\":4.5},"
                + "\"reviewCount\":{\"vendor\":1,\"value\":12},\"offers\":[{\"title\":\"2 for 1\",\"description\":\"Mondays\",\"url\":\"u\"}],"
                + "\"openingHours\":{\"value\":{\"Monday\":[{\"open\":\"08:00:00\",\"close\":\"17:00:00\"}]}}}"));
        AddressData data = (AddressData) place.data;
        assertEquals("Joe's Coffee", data.name);
        assertEquals("http://localhost/joe", data.getWebsite());
        assertEquals(4.5, data.getRatingInfo().getAverageRating(), 1e-9);
        assertEquals(12, data.getRatingInfo().getNumberOfRatings());
        assertEquals(1, data.getOffers().size());
        assertTrue(data.getHours().getDays().containsKey("Mon"));

        // A String rather than a JSONObject is expected to be refused with
        // IllegalArgumentException; fail() is reached only if no exception is thrown.
        try {
            unmarshaller.unmarshal("{}");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void gsonTurnsAModelIntoJsonTextAndBack() {
        // marshal returns Object, hence the cast to String. 39.5 and -105.25 are exact binary
        // fractions, so the round trip can be compared with zero tolerance.
        String json = (String) GsonMarshaller.getInstance().marshal(new LatLng(39.5f, -105.25f));
        LatLng latLng = (LatLng) GsonUnmarshaller.create(LatLng.class).unmarshal(json);
        assertEquals(39.5f, latLng.lat, 0f);
        assertEquals(-105.25f, latLng.lng, 0f);
    }
}
