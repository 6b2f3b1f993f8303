package com.solviren.android.searchahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solviren.android.LocalHttpServer;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.search.SearchAheadParser;
import com.solviren.android.commute.model.json.SearchAheadUriBuilderJsonReader;
import com.solviren.android.commute.model.json.SearchAheadUriBuilderJsonWriter;
import com.solviren.android.searchahead.SearchAheadUriBuilder.Dictionary;
import com.solviren.android.searchahead.SearchAheadUriBuilder.Rank;
import com.solviren.android.searchahead.SearchAheadUriBuilder.Sort;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAheadTest {

    private static final String RESPONSE = "{\"results\":[{\"displayString\":\"Denver Zoo, Denver, CO\",\"id\":[\"p1\"],"
            + "\"taxonomyType\":[\"POI\"],\"dictionary\":[\"poi\"],\"categories\":[\"zoo\"],\"poi\":{\"street\":\"2300 Steele St\","
            + "\"adminArea5\":\"Denver\",\"adminArea3\":\"CO\",\"postalCode\":\"80205\",\"name\":\"Denver Zoo\",\"mqID\":\"123\","
            + "\"geocode\":{\"lat\":39.75,\"lng\":-104.95}}}]}";

    @Test
    public void typedTextIsSentAndTheResultsComeBackWithAddressAndPlaceId() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        server.body = RESPONSE;
        SearchAheadUriBuilder builder = new SearchAheadUriBuilder(server.url() + "/search", "KEY", "DEV", 10,
                EnumSet.of(Dictionary.Address, Dictionary.Poi), Arrays.asList(Rank.Poi, Rank.Address), Arrays.asList(Sort.Relevance));
        SearchAheadAsyncTask task = new SearchAheadAsyncTask(new SearchAheadReq(builder), new SearchAheadParser());

        SearchAheadResponse response = task.doInBackground(new SearchAheadQuery("denver zoo", new LatLng(39.7f, -104.9f), null));

        assertTrue(server.lastRequest, server.lastRequest.startsWith("/search?key=KEY&token=1&mobileDeviceID=DEV&limit=10"
                + "&dictionaries=address%2Cpoi&strategy=rankedCollection&configList=poi%2Caddress&sort=relevance&query=denver%20zoo"));
        assertTrue(server.lastRequest, server.lastRequest.endsWith("&gpsLocation=39.7%2C-104.9"));
        SearchAheadResult result = (SearchAheadResult) response.getResults().get(0);
        assertEquals("Denver Zoo, Denver, CO", result.getDisplayString());
        assertEquals(SearchAheadResult.TaxonomyType.POI, result.getTaxonomyType());
        assertEquals("id:123", result.address.getIdQuery());
        assertEquals("Denver Zoo", result.address.data.name);
        assertEquals("80205", result.address.postalCode);
        assertEquals(-104.95f, result.address.geoPoint.lng, 1e-4);

        // a reply that is not JSON gives no response
        server.body = "<html>busy</html>";
        assertNull(task.doInBackground(new SearchAheadQuery("denver zoo", null, null)));
        server.stop();
    }

    @Test
    public void theUriBuilderIsSavedAndReadBackAsJson() {
        SearchAheadUriBuilder builder = new SearchAheadUriBuilder("http://localhost/search?key=K");
        String json = SearchAheadUriBuilderJsonWriter.getInstance().toJson(builder).toString();
        assertEquals(builder.getBaseUri(), SearchAheadUriBuilderJsonReader.getInstance().fromJson(json).getBaseUri());
        // malformed or missing JSON reads as the empty builder, and nothing writes as {}
        assertSame(SearchAheadUriBuilder.EMPTY_BUILDER, SearchAheadUriBuilderJsonReader.getInstance().fromJson("{oops"));
        assertEquals("{}", SearchAheadUriBuilderJsonWriter.getInstance().toJson(null).toString());
    }
}
