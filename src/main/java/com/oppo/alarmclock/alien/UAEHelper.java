/*
 * Supplies the region code AE and a fixed three-city default list to CountryHelper through two
 * overridden hooks. The constructors add no logic.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class UAEHelper extends CountryHelper {
    private static final String TAG = "UAEHelper";

    public UAEHelper(Context context) {
        super(context);
    }

    public UAEHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "AE";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Each call creates a new list ordered Dubai, New York, Hong Kong, with IANA time zone IDs
        // as the second arguments.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Dubai", "Asia/Dubai", "C111"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
