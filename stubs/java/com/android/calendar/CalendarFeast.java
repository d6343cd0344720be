// Stand-in for the phone calendar's holiday table: China's statutory days off (public holidays with the
// official bridge days and the weekends joined to them) in 2014 and 2015, the years the app offers the setting.
package com.android.calendar;

import java.util.GregorianCalendar;

public class CalendarFeast {

    // year, then pairs {first day off as MMDD, number of days}
    private static final int[][] DAYS_OFF = {
        {2014, 101, 1, 131, 7, 405, 3, 501, 3, 531, 3, 906, 3, 1001, 7},
        {2015, 101, 3, 218, 7, 404, 3, 501, 3, 620, 3, 903, 3, 926, 2, 1001, 7},
    };

    // 1 if the day (yearDay 0-based, as Time.yearDay) is a statutory day off, else 0.
    public static int getGvFeast2(int yearDay, int year) {
        for (int[] row : DAYS_OFF) {
            if (row[0] != year) {
                continue;
            }
            for (int i = 1; i < row.length; i += 2) {
                int first = new GregorianCalendar(year, row[i] / 100 - 1, row[i] % 100).get(GregorianCalendar.DAY_OF_YEAR) - 1;
                if (yearDay >= first && yearDay < first + row[i + 1]) {
                    return 1;
                }
            }
        }
        return 0;
    }
}
