/*
 * Plays an alarm's sound and vibration as a started service. onStartCommand reads the alarm from
 * the intent, arms a timeout, records the call state and starts a worker thread that waits for the
 * ringtone URI (and on one hardware path for the alert activity) before calling play. All timed
 * work runs through one Handler: RECYCLE keeps the player looping, RINGBY ramps the volume, KILLER
 * ends the alarm when the timeout passes and DELAY_TO_PLAY retries after a player error.
 * Phone-state changes and audio-focus loss cut the alarm short by snoozing it or broadcasting that
 * it was killed. mLock guards the player between the worker thread, the handler and onDestroy,
 * which restores the saved alarm volume.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.ColorOSTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.media.MediaFile;
import com.oppo.media.MediaPlayer;

import java.io.IOException;
import java.util.Calendar;

public class AlarmKlaxon extends Service {
    private static final String TAG = "ClockTAG AlarmKlaxon";
    /** Play alarm up to 50sec before automatically stopping */
    private static int alarmTimeoutSeconds = 50;
    /**
     * Intent extra key saying the service was started for an alarm that booted the device from
     * power-off; it is also passed on to the full-screen alert activity.
     */
    private static final String POWER_OFF_FROM_ALARM = "isPoweroffAlarm";
    public static final String ALARM_REQUEST_SHUTDOWN_ACTION = "android.intent.action.ACTION_ALARM_REQUEST_SHUTDOWN";
    public static final String NORMAL_SHUTDOWN_ACTION = "android.intent.action.normal.shutdown";
    /**
     * Read from the first start intent only (see isServiceStartOnce). When true, the timeout may
     * be stretched, the worker thread launches the alert activity itself, and the device is shut
     * down again if that activity never appears.
     */
    private boolean isPoweroffAlarm = false;
    /**
     * Cleared after the first onStartCommand so later starts keep the first intent's power-off
     * flag; onDestroy resets isPoweroffAlarm but not this field.
     */
    private boolean isServiceStartOnce = true;
    /**
     * Vibration pattern of 500 ms off then 500 ms on; play passes repeat index 0, so it loops from
     * the start until cancel is called.
     */
    private static final long[] sVibratePattern = new long[] { 500, 500 };
    /**
     * Set near the end of onStartCommand and read by the phone-state listeners, the
     * clear_notification receiver and the audio-focus loss handler.
     */
    private Alarm mCurrentAlarm;
    private boolean mbootFromPoweroffAlarm;
    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyManager;
    private ITelephony mTelephonyService;
    private Vibrator mVibrator;
    private boolean mSilentMode;
    /**
     * Counts replays scheduled by the player's error listener; a retry is scheduled only while
     * this is below MAX_RETRY_COUNT, so at most two per service instance.
     */
    private int mRetryCount = 0;
    /**
     * Set when play finishes and on each error retry; sendKillBroadcast turns the time elapsed
     * since then into whole minutes.
     */
    private long mStartTime;
    /**
     * Set on audio-focus loss and cleared on gain; while true, RINGBY and RECYCLE hold the player
     * at LOW_VOLUME instead of ramping.
     */
    private boolean mLowPlaying = false;
    /**
     * Target level as a fraction of the alarm stream maximum, set by enableRingby; velocity climbs
     * toward it by one twelfth per RINGBY step.
     */
    private float acceleration;
    private float velocity;
    private MediaPlayer mMediaPlayer;
    private Ringtone mRingtone;
    /**
     * Guards mMediaPlayer and misDestroy across the worker thread, the handler and onDestroy.
     */
    private Object mLock = new Object();
    /**
     * Milliseconds the worker thread waits for the media URI on a power-off boot, and for the
     * alert activity to come up.
     */
    private static int assureAlertActivityTimeout = 30 * 1000;
    private boolean mIsDefault = false;
    /**
     * Set under mLock in onDestroy; play checks it under the same lock, so a worker thread that
     * finishes waiting after teardown creates no player.
     */
    private boolean misDestroy = false;
    /**
     * Alarm stream volume at creation, restored in onDestroy because onStartCommand overwrites the
     * stream volume with the alarm's own volume.
     */
    private int preVolume;
    /**
     * Static; stop releases the player and abandons focus only while this is true, and play sets
     * it at the end.
     */
    public static boolean mPlaying = false;

    /**
     * Set by play when the in-call sound is chosen; it keeps startAlarm from muting the player and
     * keeps the volume ramp from starting.
     */
    private boolean isCalling;
    /**
     * Call state sampled in onStartCommand; play picks the in-call sound when it isn't idle, and
     * the listeners compare later states against it.
     */
    private int mInitialCallState;
    /**
     * Per-SIM baselines sampled at the end of onStartCommand; on the dual-SIM path each listener
     * compares against its own slot's value, and on other devices the first one takes the single
     * call state.
     */
    private int mInitialCallState1;
    private int mInitialCallState2;
    /**
     * Slot indexes passed to the dual-SIM listenGemini and getCallStateGemini calls.
     */
    private static final int GIMINI_SIM_1 = 0;
    private static final int GIMINI_SIM_2 = 1;
    private static final int MAX_RETRY_COUNT = 2;
    /**
     * Players outside a call start at zero volume and RINGBY raises them.
     */
    private static final float LOW_VOLUME = 0;
    /**
     * Fixed player level for the in-call sound; no ramp is started for it.
     */
    private static final float IN_CALL_VOLUME = (float) 0.125;
    /**
     * Seconds the worker thread waits for the alarm URI to become valid on devices without the
     * manufacturer feature flag before falling back to the default ringtone.
     */
    private static final int MOUNT_TIMEOUT_SECONDS = 3;
    /**
     * Handler message codes; they only need to be distinct within mHandler.
     */
    private static final int KILLER = 1000;
    private static final int RINGBY = 1001;
    private static final int RECYCLE = 1002;
    private static final int STOP_SELF = 1003;
    private static final int DELAY_TO_PLAY = 1004;
    private static final int ACQUIRE_FULL_WAKE_LOCK = 1005;
    private static final int RELEASE_FULL_WAKE_LOCK = 1006;
    private static final int DELAY_ALARM_AND_SHUTDOWN_IF_ALARM_BOOT_ERR = 1007;
    /**
     * Delays in ms before the full wake lock is acquired after creation and released after
     * destruction.
     */
    private static final int ACQUIRE_FULL_WAKE_LOCK_TIMEOUT = 2 * 1000;
    private static final int RELEASE_FULL_WAKE_LOCK_TIMEOUT = 2 * 1000;

    /**
     * Built with no looper argument while the service object is constructed on the main thread, so
     * every case below runs there, including messages sent from the worker thread or the error
     * listener.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "mHandler handleMessage msg.what = " + msg.what);
            switch (msg.what) {
            case KILLER:
                // Timeout reached: if the alert screen is up, tell it the alarm was killed;
                // otherwise snooze the alarm here. In both cases the service then stops, and
                // onDestroy releases the player.
                if (AlarmAlert.isAlive) {
                    sendKillBroadcast((Alarm) msg.obj);
                } else {
                    snoozeAlarm((Alarm) msg.obj);
                }
                stopSelf();
                break;
            case RINGBY:
                // The player volume is (velocity / acceleration) squared, which is (n / 12)
                // squared after n steps whatever the target is. Step 1 gives about 0.0069, step 6
                // gives 0.25 and step 12 gives 1, so the curve rises slowly at first. The audible
                // ceiling comes from the stream volume set in onStartCommand.
                velocity += acceleration / 12;
                float volume = ((velocity / acceleration) * (velocity / acceleration));
                volume = volume > 1 ? 1 : volume;
                synchronized (mLock) {
                    if (mMediaPlayer != null) {
                        // After focus loss the ramp keeps ticking but holds the player silent.
                        if (!mLowPlaying) {
                            mMediaPlayer.setVolume(volume, volume);
                        } else {
                            mMediaPlayer.setVolume(LOW_VOLUME, LOW_VOLUME);
                        }
                    }
                }
                Log.d(TAG, "velocity = " + volume);
                if (mMediaPlayer != null) {
                    Log.d(TAG, "mMediaPlayer.isPlaying() = " + mMediaPlayer.isPlaying());
                }
                // Either test ends the ramp; otherwise the next step is posted one second later.
                if (velocity > acceleration || volume >= 1) {
                    break;
                }
                mHandler.sendEmptyMessageDelayed(RINGBY, 1000);
                break;
            case RECYCLE:
                synchronized (mLock) {
                    if (mMediaPlayer != null) {
                        // Restarts a player that has stopped. Looping compares whole seconds: for
                        // a 30.4 s clip, duration reads 30, and once the position also reads 30
                        // the player rewinds and starts again. The position != 0 test keeps a clip
                        // shorter than one second, where both read 0, from being rewound on every
                        // tick.
                        if (!mMediaPlayer.isPlaying()) {
                            mMediaPlayer.start();
                        }
                        int duration = mMediaPlayer.getDuration() / 1000;
                        int position = mMediaPlayer.getCurrentPosition() / 1000;
                        int offset = 0;
                        Log.d(TAG, "duration = " + duration + " position = " + position);
                        if (duration == position && position != offset) {
                            mMediaPlayer.seekTo(0);
                            mMediaPlayer.start();
                        }
                    }
                    Log.d(TAG,
                            "getStreamVolume:" + mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                    if (mLowPlaying) {
                        synchronized (mLock) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setVolume(LOW_VOLUME, LOW_VOLUME);
                            }
                        }
                    } else {
                        // Replacing the pending RINGBY on every 500 ms tick means the ramp steps
                        // about twice a second while looping runs, and full volume keeps being
                        // reapplied after the ramp is done.
                        mHandler.removeMessages(RINGBY);
                        mHandler.sendEmptyMessageDelayed(RINGBY, 400);
                    }
                    // Reschedules itself every 500 ms until onDestroy or the retry and fallback
                    // paths remove it.
                    mHandler.removeMessages(RECYCLE);
                    mHandler.sendEmptyMessageDelayed(RECYCLE, 500);
                }
                break;
            case STOP_SELF:
                stopSelf();
                break;
            case DELAY_TO_PLAY:
                // Retry after a player error. The error listener has already released the player
                // and set it to null; stop clears mPlaying and focus, and the loop and ramp
                // messages are dropped so they don't act before play builds a new player.
                stop();
                mHandler.removeMessages(RECYCLE);
                mHandler.removeMessages(RINGBY);
                Log.v(TAG, "Alarm play ringtone failed, retry to play after 3 seconds.");
                play((Alarm) msg.obj);
                break;
            case ACQUIRE_FULL_WAKE_LOCK:
                // Acquired 2 s after creation and released 2 s after destruction (see onDestroy).
                AlarmAlertWakeLock.acquireCpuWakeLockFull(AlarmKlaxon.this);
                break;
            case RELEASE_FULL_WAKE_LOCK:
                AlarmAlertWakeLock.releaseCpuLockFull();
                break;
            case DELAY_ALARM_AND_SHUTDOWN_IF_ALARM_BOOT_ERR:
                Log.v(TAG, "DELAY_ALARM_AND_SHUTDOWN_IF_ALARM_BOOT_ERR");
                // The alert screen never appeared after a power-off boot: the alarm is saved again
                // three minutes later (7:30 becomes 7:33) and the device is shut down.
                Alarm alarm = (Alarm) msg.obj;
                int delayTime = 3;
                Alarms.setAlarm(AlarmKlaxon.this, alarm.id, true, alarm.hour, alarm.minutes + delayTime,
                        alarm.daysOfWeek, alarm.alertType, alarm.label, alarm.soonzeItem,
                        alarm.alert.toString(), alarm.ringName, alarm.volume, alarm.backGround);
                Log.v(TAG, "shutDown() !");
                shutDown();
                break;
            default:
                break;
            }
        }
    };

    /**
     * STOPRING only silences audio and vibration and leaves the service and the timeout running.
     * clear_notification goes through the same KILLER path as the timeout, but at once.
     */
    private BroadcastReceiver StopRingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "StopRingReceiver action: " + action);
            if (action.equals("android.intent.AlarmAlert.STOPRING")) {
                stop();
            } else if (action.equals("com.oppo.alarmclock.alarmclock.clear_notification")) {
                if (mCurrentAlarm != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(KILLER, mCurrentAlarm));
                }
            }
        }
    };

    /**
     * Listener used without the dual-SIM features. With the manufacturer feature flag, the
     * callback's state is ignored and read again from the telephony binder, or taken as idle if
     * that fails. Going idle resets the baseline, so an alarm that began during a call survives
     * the hang-up but ends when a new call starts ringing. Without the flag, any state different
     * from the one at start ends the alarm.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            if (getPackageManager().hasSystemFeature("oppo.hw.manufacturer.mtk")) {
                int newState = TelephonyManager.CALL_STATE_IDLE;
                if (mTelephonyService != null) {
                    try {
                        newState = mTelephonyService.getCallState();
                    } catch (android.os.RemoteException e) {
                        Log.v(TAG, "catch exception when call mTelephonyService.getPreciseCallState");
                    }
                }
                if (newState == TelephonyManager.CALL_STATE_IDLE) {
                    mInitialCallState = TelephonyManager.CALL_STATE_IDLE;
                }
                Log.v(TAG, "*********** mPhoneStateListener *********** : state = " + newState
                        + ",mInitialCallState = " + mInitialCallState);

                if (newState != TelephonyManager.CALL_STATE_IDLE && newState != mInitialCallState) {
                    Log.v(TAG, "*********** mPhoneStateListener ***********");
                    stopPlayAlert(mCurrentAlarm);
                }
            } else if (mCurrentAlarm != null && mInitialCallState != state) {
                stopPlayAlert(mCurrentAlarm);
            }
        }
    };

    /**
     * SIM 1 listener, registered only with a dual-SIM feature. The logic matches
     * mPhoneStateListener, but the path without the manufacturer flag compares against
     * mInitialCallState1.
     */
    private PhoneStateListener mPhoneStateListener1 = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            if (getPackageManager().hasSystemFeature("oppo.hw.manufacturer.mtk")) {
                int newState = TelephonyManager.CALL_STATE_IDLE;
                if (mTelephonyService != null) {
                    try {
                        newState = mTelephonyService.getCallState();
                    } catch (android.os.RemoteException e) {
                        Log.v(TAG, "catch exception when call mTelephonyService.getPreciseCallState");
                    }
                }
                if (newState == TelephonyManager.CALL_STATE_IDLE) {
                    mInitialCallState = TelephonyManager.CALL_STATE_IDLE;
                }
                Log.v(TAG, "*********** mPhoneStateListener1 *********** : state = " + newState
                        + ",mInitialCallState = " + mInitialCallState);

                if (newState != TelephonyManager.CALL_STATE_IDLE && newState != mInitialCallState) {
                    Log.v(TAG, "*********** mPhoneStateListener1 ***********");
                    stopPlayAlert(mCurrentAlarm);
                }
            } else if (mCurrentAlarm != null && mInitialCallState1 != state) {
                stopPlayAlert(mCurrentAlarm);
            }
        }
    };

    /**
     * SIM 2 listener; same logic as the others, with mInitialCallState2 as the baseline on the
     * path without the manufacturer flag.
     */
    private PhoneStateListener mPhoneStateListener2 = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            if (getPackageManager().hasSystemFeature("oppo.hw.manufacturer.mtk")) {
                int newState = TelephonyManager.CALL_STATE_IDLE;
                if (mTelephonyService != null) {
                    try {
                        newState = mTelephonyService.getCallState();
                    } catch (android.os.RemoteException e) {
                        Log.v(TAG, "catch exception when call mTelephonyService.getPreciseCallState");
                    }
                }
                if (newState == TelephonyManager.CALL_STATE_IDLE) {
                    mInitialCallState = TelephonyManager.CALL_STATE_IDLE;
                }
                Log.v(TAG, "*********** mPhoneStateListener2 *********** : state = " + newState
                        + ",mInitialCallState = " + mInitialCallState);

                if (newState != TelephonyManager.CALL_STATE_IDLE && newState != mInitialCallState) {
                    Log.v(TAG, "*********** mPhoneStateListener2 ***********");
                    stopPlayAlert(mCurrentAlarm);
                }
            } else if (mCurrentAlarm != null && mInitialCallState2 != state) {
                stopPlayAlert(mCurrentAlarm);
            }
        }
    };

    /**
     * Any kind of focus loss while the player is running sets mLowPlaying, so the handlers mute
     * it. If the alert screen isn't up, the pending timeout is removed and the alarm is snoozed at
     * once, but the service keeps running. Gain only clears the muting flag.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(TAG, "mAudioFocusListener onAudioFocusChange focusChange: " + focusChange);
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AudioFocus: received AUDIOFOCUS_LOSS ");
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    Log.d(TAG, "MediaPlayer is paused ");
                    mLowPlaying = true;
                    if (!AlarmAlert.isAlive) {
                        mHandler.removeMessages(KILLER);
                        snoozeAlarm(mCurrentAlarm);
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AudioFocus: received AUDIOFOCUS_GAIN ");
                if (mMediaPlayer != null) {
                    if (!mSilentMode) {
                    }
                }
                mLowPlaying = false;
                break;

            default:
                Log.w(TAG, "Unknown audio focus change code");
            }
        }
    };

    /**
     * Sets up system services and listeners once per instance. The dual-SIM feature flags choose
     * between one plain listener and one listener per SIM slot, and onDestroy must make the same
     * choice to unregister. The alarm volume is saved here, before any start command changes it.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "AlarmKlaxon.onCreate()");
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Raw telephony binder, used for call-state reads on devices with the manufacturer feature
        // flag.
        mTelephonyService = ITelephony.Stub.asInterface(ServiceManager
                .getService(Context.TELEPHONY_SERVICE));
        if (!getPackageManager().hasSystemFeature("mtk.gemini.support")
                && !getPackageManager().hasSystemFeature("oppo.qualcomm.gemini.support")) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            ColorOSTelephonyManager.getDefault(this).listenGemini(mPhoneStateListener1,
                    PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE,
                    AlarmKlaxon.GIMINI_SIM_1);
            ColorOSTelephonyManager.getDefault(this).listenGemini(mPhoneStateListener2,
                    PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE,
                    AlarmKlaxon.GIMINI_SIM_2);
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        preVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        Log.d(TAG, "Volume is " + preVolume);

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("android.intent.AlarmAlert.STOPRING");
        ifilter.addAction("com.oppo.alarmclock.alarmclock.clear_notification");
        registerReceiver(StopRingReceiver, ifilter);
        mHandler.sendEmptyMessageDelayed(ACQUIRE_FULL_WAKE_LOCK, ACQUIRE_FULL_WAKE_LOCK_TIMEOUT);
    }

    /**
     * stop and the misDestroy flag are set together under mLock, so a worker thread about to enter
     * play sees the flag. The timers, receiver and listeners are then removed and the saved stream
     * volume is restored.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "AlarmKlaxon.onDestroy()");
        synchronized (mLock) {
            stop();
            misDestroy = true;
        }
        disableKiller();
        // This field is static and may have been raised to 120 by increaseTimeOutOrNot, so it is
        // reset for the next service instance.
        alarmTimeoutSeconds = 50;
        isPoweroffAlarm = false;
        unregisterReceiver(StopRingReceiver);
        mHandler.removeMessages(RECYCLE);
        mHandler.removeMessages(KILLER);
        mHandler.removeMessages(RINGBY);
        if (!getPackageManager().hasSystemFeature("mtk.gemini.support")
                && !getPackageManager().hasSystemFeature("oppo.qualcomm.gemini.support")) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } else {
            ColorOSTelephonyManager.getDefault(this).listenGemini(mPhoneStateListener1,
                    PhoneStateListener.LISTEN_NONE, AlarmKlaxon.GIMINI_SIM_1);
            ColorOSTelephonyManager.getDefault(this).listenGemini(mPhoneStateListener2,
                    PhoneStateListener.LISTEN_NONE, AlarmKlaxon.GIMINI_SIM_2);
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, preVolume, 0);
        AlarmAlertWakeLock.releaseCpuLockPartial();
        // Runs on the main looper after this instance is gone; the release is delayed the same 2 s
        // as the acquire.
        mHandler.sendEmptyMessageDelayed(RELEASE_FULL_WAKE_LOCK, RELEASE_FULL_WAKE_LOCK_TIMEOUT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return null;
    }

    /**
     * Runs on every start. Each start re-arms the timeout for the new alarm, sets the stream
     * volume from it and samples the call state, then hands the wait-and-play work to a new thread
     * so its sleeps run off the main thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand(): intent = " + intent);
        // Because START_STICKY is returned, the system may restart the service with a null intent;
        // there is no alarm to play then.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final Alarm alarm = Alarms.getAlarmFromIntent(intent);
        Log.d(TAG, "onStartCommand(): alarm = " + alarm);

        if (alarm == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (isServiceStartOnce) {
            isPoweroffAlarm = intent.getBooleanExtra(POWER_OFF_FROM_ALARM, false);
            isServiceStartOnce = false;
        }
        // Must run before enableKiller so the timeout posted below uses the stretched value.
        if (isPoweroffAlarm) {
            increaseTimeOutOrNot();
        }
        // Removing any pending KILLER first leaves only this alarm's timeout armed, counted from
        // now.
        disableKiller();

        enableKiller(alarm);
        // Overwrites the stream volume with the alarm's own level; onDestroy puts preVolume back.
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm.volume, 0);
        mSilentMode = (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        Log.d(TAG, "silentMode is " + mSilentMode);
        // Only the baseline is sampled here; a failed binder call leaves mInitialCallState at its
        // previous value.
        if (getPackageManager().hasSystemFeature("oppo.hw.manufacturer.mtk")) {
            if (mTelephonyService != null) {
                try {
                    mInitialCallState = mTelephonyService.getCallState();
                } catch (android.os.RemoteException e) {
                    Log.v(TAG, "catch exception when call getPreciseCallState");
                }
            } else {
                Log.v(TAG, "mTelephonyService is null");
            }
        } else {
            mInitialCallState = mTelephonyManager.getCallState();
        }

        // The worker polls every 500 ms for the alarm's media URI to become valid. Without the
        // manufacturer flag it makes at most seven waits (0 to 3000 ms, ending at 3500), then
        // falls back to the default ringtone and plays. With the flag it waits up to 30 s only on
        // power-off boots, and plays only once the alert activity is confirmed.
        new Thread() {
            public void run() {
                mIsDefault = false; // must reset flag to be false.
                // If sdcard is not ready, then use default ringtone.
                if (AlarmKlaxon.this.getPackageManager().hasSystemFeature(
                        "oppo.hw.manufacturer.mtk")) {
                    Log.d(TAG, "Thread mtk feature");
                    int waitTime = 0;
                    if (isPoweroffAlarm) {
                        Log.v(TAG, "isPoweroffAlarm==true");
                        waitTime = 0;

                        // Power-off boot: storage may still be mounting, so waiting continues
                        // while waitTime is at most 30000.
                        while (!Alarms.isMediaUriValid(AlarmKlaxon.this, alarm.alert)
                                && waitTime <= assureAlertActivityTimeout) {
                            Log.w(TAG, "Thread.sleep(500) waitTime == " + waitTime);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                Log.w(TAG, "InterruptedException ");
                            }
                            waitTime = waitTime + 500;
                        }
                        if (waitTime >= assureAlertActivityTimeout
                                || !Alarms.isMediaUriValid(AlarmKlaxon.this, alarm.alert)) {
                            Log.v(TAG, "isMediaUriValid return false, set alarm.alert to default.");
                            alarm.alert = MediaFile.getDefaultAlarmUri(AlarmKlaxon.this);
                            mIsDefault = true;
                        }
                    }
                    // The timeout is armed again once the activity is confirmed, so the alarm gets
                    // its full timeout counted from when the sound starts rather than from the
                    // start command.
                    if (assureAlertActivity(alarm)) {
                        disableKiller();
                        enableKiller(alarm);
                        play(alarm);
                    }
                } else {
                    Log.d(TAG, "Thread no mtk feature");
                    int waitTime = 0;
                    while (!Alarms.isMediaUriValid(AlarmKlaxon.this, alarm.alert)
                            && waitTime <= MOUNT_TIMEOUT_SECONDS * 1000) {
                        Log.w(TAG, "Thread.sleep(500) waitTime == " + waitTime);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.w(TAG, "InterruptedException ");
                        }
                        waitTime = waitTime + 500;
                    }

                    if (waitTime >= MOUNT_TIMEOUT_SECONDS * 1000) {
                        alarm.alert = MediaFile.getDefaultAlarmUri(AlarmKlaxon.this);
                        mIsDefault = true;
                    }
                    play(alarm);
                }
                Log.d(TAG, "----------thread exit-----------");
            };

            // On a power-off boot the activity is launched once up front; otherwise it is launched
            // again after each one-second sleep until AlarmAlert.isAlive turns true. After 30 s it
            // gives up, and on a power-off boot it posts the reschedule-and-shutdown message. A
            // false result skips play.
            private boolean assureAlertActivity(Alarm alarm) {
                Log.v(TAG, "assureAlertActivity()");
                if (isPoweroffAlarm) {
                    startAlertActivity(alarm);
                }
                int waitTime = 0;
                boolean isAssured = true;

                while (!AlarmAlert.isAlive) {
                    Log.w(TAG, "Thread.sleep(1000) waitTime == " + waitTime);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.w(TAG, "InterruptedException ");
                    }
                    waitTime = waitTime + 1000;
                    if (waitTime % 1000 == 0 && !isPoweroffAlarm) {
                        Log.w(TAG, "startActivity(alarmAlert)");
                        startAlertActivity(alarm);
                    }

                    if (waitTime >= assureAlertActivityTimeout) {
                        break;
                    }
                }

                if (waitTime >= assureAlertActivityTimeout) {
                    if (isPoweroffAlarm) {
                        Message msg = Message.obtain(mHandler);
                        msg.obj = alarm;
                        msg.what = DELAY_ALARM_AND_SHUTDOWN_IF_ALARM_BOOT_ERR;
                        msg.sendToTarget();
                    }
                    isAssured = false;
                }
                return isAssured;
            }
        }.start();
        // Set after the thread starts; until then the listeners' plain path sees null and does
        // nothing.
        mCurrentAlarm = alarm;

        // Per-SIM baselines for the dual-SIM listeners; on other devices only the first one is
        // filled.
        if (!getPackageManager().hasSystemFeature("mtk.gemini.support")
                && !getPackageManager().hasSystemFeature("oppo.qualcomm.gemini.support")) {
            mInitialCallState1 = mTelephonyManager.getCallState();
        } else {
            mInitialCallState1 = ColorOSTelephonyManager.getDefault(this).getCallStateGemini(
                    AlarmKlaxon.GIMINI_SIM_1);
            mInitialCallState2 = ColorOSTelephonyManager.getDefault(this).getCallStateGemini(
                    AlarmKlaxon.GIMINI_SIM_2);
        }
        return START_STICKY;
    }

    /**
     * NEW_TASK is needed to start an activity from a service context; NO_USER_ACTION marks the
     * launch as not user-initiated.
     */
    private void startAlertActivity(Alarm alarm) {
        Intent alarmAlert = new Intent(this, AlarmAlertFullScreen.class);
        alarmAlert.putExtra(POWER_OFF_FROM_ALARM, isPoweroffAlarm);
        alarmAlert.putExtra("intent.extra.alarm", alarm);
        alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        Log.v(TAG, "start Activity from AlarmKlaxon, intent = " + alarmAlert);
        startActivity(alarmAlert);
    }

    /**
     * Broadcasts the normal-shutdown action, then starts the shutdown-request activity with
     * EXTRA_KEY_CONFIRM false so no confirmation is asked.
     */
    private void shutDown() {
        final Intent shutdownIntent = new Intent(NORMAL_SHUTDOWN_ACTION);
        sendBroadcast(shutdownIntent);
        Log.v(TAG, "send shutdown broadcast: " + NORMAL_SHUTDOWN_ACTION);

        Intent intent = new Intent(ALARM_REQUEST_SHUTDOWN_ACTION);
        intent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Stops the ramp and reports how long the alarm rang, rounded to whole minutes: 50000 ms is
     * 0.83 min and rounds to 1, and 29000 ms rounds to 0.
     */
    private void sendKillBroadcast(Alarm alarm) {
        Log.i(TAG, "AlarmKlaxon sendKillBroadcast() " + "Intent(Alarms.ALARM_KILLED2)");
        mHandler.removeMessages(RINGBY);
        long millis = System.currentTimeMillis() - mStartTime;
        int minutes = (int) Math.round(millis / 60000.0);
        Intent alarmKilled = new Intent("com.oppo.alarmclock.alarmclock.alarm_killed2");
        Alarms.setAlarmToIntent(alarm, alarmKilled);
        alarmKilled.putExtra("alarm_killed_timeout", minutes);
        sendBroadcast(alarmKilled);
    }

    /**
     * Truncates now to the start of its minute and compares hour and minute in local time; at
     * 07:30:45 only (7, 30) matches.
     */
    private boolean isCurrentAlarm(int hour, int min) {
        Calendar c = Calendar.getInstance();
        long now = System.currentTimeMillis();
        c.setTimeInMillis(now / 60000 * 60000);
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        return ((hour == nowHour) && (min == nowMinute));
    }

    /**
     * Counts the other enabled alarms set for today between 06:00 and 08:30 inclusive.
     * (DAY_OF_WEEK + 5) % 7 maps Monday (2) to bit 0 and Sunday (1) to bit 6 of the days mask. A
     * mask of 0 passes the day test for every day. A null cursor gives 0.
     */
    private int checkMutiAlarm(Alarm alarm) {
        int num = 0;
        Cursor mAlarmCursor = getContentResolver().query(Alarm.Columns.CONTENT_URI,
                Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
        if (mAlarmCursor != null) {
            while (mAlarmCursor.moveToNext()) {
                int mHour = mAlarmCursor.getInt(Alarm.Columns.ALARM_HOUR_INDEX);
                int mMinutes = mAlarmCursor.getInt(Alarm.Columns.ALARM_MINUTES_INDEX);
                int enabled = mAlarmCursor.getInt(Alarm.Columns.ALARM_ENABLED_INDEX);
                if (mAlarmCursor.getInt(Alarm.Columns.ALARM_ID_INDEX) != alarm.id) {
                    if (enabled == 0) {
                        continue;
                    }
                    int today = ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
                    int mDayOfWeek = mAlarmCursor.getInt(Alarm.Columns.ALARM_DAYS_OF_WEEK_INDEX);

                    if (mDayOfWeek != 0 && (((mDayOfWeek >> today) & 1) == 0)) {
                        continue;
                    }
                    // Window check: 8:30 is inside, 8:31 and 5:59 are not.
                    if (mHour >= 6 && mHour <= 8 && !(mHour == 8 && mMinutes > 30)) {
                        Log.i(TAG, "id: " + mAlarmCursor.getInt(Alarm.Columns.ALARM_ID_INDEX) + ", enabled:"
                                + enabled);
                        num += 1;
                    }
                }
            }
            if (mAlarmCursor != null) {
                mAlarmCursor.close();
            }
        }
        return num;
    }

    /**
     * True only if this alarm falls in the 06:00–08:30 window and no other enabled alarm for today
     * lies later in that window. With this alarm at 7:00, another daily alarm at 7:15 gives false,
     * while one at 7:00 or 6:45 does not count. A null cursor gives false.
     */
    private boolean checkCurAlarmVoiceReminder(Alarm alarm) {
        if ((alarm.hour < 6 || alarm.hour > 8) || (alarm.hour == 8 && alarm.minutes > 30)) {
            return false;
        }
        boolean fg_curalarm = false;
        Cursor mAlarmCursor = getContentResolver().query(Alarm.Columns.CONTENT_URI,
                Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
        if (mAlarmCursor != null) {
            fg_curalarm = true;
            while (mAlarmCursor.moveToNext()) {
                int mHour = mAlarmCursor.getInt(Alarm.Columns.ALARM_HOUR_INDEX);
                int mMinutes = mAlarmCursor.getInt(Alarm.Columns.ALARM_MINUTES_INDEX);
                if (mAlarmCursor.getInt(Alarm.Columns.ALARM_ID_INDEX) != alarm.id) {
                    if (mAlarmCursor.getInt(Alarm.Columns.ALARM_ENABLED_INDEX) == 0) {
                        continue;
                    }
                    if (mHour >= 6 && mHour <= 8 && !(mHour == 8 && mMinutes > 30)) {
                        // another enabled alarm later in the morning window
                        if (mHour >= alarm.hour && !(mHour == alarm.hour && mMinutes <= alarm.minutes)) {
                            int today = ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
                            int mDayOfWeek = mAlarmCursor.getInt(Alarm.Columns.ALARM_DAYS_OF_WEEK_INDEX);

                            if (mDayOfWeek == 0 || (((mDayOfWeek >> today) & 1) != 0)) {
                                fg_curalarm = false;
                                break;
                            }
                        }
                    }
                }
            }
            if (mAlarmCursor != null) {
                mAlarmCursor.close();
            }
        }
        return fg_curalarm;
    }

    // Do the common stuff when starting the alarm.
    private void play(Alarm alarm) {
        // Runs on the worker thread or, for retries, on the handler thread. During a call it uses
        // the in-call sound at a fixed low level. Otherwise it uses the bundled alarm sound when
        // the reminder conditions hold, the bundled morning sound when the URI is unusable, and
        // the alarm's URI in every other case. Any exception falls back to a system file path. It
        // then starts the ramp and vibration and records the start time.
        Log.i(TAG, "play() id = " + alarm.id + " alert = " + alarm.alert + " silent = "
                + alarm.silent + " alertType = " + alarm.alertType);
        // Runs first because it may rewrite alarm.alert before the URI is checked.
        compateOldAutoRingAndSave(alarm);
        Uri alert = alarm.alert;
        if (!Alarms.isMediaUriValid(this, alarm.alert)) {
            Log.d(TAG, "alert = Settings.System.DEFAULT_ALARM_ALERT_URI");
            alert = MediaFile.getDefaultAlarmUri(this);
            mIsDefault = true;
        }
        // stop() checks to see if we are already playing.
        stop();
        synchronized (mLock) {
            // Checked under the lock onDestroy uses, so no player is built after teardown.
            if (misDestroy) {
                Log.d(TAG, " play(Alarm alarm)  misDestroy..;");
                return;
            }
            isCalling = false;
            // A silent alarm or alertType 1 gets no player; the ramp and vibration steps below
            // still run, and RINGBY skips a null player.
            if (!alarm.silent && alarm.alertType != 1) {
                Log.d(TAG, " AlarmKlaxon alert =" + alert);

                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    /**
                     * Listen for Media Player errors. Such as server died and
                     * the alarm cannot be stopped.
                     */
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        // Releases the failed player and, while mRetryCount is below 2, posts
                        // DELAY_TO_PLAY to replay 3 s later; returning true marks the error
                        // handled. After two retries no more sound is tried, though vibration and
                        // the timeout continue.
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.e(TAG, "Error occurred while playing audio.");
                            mp.stop();
                            mp.release();
                            mMediaPlayer = null;
                            if (mRetryCount < MAX_RETRY_COUNT) {
                                delayToPlayAlert(alarm);
                                mRetryCount++;
                                mStartTime = System.currentTimeMillis();
                            }
                            return true;
                        }
                    });
                }

                try {
                    Log.v(TAG, "Onstartcommand: mInitialCallState = " + mInitialCallState);
                    // Check if we are in a call. If we are, use the in-call
                    // alarm
                    // resource at a low volume to not disrupt the call.
                    if (mInitialCallState != TelephonyManager.CALL_STATE_IDLE) {
                        Log.v(TAG, "Using the in-call alarm");
                        mIsDefault = false;
                        isCalling = true;
                        mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                        setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.in_call_alarm);
                    } else {
                        Log.v(TAG, "setDataSource(this, alert) alert == " + alert);

                        // The bundled alarm sound plays when the reminder setting is on and this
                        // is the last enabled alarm of today's window, and either other window
                        // alarms exist on its first ring (snoozetimes 0) or none exist and the
                        // snooze count is 5. With alarms at 6:30 and 7:00, the 7:00 alarm's first
                        // ring takes the first branch.
                        boolean reminder = AlarmCommonSet.getReminderValue(this);
                        int snoozetimes = Alarms.getSnoozeTimes(this, alarm);
                        int alarmnum = checkMutiAlarm(alarm);
                        boolean fg_curalarm = checkCurAlarmVoiceReminder(alarm);
                        Log.d(TAG, "reminder: " + reminder + " alarmnum: " + alarmnum
                                + " fg_curalarm: " + fg_curalarm + " snoozetimes: " + snoozetimes);
                        if (reminder && alarmnum > 0 && fg_curalarm && snoozetimes == 0) {
                            setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.alarm);
                            mIsDefault = false;
                        } else if (reminder && alarmnum == 0 && fg_curalarm && snoozetimes == 5) {
                            setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.alarm);
                            mIsDefault = false;
                        } else if (alert == null || RingtoneManager.getRingtone(this, alert) == null
                                || !Alarms.isMediaUriValid(this, alert)) {
                            setDataSourceFromResource(getResources(), mMediaPlayer,
                                    R.raw.alarm_morning);
                            mIsDefault = false;
                        } else {
                            Log.d(TAG, "play(alarm) alert: " + alert);
                            mMediaPlayer.setDataSource(this, alert);
                        }
                        // Starts the loop-and-restart check 500 ms after playback begins; the
                        // in-call branch never schedules it.
                        if (mInitialCallState == TelephonyManager.CALL_STATE_IDLE
                                || mInitialCallState == TelephonyManager.CALL_STATE_RINGING) {
                            mHandler.removeMessages(RECYCLE);
                            mHandler.sendEmptyMessageDelayed(RECYCLE, 500);
                        }
                    }
                    startAlarm(mMediaPlayer);

                } catch (Exception ex) {
                    // A failure anywhere in source choice, prepare or start resets the player and
                    // tries a fixed system file path; if that also fails, only vibration and the
                    // timeout remain.
                    Log.e(TAG, "Exception = " + ex);
                    Log.v(TAG, "Using the default alarm ringtone");
                    try {
                        mHandler.removeMessages(RECYCLE);
                        mMediaPlayer.reset();
                        mMediaPlayer
                                .setDataSource("system/media/audio/alarms/alarm_001.ogg");
                        startAlarm(mMediaPlayer);
                        mHandler.sendEmptyMessageDelayed(RECYCLE, 500);
                    } catch (Exception ex2) {
                        Log.e(TAG, "Failed to play default alarm ringtone ", ex2);
                    }
                }
            }
            // The ramp starts from zero whenever the in-call sound wasn't chosen.
            if (!isCalling) {
                enableRingby(alarm.volume);
            }
            // Unless the build check in ClockUtils is true, the global vibrate setting replaces
            // the alarm's alertType on this Alarm object. The audio choice above used the stored
            // value.
            if (!ClockUtils.isCmccVersion(this)) {
                alarm.alertType = AlarmCommonSet.getVabrateValue(this);
            }
            if (alarm.alertType >= 1) {
                // Start the vibrator after everything is ok with the media
                // player.
                mVibrator.vibrate(sVibratePattern, 0);
                Log.d(TAG, " mVibrator.vibrate(sVibratePattern, 0);");
            } else {
                mVibrator.cancel();
                Log.d(TAG, " mVibrator.cancel();");
            }
            // During a call vibration is always cancelled, whatever alertType says.
            if (mInitialCallState != TelephonyManager.CALL_STATE_IDLE) {
                mVibrator.cancel();
            }
            // Timestamp for the kill broadcast's duration; mPlaying lets a later stop release this
            // player.
            mStartTime = System.currentTimeMillis();
            mPlaying = true;
        }
    }

    /**
     * Maps an alarm that has no ring name or the default ring name to a ringtone
     * known to the current RingtoneManager, updates its ring name and saves it.
     * @param alarm target alarm
     */
    private void compateOldAutoRingAndSave(Alarm alarm) {
        // Returns early for silent alarms and for alarms with their own ring name (non-empty and
        // not starting with the default summary). Otherwise the system default alarm URI is
        // swapped for MediaFile's default, and the URI is looked up in the alarm ringtone list. A
        // hit takes that entry's title through getRingNameFromOld; a miss keeps the URI and uses
        // its last path segment as the name.
        if (alarm.silent
                || (alarm.ringName != null && !alarm.ringName.equals("") && !alarm.ringName
                        .startsWith(getResources().getString(R.string.default_alarm_summary)))) {
            return;
        }
        Uri considerDefaultUri = MediaFile.getDefaultAlarmUri(this);

        Uri targetUri = considerDefaultUri;
        if (alarm.alert != null) {
            if (alarm.alert.equals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))) {
                alarm.alert = considerDefaultUri;
            }
            targetUri = alarm.alert;
        } else {
            targetUri = MediaFile.getDefaultAlarmUri(this);
        }

        RingtoneManager metaRM = new RingtoneManager(this);
        metaRM.setType(RingtoneManager.TYPE_ALARM);
        Log.d(TAG, "compateOldAutoRingAndSave() uri: " + targetUri);

        // A null URI from this lookup keeps targetUri and takes the name from its last path
        // segment.
        int position = metaRM.getRingtonePosition(targetUri);
        alarm.alert = metaRM.getRingtoneUri(position);
        if (alarm.alert == null) {
            alarm.alert = targetUri;
            alarm.ringName = targetUri.getLastPathSegment();
        } else {
            String name = metaRM.getRingtone(position).getTitle(this);
            alarm.ringName = getRingNameFromOld(name);
        }
        // Saves the rewritten alert and name; unless the new name still starts with the default
        // summary, later rings return early above.
        Alarms.setAlarmAndEnable(this, alarm, false);
    }

    /**
     * Finds name in the first array and returns the entry at the same index in the second, so the
     * second must be at least as long. No match gives the default summary string.
     */
    private String getRingNameFromOld(String name) {
        // Framework string arrays of the old and the new ring names.
        String[] stringArray = getResources().getStringArray(201785345);
        String[] newArray = getResources().getStringArray(201785344);
        int length = stringArray.length;
        for (int i = 0; i < length; i++) {
            if (stringArray[i].equals(name)) {
                return newArray[i];
            }
        }
        return getResources().getString(R.string.default_alarm_summary);
    }

    /**
     * prepare runs synchronously, so data-source and I/O errors surface here and reach play's
     * catch. The stream type is set before prepare. Players outside a call start muted for RINGBY
     * to raise, while the in-call player keeps IN_CALL_VOLUME. Focus is requested just before
     * start.
     */
    private void startAlarm(MediaPlayer player) throws IOException,
            IllegalArgumentException, IllegalStateException {
        int mMode = Settings.System.getInt(getContentResolver(),
                Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
        Log.i(TAG, "startAlarm mode" + mMode);
        Log.d(TAG, "silentMode is " + mSilentMode);
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        player.prepare();
        if (!isCalling) {
            player.setVolume(LOW_VOLUME, LOW_VOLUME);
        }
        requestAudioFocus();
        player.start();
    }

    private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res)
            throws IOException {
        // A null descriptor leaves the player without a source; the descriptor is closed once its
        // offset and length have been passed on.
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
     * Stops alarm audio and vibration.
     */
    public void stop() {
        // Vibration is always cancelled. The player is released and focus abandoned only while
        // mPlaying is set, so a second call, or one before play, has no further effect.
        Log.i(TAG, "AlarmKlaxon.stop()");
        synchronized (mLock) {
            // Stop audio playing
            mVibrator.cancel();
            Log.d(TAG, "stop()  mVibrator.cancel();");
            if (mPlaying) {
                mPlaying = false;
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                abandonAudioFocus();
            }
        }
    }

    /**
     * Posts KILLER after alarmTimeoutSeconds: normally 50 s, or 120 s on a power-off boot with
     * another alarm due within the minute.
     */
    private void enableKiller(Alarm alarm) {
        Log.i(TAG, " enableKiller(alarm)");
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KILLER, alarm), alarmTimeoutSeconds
                * 1000);
    }

    /**
     * A volume of 0 or less is treated as 1, which keeps acceleration above zero for RINGBY's
     * division. Volume 7 with a maximum of 7 gives 1.0, and volume 3 gives about 0.43. velocity
     * restarts at 0 so each play ramps from silence.
     */
    private void enableRingby(int volume) {
        Log.i(TAG, "enableRingby");
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        volume = volume > 0 ? volume : 1;
        acceleration = volume / (maxVolume * 1.0f);
        Log.v(TAG, "volume " + volume + " acceleration " + acceleration);
        velocity = 0;
        mHandler.sendEmptyMessage(RINGBY);
    }

    private void disableKiller() {
        Log.i(TAG, "disableKiller");
        mHandler.removeMessages(KILLER);
    }

    /**
     * Used when the phone state changes: it cancels a pending retry, tells AlarmAlert that
     * telephony caused the stop, then kills or snoozes the alarm like KILLER and stops the
     * service.
     */
    private void stopPlayAlert(Alarm alarm) {
        Log.i(TAG, "stopPlayAlert");
        mHandler.removeMessages(DELAY_TO_PLAY);
        AlarmAlert.mIsStopByTelePhone = true;
        if (AlarmAlert.isAlive) {
            sendKillBroadcast(alarm);
        } else {
            snoozeAlarm(alarm);
        }
        stopSelf();
    }

    /**
     * Replays the same alarm 3 s after a player error through DELAY_TO_PLAY on the handler thread.
     */
    private void delayToPlayAlert(Alarm alarm) {
        Log.i(TAG, "delayToPlayAlert: alarm = " + alarm + ",this = " + this);
        int delayTime = 3000; // 3 seconds
        mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAY_TO_PLAY, alarm), delayTime);
    }

    /**
     * True when a content URI is a media-provider URI whose first path segment is external or all.
     * For the settings authority, the stored alarm-alert setting is checked instead, if one is
     * set.
     */
    @SuppressWarnings("unused")
    private boolean usingExternalUri(Uri alert) {
        if (alert.getScheme().equals("content")) {
            Uri mediaUri = alert;
            if ("settings".equals(alert.getAuthority())) {
                String temp = Settings.System.getString(getContentResolver(),
                        Settings.System.ALARM_ALERT);
                if (temp != null) {
                    mediaUri = Uri.parse(temp);
                }
            }

            if ("media".equals(mediaUri.getAuthority())) {
                Log.v(TAG, "AlarmKlaxon onStartCommand" + " mediaUri = " + mediaUri
                        + ",segment 0 = " + mediaUri.getPathSegments().get(0));
                if (mediaUri.getPathSegments().get(0).equalsIgnoreCase("external")
                        || mediaUri.getPathSegments().get(0).equalsIgnoreCase("all")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks how far away the nearest alert is: 40 s gives a timeGap of 40000 and a 120 s timeout,
     * while a gap that is negative or 61 s keeps 50. It is only called on power-off boots and runs
     * before enableKiller.
     */
    private void increaseTimeOutOrNot() {
        Log.i(TAG, "increaseTimeOutOrNot");
        long nextAlertTime = Alarms.getNearestAlertTime(this);
        long now = System.currentTimeMillis();
        long timeGap = nextAlertTime - now;
        if (isPoweroffAlarm && timeGap >= 0 && timeGap <= 60 * 1000) { // next alarm is due within a minute
            alarmTimeoutSeconds = 50 + 70;
        } else {
            alarmTimeoutSeconds = 50;
        }
        Log.d(TAG, "alarmTimeoutSeconds = " + alarmTimeoutSeconds);
    }

    /**
     * Asks for transient focus on STREAM_SYSTEM_ENFORCED. The result is ignored, so playback
     * starts whether or not focus is granted, and later losses arrive at mAudioFocusListener.
     */
    private void requestAudioFocus() {
        Log.i(TAG, "requestAudioFocus");
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_SYSTEM_ENFORCED,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    public void abandonAudioFocus() {
        Log.i(TAG, "abandonAudioFocus");
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
    }

    /**
     * Does nothing when soonzeItem is 0. With no snooze row for this alarm it starts snooze 1.
     * Otherwise the stored count plus one is used while it stays below AlarmAlert.SNOOZE_TIMES and
     * soonzeItem is positive, so a stored 2 becomes snooze 3. Past that limit the row is deleted
     * and no snooze is set.
     */
    private void snoozeAlarm(Alarm alarm) {
        Log.i(TAG, "AlarmKlaxon, snoozeAlarm(): alarm.soonzeItem = " + alarm.soonzeItem);
        if (alarm.soonzeItem != 0) {
            Uri uri = Uri.withAppendedPath(Alarm.Columns_Snooze.CONTENT_URI,
                    Integer.toString(alarm.id));
            Cursor c = getContentResolver().query(uri, Alarm.Columns_Snooze.SNOOZES_QUERY_COLUMNS,
                    null, null, null);
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "onAlarmInterrupted():c == null || !c.moveToFirst()");
                snooze(alarm, 1);
            } else {
                if (c.moveToFirst()) {
                    int time = c.getInt(Alarm.Columns_Snooze.SNOOZE_TIMES_INDEX) + 1;
                    if (time < AlarmAlert.SNOOZE_TIMES && alarm.soonzeItem > 0) {
                        Log.d(TAG, "onAlarmInterrupted(): time = " + time);
                        snooze(alarm, time);
                    } else { // delete snooze if reach max times
                        getContentResolver().delete(uri, null, null);
                    }
                }
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Clamps soonzeItem to 0..2 to index calcSnoozeMinutes, so an item of 5 uses entry 2 and the
     * snooze falls now + 60000 × that many minutes. The snooze is saved on a background thread, a
     * notification replaces any earlier one for this alarm id, a toast is shown, and the alarm is
     * enabled again.
     */
    private void snooze(Alarm alarm, int times) {
        Log.i(TAG, "snooze");
        int item = alarm.soonzeItem;
        if (item > 2) {
            item = 2;
        } else if (item < 0) {
            item = 0;
        }
        long snoozeTime = System.currentTimeMillis() + 60 * 1000
                * AlarmAlert.calcSnoozeMinutes[item];

        new AlarmAlert.saveSnoozeAlertThread(this, alarm.id, snoozeTime, times).start();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(snoozeTime);

        String label = alarm.getLabelOrDefault(this);
        label = getString(R.string.alarm_notify_snooze_label, label);
        Intent cancelSnooze = new Intent(this, AlarmReceiver.class);
        cancelSnooze.setAction("com.oppo.alarmclock.alarmclock.cancel_snooze");
        Alarms.setAlarmToIntent(alarm, cancelSnooze);
        // The request code is the alarm id, so each alarm gets its own PendingIntent; tapping or
        // dismissing the notification sends cancel_snooze.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, alarm.id, cancelSnooze, 0);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder bob = new Notification.Builder(this);
        bob.setWhen(0);
        bob.setContentTitle(label);
        bob.setContentText(getString(R.string.alarm_notify_snooze_text, Alarms.formatTime(this, c)));
        bob.setContentIntent(broadcast);
        bob.setDeleteIntent(broadcast);
        bob.setAutoCancel(true);
        bob.setSmallIcon(R.drawable.stat_notify_alarm);
        bob.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.drawable.stat_notify_alarm_large));
        // Cancel then notify with the same id, so only one snooze notification exists per alarm.
        nm.cancel(alarm.id);
        nm.notify(alarm.id, bob.build());

        final String displayTime = getString(R.string.alarm_alert_snooze_set,
                AlarmAlert.calcSnoozeMinutes[item]);
        Log.d(TAG, displayTime);
        // Posted through mHandler so the toast is shown on the handler's main thread.
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(AlarmKlaxon.this, displayTime, Toast.LENGTH_LONG).show();
            }
        });
        Log.d(TAG, "snooze stopService(new Intent(Alarms.ALARM_ALERT_ACTION));");
        Alarms.enableAlarmInternal(this, alarm.id, true);
        Log.d(TAG, "Snooze makeText ");
    }
}
