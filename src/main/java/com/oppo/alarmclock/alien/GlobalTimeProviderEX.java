/*
 * Content provider that turns city lists from a CountryHelper into cursor rows and passes city
 * edits back to it. The helper is built lazily through CountryHelperFactory and kept in the
 * countryHelper field. Both query and update replace it when it is missing or reports a language
 * or region change. query chooses between all cities, a search result and getCities according to a
 * few fixed selection strings. update adds, removes or reorders a city by the number in an _id=
 * selection.
 */
package com.oppo.alarmclock.alien;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class GlobalTimeProviderEX extends ContentProvider {
    private static final int CITIES = 0x01;
    private static final int NOWCITIES = 0x02;
    private static final String TAG = "GlobalTimeProviderEX";
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Shared by query and update and kept across calls until a rebuild is triggered.
     */
    CountryHelper countryHelper = null;

    static {
        sURLMatcher.addURI("com.oppo.alarmclock.alien.globaltime", "cities", CITIES);
        sURLMatcher.addURI("com.oppo.alarmclock.alien.globaltime", "cities/#", NOWCITIES);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOr) {
        Log.i("haoran", "query----haoran=" + selection);
        ArrayList<ArrayList> result = new ArrayList<ArrayList>();
        String search = null;
        if (countryHelper == null || countryHelper.isLanguageChanged()
                || countryHelper.isRegionChanged()) {
            Log.i("haoran", "---------------------------------------");
            countryHelper = CountryHelperFactory.getInstance(getContext(), 0);
        }
        // The search text is pulled out before spaces are removed, so a term keeps its inner
        // spaces. For example, '%New York%' becomes New York: the text between the first pair of
        // single quotes, with every % removed.
        if (selection != null) {
            if (selection.contains("LIKE") || selection.contains("like")) {
                int start = selection.indexOf('\'');
                int end = -1;
                if (start != -1) {
                    end = selection.indexOf('\'', start + 1);
                }
                if (start != -1 && end != -1) {
                    search = selection.substring(start + 1, end).replaceAll("%", "");
                }
            }
            // Spaces are stripped so that the comparisons below accept flag = 0 as well as flag=0.
            selection = selection.replaceAll(" ", "");
        }
        ArrayList<CityObj> cities;
        // Null, empty or exactly flag=0 returns the full list, and flag=1 alone returns getCities.
        // A flag=0 selection with LIKE and a quoted term runs a search, and anything else yields
        // an empty cursor.
        if (selection == null || selection.equals("") || selection.equals("flag=0")) {
            cities = countryHelper.getAllCities();
        } else if (selection.contains("flag=0")
                && (selection.contains("LIKE") || selection.contains("like"))) {
            int start = selection.indexOf('\'');
            int end = -1;
            if (start != -1) {
                end = selection.indexOf('\'', start + 1);
            }
            // The quotes are checked again on the space-free string; without a closed pair there
            // is no search term.
            if (start == -1 || end == -1) {
                return new ArrayListCursor(projection, result);
            }
            selection = search;
            Log.i("haoran", "search==" + selection);
            cities = countryHelper.getSearchCities(selection);
        } else if (selection.equals("flag=1")) {
            cities = countryHelper.getCities();
        } else {
            return new ArrayListCursor(projection, result);
        }
        if (cities == null || cities.size() == 0) {
            return new ArrayListCursor(projection, result);
        }
        int i = 0;
        for (CityObj city : cities) {
            // Unnamed cities are skipped before i is incremented, so the last column counts only
            // the rows actually emitted.
            if (city.mCityName == null) {
                continue;
            }
            // One row per named city; the running index is the last column
            ArrayList<Object> row = new ArrayList<Object>();
            // Ids have the form C plus digits, so C78 becomes 78; the same number comes back as
            // _id in update.
            row.add(Integer.parseInt(city.mCityId.substring(1)));
            row.add(city.mCityName);
            row.add(city.mCityName);
            row.add(city.mCityName);
            row.add(city.mTimeZone);
            row.add(0);
            row.add(0f);
            row.add(0f);
            row.add("");
            row.add("");
            row.add(0);
            row.add(0);
            row.add(0);
            row.add(i++);
            result.add(row);
        }
        return new ArrayListCursor(projection, result);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // With spaces removed, _id = 78 reads _id=78, and substring(4) leaves 78, which is turned
        // back into the helper's key C78.
        selection = selection.replaceAll(" ", "");
        if (countryHelper == null || countryHelper.isLanguageChanged()
                || countryHelper.isRegionChanged()) {
            countryHelper = CountryHelperFactory.getInstance(getContext(), 0);
        }
        if (selection.contains("_id=")) {
            Integer id = Integer.parseInt(selection.substring(4));
            // flag takes precedence over pos. A flag of 1 adds the city, 0 removes it and other
            // values do nothing, while pos is read only when flag is absent.
            if (values.getAsInteger("flag") != null) {
                if (values.getAsInteger("flag") == 1) {
                    countryHelper.addCity("C" + id);
                } else if (values.getAsInteger("flag") == 0) {
                    countryHelper.removeCity("C" + id);
                }
            } else if (values.getAsInteger("pos") != null) {
                int pos = values.getAsInteger("pos");
                Log.i("haoran", "pos==" + pos);
                Log.i("haoran", "id==" + id);
                countryHelper.resort(pos, "C" + id);
            }
        }
        return 0;
    }
}
