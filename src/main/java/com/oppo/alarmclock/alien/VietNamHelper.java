/*
 * Supplies a Vietnam region code and a fixed default city list to the CountryHelper base, passing
 * the context and optional sort type straight through either constructor.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class VietNamHelper extends CountryHelper {
    private static final String TAG = "ThaiHelper";

    public VietNamHelper(Context context) {
        super(context);
    }

    public VietNamHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "VN";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Each call builds a new list, so a caller that changes it does not affect later calls.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Hanoi", "Asia/Bangkok", "C266"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }

}
