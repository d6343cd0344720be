/*
 * Supplies the region code NG and a three-city default list to CountryHelper by overriding two
 * hooks. Both constructors pass their arguments straight through to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class NigeriaHelper extends CountryHelper {
    private static final String TAG = "NigeriaHelper";

    public NigeriaHelper(Context context) {
        super(context);
    }

    public NigeriaHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "NG";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Each call creates a new list in the fixed order Lagos, New York, Hong Kong, so callers
        // may modify it freely.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Lagos", "Africa/Lagos", "C21"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }

}
