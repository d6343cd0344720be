/*
 * Returns the AM or PM marker for a time, either forced by the caller's flag or read from a
 * Calendar. The text comes from the default locale's DateFormatSymbols, with a plain AM/PM
 * fallback.
 */
package com.oppo.alarmclock.alien;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class Utils {

    /**
     * Any flag other than AM or PM, including AUTO, makes the marker follow the calendar.
     */
    public static final int AUTO = -1;

    /**
     * AM and PM also serve as indexes into the marker array and equal Calendar.AM and Calendar.PM.
     */
    public static final int AM = 0;

    public static final int PM = 1;

    public static String getAMPM(Calendar c, int ampm) {
        return getLocalAMPM(c, ampm);
    }

    private static String getLocalAMPM(Calendar c, int ampm) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] ampmStr = symbols.getAmPmStrings();
        // Guards against a null or short array before indexes 0 and 1 are read.
        if (ampmStr == null || ampmStr.length < 2) {
            ampmStr = new String[] {"AM", "PM"};
        }
        switch (ampm) {
            case AM:
                return ampmStr[AM];
            case PM:
                return ampmStr[PM];
            default:
                if (isMorning(c)) {
                    return ampmStr[AM];
                }
                return ampmStr[PM];
        }
    }

    private static String getCommonAMPM(Calendar c, int ampm) {
        switch (ampm) {
            case AM:
                return "AM";
            case PM:
                return "PM";
            default:
                if (isMorning(c)) {
                    return "AM";
                }
                return "PM";
        }
    }

    /**
     * For example, a calendar set to 15:00 has AM_PM equal to PM, so this returns false and the PM
     * marker is used.
     */
    private static boolean isMorning(Calendar c) {
        // A null calendar stands for the current time in the default zone.
        if (c == null) {
            c = Calendar.getInstance();
        }
        if (c.get(Calendar.AM_PM) == Calendar.AM) {
            return true;
        }
        return false;
    }
}
