/*
 * Gives CountryHelper the region code KW and three default cities by overriding two hooks, and
 * passes both constructors' arguments unchanged to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class KuwaitHelper extends CountryHelper {

    public KuwaitHelper(Context context, int sortType) {
        super(context, sortType);
    }

    public KuwaitHelper(Context context) {
        super(context);
    }

    @Override
    protected String getLocalRegion() {
        return "KW";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // A fresh list is built on each call. The local city comes first, then New York and Hong
        // Kong, and each second argument is an IANA time zone ID.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("Kuwait", "Asia/Kuwait", "C123"));
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return defaultCities;
    }
}
