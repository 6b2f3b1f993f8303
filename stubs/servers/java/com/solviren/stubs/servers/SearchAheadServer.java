/*
 * Stand-in for the map provider's search-ahead (type-ahead) web service (not part of the app).
 * GET /searchahead?key=K&query=text&limit=n&dictionaries=address,airport,poi[&gpsLocation=lat,lng]...
 * answers the gazetteer's places of those dictionaries whose names or addresses match the query
 * (each query word begins a word), nearest to gpsLocation first, at most limit (default 10), in the
 * {"results":[...]} form that searchahead/json/SearchAheadParser and common/search/SearchAheadParser
 * read. The other parameters (token, strategy, configList, sort, boundingBox) are taken and unused.
 */
package com.solviren.stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each request goes through search, which turns the dictionaries list into the set of kinds (a
 * missing or empty list means all kinds) and answers 400 when limit is not a number. Each place
 * the gazetteer returns then becomes one result, with its address object stored under a key named
 * after the place's kind.
 */
final class SearchAheadServer {

    static final int PORT = 8704;

    private final Gazetteer gazetteer;

    private SearchAheadServer(Gazetteer gazetteer) {
        this.gazetteer = gazetteer;
    }

    static HttpServer start(Gazetteer gazetteer) throws IOException {
        return Http.bind(PORT, "/searchahead", new SearchAheadServer(gazetteer)::search);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.query(exchange);
        String dictionaries = params.get("dictionaries");
        Set<String> kinds = dictionaries == null || dictionaries.isEmpty()
                ? null : new HashSet<>(Arrays.asList(dictionaries.split(",")));
        int limit;
        try {
            limit = Integer.parseInt(params.getOrDefault("limit", "10"));
        } catch (NumberFormatException e) {
            Http.error(exchange, 400, "limit is not a number");
            return;
        }
        JsonArray results = new JsonArray();
        for (Gazetteer.Place place : gazetteer.search(params.getOrDefault("query", ""), kinds,
                Http.latLng(params.get("gpsLocation")), limit)) {
            results.add(result(place));
        }
        JsonObject body = new JsonObject();
        body.add("results", results);
        Http.send(exchange, 200, body.toString());
    }

    private static JsonObject result(Gazetteer.Place place) {
        JsonObject result = new JsonObject();
        boolean named = !place.name.equals(place.street);
        result.addProperty("displayString", named ? place.name + ", " + place.addressLine() : place.addressLine());
        result.addProperty("query", place.name);
        result.add("id", strings(place.id));
        result.add("taxonomyType", strings(place.kind.equals("poi") ? "POI"
                : Character.toUpperCase(place.kind.charAt(0)) + place.kind.substring(1)));
        result.add("dictionary", strings(place.kind));

        JsonObject address = new JsonObject();
        if (place.kind.equals("poi")) {
            address.addProperty("name", place.name);
        }
        address.addProperty("street", place.street);
        address.addProperty("adminArea5", place.city);
        address.addProperty("adminArea3", place.region);
        address.addProperty("postalCode", place.postalCode);
        address.addProperty("adminArea1", place.country);
        address.addProperty("resultCode", place.kind.equals("address") ? "L1AAA" : "P1AAA");
        address.addProperty("mqID", place.id);
        address.add("geocode", latLng(place));
        address.add("displayLatLng", latLng(place));
        result.add(place.kind, address);
        return result;
    }

    private static JsonArray strings(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static JsonObject latLng(Gazetteer.Place place) {
        JsonObject latLng = new JsonObject();
        latLng.addProperty("lat", place.lat);
        latLng.addProperty("lng", place.lng);
        return latLng;
    }
}
