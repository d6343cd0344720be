package com.oppo.alarmclock.alien;

import android.content.SharedPreferences;

/**
 * A city of the world clock: its name, Olson time zone id and id ("C" + number).
 */
public class CityObj {

    private static final String CITY_NAME = "city_name_";
    private static final String CITY_TIME_ZONE = "city_tz_";
    private static final String CITY_ID = "city_id_";

    String mCityName;
    String mTimeZone;
    String mCityId;

    public CityObj(String cityName, String timeZoneId, String cityId) {
        mCityName = cityName;
        mTimeZone = timeZoneId;
        mCityId = cityId;
    }

    /**
     * Reads the city saved in slot index.
     */
    public CityObj(SharedPreferences prefs, int index) {
        mCityName = prefs.getString(CITY_NAME + index, null);
        mTimeZone = prefs.getString(CITY_TIME_ZONE + index, null);
        mCityId = prefs.getString(CITY_ID + index, null);
    }

    /**
     * Writes the city to slot index; the caller commits.
     */
    public void saveCityToSharedPrefs(SharedPreferences.Editor editor, int index) {
        editor.putString(CITY_NAME + index, mCityName);
        editor.putString(CITY_TIME_ZONE + index, mTimeZone);
        editor.putString(CITY_ID + index, mCityId);
    }
}
