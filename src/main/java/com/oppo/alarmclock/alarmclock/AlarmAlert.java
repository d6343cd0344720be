/*
 * Runs the full-screen alert shown while an alarm rings and turns the user's choice into a dismiss
 * or a snooze. onCreate reads the Alarm from the launching intent, announces it with a sticky
 * broadcast, builds the view and registers receivers. Buttons, keys, touch, gesture, speech and
 * broadcasts all funnel into stopAlarm, snoozeAlarmClock, onAlarmKilled or onAlarmInterrupted,
 * which end in snooze() or dismiss(). The mUserClicked and mIsStopped flags make sure only the
 * first of these takes effect. When the device was booted by a power-off alarm, ending the alarm
 * leads to a power-on dialog, a boot animation (powOn) or a shutdown request (shutDown) instead of
 * a plain finish.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.speech.SpeechManagement;
import com.oppo.alarmclock.utils.Log;
import com.oppo.alarmclock.weather.WeatherTypes;
import com.oppo.alarmclock.weather.WeatherView;
import com.oppo.kinect.GestureManager;
import com.oppo.kinect.GestureStateCallback;
import com.oppo.speechassist.engine.info.RecognizeResult;
import com.oppo.speechassist.engine.service.IAwaitingWakeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also serves as the weather view's listener, so each weather change repaints this screen's
 * background.
 */
public class AlarmAlert extends Activity implements WeatherView.WeatherChangeListener {
    private static final String TAG = "ClockTAG AlarmAlert";
    private static final boolean DEBUG = true;

    /**
     * Codes sent from AwaitingWakeListener to CHandler. Only MSG_RESULT triggers an action.
     * MSG_CANCEL and MSG_START_SPEECH are matched and ignored, and MSG_STOP_SPEECH and MSG_ERROR
     * fall through the switch.
     */
    private static final int MSG_START_SPEECH = 3;
    private static final int MSG_STOP_SPEECH = 2;
    private static final int MSG_RESULT = 4;
    private static final int MSG_ERROR = 5;
    private static final int MSG_CANCEL = 6;
    /**
     * Priority given to mReceiver's filter. It only affects the delivery order of ordered
     * broadcasts.
     */
    private static final int PRIORITY = 100;
    private static final int DELAY_FINISH_TIME = 3;

    /**
     * Broadcast here when the screen turns off outside power-off-alarm mode, and when a volume,
     * power or camera key is released.
     */
    public static final String ACTION_STOP_RING = "android.intent.AlarmAlert.STOPRING";
    private static final String ACTION_DESTROY_TO_CALENDAR = "android.intent.AlarmAlert.ACTION_DESTROY_TO_CALENDAR";
    /**
     * Set true in onCreate and set false when one of the hardware keys handled in dispatchKeyEvent
     * is released.
     */
    public static boolean mIsAlarmAlertRing = false;
    /**
     * Read and cleared only in snooze(), and only when a kill broadcast led there.
     */
    public static boolean mIsStopByTelePhone = false;
    /**
     * Reset to false on every layout rebuild and set true on the key release that silences the
     * ring.
     */
    static boolean isVolumePressed = false;
    /**
     * Played once because the repeat index is -1: wait 80 ms, then vibrate for 80 ms.
     */
    private static final long[] sVibratePattern = new long[] { 80, 80 };

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Indexed by the snooze item clamped to 0..2. For example, item 1 gives a 5-minute snooze and
     * item 2 gives 10. Item 0 gives 0 minutes, and snooze() treats it as no snooze at all.
     */
    public static int[] calcSnoozeMinutes = {
        0, 5, 10
    };

    /**
     * Key of the boolean intent extra that marks the launching alarm as a power-off alarm.
     */
    private static final String POWER_OFF_FALG = "isPoweroffAlarm";
    /**
     * Power-off-alarm mode needs both this flag and mBootFromPoweroffAlarm to be true. Every
     * branch in the class tests them together.
     */
    private boolean mIsPoweroffAlarm;
    private boolean mBootFromPoweroffAlarm;
    private static final String ALARM_REQUEST_SHUTDOWN_ACTION = "android.intent.action.ACTION_ALARM_REQUEST_SHUTDOWN";
    private static final String NORMAL_BOOT_ACTION = "android.intent.action.normal.boot";
    private static final String NORMAL_SHUTDOWN_ACTION = "android.intent.action.normal.shutdown";
    private static final String DISABLE_POWER_KEY_ACTION = "android.intent.action.DISABLE_POWER_KEY";

    /**
     * Telephony binder, looked up once in onCreate.
     */
    private ITelephony mTelephonyService;

    /**
     * Set from the launching intent and replaced in onNewIntent when a newer intent carries an
     * alarm.
     */
    private Alarm mAlarm;

    /**
     * In onStop, a false value makes a still-ringing alarm get stopped and killed. The flag is
     * then reset to true.
     */
    public static boolean mIsSceenLock = true;
    /**
     * When onStop sees false, it only resets the flag to true and skips the rest of its work once.
     */
    public static boolean mIsScreenOffToOn = true;
    /**
     * True between onResume and an onStop that does not take the mIsScreenOffToOn early exit.
     */
    public static boolean isAlive = false;
    // used to deal with the snooze time of the alarm
    private String[] mSnoozeStringArray;

    private AlarmTimeView mAlarmTimeView;

    private WeatherView mWeatherView;

    private TouchClock mTouchClock;

    private CircleAnimationView mCircleAnimation;

    private View mView;

    /**
     * True once the alarm has been ended by any path. snoozeAlarmClock, the dialog buttons,
     * dismissAlertDialog and the alarm_killed2 branch check it so that a second path does nothing.
     */
    private boolean mIsStopped = false;
    /**
     * Makes the first user action win. Reset in onCreate and onNewIntent so a new alert accepts
     * one action again.
     */
    private boolean mUserClicked = false;

    /**
     * In power-off-alarm mode, after the final snooze, true selects powOn and false selects
     * shutDown.
     */
    private boolean mTimePowerOnConflict = false;
    private boolean bCanTouch = false;
    private int TURN = 0;
    /**
     * Bound to the main looper, so toasts and the dialog timeout run on the UI thread whatever
     * thread posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AlertDialog mDialog = null;
    /**
     * Posted 15 seconds after the power-on dialog appears, so an unanswered dialog ends in
     * power-off. It is removed once a button or a new intent deals with the dialog.
     */
    private Runnable mDismissAlertDialog = new Runnable() {
        @Override
        public void run() {
            dismissAlertDialog();
        }
    };
    /**
     * this boolean value indicate whether AlertDailog is dismissed<br>
     * if it is true, then dialog has been dismissed, else dialog has not been dismissed
     * */
    private boolean mIsDialogDismissed = false;
    
    private Vibrator mVibrator;
    private TextView snoozeView;

    /**
     * The intent that created the activity, kept for comparison in onNewIntent.
     */
    private Intent mIntent;

    /**
     * Set by onAlarmKilled and cleared on each layout rebuild. It lets snooze() react to the
     * telephone stop flag only for kills.
     */
    private boolean mIsKillReceive;

    /**
     * Single receiver for every action registered in onCreate, dispatched by action string.
     * Screen-off, unmount and timer-alert all stop the ringing service and broadcast alarm_killed2
     * for this alarm. That broadcast comes back to this receiver and reaches onAlarmKilled, which
     * snoozes or dismisses.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "AlarmAlert onReceive: " + action);
            // Outside power-off-alarm mode, turning the screen off ends the ring as if the alarm
            // had been killed. In that mode the screen may go off without stopping the alarm.
            if (action.endsWith(Intent.ACTION_SCREEN_OFF)) {
                if (!mBootFromPoweroffAlarm || !mIsPoweroffAlarm) {
                    Intent intent1 = new Intent(ACTION_STOP_RING);
                    sendBroadcast(intent1);
                }

                if (!mBootFromPoweroffAlarm || !mIsPoweroffAlarm){
                    stopService(new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(getPackageName()));
                    Intent intentKilled2 = new Intent("com.oppo.alarmclock.alarmclock.alarm_killed2");
                    Alarms.setAlarmToIntent(mAlarm, intentKilled2);
                    sendBroadcast(intentKilled2);
                }
                
            } else if (action.endsWith(Intent.ACTION_SCREEN_ON)) {

            }
            // end the reminding when power off
            else if (intent.getAction().endsWith(Intent.ACTION_SHUTDOWN)) {
                // if it's poweron upon alarmclock reminding, do not stop service
                if (!mIsPoweroffAlarm || !mBootFromPoweroffAlarm) {
                    stopService(new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(getPackageName()));
                }

                // Runs before the activity is marked stopped, so a snooze is saved while the
                // device is going down.
                onAlarmInterrupted(mAlarm);

                setIsStopped(true);
            } else if (intent.getAction().endsWith("com.oppo.alarmclock.alarmclock.alarm_killed")) {
                // An explicit kill finishes the alert with no snooze: it cancels the notification
                // and stops the ringing service first.
                setIsStopped(true);
                NotificationManager nm = getNotificationManager();
                nm.cancel(mAlarm.id);

                stopService(new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(getPackageName()));

                if (DEBUG)
                    Log.i(TAG, "onReceive intent.getAction().endsWith(Alarms.ALARM_KILLED)");

                finish();
            } else if (intent.getAction().equals("com.oppo.alarmclock.alarmclock.alarm_killed2")) {
                // The kill is acted on only while the alert is not yet stopped, so a kill that
                // arrives after a user snooze or dismiss changes nothing. The stopped flag is set
                // whenever the intent carries an alarm.
                Alarm alarm = Alarms.getAlarmFromIntent(intent);
                Log.d(TAG, "alarm = " + alarm + ", mAlarm.id = " + mAlarm.id + ", alarm.id = "
                        + (alarm == null ? "N/A" : alarm.id) + ", mIsStopped" + mIsStopped);

                if (alarm != null) {
                    if (mAlarm.id == alarm.id) {
                    }

                    if (!mIsStopped) {
                        onAlarmKilled(alarm);
                    }
                    setIsStopped(true);

                }
            }
            // dismiss by unmount
            else if (intent.getAction().equals("android.intent.action.MEDIA_PRE_SHARED")) {
                stopService(new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(getPackageName()));
                Intent it = new Intent("com.oppo.alarmclock.alarmclock.alarm_killed2");
                Alarms.setAlarmToIntent(mAlarm, it);
                sendBroadcast(it);
            }
            // dismiss when timer alarm start rings
            else if (intent.getAction().equals("oppo.intent.action.TIMER.ALERT"))
            {
                stopService(new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(getPackageName()));
                Intent it = new Intent("com.oppo.alarmclock.alarmclock.alarm_killed2");
                Alarms.setAlarmToIntent(mAlarm, it);
                sendBroadcast(it);
            }
            else if(intent.getAction().equals("com.gesture.ring.forTurnMute")){
                Log.d(TAG, "0909 receive com.gesture.ring.forTurnMute.");
                // Gesture mute snoozes like a swipe but without the vibration, then reports
                // ALARM_SNOOZED.
                snoozeAlarmClock();
                Intent alarmsnooze = new Intent("com.oppo.alarmclock.alarmclock.ALARM_SNOOZED");
                sendBroadcast(alarmsnooze);
            }
            // dissmiss/snooze at dreammode
            else if (intent.getAction().equals("com.oppo.alarmclock.alarmclock.ALARM_GO_STOP")) {
                Log.d(TAG, "Alarms.ALARM_GO_STOP, go stop");
                // External stop request: same path as the dismiss button, then ALARM_STOPED is
                // broadcast as confirmation.
                AlarmAlert.this.stopAlarm();
                Intent alarmstop = new Intent("com.oppo.alarmclock.alarmclock.ALARM_STOPED");
                sendBroadcast(alarmstop);
            }
            else if (intent.getAction().equals("com.oppo.alarmclock.alarmclock.ALARM_GO_SNOOZE")) {
                Log.d(TAG, "Alarms.ALARM_GO_SNOOZE, go snooze");
                // External snooze request: vibrates and snoozes through closeAlarmClock, then
                // broadcasts ALARM_SNOOZED.
                AlarmAlert.this.closeAlarmClock();
                Intent alarmsnooze = new Intent("com.oppo.alarmclock.alarmclock.ALARM_SNOOZED");
                sendBroadcast(alarmsnooze);

            }
        }
    };

    /**
     * Setup order matters here. The alarm must come from the intent before it is serialized or
     * laid out. The power-off mode flags must be known before updateLayout decides on the power
     * key. The window feature must be requested before updateLayout calls setContentView.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Log.i(TAG, "onCreate()---------- old onConfigurationChanged = " + getResources().getConfiguration());
        

        // A delayed alarm saved by AlarmReceiver is dropped now that an alert is showing.
        if (AlarmReceiver.isSavedDelay()) {

            AlarmReceiver.delDelayAlarm();

        }
        
        // Wake-word listening starts only after the speech manager reports success. Recognized
        // words come back through mAwaitingWakeListener and mSpeechHandler as stop or snooze.
        mSpeechMgr = new SpeechManagement(this);
        mSpeechMgr.setISPSuccessListener(new SpeechManagement.ISPSuccessListener() {
            @Override
            public void onSuccess() {
                mSpeechMgr.startAwaitingWaked(mAwaitingWakeListener);
            }
        });

        mSnoozeStringArray = getResources().getStringArray(R.array.alarm_alert_snooze_string);

        mIntent = getIntent();

        // The intent must carry an alarm, because mAlarm is dereferenced right after this line.
        mAlarm = Alarms.getAlarmFromIntent(mIntent);

        Intent intentAlarmStart = new Intent("com.oppo.alarmclock.alarmclock.ALARM_START");

        // Serializes the alarm to raw bytes and rewinds the parcel before marshalling. Sent as a
        // sticky broadcast so receivers registered later still receive the alarm that started
        // ringing.
        Parcel out = Parcel.obtain();
        mAlarm.writeToParcel(out, 0);
        out.setDataPosition(0);
        intentAlarmStart.putExtra("intent.extra.alarm_raw", out.marshall());
        Log.d(TAG, "sendBroadcast intent: " + intentAlarmStart);
        sendStickyBroadcast(intentAlarmStart);

        if (DEBUG)
            Log.d(TAG, "mAlarm.id = " + mAlarm.id + ", mAlarm.deleteAfterUse = " + mAlarm.deleteAfterUse);

        // Power-off-alarm handling is enabled only when the package manager reports this system
        // feature. Otherwise both mode flags are false and the plain dismiss and snooze paths are
        // used.
        if (getPackageManager().hasSystemFeature("oppo.hw.manufacturer.mtk")) {
            mIsPoweroffAlarm = getIntent().getBooleanExtra(POWER_OFF_FALG, false);
            mBootFromPoweroffAlarm = Alarms.bootFromPoweroffAlarm();
        } else {
            mIsPoweroffAlarm = false;
            mBootFromPoweroffAlarm = false;
        }

        mIsAlarmAlertRing = true;

        // After a power-off-alarm boot, checks for a clash with a configured timed power-on and
        // turns input event dispatching back on. Failures of the window-manager call are ignored.
        if (mIsPoweroffAlarm && mBootFromPoweroffAlarm) {
            // check if the time is same with another timepower
            mTimePowerOnConflict = isTimePowerOnConflict();
            try {
                IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE))
                        .setEventDispatching(true);
            } catch (RemoteException ex) {
            }
        }

        // referenced the ITelephony.aidl
        mTelephonyService = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));

        Intent intent = new Intent("android.intent.AlarmAlert.CALENDAR_CONFLICT");
        sendBroadcast(intent);

        // Has to run before setContentView, which updateLayout calls below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Lets the alert appear over the lock screen, wake the display and keep it on while full
        // screen.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        updateLayout();

        // Register to get the alarm killed/snooze/dismiss intent.
        mUserClicked = false;
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.oppo.alarmclock.alarmclock.alarm_killed");
        ifilter.addAction("com.oppo.alarmclock.alarmclock.alarm_killed2");
        ifilter.addAction("com.oppo.alarmclock.alarmclock.ALARM_GO_STOP");
        ifilter.addAction("com.oppo.alarmclock.alarmclock.ALARM_GO_SNOOZE");
        ifilter.addAction(Intent.ACTION_SCREEN_OFF);
        ifilter.addAction(Intent.ACTION_SCREEN_ON);
        ifilter.addAction(Intent.ACTION_SHUTDOWN);
        ifilter.addAction("com.gesture.ring.forTurnMute");
        ifilter.addAction("android.intent.action.MEDIA_PRE_SHARED");
        ifilter.addAction("oppo.intent.action.TIMER.ALERT");
        // The receiver gets screen, shutdown, media and timer events as well as the app's own
        // kill, stop and snooze actions.
        ifilter.setPriority(PRIORITY);
       
        registerReceiver(mReceiver, ifilter);

        // Detects the HOME key through the close-system-dialogs broadcast, since dispatchKeyEvent
        // may not see it.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homePressReceiver, homeFilter);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        isAlive = true;
    }

    /**
     * Re-reads the snooze setting when the alert is shown, so mAlarm.soonzeItem reflects the
     * current preference. If the stored snooze count is already 5, the next count would be 6,
     * which is not below SNOOZE_TIMES. The first string of the array is then shown, the same index
     * as item 0, which means no snooze.
     */
    private void setAlertTime() {
        // get the current snooze setting when the alert shows
        mAlarm.soonzeItem = AlarmCommonSet.getSnoozeValue(this);
        Log.i(TAG, "kjr mAlarm.soonzeItem update = " + mAlarm.soonzeItem);
        snoozeView = (TextView) mView.findViewById(R.id.reAlertNotice);

        int item = mAlarm.soonzeItem;
        Log.i(TAG, "kjr setAlertTime() item = " + item);
        if (Alarms.getSnoozeTimes(this, mAlarm) == 5)
        {
        	snoozeView.setText(mSnoozeStringArray[0]);
        }
        else
        {
        	snoozeView.setText(mSnoozeStringArray[item]);
        }
    }

    /**
     * Layout hook: returns the alarm_alert layout inflated with no parent.
     */
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.alarm_alert, null);
    }

    /**
     * Runs from onCreate and again from onNewIntent, re-inflating the whole view so a new alarm
     * gets fresh widgets. It also re-arms the stopped and kill flags for the alarm now shown.
     */
    private void updateLayout() {
        Log.i(TAG, "updateLayout()");
        LayoutInflater inflater = LayoutInflater.from(this);
        mView = inflateView(inflater);
      
        setContentView(mView);
        mTouchClock = (TouchClock) findViewById(R.id.touch_clock);
        mTouchClock.setContextActivity(this);
        mCircleAnimation = (CircleAnimationView) findViewById(R.id.circle_anim);
        mCircleAnimation.startCircleAnimation();

        mAlarmTimeView = (AlarmTimeView) findViewById(R.id.time_view);
        mAlarmTimeView.update(mAlarm);

        mWeatherView = (WeatherView) findViewById(R.id.weather_view);
        // listen to the weather view for background changes
        mWeatherView.setWeatherChangeListener(this);

        isVolumePressed = false;

        Button dismissBtn = (Button) findViewById(R.id.dismiss);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "dismiss button Listener");
                stopAlarm();
            }
        });

        // Clears a stopped state left by the previous alarm so actions on the new alert are
        // accepted.
        setIsStopped(false);
        // The Dismiss is not received at first.
        mIsKillReceive = false;

        // In power-off-alarm mode the power key is disabled while ringing. shutDown enables it
        // again.
        if (mBootFromPoweroffAlarm && mIsPoweroffAlarm) {
            enablePowerKey(false);
        }

        // Must follow setContentView, because it looks up the notice text inside mView.
        setAlertTime();

        mCircleAnimation.startCircleAnimation();
        mTouchClock.startArrowsFlash();
    }

   
    /**
     * The first user action wins. In power-off-alarm mode the ring is stopped and the user is
     * asked whether to power on. Otherwise the alarm is marked stopped and dismissed, which
     * finishes the activity.
     */
    public void stopAlarm() {
    	if (mUserClicked) {
    		Log.d(TAG, "dismiss, user had clicked btn");
    		return;
    	}

    	mUserClicked = true;
    	if (DEBUG)
    		Log.v(TAG, "mBootFromPoweroffAlarm == " + mBootFromPoweroffAlarm);
    	if (DEBUG)
    		Log.v(TAG, "mIsPoweroffAlarm == " + mIsPoweroffAlarm);
    	// Poweron upon alarmclock reminding, show poweron dialog
    	if (mBootFromPoweroffAlarm && mIsPoweroffAlarm) {
    		stopPlayAlarm(true);
    		createChoosePoweronOrNotDialog();
    	} else {
    		setIsStopped(true);
    		dismiss(false);
    	}
    }

    /**
     * Gives a short vibration as feedback before snoozing.
     */
    public void closeAlarmClock() {
		mVibrator.vibrate(sVibratePattern,-1);
		snoozeAlarmClock();
    }

    /**
     * Ignored if a user action already ran or the alarm is already stopped. The stored snooze
     * count plus one decides the outcome. For example, a stored count of 4 gives 5, which is below
     * 6, so the alarm snoozes. A stored count of 5 gives 6, so the alarm ends: with a shutdown or
     * power-on in power-off-alarm mode, otherwise with a dismiss.
     */
    private void snoozeAlarmClock() {
    	Log.i(TAG, "snoozeAlarmClock");
    	if (mUserClicked) {
    		Log.d(TAG, "snooze, user had clicked btn");
    		return;
    	}
    	if(mIsStopped) {
    		Log.d(TAG, "snooze, mIsStopped");
    		return;
    	}

    	mUserClicked = true;
    	setIsStopped(true);
    	int snoozeTimes = Alarms.getSnoozeTimes(this, mAlarm) + 1;
    	if (snoozeTimes < AlarmAlert.SNOOZE_TIMES) {
    		snooze(snoozeTimes, true, true);
    	}
    	// Poweron upon alarmclock reminding, show poweron dialog
    	else if (mBootFromPoweroffAlarm && mIsPoweroffAlarm) {
    		stopPlayAlarm(true);
    		if(!mTimePowerOnConflict) {
    			shutDown();
    		} else {
    			powOn();
    		}
    	} else {
    		dismiss(false);
    	}
    }

    /**
     * The device shuts down while the alarm rings: save a snooze so that it rings again after boot.
     */
    void onAlarmInterrupted(Alarm alarm) {
        Log.i(TAG, "onAlarmInterrupted(): alarm.soonzeItem = " + alarm.soonzeItem);
        // Item 0 means snoozing is off, so nothing is saved.
        if (alarm.soonzeItem != 0) {
            int times = Alarms.getSnoozeTimes(this, alarm) + 1;
            if (times < SNOOZE_TIMES) {
                // Clamps the item to the table range. For example, item 1 saves a snooze at now
                // plus 5 × 60 000 ms, written on this thread rather than through
                // saveSnoozeAlertThread.
                int item = Math.max(0, Math.min(2, alarm.soonzeItem));
                long snoozeTime = System.currentTimeMillis() + 60 * 1000 * calcSnoozeMinutes[item];
                // save at once, the device is going down
                Alarms.saveSnoozeAlert(this, alarm.id, snoozeTime, times);
            } else {
                // With no snoozes left, deletes this alarm's row from the snooze table.
                Uri uri = Uri.withAppendedPath(Alarm.Columns_Snooze.CONTENT_URI, Integer.toString(alarm.id));
                getContentResolver().delete(uri, null, null);
            }
        }
    }

    /**
     * The klaxon stopped this alarm (ring timed out or a call came in): snooze it if it may snooze again.
     */
    void onAlarmKilled(Alarm alarm) {
        Log.i(TAG, "onAlarmKilled(): alarm.id = " + alarm.id);
        // Kills for other alarms are ignored.
        if (alarm.id != mAlarm.id) {
            return;
        }
        mIsKillReceive = true;
        int snoozeTimes = Alarms.getSnoozeTimes(this, mAlarm) + 1;
        if (snoozeTimes < SNOOZE_TIMES) {
            // click is false, so no toast is shown for a snooze that the user did not ask for.
            snooze(snoozeTimes, false, true);
        } else {
            dismiss(false);
        }
    }

    /**
     * Returns the "message" column of this alarm's row. Returns null when the query yields no
     * cursor or no row, and closes the cursor in both cases.
     */
    private String getAlarmName(Alarm alarm) {
        String strAlarmName = null;
        Uri uri = Uri.withAppendedPath(Alarm.Columns.CONTENT_URI, Integer.toString(alarm.id));
        Log.d(TAG, "getAlarmName() alarm.id = " + alarm.id);
        Cursor c = getContentResolver().query(uri, Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
        if (null != c) {
            Log.d(TAG, "moveToFirst: " + c.moveToFirst());
            if (c.moveToFirst()) {
                strAlarmName = c.getString(c.getColumnIndex("message"));
            }
            c.close();
        }
        return strAlarmName;
    }

    /**
     * snoozeTimes is the count to store, click decides whether to show a toast, and bFinish
     * decides whether to stop the service and leave the screen. Item 0 or a delete-after-use alarm
     * cannot snooze and ends the alarm instead.
     */
    private void snooze(int snoozeTimes, boolean click, boolean bFinish) {
    	Log.i(TAG, "snooze");
        int item = mAlarm.soonzeItem;
        if (item > 2) {
            item = 2;
        } else if (item < 0) {
            item = 0;
        }

        if (item == 0 || mAlarm.deleteAfterUse == 1) {
            // Cleared on purpose: the power-on dialog buttons return early while the alarm is
            // stopped, so the flag must be false before the dialog appears.
            setIsStopped(false);
            // Poweron upon alarmclock reminding, show poweron dialog
            if (mBootFromPoweroffAlarm && mIsPoweroffAlarm) {
                stopPlayAlarm(true);
                createChoosePoweronOrNotDialog();
            } else {
                setIsStopped(true);
                dismiss(false);
            }
        } else {

            // Calculate how long we should snooze for
            long snoozeTime = System.currentTimeMillis() + (1000 * 60 * calcSnoozeMinutes[item]);

            // Stores the snooze time and count on a separate thread.
            new saveSnoozeAlertThread(AlarmAlert.this, mAlarm.id, snoozeTime, snoozeTimes).start();
            if (mIsKillReceive && mIsStopByTelePhone) {
                snoozeTime = System.currentTimeMillis() + (1000 * 60 * calcSnoozeMinutes[item]);
                mIsStopByTelePhone = false;
                if (DEBUG)
                    Log.d(TAG, "mIsKillReceive = true and mIsStopByTelePhone = true");
            }

            // Used only to format the snooze time shown in the notification text.
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(snoozeTime);

            final String label = mAlarm.getLabelOrDefault(this);
            final String postLabel = getString(R.string.alarm_notify_snooze_label, label);

            // tapping or clearing the notification cancels the snooze
            final Intent viewAlarm = new Intent(this, AlarmReceiver.class);
            viewAlarm.setAction("com.oppo.alarmclock.alarmclock.cancel_snooze");
            Alarms.setAlarmToIntent(mAlarm, viewAlarm);
            // The alarm id is the request code, so each alarm gets its own cancel-snooze
            // PendingIntent.
            final PendingIntent viewSnooze = PendingIntent.getBroadcast(AlarmAlert.this, mAlarm.id, viewAlarm, 0);
            NotificationManager nm = getNotificationManager();
            Notification.Builder bob = new Notification.Builder(this);
            bob.setWhen(0);
            bob.setContentTitle(postLabel);
            bob.setContentText(getString(R.string.alarm_notify_snooze_text, Alarms.formatTime(this, c)));
            bob.setContentIntent(viewSnooze);
            bob.setDeleteIntent(viewSnooze);
            bob.setOngoing(true);
            bob.setSmallIcon(R.drawable.stat_notify_alarm);
            bob.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.stat_notify_alarm_large));
            // Uses the alarm id as the notification id, so stopPlayAlarm's cancel(mAlarm.id)
            // removes this snooze notice later.
            nm.cancel(mAlarm.id);
            nm.notify(mAlarm.id, bob.build());

            // Show the toast.
            if (click) {
                final int snoozeMinutes = AlarmAlert.calcSnoozeMinutes[item];
                final String displayTime = getString(R.string.alarm_alert_snooze_set, snoozeMinutes);
                Log.d(TAG, displayTime);
                // Posted to the main-looper handler so the toast is created on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlarmAlert.this, displayTime, Toast.LENGTH_LONG).show();
                    }
                });
            }

            if (bFinish) {
                stopService(new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(getPackageName()));
            }
            if (DEBUG)
                Log.d(TAG, "snooze stopService(new Intent(Alarms.ALARM_ALERT_ACTION));");

            Alarms.enableAlarmInternal(this, mAlarm.id, true);

            if (DEBUG)
                Log.d(TAG, "Snooze makeText ");

            // In power-off-alarm mode a snooze does not leave the device on. It shuts down unless
            // a timed power-on clashes, in which case it boots normally.
            if (bFinish) {

                if (mBootFromPoweroffAlarm && mIsPoweroffAlarm) {
                    if (!mTimePowerOnConflict) {
                        shutDown();
                    } else {
                        powOn();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Carries the snooze data so Alarms.saveSnoozeAlert runs on its own thread.
     */
    public static class saveSnoozeAlertThread extends Thread {

        int alarmId;
        Context context;
        long snoozeTime;
        int snoozeTimes;

        public saveSnoozeAlertThread(Context ctx, int id, long gearstime, int times) {
            context = ctx;
            alarmId = id;
            snoozeTime = gearstime;
            snoozeTimes = times;
        }

        @Override
        public void run() {
            Alarms.saveSnoozeAlert(context, alarmId, snoozeTime, snoozeTimes);
        }

    }

    /**
     * With killed false, the ring, the notification and the snooze state are cleaned up before
     * finishing. Every caller here passes false.
     */
    private void dismiss(boolean killed) {
    	Log.i(TAG, "dismiss killed = " + killed);
        if (!killed) {
            stopPlayAlarm(true);
        }
        finish();
    }
    /**
     * Another alarm arrives while this screen is up. An open power-on dialog is closed without
     * stopping the service (stopPlayAlarm(false)) and its timeout is cancelled. The user-action
     * guard is then re-armed, the new alarm is adopted, and the layout is rebuilt. The conflict
     * check is redone only if no conflict was found before.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	Log.i(TAG, "onNewIntent: " + intent.getAction());
        super.onNewIntent(intent);
        
        if (null != mDialog) {
            // If there is an alarm dialog, cancel it and update the layout.
            stopPlayAlarm(false);
            mIsDialogDismissed = true;
            mHandler.removeCallbacks( mDismissAlertDialog );
            mDialog.dismiss();
            Log.d(TAG, "mDialog.dismiss()");
        } else if (this.mIntent != intent) {
        }

        mUserClicked = false;
        Alarm alarm = Alarms.getAlarmFromIntent(intent);
        if (null != alarm) {
            Log.v(TAG, "alarm from the new intent");
            mAlarm = alarm;
        }
        Log.v(TAG, "mAlarm.id:" + mAlarm.id + ", mAlarm.soonzeItem:" + mAlarm.soonzeItem);

        updateLayout();

        if (!mTimePowerOnConflict) {
            mTimePowerOnConflict = isTimePowerOnConflict();
        }
    }

    /**
     * A pending screen-off-to-on transition consumes one stop and leaves everything else alone.
     * Otherwise a stopped alert finishes. A still-ringing alert with mIsSceenLock false has its
     * service stopped and a kill broadcast sent, which snoozes or dismisses it through mReceiver.
     */
    @Override
    protected void onStop()
    {
    	Log.i(TAG, "onStop()");
		super.onStop();
		Log.d(TAG, "onStop(): screen -- " + mIsScreenOffToOn);
		if (!mIsScreenOffToOn) {
			mIsScreenOffToOn = true;
		} else {
			isAlive = false;
			Log.d(TAG, "mIsStopped: "+mIsStopped);
			if (mIsStopped) {
				mIsSceenLock = true;
				finish();
			} else {
				if (!mIsSceenLock) {
					mIsSceenLock = true;
					
					stopService(new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(getPackageName()));
					Intent intent = new Intent("com.oppo.alarmclock.alarmclock.alarm_killed2");
	                Alarms.setAlarmToIntent(mAlarm, intent);
	                sendBroadcast(intent);
				}
			}
		}
	}

    /**
     * Releases everything set up in onCreate and the layout: the weather view, the circle
     * animation, both receivers and the CPU wake lock. It also tells listeners through
     * ACTION_DESTROY_TO_CALENDAR. The gesture manager is disabled only when the turn-to-snooze
     * setting is on and a manager exists.
     */
    @Override
    public void onDestroy() {
        
    	Log.i(TAG, "onDestroy()");
        super.onDestroy();

        mWeatherView.onDestroy();
        stopCircleView();
        Intent intent = new Intent(ACTION_DESTROY_TO_CALENDAR);
        sendBroadcast(intent);
        unregisterReceiver(mReceiver);

        if (AlarmCommonSet.getTurnSnoozeValue(this)&&null!=manager) {
            manager.disable(cb,0);
            try {
            	manager.unbindService();
            }catch(Exception e){
                Log.v(TAG,e.toString());
            }
        }

        AlarmAlertWakeLock.releaseCpuLockFull();
        
        if (null != homePressReceiver) {
            try {
                unregisterReceiver(homePressReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregisterReceiver homePressReceiver failure :" + e.getCause());
            }
        }
    }

    // Don't allow back button to cancel
    @Override
    public void onBackPressed() {
    }

    /**
     * Consumes the HOME key and stops the ring on volume, power and camera keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        // Down events are consumed without action, so only the release of a key sends the
        // stop-ring broadcast, once per press.
        boolean up = event.getAction() == KeyEvent.ACTION_UP;
        Log.i(TAG, "dispatchKeyEvent KeyCode: " + keyCode + ", up = " + up);
        switch (keyCode) {

            case KeyEvent.KEYCODE_HOME: {
                Log.d(TAG, "AlarmAlert  KEYCODE_HOME");
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA: {
            	// Returns true for both down and up, so volume, power and camera keys only silence
            	// the ring and never reach the system.
            	if (up) {
	            	Intent intent = new Intent(ACTION_STOP_RING);
	            	sendBroadcast(intent);
	            	mIsAlarmAlertRing = false;
            		isVolumePressed =  true;
            	}
            	return true;
            }
            case KeyEvent.KEYCODE_HEADSETHOOK: {
                Log.d(TAG, "KeyEvent.KEYCODE_HEADSETHOOK ");

                // In power-off-alarm mode the headset button is swallowed. Otherwise it goes to
                // the default handling.
                if (mBootFromPoweroffAlarm && mIsPoweroffAlarm) {
                    return true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Non-cancelable dialog asking whether to stay powered on. OK calls powOn. Cancel, BACK or the
     * 15-second timeout call dismissAlertDialog, which powers off. Each path first checks
     * mIsDialogDismissed and mIsStopped so that only one outcome runs.
     */
    void createChoosePoweronOrNotDialog() {
    	Log.i(TAG, "createChoosePoweronOrNotDialog");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.power_on)
                .setMessage(R.string.poweron_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        if (mIsDialogDismissed) {
                            Log.i(TAG, "PositiveButton: enter the function more than once!!");
                            return;
                        }
                        if (mIsStopped) {
                    		Log.d(TAG, "setPositiveButton return");
                    		return;
                    	}
                        setIsStopped(true);
                        powOn();
                        // remove the auto-dismiss timer
                        mHandler.removeCallbacks( mDismissAlertDialog );
                        // The dialog closes only after a three-second pause, while the boot
                        // animation started by powOn is already running.
                        try {
                            Thread.sleep(3000);
                        }
                        catch (Exception e) {
                            Log.e(TAG, "++ sleep error! ++");
                        }

                        dialoginterface.dismiss();
                        mDialog = null;
                        mIsDialogDismissed = true;
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        if (mIsDialogDismissed) {
                            Log.d(TAG, "NegativeButton: enter the function more than once!!");
                            return;
                        }
                        if (mIsStopped) {
                    		Log.d(TAG, "setNegativeButton return");
                    		return;
                    	}
                        dismissAlertDialog();
                    }

                });
        builder.setCancelable(false);
        mDialog = builder.create();
        // BACK behaves like Cancel. Volume and HOME are consumed so they do nothing while the
        // dialog is shown. Other keys are left to the dialog.
        mDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				Log.d(TAG, "dialog:" + dialog + ", keycode = " + keyCode +
                        ", event.getKeyCode() = " + event.getKeyCode());
				boolean consumed = false;
                if( mIsDialogDismissed ) {
                    Log.d(TAG, "onKey: enter the function more than once!!");
                } else {
                    switch( keyCode ) {
                    case KeyEvent.KEYCODE_BACK:
                        dismissAlertDialog();
                        consumed = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        consumed = true;
                        break;
                    case KeyEvent.KEYCODE_HOME:
                        consumed = true;
                        break;
                    }
                }
				return consumed;
			}
		});
        mDialog.show();
        mIsDialogDismissed = false;
        // dismiss the dialog automatically after 15 seconds
        mHandler.postDelayed( mDismissAlertDialog, 15000 );
    }

    /**
     * Runs at most once because of the mIsStopped check. It ends in powOff and also cancels the
     * pending timeout.
     */
    private void dismissAlertDialog() {
    	Log.i(TAG, "dismissAlertDialog");
    	if (mIsStopped) {
    		Log.d(TAG, "dismissAlertDialog return");
    		return;
    	}
    	
    	setIsStopped(true);
        Log.d(TAG, "dismissAlertDialog()-->powOff()");
        powOff();
        if (null != mDialog) {
            mHandler.removeCallbacks( mDismissAlertDialog );
        }
        mIsDialogDismissed = true;
    }

    /**
     * Blocks input dispatch, holds a CPU wake lock for the animation, and starts the boot
     * animation through the ctl.start property. It then broadcasts a normal boot, schedules the
     * animation-stop service 7 seconds later, and finishes this screen after 3 seconds.
     */
    private void powOn() {
    	Log.i(TAG, "powOn");
    	setButtonCannotClick();// disable the button click
        try {
            IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE))
                    .setEventDispatching(false);

        } catch (RemoteException ex) {
        }

        AlarmAlertWakeLock.acquireCpuWakeLockFullBootAnimation(this);
        // Sets the exit property to "0" before the animation is started.
        SystemProperties.set("service.bootanim.exit", "0");
        // start boot animation
        SystemProperties.set("ctl.start", "bootanim");
        Log.v(TAG, "start boot animation");

        Intent intent = new Intent(NORMAL_BOOT_ACTION);
        sendBroadcast(intent);
        Log.v(TAG, "send broadcast: " + NORMAL_BOOT_ACTION);
        setStopAnimationAlarm(7000);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    /**
     * Fires the STOP_ANINATION service intent millilater ms from now; for example, 7000 gives now
     * + 7 s. Request code 0 with FLAG_UPDATE_CURRENT means a repeated call reuses the same
     * PendingIntent.
     */
    private void setStopAnimationAlarm(int millilater) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("com.oppo.alarmclock.alarmclock.STOP_ANINATION").setPackage(getPackageName());
        long nextTime = System.currentTimeMillis();
        nextTime += millilater;
        PendingIntent sender = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // vendor-specific alarm type
        am.set(8, nextTime, sender);
    }

    /**
     * Blocks input, stops the ring and its notification completely, then starts the shutdown
     * sequence.
     */
    private void powOff() {
    	Log.i(TAG, "powOff");
    	setButtonCannotClick();
		try {
			IWindowManager.Stub
					.asInterface(ServiceManager
							.getService(Context.WINDOW_SERVICE))
					.setEventDispatching(false);

		} catch (RemoteException ex) {
		}

		stopPlayAlarm(true);
		Log.v(TAG, "powOff()");
		shutDown();
	}
    
    /**
     * Announces the shutdown and enables the power key that updateLayout disabled. After one
     * second it finishes and requests a shutdown, with EXTRA_KEY_CONFIRM false so no confirmation
     * is shown.
     */
    private void shutDown() {
    	Log.i(TAG, "shutDown");
        Intent intent = new Intent(NORMAL_SHUTDOWN_ACTION);
        sendBroadcast(intent);
        Log.v(TAG, "send shutdown broadcast: " + NORMAL_SHUTDOWN_ACTION);
        enablePowerKey(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(ALARM_REQUEST_SHUTDOWN_ACTION);
                intent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 1000);
    }

    /**
     * bStopService false leaves the ringing service running, as onNewIntent needs when the next
     * alarm is already playing. A delete-after-use alarm is deleted. Otherwise a non-repeating
     * alarm is disabled and any saved snooze is cleared after a 100 ms pause.
     */
    private void stopPlayAlarm(boolean bStopService) {
    	Log.i(TAG, "stopPlayAlarm");
        if (bStopService) {
            Log.v(TAG, "stopService()");
            stopService(new Intent("com.oppo.alarmclock.alarmclock.ALARM_ALERT").setPackage(getPackageName()));
        }

        NotificationManager nm = getNotificationManager();
        nm.cancel(mAlarm.id);

        if (DEBUG)
            Log.d(TAG, "stopPlayAlarm():deleteAfterUse = " + mAlarm.deleteAfterUse);
        if (mAlarm.deleteAfterUse == 1) {
            Alarms.deleteAlarm(this, mAlarm.id);
        } else {
            // Disable this alarm if it does not repeat.
            if (!mAlarm.daysOfWeek.isRepeatSet()) {
                Alarms.enableAlarmOn(this, mAlarm.id, false);
            }
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                Log.e(TAG, "Thread.sleep(100); cause\n" + e.toString());
            }
            Alarms.disableSnoozeAlert(this, mAlarm.id);
        }
    }

    /**
     * The extra carries the opposite of the argument. enablePowerKey(true) sends state=false and
     * enablePowerKey(false) sends state=true.
     */
    private void enablePowerKey(boolean enable) {
        Log.i(TAG, "enablePowerKey sendBroadcast: enable = "
                + enable);
        Intent intent = new Intent(DISABLE_POWER_KEY_ACTION);
        intent.putExtra("state", !enable);
        sendBroadcast(intent);
    }

    /**
     * check whether the time is set with other timepower. If have other timepower, not to set
     * the SOS level for poweron alarm
     *
     * @return true indicate confliction, else not confliction
     */
    private boolean isTimePowerOnConflict() {
        long now = System.currentTimeMillis();
        String timeConfig = Settings.System.getString(getContentResolver(), "timepower_config");
        ArrayList< Long > list_poweron = getFurthestPowerOnTime(timeConfig);

        boolean isequal = false;
        if (null != list_poweron && 0 != list_poweron.size()) {
            long poweronTime;
            int listsize = list_poweron.size();
            for (int i = 0; i < listsize; i++) {
                poweronTime = list_poweron.get(i).longValue(); // the timepower, count from 1970.1.1
                // 00:00:00
                Log.d(TAG, "now = " + now + ",poweronTime = " + poweronTime);
                // Four windows count as a clash. For example, at now = 07:30:40 a power-on entry
                // for 07:30 resolves to today 07:30:00, which lies in [now − 120 s, now), so the
                // result is true. An entry up to 60 s after now also clashes, as do the same two
                // windows shifted by one day.
                if ((poweronTime >= now - 120000L)
                        && (poweronTime < now)) {
                    isequal = true;
                } else if ((poweronTime >= now - 120000L + DateUtils.DAY_IN_MILLIS)
                        && (poweronTime < DateUtils.DAY_IN_MILLIS + now)) {
                    isequal = true;
                }
                else if ((poweronTime >= now)
                        && (poweronTime <= 60000L + now)) {
                    isequal = true;
                } else if ((poweronTime >= DateUtils.DAY_IN_MILLIS + now)
                        && (poweronTime <= 60000L + now + DateUtils.DAY_IN_MILLIS)) {
                    isequal = true;
                }
            }
            Log.d(TAG, "isTimePowerOnConflict = " + isequal);
        }
        return isequal;
    }

    private static final String POWER_ON_VOLUME_BEHAVIOR_PREFERENCES = "PowerOnVolumeBehavior";
    private static final String KEY_VOLUME_BEHAVIOR = "power_on_volume_behavior";
    private static final String DEFAULT_POWER_ON_VOLUME_BEHAVIOR = "0";

    // each enabled power-on entry is six digits: HHmm followed by "11"
    private ArrayList< Long > getFurthestPowerOnTime(String data) {
    	Log.i(TAG, "getFurthestPowerOnTime");
        // Checks at most four six-character entries and skips any entry that runs past the end of
        // the string. Null data gives an empty list. For example, "073011" is enabled and yields
        // today at 07:30. Non-digit hour or minute text makes parseInt throw.
        ArrayList< Long > list_poweron = new ArrayList< Long >();

        if (null != data) {
            for (int i = 1; i <= 4; i++) {
                if (i*6 > data.length()) {
                    if (DEBUG) {
                        Log.v(TAG, " java.lang.StringIndexOutOfBoundsException length = " + data.length()
                                + " end = " + i*6);
                    }
                    continue;
                }

                if (data.substring(i*6 - 2, i*6).equals("11")) {
                    list_poweron.add(getUTC(Integer.parseInt(data.substring(i*6 - 6, i*6 - 4)),
                            Integer.parseInt(data.substring(i*6 - 4, i*6 -2))));

                }
            }
        }
        return list_poweron;
    }

    /**
     * Returns epoch milliseconds for today's date at the given local hour and minute, with seconds
     * and milliseconds zeroed. For example, (7, 30) gives today 07:30:00.000.
     */
    private long getUTC(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    private void setIsStopped(boolean isStopped) {
    	Log.i(TAG, "mIsStopped is set to " + isStopped);
    	mIsStopped = isStopped;
    }

    /**
     * Gesture callback handed to manager.disable in onDestroy.
     */
    private GestureStateCallback cb;
	/**
	 * A snooze is allowed only while the stored count plus one stays below this value. With a
	 * stored count of 5 the alarm ends instead of snoozing.
	 */
	public static final int SNOOZE_TIMES = 6 ;
    /**
     * Created during construction, so its no-argument Handler constructor binds it to the thread
     * that builds the activity.
     */
    private Handler mSpeechHandler = new CHandler(this);
    private SpeechManagement mSpeechMgr;
    private AwaitingWakeListener mAwaitingWakeListener = new AwaitingWakeListener(this);

    private GestureManager manager;

    private void setButtonCannotClick() {
        // intentionally does nothing
    }

    /**
     * Same short vibration as closeAlarmClock, without snoozing.
     */
    public void touchVibrate(){
		mVibrator.vibrate(sVibratePattern,-1);
    }

    /**
     * Hides the touch clock and shows the idle circle animation with the snooze notice.
     */
    public void showCircleView(){
        mTouchClock.setVisibility(View.INVISIBLE);
        mCircleAnimation.startCircleAnimation();
        mCircleAnimation.setVisibility(View.VISIBLE);
        snoozeView.setVisibility(View.VISIBLE);
    }

    /**
     * Does the reverse of showCircleView: stops and hides the animation and shows the touch clock.
     * Also called from onDestroy.
     */
    public void stopCircleView(){
        mCircleAnimation.stopCircleAnimation();
        mCircleAnimation.setVisibility(View.INVISIBLE);
        mTouchClock.setVisibility(View.VISIBLE);
    }

    public void showSnoozeTextView(){
        snoozeView.setVisibility(View.VISIBLE);
    }

    /**
     * A finger down swaps the idle animation for the touch clock. Lifting or cancelling swaps them
     * back. The event is always passed on, so the views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "motion down");
                mCircleAnimation.stopCircleAnimation();
                mCircleAnimation.setVisibility(View.INVISIBLE);
                mTouchClock.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG , "motion up(1) or cancel(0):" + ev.getAction());
                showCircleView();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. A result
     * of "shot" stops the alarm and "record" snoozes it. Other strings and a collected activity do
     * nothing.
     */
    private static final class CHandler extends Handler {

        private WeakReference< AlarmAlert > activityRef;

        public CHandler(AlarmAlert enrollActivity) {
            activityRef = new WeakReference< AlarmAlert >(enrollActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlarmAlert activity = this.activityRef.get();
            Log.d(TAG, "SpeechHandler handleMessage,msg.what = " + msg.what);
            switch(msg.what) {
                case MSG_CANCEL:
                    break;
                case MSG_RESULT:
                    String opera = (String) msg.obj;
                    if (null != activity) {
                        if ("shot".equals(opera)) {
							activity.stopAlarm();
                        } else if ("record".equals(opera)) {
                            activity.closeAlarmClock();
                        }
                    } else {
                        Log.e(TAG, "SpeechHandler activity = null");
                    }

                    break;
                case MSG_START_SPEECH:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Binder callbacks from the speech service forward everything to mSpeechHandler, so the
     * resulting actions run on that handler's thread rather than a binder thread. Each callback
     * returns false and does nothing once the activity has been collected.
     */
    private static final class AwaitingWakeListener extends IAwaitingWakeListener.Stub {

        private WeakReference< AlarmAlert > enrollActivityRef;

        public AwaitingWakeListener(AlarmAlert enrollActivity) {
            enrollActivityRef = new WeakReference< AlarmAlert >(enrollActivity);
        }

        @Override
        public boolean onError(int error) throws RemoteException {
            AlarmAlert main = this.enrollActivityRef.get();
            if (null != main) {
                Handler handler = main.mSpeechHandler;
                handler.sendMessage(handler.obtainMessage(MSG_ERROR, error, 0));
            }
            return false;
        }

        @Override
        public boolean onStartAwaitingWaked() throws RemoteException {
            AlarmAlert main = this.enrollActivityRef.get();
            if (null != main) {
                Handler handler = main.mSpeechHandler;
                handler.sendEmptyMessage(MSG_START_SPEECH);

            }

            return false;
        }

        @Override
        public boolean onStopAwaitingWaked() throws RemoteException {
            AlarmAlert main = this.enrollActivityRef.get();
            if (null != main) {
                Handler handler = main.mSpeechHandler;
                handler.sendEmptyMessage(MSG_STOP_SPEECH);
            }

            return false;
        }

        @Override
        public boolean onWakedSucess(RecognizeResult result) throws RemoteException {
            AlarmAlert main = this.enrollActivityRef.get();
            if (null != main) {
                Handler handler = main.mSpeechHandler;
                // The action word is the element at index 1 of the recognizer's action list.
                String opera = result.getAction().get(1);
                if ("shot".equals(opera)) {

                } else if ("record".equals(opera)) {

                }
                handler.sendMessage(handler.obtainMessage(MSG_RESULT, opera));
            }
            
            return false;

        }
    }

    @Override
    public void onWeatherChange(boolean isDayTime, int weatherType) {
        // Maps day or night and weather type to a background drawable. The view is checked for
        // null because the callback may arrive when no layout exists.
        int bgResId = WeatherTypes.getWeatherBackgroud(isDayTime, weatherType);
        if (mView != null){
            mView.setBackgroundResource(bgResId);
        }
    }

    private class MyCallback extends GestureStateCallback {

        /**
         * A result of 0 in the first slot snoozes the alarm.
         */
        public void notifyResult(int[] value) {
            Log.d(TAG, "notifyResult is called and the value is " + value[0]);
            if (value[0] == 0) {
                snoozeAlarmClock();
            }
        }
    }
    
    /**
     * Pressing HOME ends the ring and sends alarm_killed2 for this alarm. mReceiver then passes it
     * to onAlarmKilled while the alert is not yet stopped. Other close-system-dialogs reasons are
     * ignored.
     */
    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "homePressReceiver onReceive: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    stopPlayAlarm(true);
                    Intent intent1 = new Intent("com.oppo.alarmclock.alarmclock.alarm_killed2");
                    Alarms.setAlarmToIntent(mAlarm, intent1);
                    sendBroadcast(intent1);
                }
            }
        }
    };
    
}
