/*
 * Handles timer-alert, shutdown and force-close broadcasts. For a timer alert it first checks a
 * system property and that some service of this package is running, then closes system dialogs. It
 * then either starts the alert activity or, if any SIM reports a call, keeps the intent in static
 * fields. A phone state listener later starts the activity once every call is idle. Shutdown stops
 * the ringing service, and force-close cancels the AlarmManager broadcast for the timer action.
 * initTelManager runs on every broadcast and registers listeners that stopTelListen removes once
 * no call is active.
 */
package com.oppo.alarmclock.Timer;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.telephony.ColorOSTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

import java.util.Iterator;
import java.util.List;

public class TimerAlertReceiver extends BroadcastReceiver {
	private static final String TAG = "ClockTAG TimerAlertReceiver";
	private static final boolean DEBUG = true;
	/**
	 * Static, so every instance of this receiver shares the held-back flag and intent. A listener
	 * registered by any later broadcast can launch it too.
	 */
	private static boolean mIsDelayTimer = false;
	private static Intent mDelayIntent = null;
	private final static int GIMINI_SIM_1 = 0;
	private final static int GIMINI_SIM_2 = 1;
	/**
	 * Set by initTelManager on each onReceive. The listeners and isTelCalling read it, so
	 * initTelManager must run first.
	 */
	private Context mContext;
	private TelephonyManager mTelManager;
	private int mInitialCallState = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "intent.getAction() =" + intent.getAction() + context.getPackageName()); 
		initTelManager(context); 	
		String action = intent.getAction();
		if (action != null) {			
			if (action.equals(TimerAlarm.TIMER_ALERT_ACTION)) {
				String value = SystemProperties.get("oppo.change.theme","changeoff");
				Log.d(TAG, "oppo.change.theme get:" + value);
				// When this system property reads "changeon", a toast is shown and the alert is
				// dropped.
				if (value.equals("changeon")) {
					Toast.makeText(context, R.string.alarm_alert_snooze_set, Toast.LENGTH_LONG).show();
					return;
				}
				// If no service of this package is running, the alert is dropped without showing
				// anything.
				if (!isServiceStarted(context,context.getPackageName())) {
					return;
				}
				Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		        context.sendBroadcast(closeDialogs);
		        if (!isTelCalling()) {
		        	startTimerAlertActivity(context,intent);		            
		        } else {
		        	// Only the latest intent is kept, so a second timer finishing during the same
		        	// call replaces the first.
		        	setDelayTimer(true);
		        	mDelayIntent = intent;
		        }
			} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
				context.stopService(new Intent(TimerAlarm.TIMER_KLAXON).setPackage(context.getPackageName()));
			} else if (action.equals(TimerAlarm.FORCE_CLOSE_ALL_PROCESS)) {
                Intent mIntent = new Intent(TimerAlarm.TIMER_ALERT_ACTION);
                // AlarmManager.cancel removes an alarm whose PendingIntent matches this one by
                // request code and by filter-equal intent.
                PendingIntent timerIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(timerIntent);
			}
		}		
	} 

	public static boolean isServiceStarted(Context context,String PackageName) { 
		ActivityManager mActivityManager;
		try {
			boolean isStarted = false;
			mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most 1000 running services and returns true on the first one whose
			// package equals PackageName. A SecurityException yields false.
			int intGetTastCounter = 1000;
			List <RunningServiceInfo> mRunningService = mActivityManager.getRunningServices(intGetTastCounter);
			Iterator<RunningServiceInfo> mServiceIterator = mRunningService.iterator();
	
			while (mServiceIterator.hasNext()) {
				RunningServiceInfo runningServiceInfo = mServiceIterator.next();
				ComponentName cmpService = runningServiceInfo.service;
	
				if (cmpService.getPackageName().compareTo(PackageName) == 0) {
					isStarted = true;
					break;
				}
			}
			return isStarted;
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Set it to true if a timer is up while a call is active, so that it is
	 * shown once the phone stops calling.
	 * 
	 * @param isDelay
	 *            true or false
	 */
	private void setDelayTimer(boolean isDelay) {
		Log.i(TAG, "setDelayTimer =" + isDelay);
		mIsDelayTimer = isDelay;
	}

	/**
	 * Check if any timer is up but its dialog was held back by a call
	 * 
	 * @return true or false
	 */
	private boolean getDelayTimer() {
		Log.i(TAG, "getDelayTimer =" + mIsDelayTimer);
		return mIsDelayTimer;
	}

	private void startTimerAlertActivity(Context context, Intent intent) {
		// Acquired before the activity starts; TimerAlert.onDestroy releases it.
		TimerWakeLock.acquireCpuWakeLockFull(context);
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		Intent alert;
		// With the keyguard active, the full-screen subclass is launched and the flag is set to
		// true. Otherwise the flag is false, so TimerAlert.onStop ends the alert when it leaves
		// the foreground.
		if (km.inKeyguardRestrictedInputMode()) {
			Log.d(TAG, "inKeyguardRestrictedInputMode");
			TimerAlert.mIsCountDownSceenLock = true;
			alert = new Intent(context, TimerAlertFullScreen.class);
		} else {
			TimerAlert.mIsCountDownSceenLock = false;
			alert = new Intent(context, TimerAlert.class);
		}
		// FLAG_ACTIVITY_NEW_TASK is needed because the context of a broadcast receiver is not an
		// activity.
		alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// With a null intent no extras are added, and TimerAlert falls back to index "0" named
		// "Timer 0".
		if (intent != null) {
			alert.putExtra(TimerAlarm.TIMER_NAME,
					intent.getStringExtra(TimerAlarm.TIMER_NAME));
			alert.putExtra(TimerAlarm.TIMER_INDEX,
					intent.getStringExtra(TimerAlarm.TIMER_INDEX));
			Log.d(TAG,
					"dialog:" + intent.getStringExtra(TimerAlarm.TIMER_NAME)
							+ "index:"
							+ intent.getStringExtra(TimerAlarm.TIMER_INDEX));
		}
		context.startActivity(alert);
	}

	private void startTimerAlertActivity(Context context) {
		// Relaunches with the intent stored while a call was active.
		startTimerAlertActivity(context, mDelayIntent);
	}

	private void initTelManager(Context context) {
		mContext = context;
		mTelManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When either system feature is present, listenGemini registers one listener per slot,
		// GIMINI_SIM_1 and GIMINI_SIM_2. Otherwise a single listener uses the default
		// TelephonyManager.
		if (context.getPackageManager().hasSystemFeature(
				"mtk.gemini.support")
				|| context.getPackageManager().hasSystemFeature(
						"oppo.qualcomm.gemini.support")) {
			ColorOSTelephonyManager.getDefault(context).listenGemini(
					mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE
							| PhoneStateListener.LISTEN_SERVICE_STATE,
					GIMINI_SIM_1);
			ColorOSTelephonyManager.getDefault(context).listenGemini(
					mPhoneStateListener2,
					PhoneStateListener.LISTEN_CALL_STATE
							| PhoneStateListener.LISTEN_SERVICE_STATE,
					GIMINI_SIM_2);
		} else {
			mTelManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	// No call to wait for: the listeners this receiver registered are done
	private void stopTelListen() {
		if (mContext.getPackageManager().hasSystemFeature("mtk.gemini.support")
				|| mContext.getPackageManager().hasSystemFeature("oppo.qualcomm.gemini.support")) {
			// Mirrors each registration in initTelManager with LISTEN_NONE.
			ColorOSTelephonyManager.getDefault(mContext).listenGemini(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE, GIMINI_SIM_1);
			ColorOSTelephonyManager.getDefault(mContext).listenGemini(mPhoneStateListener2,
					PhoneStateListener.LISTEN_NONE, GIMINI_SIM_2);
		} else {
			mTelManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v(TAG, " mPhoneStateListener state = " + state);
			// Once no call is active, show the timer that was held back
			if (!isTelCalling()
					&& (getDelayTimer() == true)) {
				Log.v(TAG, "show delay timer... ");
				setDelayTimer(false);
				startTimerAlertActivity(mContext);
			}
			// Stops listening whenever no call is active, even when nothing was held back.
			if (!isTelCalling()) {
				stopTelListen();
			}

		}
	};

	private PhoneStateListener mPhoneStateListener2 = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.v(TAG, " mPhoneStateListener2 state = " + state);
			// Once no call is active, show the timer that was held back
			if (!isTelCalling()
					&& (getDelayTimer() == true)) {
				Log.v(TAG, "show delay timer... ");
				setDelayTimer(false);
				startTimerAlertActivity(mContext);
			}
			if (!isTelCalling()) {
				stopTelListen();
			}

		}
	};

	private boolean isTelCalling() {
		int simState1 = TelephonyManager.CALL_STATE_IDLE;
		int simState2 = TelephonyManager.CALL_STATE_IDLE;
		boolean ret = false;
		// Without either feature, simState2 stays IDLE and only the default call state counts. For
		// example, SIM1 idle and SIM2 off-hook gives true.
		if (mContext.getPackageManager().hasSystemFeature(
				"mtk.gemini.support")
				|| mContext
						.getPackageManager()
						.hasSystemFeature(
								"oppo.qualcomm.gemini.support")) {
			simState1 = ColorOSTelephonyManager.getDefault(mContext)
					.getCallStateGemini(GIMINI_SIM_1);
			simState2 = ColorOSTelephonyManager.getDefault(mContext)
					.getCallStateGemini(GIMINI_SIM_2);
		} else {
			simState1 = mTelManager.getCallState();
		}
		Log.v(TAG, "sim1Status =  " + simState1 + ",sim2Status = " + simState2);
		ret = isSimStatusCalling(simState1)
				|| isSimStatusCalling(simState2);
		return ret;
	}

	private boolean isSimStatusCalling(int callState) {
		// Any state other than IDLE, ringing or off-hook, counts as calling.
		return callState != TelephonyManager.CALL_STATE_IDLE ? true : false;
	}
}
