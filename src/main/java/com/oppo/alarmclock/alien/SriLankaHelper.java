/*
 * Overrides CountryHelper's region and city hooks with the code LK and a fixed three-city list.
 * Both constructors forward their arguments unchanged.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class SriLankaHelper extends CountryHelper {
    private static final String TAG = "SriLankaHelper";

    public SriLankaHelper(Context context) {
        super(context);
    }

    public SriLankaHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "LK";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Returns a newly built list on every call, ordered Colombo, New York, Hong Kong, each
        // with its IANA time zone ID.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Colombo", "Asia/Colombo", "C284"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }

}
