package com.solviren.android.commute.util.searchahead;

import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.searchahead.SearchAheadReq;
import com.solviren.android.searchahead.SearchAheadUriBuilder;
import com.solviren.android.searchahead.SearchAheadUriBuilder.Dictionary;
import com.solviren.android.searchahead.SearchAheadUriBuilder.Rank;
import com.solviren.android.searchahead.SearchAheadUriBuilder.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Utility class for creating SearchAheadReq objects.
 */
public class SearchAheadUtilities {

    /**
     * Maximum number of results requested per search-ahead call.
     */
    private static final int RESULT_LIMIT = 10;

    private SearchAheadUtilities() {

    }

    /**
     * Creates a SearchAheadReq object for the home EditText.
     *
     * @param coreInfoModel The coreInfoModel object cointaining the information required to create the necessary URI.
     *
     * @return The constructed SearchAheadRequest object.
     */
    public static SearchAheadReq createSearchAheadReqForHome(CoreInfoModel coreInfoModel) {
        // Home puts addresses first, while work puts POI types first. The two requests differ only
        // in this order.
        ArrayList<Rank> rankings = new ArrayList<SearchAheadUriBuilder.Rank>(
                Arrays.asList(Rank.Address, Rank.Airport, Rank.GeoPoi, Rank.Poi));
        // The URL, API key and dev id all come from coreInfoModel, so both requests hit the same
        // endpoint with the same credentials.
        SearchAheadUriBuilder builder = createSearchAheadUriBuilder(coreInfoModel.getSearchAheadUrl(),
                coreInfoModel.getApiKey(), coreInfoModel.getDevId(), rankings);

        return new SearchAheadReq(builder);
    }

    /**
     * Creates a SearchAheadReq object for the work EditText.
     *
     * @param coreInfoModel The coreInfoModel object cointaining the information required to create the necessary URI.
     *
     * @return The constructed SearchAheadRequest object.
     */
    public static SearchAheadReq createSearchAheadReqForWork(CoreInfoModel coreInfoModel) {
        ArrayList<Rank> rankings = new ArrayList<SearchAheadUriBuilder.Rank>(
                Arrays.asList(Rank.GeoPoi, Rank.Poi, Rank.Airport, Rank.Address));
        SearchAheadUriBuilder builder = createSearchAheadUriBuilder(coreInfoModel.getSearchAheadUrl(),
                coreInfoModel.getApiKey(), coreInfoModel.getDevId(), rankings);

        return new SearchAheadReq(builder);
    }

    /**
     * Creates the URI builder object for the search ahead request.
     *
     * @param baseUri The base URL needed to formulate the URI.
     * @param apiKey The api key needed to formulate the URI.
     * @param devId The dev id needed to formulate the URI.
     * @param rankings The rankings needed to formulate the URI.
     *
     * @return The constructed SearchAheadUriBuilder object.
     */
    private static SearchAheadUriBuilder createSearchAheadUriBuilder(String baseUri, String apiKey, String devId,
            List<Rank> rankings) {
        // Both requests use the same dictionaries and a relevance-only sort, so only the rankings
        // set home apart from work.
        EnumSet<Dictionary> dictionaries = EnumSet.of(Dictionary.Address, Dictionary.Airport, Dictionary.Poi);
        ArrayList<Sort> sorts = new ArrayList<SearchAheadUriBuilder.Sort>(Arrays.asList(Sort.Relevance));

        return new SearchAheadUriBuilder(baseUri, apiKey, devId, RESULT_LIMIT, dictionaries, rankings, sorts);
    }
}
