/*
 * Keeps the alarm and snooze tables of a content provider in step with the system AlarmManager,
 * and supplies the time arithmetic for both. Calls such as the addAlarm variants, setAlarm,
 * enableAlarm, deleteAlarm and saveSnoozeAlert end in setNextAlert. setNextAlert takes the soonest
 * pending snooze from enableSnoozeAlert and the soonest enabled alarm from calculateNextAlert,
 * then either schedules the earlier one through enableAlert or, when neither exists, cancels both
 * broadcasts and clears the status-bar flag. Times come from calculateAlarm, which works in whole
 * minutes and shifts "now" back by the shared static expiredAlarmTimeThreshold, so an alarm that
 * has just passed can still count as due. The nearest scheduled alarm and alert time, and the last
 * alert time of each alarm, are kept in two SharedPreferences files.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.calendar.CalendarFeast;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The Alarms provider supplies info about Alarm Clock settings
 */
public class Alarms {
    private static final String TAG = "ClockTAG Alarms";
    /**
     * A constant true, so every if (DEBUG) logging branch in this class runs.
     */
    private static final boolean DEBUG = true;

    public static int mLastAlarmId = -1;

    /**
     * Action of the broadcast that enableAlert schedules and disableAlert cancels; the cancel
     * works because it rebuilds intents with this action and the same request codes 0 and 1.
     */
    public static final String ALARM_ALERT_ACTION = "com.oppo.alarmclock.alarmclock.ALARM_ALERT";

    public static final String ALARM_KILLED = "com.oppo.alarmclock.alarmclock.alarm_killed";

    public static final String ALARM_KILLED_TIMEOUT = "alarm_killed_timeout";

    public static final String ALARM_KILLED2 = "com.oppo.alarmclock.alarmclock.alarm_killed2";

    public static final String ALARM_TO_STOP = "com.oppo.alarmclock.alarmclock.alarm_to_stop"; 
    public static final String CLEAR_NOTIFICATION = "com.oppo.alarmclock.alarmclock.clear_notification";
    public static final String CANCEL_SNOOZE = "com.oppo.alarmclock.alarmclock.cancel_snooze";
    /**
     * Written to the alert column instead of a ringtone URI when an alarm is silent and has no
     * alert URI.
     */
    public static final String ALARM_ALERT_SILENT = "silent";

    public static final String ALARM_START = "com.oppo.alarmclock.alarmclock.ALARM_START";
	public static final String ALARM_STOPED = "com.oppo.alarmclock.alarmclock.ALARM_STOPED";
    public static final String ALARM_GO_STOP = "com.oppo.alarmclock.alarmclock.ALARM_GO_STOP";

    public static final String ALARM_GO_SNOOZE = "com.oppo.alarmclock.alarmclock.ALARM_GO_SNOOZE";
    public static final String ALARM_SNOOZED = "com.oppo.alarmclock.alarmclock.ALARM_SNOOZED";
    public static final String ALARM_ID = "alarm_id";

    // This extra is the raw Alarm object data.
    public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";

    // This extra is the Alarm object.
    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

    // Day and time formats
    private static final String DM24 = "E k:mm";
    private static final String DM12 = "E h:mm aa";

    /**
     * Two-digit hour and minute pattern where kk runs from 1 to 24 rather than 0 to 23.
     */
    final static String M24 = "kk:mm";

    // For alarm snooze time
    static final String PREF_SNOOZE_ID = "snooze_id";
    static final String PREF_SNOOZE_TIME = "snooze_time";
    
    /**
     * Keys in the nearest_alarm_info file: the id and stored time of the alarm that enableAlert
     * last scheduled, and the trigger time handed to AlarmManager before DELAY_TIME is added.
     */
    private static final String KEY_NEAREST_ALARM_ID = "nearest_alarm_id";
    private static final String KEY_NEAREST_ALARM_TIME = "nearest_alarm_time"; 
    private static final String KEY_NEAREST_ALERT_TIME = "nearest_alert_time";
   
    // Lets alarms that have just passed still go off
    private static long expiredAlarmTimeThreshold = 0;
    /**
     * Four minutes; the window enableExpiredAlarms uses to treat a passed alarm as still due, and
     * the threshold it sets for a moment while it recomputes repeating alarms.
     */
    private static final long EXPIRED_TIME = 4*60*1000;
    /**
     * Two seconds added to every AlarmManager trigger time in enableAlert; the nearest alert time
     * stored in preferences leaves it out.
     */
    private static final long DELAY_TIME = 2*1000;

    /**
     * The first file holds the last alert time of each alarm under keys "id" plus the alarm id;
     * the second holds the nearest scheduled alarm.
     */
    private static final String PRE_ALERT_ALARM_PREFERENCES = "PreAlertAlarm";
    private static final String NEAREST_ALARM_PREFERENCES = "nearest_alarm_info";

    /**
     * Creates a new alarm set to the current time.
     */
    public static Uri addAlarm(ContentResolver contentResolver) {
        if(DEBUG) Log.i(TAG, "addAlarm contentResolver");
        // Only hour and minutes are supplied, so every other column takes the provider's default,
        // and no alert is rescheduled here.
        ContentValues values = new ContentValues();
        // Set defaultvalue.
        Calendar c = Calendar.getInstance();
        values.put("hour", c.get(Calendar.HOUR_OF_DAY));
        values.put("minutes", c.get(Calendar.MINUTE));
        // Insert into the database
        Uri uri = contentResolver.insert(Alarm.Columns.CONTENT_URI, values);
        return uri;
    }

    /**
     * A convenience method to set an alarm in the Alarms
     * content provider.
     *
     * @return Uri of the inserted alarm.
     */
    public static Uri addAlarm(Context context,
    		ContentResolver contentResolver,
            boolean enabled,
            int hour,
            int minutes,
            Alarm.DaysOfWeek daysOfWeek,
            int vibrate,
            String message,
            int soonzeItem,
            String alert,
            String ringName,
            int volume,
            String background){
		// Delegates to the full overload with deleteAfterUse set to 0.
		return addAlarm(context,
            	contentResolver,
                	enabled,
                	hour,
                	minutes,
                	daysOfWeek,
                	vibrate,
                	message,
                	soonzeItem,
                	alert,
                	ringName,
                	volume,
                	background, 0);
	}

    public static void addAlarmAndEnable(Context context, Alarm alarm, boolean enable) {
        ContentValues values = new ContentValues();
		
        // Copies every field of alarm, including its stored time and deleteAfterUse, but not its
        // id, so the provider assigns a new row id.
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        values.put("alarmtime", alarm.time);
        values.put("daysofweek", alarm.daysOfWeek.getCoded());

        values.put("alerttype", alarm.alertType);
        values.put("message", alarm.label);

        // A silent alarm with no URI stores the ALARM_ALERT_SILENT marker; on the other branch
        // alarm.alert must be non-null, because toString is called on it.
        if (alarm.silent && alarm.alert == null) {
            values.put("alert", ALARM_ALERT_SILENT);
        } else {
            values.put("alert", alarm.alert.toString());
        }
        
        values.put("snooze", alarm.soonzeItem);
        values.put("ringName", alarm.ringName);
        values.put("volume", alarm.volume);
        values.put("backGround", alarm.backGround);
        values.put("deleteAfterUse", alarm.deleteAfterUse);
        
        // The URI from the insert is dropped, so a caller cannot learn the new row id from this
        // method; rescheduling happens only when enable is true.
        context.getContentResolver().insert(Alarm.Columns.CONTENT_URI, values);
        if (enable) {
            setNextAlert(context);
        }
    }

    
    /**
     * Inserts a row from explicit field values, always runs setNextAlert afterwards, and returns
     * the provider URI of the new row.
     */
    public static Uri addAlarm(Context context,
    		ContentResolver contentResolver,
            boolean enabled,
            int hour,
            int minutes,
            Alarm.DaysOfWeek daysOfWeek,
            int vibrate,
            String message,
            int soonzeItem,
            String alert,
            String ringName,
            int volume,
            String background,
            int deleteAfterUse) {
         if(DEBUG) Log.i(TAG, "addAlarm specific");
         ContentValues values = new ContentValues();
         long time = 0;
         // Only one-time alarms, with no repeat day, store a concrete alarmtime; repeating ones
         // store 0 and get their next time computed in calculateNextAlert. Example: hour 7,
         // minutes 30 created at 08:00 stores tomorrow 07:30 in epoch milliseconds.
         if (!daysOfWeek.isRepeatSet()) {//one time alarm
             time = calculateAlarm(hour, minutes, daysOfWeek).getTimeInMillis();
        }
             values.put("enabled", enabled ? 1 : 0);
             values.put("hour", hour);
             values.put("minutes", minutes);
             values.put("alarmtime", time);
             values.put("daysofweek", daysOfWeek.getCoded());
             // The vibrate argument is stored in the alerttype column.
             values.put("alerttype", vibrate);
             values.put("message", message);
             values.put("alert", alert);
             values.put("snooze", soonzeItem);
             values.put("ringName", ringName);
             values.put("volume", volume);
             values.put("backGround", background);
             values.put("deleteAfterUse", deleteAfterUse);
             // Insert into the database
             Uri uri = contentResolver.insert(Alarm.Columns.CONTENT_URI, values);
             setNextAlert(context);
             return uri;
    }
    /**
     * Removes an alarm and its associate snooze items from the Alarms content provider.
     * @param context The context for receiver
     * @param alarmId The id of the alarm item to be deleted
     */
    public static void deleteAlarm(Context context, int alarmId) {
    	if(DEBUG) Log.i(TAG, "deleteAlarm");
        ContentResolver contentResolver = context.getContentResolver();

        // Disable snooze and the alarm before deleting the alarm.
        Alarms.disableSnoozeAlert(context, alarmId);
        // By this point disableSnoozeAlert has removed the snooze row, cancelled notification id
        // alarmId, broadcast CANCEL_SNOOZE and run setNextAlert once while the alarm row still
        // existed.
        Uri uri = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId);
        // The id in the URI selects the row, so the empty where clause removes just that one; the
        // following setNextAlert reschedules without it, or cancels the alert when nothing is
        // left.
        contentResolver.delete(uri, "", null);

        setNextAlert(context);
    }
    
    /**
     * Queries all alarms
     * @return cursor over all alarms
     */
    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {

        // Every row whether enabled or not, ordered by hour and then minutes, both ascending.
        return contentResolver.query(
                Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
                null, null, "hour,minutes ASC");

    }
    public static Cursor getAlarmsEnableOrderCursor(ContentResolver contentResolver) {

        // Same as getAlarmsCursor with enabled DESC as a third sort key, so among alarms with
        // equal hour and minutes the enabled ones come first.
        return contentResolver.query(
                Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
                null, null, "hour,minutes ASC,enabled DESC");
    }
    
    /**
     * Queries enabled alarms
     * @return cursor over enabled alarms
     */
    private static Cursor getFilteredAlarmsCursor(
            ContentResolver contentResolver) {
        // Only rows whose enabled column is 1, in no set order, so callers scan every row to find
        // a minimum or maximum.
        return contentResolver.query(
                Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
                "enabled=1", null, null);
    }

    /**
     * Return an Alarm object representing the alarm id in the database.
     * Returns null if no alarm exists.
     */
    public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
        // The id is appended to the content URI, so the query targets a single row and only the
        // first one read is used.
        Cursor cursor = contentResolver.query(
                ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
                Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
        Alarm alarm = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                alarm = new Alarm(cursor);
                if (DEBUG) Log.v(TAG, "getAlarm() alarmId = " + alarmId + " alarm.alert = " + alarm.alert);
            }
            // The cursor is closed whether or not a row was found; a missing row or a null cursor
            // both give null.
            cursor.close();
        }
        return alarm;
    }

    /**
     * Return an Alarm object representing the alarm id in the intent.
     * Returns null if no alarm exists.
     */
   public static Alarm getAlarmFromIntent(Intent intent) {
        // A Parcelable extra under ALARM_INTENT_EXTRA wins; setAlarmToIntent and goAlertDirect
        // write only ALARM_RAW_DATA, so their intents always take the fallback below.
        Alarm alarm = intent.getParcelableExtra(ALARM_INTENT_EXTRA);
        if (alarm == null) {
            // Fall back to the raw parcel data
            byte[] data = new byte[]{};
            // The bytes must have come from Alarm.writeToParcel, because they are read back with
            // Alarm.CREATOR from the start of the parcel.
            data = intent.getByteArrayExtra(ALARM_RAW_DATA);
            if (data != null) {
                Parcel in = Parcel.obtain();
                in.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data, so it is moved back
                // to 0 before the Alarm is created.
                in.setDataPosition(0);
                alarm = Alarm.CREATOR.createFromParcel(in);
            }
        }
        return alarm;
    }

   public static void setAlarmToIntent(Alarm alarm,Intent intent) {
	   // setFlags replaces any flags already on the intent with FLAG_INCLUDE_STOPPED_PACKAGES, so
	   // the broadcast also reaches receivers in packages that are in the stopped state.
	   intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
       // Store the alarm as raw parcel data.
       Parcel out = Parcel.obtain();
       alarm.writeToParcel(out, 0);
       out.setDataPosition(0);
       // getAlarmFromIntent reverses this step, rebuilding the Alarm from these bytes.
       intent.putExtra(ALARM_RAW_DATA, out.marshall());
   }
    /**
     * A convenience method to set an alarm in the Alarms
     * content provider.
     */
     public static void setAlarm(Context context,
         int id,
         boolean enabled,
         int hour,
         int minutes,
         Alarm.DaysOfWeek daysOfWeek,
         int vibrate,
         String message,
         int soonzeItem,
         String alert,
         String ringName,
         int volume,
         String background) {
         if(DEBUG) Log.i(TAG, "setAlarm");
         // The 11 is only a capacity hint; twelve columns are put below.
         ContentValues values = new ContentValues(11);
         ContentResolver resolver = context.getContentResolver();
         long time = 0;
         // Set the alarm_time value if this alarm does not repeat. This will be
         // used later to disable expire alarms.
         if (!daysOfWeek.isRepeatSet()) {
             time = calculateAlarm(hour, minutes, daysOfWeek).getTimeInMillis();
         }

         if(DEBUG) Log.d(TAG, "time = " + time);
         if(DEBUG) Log.d(TAG, "id = " + id);

         if (DEBUG) Log.v(TAG, "**  setAlarm * id: " + id +
                 " hour: " + hour + " minutes: " + minutes + " enabled " + enabled +
                 " time: " + time + " alert = " + alert + " ringTitle:"+message+" ringName:"+ringName);

        values.put("enabled", enabled ? 1 : 0);
        values.put("hour", hour);
        values.put("minutes", minutes);
        values.put("alarmtime", time);
        values.put("daysofweek", daysOfWeek.getCoded());
        values.put("alerttype", vibrate);
        values.put("message", message);
        values.put("alert", alert);
        values.put("ringName", ringName);
        values.put("snooze", soonzeItem);
        values.put("volume", volume);
        values.put("backGround", background);
        // Updates the row named by id; deleteAfterUse is not written and keeps its old value, and
        // setNextAlert then reschedules with the new values.
        resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), values, null, null);

        setNextAlert(context);
    }  

     public static void setAlarmAndEnable(Context context, Alarm alarm, boolean enable) {
        ContentValues values = new ContentValues(11);
        // Writes alarm.time as given for a one-time alarm, so the caller must already have set it;
        // rescheduling happens only when enable is true.
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        if (!alarm.daysOfWeek.isRepeatSet()) {//onetime alarm
            values.put("alarmtime", alarm.time);
        } else {
            // Repeating alarms do not keep an alarm time
            values.put("alarmtime", 0);
        }
        values.put("daysofweek", alarm.daysOfWeek.getCoded());
        values.put("alerttype", alarm.alertType);
        values.put("message", alarm.label);
        // Same silent rule as addAlarmAndEnable: the marker is used only when alarm.alert is null,
        // and otherwise alarm.alert must be non-null.
        if (alarm.silent && alarm.alert == null) {
            values.put("alert", ALARM_ALERT_SILENT);
        } else {
            values.put("alert", alarm.alert.toString());
        }
        values.put("ringName", alarm.ringName);
        values.put("snooze", alarm.soonzeItem);
        values.put("volume", alarm.volume);
        values.put("backGround", alarm.backGround);
        // The row is chosen by alarm.id; deleteAfterUse is not written.
        context.getContentResolver().update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values, null, null);
        if (enable) {
            setNextAlert(context);
        }
    }

     public static void enableAlarm(final Context context, final int id, boolean enabled) {
        if(DEBUG) Log.i(TAG, "enableAlarm");
        // The flag is written before rescheduling so that calculateNextAlert reads the new state.
        enableAlarmInternal(context, id, enabled);
        setNextAlert(context);
    }

    public static void enableAlarmInternal(final Context context,
     final int id, boolean enabled){
         Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
         // An unknown id is ignored; nothing is written.
         if(alarm == null) return;
         enableAlarmInternal(context, alarm, enabled);
    }

     /**
     * Updates only the enabled flag of an alarm.
     */
    public static void enableAlarmOn(Context context, int id, boolean enabled) {
       
       if (DEBUG) Log.d(TAG, "enableAlarmOn()");
        ContentResolver resolver = context.getContentResolver();
    
        ContentValues values = new ContentValues(1);

        // The lookup only checks that the row exists; unlike enableAlarmInternal, no alarmtime is
        // recomputed, no snooze is cleared and nothing is rescheduled.
        Alarm alarm = getAlarm(resolver, id);
    
       if (alarm != null) {
       
                   values.put("enabled", enabled ? 1 : 0);
                   resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), values, null, null);
       }
     }

    public static void enableAlarmInternal(final Context context, 
    		final Alarm alarm, boolean enabled) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues(2);
        values.put("enabled", enabled ? 1 : 0);

        if (DEBUG) Log.v(TAG, "vdm:enableAlarmInternal() enabled = " + enabled + ", id = " + alarm.id);
        // Enabling a one-time alarm stores its next occurrence from calculateAlarm; enabling a
        // repeating one stores 0, which calculateNextAlert reads as compute on the fly. Example:
        // enabling a one-time 06:00 alarm at 22:00 stores 06:00 of the next day.
        if(enabled){
            long time = 0;
            if(!alarm.daysOfWeek.isRepeatSet()){
                time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
            }
            values.put("alarmtime", time);
        } else {
			// Drop any pending snooze of this alarm and its notification
			int number = context.getContentResolver().delete(Alarm.Columns_Snooze.CONTENT_URI,
					"_id =" + alarm.id, null);
			// The snooze notification uses the alarm id, so it is cancelled only when a snooze row
			// was actually deleted; disabling leaves alarmtime at its old value.
			if(number > 0) {
				NotificationManager nm = getNotificationManager(context);
				nm.cancel(alarm.id);
			}
        }

        // No setNextAlert here; enableAlarm reschedules after this call, and calculateNextAlert
        // calls this while already inside a scheduling pass.
        resolver.update(ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, 
        		alarm.id), values, null, null);
    }  

    private static NotificationManager getNotificationManager(Context context) {
        return  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Finds the enabled alarm that goes off next. Passed one-time alarms
     * are disabled on the way.
     */
    public static Alarm calculateNextAlert(final Context context) {
        if(DEBUG) Log.i(TAG, "calculateNextAlert");
        Alarm alarm = null;
        // Starting at Long.MAX_VALUE lets the first alarm read always become the candidate; null
        // is returned when no enabled alarm is left.
        long minTime = Long.MAX_VALUE;
        long now = System.currentTimeMillis();
        Cursor cursor = getFilteredAlarmsCursor(context.getContentResolver());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Alarm a = new Alarm(cursor);
                    if (DEBUG) Log.d(TAG, "a.time: " + a.time + " now: " + now
                            + " expiredAlarmTimeThreshold: " + expiredAlarmTimeThreshold);
                    // A stored time of 0, as written for repeating alarms, means the next
                    // occurrence is computed here.
                    if (a.time == 0) {
                        a.time = calculateAlarm(a.hour, a.minutes, a.daysOfWeek).getTimeInMillis();
                    } else {
                        // A stored one-time time older than now minus the threshold is disabled in
                        // the provider and skipped; with a threshold of 0, any past time is
                        // skipped. Example: threshold 240000 ms and stored 07:00: at 07:03 it is
                        // kept, at 07:05 it is disabled.
                        if (a.time < now - expiredAlarmTimeThreshold) {
                            Log.d(TAG, "calculateNextAlert(): id = " + a.id);
                            enableAlarmInternal(context, a, false);
                            continue;
                        }
                        // A stored time that passes the check is still replaced by a fresh
                        // calculateAlarm result, so from here hour, minutes and days alone decide
                        // the time.
                        a.time = calculateAlarm(a.hour, a.minutes, a.daysOfWeek).getTimeInMillis();
                    }

                    // One-time and daily alarms: step back a day while still inside the threshold window
                    if (a.daysOfWeek.getCoded() == 0 || a.daysOfWeek.getCoded() == 127) {
                        // Each pass moves the time back one day while it lies more than 24 hours
                        // after now minus the threshold, so the result stays within one day of
                        // that point; this applies only to codes 0 and 127.
                        while (a.time > now - expiredAlarmTimeThreshold + 24*60*60*1000) {
                            a.time -= 24*60*60*1000;
                        }
                    }

                    // Only while a threshold is set: when the stored last alert time equals this
                    // occurrence and lies strictly between now minus the threshold and now,
                    // is_alert is set so enableAlert will not schedule it again. Example:
                    // threshold 4 minutes and stored 07:00 match at 07:02 but not at 07:05.
                    if (expiredAlarmTimeThreshold != 0) {
                        long preAlertAlarmTime = getPreAlertAlarmTime(context, a.id);
                        if (preAlertAlarmTime != -1 && preAlertAlarmTime == a.time && preAlertAlarmTime < now
                                && preAlertAlarmTime > now - expiredAlarmTimeThreshold) {
                            Log.d(TAG, "alarm has alerted: id = " + a.id + ", time = "
                                    + getFormatTimeString(preAlertAlarmTime));
                            a.is_alert = true;
                        }
                    }

                    // Strict less-than keeps the first of equal times, and the cursor has no
                    // order, so ties fall to whatever order the provider returns.
                    if (a.time < minTime) {
                        minTime = a.time;
                        alarm = a;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return alarm;
    }

    /**
     * Given an alarm in hours and minutes, return a time suitable for
     * setting in AlarmManager.
     */
    public static Calendar calculateAlarm(int hour, int minute,
            Alarm.DaysOfWeek daysOfWeek) {
        if (DEBUG) Log.i(TAG, "calculateAlarm");
        Calendar calendar = Calendar.getInstance();
		long now = System.currentTimeMillis();
        // Now is shifted back by the threshold and floored to the minute before the comparison.
        // Example: threshold 240000 ms and now 07:02:30 give 06:58:00, so a 07:00 alarm is still
        // today; with threshold 0 it moves to tomorrow.
        now = (now-expiredAlarmTimeThreshold)/60000*60000; 
		calendar.setTimeInMillis(now); 
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY); 
        int nowMinute = calendar.get(Calendar.MINUTE);
        if (DEBUG) Log.d(TAG, "now: " + nowHour + ":" + nowMinute + " clock: " + hour + ":" + minute);
        
		// An alarm in the same minute as the adjusted now counts as passed. Example with threshold
		// 0: 07:30 checked at 07:30:45 gives tomorrow 07:30.
		if(hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
			// Calendar.add on DAY_OF_YEAR also carries into month and year, so the last day of a
			// year moves to the first of the next.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			Log.d(TAG,"repeat alarm alert next day");
		}
		
        // Set the calendar to the alarm's hour and minute.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

           if(DEBUG) Log.d(TAG, "kxr now-DAY_OF_YEAR: " + calendar.get(Calendar.DAY_OF_YEAR));
        // Move on to the next day that is repeated.
        int addDays = daysOfWeek.getNextAlarm(calendar);
        // The value from getNextAlarm is used as a day offset from the date chosen above and
        // applied only when positive.
        if (addDays > 0) calendar.add(Calendar.DAY_OF_WEEK, addDays);
        if (DEBUG) Log.v(TAG, "** TIMES * " + calendar.getTimeInMillis() + " hour " + hour +
                 " minute " + minute + " dow " + calendar.get(Calendar.DAY_OF_WEEK) + " from now " + addDays + "");
        return calendar;
    }

    /**
     * Formats the next time of the given alarm with the locale's time format.
     */
    static String formatTime(final Context context,
            final int hour,
            final int minute,
            Alarm.DaysOfWeek daysOfWeek) {
        // Formats the next occurrence from calculateAlarm; only the time part is shown.
        Calendar c = calculateAlarm(hour, minute, daysOfWeek);
        return formatTime(context, c);
    }

    /**
     * Shows the time of a calendar with the locale's time format
     */
    static String formatTime(final Context context,
            final Calendar calendar) {
        // A null calendar gives an empty string; getTimeFormat follows the user's 12 or 24-hour
        // setting.
        String datetime = calendar == null
                ? ""
                : DateFormat.getTimeFormat(context).format(calendar.getTime());
        return datetime;
    }

    /**
     * Shows day and time
     */
    private static String formatDayAndTime(final Context context,
            final Calendar calendar) {
        // The pattern is chosen from the system 12/24-hour setting; E adds the short day name in
        // front of the time.
        String format = get24HourMode(context) ? DM24 : DM12;
        return calendar == null? "" : (String)DateFormat.format(format, calendar);
    }

    /**
     * @param context
     * @return Return whether we are using 24-hour format or not.
     */
    static boolean get24HourMode(final Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }
    
    public static boolean isPowerOffAlarmForQCOM(){
    	boolean ret = false;
    	String mode = SystemProperties.get("ro.boot.mode");
    	Log.d(TAG, "kxr mode1: " + mode);
    	
    	String mode2 = SystemProperties.get("oppo.quickpower.startup");
    	Log.d(TAG, "kxr mode2: " + mode2);
    	
    	// True when either of the two system properties holds the value tested here; any other
    	// value gives false.
    	if(mode.equals("rtc") || mode2.equals("4")){
    		ret = true;
    	}
    	Log.d(TAG, "isPowerOffAlarmForQCOM ret: " + ret);
    	return ret;
    }
    
    public static boolean bootFromPoweroffAlarm(){
        String bootupReason = SystemProperties.get("sys.boot.reason");
        boolean ret = false;
        if(bootupReason != null && bootupReason.equals("1")){//"1" means boot from poweroff alarm.
                ret = true;
        }
        Log.v(TAG,"bootFromPoweroffAlarm ret is " + ret);
        return ret;
    }
    
    /**
     * Disables non-repeating alarms that have passed.
     */
	public static void disableExpiredAlarms(final Context context) {
        Cursor cur = getFilteredAlarmsCursor(context.getContentResolver());
        // Now is floored to the whole minute, matching minute-based alarm times; rows with time 0
        // are repeating alarms and are never disabled here.
        long now = System.currentTimeMillis();
        
        // Alarm is minute based.
		now = now/60000*60000;   

        if (cur.moveToFirst()) {
            do {
                Alarm alarm = new Alarm(cur);

                // Check if alarm has already expired and if so,
                // disable it.
                if (alarm.time != 0 && alarm.time < (now-expiredAlarmTimeThreshold)) {
                    if (DEBUG) Log.v(TAG, "** DISABLE " + alarm.id +" now " + now + " set "
                            + getFormatTimeString(alarm.time));
                    // Disables only and does not reschedule; the threshold lets one-time alarms
                    // that passed within that window stay enabled.
                    enableAlarmInternal(context, alarm, false);
                }
            } while (cur.moveToNext());
        }
        cur.close();
    }


    /**
     * Activates snooze if set, otherwise loads all alarms,
     * activates next alert.
     */
    public static void setNextAlert(final Context context) {
            if(DEBUG) Log.i(TAG, "setNextAlert");
            long now = System.currentTimeMillis();
            // Runs first and schedules the soonest pending snooze itself, returning its time or
            // -1; a snooze that passed beyond the threshold is shown as a notification and also
            // gives -1.
            long time = enableSnoozeAlert(context);
            // Get the next alarm from the db.
            Alarm alarm = calculateNextAlert(context);
            if (DEBUG) {
                String snoozeStr = DateUtils.formatDateTime(context,time,DateUtils.FORMAT_SHOW_TIME);
                Log.d(TAG,"setNextAlert(): snoozeStr---"+snoozeStr);
                if (alarm != null) {
                    String alarmTimeStr = DateUtils.formatDateTime(context,alarm.time,DateUtils.FORMAT_SHOW_TIME);
                    Log.d(TAG,"setNextAlert(): alarmTimeStr---"+alarmTimeStr);
                    Long minTime = Long.MAX_VALUE;
                    if (time == -1) {
                        Log.d(TAG, "Snooze time == -1. ");
                        minTime = Long.valueOf(alarm.time);
                    } else {
                        minTime = Long.valueOf((alarm.time > now && alarm.time < time)?alarm.time:time);
                    }
                }
            }

            Log.d(TAG,
                    "setNextAlert(): enableSnoozeAlert returned time =" + getFormatTimeString(time));

            // The regular alarm is scheduled when no snooze is pending or when it is strictly
            // earlier than the snooze; it uses the same PendingIntents as the snooze, so this
            // replaces the snooze schedule. Example: snooze 07:10 and alarm 07:05 schedule 07:05;
            // alarm 07:10 leaves the snooze.
            if (alarm != null && (alarm.time < time  || time == -1)) {
                Log.d(TAG, "setNextAlert(): alarm.time =" + getFormatTimeString(alarm.time) + ", alarm.id = " + alarm.id);

                enableAlert(context, alarm, alarm.time);
            } else if (alarm == null && time == -1) {
                Log.d(TAG, "setNextAlert(): no snooze alarm and other alarm");
                // No snooze set and no other alarm. Turn it off.
                disableAlert(context);
            }
    }
    
    private static void enableAlert(final Context context,
                final Alarm alarm,
                final long atTimeInMillis) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        long triggerAtTime = atTimeInMillis;
        
        
        if (DEBUG) {
            Log.v(TAG,
                    "** enableAlert id "+ alarm.id + " atTime " + getFormatTimeString(atTimeInMillis)
                    + ", alarm.time:" + alarm.time + ", alarm.vibrate: " + alarm.alertType);

        }

        // Request code 0 with FLAG_UPDATE_CURRENT: each call updates the extras of the one
        // PendingIntent for this action instead of creating another, and disableAlert cancels that
        // same one.
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        setAlarmToIntent(alarm, intent);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A late alert is either postponed or delivered right away
        if (atTimeInMillis < now) {
        	// More than 2 minutes late moves the trigger 3 minutes on, more than 1 minute moves it
        	// 2 minutes on, otherwise the alarm is delivered now through AlarmReceiver and is
        	// still scheduled at the past time. Example: 90 s late becomes atTime plus 120 s, 30 s
        	// after now.
        	long dt = now - atTimeInMillis;
        	Log.d(TAG, "delay to alert: nowTime = "
        			+ getFormatTimeString(now) + ", dt = " + dt);
        	if (dt > 120*1000) {
        		triggerAtTime += 180*1000;
        	} else if (dt > 60*1000) {
        		triggerAtTime += 120*1000;
        	} else {
        		goAlertDirect(context, alarm);
        	}
        	Log.d(TAG, "triggerAtTime:1 " + getFormatTimeString(triggerAtTime));
		}
        
        // Do not set the alert again if this alarm has already rung.
        if(!alarm.is_alert) {
            // The check uses atTimeInMillis, not the adjusted trigger; when it is true, only the
            // plain RTC_WAKEUP alarm with request code 0 is set.
            if(Alarms.IsAlarmInFeastArrange(context, atTimeInMillis)){
                Log.d(TAG,"Alarms.IsAlarmInFeastArrange true, use normal Alarm instead of RTC Alarm");
                am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime+DELAY_TIME,sender);
            } else {
                // Platform specific wake-up alarm types
                if(context.getPackageManager().hasSystemFeature("oppo.hw.manufacturer.mtk")) {
                	Log.d(TAG, "hasSystemFeature --- [oppo.hw.manufacturer.mtk]");
                	am.setExact(8, triggerAtTime+DELAY_TIME, sender);
                } else if(context.getPackageManager().hasSystemFeature("oppo.sw.solution.device")){
                	Log.d(TAG, "hasSystemFeature --- [oppo.sw.solution.device]");
                	am.setExact(5, triggerAtTime+DELAY_TIME,sender);
                }
				Log.d(TAG, "hasSystemFeature --- always");
                // Request code 1 keeps this PendingIntent apart from the code-0 one, so it is set
                // alongside any platform-specific alarm; disableAlert cancels both codes.
                PendingIntent sender2 = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime + DELAY_TIME, sender2);
            }
    		// Stores the trigger without DELAY_TIME, along with the alarm id and time, for
    		// getNearestAlertTime and getNearestAlarm to read later.
    		setNearestAlertTime(context, triggerAtTime);
    		storeNearestAlarm(context, alarm);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String TimeStr  = formatter.format(triggerAtTime);
            Log.d(TAG,"alarm.id = "+ alarm.id);
                Log.d(TAG, " AlarmManager.POWER_OFF_WAKE_UP,atTimeInMillis ="+ TimeStr);

        }
        // Resets is_alert only on the object passed in.
        alarm.is_alert = false;
        // The status-bar flag is turned on even when scheduling was skipped for an alarm that had
        // already rung.
        setStatusBarIcon(context, true);
    }

    private static void storeNearestAlarm(Context context, Alarm alarm) {
        // An id of -1 is not stored, so the previous nearest alarm stays recorded.
        if (alarm.id == -1) return;
        SharedPreferences settings = context.getSharedPreferences(NEAREST_ALARM_PREFERENCES, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putInt(KEY_NEAREST_ALARM_ID, alarm.id);
        ed.putLong(KEY_NEAREST_ALARM_TIME, alarm.time);
        ed.apply();
    }

    public static Alarm getNearestAlarm(Context context) {
        SharedPreferences settings = context.getSharedPreferences(NEAREST_ALARM_PREFERENCES, Context.MODE_PRIVATE);
        int alarmId = settings.getInt(KEY_NEAREST_ALARM_ID, -1);
        if(DEBUG) {
            Log.d(TAG, "alarmId : " + alarmId);
        }

        Alarm alarm = null;

        // -1 means nothing was stored; otherwise the alarm is read again from the provider, so the
        // result is null if that row has since been deleted.
        if (alarmId == -1) return alarm;

        ContentResolver cr = context.getContentResolver();
        alarm = Alarms.getAlarm(cr, alarmId);

        return alarm;

    }

    public static long getNearestAlarmTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(NEAREST_ALARM_PREFERENCES, Context.MODE_PRIVATE);
        // Returns -1 when no alarm has been recorded yet.
        return settings.getLong(KEY_NEAREST_ALARM_TIME, -1);
    }

    public static void setNearestAlertTime(Context context, long time) {
        if(DEBUG) Log.d(TAG, "kxr setNearestAlertTime = " + time);
        // Negative times are ignored, so the previous value is kept.
        if (time < 0) return;
        SharedPreferences settings  = context.getSharedPreferences(NEAREST_ALARM_PREFERENCES, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putLong(KEY_NEAREST_ALERT_TIME, time);
        ed.apply();
    }

    public static long getNearestAlertTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(NEAREST_ALARM_PREFERENCES, Context.MODE_PRIVATE);
        return settings.getLong(KEY_NEAREST_ALERT_TIME, -1);
    }

    /**
     * Finds the alarm whose last alert time is the most recent one before now.
     */
    public static Alarm getNearestAlertedAlarm(Context context){
            Alarm alarm = null;
            // Starting at 0 lets any positive past time qualify; the result is the alarm with the
            // latest time strictly before now, or null.
            long nearestAlertedTime=0;
            long now = System.currentTimeMillis();

            Cursor cursor = getAlarmsCursor(context.getContentResolver());

            if(cursor != null){
                    if(cursor.moveToFirst()) {

                            do{
                                    Alarm a = new Alarm(cursor);
                                    // Repeating alarms with time 0 get their last past occurrence
                                    // computed; a one-time alarm is considered only when it is
                                    // disabled, and enabled ones are skipped.
                                    if(a.time == 0) {
                                            a.time = calculateNearestAlertedTime(a);
                                    } else if (a.enabled) {
                                            continue;
                                    }

                                    if(a.time < now && a.time > nearestAlertedTime) {
                                            nearestAlertedTime = a.time;
                                            alarm = a;
                                    }

                            } while(cursor.moveToNext());

                    }

                    cursor.close();
            }

            // The calendar is used only for the debug log line.
            Calendar calendar = Calendar.getInstance();
            if (calendar != null && alarm != null) {
                calendar.setTimeInMillis(alarm.time);
                if (DEBUG)
                    Log.v(TAG,
                            "******nearest alarm: hour " + alarm.hour + " minute "
                                    + alarm.minutes + " DoW "
                                    + calendar.get(Calendar.DAY_OF_WEEK));
            }
            return alarm;

    }


    private static long calculateNearestAlertedTime(Alarm alarm){
            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();

            calendar.setTimeInMillis(now/60000*60000); // alarm is minute based.

            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
            int nowMinute = calendar.get(Calendar.MINUTE);

            // Example: an 08:00 alarm checked at 07:30 moves to yesterday at 08:00; checked at
            // exactly 08:00 the minute is not greater, so today 08:00 is used.
            if(alarm.hour > nowHour || (alarm.hour == nowHour && alarm.minutes > nowMinute)){  // not reached today yet, so look at yesterday
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    Log.d(TAG,"The alarm has alerted");
            }

            calendar.set(Calendar.HOUR_OF_DAY, alarm.hour);
            calendar.set(Calendar.MINUTE, alarm.minutes);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // The value from getLastAlarm is applied as a day offset only when negative, moving
            // the date back to an earlier day.
            int DelDays  = alarm.daysOfWeek.getLastAlarm(calendar);


            if (DEBUG) Log.v(TAG, "===== hour " + alarm.hour
                            +               " minute " + alarm.minutes
                            +               " DoW " + calendar.get(Calendar.DAY_OF_WEEK)
                            +               " "+ DelDays + " days passed " );

        if (DelDays < 0) calendar.add(Calendar.DAY_OF_WEEK, DelDays);
            return calendar.getTimeInMillis();

    }

    static void storePreAlertAlarmTime(Context context, int alarmid, long time) {
        SharedPreferences settings = context.getSharedPreferences(PRE_ALERT_ALARM_PREFERENCES, Context.MODE_PRIVATE);
        // The key is "id" plus the alarm id; alarm 3 is stored under id3, and calculateNextAlert
        // compares this value with the next occurrence to spot an alarm that has already rung.
        String id = "id" + alarmid;
        SharedPreferences.Editor ed = settings.edit();
        ed.putLong(id, time);
        ed.apply();
    }

    private static long getPreAlertAlarmTime(Context context, int alarmid) {
        SharedPreferences settings = context.getSharedPreferences(PRE_ALERT_ALARM_PREFERENCES, Context.MODE_PRIVATE);
        String id = "id" + alarmid;
        // -1 when no alert time was stored for this alarm.
        long alertedTime = settings.getLong(id, -1);

        if (DEBUG) Log.d(TAG, "getPreAlertAlarmId(): id : " + alarmid + " time:"+Alarms.getFormatTimeString(alertedTime));
        return alertedTime;
    }

    public static void clrPreAlertAlarmTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PRE_ALERT_ALARM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        // commit writes synchronously, unlike apply in the store methods, so the file is cleared
        // by the time this returns.
        ed.clear().commit();
    }

    public static boolean usingExternalUri(Uri alert, Context context) {
        Uri alert2 = alert;
        // A settings-authority URI is first resolved to the system default alarm sound; true only
        // when the result has the media authority and its first path segment is external, in any
        // case.
        if (alert2.getScheme().equals("content")) {
            if ("settings".equals(alert2.getAuthority())) {
                String strUri = Settings.System.getString(context.getContentResolver(),
                                                           Settings.System.ALARM_ALERT);
                alert2 = Uri.parse(strUri);
            }
            
            if ("media".equals(alert2.getAuthority())) {
                        if(DEBUG) Log.v(TAG, "mediaUri = " + alert2 + ",segment 0 = " + alert2.getPathSegments().get(0));
                        if (alert2.getPathSegments().get(0).equalsIgnoreCase("external")) {

                                return true;
                        }
            }
        }
        return false;
    }
    
    
	public static void setFlagWhenAlertFromSD(Context context){
		Alarm nAlarm = getNearestAlarm(context);
		Log.d(TAG, "AlarmUri: " + (nAlarm == null ? null : nAlarm.alert));
		// A null alarm or a null alert counts as not external, so the property is then set to
		// false.
		boolean is_sdcard = nAlarm != null && nAlarm.alert != null && usingExternalUri(nAlarm.alert, context);
		Log.d(TAG, "AlarmUri is for sdcard: " + is_sdcard);
		if(is_sdcard){
            // The persistent property is written on every call, to true or to false.
            SystemProperties.set("persist.oppo.alertfromSD", "true");  
        }else{
            SystemProperties.set("persist.oppo.alertfromSD", "false");  
        }
		
	}

    /**
     * Disables alarm in the alarm manager.
     */
    static void disableAlert(final Context context) {
            if(DEBUG) Log.d(TAG, "Alarms  disableAlert()");

            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // PendingIntent matching compares action and request code but not extras, so these
            // bare intents cancel the ones enableAlert set with alarm data.
            PendingIntent sender = PendingIntent.getBroadcast(
                            context, 0, new Intent(ALARM_ALERT_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(sender);
            
            PendingIntent sender1 = PendingIntent.getBroadcast(
                    context, 1, new Intent(ALARM_ALERT_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(sender1);

            setStatusBarIcon(context, false);

    }


    /**
     * Saves the time of the next snooze for an alarm id.
     * @param context
     * @param id alarm id from which snooze is set; -1 clears all snoozes
     * @param time snooze time to be saved
     * @param times snooze count stored when the snooze entry already exists
     */
    static void saveSnoozeAlert(final Context context, final int id,
            final long time, final int times) {
            if(DEBUG) Log.i(TAG, "saveSnoozeAlert");
            if(DEBUG) Log.d(TAG,"id = "+id);
            if(DEBUG) Log.d(TAG,"time = "+time);
            if(DEBUG) Log.d(TAG,"times = "+times);

            // An id of -1 deletes every snooze row instead of saving one.
            if (id == -1) {
                    clearSnoozePreference(context);
            } else {
                    Uri uri = Uri.withAppendedPath(Alarm.Columns_Snooze.CONTENT_URI, Integer.toString(id));
                    Cursor c = context.getContentResolver().query(uri, Alarm.Columns_Snooze.SNOOZES_QUERY_COLUMNS, null, null,null);
                    // The snooze time is floored to the whole minute, so 07:10:42 is stored as
                    // 07:10:00.
                    long t = time /60000*60000;

                    if(DEBUG) Log.d(TAG,"c = "+c);
                    if(DEBUG) Log.d(TAG,"c.moveToFirst() = "+ c.moveToFirst());
  
                    // An existing row gets the new time and the caller's count; a new row always
                    // starts with times 1 and ignores the times argument; both set isalert to 0 so
                    // enableSnoozeAlert picks the row up again.
                    if(c != null && c.moveToFirst()){
                            if(c.moveToFirst()) {
                                    ContentValues values = new ContentValues();
                                    values.put("snooze_time", t);
                                    values.put("times", times);
                                    values.put("isalert", 0);
                                    context.getContentResolver().update(uri, values, null, null);
                                    c.close();
                            }
                   } else {
                                    ContentValues values = new ContentValues();
                                    values.put("_id", id);
                                    values.put("snooze_time", t);
                                    values.put("times", 1);
                                    values.put("isalert", 0);
                                    context.getContentResolver().insert(Alarm.Columns_Snooze.CONTENT_URI, values);
                                    c.close();
                   }

                   if(c != null && !c.isClosed()) c.close();

            }
            // Reschedules on every branch, including after all snoozes were cleared.
            setNextAlert(context);
    }

    /**
     * Deletes the snooze entry of an alarm id.
     */
    static int disableSnoozeAlert(final Context context, int id) {
        // The where clause built from the id removes that alarm's snooze row; the returned count
        // is 0 when none existed.
        int number = context.getContentResolver().delete(Alarm.Columns_Snooze.CONTENT_URI, 
                "_id =" + id, null);
        if(DEBUG) Log.d(TAG,"disableSnoozeAlert count = "+number);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the alarm id, so it is cancelled even when no row was deleted;
        // CANCEL_SNOOZE is broadcast on every call.
        notificationManager.cancel(id);
        Intent intent = new Intent();
        intent.setAction(Alarms.CANCEL_SNOOZE);
        context.sendBroadcast(intent);
         setNextAlert(context);

        return number;

    }  


    /**
     * Marks the snooze entry of an alarm id as alerting.
     */
     static void setSnoozeInAlert(final Context context, final int id) {
         ContentValues values = new ContentValues();
         // isalert 1 hides the row from enableSnoozeAlert and enableExpiredAlarms, which query
         // only isalert = 0, until saveSnoozeAlert resets it.
         values.put("isalert", 1);
        
         Uri uri = Uri.withAppendedPath(Alarm.Columns_Snooze.CONTENT_URI, Integer.toString(id));
         context.getContentResolver().update(uri, values, null, null);
         
     }
        
    /**
     * Logs all snooze entries.
     */
    static void testSnoozeDb(final Context context) {
        
        // A null projection returns all columns, and columns 0 to 3 are read as id, time, times
        // and isalert, so the log relies on that column order.
        Cursor c = context.getContentResolver().query(Alarm.Columns_Snooze.CONTENT_URI, null, null, null,null);
        if(c != null) {
            if(DEBUG) Log.d(TAG,"intestDB c!= null");
            
            while (c.moveToNext()){
                    String db_id = "_id:"+c.getInt(0);
                    String db_time = " time:"+c.getLong(1);
                    String db_times = " times:"+c.getInt(2);
                    String db_isAlert = " isAlert:"+ c.getInt(3);
                    if(DEBUG) Log.d(TAG,db_id+db_time+db_times+db_isAlert);
            }
            c.close();
        }
        
    }
        


    private static void clearSnoozePreference(final Context context) {
        // A null where clause deletes every snooze row; no notification is cancelled here.
        context.getContentResolver().delete(Alarm.Columns_Snooze.CONTENT_URI,null,null);
    }

    /***
     * Searches for all snooze alarm. Find the soonest snooze alarm and
     * sets its alert intent in the AlarmManager.
     * @returns The the soonest snooze time in milliseconds.
     */
    private static long enableSnoozeAlert(final Context context) {
            // -1 means no usable snooze, which is the value setNextAlert tests for.
            long soonestSnoozeTime = -1;
            int soonestSnoozeId = 0;
            long now = System.currentTimeMillis();
            
            if (DEBUG) Log.d(TAG,"enableSnoozeAlert(): now : " + getFormatTimeString(now));

            // Rows already alerting, with isalert 1, are left out.
            String whereTimeNot = "isalert =0";

            Cursor c = context.getContentResolver().query(Alarm.Columns_Snooze.CONTENT_URI,
                            Alarm.Columns_Snooze.SNOOZES_QUERY_COLUMNS, whereTimeNot, null,"snooze_time ASC");


            if (c != null && c.moveToFirst()) {
                    if (DEBUG) Log.d(TAG,"enableSnoozeAlert(): c.getCount(): " + c.getCount() );

                    do{

                           long snoozeTimeInMillis = c.getLong(Alarm.Columns_Snooze.SNOOZE_SNOOZE_TIME_INDEX);

                           if (DEBUG) Log.d(TAG,"enableSnoozeAlert(): snooze time : " + getFormatTimeString(snoozeTimeInMillis));

                          // Keeps the earliest snooze later than now minus the threshold, without
                          // relying on the query's sort order. Example with threshold 0 at 07:00:
                          // rows at 06:55 and 07:10 give 07:10.
                          if(snoozeTimeInMillis > (now-expiredAlarmTimeThreshold) && 
                        		  (soonestSnoozeTime == -1 ||(snoozeTimeInMillis < soonestSnoozeTime))) {
                                  soonestSnoozeTime = snoozeTimeInMillis;
                                  soonestSnoozeId = c.getInt(Alarm.Columns_Snooze.SNOOZE_ID_INDEX);
                          
                          }
                    } while (c.moveToNext());

                    Alarm alarm = Alarms.getAlarm(context.getContentResolver(), soonestSnoozeId);

                    if (DEBUG) Log.d(TAG, "enableSnoozeAlert(): minSnoozeTime =" 
                    		+ getFormatTimeString(soonestSnoozeTime));
                    Log.v(TAG, "enableSnoozeAlert(): id :" + soonestSnoozeId );

                    if(alarm != null) {

                            // alarm.time is replaced by the snooze time before scheduling, so the
                            // alert fires at the snooze and not at the alarm's own hour.
                            if(soonestSnoozeTime > (now-expiredAlarmTimeThreshold)) {
                                    Log.i(TAG, "kxr --- minSnoozeTime = " + soonestSnoozeTime);
                                    alarm.time = soonestSnoozeTime;

                                    enableAlert(context, alarm, soonestSnoozeTime);

                            } else { // snooze time already passed, show a notification instead

                                    // Returning -1 tells setNextAlert that no snooze is pending,
                                    // so the next regular alarm is scheduled.
                                    soonestSnoozeTime = -1;

                                    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    Intent notify = new Intent(context, AlarmAlert.class);
                                    notify.putExtra(ALARM_INTENT_EXTRA, alarm);
                                    // Request code alarm.id keeps each alarm's content intent
                                    // separate; the notification id is the snooze id, the same
                                    // value that disableSnoozeAlert and enableAlarmInternal
                                    // cancel.
                                    PendingIntent pendingNotify = PendingIntent.getActivity(context, alarm.id, notify, 0);
                                    String label = alarm.getLabelOrDefault(context);
                                    // broadcast sent when the notification is dismissed
                                    Intent intent = new Intent(context,AlarmReceiver.class);
                                    intent.setAction(CLEAR_NOTIFICATION);
                                    Notification.Builder b = new Notification.Builder(context);
                                    b.setWhen(alarm.time);
                                    b.setContentTitle(label);
                                    b.setContentText(context.getString(com.oppo.alarmclock.R.string.alarm_notify_text));
                                    b.setContentIntent(pendingNotify);
                                    b.setDeleteIntent(PendingIntent.getBroadcast(context,0, intent, 0));
                                    b.setSmallIcon(R.drawable.stat_notify_alarm);
                                    b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_alarm_large));
                                    nm.notify(soonestSnoozeId, b.build());
                            }
                    }
            }
            if (c != null) c.close();
            return soonestSnoozeTime;
    }

    /**
     * Tells the StatusBar whether the alarm is enabled or disabled
     */
    private static void setStatusBarIcon(Context context, boolean enabled) {
            // A sticky broadcast, so a receiver that registers later still gets the last alarmSet
            // value.
            Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
            alarmChanged.putExtra("alarmSet", enabled);
            context.sendStickyBroadcast(alarmChanged);
    }

    static String getFormatTimeString(long millis) {
        Time t = new Time();
        t.set(millis);
        // Time.month is 0-based, hence the +1; fields are not zero-padded, so 7 hours 5 minutes
        // prints as 7:5:0.
        return "milliseconds:" + millis + ", " + t.year + "-" + (t.month + 1) + "-" + t.monthDay 
                + "-" + t.hour + ":" + t.minute + ":" + t.second;
    }

    
    public static void setExpiredThreshold(long time){
        // Read by calculateAlarm, calculateNextAlert, disableExpiredAlarms and enableSnoozeAlert,
        // and kept until set again; 0 turns the grace window off.
        expiredAlarmTimeThreshold = time;
    }

    /**
     * Lets an alarm or snooze that has just passed go off right away.
     * @return whether such an alarm was found
     */
    public static boolean enableExpiredAlarms(final Context context) {
        if(DEBUG) Log.i(TAG, "enableExpiredAlarms");
        Alarm alarm = null;
        // maxTime starts at 0 and holds the latest qualifying time across both alarms and snoozes.
        long time, maxTime = 0;
        Cursor cur = getFilteredAlarmsCursor(context.getContentResolver());
        long now = System.currentTimeMillis(); 
        boolean hasPassAlarm = false;

        if (cur.moveToFirst()) {
            do {
                Alarm a = new Alarm(cur);
                time = a.time;
                    // For repeating alarms the threshold is set to EXPIRED_TIME just for this
                    // calculation, so an occurrence up to four minutes ago is returned instead of
                    // the next one; it is then set back to 0, not to its earlier value. Example:
                    // at 07:02 an alarm at 07:00 gives today 07:00.
                    if(a.time == 0) {
                        expiredAlarmTimeThreshold = EXPIRED_TIME;
                        time = a.time = calculateAlarm(a.hour, a.minutes, 
                            new Alarm.DaysOfWeek(a.daysOfWeek.getCoded())).getTimeInMillis();
                        expiredAlarmTimeThreshold = 0;
                    }
                if (DEBUG) {
                    Log.d(TAG, "system time: " + getFormatTimeString(now));
                    Log.d(TAG, "alarm time: " + getFormatTimeString(time));
                }
                    // An alarm qualifies when its time is within the last four minutes and later
                    // than any found so far. Example: at 07:03, times 07:00 and 06:58 pick 07:00.
                    if(time <= now && now - time < EXPIRED_TIME && time > maxTime) {
                        maxTime = time;
                                    alarm = a;
                                    Log.d(TAG, "maxTime : " + getFormatTimeString(maxTime));
                    }
            } while(cur.moveToNext());

                    // Snoozes are checked only when at least one enabled alarm exists, because
                    // this query sits inside the alarm-cursor branch.
                    String whereTimeNot = "isalert =0";
            Cursor c = context.getContentResolver().query(Alarm.Columns_Snooze.CONTENT_URI,
                                    Alarm.Columns_Snooze.SNOOZES_QUERY_COLUMNS, whereTimeNot, null,"snooze_time ASC");


                    int id = -1;
                    if (c != null && c.moveToFirst()) {
                            if (DEBUG) Log.d(TAG,"enableSnoozeAlert(): c.getCount(): " + c.getCount() );

                            do{

                                    long snoozeTimeInMillis = c.getLong(Alarm.Columns_Snooze.SNOOZE_SNOOZE_TIME_INDEX);

                                    if (DEBUG) Log.d(TAG,"enableSnoozeAlert(): snooze time : " + getFormatTimeString(snoozeTimeInMillis));

                                  // Snoozes get a one-minute window; one later than the best alarm
                                  // replaces it, and its time becomes the alert time.
                                  if(snoozeTimeInMillis <= now && now - snoozeTimeInMillis < 1*60*1000 &&
                                                  (snoozeTimeInMillis > maxTime)) {
                                          maxTime = snoozeTimeInMillis;
                                          Log.d(TAG, "maxTime : " + getFormatTimeString(maxTime));
                                          id =  c.getInt(Alarm.Columns_Snooze.SNOOZE_ID_INDEX);
                                  }
                            } while (c.moveToNext());

                            if(id != -1) {
                                    alarm = Alarms.getAlarm(context.getContentResolver(), id);
                                    if(alarm != null) alarm.time = maxTime; // snooze time is the actual alert time
                            }
                    }
                    c.close();

                    if(alarm != null) {
                            hasPassAlarm = true;
                            // Delivered at once through AlarmReceiver without AlarmManager;
                            // nothing is rescheduled here.
                            goAlertDirect(context, alarm);
                    }
            }
            cur.close();
            return hasPassAlarm;
    }

    private static void goAlertDirect(Context context, Alarm alarm) {
            Intent intent = new Intent(ALARM_ALERT_ACTION);
            // Builds the same raw-parcel extra as setAlarmToIntent but leaves the flags alone, and
            // passes the intent to AlarmReceiver.dealAlarm on the caller's thread instead of
            // broadcasting it.
            Parcel out = Parcel.obtain();
            alarm.writeToParcel(out, 0);
            out.setDataPosition(0);
            intent.putExtra(ALARM_RAW_DATA, out.marshall());
            Log.d(TAG, "sendBroadcast intent: "  + intent);
            AlarmReceiver.dealAlarm(context, intent);
    }

    public static boolean isMediaUriValid(Context context, Uri uri)
    {
        Log.d(TAG, "isMediaUriValid uri = " + uri);
        // A null URI is treated as invalid without a query.
        if (uri == null) {
            return false;
        }
        Cursor cursor = null;
        ContentResolver res = context.getContentResolver();
        try {
            String[] projection = {"_id"};
            cursor = res.query(uri, projection, null, null, null);
            // Valid means the query returned at least one row; the finally block closes the cursor
            // on every return path.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int getSnoozeTimes(final Context context, final Alarm alarm) {
        int times = 0;
        Uri uri = Uri.withAppendedPath(Alarm.Columns_Snooze.CONTENT_URI, Integer.toString(alarm.id));
        Cursor c = context.getContentResolver().query(uri, Alarm.Columns_Snooze.SNOOZES_QUERY_COLUMNS, null, null,null);
        // 0 when the alarm has no snooze row; otherwise the stored times count.
        if(c != null && c.moveToFirst()){
                if(c.moveToFirst()) {
                        times = c.getInt(Alarm.Columns_Snooze.SNOOZE_TIMES_INDEX);
                }
        }
        if(c != null) c.close();
        return times;
    }

    public static int getAutoDefaultItem(int hr){
        int item = 0;
        // Maps an hour to five bands: 6 to 8 gives 0, 9 to 11 gives 1, 12 to 17 gives 2, 18 to 21
        // gives 3, and 22 to 5 or any value out of range gives 4. Example: hour 21 gives 3, hour 2
        // gives 4.
        if(hr>=6&&hr<9){//day morning
            item=0;
        }else if(hr>=9&&hr<12){//day am
            item=1;
        }else if(hr>=12&&hr<18){//day pm
            item=2;
        }else if(hr>=18&&hr<22){//dusk
            item=3;
        }else{//night
            item=4;
        }
        return item;
    }
    public static  int getDefaultAlartRes(int item){
        int res = 0;
        // Items match the bands of getAutoDefaultItem; any other item returns 0.
        switch (item){
        case 0:
            res = R.raw.alarm_morning;
            break;
        case 1:
            res = R.raw.alarm_am;
            break;
        case 2:
            res = R.raw.alarm_pm;
            break;
        case 3:
            res = R.raw.alarm_dusk;
            break;
        case 4:
            res = R.raw.alarm_night;
            break;
        default:
            break;
        }
        return res;
    }

    public static boolean IsAlarmInFeastArrange(Context context,long alarmtime) {
        if(DEBUG) Log.d(TAG, "Feast: alarmtime---" + alarmtime);
        boolean ret = false;
        // With the setting off the answer is always false and the feast calendar is not consulted.
        if (!AlarmCommonSet.getIsFeastNotRemindValue(context)) {
            if(DEBUG) Log.d(TAG, "Feast: getIsFeastNotRemindValue() return false.");
            return ret;
        } else {
        	Time time = new Time();
            time.set(alarmtime);
            // normalize(true) recomputes the fields while ignoring daylight saving, and yearDay is
            // 0-based in Time.
            time.normalize(true);
            int result = CalendarFeast.getGvFeast2(time.yearDay, time.year);
            if(DEBUG) Log.d(TAG, "Feast: time.yearDay: " + time.yearDay + ", " 
                    + "time.year: " + time.year + ", " + "result: " + result);
            // Only a result of 1 counts; enableAlert then sets a plain RTC_WAKEUP alarm instead of
            // the platform-specific ones.
            if (result != 1)
                return ret;
            else
                ret = true;
        }
        
        return ret;
    }
}
