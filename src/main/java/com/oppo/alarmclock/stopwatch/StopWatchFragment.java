/*
 * Shows a stopwatch page whose timing state lives in a bound background service, and mirrors that
 * service's status and lap records into the view. onCreateView builds the menu bar and record
 * list, then binds and starts the service; the connection callback copies the service's status and
 * record list into the fragment and redraws. The two menu items drive a three-state machine
 * (initial, running, paused): the left item starts, pauses or resumes, and the right item records
 * a lap while running or resets while paused. Each transition calls the matching service method
 * and takes or releases a CPU wake lock. The service pushes elapsed time back through displayTime,
 * and a delayed handler message zeroes the display after a reset.
 */
package com.oppo.alarmclock.stopwatch;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.alarmclock.OnFragmentPageStateChanged;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.ClockNearMeCSUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.alarmclock.view.OppoDragListView;
import com.oppo.statistics.NearMeStatistics;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopWatchFragment extends Fragment implements DisplayTime, OnFragmentPageStateChanged {

    static final String TAG = "ClockTAG StopWatchFragment";
    public static final String ITEM_TILE = "item_title";
    public static final String ITEM_DATA = "item_data";
    public static final String RCD_FILE_NAME = "swrcd.data";

    /**
     * Message code handled by mHandler; it is sent with a 300 ms delay after a reset so the
     * display is set back to zero a second time.
     */
    public static final int RESET_MYWATCH = 101;

    // 这两个成员是通过Binder获得服务实例对外提供接口的
    private StopWatchService.StopWatchBinder mIBinder;
    /**
     * Null until onServiceConnected runs; start, pause, to_continue, record and rePositon call it
     * without a null check, so the menu actions rely on the binding having completed.
     */
    private StopWatchService mService;

    // 秒表状态，0：初始状态; 1：正在走秒; 2: 暂停
    private int mStatus = 0;
    /**
     * Values of mStatus. The fragment copies the service's status on connect and on resume, and
     * the menu listener changes it locally after each action.
     */
    private static final int STATUS_INITIAL = 0;
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_PAUSED = 2;

    // UI组件成员
    private View mView;
    private OppoStopWatch mMyWatch;
    private OppoDragListView mListView;
    private OppoOptionMenuBar mMenuBar;
    private OppoMenuItem mMenuLeft;
    private OppoMenuItem mMenuRight;

    private Vibrator mVibrator;

    /**
     * Read from resources only while the fragment is attached; only element 0 is used here, as the
     * list divider height.
     */
    private int[] mIntArrayArgs;

    // 记录数据及空白占位数据
    private List<Map<String, String>> mData;
    /**
     * Five blank rows shown in place of an empty record list.
     */
    private List<Map<String, String>> mEmptyData;

    /**
     * Pattern for vibrate(pattern, -1): wait 10 ms, vibrate 50 ms, and do not repeat.
     */
    private static final long[] sVibratePattern = new long[] {
            10, 50
    };

    // 两个属性数组用于SimpleAdapter
    public static final String[] ITEM_FORM = {
            ITEM_TILE, ITEM_DATA
    };

    /**
     * Pairs with ITEM_FORM by index: the title key fills record_seq and the data key fills
     * record_time.
     */
    public static final int[] ITEM_TO = {
            R.id.record_seq, R.id.record_time
    };

    private static final String mTimeFormater = "00:00:00.0";

    /**
     * Runs asynchronously after bindService in onCreateView, on the main thread, so the views it
     * touches already exist.
     */
    private ServiceConnection mServiceConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected" + " Bind successful");
            mIBinder = (StopWatchService.StopWatchBinder) service;
            mService = mIBinder.getService();
            // Registers this fragment so the service can push elapsed times through displayTime.
            mService.setDisplayTime(StopWatchFragment.this);
            // The service's status overrides the local one, so a page recreated while the watch
            // runs shows the correct menu state.
            mStatus = mService.mStatus;
            initViews(mStatus);
            // The lock is released in onStop, so a running watch takes it again here.
            if (mStatus == STATUS_RUNNING) {
                StopWatchWakeLock.acquireCpuWakeLock(getActivity());
            }
            // Points at the service's own list object, not a copy.
            mData = mService.mData;
            // No records yet, so the five blank placeholder rows are shown instead.
            if (mData.size() == 0) {
                mListView.setAdapter(new RecordAdapter(getActivity(), mEmptyData,
                        R.layout.stopwatch_rcd_item, ITEM_FORM, ITEM_TO));
            } else {
                mListView.setAdapter(new RecordAdapter(getActivity(), mData,
                        R.layout.stopwatch_rcd_item, ITEM_FORM, ITEM_TO));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected" + " unbind!");
        }

    };

    // 延迟将秒表显示重置为0
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_MYWATCH:
                    displayTime(0);
                    // Drops any other queued reset messages so repeated resets zero the display
                    // once.
                    mHandler.removeMessages(RESET_MYWATCH);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
            mView = inflater.inflate(R.layout.stopwatch_main2, container, false);
            mView.setClickable(true);
        getActivity().setTitle(R.string.StopWatch_Title);
            mMyWatch = (OppoStopWatch) mView.findViewById(R.id.oppo_stopwatch_clock);
            // Left-item backgrounds: green while the item offers start or continue, red while it
            // offers pause.
            Drawable drawableGreen = getActivity().getResources().getDrawable(
                    R.drawable.oppo_option_menu_bar_major_btn_left_green);
            Drawable drawableRed = getActivity().getResources().getDrawable(
                    R.drawable.oppo_option_menu_bar_major_btn_left_red);
            mMenuBar = (OppoOptionMenuBar) mView.findViewById(R.id.stopwatch_option_menu_bar);
            mMenuBar.setMenuItems(R.menu.oppo_menu_stopwatch, 2);
            mMenuLeft = mMenuBar.findMenuItem(R.id.menu_stopwatch_left);
            mMenuRight = mMenuBar.findMenuItem(R.id.menu_stopwatch_right);
            mMenuBar.setClickDuration(0);
            mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(),
                    drawableGreen, mMenuBar.getItemMiddleBgDrawable(), mMenuBar.getItemRightBgDrawable());
            mMenuBar.setMajorOperationTextColor(mMenuBar.getMajorOperationTextColor(),
                    ColorStateList.valueOf(getActivity().getResources().getColor(
                            R.color.option_menu_bar_left_text_color)), mMenuBar.getMajorOperationTextColor(),
                    mMenuBar.getMajorOperationTextColor());
            mMenuBar.setOnOptionsItemSelectedListener(new OppoOptionMenuBar.OnOptionsItemSelectedListener() {

                @Override
                public boolean onOptionsItemSelected(OppoMenuItem menuItem) {

                    switch (menuItem.getItemId()) {
                        case R.id.menu_stopwatch_left:
                            // Every tap on the left item vibrates, whatever the state.
                            mVibrator.vibrate(sVibratePattern, -1);
                            // Initial to running: enables the record item and starts the service's
                            // timer.
                            if (mStatus == STATUS_INITIAL) {
                                mMenuLeft.setTitle(R.string.pause);
                                mMenuRight.setTitle(R.string.record);
                                mMenuRight.setEnabled(true);
                                // start() calls init() again, which replaces mData with a new
                                // empty list before the service starts.
                                start();
                                mStatus = STATUS_RUNNING;
                                mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(),
                                        drawableRed, mMenuBar.getItemMiddleBgDrawable(),
                                        mMenuBar.getItemRightBgDrawable());
                                NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_STOPWATCH_START_MENU);
                            } else if (mStatus == STATUS_RUNNING) {
                                mMenuLeft.setTitle(R.string.stopwatch_continue);
                                mMenuRight.setTitle(R.string.RePostion);
                                pause();
                                mStatus = STATUS_PAUSED;
                                mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(),
                                        drawableGreen, mMenuBar.getItemMiddleBgDrawable(),
                                        mMenuBar.getItemRightBgDrawable());
                                NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_STOPWATCH_PAUSE_MENU);
                            } else if (mStatus == STATUS_PAUSED) {// continue
                                mMenuLeft.setTitle(R.string.pause);
                                mMenuRight.setTitle(R.string.record);
                                to_continue();
                                mStatus = STATUS_RUNNING;
                                mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(),
                                        drawableRed, mMenuBar.getItemMiddleBgDrawable(),
                                        mMenuBar.getItemRightBgDrawable());
                                NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_STOPWATCH_CONTINUE_MENU);
                            }
                            break;
                        case R.id.menu_stopwatch_right:
                            // The right item is disabled in the initial state; this check also
                            // ignores any tap that still gets through.
                            if (mStatus != STATUS_INITIAL) {
                                if (mStatus == STATUS_RUNNING) {
                                    record();
                                    NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_STOPWATCH_RECORD_MENU);
                                } else if (mStatus == STATUS_PAUSED) {
                                    mMenuLeft.setTitle(R.string.Start);
                                    mMenuRight.setTitle(R.string.record);
                                    mMenuRight.setEnabled(false);
                                    mStatus = STATUS_INITIAL;
                                    rePositon();
                                    // rePositon shows 0 at once; this message sets 0 again 300 ms
                                    // later.
                                    mHandler.sendEmptyMessageDelayed(RESET_MYWATCH, 300);
                                    mMenuBar.setMajorMenuItemBackground(mMenuBar.getItemDefaultBgDrawable(),
                                            drawableGreen, mMenuBar.getItemMiddleBgDrawable(),
                                            mMenuBar.getItemRightBgDrawable());
                                    NearMeStatistics.onUserAction(getActivity(), ClockNearMeCSUtils.UA_PRESS_STOPWATCH_RESET_MENU);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // The bar is redrawn after every selection, including ignored taps, so the new
                    // titles and backgrounds show.
                    mMenuBar.invalidateOptionMenuBar();
                    return true;
                }
            });
            mMenuBar.invalidateOptionMenuBar();

            // Must run before the list setup below, which reads mIntArrayArgs[0].
            init();
            Intent i = new Intent(getActivity(), StopWatchService.class);
            // Binds through the application context and unbinds through the same context in
            // onDestroy; startService keeps the service alive after that unbind, and onDestroy
            // stops it only in the initial state.
            getActivity().getApplicationContext().bindService(i, mServiceConnect, Context.BIND_AUTO_CREATE);
            getActivity().startService(i);
            mListView = (OppoDragListView) mView.findViewById(R.id.stopwatch_record_list);
            // The stopwatch view is registered as the listener for drags on the record list.
            mListView.setDragListListener(mMyWatch);
            mListView.setFillDivider(true);
            mListView.setDividerItemHeight(mIntArrayArgs[0]);
            mListView.setVerticalFadingEdgeEnabled(true);
            // 记录小于5条，需要填充到5条
            setEmptyAdapter();

        return mView;
    }

    /**
     * Sets menu titles and enablement for the given state, then redraws the time from the
     * stopwatch view.
     */
    private void initViews(int state) {
        if (state == STATUS_INITIAL) {
            // In the initial state any shown records are replaced by blank rows.
            setEmptyAdapter();

            mMenuLeft.setTitle(R.string.Start);
            mMenuRight.setTitle(R.string.record);
            mMenuRight.setEnabled(false);
        } else if (state == STATUS_RUNNING) {
            mMenuLeft.setTitle(R.string.pause);
            mMenuRight.setTitle(R.string.record);
            mMenuRight.setEnabled(true);
        } else if (state == STATUS_PAUSED) {
            mMenuLeft.setTitle(R.string.stopwatch_continue);
            mMenuRight.setTitle(R.string.RePostion);
            mMenuRight.setEnabled(true);
            // When paused, the stopped time is taken from the service, since nothing is ticking to
            // update the view.
            if (mService != null) {
                displayTime(mService.mCountTime);
            }
        }
        mMenuBar.invalidateOptionMenuBar();
        // For the paused case this shows the value just set from mService.mCountTime.
        displayTime(mMyWatch.getElapseTime());
    }

    /**
     * 取配置参数，取List对象
     */
    private void init() {
        // When not attached the array is not reloaded and keeps its earlier value, which is null
        // on the first call.
        if (isAdded()) {
            // 取listview的参数
            mIntArrayArgs = getResources().getIntArray(R.array.stopwatch_listview_args);
        }

        // A fresh empty list on each call; start() relies on this to drop old records.
        mData = new ArrayList<Map<String, String>>();
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 填充empty记录，即5条
     */
    public void setEmptyAdapter() {
        // Builds five identical blank maps, so inserting each at index 0 gives the same order as
        // appending, and installs them as a new adapter each call.
        mEmptyData = new ArrayList<Map<String, String>>();
        for (int i = 0; i < 5; i++) {
            Map<String, String> data = new HashMap<String, String>();
            data.put(ITEM_TILE, " ");
            data.put(ITEM_DATA, " ");
            mEmptyData.add(0, data);
        }
        mListView.setAdapter(new RecordAdapter(getActivity(), mEmptyData,
                R.layout.stopwatch_rcd_item, ITEM_FORM, ITEM_TO));
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        NearMeStatistics.onPause(getActivity());
    }

    /**
     * Re-syncs records and status from the service when already bound; before binding the local
     * mStatus is used.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        if (mService != null) {
            mData = mService.mData;
            if (mData.size() == 0) {
                mListView.setAdapter(new RecordAdapter(getActivity(), mEmptyData,
                        R.layout.stopwatch_rcd_item, ITEM_FORM, ITEM_TO));
            } else {
                mListView.setAdapter(new RecordAdapter(getActivity(), mData,
                        R.layout.stopwatch_rcd_item, ITEM_FORM, ITEM_TO));
            }
            mStatus = mService.mStatus;
        }
        initViews(mStatus);
        if (mStatus == STATUS_RUNNING) {
            StopWatchWakeLock.acquireCpuWakeLock(getActivity());
        }
        NearMeStatistics.onResume(getActivity());
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        // Released whenever the page is no longer visible; onResume and onServiceConnected take it
        // again if the watch is running.
        StopWatchWakeLock.releaseCpuLock();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        getActivity().getApplicationContext().unbindService(mServiceConnect);
        // Stops the service only when the watch is idle; a running or paused watch keeps its
        // started service, so its time outlives this page.
        if (mStatus == STATUS_INITIAL) {
            Log.i(TAG, "status = " + mStatus);
            boolean result = getActivity()
                    .stopService(new Intent(getActivity(), StopWatchService.class));
            Log.i(TAG, "stopService()" + result);

        }
        super.onDestroy();
    }

    // 以下方法用于监听屏幕的旋转
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // 重新布局本页的界面，使界面重新匹配当前横竖屏，并保持秒表当前的状态
        RecordAdapter adapter = (RecordAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
        // The adapter is read through HeaderViewListAdapter before relayout and set back
        // afterwards, so the same records survive the rebuild; the cast requires the list to wrap
        // its adapter that way.
        mView.requestLayout();
        initViews(mStatus);
        displayTime(mMyWatch.getElapseTime());
        mListView.setAdapter(adapter);
    }

    private void setText(String strText) {
    }

    // 生成当前计时的记录文本，格式为 分:秒.百分秒
    private String getText() {

        StringBuilder sb = new StringBuilder();
        String textMinute;
        String textSeconds;
        String textMinSeconds;
        String strTime, strSeconds;
        // Elapsed time in milliseconds, as held by the stopwatch view.
        int mElapseTime = mMyWatch.getElapseTime();

        // 1.计算各个数
        int hour = (mElapseTime / 360000);
        // Total minutes, not reduced modulo 60: 3,723,000 ms gives "62:03.00".
        int minute = (mElapseTime / 60000);
        int seconds = (mElapseTime / 1000) % 60;

        // Hundredths of a second: 83,456 ms gives 456 / 10 = 45, with 1 minute and 23 seconds, so
        // the text is "01:23.45".
        int minseconds = (mElapseTime % 1000) / 10;
        // 2.数字转为字符串
        // 2.1.转为字符串,若为一位，前面补零
        textMinute = String.valueOf(minute);
        textMinute = minute < 10 ? "0" + textMinute : textMinute;
        textSeconds = String.valueOf(seconds);
        textSeconds = seconds < 10 ? "0" + textSeconds : textSeconds;
        strTime = textMinute + ":" + textSeconds;

        // 3.1.分秒,转为字符串,若为一位，前面补零
        textMinSeconds = String.valueOf(minseconds);
        // Pads to two digits, so 5 ms gives 0 hundredths and ".00".
        textMinSeconds = minseconds < 10 ? "0" + textMinSeconds : textMinSeconds;
        strSeconds = "." + textMinSeconds;
        sb.append(strTime);
        sb.append(strSeconds);

        return sb.toString();
    }

    public void start() {
        init();// 每次点击start都要重新加载数据
        // Holds the CPU awake while the watch runs; pause and rePositon release it.
        StopWatchWakeLock.acquireCpuWakeLock(getActivity());
        mService.start();
    }

    public void record() {
        // A lap record vibrates the same way as a left-item tap.
        mVibrator.vibrate(sVibratePattern, -1);
        // 生成一条记录
        String data = getText();
        // The service stores the text and returns the record list used as the new adapter data.
        mData = mService.record(data);
        // 没有记录时显示空白占位数据
            if (mData.size() == 0) {
                mListView.setAdapter(new RecordAdapter(getActivity(), mEmptyData,
                        R.layout.stopwatch_rcd_item, ITEM_FORM, ITEM_TO));
            } else {

                mListView.setAdapter(new RecordAdapter(getActivity(), mData,
                        R.layout.stopwatch_rcd_item, ITEM_FORM, ITEM_TO));
            }
    }

    /*
     * 暂停并记住当前计时
     */
    public void pause() {
        Log.i(TAG, "timer pause");
        // Releases the wake lock before the service stops counting, since a paused watch needs no
        // CPU.
        StopWatchWakeLock.releaseCpuLock();
        mService.pause();
    }

    public void to_continue() {
        // Takes the wake lock again before the service resumes counting.
        StopWatchWakeLock.acquireCpuWakeLock(getActivity());
        mService.to_continue();
    }

    public void rePositon() {
        // Order matters: release the lock, reset the service, zero the display, then drop the
        // local records and show blank rows.
        StopWatchWakeLock.releaseCpuLock();
        mService.reposition();
        displayTime(0);
        mData = new ArrayList<Map<String, String>>();
        setEmptyAdapter();
    }

    /**
     * Shows one row per record map, split into sequence number, whole time and fractional part,
     * with a single empty view when the list is empty.
     */
    protected class RecordAdapter extends SimpleAdapter {
        private List<Map<String, String>> mStopData;
        private Typeface timeFontFace;
        private Context context;

        public RecordAdapter(Context context, List<Map<String, String>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mStopData = data;
            this.context = context;
            timeFontFace = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }

        @Override
        public int getCount() {
            // An empty list still reports one row so getView can show the empty layout.
            return mStopData.size() == 0 ? 1 : mStopData.size();
        }

        @Override
        public Object getItem(int position) {
            return mStopData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // The empty view is inflated anew on each call and disabled so it cannot be selected.
            if (getCount() == 1 && mStopData.size() == 0) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_empty_view, null);
                convertView.setEnabled(false);
            } else {
                // Views are recycled through the ViewHolder kept in the tag, so lookups happen
                // once per view.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.stopwatch_rcd_item, null);
                    holder.title = (TextView) convertView.findViewById(R.id.record_seq);
                    holder.times = (TextView) convertView.findViewById(R.id.record_time);
                    holder.ms_times = (TextView) convertView.findViewById(R.id.record_time_ms);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                try {
                    // getResources needs the fragment to be attached; when detached the rows keep
                    // their layout defaults.
                    if(isAdded()) {
                        holder.title.setTextColor(getResources().getColor(R.color.stopwatch_title));
                        holder.title.setTypeface(timeFontFace);

                        holder.times.setTextColor(getResources().getColor(R.color.stopwatch_time));
                        holder.times.setTypeface(timeFontFace);

                        holder.ms_times.setTextColor(getResources().getColor(R.color.stopwatch_time));
                        holder.ms_times.setTypeface(timeFontFace);
                    }
                } catch (NullPointerException e) {
                    Log.v(TAG, "holder is null ");
                }
                try {
                    // The key "item_data" is the same as ITEM_DATA.
                    String times = mStopData.get(position).get("item_data");
                    // 整秒部分与小数部分分开显示
                    int index = times.indexOf(".");
                    if (index != -1) {

                        // Numbers rows downward from the count: with 3 records, position 0 shows 3
                        // and position 2 shows 1.
                        holder.title.setText("" + (getCount() - position));// 设置序号
                        holder.times.setText(times.substring(0, index));
                        holder.ms_times.setText(times.substring(index));
                    }
                } catch (NullPointerException e) {
                    Log.v(TAG, "position = " + position);
                    Log.v(TAG, "mStopData.size = " + mStopData.size());
                }
            }

            return convertView;
        }
    }

    // 方便内存缓存
    public final class ViewHolder {
        public TextView title;
        public TextView times;
        public TextView ms_times;
    }

    /**
     * 弹出消息
     * 
     * @param context 上下文
     * @param strMsg 要显示的内容
     */
    public static void showShortMessage(Context context, String strMsg) {
        // Shows strMsg as a short toast in the given context.
        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出消息
     * 
     * @param strMsg 要显示的内容
     */
    public void showShortMessage(String strMsg) {
        // Same as the static form but uses the hosting activity as context.
        Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayTime(int time) {
        Log.i(TAG, "displayTime = " + time);
        mMyWatch.setElapseTime(time);
    }

    @Override
    public void onFragmentSelected() {
        if (mMenuBar != null) {
            mMenuBar.requestFocus();
            mMenuBar.register();
        }
        if (mMyWatch != null) {
            mMyWatch.postInvalidateDelayed(200);
        }

    }

    @Override
    public void onFragmentUnselected() {
        if (mMenuBar != null) {
            mMenuBar.unRegister();
        }
    }

    /**
     * Returns the record list, which is null before onCreateView runs.
     */
    public OppoListView getListView() {
        return this.mListView;
    }
}
