/*
 * Stand-in for the map provider's reverse-geocode web service (not part of the app).
 * GET /v1/reverse?key=K&inFormat=kvp&outFormat=json&location=lat,lng answers the gazetteer's place
 * nearest to the location, as a JSON array holding one flat address object, the form that
 * common/json/AddressListJsonReader reads (one latLng pair per address). A missing or malformed
 * location is answered 400 with an empty list.
 */
package com.solviren.stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

final class ReverseGeocodeServer {

    static final int PORT = 8703;

    private final Gazetteer gazetteer;

    private ReverseGeocodeServer(Gazetteer gazetteer) {
        this.gazetteer = gazetteer;
    }

    static HttpServer start(Gazetteer gazetteer) throws IOException {
        return Http.bind(PORT, "/v1/reverse", new ReverseGeocodeServer(gazetteer)::reverse);
    }

    private void reverse(HttpExchange exchange) throws IOException {
        double[] location = Http.latLng(Http.query(exchange).get("location"));
        if (location == null) {
            Http.send(exchange, 400, "[]");
            return;
        }
        Gazetteer.Place place = gazetteer.nearest(location[0], location[1]);
        JsonArray addresses = new JsonArray();
        addresses.add(address(place));
        Http.send(exchange, 200, addresses.toString());
    }

    static JsonObject address(Gazetteer.Place place) {
        JsonObject address = new JsonObject();
        address.addProperty("street", place.street);
        address.addProperty("adminArea5", place.city);
        address.addProperty("adminArea3", place.region);
        address.addProperty("postalCode", place.postalCode);
        address.addProperty("adminArea1", place.country);
        address.addProperty("geoQuality", "ADDRESS");
        JsonObject latLng = new JsonObject();
        latLng.addProperty("lat", place.lat);
        latLng.addProperty("lng", place.lng);
        address.add("latLng", latLng);
        JsonObject data = new JsonObject();
        data.addProperty("id", place.id);
        data.addProperty("name", place.name);
        address.add("data", data);
        return address;
    }
}
