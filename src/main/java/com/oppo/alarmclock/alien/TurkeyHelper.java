/*
 * Provides CountryHelper with the region code TR and three default cities via two overrides. Both
 * constructors forward unchanged to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class TurkeyHelper extends CountryHelper {
    private static final String TAG = "TurkeyHelper";

    public TurkeyHelper(Context context) {
        super(context);
    }

    public TurkeyHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "TR";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // A fresh list is returned per call, with Istanbul first, then New York and Hong Kong, so
        // callers own the list they receive.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Istanbul", "Europe/Istanbul", "C175"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
