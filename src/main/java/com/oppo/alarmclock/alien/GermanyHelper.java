/*
 * Supplies the DE region's city data to CountryHelper: Berlin, New York and Hong Kong, with DE as
 * the region code.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class GermanyHelper extends CountryHelper  {
    private static final String TAG = "GermanyHelper";

    public GermanyHelper(Context context) {
        super(context);
    }

    public GermanyHelper(Context context, int currentId) {
        super(context, currentId);
    }
    /**
     * The list is rebuilt on each call, so callers may change it without affecting later results.
     */
    @Override
    protected ArrayList<CityObj> getLocalCities() {
        ArrayList<CityObj> cities;
        cities = new ArrayList<CityObj>();
        cities.add(new CityObj("Berlin", "Europe/Berlin", "C164"));
        cities.add(new CityObj("New York", "America/New_York", "C78"));
        cities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return cities;
    }

    @Override
    protected String getLocalRegion() {
        return "DE";
    }

}
