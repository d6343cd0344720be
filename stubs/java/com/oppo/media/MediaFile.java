// Stand-in for the phone framework's media-file helper: the phone's default alarm sound.
package com.oppo.media;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

public class MediaFile {

    // The alarm sound chosen in the phone's settings, else the settings' default-alarm uri; never null.
    public static Uri getDefaultAlarmUri(Context context) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        return uri != null ? uri : Settings.System.DEFAULT_ALARM_ALERT_URI;
    }
}
