/*
 * Robolectric tests for the search-ahead code. One runs the task against a local HTTP server that
 * answers with HTML and expects null. The other writes a SearchAheadUriBuilder to JSON with the
 * singleton writer and reads it back with the singleton reader.
 */
package com.solviren.android.searchahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solviren.android.LocalHttpServer;
import com.solviren.android.common.search.SearchAheadParser;
import com.solviren.android.commute.model.json.SearchAheadUriBuilderJsonReader;
import com.solviren.android.commute.model.json.SearchAheadUriBuilderJsonWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAheadTest {

    @Test
    public void aReplyThatIsNotJsonGivesNoResponse() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        // A body that cannot be parsed as JSON is what this test gives the task.
        server.body = "<html>busy</html>";
        SearchAheadAsyncTask task = new SearchAheadAsyncTask(new SearchAheadReq(new SearchAheadUriBuilder(server.url() + "/search?key=K")),
                new SearchAheadParser());
        // doInBackground is called directly, so the work runs on the test thread with no executor
        // or result callback involved.
        assertNull(task.doInBackground(new SearchAheadQuery("denver zoo", null, null)));
        server.stop();
    }

    @Test
    public void theUriBuilderIsSavedAndReadBackAsJson() {
        SearchAheadUriBuilder builder = new SearchAheadUriBuilder("http://localhost/search?key=K");
        String json = SearchAheadUriBuilderJsonWriter.getInstance().toJson(builder).toString();
        // Only getBaseUri is compared, so the round trip is checked through that one value.
        assertEquals(builder.getBaseUri(), SearchAheadUriBuilderJsonReader.getInstance().fromJson(json).getBaseUri());
        // malformed or missing JSON reads as the empty builder, and nothing writes as {}
        assertSame(SearchAheadUriBuilder.EMPTY_BUILDER, SearchAheadUriBuilderJsonReader.getInstance().fromJson("{oops"));
        assertEquals("{}", SearchAheadUriBuilderJsonWriter.getInstance().toJson(null).toString());
    }
}
