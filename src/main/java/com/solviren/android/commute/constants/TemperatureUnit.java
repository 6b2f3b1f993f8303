/*
 * Declaration order matters: reordering the constants changes which temperature each unit selects.
 */
package com.solviren.android.commute.constants;

/**
 * Units a temperature is shown in; the ordinal indexes CurrentWeather's temperatures.
 */
public enum TemperatureUnit {
    CELSIUS, FAHRENHEIT
}
