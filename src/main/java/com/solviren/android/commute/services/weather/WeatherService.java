package com.solviren.android.commute.services.weather;

import com.solviren.android.commute.model.CurrentWeather;
import com.solviren.android.commute.services.Service;

/**
 * Contract for retrieving weather details.
 *
 */
public interface WeatherService extends Service<CurrentWeather> {
}
