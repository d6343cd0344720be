/*
 * Handles the alarm clock's broadcasts. When an alert fires it finds the due alarm and drops it if
 * it is more than ten minutes late or if Alarms.IsAlarmInFeastArrange accepts its time. Otherwise
 * it opens the full-screen alert activity, starts the alert playback service, posts a notification
 * and schedules the next alarm. Other actions reword the silenced notification, cancel a snooze,
 * or reset alerts after data is cleared or restored. During a phone call the alert is held back:
 * its id waits in a static field until a delayed phone-state check finds the line idle and shows
 * it.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.telephony.ColorOSTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "ClockTAG AlarmReceiver";
	private static final boolean DEBUG = true;

    /**
     * Broadcast action sent when alarm data has been restored; the receiver drops current alerts
     * and rebuilds the schedule from the restored rows.
     */
    private static final String DATABASE_RESTORED_INTENT = "oppo.intent.action.OPPO_NEW_ALARMCLOCK_INSERTED";

    // Alarms older than this many seconds are treated as stale
    private static final int STALE_WINDOW = 600;
    /**
     * Slot indices passed to the dual-SIM telephony calls: first SIM is 0, second SIM is 1.
     */
    private static final int GIMINI_SIM_1 = 0;
    private static final int GIMINI_SIM_2 = 1;

    /**
     * Sentinel for mAlarmID meaning no alert is waiting for a call to end.
     */
    private static final int NO_SAVE_ID = -1;
    // Id of an alarm whose alert was postponed because a call was active
	private static volatile int mAlarmID = NO_SAVE_ID;
    /**
     * Message code for the static handler, which answers it by trying to show the postponed alert.
     */
    private static final int CALL_STATE_CHANGED_DELAYED = 1;
private TelephonyManager mTelManager;
	/**
	 * Static so that the static handler and listeners can reach the last context given to
	 * onReceive; it is null until the first broadcast arrives.
	 */
	private static Context mContext;
	private long mNow;
    /**
     * Built when the class loads with the no-argument constructor, so it runs on the looper of
     * that thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL_STATE_CHANGED_DELAYED:
                    showDelayAlert(mContext);
                    break;
            }
        }
    };
	private int mInitialCallState = -1;
	/**
	 * Every call-state change, whatever the new state, queues a check two seconds later.
	 * showDelayAlert reads the live call state itself, so the state passed in here is only logged.
	 */
	private static PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
			Log.v(TAG, " mPhoneStateListener state = " + state);
			mHandler.sendEmptyMessageDelayed(CALL_STATE_CHANGED_DELAYED, 2000);
        }
    };
	/**
	 * Second-SIM listener, registered only when a dual-SIM feature is present; it queues the same
	 * delayed check as the first.
	 */
	private static PhoneStateListener mPhoneStateListener2 = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
			Log.v(TAG, " mPhoneStateListener state = " + state);
			mHandler.sendEmptyMessageDelayed(CALL_STATE_CHANGED_DELAYED, 2000);
        }
    };

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
		// Stored before anything else so that a handler message arriving later has a context to
		// pass to showDelayAlert.
		mContext = context;
		// Registers the static listeners on every broadcast, so call-state tracking is already
		// running before any alert can be held back.
		initTelManager(mContext, mPhoneStateListener, mPhoneStateListener2);
		if(DEBUG) Log.i(TAG, "AlarmReceiver onReceive intent = " + intent);
        if ("com.oppo.alarmclock.alarmclock.clear_notification".equals(action)) {
            if (DEBUG) Log.d(TAG, "AlarmReceiver CLEAR_NOTIFICATION");
        } else if ("com.oppo.alarmclock.alarmclock.alarm_killed".equals(action)) {
            if (DEBUG) Log.d(TAG, "AlarmReceiver ALARM_KILLED");
            Alarm alarm = Alarms.getAlarmFromIntent(intent);
            // Falls back to -1 when the extra is missing; the value becomes a format argument of
            // the silenced message.
            int timeout = intent.getIntExtra("alarm_killed_timeout", -1);
            updateNotification(context, alarm, timeout);
        } else if ("com.oppo.alarmclock.alarmclock.cancel_snooze".equals(action)) {
            if (DEBUG) Log.d(TAG, "AlarmReceiver CANCEL_SNOOZE");
            Alarm alarm = Alarms.getAlarmFromIntent(intent);
            if (alarm != null) {
               // A one-shot alarm is switched off when its snooze is cancelled; a repeating one
               // stays enabled. The snooze is cleared in both cases.
               if(!alarm.daysOfWeek.isRepeatSet())
                   Alarms.enableAlarmOn(context, alarm.id, false);
                Alarms.disableSnoozeAlert(context,alarm.id);
            }
        } else if ("android.intent.action.OPPO_PACKAGE_DATA_CLEARED".equals(intent.getAction())) {
            if (DEBUG) Log.d(TAG, "AlarmReceiver OPPO_PACKAGE_DATA_CLEARED");
            Uri UriData = intent.getData();
            // Alerts are disabled only when the cleared package's URI matches this exact string,
            // so clearing any other package's data is ignored.
            if (UriData.toString().equals("package:com.oppo.alarmclock")) {
				Alarms.disableAlert(context);
            }
        } else if (DATABASE_RESTORED_INTENT.equals(intent.getAction())) {
	        if (DEBUG) Log.d(TAG, "AlarmReceiver DATABASE_RESTORED_INTENT");
	        // Disabling first and then scheduling rebuilds the pending alert from the restored
	        // rows rather than from the old state.
	        Alarms.disableAlert(context);
	        Alarms.setNextAlert(context);
	    } else if ("com.oppo.alarmclock.alarmclock.ALARM_ALERT".equals(intent.getAction())) {
			dealAlarm(context, intent);
		} else {
            Log.w(TAG, "error: AlarmReceiver unknown intent");
        }
    }

	/**
	 * Public entry point for a fired alert. If the intent carries no alarm, the database is
	 * searched for one that fell due in the last minute; that search can also return null, which
	 * leads only to a reschedule.
	 */
	public static void dealAlarm(final Context context, Intent intent) {
        Alarm alarm = null;
		alarm = Alarms.getAlarmFromIntent(intent);
		
        if (alarm == null) {
            alarm = getRightAlarm(context, System.currentTimeMillis());
        }

        long now = System.currentTimeMillis();
        if(DEBUG) Log.d(TAG, "mNow = " + Alarms.getFormatTimeString(now) + ", alarm.time = " + Alarms.getFormatTimeString((alarm == null ? 0 : alarm.time)));
        // An alarm from the intent that is still in the future is not the one that fired, so it is
        // replaced by the database lookup, which may give null.
        if (alarm != null && alarm.time > now) {
            alarm = getRightAlarm(context, now);
        }
		
        if (DEBUG) Log.d(TAG, "AlarmReceiver.deleteAfterUse=" + (alarm!=null?alarm.deleteAfterUse:"mmm"));

        if (alarm == null) {
            if (DEBUG) Log.d(TAG, "AlarmReceiver failed to parse the alarm from the intent");
            Alarms.setNextAlert(context);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS d");
            if (DEBUG) Log.d(TAG, "AlarmReceiver.onReceive() id " + alarm.id + " setFor "
                    + df.format(new Date(alarm.time)) + ", now = " + (df.format(new Date(now))));
            if (DEBUG) Log.d(TAG, "now - alarm.time = "+(now-alarm.time));
            // Example: the alarm is set for 07:00:00 and it is received at 07:10:01. The gap is
            // 601000 ms, more than 600 × 1000, so it is stale. No alert is shown, a one-shot alarm
            // is disabled and its snooze is cleared.
            if (now > alarm.time + STALE_WINDOW * 1000L){
                if (DEBUG)
                    Log.d(TAG, "AlarmReceiver ignoring stale alarm");
              if(!alarm.daysOfWeek.isRepeatSet())
                  Alarms.enableAlarmOn(context, alarm.id, false);
              Alarms.disableSnoozeAlert(context,alarm.id);
            } else {
                Log.e(TAG, "receive the alarm");
                final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                // Records the screen state before the alert activity is started, so the activity
                // can tell whether the alarm turned the screen on.
                AlarmAlertFullScreen.mIsScreenOffToOn = pm.isScreenOn();
                Log.i(TAG, "AlarmAlertFullScreen.mIsScreenOffToOn set -> "+AlarmAlertFullScreen.mIsScreenOffToOn);
                // An alarm that matches this check raises no alert or notification. A one-shot
                // alarm is disabled; a repeating one simply moves on to its next occurrence.
                if (Alarms.IsAlarmInFeastArrange(context, alarm.time)) {
                    if (!alarm.daysOfWeek.isRepeatSet()) {
                        Alarms.enableAlarm(context, alarm.id, false);
                    }
                    else {
                        Alarms.setNextAlert(context);
                    }
                    
                    Log.d(TAG, "dev alarm in Feast arrange, return.");
                    return;
                }

                // Closes system dialogs such as the notification shade so they do not cover the
                // alert.
                Intent activeClose = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(activeClose);
                Alarms.mLastAlarmId = alarm.id;
				
            	// A newer alarm replaces one still waiting for a call to end. The old one's
            	// notification is cancelled, it is disabled if one-shot, its snooze is cleared and
            	// the slot is emptied.
            	if(isSavedDelay()) {
					Alarm delayed = getDelayAlarm(context);
					if (delayed != null) stopAlarm(context, delayed);
					delDelayAlarm();
				}
				
                // During a call the activity is not started; instead the id is kept so the phone
                // listeners can show the alert once the line is idle.
                if (!isTelCalling(context)) {
					startAlertActivity(context, alarm);
				} else if (!isSavedDelay()) {
					saveDelayAlarm(alarm);
				}

                // Repeating alarms, and alarms with a snooze option set, keep their schedule and
                // the next alert is set. A plain one-shot alarm is disabled, which also takes care
                // of rescheduling through Alarms.
                Alarms.setSnoozeInAlert(context,alarm.id);
                if(alarm.daysOfWeek.isRepeatSet() || alarm.soonzeItem != 0)
                    Alarms.setNextAlert(context);
                else
                    Alarms.enableAlarm(context, alarm.id, false);
                Alarms.storePreAlertAlarmTime(context,alarm.id,alarm.time);
                // Playback is also held back during a call; showAlertDialog later starts both the
                // activity and the service together.
                if (!isTelCalling(context)) {
                    playAlert(context, alarm);
                }

                Intent inten = new Intent();
                inten.putExtra("intent.extra.alarm", alarm);
                PendingIntent.getActivity(context, alarm.id, inten, 0);

                String label = alarm.getLabelOrDefault(context);
                // Dismissing the notification broadcasts clear_notification, which onReceive only
                // logs.
                Intent cancelIntent = new Intent("com.oppo.alarmclock.alarmclock.clear_notification");
				cancelIntent.putExtra("intent.extra.alarm", alarm);

				Class fullScreenClass = getAlarmAlertClass(context);
                Intent fullScreenIntent = new Intent(context, fullScreenClass);
                fullScreenIntent.putExtra("intent.extra.alarm", alarm);
          	    // Same flags as startAlertActivity, so tapping the notification opens the alert
          	    // the same way the receiver does.
          	    fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			  	| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                Notification.Builder builder = new Notification.Builder(context);

                builder.setWhen(alarm.time);
                builder.setAutoCancel(true);
				
                builder.setContentTitle(label).setContentText(
                        context.getString(R.string.alarm_notify_text));
                // The request code is the alarm id and FLAG_UPDATE_CURRENT is set, so each alarm
                // has its own pending intents and their alarm extra is refreshed on every alert.
                builder.setContentIntent(PendingIntent.getActivity(context, alarm.id, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                builder.setDeleteIntent(PendingIntent.getBroadcast(context, alarm.id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                builder.setSmallIcon(R.drawable.stat_notify_alarm);
                builder.setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.stat_notify_alarm_large));

                NotificationManager nm = getNotificationManager(context);

                // The notification id is the alarm id, so updateNotification and stopAlarm can
                // replace or cancel this same notification.
                nm.notify(alarm.id, builder.build());
        	    }
		  }

    }


    private static NotificationManager getNotificationManager(
            Context context) {
        return (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

	/**
	 * Scans the alarm rows in ascending id order and returns the first one that fell due strictly
	 * before now and less than a minute earlier, or null if none does or the query gives no
	 * cursor.
	 */
	private static Alarm getRightAlarm(Context context, long now) {
		Log.i(TAG, "getRightAlarm");
        Alarm alarm = null;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS, "alarmtime", null, "_id ASC"); 
 		if (cursor != null) {
			for(boolean isNotLast = cursor.moveToFirst(); isNotLast; isNotLast = cursor.moveToNext()) {
				long time = cursor.getLong(Alarm.Columns.ALARM_TIME_INDEX);
				Log.d(TAG, "getRightAlarm(): time = "+Alarms.getFormatTimeString(time));
				// Example: now is 07:00:30. A time of 07:00:00 gives 30000 ms and matches. A time
				// of 06:59:00 gives 90000 ms and is skipped, as is a future time, whose difference
				// is negative.
				if((now-time)>0&&(now-time)<1*60*1000) {
					int id = cursor.getInt(Alarm.Columns.ALARM_ID_INDEX);
					alarm = Alarms.getAlarm(resolver, id);
					break;
				}
			}
			if (cursor != null) cursor.close();
			return alarm;
		}
		return alarm;
	}


    /**
     * Replaces an alarm's notification with one saying the alert was silenced after the timeout;
     * tapping it opens SetAlarm for that alarm. A null alarm is only logged.
     */
    private void updateNotification(Context context, Alarm alarm, int timeout) {
		Log.i(TAG, "updateNotification");
        NotificationManager nm = getNotificationManager(context);

        if (alarm == null) {
			if(DEBUG) Log.v(TAG, "Cannot update notification for killer callback");
        } else {
            Intent viewAlarm = new Intent(context, SetAlarm.class);
            viewAlarm.putExtra("alarm_id", alarm.id);
            PendingIntent intent1 = PendingIntent.getActivity(context, alarm.id, viewAlarm, 0);
            String label = alarm.getLabelOrDefault(context);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setWhen(alarm.time);
            builder.setContentTitle(label);
            builder.setContentText(context.getString(R.string.alarm_alert_alert_silenced, timeout));
            builder.setContentIntent(intent1);
            builder.setSmallIcon(R.drawable.stat_notify_alarm);
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.stat_notify_alarm_large));
            builder.setAutoCancel(true);
            // Cancels first and then reposts under the same id, so the alert notification is
            // replaced rather than shown twice.
            nm.cancel(alarm.id);
            nm.notify(alarm.id, builder.build());
        }
    }

	/**
	 * Rebuilds the alarm from raw parcel bytes when the intent has them, otherwise from the
	 * database. Like dealAlarm, it swaps a future-dated alarm for the database match.
	 */
	private Alarm getCurrentAlarm(Context context, Intent intent) {
		byte[] bss = new byte[1];
		bss[0] = 0;
		long nowTimeMills = System.currentTimeMillis();

		Alarm alarm_return;
		byte[] alarmByte = intent.getByteArrayExtra("intent.extra.alarm_raw");
		if(alarmByte != null) {
				Parcel p = Parcel.obtain();
				// Parcel data is read from its current position, so after unmarshalling the
				// position is set back to 0 before createFromParcel reads.
				p.unmarshall(alarmByte,0,alarmByte.length);
				p.setDataPosition(0);

				alarm_return = Alarm.CREATOR.createFromParcel(p);
				Log.d("alarmdbg", "Alarm from unmarshall: " + alarm_return);
		} else {
				alarm_return = getRightAlarm(context,nowTimeMills);
		}
		if (alarm_return != null && alarm_return.time > nowTimeMills) {
				alarm_return = getRightAlarm(context,nowTimeMills);
		}
		return alarm_return;
	}

    /**
     * Snoozes an alarm. soonzeItem is clamped to 0..2 and picks 0, 5 or 10 minutes; for example 7
     * becomes 2, which is 10 minutes. The stored snooze count defaults to 1 when no row exists and
     * is incremented each time.
     */
    private void enableSnooze(Context context, Alarm alarm) {
		int snooze = alarm.soonzeItem;
		int [] timesnooze = {0,5,10};
		if(snooze > 2) {
			snooze = 2;
		} else if(snooze < 0) {
			snooze = 0;
		}
		long time = System.currentTimeMillis() + (long) timesnooze[snooze] * 60 * 1000;
		int snoozetimes = 1;
		Uri uri = Uri.withAppendedPath(Alarm.Columns_Snooze.CONTENT_URI, Integer.toString(alarm.id));
		Cursor cur = context.getContentResolver().query(uri, Alarm.Columns_Snooze.SNOOZES_QUERY_COLUMNS,null,null,null);
		if(cur != null && cur.moveToFirst()) {
			snoozetimes=cur.getInt(Alarm.Columns_Snooze.SNOOZE_TIMES_INDEX);
		}
        if (cur != null && !cur.isClosed())
            cur.close();
		Log.d("alarmdbg", "snooze times is: " + snoozetimes);
		snoozetimes = snoozetimes+1;
		// Example: a stored count of 4 becomes 5, so the snooze row is deleted and the alarm stops
		// snoozing. With no row, the count becomes 2 and the snooze is saved.
		if(snoozetimes >= 5){
			context.getContentResolver().delete(uri, null, null);
			if(!alarm.daysOfWeek.isRepeatSet())
           	Alarms.enableAlarmOn(context, alarm.id, false);
        	Alarms.disableSnoozeAlert(context, alarm.id);
		} else {
	        Alarms.saveSnoozeAlert(context, alarm.id, time,snoozetimes);
			
	        Calendar c = Calendar.getInstance();
	        c.setTimeInMillis(time);
	        String label = alarm.getLabelOrDefault(context);

	        label = context.getString(R.string.alarm_notify_snooze_label,label);
	        Intent cancelSnoozeIntent = new Intent(context,AlarmReceiver.class);
	        cancelSnoozeIntent.setAction("com.oppo.alarmclock.alarmclock.cancel_snooze");
	        cancelSnoozeIntent.putExtra("intent.extra.alarm", alarm);
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.id, cancelSnoozeIntent, 0);

        Intent inten = new Intent(context, AlarmClock.class);
		PendingIntent.getActivity(context, 0, inten, 0);
        
        NotificationManager nm = getNotificationManager(context);
        Notification.Builder builder = new Notification.Builder(context);

		builder.setWhen(0);
        builder.setContentTitle(label).setContentText(
                context.getString(R.string.alarm_notify_snooze_text,Alarms.formatTime(context, c)));
        builder.setContentIntent(pendingIntent);
        // Both tapping and dismissing the snooze notification send cancel_snooze back to this
        // receiver.
        builder.setDeleteIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.stat_notify_alarm);
        builder.setLargeIcon(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.stat_notify_alarm_large));

		nm.notify(alarm.id, builder.build());
		if (DEBUG) Log.d(TAG, "snooze stopService(new Intent(Alarms.ALARM_ALERT_ACTION));");
			Alarms.enableAlarmInternal(context,alarm.id,true);
    	}
	}
	
	/**
	 * Only one alert can wait at a time; saving again overwrites the previous id.
	 */
	private static void saveDelayAlarm(Alarm alarm) {
		Log.i(TAG, "saveDelayAlarm id = " + alarm.id);
		mAlarmID = alarm.id;
	}
	
	/**
	 * Reads the waiting alarm fresh from the database by its saved id, so changes made since it
	 * was saved are picked up.
	 */
	private static Alarm getDelayAlarm(Context context) {
		Log.i(TAG, " getDelayAlarm = " + mAlarmID);
		return Alarms.getAlarm(context.getContentResolver(), mAlarmID);
	}
	
	public static boolean isSavedDelay() {
		Log.i(TAG, "isSavedDelay mAlarmID = " + mAlarmID);
		return (NO_SAVE_ID != mAlarmID);
	}

	public static void delDelayAlarm() {
		mAlarmID = NO_SAVE_ID;
	}

	/**
	 * As a side effect, sets AlarmAlert.mIsSceenLock from the keyguard state. Both branches return
	 * the full-screen activity class, so every caller launches the same activity.
	 */
	private static Class getAlarmAlertClass(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()) {
			AlarmAlert.mIsSceenLock = true;
		} else {
			AlarmAlert.mIsSceenLock = false;
		}
		return AlarmAlertFullScreen.class;
	} 

	/**
	 * Starts the postponed alert: first the activity, then the playback service, for the alarm
	 * whose id is saved.
	 */
	public static void showAlertDialog(Context context) {
		Log.i(TAG, "showAlertDialog");
		Alarm alarm = getDelayAlarm(context);
		startAlertActivity(context, alarm);
        playAlert(context, alarm);
	}

	/**
	 * Acquires the CPU wake lock through AlarmAlertWakeLock before launching the alert activity,
	 * then starts it in a new task.
	 */
	private static void startAlertActivity(Context context, Alarm alarm) {
		AlarmAlertWakeLock.acquireCpuWakeLockFull(context);
		Class alertAlertClass = getAlarmAlertClass(context); 
		Intent playAlarm = new Intent(context, alertAlertClass);
		playAlarm.putExtra("intent.extra.alarm", alarm);
		playAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		Log.i(TAG, "startActivity(alarmAlert) alarmAlert = " + playAlarm); 
		context.startActivity(playAlarm);			
	}

	private static void playAlert(Context context, Alarm alarm) {
        // Setting the package keeps this implicit service intent resolving only inside this app.
        Intent playAlarm = new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(context.getPackageName());
        playAlarm.putExtra("intent.extra.alarm", alarm);
		Log.i(TAG, "playAlert  StartService alarm.alert = " + alarm.alert);
        context.startService(playAlarm);
	}

	/**
	 * On a device with either dual-SIM feature, listener1 watches SIM 1 and listener2 watches SIM
	 * 2, for call and service state. Otherwise only listener1 is registered, and only for call
	 * state.
	 */
	public static TelephonyManager initTelManager(Context context, 
		  PhoneStateListener listener1, PhoneStateListener listener2) {
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (context.getPackageManager().hasSystemFeature("mtk.gemini.support")
					|| context.getPackageManager().hasSystemFeature("oppo.qualcomm.gemini.support")) {
				ColorOSTelephonyManager.getDefault(context).listenGemini(
						listener1, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE, GIMINI_SIM_1);
				ColorOSTelephonyManager.getDefault(context).listenGemini(
						listener2, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE, GIMINI_SIM_2);
			} else {
				telManager.listen(listener1, PhoneStateListener.LISTEN_CALL_STATE);
			}
		return telManager;
	}

	/**
	 * Instance form of the call check; it reads the stored context and the mTelManager field
	 * instead of looking up a telephony manager.
	 */
	private boolean isTelCalling() {
		boolean res = false;
		int sim1Status = 0;
		int sim2Status = 0;
		if (mContext.getPackageManager().hasSystemFeature("mtk.gemini.support")
				|| mContext.getPackageManager().hasSystemFeature("oppo.qualcomm.gemini.support")) {
			sim1Status = ColorOSTelephonyManager.getDefault(mContext).getCallStateGemini(GIMINI_SIM_1);
			sim2Status = ColorOSTelephonyManager.getDefault(mContext).getCallStateGemini(GIMINI_SIM_2);
		} else {
			sim1Status = mTelManager.getCallState();
		}
		Log.v(TAG, "sim1Status =  " + sim1Status + ",sim2Status = " + sim2Status);
		return isSimStatusCalling(sim1Status) || isSimStatusCalling(sim2Status);
	}

	/**
	 * On a single-SIM device sim2Status stays 0, which is CALL_STATE_IDLE, so only SIM 1 decides.
	 * On a dual-SIM device a call on either slot counts.
	 */
	public static boolean isTelCalling(Context context) {
		boolean res = false;
		int sim1Status = 0;
		int sim2Status = 0;
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (context.getPackageManager().hasSystemFeature("mtk.gemini.support") 
				  || context.getPackageManager().hasSystemFeature("oppo.qualcomm.gemini.support")) {
			sim1Status = ColorOSTelephonyManager.getDefault(context).getCallStateGemini(GIMINI_SIM_1);
			sim2Status = ColorOSTelephonyManager.getDefault(context).getCallStateGemini(GIMINI_SIM_2);
		} else {
			sim1Status = telManager.getCallState();
		}
		Log.v(TAG, "sim1Status =  " + sim1Status + ",sim2Status = " + sim2Status);
		return isSimStatusCalling(sim1Status) || isSimStatusCalling(sim2Status);
	}


	/**
	 * Both ringing and off-hook count as being on a call.
	 */
	private static boolean isSimStatusCalling(int simStatus) {
		return simStatus != TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * Removes an alarm's notification, disables it if it is one-shot and clears its snooze; a
	 * repeating alarm stays scheduled.
	 */
	private static void stopAlarm(Context context, Alarm alarm) {
		Log.i(TAG, "stopAlarm id = " + alarm.id);
		NotificationManager nm = getNotificationManager(context);
		nm.cancel(alarm.id);
        if (!alarm.daysOfWeek.isRepeatSet()) {
            Alarms.enableAlarmOn(context, alarm.id, false);
        }
		Alarms.disableSnoozeAlert(context, alarm.id);
	}

    /**
     * Runs from the handler. It acts only when no call is active and an alarm is waiting. Emptying
     * the slot afterwards means later queued checks find nothing to show. If a call is still
     * active it does nothing, and the next call-state change queues another check.
     */
    public static synchronized void showDelayAlert(Context context) {
		Log.d(TAG, "handleMessage CALL_STATE_CHANGED_DELAYED");
        if (!isTelCalling(context) && isSavedDelay()) {
            Log.v(TAG, "show delay alarm ");
			showAlertDialog(context);
			delDelayAlarm();
        }
    }

        
}
