/*
 * Weather reading with a description, an icon symbol and one temperature string per
 * TemperatureUnit, indexed by the unit's ordinal. Instances are not changed after construction;
 * each set method builds a new object holding the updated value.
 */
package com.solviren.android.commute.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.util.StringUtils;
import com.solviren.android.commute.constants.TemperatureUnit;

import java.util.Arrays;

public class CurrentWeather extends AbstractModel {

    private String mWeatherDescription;
    private String[] mTemperatures;
    private String mIconSymbol;

    public CurrentWeather(String description, String[] temperatures, String iconSymbol) {
        mWeatherDescription = StringUtils.emptyIfNull(description);
        // A null array becomes one slot per TemperatureUnit, all null until setTemperature fills
        // them. A supplied array is copied and needs a slot for every unit ordinal that
        // getTemperature will be asked for.
        mTemperatures = temperatures != null ? Arrays.copyOf(temperatures, temperatures.length) :
                new String[TemperatureUnit.values().length];
        mIconSymbol = StringUtils.emptyIfNull(iconSymbol);
    }

    public String getIconSymbol() {
        return mIconSymbol;
    }

    public String getTemperature(TemperatureUnit finalUnit) {
        return mTemperatures[finalUnit.ordinal()];
    }

    public String getWeatherDescription() {
        return mWeatherDescription;
    }

    public CurrentWeather setIconSymbol(final String iconSymbol) {
        return new CurrentWeather(mWeatherDescription, mTemperatures, iconSymbol);
    }

    public CurrentWeather setTemperature(String temperature, TemperatureUnit destinationUnit) {
        // Copies the array before writing, so the receiver keeps its old temperatures and only the
        // returned instance holds the new value.
        String[] newTemperatures = Arrays.copyOf(mTemperatures, mTemperatures.length);
        newTemperatures[destinationUnit.ordinal()] = temperature;
        return new CurrentWeather(mWeatherDescription, newTemperatures, mIconSymbol);
    }

    public CurrentWeather setWeatherDescription(final String weatherDescription) {
        return new CurrentWeather(weatherDescription, mTemperatures, mIconSymbol);
    }

    @Override
    public String toString() {
        return "CurrentWeather [mWeatherDescription=" + mWeatherDescription + ", mTemperatures="
            + Arrays.toString(mTemperatures) + ", mIconSymbol=" + mIconSymbol + "]";
    }

}
