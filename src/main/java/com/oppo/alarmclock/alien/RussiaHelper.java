/*
 * Supplies CountryHelper with the region code RU and a fixed default city list by overriding two
 * hooks. Both constructors just call the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class RussiaHelper extends CountryHelper {
    private static final String TAG = "RussiaHelper";

    public RussiaHelper(Context context) {
        super(context);
    }

    public RussiaHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "RU";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Unlike most neighbouring helpers, the third city here is London rather than Hong Kong.
        // Each call returns a fresh list ordered Moscow, New York, London.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Moscow", "Europe/Moscow", "C184"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("London", "Europe/London", "C178"));
        return defaultCities;
    }
}
