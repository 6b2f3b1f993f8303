package com.solviren.android.commute.services.weather;

import com.solviren.android.commute.model.CurrentWeather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a weather service's JSON response to a CurrentWeather model, since the responses
 * of different weather services differ widely.
 */
public interface WeatherResponseConverter {
    /**
     * Throws JSONException for any missing or invalid field. WeatherRequest reports that as a
     * parse error.
     */
    CurrentWeather toCurrentWeatherModel(JSONObject response) throws JSONException;
}
