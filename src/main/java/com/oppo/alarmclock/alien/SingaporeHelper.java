/*
 * Gives CountryHelper the region code SG and a fixed list of default cities via two overrides.
 * Both constructors delegate to the superclass with no extra work.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class SingaporeHelper extends CountryHelper {
    private static final String TAG = "SingaporeHelper";

    public SingaporeHelper(Context context) {
        super(context);
    }

    public SingaporeHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "SG";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // A fresh list is returned per call in the order Singapore, New York, Hong Kong, so edits
        // by callers never leak into later calls.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Singapore", "Asia/Singapore", "C135"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }

}
