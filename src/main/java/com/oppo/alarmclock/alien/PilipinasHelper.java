/*
 * Provides CountryHelper with the region code PH and three default cities through two overridden
 * hooks. The constructors only forward their arguments.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class PilipinasHelper extends CountryHelper {
    private static final String TAG = "PilipinasHelper";

    public PilipinasHelper(Context context) {
        super(context);
    }

    public PilipinasHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "PH";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // A new list is built on each call in the order Manila, New York, Hong Kong, each entry
        // carrying an IANA time zone ID.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Manila", "Asia/Manila", "C125"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
