/*
 * An alarm editor screen. It loads an existing alarm by its "alarm_id" extra, or builds a new one
 * from the standard set-alarm intent extras. The user sets the time on an analog picker, and
 * ringtone, label, repeat days, volume and alert type through preferences and dialogs. Every edit
 * goes into the single mAlarm object, which dialogs, picker callbacks and mReceiver all write
 * directly; completeAlarmValue fills the remaining fields just before saveAlarm stores the alarm
 * through Alarms. onCreate must load resources before the alarm and the alarm before the UI,
 * because later steps read both. The alarm-stream volume follows the alarm while editing and is
 * restored in onDestroy.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.Alarm.DaysOfWeek;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.media.MediaFile;
import com.oppo.widget.OppoEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class SetAlarm extends PreferenceActivity implements  iShowTimerSetTime, View.OnClickListener,
        OppoAnalogClockTimePicker.OnTimeChangedListener, AlarmCyclePreference.OnCyclePreferenceClickListener {
    /**
     * Tag for logging
     */
    private static final String TAG = "ClockTAG SetAlarm";
    private static final int URICOLUMN = 2;
    /**
     * Message code that makes the time picker touchable once the screen has settled; initLayout
     * posts it and onStop removes any pending one.
     */
    private final static int SETTOUCH = 501;
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on RING_REQUEST_CODE
     * and ALERT_CYCLE_DETAILS_REQUEST_CODE results, and only when data is non-null.
     */
    public static final int ALERT_CYCLE_DETAILS_REQUEST_CODE = 3;
    public static final int BACKGROUND_REQUEST_CODE = 5;
    public static final int PHOTO_CROP_REQUEST_CODE = 6;
    public static final int ALERTTYPE_REQUEST_CODE = 2;   
    public static final int RING_REQUEST_CODE = 1;
    
    public static final int SNOOZE_REQUEST_CODE = 4;    
    /**
     * Extra put on the ringtone pick intent; buildRingtonePickIntent sets it true only when the
     * alarm already had a ringtone URI.
     */
    public static final String EXTRA_RINGTONE_SHOW_DEFAULT = "isHasDefaultItem";
    /**
     * 计算移动的时分
     */
    private static final int MOVE_HOUR = 1;
    private static final int MOVE_MINUTE = 2;
    /**
     * Broadcast sent from every onStop, whatever caused the stop.
     */
    public static final String ALARM_HOME_PRESSED = "com.oppo.alarmclock.alarmclock.HOME_PRESSED";
    /**
     * Action received by mReceiver; the NEW_ALARM_RING_URI extra carries the ringtone URI as a
     * string, and only senders holding SET_NEW_ALARM_RING_PERMISSION are delivered to it.
     */
    public static final String ACTION_SET_NEW_ALARM_RING = "com.oppo.alarmclock.alarmclock.SET_NEW_ALARM_RING";
    public static final String NEW_ALARM_RING_URI = "new_alarm_ring_uri";
    private static final String SET_NEW_ALARM_RING_PERMISSION = "com.oppo.alarmclock.permission.SET_NEW_ALARM_RING";
    
    /**
     * Alarm-stream volume read in onCreate before setAlarmVolume changes it, written back in
     * onDestroy.
     */
    private int mPreVolume;
    
    
    private AudioManager mAudioManager;

    /*---特殊符号、关键字、数字、其他宏定义---*/
	private static final String DEFAULT_SETTINGS_ALARM_NAME = "content://settings/system/alarm_alert";	
	/**
	 * Action of the ringtone chooser started from the ring preference.
	 */
	private static final String MUSIC_SELECT = "oppo.intent.action.ACTION_MUSIC_SELECT";
	private static final String START_WITH_INTERNAL = "content://media/internal";
    
	
    private static final String VOLUME_PREFERENCE = "volume";
    private static final boolean DEBUG = true;
    /**
     * Static, so it is shared by every instance and read through isSetRingTongFromMusicAble; it is
     * true only while a ringtone is being picked for a new alarm and is cleared on each onResume.
     */
    private static boolean mIsSetAlarmRingTone = false;

    
    /**
     * 设置闹钟中与小时分钟相关的变量
     */
    private OppoAnalogClockTimePicker mTimePicker;
    private TextView mHourData;
    private TextView mMinuteData;

    /**
     * Text colors for the selected and unselected time field; setAllTextColor compares against
     * mColorHighlight to decide which zone gets the pressed background.
     */
    private int mColorHighlight = 0;
    private int mColorNormal = 0;
    /**
    * 资源文件，屏幕背景资源
    */
    private Drawable mDataPressedBg;

    
   
    private MenuItem mTestAlarmItem;
    private MenuItem mDeleteAlarmItem;
    /**
     * The alarm being edited; every dialog, picker callback and the receiver write into this one
     * object, and saveAlarm stores it.
     */
    private Alarm mAlarm;
    /**
     * Labels for the alert-type and snooze single-choice dialogs; the chosen index is kept in
     * mAlertTypeItem and mSnoozeItem.
     */
    private String[] mAlertArray;    
    private String[] mSnoozeArray;

    /**
     * Preset choices of the single-choice repeat dialog and the seven day names of the
     * multi-choice dialog; day item i matches bit i of the coded days.
     */
    private String[] mRepeatArray;
    private String[] mRepeatDaysArray;
    
    /**
     * Placeholder label; a label equal to it counts as no label when comparing, editing and
     * saving.
     */
    private String mDefaultAlarmName;
    private String mDefaultSummary;
    /**
     * Localized default names, indexed by the id ClockUtils.getDefaultAlarmNameId returns in
     * setDefaultThreeAlarmLabel.
     */
    private String[] mDefaultAlarmNameArray;
    
    /**
     * Replaced by mAlarm.alertType in updateTime before any dialog can show it.
     */
    private int mAlertTypeItem = 2;
    private int mSnoozeItem;   
    
    private ActionBar mActionBar = null;
    /**
     * Parallel arrays: entry i of the old list is shown as entry i of the new list, so the new
     * list must be at least as long as the old.
     */
    private String[] mSystemRingOldList = null;
    private String[] mSystemRingNewList = null;
    int mSystemBgItem = -1;
    
    /*自动部分，设置此变量，仿ios隐藏部分控件*/
    private boolean mShipUi;    
    private boolean mIsHitRepeatBtn = false;
    private int mLastItem = 0;
    /**
     * Set when the name dialog opens, so onPause knows mAlarmNameEditText exists and hides the
     * keyboard.
     */
    private boolean isOpenSoftInput = false;
    // for CMCC special setting options
    private boolean mIsCmccVersion = false;
    /**
     * Preference keys in the alarm_prefs XML files; findPreference gives null for a key the loaded
     * file lacks, which setPrefCycleDays and setAlarmCycleDays check for.
     */
    private static final String BACKGROUND_PREFERENCE = "alarm_background";
    private static final String RING_PREFERENCE = "ring";
    private static final String TIME_PREFERENCE = "time_and_label";
    private static final String ALERT_TYPE_PREFERENCE = "alert_type";
    public static final String ALERT_CYCLE_PREFERENCE = "alert_cycle";
    private static final String DELETE_PREFERENCE = "deleteAlarm";
    private static final String SNOOZE_PREFERENCE = "snoozeTime";    
    private static final String ALERT_CYCLE_PLANE_PREFERENCE = "alert_cycle_plane";
    
    private Preference mRingPref;    
    private Preference mSetNameLabel;    
    private OppoVolumePreference mVolumePref;
    private AlarmRepeatPreference mCyclePlanePref;
    private Preference mAlarmCycleDetailsPref;    
    private Preference mAlertTypePref;
   /**
    * 标记放开手之前是否可以点击Save/Cancel
    */
    private boolean canClickSaveOrCancel;
    /**
    * 判断是否可以保存Alarm至数据库
    */
    private boolean mCanSaveAlarm;
    
    /**
     * Handles only SETTOUCH: it enables touch on the current picker and drops any further queued
     * SETTOUCH, such as one from a second initLayout call.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SETTOUCH:
                    mTimePicker.setIsTouchable(true);
                    mHandler.removeMessages(SETTOUCH);                    
                    break;                                  
            }
        }
    };
    /**
     * Snapshot written by recordAlarmData and compared by isAlarmDataChanged on back press.
     */
    private String mOriginalBackground;
    private int mOriginalVolume;
    private String mOriginalRingName;
    private Uri mOriginalAlert;
    private String mOriginalMessage;
    private int mOriginalDayOfWeek;
    private int mOriginalMinutes;
    private int mOriginalHour;
    /**
     * Id of the unsaved-changes dialog; the other dialog ids are literals: 5 repeat days, 6 alert
     * type, 7 snooze, 9 name, 10 repeat presets.
     */
    private final static int CHECK_EXIT_DIALOG = 11;
    private int mLastHour;
    /**
     * Day check states of the repeat dialogs; item i matches bit i of daysOfWeek.
     */
    private boolean[] checked;
    
    /** OppoEditText(可以输入名字控件*/ 
    private OppoEditText mAlarmNameEditText; 
    
    /**
     * Bit weight for each day, indexed by Calendar day minus Calendar.MONDAY, with Sunday wrapped
     * to index 6; see getDaysFromIntent.
     */
    private int[] mWeekAddNum = new int[] {1, 2, 4, 8, 16, 32, 64, 128};
    private ViewGroup mLayout;
    private RelativeLayout mHourZone;
    private RelativeLayout mMinuteZone;
    private RelativeLayout mSecondZone;

    private ImageView mCancelButton;
    private ImageView mSaveButton;
    private TextView mSetAlarmTitle;

    
    /**
     * Which hand the picker moves, MOVE_HOUR or MOVE_MINUTE; it starts at 2, which is MOVE_MINUTE.
     */
    private int miTouch = 2;

    private LinearLayout mTimeformat12;
    private LinearLayout mTimeformat24;

    private RelativeLayout mViewBackGround;
    
    /**
     * Attached to the name field; all three callbacks are empty, so the 40-character LengthFilter
     * is the only input rule.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        
        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "mReceiver action: " + action);
            // Both the action and a non-null URI extra are needed; any other broadcast leaves the
            // alarm alone.
            if(action.equals(ACTION_SET_NEW_ALARM_RING) && intent.getStringExtra(NEW_ALARM_RING_URI) != null){
                mAlarm.alert = Uri.parse(intent.getStringExtra(NEW_ALARM_RING_URI)); 
                // if user selected new ring
                setOppoVolumePreferenceRingUri();
                // getAudioTitle may also replace mAlarm.alert with the device default when the URI
                // has no media row.
                mAlarm.ringName = getAudioTitle(mAlarm.alert);
                mRingPref.setSummary(mAlarm.ringName);
                Toast.makeText(context, R.string.set_clock_ring_suc, Toast.LENGTH_SHORT).show();
            }
        }
    };

    
    @Override
    protected void onCreate(Bundle icicle) {
        Log.i(TAG, "onCreate");
        super.onCreate(icicle);
        setContentView(R.layout.oppo_alarm_settings);
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mIsCmccVersion = ClockUtils.isCmccVersion(this);
        // Must run before getAlarmInstance, which reads mDefaultAlarmNameArray and the system ring
        // lists.
        getResourcesValue();
        //get alarm from intent
        Intent intent = getIntent();
        if(intent != null) {        	
            // mCanSaveAlarm is set here and on the skip-UI path, which lets saveAlarm store the
            // alarm once.
            mCanSaveAlarm = true;
            mAlarm = getAlarmInstance(intent);
        }
        
        
        // Recorded before setAlarmVolume changes the stream, so onDestroy can put back the user's
        // volume while the editor previews at the alarm's own level.
        recordPreVolume();
        setAlarmVolume();
        // initUI reads mAlarm's time and setActionBar reads its id, so both must follow
        // getAlarmInstance.
        initUI();
        setActionBar();
        
        // Taken after getAlarmInstance has adjusted ring name, label and volume, so those
        // adjustments do not count as user changes.
        recordAlarmData();
        // listen for a new alarm ring handed over by AlarmRingForOtherReceiver (only this app may send it)
        IntentFilter intentFilter = new IntentFilter(
                ACTION_SET_NEW_ALARM_RING);
        registerReceiver(mReceiver,intentFilter, SET_NEW_ALARM_RING_PERMISSION, null);
    }
    
   private void getResourcesValue(){         
        // old and new system ring names from the framework resources
        mSystemRingOldList = getResources().getStringArray(201785345);
        mSystemRingNewList = getResources().getStringArray(201785344);
        mAlertArray = getResources().getStringArray(R.array.oppo_AlertType);
        mSnoozeArray = getResources().getStringArray(R.array.oppo_time_of_snooze);
        mRepeatArray = getResources().getStringArray(R.array.oppo_repeat_type);
        mRepeatDaysArray = getResources().getStringArray(R.array.repeat_dayofweek);
        mDefaultSummary = getResources().getString(R.string.default_alarm_summary);
        mDefaultAlarmName = getResources().getString(R.string.default_label);
        mDefaultAlarmNameArray = getResources().getStringArray(R.array.default_alarm_names);
        mColorHighlight = getResources().getColor(R.color.timer_time_color_h);
        mColorNormal = getResources().getColor(R.color.timer_time_color_n);
        mDataPressedBg = getResources().getDrawable(R.drawable.timer_data_pressed);        
    }
    
    private void initUI(){
        //init viewer
        mViewBackGround = (RelativeLayout) findViewById(R.id.time_picker_layout);       
        mHourZone = (RelativeLayout) findViewById(R.id.timer_time_hour_zone);
        mMinuteZone = (RelativeLayout) findViewById(R.id.timer_time_minute_zone);
        mHourData = (TextView) findViewById(R.id.timer_time_hour_data);
        mHourData.setShadowLayer(3.f, 3.f, 3.f, 0x19000000);
        mMinuteData = (TextView) findViewById(R.id.timer_time_minute_data);
        mMinuteData.setShadowLayer(3.f, 3.f, 3.f, 0x19000000);

        Typeface fontFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
        mHourData.setTypeface(fontFace);
        mMinuteData.setTypeface(fontFace);
        ((AutoTextView) mHourData).recordDefaultLength();
        ((AutoTextView) mMinuteData).recordDefaultLength();
        mHourZone.setOnClickListener(this);
        mMinuteZone.setOnClickListener(this);

        mTimePicker= (OppoAnalogClockTimePicker) findViewById(R.id.timePicker);
        // The picker reports the shown time through setShowTime and user changes through
        // onTimeChanged.
        mTimePicker.setShowTimerInterface(this);
        // The modulo keeps stored values inside 0–23 and 0–59 for display; e.g. hour 25 shows as
        // 1.
        mTimePicker.setCurrentTime(mAlarm.hour % 24, mAlarm.minutes % 60);
        mTimePicker.setOnTimeChangedListener(this);
        // Two preference layouts; only the mIsCmccVersion one supplies mAlertTypePref, and
        // updateAlertType touches it only under the same flag.
        if (mIsCmccVersion) {
            addPreferencesFromResource(R.xml.alarm_prefs_cmcc);
        } else {
            addPreferencesFromResource(R.xml.alarm_prefs);
        }
        mRingPref = findPreference(RING_PREFERENCE);
        mSetNameLabel = findPreference(TIME_PREFERENCE);
        mVolumePref = (OppoVolumePreference) findPreference(VOLUME_PREFERENCE);
        mCyclePlanePref = (AlarmRepeatPreference) findPreference(ALERT_CYCLE_PLANE_PREFERENCE);
        mAlarmCycleDetailsPref = findPreference(ALERT_CYCLE_PREFERENCE);     
        if (mIsCmccVersion) {
            mAlertTypePref = findPreference(ALERT_TYPE_PREFERENCE);
        }
        // Summaries are filled 50 ms later rather than here; see setPreferenceValueDelay.
        setPreferenceValueDelay();
    } 
    protected void setActionBar(){
        mActionBar = getActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cusActionbar = inflater.inflate(R.layout.editor_custom_action_bar, null);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(cusActionbar);
        View mSaveButton = cusActionbar.findViewById(R.id.save_menu_item);
        View mCancelButton = cusActionbar.findViewById(R.id.cancel_menu_item);
        mSaveButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.oppo_custom_view_enter));
        mCancelButton.setAnimation(AnimationUtils.loadAnimation(this, R.anim.oppo_home_as_up_enter));
        
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            
            public void onClick(View v) {
                // The guard stays false until setPreferenceValueDelay runs and is cleared on the
                // first click, so a double tap cannot save or finish twice.
                if (canClickSaveOrCancel) {
                    canClickSaveOrCancel = false;
                    // completeAlarmValue must come before saveAlarm, because it sets days, volume,
                    // enabled flag, alert type, snooze and trigger time.
                    completeAlarmValue();
                    saveAlarm();
                    finish();
                }
            }
        });//Save
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            
            public void onClick(View v) {
                if (canClickSaveOrCancel) {
                    canClickSaveOrCancel = false;
                    finish();
                }
            }
        });//Cancel
        mSetAlarmTitle = (TextView)cusActionbar.findViewById(R.id.set_alarm_title);
        // A positive id means an alarm loaded from the database; zero or below is a new alarm.
        if (mAlarm.id > 0) {
            mSetAlarmTitle.setText(R.string.set_alarm);
        } else {
            mSetAlarmTitle.setText(R.string.new_alarm);
        }
    }    
    private void setPreferenceValueDelay() {
        // Runs on the main looper about 50 ms after onCreate; until then the save and cancel
        // buttons do nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canClickSaveOrCancel = true;
                // A silent alarm shows the no-ring text and keeps its ring name; otherwise the
                // title is recomputed from the URI and written back into mAlarm.ringName.
                if (mAlarm.silent) {
                    mRingPref.setSummary(getResources().getString(R.string.alert_no_ring));
                } else {
                    mAlarm.ringName = getAudioTitle(mAlarm.alert);
                    mRingPref.setSummary(mAlarm.ringName);
                }  
                // For a silent alarm the URI is null and is handed on as is.
                mVolumePref.setRingUri(mAlarm.alert);      
                // A null or empty label shows the default summary instead.
                if (mAlarm.label == null || mAlarm.label.length() == 0) {
                    mSetNameLabel.setSummary(mDefaultSummary);
                } else {
                    mSetNameLabel.setSummary(mAlarm.label);
                }
                setPrefCycleDays();
                updateTime();
                ListView lv = SetAlarm.this.getListView();
                // initLayout posts SETTOUCH for 500 ms later, so the picker becomes touchable
                // about 550 ms after creation.
                initLayout(lv);
            }
        }, 50L);
    }
    
    private void recordPreVolume(){
        mPreVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
    }
    
    private void recoverPreVolume(){
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mPreVolume, 0);
    }

    private void setAlarmVolume() {
        // Uses the volume that limitAlarmVolume already clamped in getAlarmInstance.
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mAlarm.volume, 0);
    }

    private Alarm getAlarmInstance(Intent intent) {
        Alarm alarm = null;
        // The value is -1 when the extra is absent; ids of zero or below are treated as new
        // alarms.
        int alarmId = intent.getIntExtra("alarm_id", -1);
        if (alarmId > 0) {
        	//1.如果是编辑闹钟
            alarm = Alarms.getAlarm(getContentResolver(), alarmId);
            if (alarm != null) {
                Log.d(TAG,"getAlarmInstance() pre_ringName: "+alarm.ringName+"; alert: "+alarm.alert);
                // Ring name, label and volume are adjusted before recordAlarmData, so these
                // changes form part of the baseline.
                setAutoRingNameAndUri(alarm);
                Log.d(TAG,"getAlarmInstance() post_ringName: "+alarm.ringName);                
                setDefaultThreeAlarmLabel(alarm);
                limitAlarmVolume(alarm);
            }
        }
        // Reached for a new alarm or when the id is no longer in the database; the new alarm takes
        // time, label, days and silence from the intent.
        if (alarm == null) {
        	//2.新建闹钟（或要编辑的闹钟已不存在）
            alarm = new Alarm();
            setAlarmExtras(alarm, intent);
            setAutoRingNameAndUri(alarm);
            limitAlarmVolume(alarm);
        }
        // mShipUi is set only by setAlarmExtras, so this path runs only for new alarms whose
        // intent asks to skip the UI; it completes, saves and finishes at once.
        if(mShipUi){
            //自动消失
            mCanSaveAlarm = true;
            // mAlarm must be assigned first, because completeAlarmValue and saveAlarm read the
            // field and not the local.
            mAlarm = alarm;
            completeAlarmValue();
            saveAlarm();
            finish();
        }
        return alarm;
    }

    private void setAlarmExtras(Alarm alarm, Intent intent) {
        Bundle extras = intent.getExtras();
        Log.d(TAG,"bundle: "+extras);
        if (extras != null) {
            // -1 stands for an absent extra; only non-negative values override the new alarm's
            // defaults, and they are not range-checked.
            int hour = extras.getInt(AlarmClock.EXTRA_HOUR, -1);
            int minutes = extras.getInt(AlarmClock.EXTRA_MINUTES, -1);
            String message = extras.getString(AlarmClock.EXTRA_MESSAGE);
            Log.d(TAG,"hour: "+hour+" minutes: "+minutes+" message: "+message);
            if (hour >= 0) {
                alarm.hour = hour;
            }

            if (minutes >= 0) {
                alarm.minutes = minutes;
            }

            if (!TextUtils.isEmpty(message)) {
                alarm.label = message;
            }
            
            mShipUi = intent.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false);
            // Only the literal value "silent" has an effect; any other ringtone string is ignored.
            String ringName = intent.getStringExtra(AlarmClock.EXTRA_RINGTONE);
            //set days
            Alarm.DaysOfWeek daysOfWeek = getDaysFromIntent(intent);
            alarm.daysOfWeek = daysOfWeek;
            if(ringName != null && ringName.equals("silent")){
                alarm.silent = true;
            }
        }

    }
    private String getRingNameFromOld(String name){
        // Linear lookup in the parallel old/new lists; a name not in the old list maps to the
        // default alarm summary and not to itself.
        int size = mSystemRingOldList.length;
        for(int i = 0; i < size; i++){
            if(mSystemRingOldList[i].equals(name)){
                return mSystemRingNewList[i];
            }
        }
        return getResources().getString(R.string.default_alarm_summary);
    }

    private void setAutoRingNameAndUri(Alarm alarm){
        // A silent alarm carries no URI and an empty ring name.
        if(alarm.silent){
            alarm.alert = null;
            alarm.ringName="";
            return;
        }
        // Only alarms with no ring name, or with one that begins with the default summary, are
        // resolved again; a named ring stays as stored.
        if(alarm.ringName == null || alarm.ringName.equals("") || alarm.ringName.startsWith(getResources().getString(R.string.default_alarm_summary))){
            Uri mDefaultUri = MediaFile.getDefaultAlarmUri(this);
            Uri ringToneUri;
            if( alarm.alert != null){
                // The generic default-alarm URI is swapped for the concrete one from
                // MediaFile.getDefaultAlarmUri, so it can be found in the ringtone list.
                if(alarm.alert.equals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))){
                    alarm.alert = mDefaultUri;
                }
                ringToneUri = alarm.alert;
            }else{
                ringToneUri = MediaFile.getDefaultAlarmUri(this);
            }
           RingtoneManager ringToneManager = new RingtoneManager(this);
           ringToneManager.setType(RingtoneManager.TYPE_ALARM);
           Log.d(TAG,"setAutoRingNameAndUri() uri: "+ringToneUri);
           // Position of the URI in the alarm ringtone list; a null URI back from getRingtoneUri
           // is taken to mean the URI is not listed.
           int pos = ringToneManager.getRingtonePosition(ringToneUri);
           alarm.alert= ringToneManager.getRingtoneUri(pos);
           if( alarm.alert == null){//uri is invalid.
               // The original URI is kept and its last path segment becomes the name; e.g. a URI
               // ending in /media/12 gives "12".
               alarm.alert = ringToneUri;
               if(ringToneUri == null){
                   alarm.ringName = "";                   
               }else{
                   alarm.ringName = ringToneUri.getLastPathSegment();
               }
           }else{
               // When listed, the ringtone's title is translated through the old/new system ring
               // lists.
               String value = ringToneManager.getRingtone(pos).getTitle(this);
               alarm.ringName= getRingNameFromOld(value);
           }
           // The resolved name and URI are written back to the database at once, with false as the
           // last argument.
           Alarms.setAlarmAndEnable(this, alarm, false);
        }
    }
    
    /**
     * limit saved alarm volume
     * while its original volume > system's current max volume
     */
    private void limitAlarmVolume(Alarm alarm) {
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Clamps to 0..max of the alarm stream; e.g. a stored 12 with a maximum of 7 becomes 7,
        // and -1 becomes 0.
        int streamMaxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        if (alarm.volume > streamMaxVol) {
            alarm.volume = streamMaxVol;
        } else if (alarm.volume < 0) {
            alarm.volume = 0;
        }
    }

    private void setDefaultThreeAlarmLabel(Alarm alarm) {
        Log.d(TAG , "setDefaultThreeAlarmLabel() mAlarm.label: "+alarm.label);
        // A label recognized as a default name is replaced by the localized entry at that index; a
        // negative id leaves the label unchanged.
        int curDefaultNameId = ClockUtils.getDefaultAlarmNameId(this , alarm.label);
        if(curDefaultNameId >= 0){
            alarm.label = mDefaultAlarmNameArray[curDefaultNameId];
        }
    }
    private void initLayout(ListView lv) {
        lv.setItemsCanFocus(true);
        lv.setVerticalFadingEdgeEnabled(true);
        // The picker ignores touches until this message is handled 500 ms later.
        mHandler.sendEmptyMessageDelayed(SETTOUCH, 500);

    }


    private void recordAlarmData() {
        mOriginalHour = mAlarm.hour;
        mOriginalMinutes = mAlarm.minutes;
        // Stored as the coded int, so later edits to the daysOfWeek object do not change the
        // snapshot; daysOfWeek must be non-null here.
        mOriginalDayOfWeek = mAlarm.daysOfWeek.getCoded();
        mOriginalMessage = mAlarm.label;
        mOriginalAlert = mAlarm.alert;
        mOriginalRingName = mAlarm.ringName;
        mOriginalVolume = mAlarm.volume;
        mOriginalBackground = mAlarm.backGround;
        // A null label becomes "" to match the title that isAlarmDataChanged builds for
        // comparison.
        if(mOriginalMessage == null){
            mOriginalMessage = "";
        }
        if(mOriginalBackground == null || mOriginalBackground.equals("")){
            mOriginalBackground = "system_bg_1";
        }
        
    }

    private boolean isAlarmDataChanged() {
        Log.i(TAG , "isOriginalAlarmDataChanged");
        // Defaults to changed, which also covers a non-silent alarm with no URI; the back press
        // then always offers the save prompt.
        boolean ret = true;
        Uri alert = mAlarm.alert;
        
        if(alert == null && !mAlarm.silent){
            Log.e(TAG , "isOriginalAlarmDataChanged() error mAlarm.alert == null");
        }else{

            // Volume comes from the live stream with a floor of 1, the same value
            // assignAlarmVolume would save, and not from mAlarm.volume.
            int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            if(volume < 1){
                volume = 1;
            }
            String title = mAlarm.label;
            // Null and default-name labels count as empty, as in recordAlarmData and
            // setAlarmLabel.
            if(title == null || title.equals(mDefaultAlarmName)){
                title = "";
            }          
            int dayOfWeek = mAlarm.daysOfWeek.getCoded();
            if (DEBUG)
                Log.d(TAG,
                        "mOriginalHour: " + mOriginalHour + " mOriginalMinutes: " + mOriginalMinutes
                                + " mOriginalDayOfWeek: " + mOriginalDayOfWeek + " mOriginalMessage: "
                                + mOriginalMessage + " mOriginalAlert: " + mOriginalAlert
                                + " mOriginalRingName: " + mOriginalRingName + " mOriginalVolume: "
                                + mOriginalVolume + " mOriginalBackground: " + mOriginalBackground);
            if (DEBUG)
                Log.d(TAG, "mHour: " + mAlarm.hour + " mMinutes: " + mAlarm.minutes
                        + " dayOfWeek: " + dayOfWeek + " title: " + title + " alert: " + alert
                        + " mRingName: " + mAlarm.ringName + " mVolume: " + mAlarm.volume
                        + " mBackGround: " + mAlarm.backGround);

            // Unchanged only when time, coded days, label, alert URI (both null or equal), ring
            // name and volume all match, and ringName must be non-null here; e.g. moving the
            // picker from 7:00 to 7:05 changes minutes and returns true.
            if(mOriginalHour == mAlarm.hour
                    && mOriginalMinutes == mAlarm.minutes
                    && mOriginalDayOfWeek == dayOfWeek
                    && title.equals(mOriginalMessage)
                    && ((alert == null && mOriginalAlert == null) ||(alert !=  null && mOriginalAlert != null && alert.equals(mOriginalAlert)))
                    && mAlarm.ringName.equals(mOriginalRingName)
                    && mOriginalVolume == volume){
                ret = false;
            }
            Log.d(TAG,"isOriginalAlarmDataChanged ret: "+ret);
        }
        return ret;

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.oppo_alarm_settings);
        // the new layout's time views and picker take the alarm's time, listeners and callbacks as in initUI
        mHourZone = (RelativeLayout) findViewById(R.id.timer_time_hour_zone);
        mMinuteZone = (RelativeLayout) findViewById(R.id.timer_time_minute_zone);
        mHourData = (TextView) findViewById(R.id.timer_time_hour_data);
        mHourData.setShadowLayer(3.f, 3.f, 3.f, 0x19000000);
        mMinuteData = (TextView) findViewById(R.id.timer_time_minute_data);
        mMinuteData.setShadowLayer(3.f, 3.f, 3.f, 0x19000000);
        Typeface fontFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
        mHourData.setTypeface(fontFace);
        mMinuteData.setTypeface(fontFace);
        ((AutoTextView) mHourData).recordDefaultLength();
        ((AutoTextView) mMinuteData).recordDefaultLength();
        mHourZone.setOnClickListener(this);
        mMinuteZone.setOnClickListener(this);
        mTimePicker = (OppoAnalogClockTimePicker) findViewById(R.id.timePicker);
        mTimePicker.setShowTimerInterface(this);
        mTimePicker.setCurrentTime(mAlarm.hour % 24, mAlarm.minutes % 60);
        mTimePicker.setOnTimeChangedListener(this);
        // initLayout posts SETTOUCH again, so the new picker becomes touchable after 500 ms.
        ListView lv = getListView();
        lv.setItemsCanFocus(true);
        this.initLayout(lv);
    }
    
    public static Intent buildRingtonePickIntent(Context context, Uri selectedRingtone,boolean showSilent) {
        final Intent intent = new Intent(MUSIC_SELECT);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, showSilent);
        // A default-URI selection is resolved to the actual default alarm ringtone before it is
        // passed as the existing URI.
        Uri uri = RingtoneManager.isDefault(selectedRingtone) ? RingtoneManager
                .getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)
                : selectedRingtone;
        // Tested on the raw argument, so a null ringtone, as for a silent alarm, sets it false.
        intent.putExtra(EXTRA_RINGTONE_SHOW_DEFAULT, selectedRingtone != null);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        return intent;
    }
    /**
     * onPreferenceTreeClick
     * 
     * Invoked when a preference on base layout is clicked.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        android.util.Log.d(TAG, "onPreferenceTreeClick:" + preference.getKey());
        // The static flag is set before the chooser starts, so other components can see that a new
        // alarm's ringtone is being chosen; the result comes back through onActivityResult.
        if (preference == mRingPref) {
            Intent intent = buildRingtonePickIntent(this , mAlarm.alert,true);
            setRingTongFromMusicAble();
            startActivityForResult(intent,RING_REQUEST_CODE);
        } else if (preference == mSetNameLabel) {
            // showDialog builds the name dialog, which assigns mAlarmNameEditText; isOpenSoftInput
            // then tells onPause to hide the keyboard.
            showDialog(9);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            isOpenSoftInput = true;
        }
        
        if (mIsCmccVersion && preference == mAlertTypePref) {
            showDialog(6);
        }
        // The superclass still gets every click, including those handled above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    public static boolean isSetRingTongFromMusicAble() {
        // Read by other classes; true only between picking a ringtone for a new alarm and the next
        // onResume.
        return mIsSetAlarmRingTone;
    }

    private void setRingTongFromMusicAble() {
        // New alarms, with id 0 or below, set the flag; editing an existing alarm clears it.
        if (mAlarm.id <= 0) {
            mIsSetAlarmRingTone = true;
        } else {
            mIsSetAlarmRingTone = false;
        }
    }
    
    private Dialog getSetCMCCRepeatDialog() {
    	// Preselects the preset that matches the coded days: 0 none, 127 all seven bits, 31 the
    	// five lowest bits (Monday to Friday in getDaysFromIntent's bit order); anything else
    	// preselects the custom item 3. E.g. days 65, Monday and Sunday, gives 3.
    	int index = 3;
    	int days = mAlarm.daysOfWeek.getCoded();
    	if (days == 0) index = 0;
    	else if ((days & 127)== 127) index = 1;
    	else if ((days & 127)== 31) index = 2;
        return new AlertDialog.Builder(SetAlarm.this)
                .setTitle(R.string.alert_cycle_title)
                .setSingleChoiceItems(mRepeatArray, index,new DialogInterface.OnClickListener() {
                    // Presets overwrite the days in place; the custom item closes this dialog and
                    // opens the multi-choice dialog 5.
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mAlarm.daysOfWeek.set(new DaysOfWeek(0));
                            updateRepeatType(mAlarm.daysOfWeek);
                            removeDialog(10);
                        } else if (which == 1) {
                            mAlarm.daysOfWeek.set(new DaysOfWeek(127));
                            updateRepeatType(mAlarm.daysOfWeek);
                            removeDialog(10);
                        } else if (which == 2) {
                            mAlarm.daysOfWeek.set(new DaysOfWeek(31));
                            updateRepeatType(mAlarm.daysOfWeek);
                            removeDialog(10);
                        } else {
                            /* new or cancel -> open per week alert setting dialog */
                            removeDialog(10);
                            showDialog(5);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	removeDialog(5);
                    }
                }).create();
    }
    
    private Dialog getSetSnoozeDialog() {
        return new AlertDialog.Builder(SetAlarm.this)
                .setTitle(R.string.oppo_snoozeTile)
                .setSingleChoiceItems(mSnoozeArray, mSnoozeItem,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only mSnoozeItem changes; the snooze value that is saved comes from
                        // AlarmCommonSet in setAlarmSoonzeItem.
                        mSnoozeItem = which;
                        updateSnooze(mSnoozeItem);
                        removeDialog(7);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(7);
                    }
                }).create();
    }

    private Dialog getSetAlertTypeDialog() {
        return new AlertDialog.Builder(SetAlarm.this)
                .setTitle(R.string.alert_type_title)
                .setSingleChoiceItems(mAlertArray, mAlertTypeItem,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The index reaches mAlarm.alertType only at save time, through
                        // setAlarmAlertType.
                        mAlertTypeItem = which;
                        updateAlertType(mAlertTypeItem);
                        removeDialog(6);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(6);
                    }
                }).create();
    }
    
    private Dialog getCheckExitDialog() {
        return new AlertDialog.Builder(SetAlarm.this)
                .setTitle(getString(R.string.check_title))
                .setMessage(getString(R.string.check_message))
                .setPositiveButton(android.R.string.ok , new DialogInterface.OnClickListener() {
                    // OK saves through the same completeAlarmValue and saveAlarm pair as the save
                    // button, and cancel discards the edits; both then finish the screen.
                    public void onClick(DialogInterface d , int w){
                        removeDialog(9);
                        completeAlarmValue();
                        saveAlarm();
                        finish();
                    }
                }) 
                .setNegativeButton(android.R.string.cancel , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d , int w){
                        removeDialog(9);
                        finish();
                    }
                }).create();
    }
    
    private Dialog getSetNameDialog() {
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_layout,null);
        mAlarmNameEditText = (OppoEditText) textEntryView.findViewById(R.id.rename_dialog_edit);
        String label = mAlarm.label;
        // The default name shows as an empty field, so the user starts from a blank label.
        if(label == null || label.equals(mDefaultAlarmName)){
            label = "";
        }
        mAlarmNameEditText.setText(label);
        mAlarmNameEditText.setSingleLine(true);
        mAlarmNameEditText.addTextChangedListener(mTextWatcher);
        // Labels are capped at 40 characters.
        mAlarmNameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.label)
                .setView(textEntryView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String string  = mAlarmNameEditText.getText().toString();
                        // An empty entry stores the default name, which setAlarmLabel turns back
                        // into an empty label on save.
                        if(string == null || string.length() == 0){
                            string = mDefaultAlarmName;
                        }
                        mSetNameLabel.setSummary(string);
                        mAlarm.label = string;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
                        imm.hideSoftInputFromWindow(mAlarmNameEditText.getWindowToken(), 0);
                        // Removing the dialog makes the next showDialog(9) build it again with the
                        // current label.
                        removeDialog(9);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
                        imm.hideSoftInputFromWindow(mAlarmNameEditText.getWindowToken(), 0);
                        removeDialog(9);
                    }
                }).create();
        // Outside taps cannot dismiss it, so only the buttons or back close it.
        dialog.setCanceledOnTouchOutside(false);
        // Hides the keyboard on every kind of dismissal, back included.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
                imm.hideSoftInputFromWindow(mAlarmNameEditText.getWindowToken(), 0);
            }
        });
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int dialogId,Dialog dialog) {
        // Reloads the check states from the current days before either repeat dialog is shown
        // again.
        if (dialogId == 5 || dialogId == 10) {
            checked = getCommonSetting();
        }
    }

    private Dialog getSetRepeatDialog() {
        // Days captured when the dialog is built; cancel restores them.
        final int days = mAlarm.daysOfWeek.getCoded();
         checked = getCommonSetting();
        // Seeds the temporary day set from the current days, so toggles edit a copy until OK.
        setTempday(checked);
        return new AlertDialog.Builder(SetAlarm.this)
                .setTitle(R.string.alert_cycle_title)
                .setMultiChoiceItems(mRepeatDaysArray, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Toggles change only the temporary set; OK copies it into the real days
                        // with setDays.
                        mAlarm.daysOfWeek.setTemp(which, isChecked);
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mAlarm.daysOfWeek.setDays();
                        removeDialog(5);
                        removeDialog(10);
                        updateRepeatType(mAlarm.daysOfWeek);
                   }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checked = getCommonSetting();
                        removeDialog(5);
                        removeDialog(10);
                        // Restores the days captured at build time, dropping any temporary
                        // toggles.
                        mAlarm.daysOfWeek.set(new DaysOfWeek(days));
                   }
                }).create();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Each builder runs when an id is first shown or after removeDialog; unknown ids go to the
        // superclass.
        switch (id) {
            case 5:
                dialog = getSetRepeatDialog();
                break;
            case 6:
                dialog = getSetAlertTypeDialog();
                break;
            case 7:
                dialog = getSetSnoozeDialog();
                break;
            case 9:
                dialog = getSetNameDialog();
                break;
            case 10:
                dialog = getSetCMCCRepeatDialog();
                break;
            case CHECK_EXIT_DIALOG:
                dialog = getCheckExitDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // A result without data, such as a chooser closed with none, is ignored for every request
        // code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case ALERTTYPE_REQUEST_CODE:
                break;
            case RING_REQUEST_CODE:               
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "RING_REQUEST_CODE OK");
                    // A null picked URI means the silent choice: the alarm becomes silent with an
                    // empty name and the no-ring summary.
                    mAlarm.alert = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Log.d(TAG,"onActivityResult() EXTRA_RINGTONE_PICKED_URI: "+mAlarm.alert);
                    if(mAlarm.alert == null){
                        mAlarm.ringName = "";
                        mAlarm.silent = true;
                        mRingPref.setSummary(getResources().getString(R.string.alert_no_ring));
                    }else{
                        // The chooser's title extra is preferred; without it the title is looked
                        // up from the URI.
                        if(data.hasExtra(RingtoneManager.EXTRA_RINGTONE_TITLE)){
                            mAlarm.ringName = data.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE);
                            Log.d(TAG, "onActivityResult() EXTRA_RINGTONE_TITLE: "+mAlarm.ringName);
                        }else{
                            mAlarm.ringName = getAudioTitle(mAlarm.alert);
                        }
                        mRingPref.setSummary(mAlarm.ringName);
                    }
                    // Points the volume preview at the new ring, or at null when silent.
                    setOppoVolumePreferenceRingUri();
                }
                break;
            case SNOOZE_REQUEST_CODE:

                break;

            case BACKGROUND_REQUEST_CODE:
            	break;
            case PHOTO_CROP_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "PHOTO_CROP_REQUEST_CODE OK");

                }
                break;
            case ALERT_CYCLE_DETAILS_REQUEST_CODE:
            	Log.d(TAG, "ALERT_CYCLE_DETAILS_REQUEST_CODE OK");
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "ALERT_CYCLE_DETAILS_REQUEST_CODE OK");
                    Log.d(TAG,
                            "ALERT_CYCLE_DETAILS:"
                                    + data.getIntExtra(ALERT_CYCLE_PREFERENCE, 0));
                    data.getIntExtra(ALERT_CYCLE_PREFERENCE, 0);
                    // A missing extra gives 0, which clears all repeat days; the preferences are
                    // then refreshed from the coded value.
                    mAlarm.daysOfWeek.set(new DaysOfWeek(
                            data.getIntExtra(ALERT_CYCLE_PREFERENCE, 0)));
                    setPrefCycleDays();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        Log.d(TAG,"onResume() ringUri: "+mAlarm.alert);
        // Any ringtone pick has returned by now, so the shared flag is cleared.
        mIsSetAlarmRingTone = false;
        // Refreshes the preview URI in case the alarm's ring changed while paused.
        setOppoVolumePreferenceRingUri();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // mAlarmNameEditText exists once the name dialog has been shown, which is when
        // isOpenSoftInput becomes true.
        if(isOpenSoftInput){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.hideSoftInputFromWindow(mAlarmNameEditText.getWindowToken(), 0);            
        }

    }
    @Override
    public void onStop(){
        Log.i(TAG, "onStop");
        super.onStop();
        // Drops a pending SETTOUCH so it is not handled while the screen is stopped.
        mHandler.removeMessages(SETTOUCH);
        Intent intent = new Intent(ALARM_HOME_PRESSED);
        sendBroadcast(intent);

    }
    
    @Override
    public void onDestroy() {
        
        Log.i(TAG , "onDestroy");
        super.onDestroy();
        // Restores the volume recorded in onCreate whether or not the alarm was saved; a saved
        // alarm keeps its own stored volume.
        recoverPreVolume();
        
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
    }
    
    @Override
    public void onBackPressed(){
        Log.i(TAG , "onBackPressed");
        // Changed data opens the save prompt, whose buttons finish the screen; unchanged data
        // leaves normally.
        if(isAlarmDataChanged()){
            showDialog(CHECK_EXIT_DIALOG);
        }else {
            super.onBackPressed();
        }
    }
    
    private void updateTime() {
        // Copies the stored alert type into the dialog selection; in the mIsCmccVersion layout it
        // also becomes the summary.
        mAlertTypeItem = mAlarm.alertType;
        updateAlertType(mAlertTypeItem);
        updateSnooze(mSnoozeItem);
    }
    
    /*存储闹钟*/
    private void saveAlarm() {
        Log.i(TAG, "saveAlarm mCanSaveAlarm: "+mCanSaveAlarm);
        // One-shot: the flag is cleared first, so a second call from another path (exit dialog,
        // save button or skip-UI) stores nothing.
        if(mCanSaveAlarm){
            mCanSaveAlarm = false;
            // Outside the mIsCmccVersion layout the dialog index is written again;
            // completeAlarmValue has already set it too.
            if (!mIsCmccVersion) {
                mAlarm.alertType = mAlertTypeItem;
            }
	        // A positive id updates the existing row, and any other id adds a new one; both calls
	        // pass true as the last argument.
	        if(mAlarm.id > 0){
	            Alarms.setAlarmAndEnable(this, mAlarm, true);
	        }else{
	            Alarms.addAlarmAndEnable(this, mAlarm, true);
	        }
        }

 
    }
    
    private void cancelSnoozeAndNotify(){
    	// Only alarms that exist and were enabled before editing; completeAlarmValue calls this
    	// before setAlarmEnable turns enabled on.
    	if((mAlarm.id > 0) &&mAlarm.enabled){
		Log.e(TAG , "cancelSnoozeAndNotify()");
    	
	    // Deletes the snooze row keyed by the alarm id; the notification, whose id is the alarm
	    // id, is cancelled only when a row was deleted.
	    int deleteRow = getContentResolver().delete(Alarm.Columns_Snooze.CONTENT_URI,
	               "_id =" + mAlarm.id, null);
	    if(deleteRow > 0){
		NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(mAlarm.id);
	    }

    	}
    }
    private void updateSnooze(int itemSnooze) {        
        // Only logs; the saved snooze value is read from common settings at save time.
        Log.e(TAG , "updateSnooze() mAlarm.id: "+mAlarm.id);
    }

    private void updateAlertType(int iAlertType){
        Log.v(TAG, "updateAlertType() mAlarm.id:"+mAlarm.id);
            // Only the mIsCmccVersion layout has this preference; iAlertType must be a valid index
            // into mAlertArray.
            if(mIsCmccVersion) {
                mAlertTypePref.setSummary(mAlertArray[iAlertType]);
            }
    }

    private void updateRepeatType(DaysOfWeek dayoftheweek){
    }
    
    private String getAudioTitle(Uri mUri){
    	
    	Log.i(TAG, "getAudioTitle()");
	    String defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
	    String title;
	    Log.d(TAG, "getAudioTitle()  uri: " + mUri + " defaultRing = " + defaultUri);

	    // A null URI falls back to the device default alarm, which is also written into
	    // mAlarm.alert, so this lookup can change the alarm.
	    if (mUri == null) {
			mUri = MediaFile.getDefaultAlarmUri(this);
			mAlarm.alert = mUri;
		}
		// External media: the title is ClockUtils.getLastPathSegment of the file path in the DATA
		// column.
		if(mUri.toString().startsWith("content://media/external/")){
			Cursor cursor = getContentResolver().query(mUri,  new String [] {
	                "_id" , MediaStore.Audio.AudioColumns.DATA
	            },null , null , null);
		      	if (cursor != null && cursor.getCount() != 0) {
		      		cursor.moveToFirst();
		      		title = ClockUtils.getLastPathSegment(cursor.getString(1));
		      		 Log.d(TAG, "getAudioTitle()  title_a: " + title +"cursor.getString(1):"+cursor.getString(1));
		      		if (cursor != null) {
		                cursor.close();
		            }
		      		return title;
		      	}else{
		      		// No row: the alarm is switched to the device default URI, which is then
		      		// resolved by the code below.
		      		Log.w(TAG,"getAudioTitle() cursor == null");
		      		if (cursor != null) {
		                cursor.close();
		            }
		      		mUri = MediaFile.getDefaultAlarmUri(this);	
		      		mAlarm.alert = mUri; 
		      	}
		}
		Ringtone ring = RingtoneManager.getRingtone(this, mUri);
		boolean isUriValid = Alarms.isMediaUriValid(this, mUri);
		Log.d(TAG,"getAudioTitle() isUriValid: "+isUriValid);
		// When Alarms.isMediaUriValid rejects the URI, the last path segment of mAlarm.alert
		// becomes the title.
		if(!isUriValid){
			//uri is not valid
			title = mAlarm.alert.getLastPathSegment();
		}else{
			// When valid, the Ringtone title is used first; if the media row has a TITLE column,
			// that stored name is then translated through the old/new system ring lists.
			if (ring != null) {
			    title = ring.getTitle(this);
			    
			}
			else 
				title = "";
			Log.v(TAG, "getAudioTitle() title_b: " + title);
			//更新title为现有项目的形式
			Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
			
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
				
				// A row without a TITLE column returns the default summary at once.
				if(nameColumn==-1)
				{
					Log.v(TAG, "getAudioTitle() nameColumn == -1. ");
					if (cursor != null) {
		                cursor.close();
		            }
					title = mDefaultSummary;
					return title;
				}
                String oldName = cursor.getString(nameColumn);
                Log.v(TAG, "getAudioTitle() oldName = " + oldName);
                // An unmatched name keeps the Ringtone title from above.
                for (int i = 0; i < mSystemRingOldList.length; i++) {
                    if (oldName.equals(mSystemRingOldList[i])) {
                        title = mSystemRingNewList[i];
                        break;
                    }
                }
			} else {
                Log.v(TAG, "getAudioTitle() count 0 return. ");
			}
	        if (cursor != null) {
		        cursor.close();
	        }
		        
	        Log.v(TAG, "getAudioTitle() title_c: " + title);
        }
        return title;
        
    }

    /**
     * 传入铃声uri,在OppoVolumePreference的时候在其子类ListView播放对应的铃声
     */
    private void setOppoVolumePreferenceRingUri() {
        // Null, for silent, is passed on; an invalid URI is replaced by the device default so the
        // preview can still play, and mAlarm.alert is left as it is.
        if(mAlarm.alert == null){
        	mVolumePref.setRingUri(mAlarm.alert);
        }else{
        	boolean isUriValid = Alarms.isMediaUriValid(this, mAlarm.alert);
        	if(!isUriValid){
        		mVolumePref.setRingUri(MediaFile.getDefaultAlarmUri(this));
        	}else{
        		mVolumePref.setRingUri(mAlarm.alert);
        	}
        }    
    }
		
    private boolean[] getCommonSetting(){   
        int days = mAlarm.daysOfWeek.getCoded();
        Log.v(TAG, "Repeat common  days = " + days);
        boolean[] checked = new boolean[7];
        for (int i = 0; i < checked.length; i++) {
            // Bit i of the coded days sets checked[i]; e.g. 65, binary 1000001, checks items 0 and
            // 6.
            int thisday = (days & (0x01 << i)) ;
            checked[i] = (thisday > 0);
            Log.v(TAG,"Repeat common i = " + i + ", checked = " + checked[i]);
        }
        return checked;
    }

    private void setTempday(boolean[] tempChecked) {
        int tempDay = 0;
        // The inverse of getCommonSetting: checked items 0 and 6 give 1 + 64 = 65.
        for (int i= 0; i < tempChecked.length; i++) {
            if (tempChecked[i]) {
                int temp = 1 << i;
                tempDay += temp;
            } 
        }
        mAlarm.daysOfWeek.setTemp(new DaysOfWeek(tempDay));   
    }

    @Override
    public void finish() {
        super.finish();
        // Applied only when mAlarm.id is negative, after super.finish.
        if(mAlarm.id < 0){
            // framework animation resources
            overridePendingTransition(201981958, 201981957);
        }
    }  


    private void setPrefCycleDays(){
        int days = mAlarm.daysOfWeek.getCoded();
        Log.d(TAG , "dev ### setCycleDays() days: "+days);
        // Either preference can be missing from the loaded layout; each one present receives the
        // coded day bits.
        if(mCyclePlanePref != null){
            mCyclePlanePref.setTotalNum((days));
        }
        if(mAlarmCycleDetailsPref != null){
            ((AlarmCyclePreference) mAlarmCycleDetailsPref).setTotalNum(days);
        }
    }
    
    /**
     * Fills in the remaining alarm values before the alarm is saved.
     */
    private void completeAlarmValue(){
        // Must run before setAlarmEnable, which sets enabled to true, so only alarms that were
        // already enabled lose their snooze.
        cancelSnoozeAndNotify();
        setAlarmLabel();
        // The repeat preference's total replaces days set by any other path.
        setAlarmCycleDays();
        assignAlarmVolume();
        setAlarmEnable();
        setAlarmAlertType();
        setAlarmSoonzeItem();
        // Runs last, because the trigger time depends on the final days.
        setAlarmTime();
    }


    private void setAlarmLabel(){
        if(mAlarm.label == null || mAlarm.label.equals(mDefaultAlarmName)){
            mAlarm.label = "";
        }
        
    }
    
    private void setAlarmCycleDays(){
        if(mCyclePlanePref != null){
        // The repeat preference's total becomes the alarm's days; this step is skipped when the
        // layout lacks that preference.
        int days = mCyclePlanePref.getTotalNum();
        mAlarm.daysOfWeek.set(new DaysOfWeek(days));
        }
    }
    

    
    private void assignAlarmVolume(){
        // Stream volume at save time, with a floor of 1: a stream set to 0 is saved as 1.
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        if(volume < 1){
            volume = 1;
        }
        mAlarm.volume = volume;
    }
   
    
    private void setAlarmEnable(){
        mAlarm.enabled = true;
    }    

    private void setAlarmAlertType(){
        mAlarm.alertType = mAlertTypeItem;
    
    }
    
    private void setAlarmSoonzeItem(){
        // The snooze value comes from common settings, not from the snooze dialog's index.
        mAlarm.soonzeItem = AlarmCommonSet.getSnoozeValue(this);
    }
    
    private void setAlarmTime(){
        // Only one-shot alarms get a trigger time from Alarms.calculateAlarm; repeating alarms
        // keep the stored time.
        if(!mAlarm.daysOfWeek.isRepeatSet()){
            mAlarm.time = Alarms.calculateAlarm(mAlarm.hour,mAlarm.minutes, mAlarm.daysOfWeek).getTimeInMillis();
        }
    } 
    


    private String convertTimeToString(int time) {
        // Pads single digits: 7 gives "07" and 12 gives "12".
        String timeString = "";
        if (time < 10) {
            timeString = "0" + String.valueOf(time);
        } else {
            timeString = String.valueOf(time);
        }
        return timeString;
    }

    @Override
    public void setShowTime(int hour, int minute) {
        String showHour = convertTimeToString(hour);
        String showMinute = convertTimeToString(minute);
        // Exceptions from setting the text are caught and printed, not passed back to the picker.
        try {
            mHourData.setText(showHour);
            mMinuteData.setText(showMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 
     * 设置时间Zone的相关点击操作，点击后可以在时分之间切换
    */
    @Override
    public void onClick(View v) {
        // 根据点击事件，更新相关的小时、分钟的色彩
        switch (v.getId()) {

            case R.id.timer_time_hour_zone:
                // Ignored while the picker is being dragged; otherwise the hour field is
                // highlighted and the picker moves hours.
                if (!mTimePicker.isTouchDown()) {
                    setAllTextColor(mColorHighlight, mColorNormal, mColorNormal);
                    miTouch = MOVE_HOUR;
                    mTimePicker.setCurrentTouch(miTouch);
                }
                break;
            case R.id.timer_time_minute_zone:
                if (!mTimePicker.isTouchDown()) {
                    // Same as the hour zone, but highlights minutes and makes the picker move
                    // minutes.
                    setAllTextColor(mColorNormal, mColorHighlight, mColorNormal);
                    miTouch = MOVE_MINUTE;
                    mTimePicker.setCurrentTouch(miTouch);
                }
                break;

            default:
                break;
        }
    }
    /**
     * 计算时分相关Text的颜色
    */
    private void setAllTextColor(int HourColor, int MinuteColor, int SecondColor) {
        mHourData.setTextColor(HourColor);
        mMinuteData.setTextColor(MinuteColor);
        // The zone whose color equals the highlight gets the pressed background; hour is checked
        // first, so if both match only the hour zone is marked.
        if (mColorHighlight == HourColor) {
            mHourZone.setBackground(mDataPressedBg);
            mMinuteZone.setBackground(null);
        } else if (mColorHighlight == MinuteColor) {
            mHourZone.setBackground(null);
            mMinuteZone.setBackground(mDataPressedBg);
        }
    }
    
    @Override
    /**
     * 当钟表拨动的时候，回调函数，用于保存对应的时分
    */
    public void onTimeChanged(int hour, int minute) {
        // Stored as given with no range check; saving and the back-press comparison read these
        // values.
        mAlarm.hour = hour;
        mAlarm.minutes = minute;
    }

    @Override
    public void onWeekClick(int totalDays) {
        // Accepts only values that fit in seven day bits, 0 to 127; e.g. 128 is ignored.
        if (totalDays < 0 || totalDays >= 128) {
            return;
        }
        mAlarm.daysOfWeek.set(new DaysOfWeek(totalDays));
        setPrefCycleDays();
    }

    private DaysOfWeek getDaysFromIntent(Intent intent) {
        DaysOfWeek daysOfWeek = new DaysOfWeek(0);

        ArrayList<Integer> PassInDays= intent.getIntegerArrayListExtra(AlarmClock.EXTRA_DAYS);
        if(PassInDays != null)
        {
            int[] DaysArray = new int[PassInDays.size()];
            int totalDays  = 0;
            for (int i = 0; i < PassInDays.size(); i++) {
                DaysArray[i] = PassInDays.get(i);
                Log.d(TAG, i + ": " + DaysArray[i]);
                // Calendar days run from SUNDAY=1 to SATURDAY=7, so Monday to Saturday map to
                // indexes 0–5 and Sunday (1 − 2 = −1, then −1 + 5 + 2 − 2) to index 6; e.g.
                // [MONDAY, SUNDAY] gives 1 + 64 = 65. A day listed twice adds its weight twice:
                // two MONDAYs give 2.
                if ((DaysArray[i]-Calendar.MONDAY)>=0)
                {
                    totalDays =totalDays+ mWeekAddNum[DaysArray[i]-Calendar.MONDAY];
                } else{              
                    totalDays =totalDays+mWeekAddNum[DaysArray[i]+5];
                    }
            }
            daysOfWeek.set(new DaysOfWeek(totalDays));
        }else{
        intent.getIntArrayExtra(AlarmClock.EXTRA_DAYS);
        }
        return daysOfWeek;
    }
}
