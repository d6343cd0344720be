package com.oppo.alarmclock.alarmclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PoweroffAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "ClockTAG PoweroffAlarmReceiver"; 
    boolean DEBUG = true;

    // If an alarm is this many seconds late, it is treated as stale
    private static final int BOOT_TIME_WINDOW = 180;
    private static final String POWER_OFF_FROM_ALARM = "isPoweroffAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {

        String pkgName = intent.getStringExtra("packageName");
        if (pkgName == null || !pkgName.equals(context.getPackageName())) {
            if (DEBUG) {
                Log.v(TAG, "This power off broadcast is not for desk clock, it is for package = " + pkgName);
            }
            return;
        }

        Alarm alarm = Alarms.getNearestAlarm(context);
        long alarmtime = Alarms.getNearestAlarmTime(context);

        if (alarm == null) {
            if (DEBUG) {
                Log.v(TAG, "PoweroffAlarmReceiver failed to get the nearest alarm from preference.");
            }
            //if the alarm is null, use the old method to get the alarm.
            alarm = Alarms.getNearestAlertedAlarm(context);
            if (alarm == null) {
                if (DEBUG) {
                    Log.v(TAG, "PoweroffAlarmReceiver failed to get nearest alarm from database. shutdown!");
                }
                //if the alarm is null, power off directly.
                Intent shutdowintent = new Intent("android.intent.action.normal.shutdown");
                context.sendBroadcast(shutdowintent);
                Intent in = new Intent("android.intent.action.ACTION_ALARM_REQUEST_SHUTDOWN");
                in.putExtra("android.intent.extra.KEY_CONFIRM", false);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);
                return;
            } else {
                Log.v(TAG, "get nearest alarm!!");
            }
        }

        long now = System.currentTimeMillis();
        if (DEBUG) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS aaa");//for debug
            Log.v(TAG, "PoweroffAlarmReceiver.onReceive() id " + alarm.id + ",alarm time = " + Alarms.getFormatTimeString(alarmtime) + ",setFor " + sdf.format(new Date(alarm.time))+ ", alarm.label = " + alarm.label);
        }

        long timeDiff = now - alarmtime;
        if (timeDiff > 1000 * BOOT_TIME_WINDOW) {
            if (DEBUG) {
                Log.v(TAG, "PoweroffAlarmReceiver ignoring stale alarm.");
            }
            // make sure if it is very lately alarm, we still can show the alert page.

            if (alarmtime != alarm.time) {
                alarmtime = alarm.time;
            }
        }

        // Keep the CPU awake while the alert starts.
        AlarmAlertWakeLock.acquireCpuWakeLockPartial(context);

        // Closing sheduled alerts and popups
        Intent closealerts = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closealerts);

        Alarms.storePreAlertAlarmTime(context, alarm.id, alarmtime);
        Alarms.setSnoozeInAlert(context, alarm.id);

        if (!alarm.daysOfWeek.isRepeatSet() && alarm.soonzeItem == 0) {
            // In case alert page is sended delay and user already delete/disable this alarm, disable it again
            Alarms.enableAlarm(context, alarm.id, false);
        } else {
            // Enable the next alert if there is one.
            Alarms.setNextAlert(context);
        }

        Intent playAlarm = new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(context.getPackageName());
        playAlarm.putExtra("intent.extra.alarm", alarm);
        playAlarm.putExtra(POWER_OFF_FROM_ALARM, true);
        if (DEBUG) {
            Log.v(TAG, "startService(playAlarm) playAlarm = " + playAlarm);
            Log.v(TAG, "startService(playAlarm) alarm.alert = " + alarm.alert);
        }
        context.startService(playAlarm);

        // Trigger a notification that, when clicked, will show the alarm detail dlg,
        // in case the alert activity lacks the focus when it tries to launch.
        Intent notify = new Intent(context, AlarmAlert.class);
        notify.putExtra("intent.extra.alarm", alarm);
        PendingIntent pendingNotify = PendingIntent.getActivity(context,
                alarm.id, notify, 0);

        String label = alarm.getLabelOrDefault(context);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setWhen(alarm.time);
        builder.setContentTitle(label);
        builder.setContentText(context.getString(R.string.alarm_notify_text));
        builder.setContentIntent(pendingNotify);
        builder.setSmallIcon(R.drawable.stat_notify_alarm);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.stat_notify_alarm_large));
        Notification n = builder.build();
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.defaults |= Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = getNotificationManager(context);
        nm.notify(alarm.id, n);
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
