/*
 * Supplies the IN region's city data to CountryHelper: Delhi, New York and Hong Kong, with IN as
 * the region code.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class IndiaHelper extends CountryHelper   {
    private static final String TAG = "IndiaHelper";

    public IndiaHelper(Context context) {
        super(context);
    }

    public IndiaHelper(Context context, int currentId) {
        super(context, currentId);
    }
    /**
     * Delhi is listed with the Asia/Kolkata zone ID, and the list is rebuilt on every call.
     */
    @Override
    protected ArrayList<CityObj> getLocalCities() {
        ArrayList<CityObj> cities;
        cities = new ArrayList<CityObj>();
        cities.add(new CityObj("Delhi", "Asia/Kolkata", "C258"));
        cities.add(new CityObj("New York", "America/New_York", "C78"));
        cities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return cities;
    }

    @Override
    protected String getLocalRegion() {
        return "IN";
    }

}
