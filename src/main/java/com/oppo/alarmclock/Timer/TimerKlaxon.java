/*
 * Plays a countdown timer's alert as a started service, with sound, vibration or both, and ends it
 * after a minute or when the phone state changes. onStartCommand reads the ringtone path and alert
 * type from the intent, then either only vibrates for "silent" or calls play, which loops the
 * sound on the alarm stream starting at zero volume. One Handler drives all timing: a killer
 * message for the timeout, a ramp message that raises the player volume, and a recycle message
 * every 500 ms that keeps playback going and mutes it while audio focus is lost. onDestroy stops
 * the alert, stops call listening and restores the alarm stream volume saved in onCreate.
 */
package com.oppo.alarmclock.Timer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;
import com.oppo.media.MediaPlayer;

import java.io.IOException;

public class TimerKlaxon extends Service {
	/**
	 * With repeat index 0 this waits 500 ms, vibrates 500 ms and repeats until the vibrator is
	 * cancelled.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };
	
    // 1 minute timeout
    private static final int ALARM_TIMEOUT_SECONDS = 60;

    private static final String TAG = "ClockTAG TimerKlaxon";
    private static final boolean DEBUG = true;
    /**
     * The initial call state, read after playback starts, so the first queued ramp message already
     * sees it.
     */
    private Uri mRingUri;
    private int mInitialCallState;
    private int mAlertType;
    /**
     * Guards stop so that a second call, or one after a silent alert, skips releasing the player
     * and cancelling the vibrator.
     */
    private boolean mPlaying = false;

    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    private TelephonyManager mTelephonyManager;

    private static final int KILLER = 1000;
    private static final int RING_BY = 1111;
    
    private static final int RECYCLE = 1222;
    
    /**
     * Set to MAX_VOLUME when the ramp starts; the ramp uses only the ratio of mVelocity to this
     * value.
     */
    private float mAcceleration; // Acceleration of each ringby
    private static final float MAX_VOLUME = 0.75f;
    private static final float LOW_VOLUME = 0.0f;
    private float mVelocity; // each time ringby velocity plus acceleration by.
    
    private AudioManager mAudioManager;
    /**
     * The alarm stream volume saved in onCreate, because startAlarm overwrites it with 75% of the
     * maximum.
     */
    private int mPreVolume;
    
    private Ringtone mRingtone;
    
    /**
     * True while audio focus is lost; RECYCLE then holds the player at LOW_VOLUME instead of
     * ramping.
     */
    private boolean mLowPlaying = false; // alert by other app

    // Handles the timeout, the volume ramp and the periodic playback check.
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		// Fires 60 s after enableKiller; stopSelf leads to onDestroy, which calls stop.
    		case KILLER:
    			Intent intent = new Intent("OPPO_TIMER_STOP_ALERT");
    			sendBroadcast(intent);
    			
    			Log.d(TAG, "send STOP_ALERT");
    			
    			stopSelf();
    			break;
    	
    		case RING_BY:
                // Each tick adds a twelfth of the acceleration and the volume is the squared
                // ratio, so after n ticks it is (n/12)^2: 6 ticks give 0.25 and 12 give 1.0.
                mVelocity += mAcceleration/12;
                float nowVolume = mVelocity/mAcceleration*(mVelocity/mAcceleration);
                
                if (nowVolume > 1) {
                    nowVolume = 1;
                }
                // an alert that starts during a call stays at the in-call volume
                if (mInitialCallState != TelephonyManager.CALL_STATE_IDLE && nowVolume > IN_CALL_VOLUME) {
                    nowVolume = IN_CALL_VOLUME;
                }
                Log.d(TAG, "volume = " + nowVolume);
                if (mMediaPlayer != null) {
                    if (!mLowPlaying) {
                        mMediaPlayer.setVolume(nowVolume, nowVolume);
                    } else {
                        mMediaPlayer.setVolume(nowVolume, nowVolume);
                    }
                    
                }
                
                // The ramp reposts itself every second until full volume, but RECYCLE also removes
                // and reposts it at 400 ms every 500 ms, so in practice it ticks about twice a
                // second and keeps running capped at 1.
                if ((mVelocity <= mAcceleration) && (nowVolume < 1)) {
                	mHandler.sendEmptyMessageDelayed(RING_BY, 1000);
                }
            break;
    		case RECYCLE:
    			// Restarts a player that is not playing; onError nulls the field, so a failed
    			// player is skipped.
    			if (mMediaPlayer != null) {
    			    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
    			}
    			if (mLowPlaying) {
    				if (mMediaPlayer != null) {
    				    mMediaPlayer.setVolume(LOW_VOLUME, LOW_VOLUME);
                    }
    			} else {
    				mHandler.removeMessages(RING_BY);
    				mHandler.sendEmptyMessageDelayed(RING_BY, 400);
    			}
    			// Repeats every 500 ms until onDestroy removes it; stop alone does not end this
    			// loop.
    			mHandler.sendEmptyMessageDelayed(RECYCLE, 500);
    			break;
    		default:
    		}
    	}
    };

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            // The user might already be in a call when the alarm fires. When
            // we register onCallStateChanged, we get the initial in-call state
            // which kills the alarm. Check against the initial call state so
            // we don't kill the alarm during a call.
            if (state != TelephonyManager.CALL_STATE_IDLE
                    && state != mInitialCallState) {
                stopSelf();
            }
        }
    };

    /**
     * Tracks audio focus changes while the timer alert is playing.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange (int focusChange)
		{
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
			    if (DEBUG) Log.v(TAG, "AudioFocus: received AUDIOFOCUS_GAIN ");
			    // Clearing mLowPlaying is enough to resume, because the next RECYCLE reposts the
			    // ramp from the current mVelocity.
			    if (mMediaPlayer != null) {
                }
			    mLowPlaying = false;
			    break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			    if (DEBUG) Log.v(TAG, "AudioFocus: received AUDIOFOCUS_LOSS ");
			    try {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        if (DEBUG) Log.v(TAG, "MediaPlayer is paused ");
                        
                        // The player keeps running; RECYCLE sees this flag and sets its volume to
                        // zero.
                        mLowPlaying = true;
                    }
                } catch (Exception ei) {
                    if (DEBUG) Log.v(TAG, "MediaPlayer is null ");
                }
			    break;
			default:
			    Log.w(TAG, "Unknown audio focus change code");
			}
		}
	};

    @Override
    public void onCreate() {
        if (DEBUG) Log.i(TAG, "onCreate");
        
    	// Listen for incoming calls to kill the alarm.
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // Unregistered in onDestroy with LISTEN_NONE.
        mTelephonyManager.listen(
                mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mPreVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
    }
    
    /**
     * Stops the alert and restores the alarm stream volume.
     */
    @Override
    public void onDestroy() {
    	stop();
    	
        mHandler.removeMessages(RECYCLE);
        
        // Stop listening for incoming calls.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mPreVolume, 0);
        
        if (DEBUG) Log.i(TAG, "onDestroy()");
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent or a missing ringtone path stops the service and returns START_NOT_STICKY
    	// so the system does not restart it.
    	int result = START_STICKY;
    	
    	if (intent == null) {
    		stopSelf();
    		result = Service.START_NOT_STICKY;
    	} else {
    	    final String ringPath = intent.getStringExtra("timer_ringtone_uri");
    		// Type 1 means vibrate only (play skips audio), 0 means sound only, and the default 2
    		// gives sound and vibration.
    		mAlertType = intent.getIntExtra("timer_Alert_Type", 2);
            
    		
    		if (ringPath == null) {
    			stopSelf();
    			result = Service.START_NOT_STICKY;
    		} else {
    			if ("silent".equals(ringPath)) {
    				// The silent path plays nothing but still arms the 60 s killer and sets
    				// mPlaying so stop cancels the vibrator.
    				if (mAlertType >= 1) {
    					mVibrator.vibrate(sVibratePattern, 0);
    				} else {
    					mVibrator.cancel();
    				}
    				
    				enableKiller();
                    mPlaying = true;
    			} else {
    				mRingUri = Uri.parse(ringPath);
    				play(mRingUri);
    			}   
    			requestAudioFocus();
    			
    			mInitialCallState = mTelephonyManager.getCallState();
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Play the alert
     */
    private void play(Uri alert) {
    	// Releases any earlier player and cancels the killer before a new one is armed.
    	stop();
    	
    	if (mAlertType != 1) {
    		Log.v(TAG, "play() alert = " + alert.toString());
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_ALARM);
            }
            
            Log.v(TAG, "play() alert = " + alert.toString());
            mRingtone = RingtoneManager.getRingtone(this, alert);         
            
            // A null ringtone swaps the URI to the system default alarm URI, which setDataSource
            // then uses.
            if (mRingtone == null) {
                alert = Settings.System.DEFAULT_ALARM_ALERT_URI;
            } 
    		
            Log.v(TAG, "play() mRingtone = " + mRingtone);
    		
    		mMediaPlayer = new MediaPlayer();
    		// After an error the player is released and the field nulled, so stop and the handler
    		// skip it.
    		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {            
    	        public boolean onError(MediaPlayer mp, int what, int extra) {
    	            Log.e(TAG, "Error occurred while playing audio.");
    	            mp.stop();
                    mp.release();
    	            mMediaPlayer = null;
    	            return true;
    	        }
        	});
    		    	
            try {
                
				// During a call the bundled in-call sound is used instead of the chosen ringtone,
				// and the ramp caps it at IN_CALL_VOLUME.
				if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				    mMediaPlayer.setVolume(TimerKlaxon.IN_CALL_VOLUME, TimerKlaxon.IN_CALL_VOLUME);
					setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.in_call_alarm);
				} else {
			        mMediaPlayer.setDataSource(this, alert);
				}
				
				startAlarm(mMediaPlayer);
				mHandler.sendEmptyMessage(RECYCLE);
			} catch (Exception e) {
				Log.w(TAG, "Using the fallback ringtone");
				// Reset the mediaplayer else it becomes confused and won't play
                try {
                    // A reset is needed before a new data source can be set on a player whose
                    // setup threw.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource("system/media/audio/alarms/alarm_001.ogg");
                    startAlarm(mMediaPlayer);
                    mHandler.sendEmptyMessage(RECYCLE);
                } catch (Exception ex) {
                    Log.e(TAG, "Failed to play fallback ringtone", ex);
                }
			}
    	}
    	
    	// Armed even for vibrate-only alerts; the handler does nothing to the volume when
    	// mMediaPlayer is null.
    	enableRingby();

    	if (mAlertType >= 1) {
    		mVibrator.vibrate(sVibratePattern, 0);
    	} else {
    		mVibrator.cancel();
    	}
    		
    	enableKiller();
    	mPlaying = true;	
    }
    
    // Do the common stuff when starting the alarm.
    private void startAlarm(MediaPlayer player)
            throws IOException, IllegalArgumentException, IllegalStateException {
    	Log.d(TAG, "startAlarm");
            // Sets the alarm stream to 75% of its maximum, truncated: with a maximum of 7 it
            // becomes (int) 5.25 = 5.
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    (int) (MAX_VOLUME * maxVolume), 0);

            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            
            player.setLooping(true);
            // Synchronous prepare, so errors throw into play's fallback handling instead of
            // arriving later.
            player.prepare();
            // Starts muted so the RING_BY ramp alone controls loudness.
            player.setVolume(0f, 0f);
            player.start();
       
    }
    
    private void setDataSourceFromResource(Resources resources,
            MediaPlayer player, int res) throws IOException {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // Closed only after setDataSource has taken the descriptor; if afd is null no source
            // is set.
            afd.close();
        }
    }
    
    /**
     * All the code for stopping the alert.
     */
    public void stop() {
    	Log.d(TAG, "TimerKlaxon" + ".stop() mPlaying = " + mPlaying);
    	if (mPlaying) {
			mPlaying = false;
			
			// Stop audio playing
			if (mMediaPlayer != null) {
			    Log.d(TAG, "stop play...");
				mMediaPlayer.stop();
                mMediaPlayer.release();
				mMediaPlayer = null;
			}
			abandonAudioFocus();
			
            // Stop vibrator
            mVibrator.cancel();
		}
    	
		// Runs even when nothing is playing, so a pending timeout never fires after a stop.
		disableKiller();
    }
    
    /**
     * Kills the alert after ALARM_TIMEOUT_SECONDS, so the alarm
     * won't run all day.
     */
    private void enableKiller() {
    	// The delay is 60000 ms, which matches ALARM_TIMEOUT_SECONDS.
    	mHandler.sendEmptyMessageDelayed(KILLER, 60000);
    }
    
    private void enableRingby() {
    	// get stream max volume
    	mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    	// With mVelocity reset to 0 the first tick gives (1/12)^2, about 0.007.
    	mAcceleration = MAX_VOLUME;
    	Log.d(TAG, "acceleration = " + mAcceleration);
    	
    	mVelocity = 0;
    	// Sent without delay, so the first tick runs on the next handler turn.
    	mHandler.sendEmptyMessage(RING_BY);
    }
    
    /**
     * Disable the killer alarm.
     */
    private void disableKiller() {
        mHandler.removeMessages(KILLER);
    }
    
    private static final float IN_CALL_VOLUME = 0.125f;
    
	private void requestAudioFocus()
	{
	    // Stream type 7 with a transient focus gain
	    mAudioManager.requestAudioFocus(mAudioFocusListener, 7, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	    if (DEBUG) Log.d(TAG, "requestAudioFocus");
	}
	
	public void abandonAudioFocus() 
	{
		// Called from stop, so focus is given up whenever playback actually ends.
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		if (DEBUG) Log.d(TAG, "abandonAudioFocus");

	}
}
