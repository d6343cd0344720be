// Stand-in for the phone's weather app's data provider (authority com.oppo.weather.provider.data):
// tables attent_city and weather_info in an in-memory SQLite database. Not part of the clock app's
// manifest; a run registers it with Robolectric.setupContentProvider(WeatherDataProvider.class,
// "com.oppo.weather.provider.data") and inserts rows.
package com.oppo.weather.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class WeatherDataProvider extends ContentProvider {

    private static final String AUTHORITY = "com.oppo.weather.provider.data";

    private static final int ATTENT_CITY = 1;

    private static final int WEATHER_INFO = 2;

    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURLMatcher.addURI(AUTHORITY, "attent_city", ATTENT_CITY);
        sURLMatcher.addURI(AUTHORITY, "weather_info", WEATHER_INFO);
    }

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        switch (sURLMatcher.match(uri)) {
            case ATTENT_CITY:
                return "attent_city";
            case WEATHER_INFO:
                return "weather_info";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = mOpenHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // no name: an in-memory database
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE attent_city (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "city_name TEXT, " +
                    "city_name_en TEXT, " +
                    "city_name_tw TEXT, " +
                    "city_code TEXT, " +
                    "country_name TEXT, " +
                    "location INTEGER DEFAULT 0, " +
                    "update_time INTEGER DEFAULT 0" +
                    ");");
            db.execSQL("CREATE TABLE weather_info (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "city_id INTEGER, " +
                    "date INTEGER, " +
                    "current_weather TEXT, " +
                    "current_temp TEXT, " +
                    "current_wind_direct TEXT, " +
                    "current_wind_power TEXT, " +
                    "current_humidity TEXT, " +
                    "current_uv_desc TEXT, " +
                    "day_temp TEXT, " +
                    "night_temp TEXT, " +
                    "weather_type INTEGER DEFAULT 0, " +
                    "is_day_time INTEGER DEFAULT 1, " +
                    "is_centigrade INTEGER DEFAULT 1" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
