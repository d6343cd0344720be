/*
 * Shows a swipeable set of countdown timers, one pager page per timer, each driven by an inner
 * controller that binds to a background timer service holding the real countdown state for an
 * integer timer index. The fragment makes its own binding only to learn which indices the service
 * already keeps; it then rebuilds the page list so the default controller stays on the first page
 * and every other index gets a new controller and view. A running controller polls the service for
 * the remaining time through a handler message that reposts itself every 100 ms. The start, pause
 * and reset menu actions become service calls. Ring titles come from the saved alarm Uri, using a
 * media-store lookup and falling back to the default alarm sound.
 */
package com.oppo.alarmclock.Timer;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.alarmclock.OnFragmentPageStateChanged;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.AutoTextView;
import com.oppo.alarmclock.utils.ClockNearMeCSUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.media.MediaFile;
import com.oppo.statistics.NearMeStatistics;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;

public class OppoTimerFragment extends Fragment implements OnFragmentPageStateChanged
{
    public static final String STOP_ALERT = "OPPO_TIMER_STOP_ALERT";
    public static final String STOP_TIMERALERT = "com.oppo.alarmclock.Timer.STOP_TIMER_ALERT";
    public static final String COUNTDOWN_KEY = "countdown_key";
    public static final String COUNTDOWN_NAME = "countdown_name";
    private static final String TAG = "ClockTAG " + OppoTimerFragment.class.getSimpleName();

    /**
     * Request code for the ring-setting screen opened from a controller; onActivityResult matches
     * it to refresh the ring label.
     */
    private static final int TIMER_SET = 0x29a;

    /**
     * Filled in onCreateView only while attached; getRingToneTitle reads both arrays with the same
     * index, so entries pair up by position.
     */
    private String[] mOldList = null;

    private String[] mNewList = null;

    private PagerAdapter mPagerAdapter;

    private ViewPager mViewPager;

    private ArrayList<View> mViewList;

    private LayoutInflater mLayoutInflater;

    private ViewGroup mViewGroup;

    /**
     * Set only by mLoadServiceConnect and null until that bind completes; refreshTimers leaves the
     * pages alone while it is null.
     */
    private TimerService mLoadService;

    /**
     * Serializes refreshTimers, which is reached both from onResume and from the service-connected
     * callback.
     */
    private Object mLock = new Object();

    private OppoMenuItem mMenuStart;

    private OppoMenuItem mMenuReset;

    private OppoOptionMenuBar mMenuBar;

    /**
     * The default page's controller (index DEFAULT_TIME). It survives removeAllTimerObjs, and the
     * fragment's lifecycle callbacks are forwarded only to it.
     */
    TimerController mTimerController;

    // controllers of all timer pages shown in the pager
    private ArrayList<TimerController> mTimerControllerList = new ArrayList<TimerController>();

    /*
     * Loads the timers already kept by the running service once it is bound
     */
    private ServiceConnection mLoadServiceConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected Bind successfully");

            // The binder is cast to the service's own binder class so getService can hand back the
            // service object for direct method calls.
            TimerService.TimerBinder mIBinder = (TimerService.TimerBinder) service;
            mLoadService = mIBinder.getService();
            // The page list can only be rebuilt once the service is known, because refreshTimers
            // skips the rebuild while mLoadService is null.
            refreshTimers();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreateView");
        // Resources are read only while attached; otherwise both title arrays stay null.
        if (isAdded()) {
            // framework arrays: old ringtone titles and the titles that replace them
            mOldList = getResources().getStringArray(201785345);
            mNewList = getResources().getStringArray(201785344);
        }
        mLayoutInflater = inflater;
        mViewGroup = container;

        // Must run before the adapter is built, because it creates the mViewList that the adapter
        // is given.
        addDefaultTimer();

        // The adapter is handed mViewList; the add and remove helpers change that list and then
        // call notifyDataSetChanged.
        mPagerAdapter = new ViewPagerAdapter<View>(mViewList);

        View mView = inflater.inflate(R.layout.timer_main2, container, false);
        mViewPager = (ViewPager) mView.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewChangeListener());

        Intent intent = new Intent(getActivity(), TimerService.class);

        // Binds through the application context, and onDestroy unbinds through that same context.
        // The extra startService keeps the service running after unbinding until the default
        // controller stops it.
        getActivity().getApplicationContext().bindService(intent, mLoadServiceConnect, Context.BIND_AUTO_CREATE);

        getActivity().startService(intent);

        Drawable greenDrawable = getActivity().getResources().getDrawable(
                R.drawable.oppo_option_menu_bar_major_btn_left_green);
        Drawable redDrawable = getActivity().getResources().getDrawable(
                R.drawable.oppo_option_menu_bar_major_btn_left_red);

        Button leftButton = (Button) mView.findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                int index = mViewPager.getCurrentItem();
                // Moves back only when a previous page exists.
                if (index >= 1) {
                    mViewPager.setCurrentItem(index - 1, true);
                }
            }
        });

        Button rightButton = (Button) mView.findViewById(R.id.right_btn);
        rightButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                int index = mViewPager.getCurrentItem();
                // A next page exists only when index is at most count minus 2. With 3 pages,
                // indices 0 and 1 move forward and index 2 stays.
                if (index <= mPagerAdapter.getCount() - 2) {
                    mViewPager.setCurrentItem(index + 1, true);
                }
            }
        });

        return mView;
    }

    /**
     * Appends a page whose controller keeps index -1, so when it connects it asks the service to
     * register a new timer.
     */
    private synchronized void addTimerObj() {
        TimerController timec = new TimerController();
        timec.inflate(mLayoutInflater, mViewGroup, R.layout.timer_item);
        mViewList.add(timec.getView());
        mTimerControllerList.add(timec);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Recreates mViewList with the default controller as its only entry, at index 0.
     */
    private synchronized void addDefaultTimer() {
        mTimerController = new TimerController(TimerController.DEFAULT_TIME);
        mTimerController.inflate(mLayoutInflater, mViewGroup, R.layout.timer_item);
        mViewList = new ArrayList<View>();
        mViewList.add(mTimerController.getView());
        mTimerControllerList.add(mTimerController);
    }

    /**
     * Index DEFAULT_TIME from the service is already shown by the default page, so it is skipped
     * here to avoid a second page for the same timer.
     */
    private synchronized void addTimerObj(int index) {

        if (index != TimerController.DEFAULT_TIME) // default timer has been
        // added by
        // addDefaultTimer
        {
            TimerController timec = new TimerController(index);
            timec.inflate(mLayoutInflater, mViewGroup, R.layout.timer_item);
            mViewList.add(timec.getView());
            mTimerControllerList.add(timec);
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cuts the pager back to the default page alone. The current item is moved to 0 first so the
     * pager is not left on a removed page. Every other controller unbinds, which also stops its
     * polling; the default keeps its binding.
     */
    private synchronized void removeAllTimerObjs() {
        mViewPager.setCurrentItem(0);
        for (TimerController timec : mTimerControllerList) {
            if (timec != mTimerController) {
                timec.unbindService();
            }
        }
        mViewList.clear();
        mTimerControllerList.clear();
        mViewList.add(mTimerController.getView());
        mTimerControllerList.add(mTimerController);
        Log.i(TAG,
                "removeAllTimerObjs:" + "mViewList.size() = " + mViewList.size() + "mTimerControllerList.size() = "
                        + mTimerControllerList.size());
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume()
    {
        Log.i(TAG, "onResume");
        super.onResume();

        // Only the default controller is resumed directly; refreshTimers then rebuilds the other
        // pages from the service, and each new controller binds again in inflate.
        mTimerController.onResume();
        refreshTimers();
        NearMeStatistics.onResume(getActivity());

    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        mTimerController.onPause();
        // Releases the partial CPU wake lock that startTimer acquires; the countdown itself is
        // read back from the service when the page returns.
        TimerWakeLock.releaseCpuLockPartial();

        NearMeStatistics.onPause(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        getView().requestLayout();

        // Looks the default page's views up again and restores their text, colors and menu title
        // from the current state.
        mTimerController.initViews();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        TimerWakeLock.releaseCpuLockPartial();

        Log.i(TAG, "onDestroy called!");
        // Unbinds the fragment's own connection; the default controller then unbinds and stops the
        // service only if its timer is idle.
        getActivity().getApplicationContext().unbindService(mLoadServiceConnect);
        mTimerController.stopService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case TIMER_SET: {
            Log.d(TAG, "requestCode == TIMER_SET");
            // Only the default page's ring label is refreshed here; the other pages read the saved
            // ring when they are rebuilt and reconnect.
            mTimerController.getRingName();
        }
        }
    }

    /**
     * Resolves a display title for a ring Uri and starts from the "no ring" text, which a null Uri
     * returns unchanged. The default alarm Uri and any non-external Uri take the ringtone's title,
     * which can be null; callers check for that and fall back. An external media Uri is looked up
     * in the media store for its file path. If that lookup yields no cursor or no row, the saved
     * ring is replaced by the default alarm Uri and its title is used.
     */
    public String getAudioTitle(Uri uri) {

        Uri defaultUri = TimerAlarm.getAlarmDefaultUri(getActivity());

        String audioTitle = getResources().getString(R.string.alert_no_ring);

        String defaultSummary = null;
        if (isAdded()) {
            defaultSummary = getResources().getString(R.string.default_alarm_summary);
        }

        if (uri != null) {
            if (!uri.equals(defaultUri)) {
                // The prefix picks out files on external storage, whose title is taken from the
                // file path rather than from RingtoneManager.
                if (uri.toString().startsWith("content://media/external/")) {
                    Cursor mPlayCur = getActivity().getContentResolver().query(uri,
                            new String[] {
                                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA
                            }, null, null, null);
                    try {
                        if (mPlayCur != null) {
                            if (mPlayCur.getCount() != 0) {
                                mPlayCur.moveToFirst();
                                // Column 1 is DATA in the projection above, a file path; its last
                                // segment is the title, so ".../Music/song.mp3" gives "song.mp3".
                                Uri uri2 = Uri.parse(mPlayCur.getString(1));
                                audioTitle = uri2.getLastPathSegment();
                                Log.d(TAG, "getAudioTitle() title: " + audioTitle);
                            } else {
                                Log.w(TAG, "getAudioTitle() cursor == null");
                                // An empty result means the file is no longer indexed, so the
                                // saved choice is replaced by the default alarm sound.
                                uri = MediaFile.getDefaultAlarmUri(getActivity());
                                if (mPlayCur != null) {
                                    mPlayCur.close();
                                }
                                TimerAlarm.saveUri(getActivity(), uri.toString());
                                audioTitle = getRingToneTitle(getActivity(), uri);
                                Log.d(TAG, "getAudioTitle() ringTitle: " + audioTitle);
                            }
                        } else {
                            Log.w(TAG, "getAudioTitle() cursor == null");
                            uri = MediaFile.getDefaultAlarmUri(getActivity());
                            if (mPlayCur != null) {
                                mPlayCur.close();
                            }
                            TimerAlarm.saveUri(getActivity(), uri.toString());
                            audioTitle = getRingToneTitle(getActivity(), uri);
                            Log.d(TAG, "getAudioTitle() ringTitle: " + audioTitle);
                        }
                    } finally {
                        if (mPlayCur != null) {
                            mPlayCur.close();
                        }
                    }
                } else {
                    String ringTitle = getRingToneTitle(getActivity(), uri);
                    Log.d(TAG, "getAudioTitle() ringTitle: " + ringTitle);
                    audioTitle = ringTitle;

                }
            } else {
                audioTitle = getRingToneTitle(getActivity(), uri);
            }
        }
        return audioTitle;
    }

    /**
     * Returns null when RingtoneManager gives no ringtone or the ringtone has no title. Otherwise
     * the first mOldList entry contained in the title decides the result: the whole title becomes
     * mNewList at that position, not a substring replacement. If mOldList[2] occurs inside the
     * title, mNewList[2] is returned.
     */
    private String getRingToneTitle(Context context, Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        String title = null;
        if (ringtone == null) {
            Log.v(TAG, "getRingToneTitle() null ");
        } else {
            title = ringtone.getTitle(context);
            if (title != null)
            {
                for (int i = 0; i < mOldList.length; i++)
                {
                    if (title.contains(mOldList[i]))
                    {
                        title = mNewList[i];
                        return title;
                    }
                }
            }
        }
        return title;
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");

        super.onStop();
    }

    /**
     * The callbacks are left empty, so page changes trigger no work; the arrow buttons read the
     * current item directly.
     */
    private class ViewChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    /**
     * Rebuilds the pages to match the service and then applies the launch intent. It returns at
     * once if the fragment is detached.
     */
    private void refreshTimers() {
        synchronized (mLock)
        {
            Activity activity = getActivity();

            if (activity == null)
                return;
            // first apply the timers the service already has
            if (mLoadService != null)
            {
                removeAllTimerObjs();
                // Pages are added in the order the service's key collection yields them.
                Object[] tempTimersKeys = mLoadService.getTimersKey().toArray();

                for (int i = 0; i < tempTimersKeys.length; i++)
                {
                    // Keys are boxed Integers, so the cast unboxes each one to the timer index.
                    int tempIndex = (Integer) tempTimersKeys[i];
                    addTimerObj(tempIndex);

                }
                // Setting the adapter again makes the pager drop its cached pages and lay out the
                // rebuilt list.
                mViewPager.setAdapter(mPagerAdapter);

                // The intent's message and length extras are only logged here; they do not change
                // any timer.
                if (activity.getIntent() != null) {
                    String action = activity.getIntent().getAction();
                    String message = activity.getIntent().getStringExtra(AlarmClock.EXTRA_MESSAGE);
                    int length = activity.getIntent().getIntExtra(
                            AlarmClock.EXTRA_LENGTH, TimerController.DEFAULT_TIME);
                    Log.i(TAG, "intent action:" + action + ", message:" + message + ", length" + length);
                }
            }
            Intent intent = activity.getIntent();

            if (intent != null) {
                String action = intent.getAction();

                if (action != null && action.equals("com.oppo.alarmclock.Timer.ACTION_START2")) {
                    // The last page holds the most recently appended timer, so this action lands
                    // on it.
                    mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                }

            }
        }
    }

    @Override
    public void onFragmentSelected() {
    }

    @Override
    public void onFragmentUnselected() {
    }

    /**
     * Drives one timer page and mirrors one service timer. index is -1 until the service assigns
     * one and is DEFAULT_TIME for the default page. isStart and isPause are read from the service
     * on connect and then changed locally by start, pause and stop, each paired with a matching
     * service call.
     */
    class TimerController implements IShowTimerSetTime, View.OnClickListener {
        /**
         * Used both as the default page's timer index and as the fallback length read from the
         * launch intent.
         */
        public static final int DEFAULT_TIME = 0;

        public static final int SET_TIMER = 0x459;

        /**
         * Handler message codes: TIMER_OVER clears the picker after a stop, and COUNTDOWN_TIME is
         * one polling tick.
         */
        public static final int TIMER_OVER = 0x458;

        public static final int COUNTDOWN_TIME = 0x45A;

        public static final int TIMER_PAUSE = 0x45B;

        /**
         * Milliseconds between polling ticks while running; INTERVAL_FIRST_PERIOD is a shorter
         * delay for the first tick after a start or resume so the display updates quickly.
         */
        public static final int INTERVAL_PERIOD = 100;

        public static final int INTERVAL_FIRST_PERIOD = 20;

        /**
         * Which field the picker edits: stored in miTouch, passed to the picker and used by
         * setShowTime.
         */
        private static final int MOVE_HOUR = 1;

        private static final int MOVE_MINUTE = 2;

        private static final int MOVE_SECOND = 3;

        private View mView;

        private OppoCountdownTimePicker mCountdownTimePicker;

        private Uri mRingUri;

        private String mRingTitle;

        private TextView mHourData;

        private TextView mMinuteData;

        private TextView mSecondData;

        private RelativeLayout mHourZone;

        private RelativeLayout mMinuteZone;

        private RelativeLayout mSecondZone;

        private int mColorHighlight;

        private int mColorNormal;

        private Drawable mDataPressedBg;

        /**
         * Total length in seconds taken from the picker on a fresh start; reset to 0 by a reset or
         * TIMER_OVER.
         */
        private long mTotalTime = 0;

        private long mCountTime;

        private int miTouch = MOVE_MINUTE; // initially the minute field is selected

        // if a timer is running, this flag will be set to true
        // and set to false when timer cancelled or ended
        private boolean isStart = false;

        // set while the timer is paused
        private boolean isPause = false;

        private OppoMenuItem mMenuReset;

        private OppoOptionMenuBar mMenuBar;

        private OppoMenuItem mMenuStart;

        private View mRingSetLayoutView;

        private TextView mRingSetView;

        private View mNameSetLayoutView;

        private TextView mNameSetView;

        private TextView mIndexView;

        /**
         * "Timer N" for a newly registered timer; otherwise read back from the service.
         */
        private String nameString;

        /**
         * Major-button backgrounds: green while idle or paused, red while running.
         */
        private Drawable greenDrawable;

        private Drawable redDrawable;

        /**
         * Leaves index at -1, so the service registers a new timer on connect.
         */
        public TimerController() {

        }

        /**
         * Uses an index the service already knows, or DEFAULT_TIME for the default page.
         */
        public TimerController(int index) {
            this.index = index;
        }

        /**
         * Binds first, but the connection callback runs later on the main thread; by then mView
         * and the lookups below are set, which initViews relies on.
         */
        public void inflate(LayoutInflater inflater, ViewGroup container, int id) {

            startService();

            mView = inflater.inflate(id, container, false);
            mView.setClickable(true);
            mCountdownTimePicker = (OppoCountdownTimePicker) mView.findViewById(R.id.timer_layout);

            mCountdownTimePicker.setShowTimerInterface(this);
            mCountdownTimePicker.setTimerController(this);
            initMenuBar();

            mRingSetView = (TextView) mView.findViewById(R.id.timer_ring_set);
            mRingSetLayoutView = mView.findViewById(R.id.timer_ring_set_layout);
            mRingSetView.setText(mRingTitle);

            mNameSetView = (TextView) mView.findViewById(R.id.timer_name_text);
            mNameSetLayoutView = mView.findViewById(R.id.timer_name_set_layout);
            mIndexView = (TextView) mView.findViewById(R.id.timer_index_text);

            mRingUri = TimerAlarm.getTimerAlarmUri(getActivity());

            Log.d(TAG, "inflate() mRingUri: " + mRingUri);
            mRingTitle = getAudioTitle(mRingUri);

            // With no usable title, the page falls back to the default alarm sound and saves both
            // its title and its Uri.
            if (mRingTitle == null) {
                mRingUri = TimerAlarm.getAlarmDefaultUri(getActivity());
                if (isAdded()) {
                    mRingTitle = getAudioTitle(mRingUri);
                }
                TimerAlarm.saveRingTitle(getActivity(), mRingTitle);
                TimerAlarm.saveUri(getActivity(), mRingUri.toString());
            }

        }

        public View getView() {
            return this.mView;
        }

        public void initMenuBar() {

            mMenuBar = (OppoOptionMenuBar) mView.findViewById(R.id.oppo_time_option_menu_bar);
            // Inflates the timer menu into the bar; the start and reset items are then found by id
            // for later title and background changes.
            mMenuBar.setMenuItems(R.menu.oppo_menu_timer, 2);

            mMenuStart = mMenuBar.findMenuItem(R.id.menu_stopwatch_start);
            mMenuReset = mMenuBar.findMenuItem(R.id.menu_stopwatch_reset);
            mMenuBar.setClickDuration(0L);
            greenDrawable = getActivity().getResources().getDrawable(
                    R.drawable.oppo_option_menu_bar_major_btn_left_green);
            redDrawable = getActivity().getResources().getDrawable(
                    R.drawable.oppo_option_menu_bar_major_btn_left_red);
            mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(), greenDrawable,
                    mMenuBar.getItemMiddleBgDrawable(), mMenuBar.getItemRightBgDrawable());
            mMenuBar.setMajorOperationTextColor(mMenuBar.getMajorOperationTextColor(),
                    ColorStateList.valueOf(getActivity().getResources().getColor(R.color.option_menu_bar_left_text_color)),
                    mMenuBar.getMajorOperationTextColor(),
                    mMenuBar.getMajorOperationTextColor());
            mMenuBar.invalidateOptionMenuBar();
            // Clears any previous listener before installing the one below.
            mMenuBar.setOnOptionsItemSelectedListener(null);
            mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
                @Override
                public boolean onOptionsItemSelected(OppoMenuItem item) {
                    switch (item.getItemId())
                    {
                    case R.id.menu_stopwatch_start:
                        // "Not running" covers both idle and paused; startTimer itself tells the
                        // two apart by isPause.
                        if (!isStart)
                        {
                            // A picker total of 0 seconds only shows a hint; nothing is started.
                            if (mCountdownTimePicker.getTotalTime() == 0) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.time_set_tips),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_TIMER_START_MENU);
                                startTimer();
                                mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(),
                                        redDrawable, mMenuBar.getItemMiddleBgDrawable(),
                                        mMenuBar.getItemRightBgDrawable());
                            }
                        }
                        else {
                            NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_TIMER_PAUSE_MENU);
                            pauseTimer();
                            mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(),
                                    greenDrawable, mMenuBar.getItemMiddleBgDrawable(),
                                    mMenuBar.getItemRightBgDrawable());
                        }
                        break;
                    case R.id.menu_stopwatch_reset:
                        NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_TIMER_RESET_MENU);
                        // Reset clears the picker and the service timer, stops local polling and
                        // display, and silences any alert still sounding for this index.
                        mCountdownTimePicker.reSetTimer();
                        mTotalTime = 0;
                        mService.stopTimer(index);
                        stopTimer();
                        mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(),
                                greenDrawable, mMenuBar.getItemMiddleBgDrawable(),
                                mMenuBar.getItemRightBgDrawable());
                        mService.stopTimerAlert(index);
                        break;
                    }
                    // Redraws the bar so title and background changes show right away.
                    mMenuBar.invalidateOptionMenuBar();
                    return true;
                }
            });
        }

        /**
         * Called by the picker while a field is being set; the value goes into the field chosen by
         * miTouch, zero-padded, so 7 shows as "07".
         */
        @Override
        public void setShowTime(int iTime)
        {
            String mShowTime = convertTimeToString(iTime);

            try
            {
                if (miTouch == MOVE_HOUR)
                {

                    mHourData.setText(mShowTime);
                } else if (miTouch == MOVE_MINUTE)
                {
                    mMinuteData.setText(mShowTime);
                } else if (miTouch == MOVE_SECOND)
                {
                    mSecondData.setText(mShowTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Binds the field views and restores the display from the service. It runs on connect, on
         * resume while connected, and for the default page after a configuration change.
         */
        private void initViews()
        {
            Log.i(TAG, "initViews");
            mHourZone = (RelativeLayout) mView.findViewById(R.id.timer_time_hour_zone);
            mMinuteZone = (RelativeLayout) mView.findViewById(R.id.timer_time_minute_zone);
            mSecondZone = (RelativeLayout) mView.findViewById(R.id.timer_time_second_zone);
            mHourData = (TextView) mView.findViewById(R.id.timer_time_hour_data);
            mHourData.setShadowLayer(3f, 3, 3, 0x19000000);
            mMinuteData = (TextView) mView.findViewById(R.id.timer_time_minute_data);
            mMinuteData.setShadowLayer(3f, 3, 3, 0x19000000);
            mSecondData = (TextView) mView.findViewById(R.id.timer_time_second_data);
            mSecondData.setShadowLayer(3f, 3, 3, 0x19000000);

            mHourZone.setOnClickListener(this);
            mMinuteZone.setOnClickListener(this);
            mSecondZone.setOnClickListener(this);
            if (isAdded()) {
                Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
                mHourData.setTypeface(font);
                mMinuteData.setTypeface(font);
                mSecondData.setTypeface(font);

                mDataPressedBg = getResources().getDrawable(R.drawable.timer_data_pressed);
                mColorHighlight = getResources().getColor(R.color.timer_time_color_h);
                mColorNormal = getResources().getColor(R.color.timer_time_color_n);

            }

            ((AutoTextView) mHourData).recordDefaultLength();
            ((AutoTextView) mMinuteData).recordDefaultLength();
            ((AutoTextView) mSecondData).recordDefaultLength();

            mRingSetLayoutView.setOnClickListener(this);
            mNameSetView.setText(nameString);
            // Shows the page position as position/size. The second of three controllers shows
            // "2/3"; a controller no longer in the list shows "0/N".
            mIndexView.setText((mTimerControllerList.indexOf(this) + 1) + "/" + mTimerControllerList.size());
            // The name and position labels are made visible only for pages other than the default
            // one.
            if (index != TimerController.DEFAULT_TIME) {
                mNameSetLayoutView.setVisibility(View.VISIBLE);
                mIndexView.setVisibility(View.VISIBLE);
            }
            if (isStart)
            {
                if (mMenuStart != null) {
                    mMenuStart.setTitle(R.string.pause);
                }
                resumeCountDownTime();
                // The service keeps times in milliseconds and the picker takes seconds, so 90000
                // becomes 90.
                mCountdownTimePicker.setTotalTime((int) (mService.getTotalTime(index) / 1000));
                mCountdownTimePicker.preStartTimer();
            } else if (isPause)
            {
                if (mMenuStart != null) {
                    mMenuStart.setTitle(R.string.stopwatch_continue);
                }
                resumeCountDownTime();
                mCountdownTimePicker.setTotalTime((int) (mService.getTotalTime(index) / 1000));
                mCountdownTimePicker.preStartTimer();
            } else
            {
                if (mMenuStart != null) {
                    mMenuStart.setTitle(R.string.text_timer_btn_start);
                }
            }
            if (mMenuBar != null)
            {
                mMenuBar.invalidateOptionMenuBar();
            }
            getRingName();
        }

        /**
         * Field selection is allowed only while idle and while the picker is not being touched, so
         * a running or paused countdown cannot be edited.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
            case R.id.timer_time_hour_zone:
                if (!isStart && !isPause && !mCountdownTimePicker.isTouchDown()) {
                    setAllTextColor(mColorHighlight, mColorNormal, mColorNormal);
                    miTouch = MOVE_HOUR;
                    mCountdownTimePicker.setCurrentTouch(miTouch);
                }
                break;

            case R.id.timer_time_minute_zone:
                if (!isStart && !isPause && !mCountdownTimePicker.isTouchDown())
                {
                    setAllTextColor(mColorNormal, mColorHighlight, mColorNormal);
                    miTouch = MOVE_MINUTE;
                    mCountdownTimePicker.setCurrentTouch(miTouch);
                }
                break;

            case R.id.timer_time_second_zone:
                if (!isStart && !isPause && !mCountdownTimePicker.isTouchDown())
                {
                    setAllTextColor(mColorNormal, mColorNormal, mColorHighlight);
                    miTouch = MOVE_SECOND;
                    mCountdownTimePicker.setCurrentTouch(miTouch);
                }
                break;
            case R.id.timer_ring_set_layout:
                NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_TIMER_ALERT_SETTING);
                Intent timerRingSetIntent = new Intent();
                timerRingSetIntent.setClass(getActivity(), TimerSetting.class);
                // Started from the fragment, so the result comes back to the fragment's
                // onActivityResult under TIMER_SET.
                startActivityForResult(timerRingSetIntent, TIMER_SET);

                break;
            }
        }

        private int count;

        /**
         * Hours, minutes and seconds currently shown, split from the remaining time.
         */
        public int mLastHour;

        public int mLastMinute;

        public float mLastSecond;

        private TimerService mService;

        private TimerService.TimerBinder mIBinder;

        /**
         * -1 until the service registers this timer in onServiceConnected.
         */
        private int index = -1;

        /**
         * Built when the controller is constructed, so its messages run on that thread's looper;
         * controllers are created from onCreateView and refreshTimers.
         */
        private Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                case TIMER_OVER:
                    // Posted 500 ms after stopTimer, so the picker is cleared a moment after the
                    // display resets.
                    mCountdownTimePicker.reSetTimer();
                    mTotalTime = 0;
                    break;

                case COUNTDOWN_TIME:
                    // Bookkeeping
                    Log.i(TAG, "mService.getRemainTime()" + mService.getRemainTime(index));
                    long currentTime = mService.getRemainTime(index);
                    // Rounds up to whole seconds, so any remaining fraction still shows as a
                    // second. For example, 3,661,500 ms becomes 3662 s, which is 1 h, 1 min, 2 s.
                    long countDownSeconds = (currentTime + 999) / 1000;

                    mLastHour = (int) (countDownSeconds / 3600);
                    mLastMinute = (int) (countDownSeconds % 3600 / 60);
                    mLastSecond = (int) (countDownSeconds % 60);

                    count++;

                    // end of Bookkeeping for animating
                    // update UI countdown

                    showCountDownTime();

                    // Position within the current minute as fractional seconds for the picker's
                    // animation; 125,300 ms gives 5.3.
                    float SecondAnimate = currentTime % 60000.0F / 1000.0F;

                    mCountdownTimePicker.setCountDownSecond(SecondAnimate);

                    // At zero the countdown stops locally; stopTimer clears isStart, so the repost
                    // below is skipped.
                    if (mService.getRemainTime(index) <= 0)
                    {
                        stopTimer();
                    }
                    // Reposting only while running ends the loop on pause or stop; pause, stop,
                    // onPause and unbindService also remove pending ticks.
                    if (isStart) {
                        sendEmptyMessageDelayed(COUNTDOWN_TIME, INTERVAL_PERIOD);
                    }
                    break;

                }
            }
        };

        private ServiceConnection mServiceConnect = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                Log.i(TAG, "onServiceConnected Bind successfully");

                // A new timer gets its index from the service here, for example index 3 is named
                // "Timer 3"; an existing index reads its stored name.
                mIBinder = (TimerService.TimerBinder) service;
                mService = mIBinder.getService();
                if (index == -1) {
                    index = mService.registerTimer();
                    nameString = "Timer" + " " + index;
                    mService.setTimerName(nameString, index);

                } else
                {
                    nameString = mService.getTimerName(index);

                }
                // State is taken from the service so a page rebuilt while its timer runs or is
                // paused resumes polling and shows the right menu title.
                isStart = mService.isStart(index);
                isPause = mService.isPause(index);
                initViews();
                if (isStart) {
                    mHandler.sendEmptyMessageDelayed(COUNTDOWN_TIME,
                            INTERVAL_PERIOD);
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "onServiceDisconnected");
            }
        };

        /**
         * Starting as well as binding keeps the service alive after this page unbinds.
         */
        public void startService()
        {

            Intent intent = new Intent(getActivity(), TimerService.class);

            getActivity().getApplicationContext().bindService(intent, mServiceConnect, Context.BIND_AUTO_CREATE);

            getActivity().startService(intent);
        }

        public void unbindService()
        {
            // Pending ticks are removed first so none runs after the service connection is
            // released.
            mHandler.removeMessages(COUNTDOWN_TIME);
            getActivity().getApplicationContext().unbindService(mServiceConnect);
        }

        public void stopService()
        {
            unbindService();
            // The service is stopped only when this timer is idle and the service has been
            // reached; a running or paused countdown keeps it alive.
            if (isStart == false && isPause == false && mService != null) {
                Log.i(TAG, "isStart = " + isStart);

                boolean stopFlag = getActivity().stopService(new Intent(getActivity(), TimerService.class));
                Log.i(TAG, "stopService()" + stopFlag);
            }
        }

        /**
         * Refreshes the ring label, and once connected rebuilds the display and restarts polling
         * with the short first delay.
         */
        public void onResume()
        {
            getRingName();
            if (mService != null)
            {
                initViews();
                if (isStart)
                {
                    mHandler.sendEmptyMessageDelayed(COUNTDOWN_TIME,
                            INTERVAL_FIRST_PERIOD);

                }

            }
        }

        public void onPause()
        {
            // Only the local polling stops; the service keeps counting.
            mHandler.removeMessages(COUNTDOWN_TIME);
        }

        /**
         * A fresh start takes the picker's seconds, stores them in the service as milliseconds and
         * splits them for display: 90 s is stored as 90000 and shown as 0 h, 1 min, 30 s. A
         * continued start reads the remaining time from the service instead. Both paths then start
         * the service timer, color the fields by the largest nonzero unit, and schedule the first
         * tick.
         */
        private void startTimer()
        {
            Log.i(TAG, "startTimer");
            TimerWakeLock.acquireCpuWakeLockPartial(getActivity());

            if (isPause || isStart) // continue timer after pause
            {
                mCountTime = mService.getRemainTime(index);
                Log.i(TAG, "gwb pause: --- mCountTime:" + mCountTime);
            } else
            {
                mCountdownTimePicker.preStartTimer();
                mTotalTime = mCountdownTimePicker.getTotalTime();
                mCountTime = mTotalTime;

                mService.setTotalTime(mCountTime * 1000, index);
                mLastSecond = mCountTime % 60;
                mLastMinute = (int) ((mCountTime / 60) % 60);
                mLastHour = (int) (mCountTime / 3600);
                /*
                 * Animation
                 */
                mCountdownTimePicker.setCountDownSecond(mLastSecond);

            }

            isStart = true;
            isPause = false;

            mService.startTimer(index);

            // Highlights every unit from the largest nonzero one down: over an hour lights all
            // three, under a minute lights seconds only.
            if (mLastHour > 0) {
                setAllTextColor(mColorHighlight, mColorHighlight, mColorHighlight);
            } else if (mLastMinute > 0) {
                setAllTextColor(mColorNormal, mColorHighlight, mColorHighlight);
            } else {
                setAllTextColor(mColorNormal, mColorNormal, mColorHighlight);
            }
            // setAllTextColor puts the pressed background on a highlighted zone; it is cleared
            // because no field is being edited while running.
            mHourZone.setBackground(null);
            mMinuteZone.setBackground(null);
            mSecondZone.setBackground(null);

            if (mMenuBar != null & mMenuStart != null)
            {
                mMenuStart.setTitle(R.string.pause);
                mMenuBar.invalidateOptionMenuBar();
            }

            mHandler.sendEmptyMessageDelayed(COUNTDOWN_TIME, INTERVAL_FIRST_PERIOD);
        }

        private void pauseTimer()
        {
            Log.i(TAG, "pauseTimer");
            // Local flags change before the service call so a tick already queued cannot repost
            // itself.
            isStart = false;
            isPause = true;

            /*
             * for stop the timer in service
             */
            mService.pauseTimer(index);

            // Releases the wake lock taken by startTimer.
            TimerWakeLock.releaseCpuLockPartial();
            if (mMenuBar != null & mMenuStart != null) {
                mMenuStart.setTitle(R.string.stopwatch_continue);
                mMenuBar.invalidateOptionMenuBar();
            }
            mRingSetLayoutView.setEnabled(true);

            mHandler.removeMessages(COUNTDOWN_TIME);
        }

        /**
         * Used both by reset and when a tick finds no time left. It returns the menu to "start"
         * with the green button, cancels polling, schedules TIMER_OVER, and shows 00:00:00 with
         * the minute field selected.
         */
        private void stopTimer()
        {
            Log.i(TAG, "stopTimer");

            isStart = false;
            isPause = false;

            if (mMenuBar != null & mMenuStart != null) {
                mMenuStart.setTitle(R.string.text_timer_btn_start);
                mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(), greenDrawable,
                        mMenuBar.getItemMiddleBgDrawable(), mMenuBar.getItemRightBgDrawable());
                mMenuBar.invalidateOptionMenuBar();
            }
            mRingSetLayoutView.setEnabled(true);

            mHandler.removeMessages(COUNTDOWN_TIME);
            mHandler.sendEmptyMessageDelayed(TIMER_OVER, 500);
            resetTimeShow();
        }

        private void resetTimeShow()
        {
            setAllTextColor(mColorNormal, mColorHighlight, mColorNormal);
            mHourData.setText(convertTimeToString(0));
            mMinuteData.setText(convertTimeToString(0));
            mSecondData.setText(convertTimeToString(0));
            miTouch = MOVE_MINUTE;
            mCountdownTimePicker.setCurrentTouch(miTouch);

            mLastHour = 0;
            mLastMinute = 0;
            mLastSecond = 0;
            count = 0;
        }

        /**
         * set the sequence Text view color when touch, the color of Text view
         * which is touched is mColorHighlight, the other Text views is mColorNormal.
         */
        private void setAllTextColor(int hourColor, int minuteColor, int secondColor)
        {
            mHourData.setTextColor(hourColor);
            mMinuteData.setTextColor(minuteColor);
            mSecondData.setTextColor(secondColor);
            // The pressed background goes to the first zone in hour, minute, second order whose
            // color equals mColorHighlight, so when all three are highlighted only the hour zone
            // gets it.
            if (mColorHighlight == hourColor) {
                mHourZone.setBackground(mDataPressedBg);
                mMinuteZone.setBackground(null);
                mSecondZone.setBackground(null);

            } else if (mColorHighlight == minuteColor) {
                mHourZone.setBackground(null);
                mMinuteZone.setBackground(mDataPressedBg);
                mSecondZone.setBackground(null);


            } else if (mColorHighlight == secondColor) {
                mHourZone.setBackground(null);
                mMinuteZone.setBackground(null);
                mSecondZone.setBackground(mDataPressedBg);


            }
        }

        /**
         * Pads values below 10 to two digits, so 5 becomes "05"; 12 stays "12" and 120 stays
         * "120".
         */
        private String convertTimeToString(int time) {
            return time < 10 ? ("0" + String.valueOf(time)) : String.valueOf(time);
        }

        /**
         * Rebuilds the display from the service's remaining time, truncating milliseconds to whole
         * seconds, unlike a tick, which rounds up. 3,725,400 ms becomes 3725 s, shown as 1 h, 2
         * min, 5 s with all fields highlighted.
         */
        private void resumeCountDownTime()
        {
            mCountTime = mService.getRemainTime(index) / 1000;
            mLastSecond = mCountTime % 60;
            mLastMinute = (int) ((mCountTime / 60) % 60);

            mLastHour = (int) (mCountTime / 3600);

            mSecondData.setText(convertTimeToString((int) mLastSecond));

            mMinuteData.setText(convertTimeToString(mLastMinute));

            mHourData.setText(convertTimeToString(mLastHour));

            // more than or equal 1 hour
            if (mLastHour != 0)
            {
                setAllTextColor(mColorHighlight, mColorHighlight, mColorHighlight);
                mSecondData.setText(convertTimeToString((int) mLastSecond));

                mMinuteData.setText(convertTimeToString(mLastMinute));

                mHourData.setText(convertTimeToString(mLastHour));

            }
            // less than 1 hour, and more than or equal 1 mimute
            else if (mLastMinute != 0)
            {
                setAllTextColor(mColorNormal, mColorHighlight, mColorHighlight);
                mSecondData.setText(convertTimeToString((int) mLastSecond));

                mMinuteData.setText(convertTimeToString(mLastMinute));
            }
            // less then 1 minute
            else
            {
                setAllTextColor(mColorNormal, mColorNormal, mColorHighlight);
                mSecondData.setText(convertTimeToString((int) mLastSecond));
            }
        }

        /**
         * Writes the stored split values into the fields without changing colors; the handler
         * calls it on every tick.
         */
        public void showCountDownTime() {

            mSecondData.setText(convertTimeToString((int) mLastSecond));

            mMinuteData.setText(convertTimeToString(mLastMinute));

            mHourData.setText(convertTimeToString(mLastHour));
        }

        /**
         * Needs both the ring label view and an attached activity. It reads the saved ring Uri,
         * falls back to the default alarm Uri when no title resolves, and shows the result.
         */
        public void getRingName() {
            Activity activity = getActivity();
            if (mRingSetView != null && activity != null) {
                mRingUri = TimerAlarm.getTimerAlarmUri(activity);
                mRingTitle = getAudioTitle(mRingUri);
                Log.d(TAG, "getRingName() mRingTitle = " + mRingTitle);
                Log.d(TAG, "getRingName() TimerAlarm.getRingTitle(this) = " + TimerAlarm.getRingTitle(activity));
                if (mRingTitle == null) {
                    mRingUri = TimerAlarm.getAlarmDefaultUri(activity);
                    if (isAdded()) {
                        mRingTitle = getAudioTitle(mRingUri);
                    }
                }
                mRingSetView.setText(mRingTitle);
            }
        }
    }

    /**
     * Lets the picker push a value to whichever field the controller has selected; TimerController
     * implements it and registers itself in inflate.
     */
    interface IShowTimerSetTime {
        public void setShowTime(int time);
    }
}
