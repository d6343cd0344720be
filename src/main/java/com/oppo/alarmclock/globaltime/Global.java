/*
 * Holds the contract for the cities content provider: its URI, column names, row filters, sort
 * orders and a fixed projection. GLOBALTIME_QUERY_COLUMNS and the *_INDEX constants must stay in
 * the same order, because callers read cursors by position. CONTENT_URI is not final, because the
 * static block may replace it when the class loads.
 */
package com.oppo.alarmclock.globaltime;

import android.net.Uri;
import android.os.SystemProperties;
import android.provider.BaseColumns;

public class Global {
    public static boolean DEBUG = true;
    public static class Columns implements BaseColumns {
        /**
         * Not final, because the static block below may replace it depending on the region
         * property.
         */
        public static Uri CONTENT_URI = Uri
                .parse("content://com.oppo.alarmclock.globaltime/cities");

        public static final String ID_CITY = "idCity";

        public static final String LONGITUDE = "longitude";

        public static final String LATITUDE = "latitude";

        public static final String FIRST_SPELL = "fisrtSpell";

        public static final String FULL_SPELL = "fullSpell";

        public static final String ZH_NAME = "zhName";

        public static final String RAW_OFFEST = "rawOffest";

        public static final String FLAG = "flag";

        public static final String SORTORDER2 = "sortOrder2";

        public static final String FLAG2 = "flag2";

        public static final String TW_NAME = "twName";

        public static final String EN_NAME = "enName";

        public static final String POS = "pos";

        /**
         * Matches rows whose flag column is 1.
         */
        public static final String WHERE_ENABLED = FLAG + "=1";

        /**
         * Matches rows whose flag2 column is 1. CitySelect lists these rows and sets flag2 to 0
         * when deleting.
         */
        public static final String WHERE_SELECTED = FLAG2 + "=1";

        public static final String DEFAULT_SORT_ORDER = POS + " ASC";

        public static final String SELECTED_SORT_ORDER = SORTORDER2 + " ASC";

        public static final String ID_DESC_SORT_ORDER = _ID + " DESC";

        /**
         * The position of each column here must equal its *_INDEX constant. For example,
         * CitySelect reads index 4 as idCity.
         */
        static final String[] GLOBALTIME_QUERY_COLUMNS = new String[] {
                _ID, // 0
                EN_NAME, // 1
                ZH_NAME, // 2
                TW_NAME, // 3
                ID_CITY, // 4
                RAW_OFFEST, // 5
                LATITUDE, // 6
                LONGITUDE, // 7
                FIRST_SPELL, // 8
                FULL_SPELL, // 9
                FLAG, // 10
                FLAG2, // 11
                SORTORDER2, // 12
                POS // 13
        };
        public static final int GLOBALTIME_ID_INDEX = 0;
        public static final int GLOBALTIME_EN_NAME_INDEX = 1;
        public static final int GLOBALTIME_ZH_NAME_INDEX = 2;
        public static final int GLOBALTIME_TW_NAME_INDEX = 3;
        public static final int GLOBALTIME_ID_CITY_INDEX = 4;
        public static final int GLOBALTIME_RAW_OFFEST_INDEX = 5;
        public static final int GLOBALTIME_LATITUDE_INDEX = 6;
        public static final int GLOBALTIME_LONGITUDE_INDEX = 7;
        public static final int GLOBALTIME_FIRST_SPELL_INDEX = 8;
        public static final int GLOBALTIME_FULL_SPELL_INDEX = 9;
        public static final int GLOBALTIME_FLAG_INDEX = 10;
        public static final int GLOBALTIME_FLAG2_INDEX = 11;
        public static final int GLOBALTIME_SORTORDER2_INDEX = 12;
        public static final int GLOBALTIME_POS_INDEX = 13;

        static {
            // Outside the CN region the cities come from a separate provider
            String region = SystemProperties.get("persist.sys.oppo.region", "CN");
            // The property defaults to "CN" when unset and is compared ignoring case, so "cn" also
            // keeps the default URI.
            if(!region.equalsIgnoreCase("CN"))
            {
                CONTENT_URI = Uri
                .parse("content://com.oppo.alarmclock.alien.globaltime/cities");
            }
        }
    }
}
