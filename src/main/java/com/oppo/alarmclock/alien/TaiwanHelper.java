/*
 * Gives CountryHelper the region code TW and three fixed default cities by overriding two hooks.
 * Both constructors only delegate to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class TaiwanHelper extends CountryHelper {
    private static final String TAG = "TaiwanHelper";

    public TaiwanHelper(Context context) {
        super(context);
    }

    public TaiwanHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "TW";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Here the third city is Tokyo instead of Hong Kong. Each call returns a fresh list
        // ordered Taipei, New York, Tokyo.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Taipei", "Asia/Taipei", "C136"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Tokyo", "Asia/Tokyo", "C139"));
        return defaultCities;
    }

}
