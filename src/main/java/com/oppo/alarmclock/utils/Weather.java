/*
 * Reads the followed city, and that city's weather for the current day, from the weather app's
 * content provider, then caches both in the default SharedPreferences. The constructor fills the
 * string fields from that cache, so before any query the getters return the last stored values, or
 * "" when a key is absent. setCurrentCity must run first on an instance: it sets mLocateId, which
 * is never cached. setCurrentWeatherInfo then selects rows by that id and writes all fields back
 * to the cache.
 */
package com.oppo.alarmclock.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Time;

public class Weather {
    
    private static final String ATTENT_CITY_URL = "content://com.oppo.weather.provider.data/attent_city";
    private static final String WEATHER_INFO_URL = "content://com.oppo.weather.provider.data/weather_info";
    
    private static final String _ID = "_id";
    
    private static final String CITY_NAME = "city_name";
    private static final String CITY_NAME_EN = "city_name_en";
    private static final String CITY_NAME_TW = "city_name_tw";
    private static final String CITY_CODE = "city_code";
    private static final String UPDATE_TIME = "update_time";
    private static final String LOCATION = "location";
    
    private static final String CITY_ID = "city_id";
    private static final String DATE = "date";
    private static final String CURRENT_WEATHER = "current_weather";
    private static final String CURRENT_TEMP = "current_temp";
    private static final String CURRENT_WIND_DIRECT = "current_wind_direct";
    private static final String CURRENT_WIND_POWER = "current_wind_power";
    private static final String CURRENT_HUMIDITY = "current_humidity";
    private static final String CURRENT_UV_DESC = "current_uv_desc";
    private static final String DAY_TEMP = "day_temp";
    private static final String NIGHT_TEMP = "night_temp";
    
    /**
     * Projections for the two queries. Column order does not matter, because every value is read
     * through getColumnIndex.
     */
    public static final String [] ATTENT_CITY_COLUMNS = { _ID, CITY_NAME, CITY_NAME_EN, CITY_NAME_TW, CITY_CODE, UPDATE_TIME, LOCATION };
    public static final String [] WEATHER_INFO_COLUMNS = { CITY_ID, DATE, CURRENT_WEATHER, CURRENT_TEMP, CURRENT_WIND_DIRECT, CURRENT_WIND_POWER, CURRENT_HUMIDITY, CURRENT_UV_DESC, DAY_TEMP, NIGHT_TEMP };
    
    /**
     * mLocateId keeps this value until setCurrentCity reads a row, so a weather query made before
     * that uses the selection city_id=-1.
     */
    private static final int ID_INVALID = -1;
    
    private static final String TAG = "ClockTAG Weather";
    
    /* AttentCity variable */
    private int mLocateId = ID_INVALID;
    private String mCityName;
    private String mCityNameEn;
    private String mCityNameTw;
    private String mUpdateTime;
    
    /* WeatherInfo variable */
    private String mCurrentWeather;
    private String mCurrentTemp;
    private String mCurrentWindDirect;
    private String mCurrentWindPower;
    private String mCurrentHumidity;
    private String mCurrentUvDesc;
    private String mDayTemp;
    private String mNightTemp;
    
    /**
     * Only restores the cached values; no provider query happens here.
     */
    public Weather(Context context) {
        restoreWeatherInfo(context);
    }
    
    /**
     * Queries for rows whose location column is "1" and takes the first one returned. Only when
     * that query gives a null cursor does it retry with no selection and take the first of all
     * rows. An empty but non-null cursor leaves every field unchanged.
     */
    public void setCurrentCity(Context context) {
        Log.i(TAG,"setCurrentCity");
        // Query attent_city
        Uri uri = Uri.parse(ATTENT_CITY_URL);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, ATTENT_CITY_COLUMNS, "location=\"" + "1" + "\"", null, null);
        if(cursor == null) {
            Log.d(TAG,"cursor == null");
            // Fallback query with no filter; the first row of the whole table is used.
            cursor = resolver.query(uri, ATTENT_CITY_COLUMNS, null, null, null);
            if (cursor == null) {
                Log.w(TAG,"error: cursor == null return");
            } else {
                if (cursor.moveToFirst()) {
                    mLocateId = cursor.getInt(cursor.getColumnIndex(_ID));
                    mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
                    mCityNameEn = cursor.getString(cursor.getColumnIndex(CITY_NAME_EN));
                    mCityNameTw = cursor.getString(cursor.getColumnIndex(CITY_NAME_TW));
                    String updateTime = cursor.getString(cursor.getColumnIndex(UPDATE_TIME));
                    // update_time holds epoch milliseconds as text. A non-numeric or null value
                    // makes Long.valueOf throw NumberFormatException out of this method before
                    // mUpdateTime is set.
                    mUpdateTime = getFormatTime(Long.valueOf(updateTime));
                }
                cursor.close();
            }
        } else {
            Log.d(TAG,"cursor.getCount(): " + cursor.getCount());
            if (cursor.moveToFirst()) {
                mLocateId = cursor.getInt(cursor.getColumnIndex(_ID));
                mCityName = cursor.getString(cursor.getColumnIndex(CITY_NAME));
                mCityNameEn = cursor.getString(cursor.getColumnIndex(CITY_NAME_EN));
                mCityNameTw = cursor.getString(cursor.getColumnIndex(CITY_NAME_TW));
                String updateTime = cursor.getString(cursor.getColumnIndex(UPDATE_TIME));
                mUpdateTime = getFormatTime(Long.valueOf(updateTime));
            }
            cursor.close();
        }
    }
    
    /**
     * Needs mLocateId from setCurrentCity on the same instance. Copies the eight weather columns
     * of the first row whose date falls on today's local calendar day. If no row matches, the
     * fields keep their previous values. A null cursor skips both the update and the store.
     */
    public void setCurrentWeatherInfo(Context context) {
        Log.i(TAG,"setCurrentWeatherInfo");
        Log.d(TAG,"mLocateId: " + mLocateId);
        // Query weather info
        Uri uri = Uri.parse(WEATHER_INFO_URL);
        ContentResolver resolver = context.getContentResolver();
        // The selection is built by concatenation; for example, id 7 gives "city_id=7".
        Cursor cursor = resolver.query(uri, WEATHER_INFO_COLUMNS, CITY_ID + "=" + mLocateId, null, null);
        if(cursor != null) {
            Log.d(TAG,"cursor.getCount(): " + cursor.getCount());
            
            // Both sides go through getFormatMonthDay, so the match compares year, month and day
            // in the default time zone and ignores the time of day.
            String currentDate = getFormatMonthDay(System.currentTimeMillis());
            Log.d(TAG,"currentDate: " + currentDate);
            
            // A fresh cursor sits before the first row, so moveToNext visits each row from the
            // first. The break stops at the first date match.
            while(cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndex(DATE));
                String fomateDate = getFormatMonthDay(Long.valueOf(date));
                Log.d(TAG,"fomateDate: " + fomateDate);
                
                if(currentDate.equals(fomateDate)) {
                    mCurrentWeather = cursor.getString(cursor.getColumnIndex(CURRENT_WEATHER));
                    mCurrentTemp = cursor.getString(cursor.getColumnIndex(CURRENT_TEMP));
                    mCurrentWindDirect = cursor.getString(cursor.getColumnIndex(CURRENT_WIND_DIRECT));
                    mCurrentWindPower = cursor.getString(cursor.getColumnIndex(CURRENT_WIND_POWER));
                    mCurrentHumidity = cursor.getString(cursor.getColumnIndex(CURRENT_HUMIDITY));
                    mCurrentUvDesc = cursor.getString(cursor.getColumnIndex(CURRENT_UV_DESC));
                    mDayTemp = cursor.getString(cursor.getColumnIndex(DAY_TEMP));
                    mNightTemp = cursor.getString(cursor.getColumnIndex(NIGHT_TEMP));
                    break;
                }
            }
            cursor.close();
            // Runs even when no row matched, so the city fields from setCurrentCity are written
            // together with whatever weather values the fields already held.
            storeWeatherInfo(context);
        }
    }
    
    /**
     * Uses the column-name constants as keys, the same keys restoreWeatherInfo reads. commit
     * writes synchronously on the calling thread.
     */
    private void storeWeatherInfo(Context context) {
        Log.i(TAG,"storeWeatherInfo");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Weather.CITY_NAME, mCityName);
        editor.putString(Weather.CITY_NAME_EN, mCityNameEn);
        editor.putString(Weather.CITY_NAME_TW, mCityNameTw);
        editor.putString(Weather.UPDATE_TIME, mUpdateTime);
        
        editor.putString(Weather.CURRENT_WEATHER, mCurrentWeather);
        editor.putString(Weather.CURRENT_TEMP, mCurrentTemp);
        editor.putString(Weather.CURRENT_WIND_DIRECT, mCurrentWindDirect);
        editor.putString(Weather.CURRENT_WIND_POWER, mCurrentWindPower);
        editor.putString(Weather.CURRENT_HUMIDITY, mCurrentHumidity);
        editor.putString(Weather.CURRENT_UV_DESC, mCurrentUvDesc);
        editor.putString(Weather.DAY_TEMP, mDayTemp);
        editor.putString(Weather.NIGHT_TEMP, mNightTemp);
        editor.commit();
    }
    
    /**
     * A missing key yields "", so on first use every getter returns an empty string.
     */
    private void restoreWeatherInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mCityName = prefs.getString(Weather.CITY_NAME, "");
        mCityNameEn = prefs.getString(Weather.CITY_NAME_EN, "");
        mCityNameTw = prefs.getString(Weather.CITY_NAME_TW, "");
        mUpdateTime = prefs.getString(Weather.UPDATE_TIME, "");
        
        mCurrentWeather = prefs.getString(Weather.CURRENT_WEATHER, "");
        mCurrentTemp = prefs.getString(Weather.CURRENT_TEMP, "");
        mCurrentWindDirect = prefs.getString(Weather.CURRENT_WIND_DIRECT, "");
        mCurrentWindPower = prefs.getString(Weather.CURRENT_WIND_POWER, "");
        mCurrentHumidity = prefs.getString(Weather.CURRENT_HUMIDITY, "");
        mCurrentUvDesc = prefs.getString(Weather.CURRENT_UV_DESC, "");
        mDayTemp = prefs.getString(Weather.DAY_TEMP, "");
        mNightTemp = prefs.getString(Weather.NIGHT_TEMP, "");
    }

    public String getCityName() {
        return mCityName;
    }

    public String getCityNameEn() {
        return mCityNameEn;
    }

    public String getCityNameTw() {
        return mCityNameTw;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getCurrentWeather() {
        return mCurrentWeather;
    }

    public String getCurrentTemp() {
        return mCurrentTemp;
    }

    public String getCurrentWindDirect() {
        return mCurrentWindDirect;
    }

    public String getCurrentWindPower() {
        return mCurrentWindPower;
    }

    public String getCurrentHumidity() {
        return mCurrentHumidity;
    }

    public String getCurrentUvDesc() {
        return mCurrentUvDesc;
    }

    public String getDayTemp() {
        return mDayTemp;
    }

    public String getNightTemp() {
        return mNightTemp;
    }
    
    /**
     * Time.month is zero-based, hence the +1. The parts are not zero-padded, so month index 2 and
     * monthDay 5 end in "-3-5". The result is only compared for equality with another value built
     * the same way.
     */
    private String getFormatMonthDay(long milliseconds) {
        Time t = new Time();
        t.set(milliseconds);
        return t.year + "-" + (t.month + 1) + "-" + t.monthDay;
    }
    
    /**
     * Same unpadded date with the time appended; for example, hour 9, minute 5 and second 0 end in
     * "-9:5:0". This string is cached and returned by getUpdateTime.
     */
    private String getFormatTime(long milliseconds) {
        Time t = new Time();
        t.set(milliseconds);
        return t.year + "-" + (t.month + 1) + "-" + t.monthDay + "-" + t.hour + ":" + t.minute + ":" + t.second;
    }
}
