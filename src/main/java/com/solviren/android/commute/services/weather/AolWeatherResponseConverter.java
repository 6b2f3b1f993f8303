/*
 * Turns a weather JSON reply into a CurrentWeather. toCurrentWeatherModel goes down into
 * WeatherResponse.data and reads the sky description. It collects the Celsius and Fahrenheit
 * readings into an array indexed by TemperatureUnit ordinal. It then resolves an icon id: the
 * numeric skyCode picks a string array resource, and the dayOrNight flag picks one entry from that
 * array. A missing key, a non-numeric skyCode or an out-of-range skyCode all surface as
 * JSONException, which WeatherRequest reports as a parse error.
 */
package com.solviren.android.commute.services.weather;

import android.content.res.Resources;

import com.solviren.android.commute.constants.TemperatureUnit;
import com.solviren.android.commute.model.CurrentWeather;
import com.solviren.android.commutedev.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class knows how to convert an AOL WeatherBean response to a CurrentWeather object.
 */
public class AolWeatherResponseConverter implements WeatherResponseConverter {

    /**
     * Maps an AOL skyCode (the array index) to the string array resource holding its icon ids.
     */
    private static final int[] AOL_WEATHER_SKY_CODE_TO_SKY_ID = {
            R.array.sky_tornado,                    //0
            R.array.sky_tropical_storm,             //1
            R.array.sky_hurricane,                  //2
            R.array.sky_strong_thunderstorm,        //3
            R.array.sky_thunderstorm,               //4
            R.array.sky_rain_and_snow,              //5
            R.array.sky_rain_and_sleet,             //6
            R.array.sky_wintry_mix,                 //7
            R.array.sky_freezing_drizzle,           //8
            R.array.sky_drizzle,                    //9
            R.array.sky_freezing_rain,              //10
            R.array.sky_showers,                    //11
            R.array.sky_rain,                       //12
            R.array.sky_flurries,                   //13
            R.array.sky_snow_showers,               //14
            R.array.sky_blowing_snow,               //15
            R.array.sky_snow,                       //16
            R.array.sky_hail,                       //17
            R.array.sky_sleet,                      //18
            R.array.sky_dust,                       //19
            R.array.sky_fog,                        //20
            R.array.sky_haze,                       //21
            R.array.sky_smoke,                      //22
            R.array.sky_breezy,                     //23
            R.array.sky_windy,                      //24
            R.array.sky_frigid,                     //25
            R.array.sky_cloudy,                     //26
            R.array.sky_mostly_cloudy,              //27
            R.array.sky_mostly_cloudy,              //28
            R.array.sky_partly_cloudy,              //29
            R.array.sky_partly_cloudy,              //30
            R.array.sky_clear,                      //31
            R.array.sky_sunny,                      //32
            R.array.sky_mostly_clear,               //33
            R.array.sky_mostly_sunny,               //34
            R.array.sky_rain_and_hail,              //35
            R.array.sky_hot,                        //36
            R.array.sky_isolated_thunderstorm,      //37
            R.array.sky_scattered_thunderstorm,     //38
            R.array.sky_scattered_showers,          //39
            R.array.sky_heavy_rain,                 //40
            R.array.sky_scattered_snow_showers,     //41
            R.array.sky_heavy_snow,                 //42
            R.array.sky_blizzard,                   //43
            R.array.sky_not_available,              //44
            R.array.sky_scattered_showers,          //45
            R.array.sky_scattered_snow_showers,     //46
            R.array.sky_scattered_thunderstorm      //47
    };

    /**
     * Resolves both the per-code string arrays and the day and night index integers that
     * extractIcon reads.
     */
    private final Resources mResources;

    public AolWeatherResponseConverter(Resources resources) {
        mResources = resources;
    }


    @Override
    public CurrentWeather toCurrentWeatherModel(JSONObject weatherResponse) throws JSONException {
        // getJSONObject throws JSONException when the key is absent or is not an object, so a
        // malformed reply aborts the whole conversion instead of producing a partly filled model.
        JSONObject response = weatherResponse.getJSONObject("WeatherResponse");
        JSONObject data = response.getJSONObject("data");
        String skyDesc = data.getString("skyDesc");
        String[] temps = extractTemperatures(data);
        String skyId = extractIcon(data);

        return new CurrentWeather(skyDesc, temps, skyId);
    }

    /**
     * The aol weather API does not provide the actual icon to use. Rather, they send enough data
     * for you to look up the icon to use, using a skyCode. We do this here.
     *
     * @param data json that contains the skyCode and dayOrNight values
     * @return the icon id to use from app resources.
     * @throws JSONException
     */
    private String extractIcon(JSONObject data) throws JSONException {
        // Android's getString coerces non-string values to their string form, so a code sent as
        // either a JSON number or a quoted string reaches the parse below.
        String skyCodeValue = data.getString("skyCode");
        int skyCode;
        try {
            skyCode = Integer.parseInt(skyCodeValue);
        } catch (NumberFormatException e) {
            // The NumberFormatException is rethrown as JSONException so callers only have to
            // handle the one exception type the interface declares.
            throw new JSONException("Invalid skyCode: " + skyCodeValue);
        }
        // The table has 48 entries, so valid codes are 0 to 47; for example 48 or -1 is rejected
        // here rather than failing with an array index error on the lookup below.
        if (skyCode < 0 || skyCode >= AOL_WEATHER_SKY_CODE_TO_SKY_ID.length) {
            throw new JSONException("Unknown skyCode: " + skyCode);
        }
        String[] skyIds = mResources.getStringArray(AOL_WEATHER_SKY_CODE_TO_SKY_ID[skyCode]);
        // Only the exact value "N" selects night; any other value, such as "D" or lowercase "n",
        // falls through to the day index, and a missing key throws.
        boolean isNight = data.getString("dayOrNight").equals("N");
        // Both indices come from integer resources, so every sky string array must have more
        // entries than the larger of the two indices, or the return below throws
        // ArrayIndexOutOfBoundsException.
        int index = isNight ? mResources.getInteger(R.integer.night_sky_index) :
                mResources.getInteger(R.integer.day_sky_index);
        return skyIds[index];
    }

    /**
     * The array is sized by the number of TemperatureUnit constants, and callers read it by
     * ordinal. Only the CELSIUS and FAHRENHEIT slots are filled; any further constant's slot stays
     * null.
     */
    private String[] extractTemperatures(JSONObject data) throws JSONException {
        String[] temperatures = new String[TemperatureUnit.values().length];
        temperatures[TemperatureUnit.CELSIUS.ordinal()] = data.getString("tempC");
        temperatures[TemperatureUnit.FAHRENHEIT.ordinal()] = data.getString("tempF");
        return temperatures;
    }
}
