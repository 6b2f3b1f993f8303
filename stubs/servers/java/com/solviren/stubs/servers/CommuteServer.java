/*
 * Stand-in for the project's commute server (not part of the app), base URL = the app's string
 * commute_endpoint_uri. Every call takes HTTP Basic auth: the device id and the password (the
 * app's commute_endpoint_password; here the system property commute.password or its default);
 * a missing or wrong password is answered 401.
 * - GET /commuteschedule: the schedule stored for the device, as it was saved; 404 when none is.
 * - POST /commuteschedule: stores the JSON object body ({places, commutes, schedule}) for the
 *   device and answers it back; a body that is not a JSON object is answered 400.
 * - GET /commuteschedule/run[?location=lat,lng]: the device's next commute by the schedule
 *   (commutesForDay row 0 = Sunday, indices into commutes; a commute's time "H:mm" is the
 *   departure when its timeSensitivePlace is the origin, else the arrival) and the current time,
 *   routed from the location (or the origin place) to the destination place with the traffic of
 *   that hour (CommuteRoute): {guidance, from, to, headline, story, callToAction{title,message},
 *   departureTime, arrivalTime (yyyy-MM-dd'T'HH:mm:ss.SSSZ), duration (seconds)}. 404 when no
 *   schedule, commute or place location is stored, 400 for a malformed location.
 * Schedules are kept in memory while the server runs.
 */
package com.solviren.stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CommuteServer {

    static final int PORT = 8701;
    static final String PASSWORD = System.getProperty("commute.password", "local-commute-password");

    private static final DateTimeFormatter ISO_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter DAY_CLOCK = DateTimeFormatter.ofPattern("EEE h:mm a", Locale.US);
    private static final String[] TRAFFIC_WORD = {"Clear roads", "Slow traffic", "Heavy traffic"};

    private final Map<String, JsonObject> schedules = new ConcurrentHashMap<>();
    private final Gazetteer gazetteer;

    private CommuteServer(Gazetteer gazetteer) {
        this.gazetteer = gazetteer;
    }

    static HttpServer start(Gazetteer gazetteer) throws IOException {
        CommuteServer commute = new CommuteServer(gazetteer);
        HttpServer server = Http.bind(PORT, "/commuteschedule", commute::schedule);
        Http.serve(server, "/commuteschedule/run", commute::run);
        return server;
    }

    /** The device id of a request with the right password; otherwise answers 401 and gives null. */
    private static String device(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Basic ")) {
            try {
                String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon > 0 && pair.substring(colon + 1).equals(PASSWORD)) {
                    return pair.substring(0, colon);
                }
            } catch (IllegalArgumentException e) {
                // not Base64: refused below
            }
        }
        exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"commute\"");
        Http.error(exchange, 401, "wrong device id or password");
        return null;
    }

    private void schedule(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/commuteschedule")) {
            Http.error(exchange, 404, "no such path");
            return;
        }
        String method = exchange.getRequestMethod();
        if (!method.equals("GET") && !method.equals("POST")) {
            Http.error(exchange, 405, "GET or POST");
            return;
        }
        String device = device(exchange);
        if (device == null) {
            return;
        }
        if (method.equals("POST")) {
            JsonElement body;
            try {
                body = JsonParser.parseString(Http.body(exchange));
            } catch (RuntimeException e) {
                body = null;
            }
            if (body == null || !body.isJsonObject()) {
                Http.error(exchange, 400, "the schedule must be a JSON object");
                return;
            }
            schedules.put(device, body.getAsJsonObject());
        }
        JsonObject stored = schedules.get(device);
        if (stored == null) {
            Http.error(exchange, 404, "no schedule saved for " + device);
        } else {
            Http.send(exchange, 200, stored.toString());
        }
    }

    private void run(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/commuteschedule/run") || !exchange.getRequestMethod().equals("GET")) {
            Http.error(exchange, 404, "GET /commuteschedule/run only");
            return;
        }
        String device = device(exchange);
        if (device == null) {
            return;
        }
        String locationParam = Http.query(exchange).get("location");
        double[] location = Http.latLng(locationParam);
        if (locationParam != null && location == null) {
            Http.error(exchange, 400, "location must be lat,lng");
            return;
        }
        JsonObject schedule = schedules.get(device);
        if (schedule == null) {
            Http.error(exchange, 404, "no schedule saved for " + device);
            return;
        }
        ZonedDateTime now = ZonedDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        JsonObject commute = null;
        ZonedDateTime commuteTime = null;
        JsonArray commutes = array(schedule, "commutes");
        JsonArray days = schedule.has("schedule") && schedule.get("schedule").isJsonObject()
                ? array(schedule.getAsJsonObject("schedule"), "commutesForDay") : new JsonArray();
        boolean anyDay = false;
        for (JsonElement day : days) {
            anyDay |= day.isJsonArray() && day.getAsJsonArray().size() > 0;
        }
        // the first commute time from now on, over the coming week; every commute each day when
        // the schedule names no day
        for (int d = 0; d <= 7; d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            int row = date.getDayOfWeek().getValue() % 7;
            JsonArray indices = new JsonArray();
            if (!anyDay) {
                for (int i = 0; i < commutes.size(); i++) {
                    indices.add(i);
                }
            } else if (row < days.size() && days.get(row).isJsonArray()) {
                indices = days.get(row).getAsJsonArray();
            }
            for (JsonElement index : indices) {
                int i = index.getAsInt();
                if (i < 0 || i >= commutes.size() || !commutes.get(i).isJsonObject()) {
                    continue;
                }
                LocalTime time = time(text(commutes.get(i).getAsJsonObject(), "time"));
                ZonedDateTime at = time == null ? null : ZonedDateTime.of(date, time, now.getZone());
                if (at != null && !at.isBefore(now) && (commuteTime == null || at.isBefore(commuteTime))) {
                    commute = commutes.get(i).getAsJsonObject();
                    commuteTime = at;
                }
            }
        }
        JsonArray route = commute == null ? new JsonArray() : array(commute, "places");
        if (route.size() < 2) {
            Http.error(exchange, 404, "no commute in the schedule");
            return;
        }
        String fromKey = route.get(0).getAsString();
        String toKey = route.get(route.size() - 1).getAsString();
        JsonObject places = schedule.has("places") && schedule.get("places").isJsonObject()
                ? schedule.getAsJsonObject("places") : new JsonObject();
        Gazetteer.Place from = place(places, fromKey);
        Gazetteer.Place to = place(places, toKey);
        if (from == null || to == null) {
            Http.error(exchange, 404, "no location stored for " + (from == null ? fromKey : toKey));
            return;
        }
        double[] origin = location != null ? location : new double[]{from.lat, from.lng};
        // the origin's road and address: the from place's, else the nearest known place's within a
        // mile, else only its town
        Gazetteer.Place originPlace = from;
        if (Gazetteer.miles(origin[0], origin[1], from.lat, from.lng) > 1) {
            Gazetteer.Place near = gazetteer.nearest(origin[0], origin[1]);
            originPlace = Gazetteer.miles(origin[0], origin[1], near.lat, near.lng) <= 1 ? near
                    : new Gazetteer.Place("", "address", "", "", near.city, near.region, near.postalCode, near.country, origin[0], origin[1]);
        }
        CommuteRoute drive = new CommuteRoute(origin[0], origin[1], originPlace, to, toKey, trafficLevel(commuteTime));

        boolean leaveAt = fromKey.equals(text(commute, "timeSensitivePlace"));
        ZonedDateTime departure = leaveAt ? commuteTime : commuteTime.minusSeconds(drive.seconds);
        if (departure.isBefore(now)) {
            departure = now;
        }
        ZonedDateTime arrival = departure.plusSeconds(drive.seconds);
        long minutesToGo = ChronoUnit.MINUTES.between(now, departure);
        DateTimeFormatter clock = departure.toLocalDate().equals(now.toLocalDate()) ? CLOCK : DAY_CLOCK;

        JsonObject answer = new JsonObject();
        answer.add("guidance", drive.guidance);
        answer.addProperty("from", fromKey);
        answer.addProperty("to", toKey);
        answer.addProperty("headline", TRAFFIC_WORD[drive.worstSeverity] + " to " + toKey);
        answer.addProperty("story", String.format(Locale.US, "%.1f miles via %s. %s", drive.miles,
                String.join(" and ", drive.roads),
                drive.delaySeconds >= 60 ? "Traffic adds " + drive.delaySeconds / 60 + " min."
                        : drive.worstSeverity > 0 ? "Traffic is slow in places." : "Traffic is flowing freely."));
        JsonObject callToAction = new JsonObject();
        callToAction.addProperty("title", minutesToGo <= 5 ? "Leave now" : "Leave at " + departure.format(clock));
        callToAction.addProperty("message", "to arrive at " + toKey + " by " + arrival.format(clock));
        answer.add("callToAction", callToAction);
        answer.addProperty("departureTime", departure.format(ISO_TIME));
        answer.addProperty("arrivalTime", arrival.format(ISO_TIME));
        answer.addProperty("duration", drive.seconds);
        Http.send(exchange, 200, answer.toString());
    }

    /** 2 in the weekday rush hours, 1 in the hours around them, else 0. */
    static int trafficLevel(ZonedDateTime at) {
        if (at.getDayOfWeek() == DayOfWeek.SATURDAY || at.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return 0;
        }
        int minute = at.getHour() * 60 + at.getMinute();
        if ((minute >= 7 * 60 && minute < 9 * 60) || (minute >= 16 * 60 && minute < 18 * 60 + 30)) {
            return 2;
        }
        if ((minute >= 6 * 60 && minute < 10 * 60) || (minute >= 15 * 60 && minute < 19 * 60 + 30)) {
            return 1;
        }
        return 0;
    }

    /** A stored place {name, address{streetAddress,...}, geo{latitude,longitude}, mqId}; null without a valid geo. */
    private static Gazetteer.Place place(JsonObject places, String key) {
        if (!places.has(key) || !places.get(key).isJsonObject()) {
            return null;
        }
        JsonObject place = places.getAsJsonObject(key);
        JsonObject address = place.has("address") && place.get("address").isJsonObject() ? place.getAsJsonObject("address") : new JsonObject();
        JsonObject geo = place.has("geo") && place.get("geo").isJsonObject() ? place.getAsJsonObject("geo") : new JsonObject();
        try {
            double lat = geo.get("latitude").getAsDouble();
            double lng = geo.get("longitude").getAsDouble();
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new Gazetteer.Place(text(place, "mqId"), "address", text(place, "name"),
                    text(address, "streetAddress"), text(address, "addressLocality"), text(address, "addressRegion"),
                    text(address, "postalCode"), text(address, "addressCountry"), lat, lng);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    /** "H:mm", or null. */
    private static LocalTime time(String text) {
        String[] parts = text.split(":");
        try {
            return parts.length == 2 ? LocalTime.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
