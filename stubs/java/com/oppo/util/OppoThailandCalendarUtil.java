// Stand-in for the phone framework's date-format helper for regions outside China: DateFormat.format with
// every digit given as an ASCII digit.
package com.oppo.util;

import android.text.format.DateFormat;

public class OppoThailandCalendarUtil {

    public static class OppoAndroidDateFormat {

        public static CharSequence oppoFormat(CharSequence inFormat, long inTimeInMillis) {
            CharSequence formatted = DateFormat.format(inFormat, inTimeInMillis);
            StringBuilder sb = new StringBuilder(formatted.length());
            for (int i = 0; i < formatted.length(); i++) {
                char c = formatted.charAt(i);
                int digit = Character.digit(c, 10);
                sb.append(digit >= 0 ? (char) ('0' + digit) : c);
            }
            return sb.toString();
        }
    }
}
