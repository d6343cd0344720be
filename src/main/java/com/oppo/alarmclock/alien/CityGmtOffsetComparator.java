/*
 * Sorts cities by their GMT offset at one instant, from west to east, with ties broken by
 * CityNameComparator.
 */
package com.oppo.alarmclock.alien;

import java.util.Comparator;
import java.util.TimeZone;

/**
 * Orders cities by their current GMT offset, then by name.
 */
public class CityGmtOffsetComparator implements Comparator<CityObj> {

    private final CityNameComparator mNameComparator = new CityNameComparator();
    /**
     * Taken once, so every comparison in a sort uses the same instant and a daylight saving change
     * cannot reorder cities mid-sort.
     */
    private final long mNow = System.currentTimeMillis();

    public CityGmtOffsetComparator() {
    }

    @Override
    public int compare(CityObj c1, CityObj c2) {
        int offset1 = TimeZone.getTimeZone(c1.mTimeZone).getOffset(mNow);
        int offset2 = TimeZone.getTimeZone(c2.mTimeZone).getOffset(mNow);
        if (offset1 != offset2) {
            return offset1 < offset2 ? -1 : 1;
        }
        return mNameComparator.compare(c1, c2);
    }
}
