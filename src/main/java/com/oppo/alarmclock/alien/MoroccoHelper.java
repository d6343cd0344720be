/*
 * Provides CountryHelper with the region code MA and a fixed list of default cities through two
 * overrides. The constructors forward their context and optional sort type unchanged.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class MoroccoHelper extends CountryHelper {
    private static final String TAG = "MoroccoHelper";

    public MoroccoHelper(Context context) {
        super(context);
    }

    public MoroccoHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "MA";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Returns a new list on every call: Casablanca first, then New York and Hong Kong, each
        // with its IANA time zone ID.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Casablanca", "Africa/Casablanca", "C8"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
