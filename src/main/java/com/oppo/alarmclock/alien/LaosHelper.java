/*
 * Overrides two CountryHelper hooks to supply the region code LA and a fixed default city list.
 * Both constructors only forward their arguments to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class LaosHelper extends CountryHelper {
    private static final String TAG = "LaosHelper";

    public LaosHelper(Context context) {
        super(context);
    }

    public LaosHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "LA";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Each call returns a new list holding Bangkok, New York and Hong Kong in that order, with
        // IANA time zone IDs as the second arguments.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Bangkok", "Asia/Bangkok", "C106"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
