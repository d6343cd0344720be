/*
 * Overrides two CountryHelper hooks to return the region code SA and a three-city default list.
 * The constructors pass their context and optional sort type straight through.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class SaudiAbrabiaHelper extends CountryHelper {
    private static final String TAG = "SaudiAbrabiaHelper";

    public SaudiAbrabiaHelper(Context context) {
        super(context);
    }

    public SaudiAbrabiaHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "SA";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Each call creates its own list, Riyadh first, then New York and Hong Kong. The second
        // argument of each entry is an IANA zone ID.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Riyadh", "Asia/Riyadh", "C131"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
