/*
 * Adds an alarm-volume dialog preference whose seek bar sets a stream's volume and plays a short
 * sample of the chosen alarm sound at that level. When the dialog view is bound, a
 * SeekBarVolumizer is made for the seek bar; after that, key presses, seek bar drags and outside
 * changes to the volume setting all go through it. Each change is posted to a Handler so the
 * stream volume is set apart from the UI callback, and a sample is started if none is playing. The
 * preference and volumizer share mLock, mPlaying, mMediaPlayer and the incoming-call receiver;
 * cleanup on close or activity stop restores the first volume and releases them.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SeekBarDialogPreference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.media.MediaFile;
import com.oppo.media.MediaPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class OppoVolumePreference extends SeekBarDialogPreference implements
        PreferenceManager.OnActivityStopListener, View.OnKeyListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "ClockTAG OppoVolumePreference";
    private SeekBarVolumizer mSeekBarVolumizer;
    /**
     * Kept so the volumizer and receiver code can reach the context given at construction.
     */
    private Context mContext = null;
    /**
     * Receiver registered while a sample is playing, so an incoming call or a home press can stop
     * it; null when no sample is active.
     */
    private InCallingReceiver mInCalling = null;
    /**
     * Shared lock for mPlaying, mMediaPlayer, mRingtone and the stop timer, which are touched from
     * the UI thread, the Timer thread and the media player error callback.
     */
    private Object mLock = new Object();
    /**
     * True only between a successful startAlarm and the next audioStop or player error; while
     * true, further volume changes do not restart the sample.
     */
    private boolean mPlaying = false;
    /**
     * Defaults to STREAM_ALARM when the layout attribute is absent.
     */
    private int mStreamType;
    private MediaPlayer mMediaPlayer;
    /**
     * Sound the sample plays; when null, play() keeps silent instead of falling back to the
     * bundled sound.
     */
    private Uri mRingUri;
    private Uri mDefaultUri;
    private int mHour;

    public OppoVolumePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // Reads the stream type from the VolumePreference styleable; the TypedArray must be
        // recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VolumePreference, 0, 0);
        mStreamType = a.getInt(R.styleable.VolumePreference_streamType, AudioManager.STREAM_ALARM);
        a.recycle();
    }

    public void setRingUri(Uri uri) {
        mRingUri = uri;
    }

    public void setRingUri(String uriString) {
        mRingUri = Uri.parse(uriString);
    }

    public void setCurAlarmHour(int hour) {
        mHour = hour;
    }

    public void setPreferenceEnble(boolean enble) {
        setEnabled(enble);
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    protected void onBindDialogView(View view) {
        if (DEBUG) {
            Log.i(TAG, "onBindDialogView");
        }
        super.onBindDialogView(view);

        SeekBar seekBar = getSeekBar(view);
        mSeekBarVolumizer = new SeekBarVolumizer(getContext(), seekBar, mStreamType);
        view.setOnKeyListener(this);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Volume keys and left/right D-pad keys step the seek bar by one; only ACTION_DOWN changes the
     * value, but the matching up events are still reported as handled so they are not passed on.
     * Other keys, or no volumizer, return false.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = mSeekBarVolumizer != null;
        if (DEBUG) {
            Log.i(TAG, "onKey event.getAction(): " + event.getAction());
        }
        if (mSeekBarVolumizer != null) {
            boolean isdown = (event.getAction() == KeyEvent.ACTION_DOWN);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (isdown)
                        mSeekBarVolumizer.changeVolumeBy(-1);
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (isdown)
                        mSeekBarVolumizer.changeVolumeBy(1);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isdown)
                        mSeekBarVolumizer.changeVolumeBy(1);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isdown)
                        mSeekBarVolumizer.changeVolumeBy(-1);
                    break;
                default:
                    handled = false;
                    break;
            }
        }

        return handled;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (DEBUG) {
            Log.i(TAG, "onDialogClosed positiveResult: " + positiveResult);
        }
        super.onDialogClosed(positiveResult);
        if (!positiveResult && mSeekBarVolumizer != null) {
            mSeekBarVolumizer.revertVolume();
        }
        cleanup();
    }

    public void onActivityStop() {
        cleanup();
    }

    /**
     * If the dialog is still showing (as when the activity stops under it), the key listener is
     * removed and the volume reverted, so leaving the screen counts as a cancel; the volumizer is
     * always stopped and cleared, so later calls do nothing.
     */
    private void cleanup() {
        if (DEBUG) {
            Log.i(TAG, "cleanup");
        }
        if (mSeekBarVolumizer != null) {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.isShowing()) {
                View view = getSeekBar(dialog.getWindow().getDecorView());
                if (view != null) {
                    view.setOnKeyListener(null);
                }

                mSeekBarVolumizer.revertVolume();
            }
            mSeekBarVolumizer.stop();
            mSeekBarVolumizer = null;
        }
    }

    /**
     * Called from sample() so that a sample from a volumizer other than the current one is stopped
     * before a new one starts.
     */
    protected void onSampleStarting(SeekBarVolumizer volumizer) {
        if (mSeekBarVolumizer != null && volumizer != mSeekBarVolumizer) {
            mSeekBarVolumizer.stopSample();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        if (DEBUG) {
            Log.i(TAG, "onSaveInstanceState");
        }
        // For a persistent preference only the super state is returned; otherwise the live volume
        // and the starting volume are saved so a recreated dialog can go on from them.
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        // With no volumizer, both stored values stay at -1, which onRestoreInstanceState reads as
        // nothing saved.
        if (mSeekBarVolumizer != null) {
            mSeekBarVolumizer.onSaveInstanceState(myState.getVolumeStore());
        }
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (DEBUG) {
            Log.i(TAG, "onRestoreInstanceState");
        }
        // Exact class matching makes states written by another class fall through to the super
        // implementation.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Values are only applied if the volumizer already exists; otherwise the saved volume is
        // dropped.
        if (mSeekBarVolumizer != null) {
            mSeekBarVolumizer.onRestoreInstanceState(myState.getVolumeStore());
        }
    }

    /**
     * Holds the last set volume and the volume to revert to; -1 in either means not recorded.
     */
    public static class VolumeStore {
        public int volume = -1;
        public int originalVolume = -1;
    }

    private static class SavedState extends Preference.BaseSavedState {
        VolumeStore mVolumeStore = new VolumeStore();

        /**
         * Reads the two ints in the same order writeToParcel writes them: volume, then
         * originalVolume.
         */
        public SavedState(Parcel source) {
            super(source);
            mVolumeStore.volume = source.readInt();
            mVolumeStore.originalVolume = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mVolumeStore.volume);
            dest.writeInt(mVolumeStore.originalVolume);
        }

        VolumeStore getVolumeStore() {
            return mVolumeStore;
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Joins one seek bar to one audio stream: seek bar changes are clamped to at least 1, posted
     * to set the stream volume, and start a timed sample through the shared media player; a
     * settings observer moves the seek bar when the volume is changed elsewhere.
     */
    public class SeekBarVolumizer implements SeekBar.OnSeekBarChangeListener, Runnable {

        private Context mContext;
        /**
         * Created on the thread that builds the volumizer, which is where run() and the observer
         * callbacks are delivered.
         */
        private Handler mHandler = new Handler();

        private AudioManager mAudioManager;
        private int mStreamType;
        /**
         * Stream volume read when the seek bar is set up (raised to at least 1); revertVolume
         * restores this value.
         */
        private int mOriginalStreamVolume;
        private Ringtone mRingtone;

        /**
         * Latest progress waiting to be applied in run(); -1 means no change has been posted yet,
         * so nothing is saved.
         */
        private int mLastProgress = -1;

        private SeekBar mSeekBar;

        /**
         * Fires when the stored volume setting for this stream changes, for example from hardware
         * keys outside the dialog, and moves the seek bar to match; a stored 0 is shown as 1,
         * since the slider never goes below 1.
         */
        private ContentObserver mVolumeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                if (DEBUG) {
                    Log.i(TAG, "SeekBarVolumizer mVolumeObserver onChange selfChange: " + selfChange);
                }
                super.onChange(selfChange);
                if (mSeekBar != null) {
                    int volumeLevel = Settings.System.getInt(mContext.getContentResolver(),
                            Settings.System.VOLUME_SETTINGS[mStreamType], 0);
                    if (DEBUG) {
                        Log.d(TAG, "progress: " + volumeLevel);
                    }
                    if (volumeLevel < 1) {
                        volumeLevel = 1;
                    }
                    mSeekBar.setProgress(volumeLevel);
                }
            }

        };

        public SeekBarVolumizer(Context context, SeekBar seekBar, int streamType) {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer");
            }
            mContext = context;
            mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            mStreamType = streamType;
            mSeekBar = seekBar;

            initSeekBar(seekBar);

        }

        /**
         * The field initializer runs before the constructor body, so initSeekBar's value from
         * AudioManager replaces this starting value.
         */
        private int mMaxVolume = ClockUtils.MAX_RING_VOLUME;

        /**
         * Sets the range from the stream's maximum, shows the current volume (at least 1), and
         * then attaches the listener, so the first setProgress here does not post a volume change.
         * The Ringtone lookup tries the given URI, or the default for the stream type, and then
         * falls back to the default alarm URI.
         */
        private void initSeekBar(SeekBar seekBar) {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer initSeekBar");
            }
            mMaxVolume = mAudioManager.getStreamMaxVolume(mStreamType);
            seekBar.setMax(mMaxVolume);
            mOriginalStreamVolume = mAudioManager.getStreamVolume(mStreamType);
            if (DEBUG) {
                Log.d(TAG, "mMaxVolume: " + mMaxVolume + " mOriginalStreamVolume: " + mOriginalStreamVolume);
            }
            // Example: a stream at 0 is shown and stored as 1, so a cancel later restores 1, not
            // 0.
            if (mOriginalStreamVolume < 1) {
                mOriginalStreamVolume = 1;
            }
            seekBar.setProgress(mOriginalStreamVolume);
            seekBar.setOnSeekBarChangeListener(this);

            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS[mStreamType]),
                    false, mVolumeObserver);

            // get ringtone
            mDefaultUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
            Uri defaultUri = null;
            if (mRingUri != null) {
                defaultUri = mRingUri;
                Log.v(TAG, "defaultUri= " + defaultUri);
            } else if (mStreamType == AudioManager.STREAM_RING) {
                defaultUri = Settings.System.DEFAULT_RINGTONE_URI;
            } else if (mStreamType == AudioManager.STREAM_NOTIFICATION) {
                defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            } else {
                defaultUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
            }

            if (DEBUG) {
                Log.d(TAG, "defaultUri:" + Settings.System.DEFAULT_ALARM_ALERT_URI);
            }

            synchronized (mLock) {
                mRingtone = RingtoneManager.getRingtone(mContext, defaultUri);
                if (DEBUG) {
                    Log.d(TAG, "mRingtone = " + mRingtone);
                }

                if (mRingtone == null) {
                    mRingtone = RingtoneManager.getRingtone(mContext, mDefaultUri);
                }
                if (mRingtone != null) {
                    mRingtone.setStreamType(mStreamType);
                }
            }
        }

        /**
         * Must come before the volumizer is dropped: it ends any sample, stops observing the
         * volume setting, and detaches from the seek bar so later progress changes do nothing.
         */
        public void stop() {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer stop");
            }
            stopSample();
            mContext.getContentResolver().unregisterContentObserver(mVolumeObserver);
            mSeekBar.setOnSeekBarChangeListener(null);
        }

        public void revertVolume() {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer revertVolume");
            }
            // The flags argument 0 changes the volume without showing system UI or playing a
            // sound.
            mAudioManager.setStreamVolume(mStreamType,
                    mOriginalStreamVolume,
                    0);
        }

        /**
         * A drag to 0 is pushed back to 1; that setProgress calls this method again with 1, and
         * both calls post the volume, the second replacing the first.
         */
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromTouch) {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer onProgressChanged progress: " + progress);
            }
            if (progress < 1) {
                progress = 1;
                mSeekBar.setProgress(progress);
            }
            postSetVolume(progress);
        }

        /**
         * Removing pending callbacks before posting means a burst of changes sets the stream
         * volume only once, to the latest value. The preview player's gain follows right away,
         * scaled to 0..1; for example, progress 7 with a maximum of 15 gives about 0.467.
         */
        void postSetVolume(int progress) {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer postSetVolume progress: " + progress);
            }
            // Do the volume changing separately to give responsive UI
            mLastProgress = progress;
            mHandler.removeCallbacks(this);
            mHandler.post(this);
            if (mMediaPlayer != null) {
                float volume = (float) progress / mMaxVolume;
                mMediaPlayer.setVolume(volume, volume);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Releasing the thumb starts a sample if none is playing, dropping any leftover stop timer
         * first.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer onStopTrackingTouch");
            }
            synchronized (mLock) {
                if (!mPlaying) {
                    if (stopRing != null) {
                        stopRing.cancel();
                        stopRing = null;
                    }
                    sample();
                }
            }
        }

        /**
         * Posted by postSetVolume: applies mLastProgress to the stream, then starts a sample if
         * none is running, so each slider change is heard.
         */
        public void run() {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer run");
            }
            mAudioManager.setStreamVolume(mStreamType,
                    mLastProgress,
                    0);
            synchronized (mLock) {
                if (!mPlaying) {
                    if (stopRing != null) {
                        stopRing.cancel();
                        stopRing = null;
                    }
                    sample();// play sound
                }
            }
        }

        /**
         * Timer that ends a running sample; it is cancelled and replaced each time a new sample
         * starts.
         */
        Timer stopRing = null;

        /**
         * Stops any other volumizer's sample, arms the stop timer, picks the Ringtone, starts
         * playback and registers the receiver. The delay is 500 * 1000 ms, so a sample runs at
         * most 500 seconds (8 min 20 s) unless something stops it sooner.
         */
        private void sample() {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer sample");
            }
            onSampleStarting(this);

            stopRing = new Timer();
            stopRing.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread; stopSample takes mLock
                    // for the player state.
                    stopSample();
                }
            }, 500 * 1000);

            synchronized (mLock) {

                // A stored URI is used only if Alarms.isMediaUriValid accepts it; otherwise
                // mDefaultUri is refreshed from MediaFile.getDefaultAlarmUri.
                if (mRingUri != null &&
                        Alarms.isMediaUriValid(mContext, mRingUri)
                        ) {
                    // use the pre-selected ringtone
                    mRingtone = RingtoneManager.getRingtone(mContext,
                            mRingUri);
                } else {
                    // not got uri, get default uri from Media Scanner
                    mDefaultUri = MediaFile.getDefaultAlarmUri(mContext);

                    mRingtone = RingtoneManager.getRingtone(mContext,
                            mDefaultUri);

                }

                play();

            }
            // Any receiver left from an earlier sample is unregistered first, so a single receiver
            // stays registered.
            if (mInCalling != null) {
                mContext.unregisterReceiver(mInCalling);
            }
            mInCalling = new InCallingReceiver();
            IntentFilter callingfilter = new IntentFilter();
            callingfilter.setPriority(0);
            callingfilter.addAction("android.intent.action.NEW_INCOMING_CALL");
            callingfilter.addAction("com.oppo.alarmclock.alarmclock.HOME_PRESSED");
            Intent intent = mContext.registerReceiver(mInCalling,
                    callingfilter);
            // For non-sticky actions like these, registerReceiver returns null, so this branch
            // only logs.
            if (intent == null) {
                if (DEBUG) {
                    Log.d(TAG, "mInCalling = " + mInCalling);
                }
            }
        }

        /**
         * Reuses or lazily creates the shared player, then loads mRingUri if it resolves to a
         * Ringtone and passes isMediaUriValid, or else the bundled R.raw.alarm_morning sound. With
         * mRingUri null nothing is loaded or started and mPlaying stays false.
         */
        private void play() {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer play");
            }
            if (mPlaying) {
                audioStop();
            }
            // start alarm
            synchronized (mLock) {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    // On a playback error the player is stopped, released and cleared, so the next
                    // sample builds a new one.
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mp.stop();
                            mp.release();
                            mMediaPlayer = null;
                            mPlaying = false;
                            return true;
                        }
                    });
                }

                try {
                    if (mRingUri == null) {
                        // silence
                        mPlaying = false;

                        if (DEBUG) {
                            Log.d(TAG, "play() mRingUri == null silent!");
                        }
                    } else {
                        // fall back to the bundled alarm sound if the uri can't be played
                        Uri media = RingtoneManager.getRingtone(mContext,
                                mRingUri) != null ? mRingUri : null;
                        if (media != null && Alarms.isMediaUriValid(mContext, mRingUri)) {
                            mMediaPlayer.setDataSource(mContext, mRingUri);
                        } else {
                            setDataSourceFromResource(mContext.getResources(),
                                    mMediaPlayer, R.raw.alarm_morning);
                        }

                        startAlarm(mMediaPlayer);
                        mPlaying = true;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "play() failed", e);
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }

        }

        /**
         * Does nothing when there is no player; otherwise the player is released and cleared, so
         * the next play() must build a new one.
         */
        private void audioStop() {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer audioStop");
            }
            synchronized (mLock) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    mPlaying = false;
                }
            }
        }

        /**
         * Plays a raw resource through its file descriptor with offset and length; the descriptor
         * is closed once handed to the player. It is skipped if openRawResourceFd returns null.
         */
        private void setDataSourceFromResource(Resources resources,
                MediaPlayer player, int res) throws IOException {
            AssetFileDescriptor afd = resources.openRawResourceFd(res);
            if (afd != null) {
                player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
            }
        }

        /**
         * Plays on STREAM_ALARM whatever mStreamType is; gain is taken from the current seek bar
         * position over the stream maximum, set after the synchronous prepare() and before
         * start().
         */
        private void startAlarm(MediaPlayer player)
                throws IOException, IllegalArgumentException,
                IllegalStateException {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer startAlarm");
            }
            Settings.System
                    .getInt(mContext.getContentResolver(),
                            Settings.System.MODE_RINGER_STREAMS_AFFECTED,
                            0);

            float volume = (float) mSeekBar.getProgress() / mMaxVolume;

            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.prepare();
            player.setVolume(volume, volume);

            player.start();

        }

        /**
         * Safe to call repeatedly: it cancels the stop timer, stops and releases the player, and
         * unregisters the receiver, with each step skipped when already done. Callers are the
         * timer, the receiver, cleanup and onSampleStarting.
         */
        public void stopSample() {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer stopSample");
            }
            synchronized (mLock) { // stop play
                if (stopRing != null) {
                    stopRing.cancel();
                    stopRing = null;
                }
                audioStop();
            }
            if (mInCalling != null) {
                mContext.unregisterReceiver(mInCalling);
                mInCalling = null;
            }

        }

        public SeekBar getSeekBar() {
            return mSeekBar;
        }

        /**
         * Steps the seek bar, holding it at 1 or more; for example, at progress 1 a step of -1
         * gives 0, so it is set to 1 directly. incrementProgressBy caps the value at the maximum.
         * A sample starts if none is playing, then the resulting position is posted as the new
         * volume.
         */
        public void changeVolumeBy(int amount) {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer changeVolumeBy amount: " + amount);
            }
            if (mSeekBar.getProgress() + amount < 1) {
                mSeekBar.setProgress(1);
            } else {
                mSeekBar.incrementProgressBy(amount);
            }
            synchronized (mLock) {
                if (!mPlaying) {
                    if (stopRing != null) {
                        if (DEBUG) {
                            Log.d(TAG, "cancel timer");
                        }
                        stopRing.cancel();
                        stopRing = null;
                    }
                    sample();
                }

            }
            postSetVolume(mSeekBar.getProgress());

        }

        /**
         * Saves only after at least one change has been posted; before that mLastProgress is -1
         * and the store keeps its -1 defaults.
         */
        public void onSaveInstanceState(VolumeStore volumeStore) {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer onSaveInstanceState");
            }
            if (mLastProgress >= 0) {
                volumeStore.volume = mLastProgress;
                volumeStore.originalVolume = mOriginalStreamVolume;
            }
        }

        /**
         * Restores the first volume and reapplies the saved level through postSetVolume, which
         * also updates the sample player's gain.
         */
        public void onRestoreInstanceState(VolumeStore volumeStore) {
            if (DEBUG) {
                Log.i(TAG, "SeekBarVolumizer onRestoreInstanceState");
            }
            if (volumeStore.volume != -1) {
                mOriginalStreamVolume = volumeStore.originalVolume;
                mLastProgress = volumeStore.volume;
                postSetVolume(mLastProgress);
            }
        }

    }

    /**
     * Registered only while a sample may be playing. An incoming-call broadcast stops the sample
     * and sets the result code to RESULT_CANCELED for receivers further down an ordered delivery;
     * a home-press broadcast only stops the sample.
     */
    private final class InCallingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) {
                Log.i(TAG, "InCallingReceiver action: " + action);
            }
            if (action.equals("android.intent.action.NEW_INCOMING_CALL")) {
                // intercept incalling broadcast.
                if (mSeekBarVolumizer != null) {
                    mSeekBarVolumizer.stopSample();
                }
                setResultCode(Activity.RESULT_CANCELED);
            } else if (action.equals("com.oppo.alarmclock.alarmclock.HOME_PRESSED")) {
                if (mSeekBarVolumizer != null) {
                    mSeekBarVolumizer.stopSample();
                }
            }
        }
    }

}
