/*
 * Gives CountryHelper the region code US and a default city list: New York and Los Angeles, plus a
 * third city picked from the raw offset of the device's default time zone. The constructors only
 * forward their arguments to the superclass.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class UnuseHelper extends CountryHelper {
    private static final String TAG = "ThaiHelper";

    public UnuseHelper(Context context) {
        super(context);
    }

    public UnuseHelper(Context context, int sortType) {
        super(context, sortType);
    }

    @Override
    protected String getLocalRegion() {
        return "US";
    }

    @Override
    protected ArrayList<CityObj> getLocalCities() {
        // Both fixed cities are added before the zone check, so the list always starts with New
        // York and then Los Angeles.
        ArrayList<CityObj> defaultCities = new ArrayList<CityObj>();
        defaultCities.add(new CityObj("New York", "America/New_York", "C78"));
        defaultCities.add(new CityObj("Los Angeles", "America/Los_Angeles", "C67"));
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();
        String id = tz.getID();
        // If the zone ID is null, no third city is added and the list keeps two entries.
        if (id != null) {
            // raw UTC offset in whole hours picks the third city
            switch (tz.getRawOffset() / 3600000) {
                // Offsets of -12 to -10 hours add Honolulu. The division truncates toward zero, so
                // -9.5 hours (-34200000 ms) becomes -9 and adds Anchorage.
                case -12:
                case -11:
                case -10:
                    defaultCities.add(new CityObj("Honolulu", "Pacific/Honolulu", "C209"));
                    break;
                case -9:
                    defaultCities.add(new CityObj("Anchorage", "America/Anchorage", "C29"));
                    break;
                // Because getRawOffset excludes daylight saving, Denver still yields -7 in summer.
                case -7:
                    defaultCities.add(new CityObj("Salt Lake City", "America/Denver", "C229"));
                    break;
                // All other offsets land here, including -8, -5 and +8 hours, so each of them adds
                // Chicago.
                default:
                    defaultCities.add(new CityObj("Chicago", "America/Chicago", "C40"));
                    break;
            }
        }
        return defaultCities;
    }
}
