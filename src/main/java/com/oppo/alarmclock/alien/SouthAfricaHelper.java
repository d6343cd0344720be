/*
 * Provides the region code ZA and three default cities to CountryHelper by overriding two hooks.
 * The constructors do nothing but forward to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class SouthAfricaHelper extends CountryHelper {
    private static final String TAG = "SouthAfricaHelper";

    public SouthAfricaHelper(Context context) {
        super(context);
    }

    public SouthAfricaHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "ZA";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Each call builds a new list. Cape Town comes first with the Africa/Johannesburg zone ID,
        // followed by New York and Hong Kong.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Cape Town", "Africa/Johannesburg", "C270"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
