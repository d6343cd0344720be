/*
 * Supplies CountryHelper with the region code MY and a three-city default list through two
 * overridden hooks. The constructors do nothing beyond calling the matching superclass
 * constructor.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class MalaysiaHelper extends CountryHelper {
    private static final String TAG = "MalaysiaHelper";

    public MalaysiaHelper(Context context) {
        super(context);
    }

    public MalaysiaHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "MY";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // A new list is created per call, so changing it does not affect later calls. The order is
        // Kuala Lumpur, New York, Hong Kong.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Kuala Lumpur", "Asia/Kuala_Lumpur", "C122"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
