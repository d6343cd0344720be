// Stand-in for the phone's weather app library: the callback told when the weather data or the time changes.
package com.oppo.weather.logics;

public interface WeatherInfoListener {

    void onWeatherInfoChange();
}
