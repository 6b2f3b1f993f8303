/*
 * A Volley request that turns an HTTP body into a CurrentWeather using a pluggable converter.
 * Volley calls parseNetworkResponse to decode the bytes, parse JSON and run the converter. It then
 * passes a successful result to deliverResponse, which hands it to the listener. Encoding and JSON
 * failures become ParseError, which Volley routes to the error listener instead.
 */
package com.solviren.android.commute.services.weather;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solviren.android.commute.model.CurrentWeather;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weather request issued against a weather API; the response is converted by a WeatherResponseConverter.
 */
public class WeatherRequest extends Request<CurrentWeather> {

    /**
     * Receives only successful parses; failures go to the error listener held by the Request
     * superclass.
     */
    private final Response.Listener
            <CurrentWeather> mListener;
    private final WeatherResponseConverter mConverter;

    public WeatherRequest(int method, String url, WeatherResponseConverter converter,
                          Response.Listener<CurrentWeather> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mConverter = converter;
    }

    /**
     * Convenience constructor that always uses GET, which is how AolWeatherService builds its
     * requests.
     */
    public WeatherRequest(String url, WeatherResponseConverter converter,
                          Response.Listener<CurrentWeather> responseListener,
                          Response.ErrorListener errorListener) {
        this(Method.GET, url, converter, responseListener, errorListener);
    }

    @Override
    protected void deliverResponse(CurrentWeather response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<CurrentWeather> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the Content-Type header, falling back to Volley's default
            // when the header names none.
            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(responseString);
            CurrentWeather currentWeather = mConverter.toCurrentWeatherModel(jsonObject);
            // Cache headers from the response decide how Volley caches this parsed result.
            return
                    Response.success(currentWeather, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both exception types are wrapped in ParseError, so the error listener sees one kind
            // of parse failure.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

}
