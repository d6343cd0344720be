/*
 * Supplies CountryHelper with the region code SE and a default city list through two overridden
 * hooks. The constructors simply call the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class SwedenHelper extends CountryHelper {
    private static final String TAG = "SwedenHelper";

    public SwedenHelper(Context context) {
        super(context);
    }

    public SwedenHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "SE";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // A new list is made per call, holding Stockholm, New York and Hong Kong in that order
        // with IANA zone IDs.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Stockholm", "Europe/Stockholm", "C195"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
