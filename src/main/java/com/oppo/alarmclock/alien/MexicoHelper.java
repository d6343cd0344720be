/*
 * Overrides CountryHelper's region and default-city hooks with the code MX and a fixed three-city
 * list. Both constructors simply delegate to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class MexicoHelper extends CountryHelper {
    private static final String TAG = "MexicoHelper";

    public MexicoHelper(Context context) {
        super(context);
    }

    public MexicoHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "MX";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Each call builds its own list in the order Mexico City, New York, Hong Kong, and each
        // entry pairs a display name with an IANA zone ID.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Mexico City", "America/Mexico_City", "C73"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }

}
