/*
 * Shows the world-clock page: a map clock view, a local-date line and a draggable list of the
 * cities whose provider row has flag = 1, ordered by pos. onCreateView inflates a light shell,
 * registers a time and locale receiver, and posts a delayed message. InflateStubLayout then builds
 * the real layout, wires the option menu bar and adapter, and runs startQuery, which swaps a fresh
 * cursor into GlobalCityAdapter. A multi-select action mode, entered by menu or long press, tracks
 * picks in mSelected, indexed like cursor rows, and deleteSelected clears their flag. The static
 * mGlobalTimeMarkState tells the touch listener, adapter, receiver and click handlers whether that
 * mode is active.
 */
package com.oppo.alarmclock.globaltime;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.oppo.alarmclock.OnFragmentPageStateChanged;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alien.CountryHelperFactory;
import com.oppo.alarmclock.utils.ClockNearMeCSUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.alarmclock.view.OppoDragListView;
import com.oppo.statistics.NearMeStatistics;
import com.oppo.util.OppoMultiSelectHelper;
import com.oppo.widget.OppoEmptyBottle;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles item clicks on the city list, the action-mode callbacks for the mark state, and the page
 * select and unselect callbacks.
 */
public class GlobalTimeFragment extends Fragment implements
        AdapterView.OnItemClickListener, ActionMode.Callback, OnFragmentPageStateChanged {
    private static final String TAG = "ClockTAG GlobalTimeFragment";
    /**
     * Upper bound on shown cities: the add menu item is enabled only while the cursor holds fewer
     * rows, and addCityFunction refuses to open the add screen at 24 or more.
     */
    public static final int MAX_CITY_NUM = 24;

    /**
     * The what value of the delayed message that makes mHandler call InflateStubLayout, posted 300
     * ms after onCreateView.
     */
    private static final int INFLATE_STUB = 81;
    private View mView;
    /**
     * Static, so it is shared by every instance; set true in onCreateView and false once the stub
     * has been inflated, after which onResume runs InflateStubLayout itself.
     */
    private static boolean mIsFirstIn = true;

    /**
     * SimpleDateFormat patterns; the plain names use the 24-hour HH and the _12 names use the
     * 12-hour hh with the a marker, so a Tuesday, March 5 at 14:07 formats as 3/5(Tue) 14:07 or
     * 3/5(Tue) PM 02:07 in an English locale.
     */
    static final String Pattren                ="M/d(E) HH:mm",
                        TimePattren            ="HH:mm",
                        PattrenSmall           ="M/d(E)";
    static final String Pattren_12             ="M/d(E) a hh:mm",
                        TimePattren_12         ="hh:mm a",
                        PattrenSmall_12        ="M/d(E) a hh:mm",
                        TimePattrenSmall       ="HH:mm",
                        TimePattrenSmall_12    ="hh:mm a";
    static final String uTimePattren_12        ="hh:mm a",
                        uTimePattren           ="HH:mm";

    /**
     * Created in InflateStubLayout; startQuery, the action-mode callbacks and the animation
     * listener use it, so they depend on that method having run first.
     */
    public GlobalCityAdapter mAdapter;
    private OppoEmptyBottle mEmptyBottle; // 空的瓶子
    private OppoMultiSelectHelper mOppoMultiSelectHelper;
    private OppoOptionMenuBar mMenuBar;
    private MenuItem mMarkItem;

    private boolean mInited = false;
    /**
     * Day of month seen by the previous updateLayout call and by the current one; a difference
     * means the date rolled over.
     */
    private int mPreData, mCurData;
    private TextView mLocalDate;
    private String mLocalTimeText;
    /**
     * Owned by this fragment: startQuery closes the previous cursor before querying again, and
     * onDestroy closes the last one.
     */
    private Cursor mAddedCityCursor;
    private OppoGlobalClockView mOppoGlobalClockView;

    private OppoDragListView mCityList;
    /**
     * Static guard against launching the add-city screen twice; addCity clears it, and onResume or
     * onFragmentSelected set it again.
     */
    private static boolean bCanGotoAddCity = true;
    SimpleDateFormat mDateFormat = new SimpleDateFormat();

    SimpleDateFormat mDateFormatSmall;
    /**
     * Display density, read once in initViews; itemHeight of 106 times this gives the divider item
     * height in pixels, so at density 2.0 the list gets 212.
     */
    private float mScale = 0.0f;
    private float itemHeight = 106f;

    /**
     * Set once updateListLayout has sized mSelected, after which bindView takes the check states
     * from that array.
     */
    private boolean isSelected;
    /**
     * One flag per cursor row, in the cursor's pos order; rebuilt all false each time the action
     * mode is created, so its length equals the row count at that moment.
     */
    private boolean[] mSelected;
    private ActionMode mActionMode = null;
    /**
     * Static and public, shared with the root touch listener, the adapter and the broadcast
     * receiver; onCreateActionMode sets it and onDestroyActionMode clears it.
     */
    public static boolean mGlobalTimeMarkState = false; // 是否进入删除模式的标江
    /**
     * True from action-mode creation until the first item click, which lets onItemClick tell the
     * click that follows a long press apart from later taps.
     */
    private boolean mEntryMarkState = false;
    private boolean mEntryMarkByMenu = false;  // 是否是通过菜单进入标记模式
    /**
     * Tell bindView to play the check boxes' slide-in animation when entering the mode, or the
     * slide-out one when leaving it; the multi-select helper's animation-end listener resets both.
     */
    private boolean mCheckBoxRightInEnable = false;
    private boolean mCheckBoxRightOutEnable = false;
    /**
     * Mirrors whether every row is checked, and decides whether the mark action selects all or
     * clears all.
     */
    private boolean mIsMarkAll = false;
    private static final int CITY_GLOBAL = 1;  // 在城市列表中添加城市
    public static final int DELETE_CITY = 2;
    public int mNowCityOffest;
    private static final int DELETE_SELLECTED_GLOBALTIME_DIALOG = 4;

    public static int msInMinute = 60000;   // 1分钟
    private long mLastTime = 0L; // 用于双击检测

    /**
     * Re-reads the shown cities and hands the new cursor to the adapter. The old cursor is closed
     * first, so nothing may read it afterwards. Callers such as updateListLayout and
     * onDestroyActionMode read mAddedCityCursor's count right after this call.
     */
    private void startQuery() {
        Log.i(TAG, "startQuery");

        if (mAddedCityCursor != null) {
            mAddedCityCursor.close();
            mAddedCityCursor = null;
        }
        // 获取游标
        mAddedCityCursor = getActivity().getContentResolver().query(
                Global.Columns.CONTENT_URI,
                Global.Columns.GLOBALTIME_QUERY_COLUMNS, "flag = 1", null,
                "pos ASC");

        if (mAddedCityCursor != null) {
            Log.i(TAG, "mAddedCityCursor getCount:" + mAddedCityCursor.getCount());
            // The adapter overrides changeCursor to keep its own reference to the cursor, which
            // getCount and getView check for emptiness.
            mAdapter.changeCursor(mAddedCityCursor);
            mAdapter.notifyDataSetChanged();
        }
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the shell layout is built here; the stub holding the list and the menu bar is
        // inflated later by InflateStubLayout.
        Log.i(TAG, "onCreateView");
        // Init global time layout.
        mView = inflater.inflate(R.layout.global_time2, container, false);

        // If first into screen, init stub layout data.
        mIsFirstIn = true;
        // Returning the mark state from the root view's touch listener consumes touches that reach
        // the root while the action mode is active.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return GlobalTimeFragment.mGlobalTimeMarkState; // 判断是否在标记态
            }
        });

        // A null mSelected means no action mode has been created on this instance, so the shared
        // static mark flag is cleared for it.
        if (mSelected == null) {
            GlobalTimeFragment.mGlobalTimeMarkState = false;
        }
        // 设置当前时间
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // 设置独立阿拉伯数字.
        mLocalTimeText = getActivity().getResources()
                .getString(R.string.local_time)
                + " "
                + convertTimeToString(c.get(Calendar.MONTH) + 1)
                + "/"
                + convertTimeToString(c.get(Calendar.DAY_OF_MONTH));
        // The first string, the label plus a zero-padded month/day, is passed to getLocalDate
        // along with the calendar, and whatever it returns follows the local_time label in the
        // final text.
        mLocalTimeText = getActivity().getResources()
                .getString(R.string.local_time)
                + " "
                + CountryHelperFactory.getInstance(getActivity()).getLocalDate(c, mLocalTimeText);

        // Time ticks, clock changes and time-zone changes call updateLayout through
        // mIntentReceiver, while a locale change ends the action mode instead. The receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        // 每分钟变化的时候接收广播
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // 日期变化的时候接收广播
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getActivity().registerReceiver(mIntentReceiver, filter, null, null);
        // The stub is inflated 300 ms later through mHandler, so this method returns before the
        // heavier list layout is built.
        mHandler.sendEmptyMessageDelayed(INFLATE_STUB, 300);

        return mView;
    }

    /**
     * Builds the zero-padded month/day, so March 5 gives 03/05, lets getLocalDate turn it into the
     * shown date, and prefixes the local_date label. mLocalDate is null until initViews has run,
     * and then only the field is updated.
     */
    private void setLocalTimeText() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        mLocalTimeText = convertTimeToString(calendar.get(Calendar.MONTH) + 1)
                    + "/"
                    + convertTimeToString(calendar.get(Calendar.DAY_OF_MONTH));
        mLocalTimeText = getActivity().getResources()
                    .getString(R.string.local_date)
                    + " "
                    + CountryHelperFactory.getInstance(getActivity()).getLocalDate(calendar, mLocalTimeText);
        if (mLocalDate != null) {
            mLocalDate.setText(mLocalTimeText);
        }
    }

    /**
     * Builds the list part of the page. It is called from the delayed message, from onResume and
     * from onConfigurationChanged, so it can run more than once, and it returns early when the
     * fragment is detached or onCreateView has not run yet.
     */
    private void InflateStubLayout() {
        if (getActivity() == null || !isAdded() || mView == null) {
            return ;
        }
        ViewStub stub = (ViewStub) mView.findViewById(R.id.oppo_globaltime_stub);
        // After the first inflate the stub is removed from the hierarchy and findViewById returns
        // null, so later calls only log and reuse the views already present.
        if (stub != null) {
            stub.inflate();
        } else {
            Log.w(TAG, "InflateStubLayout(), stub.inflate() error, stub is null, mIsFirstIn = " + mIsFirstIn);
        }

        mIsFirstIn = false;

        // All remaining setup, including initViews, the menu bar and the adapter, sits inside the
        // null check on this view, so nothing is wired when it is missing.
        mEmptyBottle = (OppoEmptyBottle) mView.findViewById(R.id.bottle);
        // 空列表显示
        if (mEmptyBottle != null) {
            // 空的文字显示
            mEmptyBottle.setMessage(R.string.no_city);

        // initViews
        initViews();
        // Runs after initViews so mLocalDate exists when the text is set.
        setLocalTimeText();
        // 创建工具条
        mMenuBar = (OppoOptionMenuBar) mView.findViewById(R.id.oppo_globaltime_option_menu_bar);
        
        if(mMenuBar != null) {
        	// The menu bar is given the add, mark, resort and delete items; the helper built on it
        	// drives the check-box slide animations and the action mode.
        	mMenuBar.setMenuItems(R.menu.oppo_menu_globaltime, 1);
            mOppoMultiSelectHelper = new OppoMultiSelectHelper(getActivity(), mMenuBar);
            // When the slide animations end, both animation flags are cleared and the list
            // rebinds, so rows settle into their final shown or hidden state.
            mOppoMultiSelectHelper.setOnAnimationsEndListener(
                                new OppoMultiSelectHelper.OnAnimationsEndListener() {
    
                                    @Override
                                    public void onAnimationsEnd() {
                                        Log.i(TAG, "mOppoMultiSelectHelper onAnimationsEnd");
                                        mCheckBoxRightInEnable = false;
                                        mCheckBoxRightOutEnable = false;
                                        mAdapter.notifyDataSetChanged(); // 刷新列表
                                    }
                                });
    
            mMenuBar.setOnOptionsItemSelectedListener(
                    new OppoOptionMenuBar.OnOptionsItemSelectedListener() {
    
                        @Override
                        public boolean onOptionsItemSelected(OppoMenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_add_globaltime:
                                    NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_GLOBAL_ADD_MENU);
                                    long cur_sys_time = System.currentTimeMillis();
                                    // Ignores a second add press within 100 ms of the last one;
                                    // mLastTime is reset to 0 in onPause.
                                    if (cur_sys_time - mLastTime > 100) {
                                        mLastTime = cur_sys_time;
                                        addCityFunction();
                                    }
                                    break;
        
                                case R.id.menu_mark_globaltime:
                                    NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_GLOBAL_DELETE_MENU);
                                    onCityDelete();
                                    break;
        
                                case R.id.menu_resort_city:
                                    NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_GLOBAL_RESORT_MENU);
                                    onResort();
                                    break;

                                case R.id.menu_delect_globaltime:
                                    // The confirmation dialog is shown by the host activity; the
                                    // deletion itself happens in deleteSelected.
                                    getActivity().showDialog(DELETE_SELLECTED_GLOBALTIME_DIALOG);
                                    break;
        
                                default:
                                    break;
                            }
        
                            return true;
                        }
                    }); // setOnOptionsItemSelectedListener
    
            // Since InflateStubLayout can run again while the action mode is active, item
            // visibility is set to match the current mark state.
            if (GlobalTimeFragment.mGlobalTimeMarkState) {
                // 进入标记态
                mMenuBar.setMenuItemVisible(R.id.menu_add_globaltime, false);
                mMenuBar.setMenuItemVisible(R.id.menu_mark_globaltime, false);
                mMenuBar.setMenuItemVisible(R.id.menu_resort_city, false);
                mMenuBar.setMenuItemVisible(R.id.menu_delect_globaltime, true);
            } else {
                mMenuBar.setMenuItemVisible(R.id.menu_add_globaltime, true);
                mMenuBar.setMenuItemVisible(R.id.menu_mark_globaltime, true);
                mMenuBar.setMenuItemVisible(R.id.menu_resort_city, true);
                mMenuBar.setMenuItemVisible(R.id.menu_delect_globaltime, false);
            }
        
            mMenuBar.invalidateOptionMenuBar();
    
            // 列表显示
            mAdapter = new GlobalCityAdapter(getActivity(),
                            R.layout.global_city_layout, mAddedCityCursor);
    
            // The adapter starts with whatever cursor exists, possibly null, and startQuery then
            // supplies a fresh one.
            if(mCityList != null) {
                mCityList.setAdapter(mAdapter);
                startQuery();

                // With 24 or more cities the add item is disabled; with none, mark and resort are
                // disabled and the animated empty bottle replaces the list.
                if (mAddedCityCursor != null) {
                    if (mAddedCityCursor.getCount() < MAX_CITY_NUM) {
                        mMenuBar.setMenuItemEnabled(R.id.menu_add_globaltime, true);
                    } else {
                        mMenuBar.setMenuItemEnabled(R.id.menu_add_globaltime, false);
                    }
        
                    if (mAddedCityCursor.getCount() == 0) {
                        mMenuBar.setMenuItemEnabled(R.id.menu_mark_globaltime, false);
                        mMenuBar.setMenuItemEnabled(R.id.menu_resort_city, false);
        
                        // 没有数据显示清空瓶子
                        mCityList.setVisibility(View.GONE);
                        mEmptyBottle.setVisibility(View.VISIBLE);
        
                        mEmptyBottle.startAnim();
        
                    } else {
                        mMenuBar.setMenuItemEnabled(R.id.menu_mark_globaltime, true);
                        mMenuBar.setMenuItemEnabled(R.id.menu_resort_city, true);
        
                        mEmptyBottle.setVisibility(View.GONE);
                        // 有数据显示城市列表
                        mCityList.setVisibility(View.VISIBLE);
                    }
        
                    mMenuBar.invalidateOptionMenuBar();
                }
            }
        }
        }
    }

    // 在这里加载整个xml视图
    private void initViews() {
        // 世界地图时钟视图
        mOppoGlobalClockView = (OppoGlobalClockView) mView.findViewById(R.id.clock_view);
        // 世界城市列表
        mCityList = (OppoDragListView) mView.findViewById(R.id.city_list);
        mLocalDate = (TextView) mView.findViewById(R.id.local_time_text);

        // Drag events on the city list are reported to the map clock view.
        mCityList.setDragListListener(mOppoGlobalClockView);

        // 适配分辨率
        if (mScale == 0 && isAdded()) {
            // Density is read only once, and only while the fragment is attached.
            mScale = getActivity().getResources().getDisplayMetrics().density;
        }

        // 适配分辨率
        mCityList.setDividerItemHeight((int) (itemHeight * mScale));

        mCityList.setVerticalFadingEdgeEnabled(true);
        mCityList.setOnItemClickListener(this);
        // A long press outside the mark state on a non-empty list starts the action mode and then
        // clicks the pressed row, so that row becomes the first checked one; mEntryMarkByMenu
        // stays false, so the delete item is enabled.
        mCityList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v,
                    int position, long id) {

                Log.d(TAG, "onItemLongClick");
                if (!mGlobalTimeMarkState
                        && (mAdapter.getCursor() != null)
                        && (mAdapter.getCursor().getCount() != 0)) {
                    initMenuItemBeforeActionMode();
                    mOppoMultiSelectHelper.startActionMode(GlobalTimeFragment.this);
                    mActionMode = mOppoMultiSelectHelper.getActionMode();
                    mCityList.performItemClick(v, position, id);
                }
                return true;

            }
        });
        // Called as a finger sweeps across rows in the mark state; it flips the row's check box
        // and the flag at position - 1, so position 0 flips no flag, then refreshes the subtitle
        // and the delete item.
        mCityList.setScrollMultiChoiceListener(
                new OppoListView.ScrollMultiChoiceListener() {

            @Override
            public void onItemTouch(int position, View view) {
                Log.d(TAG, "mCityList onItemTouch position: " + position);
                if (view != null && position >= 0) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                    checkBox.setChecked(!checkBox.isChecked());
                    if (position - 1 >= 0) {
                        mSelected[position - 1] = (mSelected[position - 1]) ? false : true;
                    }
                    updateActionModeMenuBar();
                    mMenuBar.invalidateOptionMenuBar();
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Coming back to this screen allows the add screen to be opened again.
        bCanGotoAddCity = true;

        // On the first resume the delayed message does the inflation; later resumes run it
        // directly, which re-queries the cities.
        if(!mIsFirstIn) {
            InflateStubLayout();
        }
        if (mOppoGlobalClockView != null) {
            mOppoGlobalClockView.onResume();
        }
        NearMeStatistics.onResume(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Re-runs the stub setup, the date text and the query, so rows rebind under the new
        // configuration.
        mView.requestLayout();
        InflateStubLayout();
        updateLayout();
        startQuery(); // recall adapter's getView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the last press time means the first add press after resuming is never swallowed
        // by the 100 ms check.
        mLastTime = 0L;
        if (mOppoGlobalClockView != null) {
            mOppoGlobalClockView.onPause();
        }
        NearMeStatistics.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        // The list is detached from the adapter before the cursor is closed, and the receiver
        // registered in onCreateView is unregistered.
        if (mAddedCityCursor != null) {
            mCityList.setAdapter(null);
            mAddedCityCursor.close();
            mAddedCityCursor = null;
        }
        getActivity().unregisterReceiver(mIntentReceiver);
        super.onDestroy();
    }

    /**
     * Only INFLATE_STUB is handled; any other message code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INFLATE_STUB:
                    InflateStubLayout();
                    break;
                default:
                    break;
            }
        }
    };  // 创建处理消息的handler对象.

    // ViewHolder用来设置和取得每个Item中各个视图的引用
    public final class ViewHolder {
        public String city_name;
        public int city_id;
    }

    /**
     * Called on each receiver broadcast other than a locale change, and on configuration changes;
     * the first call only records the day. A later call whose day differs, for example 31 then 1,
     * re-queries so rows rebind, and every call refreshes the local date text.
     */
    private void updateLayout() {
        Log.i(TAG, "updateLayout");
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        if (!mInited) {
            mPreData = c.get(Calendar.DAY_OF_MONTH);
            mInited = true;
        }
        mCurData = c.get(Calendar.DAY_OF_MONTH);
        if (mPreData != mCurData) {
            mPreData = mCurData;
            startQuery(); // recall adapter's getView;
        }

        setLocalTimeText();

    }

    /**
     * Pads single digits with a leading zero: 7 becomes 07, while 12 stays 12.
     */
    private String convertTimeToString(int time) {
        String result = String.valueOf(time);
        if (time < 10) {
            result = "0" + result;
        }
        return result;
    }

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
            // A locale change in the mark state finishes the action mode and broadcasts the app's
            // exit action; outside the mark state it does nothing here. Any other registered
            // action refreshes the date through updateLayout.
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                // 修改语言后，需要重新刷新次时钟列表
                // 暂时重启该DeskClock
                if (GlobalTimeFragment.mGlobalTimeMarkState) { // 如果在标记态，退出时钟主界面
                    mActionMode.finish();
                    Intent exitIntent = new Intent("com.oppo.alarmclock.exit");
                    getActivity().sendBroadcast(exitIntent);
                }
            } else {
                updateLayout();
            }
        }
    };

    /**
     * Opens AddCity with the Addto extra set to CITY_GLOBAL and a custom transition, then blocks
     * further launches until the flag is set again on resume or page selection.
     */
    private void addCity() {
        Log.i(TAG, "addCity bCanGotoAddCity : " + bCanGotoAddCity);
        // 新建一个Activity
        if (bCanGotoAddCity) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddCity.class);
            intent.putExtra("Addto", CITY_GLOBAL);

            startActivity(intent);
            getActivity().overridePendingTransition(201981956,
                    201981959);
            bCanGotoAddCity = false;
        }
    }

    /**
     * Opens the add screen only when a cursor exists and holds fewer than MAX_CITY_NUM rows.
     */
    public void addCityFunction() {
        if (mAddedCityCursor != null
                && mAddedCityCursor.getCount() < MAX_CITY_NUM) {
            addCity();
        }
    }

    /**
     * Entry into the mark state from the menu; mEntryMarkByMenu makes initMenuItemBeforeActionMode
     * disable delete until something is checked.
     */
    public void onCityDelete() {
        Log.i(TAG, "onCityDelete");
        if (mAddedCityCursor != null && mAddedCityCursor.getCount() != 0) {
            mEntryMarkByMenu = true;
            // 进入标记模式
            initMenuItemBeforeActionMode();
            mOppoMultiSelectHelper.startActionMode(this);
            mActionMode = mOppoMultiSelectHelper.getActionMode();
        }
    }

    // 世界时钟调整城市的排列顺序函数
    public void onResort() {
        // The resort screen opens only when at least one city is shown.
        if (mAddedCityCursor != null && mAddedCityCursor.getCount() != 0) {
            // 启动“世界时钟城市重新排列”界面
            Intent intent = new Intent(getActivity(), Resort.class);
            startActivity(intent);
        }
    }

    /**
     * Walks mSelected and, for each true index, moves the adapter cursor to that row and sets the
     * city's flag to 0, which drops it from the flag = 1 query. Index i is taken as cursor
     * position i. Finishing the action mode then re-queries through onDestroyActionMode.
     */
    public void deleteSelected() {
        Log.i(TAG, "deleteSelected");
        ContentResolver cr = getActivity().getContentResolver();
        Cursor c = mAdapter.getCursor();

        // 删除已经选中的城市
        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                c.moveToPosition(i);
                int city_id = c.getInt(Global.Columns.GLOBALTIME_ID_INDEX);
                ContentValues values = new ContentValues();
                values.put("flag", 0);
                cr.update(Global.Columns.CONTENT_URI, values, "_id"
                        + " = " + city_id, null);
            }
        }
        // 退出被marked状态
        mActionMode.finish();
    }

    /**
     * Checks every row, so 5 rows give the subtitle 5/5, enables delete, and rebinds with the
     * slide-in flag off, so the boxes only change state.
     */
    private void markAll(ActionMode mode) {
        int length = mSelected.length;
        // 选中所有栏目
        for (int i = 0; i < length; i++) {
            mSelected[i] = true;
        }

        mode.setSubtitle(length + "/" + length);
        mIsMarkAll = true;
        mMenuBar.setMenuItemEnabled(R.id.menu_delect_globaltime, true);
        mCheckBoxRightInEnable = false;
        mAdapter.notifyDataSetChanged();

        mMenuBar.invalidateOptionMenuBar();
    }

    /**
     * Clears every check, so 5 rows give 0/5, and disables delete.
     */
    private void markNone(ActionMode mode) {
        int length = mSelected.length;
        // 不选中任何栏目，取消所有撩中的Item
        for (int i = 0; i < length; i++) {
            mSelected[i] = false;
        }
        mode.setSubtitle("0/" + length);
        mIsMarkAll = false;
        mMenuBar.setMenuItemEnabled(R.id.menu_delect_globaltime, false);
        mCheckBoxRightInEnable = false;
        mAdapter.notifyDataSetChanged();

        mMenuBar.invalidateOptionMenuBar();
    }

    /*
     * 更新标记下的ListView
     */
    private void updateListLayout(ActionMode mode) {
        // Re-queries first so mSelected is sized to the current row count; with 4 cities it
        // becomes four false flags and the subtitle reads 0/4. A null cursor only shows 0/0 and
        // leaves mSelected as it was.
        Log.i(TAG, "updateListLayout");
        startQuery();

        // 需要知道所有的有效的城市数
        if (mAddedCityCursor == null) {
            mode.setSubtitle("0/0");
        } else {
            mSelected = new boolean[mAddedCityCursor.getCount()];
            for (int i = 0; i < mSelected.length; i++) {
                mSelected[i] = false;
            }
            mode.setSubtitle("0/" + mSelected.length);
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_globaltime, false);
            isSelected = true;
        }
    }

    /**
     * Switches the menu bar to its mark-state items before the action mode starts.
     * updateListLayout, run from onCreateActionMode, disables delete again, so after a long press
     * it is the following item click that re-enables it.
     */
    private void initMenuItemBeforeActionMode() {
        mMenuBar.setMenuItemVisible(R.id.menu_add_globaltime, false);
        mMenuBar.setMenuItemVisible(R.id.menu_mark_globaltime, false);
        mMenuBar.setMenuItemVisible(R.id.menu_resort_city, false);
        mMenuBar.setMenuItemVisible(R.id.menu_delect_globaltime, true);
        if (mEntryMarkByMenu) { // 通过菜单进入删除模式 删除不可用
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_globaltime, false);
        } else {
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_globaltime, true);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The mark action toggles between checking all rows and none, switching between two icon
        // resources to match.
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

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Log.i(TAG, "onCreateActionMode");
        // The shared mark flag is set before the adapter is notified, so rebinding rows shows
        // check boxes and plays the slide-in for boxes still hidden.
        mGlobalTimeMarkState = true;
        mEntryMarkState = true;
        mCheckBoxRightInEnable = true;
        mAdapter.notifyDataSetChanged();
        mode.setTitle(R.string.select_city);
        getActivity().getMenuInflater().inflate(R.menu.oppo_menu_mark, menu);
        mMarkItem = menu.findItem(R.id.menu_mark);
        // updateListLayout re-queries and resets mSelected, so earlier selections never carry into
        // a new action mode.
        updateListLayout(mode);
        mCityList.setNormalMode(mEntryMarkState); // 点击CityList的Item时，是将CheckBox的状态变化
                                                  // 还是Item的选中状态变换
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.i(TAG, "onDestroyActionMode");
        // Clears every mark flag and turns on the slide-out flag, so the next bind hides each
        // check box by animation; bindView clears the slide-out flag at the last row.
        mGlobalTimeMarkState = false;
        mEntryMarkState = false;
        mEntryMarkByMenu = false;
        mCheckBoxRightInEnable = false;
        mCheckBoxRightOutEnable = true;

        mMenuBar.setMenuItemVisible(R.id.menu_add_globaltime, true);
        mMenuBar.setMenuItemVisible(R.id.menu_mark_globaltime, true);
        mMenuBar.setMenuItemVisible(R.id.menu_resort_city, true);
        mMenuBar.setMenuItemVisible(R.id.menu_delect_globaltime, false);

        // The fresh query reflects any flag changes from deleteSelected before the menu items and
        // the empty view are re-evaluated.
        startQuery(); // update city list
        // 列表显示

        if (mAddedCityCursor != null) {
            if (mAddedCityCursor.getCount() < MAX_CITY_NUM) {
                mMenuBar.setMenuItemEnabled(R.id.menu_add_globaltime, true);
            } else {
                mMenuBar.setMenuItemEnabled(R.id.menu_add_globaltime, false);
            }

            if (mAddedCityCursor.getCount() == 0) {
                mMenuBar.setMenuItemEnabled(R.id.menu_mark_globaltime, false);
                mMenuBar.setMenuItemEnabled(R.id.menu_resort_city, false);

                // 没有数据显示清空瓶子
                mCityList.setVisibility(View.GONE);
                mEmptyBottle.setVisibility(View.VISIBLE);
                mEmptyBottle.startAnim();
            } else {
                mMenuBar.setMenuItemEnabled(R.id.menu_mark_globaltime, true);
                mMenuBar.setMenuItemEnabled(R.id.menu_resort_city, true);

                mEmptyBottle.setVisibility(View.GONE);
                // 有数据显示城市列表
                mCityList.setVisibility(View.VISIBLE);
            }
        }

        mMenuBar.invalidateOptionMenuBar();

        mCityList.setNormalMode(mEntryMarkState); // CheckBox改变状态 或者Item的状态被改变

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }


    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.i(TAG, "onItemClick");
        // Clicks matter only in the mark state; outside it, or with no cities, they are ignored.
        if (mAddedCityCursor == null || mAddedCityCursor.getCount() == 0) {
            return;
        }

        if ((mGlobalTimeMarkState == true)) {
            // Converts the list position to a cursor index by removing header rows, so with one
            // header, position 3 maps to index 2. An out-of-range index flips the check box
            // without touching mSelected.
            int pos_ext = pos - mCityList.getHeaderViewsCount();
            final CheckBox cb = (CheckBox) v.findViewById(R.id.check);
            // 为了在用户点击listView的Layout时做出checkbox的状态变换
            cb.setChecked(!cb.isChecked());

            // 当pos是需要改变状态的position时候改变，防止mSelected越界
            if ((pos_ext >= 0) && (pos_ext < mSelected.length)) {
                mSelected[pos_ext] = (mSelected[pos_ext]) ? false : true;
            }
            updateActionModeMenuBar();
            // If the mode was entered from the menu, or from the second click onward, the slide-in
            // flag is cleared here; on the click right after a long press it stays set, because
            // mEntryMarkState is still true and the menu flag is false.
            if (!mEntryMarkState || mEntryMarkByMenu) {
                mCheckBoxRightInEnable = false;
                mMenuBar.invalidateOptionMenuBar();
            }
            // 区分是通过长按还是点击Item进入标记模式
            mEntryMarkState = false;
            mEntryMarkByMenu = false;
            mAdapter.notifyDataSetChanged();
        }
    } // onItemClick

    /**
     * Counts checked flags for the subtitle, so 2 of 5 gives 2/5. None checked disables delete,
     * and all checked sets mIsMarkAll, which makes the next mark action clear everything.
     */
    private void updateActionModeMenuBar() {
        // update sub title
        int count = 0;

        for (int i = 0; i < mSelected.length; i++) {
            if (mSelected[i]) {
                count++;
            }
        }
        mActionMode.setSubtitle(count + "/" + mSelected.length);

        if (count == 0) {
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_globaltime, false);
            mMarkItem.setIcon(201850947);
            mIsMarkAll = false;
        } else {
            // 删除按钮显示正确
            // 设置MarkItem的显示
            if (count == mSelected.length) {
                mMarkItem.setIcon(201850948);
                mIsMarkAll = true;
            } else {
                mMarkItem.setIcon(201850947);
                mIsMarkAll = false;
            }
            mMenuBar.setMenuItemEnabled(R.id.menu_delect_globaltime, true);
        }
    }

    @Override
    public void onFragmentSelected() {
        if (mMenuBar != null) {
            mMenuBar.requestFocus();
            mMenuBar.register();
        }
        Log.d(TAG, "gwb onFragmentSelected 1. ");
        if (mEmptyBottle != null && mAddedCityCursor != null
                && mAddedCityCursor.getCount() == 0) {
            Log.d(TAG, "gwb startAnim 1. ");
            mEmptyBottle.startAnim();
        }

        if (mOppoGlobalClockView != null) {
            mOppoGlobalClockView.onResume();
        }
        bCanGotoAddCity = true;
    }

    @Override
    public void onFragmentUnselected() {
        if (mMenuBar != null) {
            mMenuBar.unRegister();
        }
        if (mOppoGlobalClockView != null) {
            mOppoGlobalClockView.onPause();
        }
    }

    public OppoListView getListView() {
        return mCityList;
    }

    /**
     * Binds each city row from the cursor and reads the fragment's mark state and selection flags.
     * It keeps its own reference to the cursor because getCount and getView need to know whether
     * the list is empty.
     */
    public class GlobalCityAdapter extends ResourceCursorAdapter {
        private Context mContext;
        public GlobalCityAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
            mAdapterCursor = c;
            mContext = context;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
            mAdapterCursor = cursor;
        }

        private Cursor mAdapterCursor;
        /**
         * An empty or null cursor still reports one row, so the list shows a single placeholder
         * view instead of nothing.
         */
        @Override
        public int getCount() {
            // 没有城市时显示一个空视图
            if (mAdapterCursor != null && mAdapterCursor.getCount() != 0) {
                return mAdapterCursor.getCount();
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView()");
            View view;
            if (mAdapterCursor != null && mAdapterCursor.getCount() != 0) {
                view = super.getView(position, convertView, parent);
            } else {
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.globaltime_adapter_empty_view, null);
                // The placeholder is inflated fresh on each call and disabled, so it does not
                // respond to clicks.
                view.setEnabled(false);
            }
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Log.d(TAG, "bindView");
            if (mAdapterCursor != null && mAdapterCursor.getCount() != 0) {
                final CheckBox onButton_check = (CheckBox) view.findViewById(R.id.check);
                final View otherItemView = view.findViewById(R.id.list_otheritem);
                if (GlobalTimeFragment.mGlobalTimeMarkState) {
                    Log.d(TAG, "bindView mCheckBoxRightInEnable: " + mCheckBoxRightInEnable);
                    // Only boxes that are still hidden get the slide-in animation, so rebinding a
                    // row whose box is already shown does not replay it.
                    if (mCheckBoxRightInEnable && onButton_check.getVisibility() == View.GONE) {
                        mOppoMultiSelectHelper.startRightAnimation(
                                OppoMultiSelectHelper.makeRightIn(mContext, onButton_check));
                    }
    
                    // 进入删除态时设置checkBox可见
                    otherItemView.setVisibility(View.VISIBLE);
                    onButton_check.setVisibility(View.VISIBLE);
    
                    // 设置checkBox不可点击
                    onButton_check.setClickable(false);
                    // A row whose position is past the end of mSelected returns here without
                    // binding its clock or name.
                    if (isSelected) {
                        if (cursor.getPosition() >= mSelected.length) {
                            return;
                        } else {
                            // 显示mSelected状态
                            onButton_check.setChecked(mSelected[cursor.getPosition()]);
                        }
                    }
                } else {
                    Log.d(TAG, "bindView mCheckBoxRightOutEnable: " + mCheckBoxRightOutEnable);
                    if (mCheckBoxRightOutEnable) {
                        // The slide-out flag is cleared when the last row binds, so each row bound
                        // in this pass animates out and later binds just hide the box.
                        if (cursor.getPosition() == mAdapterCursor.getCount() - 1) {
                            mCheckBoxRightOutEnable = false;
                        }
                        mOppoMultiSelectHelper.startRightAnimation(
                                OppoMultiSelectHelper.makeRightOut(mContext, onButton_check));
                    } else {
                        otherItemView.setVisibility(View.GONE);
                        onButton_check.setVisibility(View.GONE);
                    }
                }

                AnalogClockSmall clock = (AnalogClockSmall) view.findViewById(R.id.global_addcity_clock);
                GlobalDigitalClock mTime = (GlobalDigitalClock) view.findViewById(R.id.global_addcity_time);
    
                Locale mLocale = Locale.getDefault();
                String mLanguage = mLocale.getCountry();
                String name = new String();
                // Country TW selects twName, CN or a null country selects zhName, and any other
                // country selects enName.
                if (mLanguage != null
                        && (!mLanguage.equals("CN")) && (mLanguage.equals("TW"))) {
                        name = cursor.getString(cursor.getColumnIndex("twName"));
                } else if (mLanguage == null || mLanguage.equals("CN")) {
                        name = cursor.getString(cursor.getColumnIndex("zhName"));
                } else {
                        name = cursor.getString(cursor.getColumnIndex("enName"));
                }
                // Keeps the text before the first ASCII comma, then cuts at the first full-width
                // comma if there is one, so a stored name of A,B shows as A.
                name = name.split(",")[0];
                int index = name.indexOf("，");
                if (index == -1) {
                        index = name.length();
                }
    
                // The stored time-zone ID drives both the small analog clock and the digital time,
                // and the analog clock is then linked to that digital view.
                String zoneId = cursor.getString(Global.Columns.GLOBALTIME_ID_CITY_INDEX);// timezone
                TimeZone tz = TimeZone.getTimeZone(zoneId);
    
                clock.setTimeZoneID(zoneId);
                mTime.setTimeCityname(name.substring(0, index));
                mTime.setTimezone(tz);
                clock.setDigitalClock(mTime);
            }
        }
    }

}
