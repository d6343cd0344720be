/*
 * Supplies the US region's city data to CountryHelper. The list holds two fixed cities plus a
 * third picked from the raw offset of the device's default time zone, and the region code is US.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class EnglishHelper extends CountryHelper {
    private static final String TAG = "EnglishHelper";

    public EnglishHelper(Context context) {
        super(context);
    }

    public EnglishHelper(Context context, int currentId) {
        super(context, currentId);
    }

    /**
     * Hours come from integer division of the raw offset in milliseconds, which ignores daylight
     * saving and truncates toward zero. For example, -25,200,000 ms gives -7 and picks Salt Lake
     * City, and -34,200,000 ms (-9.5 h) gives -9 and picks Anchorage. Offsets of -10 to -12 give
     * Honolulu, and every other offset, including all positive ones, gives Chicago.
     */
    @Override
    protected ArrayList<CityObj> getLocalCities() {
        ArrayList<CityObj> cities;
        cities = new ArrayList<CityObj>();
        cities.add(new CityObj("New York", "America/New_York", "C78"));
        cities.add(new CityObj("Los Angeles", "America/Los_Angeles", "C67"));
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        String str = tz.getID();
        if (str != null) {
            int offsetHours = tz.getRawOffset() / (1000 * 60 * 60);
            switch (offsetHours) {
                case -9:
                    cities.add(new CityObj("Anchorage", "America/Anchorage", "C29"));
                    break;
                case -7:
                    cities.add(new CityObj("Salt Lake City", "America/Denver", "C229"));
                    break;
                case -12:
                case -11:
                case -10:
                    cities.add(new CityObj("Honolulu", "Pacific/Honolulu", "C209"));
                    break;
                default:
                    cities.add(new CityObj("Chicago", "America/Chicago", "C40"));
                    break;
            }
        }
        return cities;
    }

    @Override
    protected String getLocalRegion() {
        return "US";
    }
}
