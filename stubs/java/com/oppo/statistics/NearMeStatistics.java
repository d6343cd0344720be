// Stand-in for the phone maker's usage statistics service: records nothing.
package com.oppo.statistics;

import android.content.Context;

public class NearMeStatistics {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onUserAction(Context context, int eventId) {
    }
}
