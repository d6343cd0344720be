package com.oppo.alarmclock.Timer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import com.oppo.alarmclock.utils.Log;
import com.oppo.media.MediaFile;

public class TimerAlarm {
	public static final String TIMER_ALERT_ACTION = "oppo.intent.action.TIMER.ALERT";
	public static final String TIMER_KLAXON = "oppo.intent.action.TIMER_ALERT_SERVICE";
	public static final String TIMER_ALERT_TYPE = "timer_Alert_Type";
    public static final String TIMER_STOP_TIMER = "com.oppo.alarmclock.Timer.STOP_TIMER";
	public static final String TIMER_RINGTONE_URI = "timer_ringtone_uri";
	public static final String TIMER_DEFAULT = RingtoneManager.getDefaultUri(
			RingtoneManager.TYPE_ALARM).toString();
	public static final String TIMER_NAME = "timer_name";
	public static final String TIMER_INDEX = "timer_index";
	public static final String TIMER_SILENT = "silent";
    public static final String  TIMER_RING_TITLE= "timer_ring_title";
    public static final String FORCE_CLOSE_ALL_PROCESS = "android.intent.action.FORCE_CLOSE_ALL_PROCESS";

	private static String TAG = "ClockTAG TimerAlarm";

	/**
	 * Get alarm alert type.
	 * 
	 * @param context
	 * @return alert type value
	 */
	public static int getAlertType(Context context) {
		int value = 0;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					TIMER_ALERT_TYPE, Context.MODE_PRIVATE);
			value = sp.getInt(TIMER_ALERT_TYPE, 0x2);
		}

		return value;
	}

	/**
	 * Save the alert type value to share preference.
	 * 
	 * @param context
	 * @param alertType
	 */
	public static void saveAlertType(Context context, int alertType) {
		SharedPreferences sp = context.getSharedPreferences(TIMER_ALERT_TYPE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(TIMER_ALERT_TYPE, alertType);
		editor.commit();
	}

	/**
	 * Get ringtone uri from preference
	 * 
	 * @param context
	 *            context
	 * @return uri string
	 */
	public static String getUri(Context context) {
		String result = null;
		SharedPreferences sp = context.getSharedPreferences(TIMER_RINGTONE_URI,
				Context.MODE_PRIVATE);
		result = sp.getString(TIMER_RINGTONE_URI, getAlarmDefaultUri(context).toString());
		return result;
	}
	
	/**
	 * Get alarm uri from preference.
	 * 
	 * @param context
	 *            context
	 * @return uri
	 */
	public static Uri getTimerAlarmUri(Context context) {
		String uriString = null;
		Uri uri = null;
		SharedPreferences sp = context.getSharedPreferences(TIMER_RINGTONE_URI,
				Context.MODE_PRIVATE);
		uriString = sp.getString(TIMER_RINGTONE_URI, getAlarmDefaultUri(context).toString() != null?getAlarmDefaultUri(context).toString():"");
		// The user may have chosen the "Silent" ringtone.
		if (uriString != null && !uriString.equals(TIMER_SILENT) && !uriString.equals("")) {
			if (uriString.equals(TIMER_DEFAULT)) {
				uri = getAlarmDefaultUri(context);
			} else {
				uri = Uri.parse(uriString);
			}
		} else {
			Log.d(TAG, "getTimerAlarmUri() uriString: TIMER_SILENT");
		}

		return uri;
	}
	
	public static Uri getAlarmDefaultUri(Context context){
		 RingtoneManager ringtoneManager = new RingtoneManager(context);
		 ringtoneManager.setType(RingtoneManager.TYPE_ALARM);

		 Uri defaultUri = MediaFile.getDefaultAlarmUri(context);
		 if(null != defaultUri && defaultUri.toString().startsWith("content://media/internal")){
			 Log.d(TAG, "getAlarmDefaultUri() defaultUri: " + defaultUri);
		 }else {
			 defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		 }

		 return defaultUri;
	}

	/**
	 * Save ringtone uri to preference
	 * 
	 * @param context
	 *            context
	 * @param uri
	 *            you want to save uri
	 */
	public static void saveUri(Context context, String uri) {
		Log.i(TAG, "in savauri(), uri = " + uri);
		if (uri != null) {
			SharedPreferences sp = context.getSharedPreferences(
					TIMER_RINGTONE_URI, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(TIMER_RINGTONE_URI, uri);
			editor.commit();
		}
	}
   
	/**
	 * Get ringtone title from preference.
	 * 
	 * @param context
	 *            context
	 * @return ringtone title
	 */
    public static String getRingTitle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TIMER_RINGTONE_URI,
                Context.MODE_PRIVATE);
        return sp.getString(TIMER_RING_TITLE, null);
    }
    
    /**
     * Save ringtone title to preference.
     * 
     * @param context
     *            context
     * @param title
     *            title post to be saved
     */
    public static void saveRingTitle(Context context, String title)
    {
        SharedPreferences sp = context.getSharedPreferences(TIMER_RINGTONE_URI,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TIMER_RING_TITLE, title);
        editor.commit();
    }
}
