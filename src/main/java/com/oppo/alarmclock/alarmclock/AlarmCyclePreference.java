/*
 * Shows the alarm's repeat days as an inline strip of seven cells plus a text summary inside a
 * settings screen, and lets the user toggle days by tapping or dragging across the strip. The
 * chosen value is held in mTotal. Touches flip one flag, re-sum the flags into mTotal, report it
 * through OnCyclePreferenceClickListener and restyle only the touched cell. A details button opens
 * AlarmCycleDetailsActivity for a result with the current value, and setTotalNum stores a new
 * value and redraws the strip.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oppo.alarmclock.R;

public class AlarmCyclePreference extends Preference implements View.OnTouchListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "ClockTAG AlarmCyclePreference";

    public interface OnCyclePreferenceClickListener {
        void onWeekClick(int totalNum);
    }
    
    /**
     * Set only by the two-argument constructor; refreshBtns and the details button read it.
     */
    private Context mContext = null;
    private OnCyclePreferenceClickListener mOnCyclePreferenceClick;
    private int mTotal = 0;
    private View mView = null;
    private int[] mWeekBtnIds = new int[] { R.id.alarm_cycle1, R.id.alarm_cycle2,
            R.id.alarm_cycle3, R.id.alarm_cycle4, R.id.alarm_cycle5,
            R.id.alarm_cycle6, R.id.alarm_cycle7};
    private boolean[] mWeekBtnChecked = new boolean[] { false, false, false, false,
            false, false, false };
    private int[] mWeekAddNum = new int[] { 1, 2, 4, 8, 16, 32, 64, 128 };
    
    private int mCurPosition;
    private int mPrePosition;

    private int mNormalTextColor;
    private int mCheckedTextColor;

    public AlarmCyclePreference(Context context) {
        super(context);
    }

    /**
     * Reads both colours once and selects the layout holding the strip, summary and details
     * button.
     */
    public AlarmCyclePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mNormalTextColor = mContext.getResources()
                .getColor(R.color.alarm_cycle_pref_text_normal_color);
        mCheckedTextColor = mContext.getResources().getColor(
                R.color.alarm_cycle_pref_text_checked_color);
        setLayoutResource(R.layout.oppo_alarm_settings_cycle_pref);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Kept so later refreshes and listeners can find the cells; until the first bind it is
        // null and both refreshBtns variants do nothing.
        mView = view;
        setOnClickListener();
        refreshBtns();
    }

    public void setOnClickListener() {
        mView.findViewById(R.id.week_cycle_layout).setOnTouchListener(
                 this);
        ImageButton imageBtn = (ImageButton) mView
                .findViewById(R.id.btn_alarm_cycle_details_settings);
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The context is cast to SetAlarm to start the details screen for a result, so
                // this preference must live in a SetAlarm activity; the result is delivered to
                // that activity.
                Intent intent = new Intent(mContext, AlarmCycleDetailsActivity.class);
                intent.putExtra("alert_cycle", getTotalNum());                
                ((SetAlarm)mContext).startActivityForResult(intent, SetAlarm.ALERT_CYCLE_DETAILS_REQUEST_CODE);
            }         
        });

    }

    /**
     * Redraws at once, or only stores the value if the view is not bound yet.
     */
    public void setTotalNum(int totalNum) {
        this.mTotal = totalNum;
        refreshBtns();
    }

    public int getTotalNum() {
        return mTotal;
    }

    public void setCycleClickListener(OnCyclePreferenceClickListener l) {
        this.mOnCyclePreferenceClick = l;
    }

    /**
     * Full redraw: decodes mTotal for the current time into the seven flags, styles every cell and
     * writes the DaysOfWeek text into the summary.
     */
    public void refreshBtns() {
        if (null != mView) {
            Alarm.DaysOfWeek dayOfWeek = new Alarm.DaysOfWeek(mTotal);
            long millis = System.currentTimeMillis();
            System.arraycopy(dayOfWeek.getCodedArray(millis), 0, mWeekBtnChecked, 0,
                    mWeekBtnChecked.length);
            for (int i = 0; i < mWeekBtnChecked.length; i++) {
                TextView textView = (TextView) mView
                        .findViewById(mWeekBtnIds[i]);
                if (mWeekBtnChecked[i]) {
                    textView.setBackgroundResource(R.drawable.alarm_cycle_weekday_icon);
                    textView.setTextColor(mCheckedTextColor);
                } else {
                    textView.setBackgroundColor(mContext.getResources().getColor(
                            android.R.color.transparent));
                    textView.setTextColor(mNormalTextColor);
                }
            }
            TextView textView = (TextView) mView.findViewById(R.id.summary);
            textView.setText(dayOfWeek.toString(mContext, true));
        }
    }

    /**
     * Same decoding as refreshBtns, but restyles only the cell at position (0..6) plus the
     * summary; used after a single toggle.
     */
    public void refreshBtns(int position){
        if (null != mView) {
            Alarm.DaysOfWeek dayOfWeek = new Alarm.DaysOfWeek(mTotal);
            long millis = System.currentTimeMillis();
            System.arraycopy(dayOfWeek.getCodedArray(millis), 0, mWeekBtnChecked, 0,
                    mWeekBtnChecked.length);
            TextView textView = (TextView) mView
                    .findViewById(mWeekBtnIds[position]);
            if (mWeekBtnChecked[position]) {
                textView.setBackgroundResource(R.drawable.alarm_cycle_weekday_icon);
                textView.setTextColor(mCheckedTextColor);
            } else {
                textView.setBackgroundColor(mContext.getResources().getColor(
                        android.R.color.transparent));
                textView.setTextColor(mNormalTextColor);
            }
            TextView text = (TextView) mView.findViewById(R.id.summary);
            text.setText(dayOfWeek.toString(mContext, true));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (view.getId() == R.id.week_cycle_layout) {
            int width = view.getWidth();
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mCurPosition = getBtnPosition((int) ev.getX(), width);
                if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    mCurPosition = 6 - mCurPosition;
                }
                CurrentBtnChange();
                mPrePosition = mCurPosition;
                break;
            case MotionEvent.ACTION_MOVE:
                mCurPosition = getBtnPosition((int) ev.getX(), width);
                if (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    mCurPosition = 6 - mCurPosition;
                }
                // As in a tap, one toggle per cell entered, so sliding across three cells toggles
                // each of them once.
                if (mPrePosition != mCurPosition) {
                    CurrentBtnChange();
                    mPrePosition = mCurPosition;
                }
                break;
            default:
                break;
            }
        }
        // Consuming ACTION_DOWN keeps the drag's ACTION_MOVE events arriving at this listener.
        return true;
    }
    
    /**
     * Order matters: the flag is flipped and mTotal re-summed before the listener hears the new
     * value, and the one-cell redraw then decodes that same mTotal.
     */
    private void CurrentBtnChange(){
        setDaysOfWeek();
        setOnWeekClick();
        refreshBtns(mCurPosition);
    }

    private void setDaysOfWeek() {
        // e.g. flags 1 and 4 set give 2 + 16 = 18 for mTotal; the flags hold the current value
        // only after a refresh has decoded mTotal.
        mWeekBtnChecked[mCurPosition] = !mWeekBtnChecked[mCurPosition];
        int temp = 0;
        for (int j = 0; j < mWeekBtnChecked.length; j++) {
            if (mWeekBtnChecked[j]) {
                temp += mWeekAddNum[j];
            }
        }
        mTotal = temp;
        return;
    }

    private void setOnWeekClick() {
        // Optional callback; without a listener, toggles still change mTotal and the view.
        if (null != mOnCyclePreferenceClick) {
            mOnCyclePreferenceClick.onWeekClick(mTotal);
        }
    }

    private int getBtnPosition(int pointX, int width) {
        // Seven equal slices: width 700 and x 650 give slice width 100 and index 6, and the clamp
        // keeps out-of-range touches on the first or last cell.
        int itemWidth = width / 7;
        int postion = pointX / itemWidth;
        if (postion > 6)
            postion = 6;
        else if (postion < 0)
            postion = 0;
        return postion;
    }
}
