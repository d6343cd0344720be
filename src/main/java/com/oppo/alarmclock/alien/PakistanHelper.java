/*
 * Overrides CountryHelper's region and default-city hooks, returning the code PK and a fixed
 * three-city list. Both constructors delegate unchanged to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class PakistanHelper extends CountryHelper {

    private static final String TAG = "PakistanHelper";

    public PakistanHelper(Context context) {
        super(context);
    }

    public PakistanHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "PK";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Every call returns a new list: Islamabad with the Asia/Karachi zone ID first, then New
        // York and Hong Kong.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Islamabad", "Asia/Karachi", "C271"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }

}
