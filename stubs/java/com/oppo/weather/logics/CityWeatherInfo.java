// Stand-in for the phone's weather app library: one city's weather as read from the weather app's
// provider (content://com.oppo.weather.provider.data, tables attent_city and weather_info).
package com.oppo.weather.logics;

public class CityWeatherInfo {

    String mCountryName;
    String mCityName;
    String mWeatherName;
    int mWeatherType;
    String mCurrentTemp;
    String mDayTemp;
    String mNightTemp;
    boolean mDayTime;
    boolean mCentigrade;

    public String getCountryName() {
        return mCountryName;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getWeatherName() {
        return mWeatherName;
    }

    /** 1..32 as in the clock's WeatherTypes, 0 unknown; as the data holds it. */
    public int getWeatherType() {
        return mWeatherType;
    }

    public String getCurrentTemp() {
        return mCurrentTemp;
    }

    public String getDayTemp() {
        return mDayTemp;
    }

    public String getNightTemp() {
        return mNightTemp;
    }

    public boolean isDayTime() {
        return mDayTime;
    }

    public boolean isCentigrade() {
        return mCentigrade;
    }
}
