/*
 * Overrides two CountryHelper hooks so that the region code is MM and the default cities form a
 * fixed list of three. The constructors only call the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class MyanmarHelper extends CountryHelper {
    private static final String TAG = "MyanmarHelper";

    public MyanmarHelper(Context context) {
        super(context);
    }

    public MyanmarHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "MM";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // A fresh list is built each time, ordered Rangoon, New York, Hong Kong. The second
        // CityObj argument is an IANA time zone ID.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Rangoon", "Asia/Rangoon", "C130"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
