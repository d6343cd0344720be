/*
 * Supplies the DK region's city data to CountryHelper. getLocalCities gives three fixed entries,
 * and getLocalRegion returns DK, the same code that makes the factory choose this class.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class DanmarkHelper extends CountryHelper  {
    private static final String TAG = "DanmarkHelper";

    public DanmarkHelper(Context context) {
        super(context);
    }

    public DanmarkHelper(Context context, int currentId) {
        super(context, currentId);
    }
    /**
     * Each entry is a name, a time zone ID and a C-prefixed id, and a new list is built on every
     * call.
     */
    @Override
    protected ArrayList<CityObj> getLocalCities() {
        ArrayList<CityObj> cities;
        cities = new ArrayList<CityObj>();
        cities.add(new CityObj("Copenhagen", "Europe/Copenhagen", "C170"));
        cities.add(new CityObj("New York", "America/New_York", "C78"));
        cities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return cities;
    }

    @Override
    protected String getLocalRegion() {
        return "DK";
    }

}
