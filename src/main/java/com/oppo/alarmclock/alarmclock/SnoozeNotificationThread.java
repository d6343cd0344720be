/*
 * Rebuilds status-bar notifications for pending snoozes off the main thread: it queries snooze
 * rows with isalert = 0 in ascending snooze_time order, loads each row's alarm and posts a
 * notification with its label and formatted snooze time. Tapping or dismissing a notification
 * sends a cancel_snooze broadcast for that alarm to AlarmReceiver. The notification id is the
 * alarm id, so when one alarm has several rows, the later snooze time replaces the earlier one.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

import java.util.Calendar;

class SnoozeNotificationThread extends Thread {
    private static final String TAG = "ClockTAG AlarmInitReceiver";

    final AlarmInitReceiver receiver;
    final Context context;

    SnoozeNotificationThread(final AlarmInitReceiver alarmInitReceiver, Context contex) {
        receiver = alarmInitReceiver;
        context = contex;
    }

    public void run() {
        // Only rows whose isalert column is 0 are rebuilt.
        String where = "isalert =0";
        Cursor snoozeCursor = context.getContentResolver().query(
                Alarm.Columns_Snooze.CONTENT_URI, Alarm.Columns_Snooze.SNOOZES_QUERY_COLUMNS,
                where,
                null, "snooze_time ASC");

        // A null cursor or an empty result posts no notification.
        if (snoozeCursor != null) {
            if (snoozeCursor.moveToFirst()) {
                do {
                    int alarmId = snoozeCursor.getInt(Alarm.Columns_Snooze.SNOOZE_ID_INDEX);
                    Alarm alarm = Alarms.getAlarm(context.getContentResolver(), alarmId);
                    if (alarm == null) {
                        Log.d(TAG, "alarm is null, id = " + alarmId);
                        // In a do-while, continue jumps to the moveToNext condition, so a row
                        // whose alarm is gone is skipped without ending the loop.
                        continue;
                    }
                    int item = alarm.soonzeItem;
                    Log.d(TAG, "item = " + item);
                    long snoozeTime = snoozeCursor.getLong(Alarm.Columns_Snooze.SNOOZE_SNOOZE_TIME_INDEX);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(snoozeTime);
                    String label = alarm.getLabelOrDefault(context);
                    // The alarm's label, or its default, is wrapped in the snooze label format
                    // string.
                    label = context.getString(R.string.alarm_notify_snooze_label, label);
                    Intent clearSnoozeIntent = new Intent(context, AlarmReceiver.class);
                    clearSnoozeIntent.setAction("com.oppo.alarmclock.alarmclock.cancel_snooze");
                    Alarms.setAlarmToIntent(alarm, clearSnoozeIntent);
                    PendingIntent broadcast =
                            PendingIntent.getBroadcast(context, alarm.id, clearSnoozeIntent, 0);
                    final Intent queryIntent = new Intent(context, AlarmClock.class);
                    PendingIntent.getActivity(context, 0, queryIntent, 0);
                    NotificationManager nm =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder b = new Notification.Builder(context);
                    b.setWhen(0);
                    b.setContentTitle(label);
                    b.setContentText(context.getString(R.string.alarm_notify_snooze_text,
                            Alarms.formatTime(context, c)));
                    b.setContentIntent(broadcast);
                    // The same broadcast serves as content and delete intent, so a tap and a swipe
                    // both cancel the snooze.
                    b.setDeleteIntent(broadcast);
                    b.setTicker(null);
                    b.setSmallIcon(R.drawable.stat_notify_alarm);
                    b.setLargeIcon(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.stat_notify_alarm_large));
                    // Reusing alarm.id replaces any notification already posted for that alarm.
                    nm.notify(alarm.id, b.build());

                } while (snoozeCursor.moveToNext());
            }
            // The cursor is closed after the loop.
            snoozeCursor.close();
        }
    }
}
