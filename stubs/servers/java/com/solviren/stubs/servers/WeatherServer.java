/*
 * Stand-in for the weather web service (not part of the app).
 * GET /weather?i=ID&b=ObservationBean&m=getByZipcode&f=json&a=ZIP answers the current observation for
 * the zip code from stubs/data/weather.txt, in the {"WeatherResponse":{"data":{...}}} form that
 * services/weather/AolWeatherResponseConverter reads: day or night by the local hour (06:00-19:59 is
 * day), the temperature of that part of the day in F and C, and at night the night sky code and
 * words of a clear sky. An unknown zip code is answered 404, another bean or method 400, each with
 * {"WeatherResponse":{"error":...}}.
 */
package com.solviren.stubs.servers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

final class WeatherServer {

    static final int PORT = 8702;

    /** Day sky code to its night form, with the night words: sunny skies are clear at night. */
    private static final Map<String, String[]> NIGHT_SKY = Map.of(
            "32", new String[]{"31", "Clear"},
            "34", new String[]{"33", "Mostly Clear"},
            "30", new String[]{"29", null},
            "28", new String[]{"27", null});

    /** zip -> skyDesc, skyCode, dayTempF, nightTempF */
    private final Map<String, String[]> observations = new HashMap<>();

    private WeatherServer() throws IOException {
        for (String line : Files.readAllLines(Http.dataFile("weather.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] f = line.split("\\|", -1);
                observations.put(f[0], new String[]{f[1], f[2], f[3], f[4]});
            }
        }
    }

    static HttpServer start() throws IOException {
        return Http.bind(PORT, "/weather", new WeatherServer()::observe);
    }

    private void observe(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.query(exchange);
        if (!"ObservationBean".equals(params.get("b")) || !"getByZipcode".equals(params.get("m"))) {
            answerError(exchange, 400, "only b=ObservationBean with m=getByZipcode is served");
            return;
        }
        String zip = params.get("a");
        String[] observation = observations.get(zip);
        if (observation == null) {
            answerError(exchange, 404, "no observation for zip code " + zip);
            return;
        }
        int hour = LocalTime.now().getHour();
        boolean night = hour < 6 || hour >= 20;
        String skyDesc = observation[0];
        String skyCode = observation[1];
        String[] nightSky = NIGHT_SKY.get(skyCode);
        if (night && nightSky != null) {
            skyCode = nightSky[0];
            skyDesc = nightSky[1] != null ? nightSky[1] : skyDesc;
        }
        int tempF = Integer.parseInt(night ? observation[3] : observation[2]);

        JsonObject data = new JsonObject();
        data.addProperty("skyDesc", skyDesc);
        data.addProperty("skyCode", skyCode);
        data.addProperty("dayOrNight", night ? "N" : "D");
        data.addProperty("tempC", String.valueOf(Math.round((tempF - 32) * 5 / 9.0)));
        data.addProperty("tempF", String.valueOf(tempF));
        data.addProperty("zip", zip);
        Http.send(exchange, 200, wrap("data", data).toString());
    }

    private static void answerError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        Http.send(exchange, status, wrap("error", error).toString());
    }

    private static JsonObject wrap(String name, JsonObject value) {
        JsonObject response = new JsonObject();
        response.add(name, value);
        JsonObject body = new JsonObject();
        body.add("WeatherResponse", response);
        return body;
    }
}
