/*
 * Wraps android.util.Log so that each call is forwarded only when its priority reaches a
 * threshold. A static initializer picks that threshold once, from two system properties. When
 * either property reads "true", every level is printed and development mode stays on. Otherwise
 * only warnings and errors pass, and isDevelopMode returns false. Overloads without a tag log
 * under the shared TAG.
 */
package com.oppo.alarmclock.utils;

import android.os.SystemProperties;

public class Log
{
    private static final String TAG = "ClockTAG AlarmClock"; // Tag 带 ClockTAG 标示，用于识别为闹钟日志

    /**
     * These numbers equal android.util.Log's priority constants. A call prints only when level <=
     * its own priority, so with level WARN (5) the v, d and i calls are dropped.
     */
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;

    /**
     * The static block below runs after this initializer and always assigns level, so this
     * starting value never governs output.
     */
    private static int level = Log.VERBOSE;

    private static boolean isDevolopMode = true;
    /**
     * Either property equal to "true", ignoring case, keeps full logging. An unset property reads
     * as an empty string and so falls to the WARN branch.
     */
    static
    {
        // 版本开发期的log要保持显示
        String qeOff = SystemProperties.get("persist.sys.assert.panic");
        String qeOffMtk = SystemProperties.get("persist.sys.assert.enable");
        // Goes straight to android.util.Log, so this line prints whatever level ends up being
        // chosen.
        android.util.Log.i("LogMsg", qeOff + " mtk " + qeOffMtk);
        if ("true".equalsIgnoreCase(qeOff) || "true".equalsIgnoreCase(qeOffMtk))
        {
            level = Log.VERBOSE;
        }
        else
        {
            level = Log.WARN;
            isDevolopMode = false;
        }
    }

    /**
     * 是否处于开发模式，true表示开发模式
     */
    public static boolean isDevelopMode()
    {
        return isDevolopMode;
    }

    public static void v(String tag, String msg)
    {
        if (level <= VERBOSE)
            android.util.Log.v(tag, msg);
    }

    /**
     * This and the other tag-less overloads log under TAG, whose ClockTAG prefix marks entries as
     * clock logs.
     */
    public static void v(String msg)
    {
        if (level <= VERBOSE)
            android.util.Log.v(TAG, msg);
    }

    public static void d(String tag, String msg)
    {
        if (level <= DEBUG)
            android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr)
    {
        if (level <= DEBUG)
            android.util.Log.d(tag, msg, tr);
    }

    public static void d(String msg)
    {
        if (level <= DEBUG)
            android.util.Log.d(TAG, msg);
    }

    public static void i(String tag, String msg)
    {
        if (level <= INFO)
            android.util.Log.i(tag, msg);
    }

    public static void i(String msg)
    {
        if (level <= INFO)
            android.util.Log.i(TAG, msg);
    }

    public static void w(String tag, String msg)
    {
        if (level <= WARN)
            android.util.Log.w(tag, msg);
    }

    public static void w(String msg)
    {
        if (level <= WARN)
            android.util.Log.w(TAG, msg);
    }

    public static void e(String tag, String msg)
    {
        if (level <= ERROR)
            android.util.Log.e(tag, msg);
    }

    public static void e(String msg)
    {
        if (level <= ERROR)
            android.util.Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr)
    {
        if (level <= ERROR)
            android.util.Log.e(TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        if (level <= ERROR)
            android.util.Log.e(tag, msg, tr);
    }
}
