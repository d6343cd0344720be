// Stand-in for the phone's weather app library: reads the main city's weather from the weather app's
// provider (content://com.oppo.weather.provider.data, tables attent_city and weather_info) and tells a
// listener when that data or the time changes. Without the provider it gives no weather (null).
package com.oppo.weather.logics;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.Calendar;

public class WeatherMainViewLogic {

    private static final Uri DATA_URI = Uri.parse("content://com.oppo.weather.provider.data");
    private static final Uri ATTENT_CITY_URI = Uri.withAppendedPath(DATA_URI, "attent_city");
    private static final Uri WEATHER_INFO_URI = Uri.withAppendedPath(DATA_URI, "weather_info");

    private final Context mContext;
    private WeatherInfoListener mListener;
    private ContentObserver mObserver;
    private BroadcastReceiver mTimeReceiver;

    public WeatherMainViewLogic(Context context) {
        mContext = context;
    }

    public void setOnWeatherInfoListener(WeatherInfoListener listener) {
        mListener = listener;
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onWeatherInfoChange();
        }
    }

    /** The located city (location=1), else the first attended city; today's weather, else the latest. */
    public CityWeatherInfo getMainCityWeatherInfo() {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = resolver.query(ATTENT_CITY_URI, null, "location=?", new String[] { "1" }, "_id");
        if (c != null && c.getCount() == 0) {
            c.close();
            c = resolver.query(ATTENT_CITY_URI, null, null, null, "_id");
        }
        if (c == null) {
            return null;
        }
        CityWeatherInfo info = new CityWeatherInfo();
        long cityId;
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            cityId = c.getLong(c.getColumnIndexOrThrow("_id"));
            info.mCityName = c.getString(c.getColumnIndexOrThrow("city_name"));
            info.mCountryName = c.getString(c.getColumnIndexOrThrow("country_name"));
        } finally {
            c.close();
        }

        c = resolver.query(WEATHER_INFO_URI, null, "city_id=?", new String[] { String.valueOf(cityId) },
                "date DESC");
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            int dateIndex = c.getColumnIndexOrThrow("date");
            Calendar today = Calendar.getInstance();
            Calendar day = Calendar.getInstance();
            do {
                day.setTimeInMillis(c.getLong(dateIndex));
                if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                    break;
                }
            } while (c.moveToNext());
            if (c.isAfterLast()) {
                c.moveToFirst();
            }
            info.mWeatherName = c.getString(c.getColumnIndexOrThrow("current_weather"));
            info.mCurrentTemp = c.getString(c.getColumnIndexOrThrow("current_temp"));
            info.mDayTemp = c.getString(c.getColumnIndexOrThrow("day_temp"));
            info.mNightTemp = c.getString(c.getColumnIndexOrThrow("night_temp"));
            info.mWeatherType = c.getInt(c.getColumnIndexOrThrow("weather_type"));
            info.mDayTime = c.getInt(c.getColumnIndexOrThrow("is_day_time")) != 0;
            info.mCentigrade = c.getInt(c.getColumnIndexOrThrow("is_centigrade")) != 0;
        } finally {
            c.close();
        }
        return info;
    }

    public void registerContentObserver(Handler handler) {
        if (mObserver != null) {
            return;
        }
        mObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                notifyListener();
            }
        };
        mContext.getContentResolver().registerContentObserver(DATA_URI, true, mObserver);
    }

    public void unregisterContentObserver() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    public void registerTimeChange() {
        if (mTimeReceiver != null) {
            return;
        }
        mTimeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyListener();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mContext.registerReceiver(mTimeReceiver, filter);
    }

    public void unregisterTimeChange() {
        if (mTimeReceiver != null) {
            mContext.unregisterReceiver(mTimeReceiver);
            mTimeReceiver = null;
        }
    }
}
