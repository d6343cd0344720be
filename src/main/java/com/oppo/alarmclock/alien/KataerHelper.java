/*
 * Supplies the QA region's city data to CountryHelper: Doha, New York and Hong Kong, with QA as
 * the region code.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class KataerHelper extends CountryHelper   {
    private static final String TAG = "KataerHelper";

    public KataerHelper(Context context) {
        super(context);
    }

    public KataerHelper(Context context, int currentId) {
        super(context, currentId);
    }
    /**
     * The local entry uses the Asia/Riyadh zone ID and the id C255, and the list is rebuilt on
     * every call.
     */
    @Override
    protected ArrayList<CityObj> getLocalCities() {
        ArrayList<CityObj> cities;
        cities = new ArrayList<CityObj>();
        cities.add(new CityObj("Doha", "Asia/Riyadh", "C255"));
        cities.add(new CityObj("New York", "America/New_York", "C78"));
        cities.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
        return cities;
    }

    @Override
    protected String getLocalRegion() {
        return "QA";
    }


}
