package com.oppo.alarmclock.utils;

import android.content.Context;
import android.media.AudioManager;

import com.oppo.alarmclock.R;

public class ClockUtils
{

    public static int MAX_RING_VOLUME = -1;
    // 默认闹钟音量比例
    public static final float DEFAULT_RING_VOLUME_RATE = 0.75F;
    public static int DEFAULT_RING_VOLUME = -1;

    public static void init(Context context)
    {
        AudioManager audioManager = (AudioManager)context
                .getSystemService(Context.AUDIO_SERVICE);
        MAX_RING_VOLUME = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_ALARM);
        DEFAULT_RING_VOLUME = (int)(DEFAULT_RING_VOLUME_RATE * MAX_RING_VOLUME);
    }

    public static boolean isCmccVersion(Context context)
    {
        return context.getPackageManager().hasSystemFeature(
                "oppo.cmcc.optr");
    }

    public static int getDefaultAlarmNameId(Context context, String currentName)
    {
        int defaultId = -1;
        if (currentName != null)
        {
            String[] alls = context.getResources().getStringArray(
                    R.array.all_default_alarm_names);
            for (int i = 0; i < alls.length; i++)
            {
                String name = alls[i];
                if (currentName.equals(name))
                {
                    defaultId = i;
                    break;
                }
            }
            Log.d("gwb", "gwbzg, defaultId = " + defaultId);
            // 取余
            return defaultId % 3;
        }
        return -1;
    }

    /**
     * 
     * The most simple way to find the greatest common divisor is to use Euclid’s algorithm.
     */
    public static int getCommonDivisor(int x, int y)
    {
        if (x < y)
        {
            int t = y;
            y = x;
            x = t;
        }

        int r = 0;
        while ((r = x % y) != 0)
        {
            x = y;
            y = r;
        }

        return y;
    }

    /**
     * returns String after the last '/' char. If the URL ends with the '/' char, returns the empty
     * String Does not handle the query part and the fragment part of the URL
     */
    public static String getLastPathSegment(String fileUrl)
    {
        String lastPathSegment = null;
        int lastSlash = fileUrl.lastIndexOf('/');
        if (lastSlash > -1)
        {
            lastPathSegment = fileUrl.substring(lastSlash + 1, fileUrl.length());
        }

        if (lastPathSegment == null)
        {
            lastPathSegment = "";
        }
        return lastPathSegment;
    }
}
