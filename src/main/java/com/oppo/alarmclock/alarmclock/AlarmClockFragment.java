/*
 * Shows the alarm list page: a list of alarms read from the alarm content provider, a header
 * giving the time until the next enabled alarm, and a menu bar for adding alarms, opening settings
 * and selecting alarms to delete. onCreate starts a background HandlerThread (driven by
 * AlarmHandler) and a broadcast receiver; each onResume posts MSG_DELAY_INIT_VIEWS, whose handler
 * builds the views in InflateStubLayout and then calls updateLayout to query the cursor, fill
 * mAlarmChecked and hand the cursor to AlarmItemAdapter. Provider changes reach updateLayout
 * through the content observer and MSG_UPDATE_LAYOUT; switch toggles go to AlarmHandler, which
 * enables the alarm and recomputes the header, posting the text back to mHandler. Selection mode
 * is an ActionMode whose state lives in the static mAlarmMarkState, the mSelected array and
 * several animation flags, all read by bindView.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.text.format.DateUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.OnFragmentPageStateChanged;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alien.Utils;
import com.oppo.alarmclock.utils.ClockNearMeCSUtils;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.statistics.NearMeStatistics;
import com.oppo.util.OppoMultiSelectHelper;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoSwitch;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Alarm list page.
 */
public class AlarmClockFragment extends Fragment implements
        AdapterView.OnItemClickListener, ActionMode.Callback, OnFragmentPageStateChanged {
    private static final String TAG = "ClockTAG AlarmClockFragment";

    /**
     * Extra key put with value true on the SetAlarm intent when the menu asks for a new alarm; row
     * taps send "alarm_id" instead.
     */
    public static final String ADD_ALARM = "add_alarm";
    static final String PREFERENCES = "AlarmClock2";

    private int mDeleteAlarmId;

    /**
     * Cursor owned by the fragment: updateLayout closes and replaces it on every pass and gives it
     * to the adapter, and onDestroy closes it after detaching the adapter.
     */
    private Cursor mCursor = null;

    /** In order to avoid clicking of list item quickly */
    private boolean mSetAlarm = true;

    /**
     * Enabled flag for each cursor row, indexed by cursor position and always sized
     * MAX_ALARM_COUNT; rebuilt by updateLayout and initAlarmCheck, read by initButton to set each
     * switch, and written by the switch listener.
     */
    boolean[] mAlarmChecked = null;

    /** Metrics for this UI. */
    private float mScale = 0;
    /**
     * Divider height in dp; initListener multiplies it by mScale, so on a density of 2.0 the
     * divider is 204 px.
     */
    private float itemHeight = 102.0F;

    private OppoListView mAlarmsList;
    private TextView mNearestAlarm;
    public AlarmItemAdapter mAdapter;

    public static final int DELETE_ALARM = 0;
    /**
     * Message code for a switch toggle; arg1 is 1 to enable and 0 to disable, and obj carries the
     * Alarm.
     */
    private static final int NEW_ALARM = 1;
    /**
     * Caps both the add menu item (disabled once the cursor has this many rows) and the rows that
     * get recorded in mAlarmChecked and bound in bindView.
     */
    static final int MAX_ALARM_COUNT = 10;// no more than 10 items
    static final String PREF_SHOW_CLOCK = "show_clock";

    static final String PREF_CLOCK_FACE = "face";

    private OppoMultiSelectHelper mOppoMultiSelectHelper;
    /** The LayoutInflater factory */
    private LayoutInflater mFactory;

    private View mHeader;
    private View mView;

    /**
     * AM/PM labels filled in InflateStubLayout and copied into every row that newView creates.
     */
    private String mAm;
    private String mPm;

    private OppoOptionMenuBar mMenuBar;

    /**
     * Runs on mHandlerThread, so enabling an alarm and re-querying the provider for the header
     * happen off the main thread.
     */
    private Handler mAlarmHandler;
    private HandlerThread mHandlerThread;
    /**
     * Localized default names, indexed by the id that ClockUtils.getDefaultAlarmNameId returns for
     * a stored label.
     */
    private String[] mDefaultAlarmNames;

    /**
     * Empty-state view shown and animated instead of the list whenever the cursor has no rows.
     */
    private OppoEmptyBottle mEmptyBottle;

    /**
     * True while the selection ActionMode is active; the root touch listener, bindView,
     * onItemClick and the locale receiver all read it. Being static, it is shared by every
     * instance, which is why onCreate resets it.
     */
    public static boolean mAlarmMarkState = false;
    /**
     * Static; true from onCreateView until InflateStubLayout finishes. It picks the 100 ms delay
     * in onResume and keeps updateLayout from switching list and empty views before they exist.
     */
    private static boolean mIsFirstIn = true;

    /**
     * Dialog id handed to the activity's showDialog; this listener only asks for the dialog and
     * deletes nothing by itself.
     */
    private static final int DELETE_SELLECTED_ALARM_DIALOG = 3;

    private static final int MSG_DELAY_INIT_VIEWS = 81;
    private static final int MSG_UPDATE_LAYOUT = 82;
    /**
     * Delay in milliseconds used to coalesce provider change notifications into one
     * MSG_UPDATE_LAYOUT.
     */
    private static final int UPDATE_LAYOUT_DURATION = 300;

    /**
     * Held by both layout cases of mHandler and by onDestroy, so a layout pass and teardown never
     * overlap.
     */
    private Object mLock = new Object();

    /**
     * Created without a looper argument, so it runs on the thread that constructs the fragment;
     * setNearestAlarmTimeText posts its setText calls here so the header is updated on this thread
     * even when called from AlarmHandler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DELAY_INIT_VIEWS:
                synchronized (mLock) {
                    // The message is delayed, so the fragment may have been detached meanwhile;
                    // getActivity() would then be null and the view work below would fail.
                    if (getActivity() == null || !isAdded()) {
                        Log.d(TAG, "MSG_DELAY_INIT_VIEWS: "
                                + "getActivity() == null || !isAdded()" + " ---> " + (getActivity() == null || !isAdded()));
                        return;
                    }
                    // delayInitViews must run before updateLayout, which uses the list, adapter,
                    // empty view and menu bar that InflateStubLayout creates.
                    delayInitViews();
                    updateLayout();
                    if (mMenuBar != null) {
                        mMenuBar.invalidateOptionMenuBar();
                    }
                    AlarmClock alarmClock = (AlarmClock) getActivity();
                    if (alarmClock != null) {
                        // Notifies the host activity once this page's views have been built.
                        alarmClock.openPageLimit();
                    }
                }
                break;
            case MSG_UPDATE_LAYOUT: {
                synchronized (mLock) {
                    if (getActivity() == null || !isAdded()) {
                        Log.d(TAG, "MSG_UPDATE_LAYOUT: "
                                + "getActivity() == null || !isAdded()" + " ---> " + (getActivity() == null || !isAdded()));
                        return;
                    }
                    updateLayout();
                }
            }
                break;
            // Same work as AlarmHandler's NEW_ALARM case, but on this handler's thread.
            case NEW_ALARM: {
                Log.d(TAG, "Handle the message" + msg);
                Alarm alarm = (Alarm) msg.obj;
                boolean markSwitch = msg.arg1 == 1;
                Alarms.enableAlarm(getActivity(), alarm.id, markSwitch);
                setNearestAlarmTimeText();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds the page content and makes the list visible when the current cursor already has rows.
     */
    private void delayInitViews() {
           InflateStubLayout();

           if (mCursor != null && mCursor.getCount() != 0) {
               mAlarmsList.setVisibility(View.VISIBLE);
           }
    }

    /**
     * Plays the layout animation only until it has finished once: animationListener sets
     * isListAnim and removes the animation, so later calls do nothing.
     */
    protected void setAnimation() {
        if (false == isListAnim) {
            mAlarmsList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(),
                    201981965));
            mAlarmsList.setLayoutAnimationListener(animationListener);
        }
    }

    /**
     * Starts the background thread and registers the receiver; onDestroy quits the thread and
     * unregisters the receiver. The cancel_snooze action refreshes switch states, time tick and
     * time change refresh the header, and a locale change ends selection mode.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Log.i(TAG, "onCreate");
        super.onCreate(icicle);
        mHandlerThread = new HandlerThread("open_close_alarm_thread");
        mHandlerThread.start();
        mAlarmHandler = new AlarmHandler(getActivity(), mHandlerThread.getLooper());
        mDefaultAlarmNames = getResources().getStringArray(R.array.default_alarm_names);
        // Clears the static selection flag, which may still be set from an earlier instance of
        // this fragment.
        mAlarmMarkState = false;

        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.oppo.alarmclock.alarmclock.cancel_snooze");

        ifilter.addAction(Intent.ACTION_TIME_TICK);
        ifilter.addAction(Intent.ACTION_TIME_CHANGED);
        ifilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getActivity().registerReceiver(mReceiver, ifilter);
    }

    /**
     * Called from InflateStubLayout on every view build; it wires list taps, long press,
     * swipe-to-select, menu bar actions and the end of selection animations, then re-registers the
     * provider observer.
     */
    public void initListener() {
        // Converts the dp height to pixels, for example 102 × 3.0 = 306 px.
        mAlarmsList.setDividerItemHeight((int) (itemHeight * mScale));
        mAlarmsList.setOnItemClickListener(this);
        mAlarmsList.setVerticalFadingEdgeEnabled(true);
        mAlarmsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                    int position, long id) {
                Log.d(TAG, "onItemLongClick");
                // Long press enters selection mode only when it is not already active and there is
                // at least one alarm.
                if (!mAlarmMarkState && mAdapter.getCursor() != null && mAdapter.getCursor().getCount() != 0) {
                    initMenuItemBeforeActionMode();
                    mOppoMultiSelectHelper.startActionMode(AlarmClockFragment.this);
                    mActionMode = mOppoMultiSelectHelper.getActionMode();
                    // Position 0 is the header, so only a real row is passed to performItemClick,
                    // which goes through the selection branch of onItemClick and selects the
                    // pressed alarm.
                    if (position > 0) {
                        mAlarmsList.performItemClick(v, position, id);
                    }
                }
                return true;
            }

        });

        mAlarmsList.setScrollMultiChoiceListener(new OppoListView.ScrollMultiChoiceListener() {
            public void onItemTouch(int position, View view) {
                Log.d(TAG, "mAlarmsList onItemTouch position: "
                        + position);
                // Removes the header offset so the index matches the cursor row and mSelected, for
                // example list position 3 with one header maps to mSelected[2].
                int pos_ext = position - mAlarmsList.getHeaderViewsCount();
                CheckBox cb = (CheckBox) view
                        .findViewById(R.id.select_check_box);
                cb.setChecked(!cb.isChecked());
                if (mSelected == null) {
                    Log.w(TAG, "mSelected: null!!!");
                } else {
                    // Positions outside the array, such as the header or a row added after
                    // mSelected was sized, change nothing.
                    if (pos_ext >= 0 && pos_ext < mSelected.length) {
                        mSelected[pos_ext] = mSelected[pos_ext] ? false : true;
                    }
                    updateActionModeMenuBar();
                    mMenuBar.invalidateOptionMenuBar();
                }

            }
        });
        mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
            @Override
            public boolean onOptionsItemSelected(OppoMenuItem item) {
                switch (item.getItemId()) {
                case R.id.menu_add_clock:
                    // Each branch reports the press to the statistics library before doing the
                    // action.
                    NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_ALARM_NEW_MENU);
                    addAlarmClock();
                    break;
                case R.id.menu_mark_alarmclock:
                    NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_ALARM_DELETE_MENU);
                    onAlarmDelete();
                    break;
                case R.id.menu_common_set:
                    NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_ALARM_SETTING_MENU);
                    startActivity(new Intent(getActivity(), AlarmCommonSet.class));
                    break;
                case R.id.menu_delect_alarmclock:
                    getActivity().showDialog(DELETE_SELLECTED_ALARM_DIALOG);
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        // When the checkbox slide animations end, both animation flags are cleared so that the
        // next rebind does not play them again.
        mOppoMultiSelectHelper.setOnAnimationsEndListener(new OppoMultiSelectHelper.OnAnimationsEndListener() {

            @Override
            public void onAnimationsEnd() {
                Log.i(TAG, "mOppoMultiSelectHelper onAnimationsEnd");
                  mCheckBoxRightInEnable = false;
                  mCheckBoxRightOutEnable = false;
                  mAdapter.notifyDataSetChanged();
            }
        });

        // each resume runs this again: the observer stays registered once, for onDestroy to remove
        getActivity().getContentResolver().unregisterContentObserver(mAlarmsStateObserver);
        getActivity().getContentResolver().registerContentObserver(Alarm.Columns.CONTENT_URI, true, mAlarmsStateObserver);
    }

    /**
     * Only the outer layout is inflated here; the list content is a ViewStub inflated later by
     * MSG_DELAY_INIT_VIEWS. Setting mIsFirstIn makes the first onResume wait 100 ms before doing
     * that work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle icicle) {
        Log.i(TAG, "onCreateView");
        mIsFirstIn = true;
        mView = inflater.inflate(R.layout.alarm_clock_back, container, false);
        Log.i(TAG, "onCreateView end");
        return mView;
    }

    /**
     * Builds or rebuilds the page on each MSG_DELAY_INIT_VIEWS: stub content, AM/PM labels, list,
     * menu bar state, header, a new adapter with no cursor, the multi-select helper and listeners,
     * and finally the empty or list visibility.
     */
    private void InflateStubLayout() {
        if (getActivity() == null || !isAdded() || mView == null) {
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The stub exists only until its first inflate; on later calls findViewById returns null,
        // a warning is logged, and the steps below still find the views inflated the first time.
        ViewStub stub = (ViewStub) mView.findViewById(R.id.context_stub);

        if (stub != null) {
            stub.inflate();
        } else {
            Log.w(TAG, "InflateStubLayout(), stub.inflate() error, stub is null, " + "mIsFirstIn = " + mIsFirstIn);
        }

        // Returning mAlarmMarkState makes the root view consume touches while selection mode is
        // on.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When mAlarmMarkState is true, mView will intercept the touch
                // event
                return mAlarmMarkState;
            }
        });

        // Index 0 of the locale's AM/PM strings is AM and index 1 is PM.
        final String[] ampm = new DateFormatSymbols().getAmPmStrings();
        mAm = ampm[0];
        mPm = ampm[1];
        
        // When the region property differs from "CN" (missing counts as "CN"), the labels come
        // from Utils.getAMPM instead of the locale symbols.
        if (!SystemProperties.get("persist.sys.oppo.region", "CN").equalsIgnoreCase("CN")) {
            mAm = Utils.getAMPM(null, Calendar.AM);
            mPm = Utils.getAMPM(null, Calendar.PM);
        }

        mFactory = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAlarmsList = (OppoListView) mView.findViewById(R.id.listview);

        // Density is read once and reused for every later rebuild.
        if (mScale == 0 && isAdded()) {
            mScale = getActivity().getResources().getDisplayMetrics().density;
        }

        mMenuBar = (OppoOptionMenuBar) mView.findViewById(R.id.oppo_option_menu_bar);
        mMenuBar.setMenuItems(R.menu.oppo_menu_alarmclock, 1, false);

        // Set the menu state depends on AlarmClock state.
        if (mAlarmMarkState) {
            mMenuBar.setMenuItemVisible(R.id.menu_add_clock, false);
            mMenuBar.setMenuItemVisible(R.id.menu_mark_alarmclock, false);
            mMenuBar.setMenuItemVisible(R.id.menu_common_set, false);
            mMenuBar.setMenuItemVisible(R.id.menu_delect_alarmclock, true);
        } else {
            mMenuBar.setMenuItemVisible(R.id.menu_add_clock, true);
            mMenuBar.setMenuItemVisible(R.id.menu_mark_alarmclock, true);
            mMenuBar.setMenuItemVisible(R.id.menu_common_set, true);
            mMenuBar.setMenuItemVisible(R.id.menu_delect_alarmclock, false);
        }

        mMenuBar.invalidateOptionMenuBar();

        // The list view survives rebuilds, so the header is added only when none is present; later
        // passes reuse the mHeader saved the first time.
        if (mAlarmsList.getHeaderViewsCount() == 0) {
            mHeader = inflater.inflate(R.layout.alarm_list_header_view, null);
            mAlarmsList.addHeaderView(mHeader, null, false);
        }
        mNearestAlarm = (TextView) mHeader.findViewById(R.id.nearest_next_alarm);

        // Starts without a cursor; updateLayout supplies one through changeCursor right after this
        // method.
        mAdapter = new AlarmItemAdapter(getActivity(), null);
        mAlarmsList.setAdapter(mAdapter);

        mOppoMultiSelectHelper = new OppoMultiSelectHelper(getActivity(), mMenuBar);
        initListener();

        mIsFirstIn = false;

        // Without the empty view, the cursor fetch and the visibility steps below are skipped.
        mEmptyBottle = (OppoEmptyBottle) mView.findViewById(R.id.bottle);
        if (mEmptyBottle == null) {
            return;
        }

        mEmptyBottle.setMessage(R.string.no_alarm_message);
        // A cursor is queried here only when none exists yet; updateLayout replaces it afterwards.
        if (mCursor == null) {
            mCursor = getCursor();
            Log.w(TAG, "InflateStubLayout(), mCursor == null, run mCursor = getCursor();");
        }

        // Zero rows hides the list and animates the empty view; a null cursor falls into the else
        // branch and shows the list.
        if (mCursor != null && mCursor.getCount() == 0) {
            mAlarmsList.setVisibility(View.GONE);
            mEmptyBottle.setVisibility(View.VISIBLE);
            mEmptyBottle.startAnim();
        } else {
            mEmptyBottle.setVisibility(View.GONE);
            mAlarmsList.setVisibility(View.VISIBLE);
        }
        Log.i(TAG, "InflateStubLayout end");
    }

    /**
     * Finds the shortest positive delay until any enabled alarm, formats it as days and hours or
     * as hours and minutes, and posts the text to mHandler. It runs on the main thread from
     * updateLayout and the receiver, and on the background thread from AlarmHandler.
     */
    private void setNearestAlarmTimeText() {
        // Starts at one week; only a delay strictly below it replaces the value, so if it stays at
        // one week the header shows the no-alarm text.
        long mNearestTime = DateUtils.WEEK_IN_MILLIS;
        long now = System.currentTimeMillis();
        if (mNearestAlarm == null) {
            Log.e(TAG, "mNearestAlarm is null, cannot set text now!");
            return;
        }

        ContentResolver resolver = getActivity().getContentResolver();
        Cursor mAlarmCursor = resolver.query(Alarm.Columns.CONTENT_URI,
                Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
        // With no cursor the header falls back to the no-alarm text.
        if (mAlarmCursor == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mNearestAlarm.setText(R.string.no_nearest_alarm);
                }
            });
            return;
        }
        while (mAlarmCursor.moveToNext()) {
            boolean mAlarmEnable = mAlarmCursor.getInt(Alarm.Columns.ALARM_ENABLED_INDEX) != 0;
            // Disabled alarms are skipped, so a list with every alarm off shows the no-alarm text.
            if (!mAlarmEnable) {
                continue;
            }
            int mHour = mAlarmCursor.getInt(Alarm.Columns.ALARM_HOUR_INDEX);
            int mMinute = mAlarmCursor.getInt(Alarm.Columns.ALARM_MINUTES_INDEX);
            int mDaysOfWeek = mAlarmCursor.getInt(Alarm.Columns.ALARM_DAYS_OF_WEEK_INDEX);
            long mMillis = Alarms.calculateAlarm(mHour, mMinute, new Alarm.DaysOfWeek(mDaysOfWeek))
                    .getTimeInMillis()
                    - now;
            // A computed time already in the past is moved one day later, for example -30,000 ms
            // becomes 86,370,000 ms.
            if (mMillis < 0) {
                mMillis += DateUtils.DAY_IN_MILLIS;
            }
            // A delay of exactly zero cannot be beaten, so the scan stops; after the 59 s added
            // below it shows as 0 minutes.
            if (mMillis == 0L) {
                mNearestTime = 0L;
                break;
            }
            if (mMillis > 0L && mMillis < mNearestTime) {
                mNearestTime = mMillis;
            }
        }
        if (mNearestTime == DateUtils.WEEK_IN_MILLIS) {
            mHandler.post(new Runnable() {
                // in order to as the delay execution for setText

                @Override
                public void run() {
                    mNearestAlarm.setText(R.string.no_nearest_alarm);
                }
            });
        } else {
            // each text must accumulate at least 59s
            mNearestTime += 59000L;

            // Example: a delay of 1 h 30 min 10 s is 5,410,000 ms; adding 59,000 gives 5,469,000,
            // so days 0, hours 5,469,000 / 3,600,000 % 24 = 1, minutes 91 % 60 = 31.
            final long mDays = mNearestTime / DateUtils.DAY_IN_MILLIS;
            final long mHours = mNearestTime / DateUtils.HOUR_IN_MILLIS % 24;
            final long mMinutes = mNearestTime / DateUtils.MINUTE_IN_MILLIS % 60;

            // The text is set inside a posted Runnable so the TextView is touched on mHandler's
            // thread; isAdded is checked again because the fragment may be detached by the time it
            // runs.
            mHandler.post(new Runnable() {
                // in order to as the delay execution for setText

                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // Under one day the text shows hours and minutes, with the singular strings
                    // for exactly 1 and the hour part left out at 0 hours; the 1 h 31 min example
                    // becomes "hour" plus "31 minutes".
                    if (mDays == 0) {
                        if (mHours == 0) {
                            if (mMinutes == 1) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm,
                                        " " + getString(R.string.minute)));
                            } else {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm,
                                        " " + getString(R.string.minutes, mMinutes + "")));
                            }
                        } else if (mHours == 1) {
                            if (mMinutes == 0) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm,
                                        " " + getString(R.string.hour)));
                            } else if (mMinutes == 1) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm,
                                        " " + getString(R.string.hour) + " "
                                                + getString(R.string.minute)));
                            } else {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm,
                                        " " + getString(R.string.hour) + " "
                                                + getString(R.string.minutes, mMinutes + "")));
                            }
                        } else {
                            if (mMinutes == 0) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm,
                                        " " + getString(R.string.hours, mHours + "")));
                            } else if (mMinutes == 1) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm,
                                        " " + getString(R.string.hours, mHours + "") + " "
                                                + getString(R.string.minute)));
                            } else {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm,
                                        " " + getString(R.string.hours, mHours + "") + " "
                                                + getString(R.string.minutes, mMinutes + "")));
                            }
                        }
                    } else {
                        // From one day on, minutes are dropped: 1 day 0 hours gives just "day",
                        // and 3 days 5 hours gives the days string with "3" and the hours string
                        // with "5".
                        if (mDays == 1) {
                            if (mHours == 0) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm, " "
                                        + getString(R.string.day)));
                            } else if (mHours == 1) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm, " "
                                        + getString(R.string.day) + " " + getString(R.string.hour)));
                            } else {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm, " "
                                        + getString(R.string.day) + " "
                                        + getString(R.string.hours, mHours + "")));
                            }
                        } else {
                            if (mHours == 0) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm, " "
                                        + getString(R.string.days, mDays + "")));
                            } else if (mHours == 1) {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm, " "
                                        + getString(R.string.days, mDays + "") + " "
                                        + getString(R.string.hour)));
                            } else {
                                mNearestAlarm.setText(getString(R.string.nearest_alarm, " "
                                        + getString(R.string.days, mDays + "") + " "
                                        + getString(R.string.hours, mHours + "")));
                            }
                        }
                    }
                }
            });

            // The holiday check uses the absolute trigger time, now plus the rounded delay. Its
            // Runnable is posted after the one above on the same handler, so when true it runs
            // later and replaces the countdown text.
            boolean bIsFeastAlarm = Alarms.IsAlarmInFeastArrange(getActivity(), now + mNearestTime);

            if (bIsFeastAlarm) {
                mHandler.post(new Runnable() {
                    // in order to as the delay execution for setText

                    @Override
                    public void run() {
                        mNearestAlarm.setText(getString(R.string.feast_alarm_notice));
                    }
                });
            }

            if (mNearestAlarm != null) {
                Log.d(TAG, "AlarmList show next time string is:" + mNearestAlarm.getText());
            }
        }

        // The cursor is closed on every path that opened it; the early return above had no cursor
        // to close.
        if (mAlarmCursor != null) {
            mAlarmCursor.close();
        }
    }

    /**
     * Set by the layout animation's end callback so setAnimation does not attach the animation
     * again.
     */
    private boolean isListAnim = false;
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isListAnim = true;
            mAlarmsList.setLayoutAnimation(null);
        }
    };

    /**
     * Set by updateListLayout once mSelected exists; bindView reads mSelected only when it is
     * true. Nothing here sets it back to false.
     */
    private boolean isSelected;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "AlarmClockFragment receive:" + intent.getAction());
            String action = intent.getAction();
            // Snooze cancel refreshes only the switch states; the adapter cursor is kept.
            if (action.endsWith("com.oppo.alarmclock.alarmclock.cancel_snooze")) {
                initAlarmCheck();
            } else if (action.endsWith(Intent.ACTION_TIME_CHANGED)|| action.endsWith(Intent.ACTION_TIME_TICK)) {
                setNearestAlarmTimeText();
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                // A locale change during selection mode ends the ActionMode and sends an exit
                // broadcast to the app.
                if (mAlarmMarkState) {
                    mActionMode.finish();
                    Intent l_intent = new Intent("com.oppo.alarmclock.exit");
                    getActivity().sendBroadcast(l_intent);
                }
            }
        }
    };

    /**
     * Re-queries the alarms and refreshes everything that depends on them: the old cursor is
     * closed first, mAlarmChecked is rebuilt, the new cursor goes to the adapter, list and empty
     * views are switched, the header is recomputed and the add and mark menu items are enabled or
     * disabled.
     */
    private void updateLayout() {
        Log.i(TAG, "updateLayout");
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        // mSelected is created only when selection mode starts, so before that the mark flag is
        // forced off here.
        if (mSelected == null) {
            mAlarmMarkState = false;
        }

        // When detached, the method returns after closing the old cursor, leaving mCursor null.
        if (getActivity() == null || !isAdded()) {
            Log
                    .d(TAG,
                            "gwb updateLayout(): getActivity() == null || !isAdded()"
                                    + " ---> "
                                    + (getActivity() == null || !isAdded()));
            return;
        }

        mCursor = getCursor();
        mAlarmChecked = null;
        // Always ten slots whatever the row count; a cursor row at position 10 or later is not
        // recorded.
        mAlarmChecked = new boolean[MAX_ALARM_COUNT];
        if (mCursor != null) {
            // While mIsFirstIn is still true the views may not exist yet, so only the data is
            // refreshed.
            if (!mIsFirstIn) {
                if (mCursor.getCount() == 0) {
                    mAlarmsList.setVisibility(View.GONE);
                    mEmptyBottle.setVisibility(View.VISIBLE);
                    mEmptyBottle.startAnim();
                } else {
                    mEmptyBottle.setVisibility(View.GONE);
                    mAlarmsList.setVisibility(View.VISIBLE);
                }
            }

            while (mCursor.moveToNext()) {
                int pos = mCursor.getPosition();
                if (pos >= 0 && pos < MAX_ALARM_COUNT) {
                    mAlarmChecked[pos] = mCursor.getInt(Alarm.Columns.ALARM_ENABLED_INDEX) == 1;
                }
            }
            mAdapter.changeCursor(mCursor);
            // Clearing the slide-in flag keeps this rebind from animating checkboxes.
            mCheckBoxRightInEnable = false;
            mAdapter.notifyDataSetChanged();
        } else {
            mAlarmsList.setVisibility(View.GONE);
            mEmptyBottle.setVisibility(View.VISIBLE);
            mEmptyBottle.startAnim();
        }
        setNearestAlarmTimeText();

        if (mCursor != null) {
            // Example: 9 alarms leaves Add enabled, 10 disables it; the mark item is disabled only
            // when there are 0 alarms.
            if (mCursor.getCount() < MAX_ALARM_COUNT) {
                mMenuBar.setMenuItemEnabled(R.id.menu_add_clock, true);
            } else {
                mMenuBar.setMenuItemEnabled(R.id.menu_add_clock, false);
            }
            if (mCursor.getCount() == 0) {
                mMenuBar.setMenuItemEnabled(R.id.menu_mark_alarmclock, false);
            } else {
                mMenuBar.setMenuItemEnabled(R.id.menu_mark_alarmclock, true);
            }
        }
    }

    /**
     * Refreshes only the enabled flags from a fresh query, with the same query and position
     * indexing as updateLayout, and rebinds rows; the adapter keeps its cursor and this method
     * closes its own.
     */
    private void initAlarmCheck() { // for alarm off notification
        Log.i(TAG, "initAlarmCheck");
        Cursor c = getCursor();
        mAlarmChecked = null;
        mAlarmChecked = new boolean[MAX_ALARM_COUNT];

        if (c != null) {
            while (c.moveToNext()) {
                int pos = c.getPosition();
                if (pos >= 0 && pos < MAX_ALARM_COUNT) {
                    mAlarmChecked[pos] = c.getInt(Alarm.Columns.ALARM_ENABLED_INDEX) == 1;
                }
            }
            c.close();
        }
        mCheckBoxRightInEnable = false;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "initAlarmCheck: mAdapter is null!");
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();

        Log.d(TAG, "mIsFirstIn = " + mIsFirstIn);
        
        NearMeStatistics.onPause(getActivity());
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    /**
     * mSetAlarm is re-enabled here, after any SetAlarm screen has been left, so the next row tap
     * or Add works again. The first resume after onCreateView waits 100 ms before building the
     * views; later resumes post the rebuild at once.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        mSetAlarm = true;

        if (mIsFirstIn) {
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_INIT_VIEWS, 100L);
        } else {
            mHandler.sendEmptyMessage(MSG_DELAY_INIT_VIEWS);
        }

        super.onResume();
        NearMeStatistics.onResume(getActivity());
    }

    /* ContentObserver for handling alarm states data update */
    private ContentObserver mAlarmsStateObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Example: three provider changes 100 ms apart lead to a single updateLayout 300 ms
            // after the last one.
            Log.i(TAG, "mAlarmsStateObserver " + "onChange selfChange: " + selfChange);

            // Coalesce bursts of changes into one delayed layout update
            super.onChange(selfChange);
            mHandler.removeMessages(MSG_UPDATE_LAYOUT);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LAYOUT, UPDATE_LAYOUT_DURATION);
        }
    };

    /**
     * Teardown runs under mLock so a pending layout message cannot work on the cursor halfway
     * through. The adapter is detached before the cursor is closed, and any exception from
     * unregistering is logged instead of thrown.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        synchronized (mLock) {
            super.onDestroy();
            ToastMaster.cancelToast();

            if (mCursor != null) {
                mAlarmsList.setAdapter(null);
                mCursor.close();
                mCursor = null;
            }

            if (mHandlerThread != null) {
                mHandlerThread.quit();
            }

            try {
                getActivity().unregisterReceiver(mReceiver);
                getActivity().getContentResolver().unregisterContentObserver(mAlarmsStateObserver);
            } catch (Exception e) {
                Log.w(TAG, "unregisterReceiver:" + e.toString());
            }
        }
    }

    /**
     * In selection mode a tap toggles that row's mSelected flag and rebinds the rows; otherwise it
     * opens SetAlarm for the tapped alarm.
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.i(TAG, "onItemClick,pos " + pos + ",id " + id);
        if (mCursor == null || mCursor.getCount() == 0) {
            Log.v(TAG, "onItemClick() returned before startActivity");
            return;
        }

        Log.v(TAG, "mSelected: " + mSelected);

        // Position 0 is the header row added in InflateStubLayout.
        if (pos == 0) {
            // The first be Header item
            return;
        }

        if (mAlarmMarkState) { // Mark the selected check box
            if (mSelected == null) {
                return;
            }
            // Same header offset as the swipe listener, for example position 2 maps to
            // mSelected[1].
            int pos_ext = pos - mAlarmsList.getHeaderViewsCount();
            CheckBox cb = (CheckBox) parent
                    .findViewById(R.id.select_check_box);
            cb.setChecked(!cb.isChecked());

            if (pos_ext >= 0 && pos_ext < mSelected.length) {
                mSelected[pos_ext] = mSelected[pos_ext] ? false : true;
            }

            updateActionModeMenuBar();

            // Right after a long-press entry (mEntryMarkState true, entered not by the menu) the
            // slide-in flag is kept, so the rebind below still animates the checkboxes in. Menu
            // entry and every later tap clear it.
            if (!mEntryMarkState || mEntryMarkByMenu) {
                mCheckBoxRightInEnable = false;
                mMenuBar.invalidateOptionMenuBar();
            }

            mEntryMarkState = false;
            mEntryMarkByMenu = false;

            // bindView sets each checkbox from mSelected, so this rebind brings every row's box
            // into line with the array.
            mAdapter.notifyDataSetChanged();
            return;
        } else { // To setting alarm interface
            // mSetAlarm stops a second quick tap from starting SetAlarm twice; onResume sets it
            // again.
            if (mSetAlarm) {
                mSetAlarm = false;
                Intent intent = new Intent(getActivity(), SetAlarm.class);
                // The row id is the alarm's _id from the cursor, passed as an int extra.
                intent.putExtra("alarm_id", (int) id);
                startActivity(intent);
                getActivity().overridePendingTransition(201982978,
                        201982981);
            }
        }
    }

    /**
     * Counts selected rows to set the subtitle, for example 2 of 5 gives "2/5". Delete is enabled
     * only for a count above 0, and the mark icon and mIsMarkAll change only when every row is
     * selected; onActionItemClicked reads mIsMarkAll to choose between mark all and mark none.
     */
    private void updateActionModeMenuBar() {
        // Update the subtitle and the menu items after the selection changed.
        int count = 0;
        for (int i = 0; i < mSelected.length; ++i) {
            if (mSelected[i]) {
                ++count;
            }
        }
        mActionMode.setSubtitle(count + "/" + mSelected.length);
        if (count == 0) {
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_alarmclock, false);
            mMarkItem.setIcon(201850947);
            mIsMarkAll = false;
        } else {
            if (count == mSelected.length) {
                mMarkItem.setIcon(201850948);
                mIsMarkAll = true;
            } else {
                mMarkItem.setIcon(201850947);
                mIsMarkAll = false;
            }
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_alarmclock, true);
        }
    }

    /**
     * Expects mCursor to be set, so it can only run after updateLayout has queried. At
     * MAX_ALARM_COUNT rows or while a SetAlarm launch is pending it does nothing.
     */
    public void addAlarmClock() {
        Log.i(TAG, "addAlarmClock");
        int count = mCursor.getCount();
        Log.d(TAG, "count: " + count
                + " mSetAlarm: " + mSetAlarm);
        if (count >= MAX_ALARM_COUNT || !mSetAlarm) {
            return;
        }

        mSetAlarm = false;
        Intent intent = new Intent(getActivity(), SetAlarm.class);
        intent.putExtra(ADD_ALARM, true);
        startActivity(intent);
        getActivity().overridePendingTransition(201981956, 201981959);
    }

    /**
     * Menu entry into selection mode; mEntryMarkByMenu makes the delete item start disabled, since
     * no row is selected yet.
     */
    public void onAlarmDelete() {
        Log.i(TAG, "onAlarmDelete");
        if (mAdapter.getCursor() != null && mAdapter.getCursor().getCount() > 0) {
            mEntryMarkByMenu = true;
            initMenuItemBeforeActionMode();
            mOppoMultiSelectHelper.startActionMode(AlarmClockFragment.this);
            mActionMode = mOppoMultiSelectHelper.getActionMode();
        }
    }

    /**
     * Returns null when the fragment is detached; otherwise a new cursor from Alarms, which the
     * caller must close.
     */
    protected Cursor getCursor() {
        Cursor result;
        if (getActivity() == null || !isAdded()) {
            Log
                    .d(TAG,
                            "gwb getCursor(): getActivity() == null || !isAdded()"
                                    + " ---> "
                                    + (getActivity() == null || !isAdded()));
            return null;
        } else {
            result = Alarms.getAlarmsEnableOrderCursor(getActivity().getContentResolver());
        }
        return result;
    }

    /**
     * Works in two passes over the adapter cursor, so mSelected[i] must still match cursor row i:
     * first every selected alarm is disabled, then its row is deleted and its snooze cleared.
     * Finishing the ActionMode then runs onDestroyActionMode, which calls updateLayout to
     * re-query.
     */
    public void deleteSelected() {
        Log.i(TAG, "deleteSelected");
        int alarm_id = -1;
        ContentResolver cr = getActivity().getContentResolver();
        Cursor c = mAdapter.getCursor();
        if (c.getCount() != 0) {
            for (int i = 0; i < mSelected.length; ++i) {
                if (mSelected[i]) {
                    c.moveToPosition(i);
                    alarm_id = c.getInt(Alarm.Columns.ALARM_ID_INDEX);
                    Alarms.enableAlarm(getActivity(), alarm_id, false);
                }
            }

            for (int i = 0; i < mSelected.length; ++i) {
                if (mSelected[i]) {
                    c.moveToPosition(i);
                    alarm_id = c.getInt(Alarm.Columns.ALARM_ID_INDEX);
                    cr.delete(Alarm.Columns.CONTENT_URI, "_id=" + alarm_id, null);
                    Alarms.disableSnoozeAlert(getActivity(), alarm_id);
                }
            }
            mIsMarkAll = false;
            mActionMode.finish();
        }
    }

    /**
     * Selects every row, for example 4 alarms gives the subtitle "4/4", and enables delete.
     */
    private void markAll(ActionMode mode) {
        Log.i(TAG, "markAll");
        int length = mSelected.length;
        for (int i = 0; i < length; ++i) {
            mSelected[i] = true;
        }
        mode.setSubtitle(length + "/" + length);
        mIsMarkAll = true;
        mMenuBar.setMenuItemEnabled(R.id.menu_delect_alarmclock, true);
        mCheckBoxRightInEnable = false;
        mAdapter.notifyDataSetChanged();
        mMenuBar.invalidateOptionMenuBar();
    }

    /**
     * Clears every selection, shows "0/n" and disables delete.
     */
    private void markNone(ActionMode mode) {
        Log.i(TAG, "markNone");
        int length = mSelected.length;
        for (int i = 0; i < length; ++i) {
            mSelected[i] = false;
        }
        mode.setSubtitle("0/" + length);
        mIsMarkAll = false;
        mMenuBar.setMenuItemEnabled(R.id.menu_delect_alarmclock, false);
        mCheckBoxRightInEnable = false;
        mAdapter.notifyDataSetChanged();
        mMenuBar.invalidateOptionMenuBar();
    }

    /**
     * The mark item alternates between mark all and mark none, based on mIsMarkAll.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_mark:
            if (!mIsMarkAll) {
                markAll(mode);
                item.setIcon(201850948);
            } else {
                markNone(mode);
                item.setIcon(201850947);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Sizes mSelected to the current row count with nothing selected, for example 4 alarms gives
     * "0/4". Without a cursor the subtitle is "0/0" and mSelected is left as it was.
     */
    private void updateListLayout(ActionMode mode) {
        if (mCursor == null) {
            mode.setSubtitle("0/0");
        } else {
            mSelected = new boolean[mCursor.getCount()];
            for (int i = 0; i < mSelected.length; ++i) {
                mSelected[i] = false;
            }
            mode.setSubtitle("0/" + mSelected.length);
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_alarmclock, false);
            isSelected = true;
        }
    }

    /**
     * Swaps the normal menu items for the delete item. Long-press entry enables delete at once,
     * since the pressed row is about to be selected; menu entry starts it disabled.
     */
    private void initMenuItemBeforeActionMode() {
        mMenuBar.setMenuItemVisible(R.id.menu_add_clock, false);
        mMenuBar.setMenuItemVisible(R.id.menu_mark_alarmclock, false);
        mMenuBar.setMenuItemVisible(R.id.menu_common_set, false);
        mMenuBar.setMenuItemVisible(R.id.menu_delect_alarmclock, true);
        if (mEntryMarkByMenu) {
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_alarmclock, false);
        } else {
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_alarmclock, true);
        }
    }

    /**
     * Sets the entry and slide-in flags and the static mark flag before the rebind, so rows show
     * their checkboxes with the slide-in animation. The mark item is then looked up and mSelected
     * created for this session.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.i(TAG, "onCreateActionMode");
        mEntryMarkState = true;
        mCheckBoxRightInEnable = true;
        mAlarmMarkState = true;

        mAdapter.notifyDataSetChanged();

        mode.setTitle(R.string.select_alarmclock);
        getActivity().getMenuInflater().inflate(R.menu.oppo_menu_mark, menu);
        mMarkItem = menu.findItem(R.id.menu_mark);

        updateListLayout(mode);
        return true;
    }

    /**
     * Leaves selection mode with the slide-out flag set, so the rebind animates checkboxes away
     * (bindView clears the flag at the last row). It restores the normal menu items and re-queries
     * through updateLayout.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.i(TAG, "onDestroyActionMode");
        mAlarmMarkState = false;
        mEntryMarkState = false;
        mEntryMarkByMenu = false;
        mCheckBoxRightInEnable = false;
        mCheckBoxRightOutEnable = true;

        mAdapter.notifyDataSetChanged();

        mMenuBar.setMenuItemVisible(R.id.menu_add_clock, true);
        mMenuBar.setMenuItemVisible(R.id.menu_mark_alarmclock, true);
        mMenuBar.setMenuItemVisible(R.id.menu_common_set, true);
        mMenuBar.setMenuItemVisible(R.id.menu_delect_alarmclock, false);

        updateLayout();

        mMenuBar.invalidateOptionMenuBar();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    private MenuItem mMarkItem;

    private ActionMode mActionMode = null;

    private boolean mEntryMarkState = false;
    private boolean mEntryMarkByMenu = false;
    private boolean mCheckBoxRightInEnable = false;
    private boolean mCheckBoxRightOutEnable = false;

    private boolean mIsMarkAll = false;

    /**
     * Registers the menu bar when this page becomes the current one, and replays the empty
     * animation if there are no alarms.
     */
    @Override
    public void onFragmentSelected() {
        if (mMenuBar != null) {
            mMenuBar.requestFocus();
            mMenuBar.register();
        }
        Log.d(TAG, "gwb onFragmentSelected 0. ");
        if (mEmptyBottle != null) {
            if (mCursor != null && mCursor.getCount() == 0) {
                Log.d(TAG, "gwb startAnim 0. ");
                mEmptyBottle.startAnim();
            }
        }
    }

    @Override
    public void onFragmentUnselected() {
        if (mMenuBar != null) {
            mMenuBar.unRegister();
        }
    }

    public OppoListView getListView() {
        return mAlarmsList;
    }

    // Private class to handle the views
    public class AlarmItemAdapter extends CursorAdapter {
        /**
         * Tracks the cursor last passed to changeCursor; getCount and getView use it to detect the
         * empty case.
         */
        private Cursor mCursor;
        private Context mContext;

        public AlarmItemAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            mCursor = cursor;
            mContext = context;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
            mCursor = cursor;
        }

        /**
         * Example: a null or empty cursor gives 1, for the placeholder row, and 3 rows give 3.
         */
        @Override
        public int getCount() {
            // Add 1 for the blank view to handle the occupied-line problem
            return (mCursor == null || mCursor.getCount() == 0) ? 1 :
                                        mCursor.getCount();
        }

        /**
         * The single placeholder row is a disabled empty view; every real row goes through
         * CursorAdapter's newView and bindView.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView()");
            View view;
            if (getCount() == 1 && (mCursor == null || mCursor.getCount() == 0)) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(R.layout.alarmclock_adapter_empty_view, null);
                view.setEnabled(false);
            } else {
                view = super.getView(position, convertView, parent);
            }
            return view;
        }

        /**
         * Inflates a row, sets its AM/PM labels and stores the switch and checkbox as view tags so
         * bindView can fetch them without searching the view tree.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Log.d(TAG, "newView cursor.getPosition(): " + cursor.getPosition());
            View ret = mFactory.inflate(R.layout.alarm_time, parent, false);

            TextView tv = (TextView) ret.findViewById(R.id.am);
            tv.setText(mAm);
            tv = (TextView) ret.findViewById(R.id.pm);
            tv.setText(mPm);

            DigitalClock digitalClock = (DigitalClock) ret.findViewById(R.id.digitalClock);
            digitalClock.setLive(false);
            OppoSwitch onButton = (OppoSwitch) ret.findViewById(R.id.alarmButton);
            CheckBox onButton_check = (CheckBox) ret.findViewById(R.id.select_check_box);

            // Tag the view, in order to bindView.
            ret.setTag(R.id.alarmButton, onButton);
            ret.setTag(R.id.select_check_box, onButton_check);
            return ret;
        }

        /**
         * Rows at position MAX_ALARM_COUNT or later are left unbound because mAlarmChecked has no
         * slot for them. In selection mode the checkbox replaces the switch; right after selection
         * mode the checkbox slides out; otherwise initButton shows the switch.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Log.d(TAG, "bindView");
            final int cursorPosition = cursor.getPosition();
            if (cursorPosition < 0 || cursorPosition >= MAX_ALARM_COUNT) {
                return;
            }
            final Alarm alarm = new Alarm(cursor);

            OppoSwitch onButton = (OppoSwitch) view.getTag(R.id.alarmButton);
            CheckBox onButton_check = (CheckBox) view.getTag(R.id.select_check_box);

            if (mAlarmMarkState) {
                Log.d(TAG, "bindView mCheckBoxRightInEnable: "
                        + mCheckBoxRightInEnable);
                // Slides in only for a checkbox not already visible, so a rebind during selection
                // does not replay the animation.
                if (mCheckBoxRightInEnable && onButton_check.getVisibility() != View.VISIBLE) {
                    mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper
                            .makeRightIn(mContext, onButton_check));
                }
                onButton_check.setVisibility(View.VISIBLE);
                onButton.setVisibility(View.GONE);
                onButton_check.setClickable(false);
                if (isSelected) {
                    // Rows added after mSelected was sized have no flag, so they return before the
                    // clock and label are filled in.
                    if (cursor.getPosition() >= mSelected.length) {
                        return;
                    }
                    onButton_check.setChecked(mSelected[cursor.getPosition()]);
                }
            } else {
                Log.d(TAG, "bindView mCheckBoxRightOutEnable: "
                        + mCheckBoxRightOutEnable);
                if (mCheckBoxRightOutEnable) {

                    // The flag is cleared when the last row is bound, so each row plays the
                    // slide-out once per exit from selection mode.
                    if (cursorPosition == (mCursor.getCount() - 1)) {
                        mCheckBoxRightOutEnable = false;
                    }
                    onButton.setVisibility(View.GONE);
                    onButton_check.setVisibility(View.VISIBLE);
                    mOppoMultiSelectHelper.startRightAnimation(OppoMultiSelectHelper
                            .makeRightOut(mContext, onButton_check));
                } else {
                    initButton(onButton, onButton_check, cursorPosition, alarm);
                }

            }
            // Set the repeat text or leave it blank if it does not repeat.
            DigitalClock digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);

            if (digitalClock != null) {
                // Only hour and minute are set, which is all the clock needs to display the alarm
                // time.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, alarm.hour);
                c.set(Calendar.MINUTE, alarm.minutes);
                digitalClock.updateTime(c);

                TextView daysOfWeekView = (TextView) digitalClock.findViewById(R.id.daysOfWeek);
                final String daysOfWeekStr = alarm.daysOfWeek.toString(
                        AlarmClockFragment.this.getActivity(), true);
                // An alarm with no repeat days gives an empty string, and the days line is hidden.
                if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
                    daysOfWeekView.setText(daysOfWeekStr);
                    daysOfWeekView.setVisibility(View.VISIBLE);
                } else {
                    daysOfWeekView.setVisibility(View.GONE);
                }

                final TextView labelView = (TextView) digitalClock.findViewById(R.id.label);
                if (alarm.label != null && alarm.label.length() != 0) {
                    // A label that matches a default name shows the localized entry; any other
                    // label is shown as stored.
                    int curDefaultNameId = ClockUtils.getDefaultAlarmNameId(
                            AlarmClockFragment.this.getActivity(), alarm.label);
                    labelView
                            .setText(curDefaultNameId >= 0 ?
                                    mDefaultAlarmNames[curDefaultNameId] : alarm.label);
                    labelView.setVisibility(View.VISIBLE);
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the switch with the alarm's saved state. The listener is removed before setChecked
         * so that restoring a recycled row's state does not count as a user toggle.
         */
        private void initButton(OppoSwitch onButton, CheckBox onButton_check,
                final int cursorPosition, final Alarm alarm) {
            if (onButton_check == null || onButton == null) {
                return;
            }
            onButton_check.setVisibility(View.GONE);
            onButton.setVisibility(View.VISIBLE);
            onButton.setOnCheckedChangeListener(null);
            onButton.setChecked(mAlarmChecked[cursorPosition]);
            onButton.setTag(cursorPosition); // read back in the listener below
            onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View toggle) {

                }
            });

            onButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton toggle, boolean checked) {
                    final int mark = checked ? 1 : 0;
                    int checkPosition = (Integer) toggle.getTag();
                    // The new state is stored locally at once so later rebinds show it, and the
                    // provider update goes to the background thread with arg1 1 for on and 0 for
                    // off.
                    mAlarmChecked[checkPosition] = checked;
                        Message msg = Message.obtain(mAlarmHandler,
                                NEW_ALARM, mark, -1, alarm);
                        mAlarmHandler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * One selection flag per cursor row, created when selection mode starts; a row's index is its
     * list position minus the header count.
     */
    private boolean mSelected[];

    /**
     * Handler on mHandlerThread's looper: it writes the enabled state to the provider and
     * recomputes the header there, and the header text itself is posted back to mHandler.
     */
    private class AlarmHandler extends Handler {
        private Context mContext;

        public AlarmHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NEW_ALARM: {
                Log.d(TAG, "Handle the message" + msg);
                Alarm alarm = (Alarm) msg.obj;
                final boolean markSwitch = msg.arg1 == 1;
                Alarms.enableAlarm(getActivity(), alarm.id,
                        markSwitch);
                setNearestAlarmTimeText();
                break;
            }
            default:
                break;
            }
        }
    }
}
