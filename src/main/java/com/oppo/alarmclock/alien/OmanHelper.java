/*
 * Gives CountryHelper the region code OM and a default city list through two overrides. The
 * constructors add no logic of their own.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class OmanHelper extends CountryHelper {

    public OmanHelper(Context context) {
        super(context);
    }

    public OmanHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "OM";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Builds a new list per call. Muscat comes first, followed by New York and Hong Kong, each
        // with an IANA zone ID.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Muscat", "Asia/Muscat", "C126"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }

}
