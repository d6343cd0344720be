package com.oppo.alarmclock.alien;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders cities by name with the collator of the current locale.
 */
public class CityNameComparator implements Comparator<CityObj> {

    private final Collator mCollator = Collator.getInstance();

    public CityNameComparator() {
    }

    @Override
    public int compare(CityObj c1, CityObj c2) {
        return mCollator.compare(c1.mCityName == null ? "" : c1.mCityName,
                c2.mCityName == null ? "" : c2.mCityName);
    }
}
