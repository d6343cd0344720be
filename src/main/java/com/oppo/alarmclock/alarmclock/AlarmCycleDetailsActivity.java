/*
 * Lets the user pick the alarm's repeat days on a full screen, taking the starting value from the
 * "alert_cycle" int extra and handing the edited value back under the same key. The value lives in
 * mTotal. refreshBtns decodes it through Alarm.DaysOfWeek into seven day flags and radio states.
 * Touches on the day strip flip one flag and re-sum the flags into mTotal, while the preset rows
 * overwrite mTotal outright; every touch or click that changes mTotal ends in refreshBtns, which
 * redraws the screen from mTotal. Leaving by the home button or back stores mTotal as the
 * RESULT_OK result.
 */
package com.oppo.alarmclock.alarmclock;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

public class AlarmCycleDetailsActivity extends Activity implements
        View.OnTouchListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "ClockTAG AlarmCycleDetailsActivity";

    /**
     * Preset values compared against mTotal in refreshBtns; under the weights in mWeekAddNum, 63
     * is 1+2+4+8+16+32 (the first six cells) and 31 is 1+2+4+8+16 (the first five).
     */
    private static final int DAYS_SINGLE_WEEKEND = 63;
    private static final int DAYS_NORMAL_WEEKEND = 31;

    private int mTotal = 0;
    private int[] mWeekBtnIds = new int[] { R.id.alarm_cycle1, R.id.alarm_cycle2,
            R.id.alarm_cycle3, R.id.alarm_cycle4, R.id.alarm_cycle5,
            R.id.alarm_cycle6, R.id.alarm_cycle7 };
    private boolean[] mWeekBtnChecked = new boolean[] { false, false, false, false,
            false, false, false };
    /**
     * Weight of each day cell when setDaysOfWeek sums the flags into mTotal; only the first seven
     * are reached because that loop runs over the seven flags, so a sum lies in 0..127.
     */
    private int[] mWeekAddNum = new int[] { 1, 2, 4, 8, 16, 32, 64, 128 };
    private int[] mRelativeLayoutIds = new int[] { R.id.single_weekend, R.id.normal_weekend,R.id.stagger_weekend};
    private int[] mRadioBtnIds = new int[] { R.id.single_weekend_radio,
            R.id.normal_weekend_radio, R.id.stagger_weekend_radio,R.id.stagger_weekend_big_week,R.id.stagger_weekend_small_week};

    /**
     * Filled in the order of mRadioBtnIds: indexes 0 to 2 are the three preset radios, 3 and 4 the
     * stagger_weekend_big_week and stagger_weekend_small_week radios.
     */
    private RadioButton[] mRadioBtnArray = new RadioButton[5];

    /**
     * Cell index (0..6) under the finger and the last index toggled, so a drag toggles a cell only
     * when it enters a new one.
     */
    private int mCurPosition;
    private int mPrePosition;

    private int mNormalTextColor;
    private int mCheckedTextColor;
    /**
     * Created once in onCreate and refilled by saveResult on each exit.
     */
    private Intent mResultIntent;
    /**
     * Container shown only while a stagger state is selected; refreshBtns hides it for every other
     * state.
     */
    private View mStaggerWeekendSetting;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.oppo_alarm_cycle_details_settings);

        // Without the extra, mTotal stays at 0.
        if(getIntent() != null)
            mTotal = getIntent().getIntExtra("alert_cycle", 0);
        setActionBar();

        // The colours, the stagger container and the radio array must all be set before
        // refreshBtns below, which reads every one of them.
        mNormalTextColor = this.getResources()
                .getColor(R.color.alarm_cycle_pref_text_normal_color);
        mCheckedTextColor = this.getResources().getColor(
                R.color.alarm_cycle_pref_text_checked_color);
        
        mStaggerWeekendSetting = findViewById(R.id.stagger_weekend_setting);
        for (int m = 0; m < mRadioBtnArray.length; m++) {
            mRadioBtnArray[m] = (RadioButton) findViewById(mRadioBtnIds[m]);
        }
        setOnClickListener();
        refreshBtns();
        mResultIntent = new Intent();
        // Pre-filled with the starting value; saveResult later overwrites the same extra.
        mResultIntent.putExtra("alert_cycle", mTotal);

    }

    public void setOnClickListener() {
        findViewById(R.id.week_cycle_detail_layout).setOnTouchListener(this);
        for (int i = 0; i < mRelativeLayoutIds.length; i++) {
            findViewById(mRelativeLayoutIds[i]).setOnClickListener(
                    mRadioClickListener);
        }
        for (int i = 0; i < mRadioBtnArray.length; i++) {
            mRadioBtnArray[i].setOnClickListener(mRadioClickListener);
        }

    }
    
    @Override
    protected void onResume() {   
        super.onResume();
        // Reapplied on each resume, so these two labels come from the string resources.
        mRadioBtnArray[3].setText(R.string.alarm_cycle_stagger_weekend_big_week);
        mRadioBtnArray[4].setText(R.string.alarm_cycle_stagger_weekend_small_week);
    }

    public void setTotalNum(int totalNum) {
        this.mTotal = totalNum;
    }

    public int getTotalNum() {
        return mTotal;
    }

    /**
     * Rebuilds the whole screen from mTotal: the seven flags come from DaysOfWeek.getCodedArray
     * for the current time, each cell gets the highlight drawable and checked colour or a
     * transparent background and normal colour, and the radios follow the first matching rule
     * below. Because the flags are overwritten here, they are a copy of mTotal that setDaysOfWeek
     * then edits one cell at a time.
     */
    public void refreshBtns() {

        Alarm.DaysOfWeek dayOfWeek = new Alarm.DaysOfWeek(mTotal);
        long millis = System.currentTimeMillis();
        // Only the first seven entries are copied, one per cell; the result depends on the time
        // passed in.
        System.arraycopy(dayOfWeek.getCodedArray(millis), 0, mWeekBtnChecked, 0,
                mWeekBtnChecked.length);
        for (int i = 0; i < mWeekBtnChecked.length; i++) {
            TextView btn = (TextView) findViewById(mWeekBtnIds[i]);
            if (mWeekBtnChecked[i]) {
                btn.setBackgroundResource(R.drawable.alarm_cycle_weekday_icon);
                btn.setTextColor(mCheckedTextColor);
            } else {
                btn.setBackgroundColor(this.getResources().getColor(
                        android.R.color.transparent));
                btn.setTextColor(mNormalTextColor);
            }
        }
        // Exact matches on the presets are tested first, so a hand-toggled pattern summing to 63
        // or 31 shows its preset radio as selected.
        if (mTotal == DAYS_SINGLE_WEEKEND) {
            mRadioBtnArray[0].setChecked(true);
            mRadioBtnArray[1].setChecked(false);
            mRadioBtnArray[2].setChecked(false);
            mStaggerWeekendSetting.setVisibility(View.GONE);
        } else if (mTotal == DAYS_NORMAL_WEEKEND) {
            mRadioBtnArray[0].setChecked(false);
            mRadioBtnArray[1].setChecked(true);
            mRadioBtnArray[2].setChecked(false);
            mStaggerWeekendSetting.setVisibility(View.GONE);
        } else if(dayOfWeek.isStaggerHolodays() && mWeekBtnChecked[5]){
            mRadioBtnArray[0].setChecked(false);
            mRadioBtnArray[1].setChecked(false);
            mRadioBtnArray[2].setChecked(true);
            mStaggerWeekendSetting.setVisibility(View.VISIBLE);
            mRadioBtnArray[4].setChecked(true);
        } else if(dayOfWeek.isStaggerHolodays() && !mWeekBtnChecked[5]){
            mRadioBtnArray[0].setChecked(false);
            mRadioBtnArray[1].setChecked(false);
            mRadioBtnArray[2].setChecked(true);
            mStaggerWeekendSetting.setVisibility(View.VISIBLE);
            mRadioBtnArray[3].setChecked(true);
        }else {
            mRadioBtnArray[0].setChecked(false);
            mRadioBtnArray[1].setChecked(false);
            mRadioBtnArray[2].setChecked(false);
            mStaggerWeekendSetting.setVisibility(View.GONE);
            mRadioBtnArray[3].setChecked(false);
        }
    }

    private void setActionBar(){
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            // The mask limits the change to these three flags, turning show-home and home-as-up on
            // and use-logo off; the next call turns show-home off again.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(R.string.alert_cycle_title);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            saveResult(mTotal);
            finish();
            break;

        default:
            break;
        }   
        // Every item is reported as handled, including ones other than home.
        return true;
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        saveResult(mTotal);        
        super.onBackPressed();
    }
    
    private void saveResult(int total){
        if(DEBUG) Log.d(TAG, "saveResult()");
        mResultIntent.putExtra("alert_cycle", total);
        // RESULT_OK is sent on both exit paths, even when mTotal never changed.
        setResult(Activity.RESULT_OK, mResultIntent);
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (view.getId() == R.id.week_cycle_detail_layout) {
            int width = view.getWidth();
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mCurPosition = getBtnPosition((int) ev.getX(), width);
                // In right-to-left layouts the leftmost slice is the last cell, so the index is
                // mirrored: slice 0 becomes cell 6, slice 2 becomes cell 4.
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
                // Moving within one cell toggles nothing; crossing into a new cell toggles it
                // once, and sliding back into a cell already passed toggles it again.
                if (mPrePosition != mCurPosition) {
                    CurrentBtnChange();
                    mPrePosition = mCurPosition;
                }
                break;
            default:
                break;
            }
        }
        // Events are always consumed; returning true on ACTION_DOWN is what keeps the ACTION_MOVE
        // events of the gesture arriving here.
        return true;
    }
    
    /**
     * Applies one toggle: flip the flag and recompute mTotal, then redraw everything from the new
     * mTotal.
     */
    private void CurrentBtnChange(){
        setDaysOfWeek();
        refreshBtns();
    }

    private void setDaysOfWeek() {
        // Relies on mWeekBtnChecked having been filled by refreshBtns from the current mTotal.
        mWeekBtnChecked[mCurPosition] = !mWeekBtnChecked[mCurPosition];

        // mTotal is replaced by the sum of the weights of the set flags, e.g. flags 0 and 2 set
        // give 1 + 4 = 5; any part of the old mTotal not held in the seven flags is dropped.
        int temp = 0;
        for (int j = 0; j < mWeekBtnChecked.length; j++) {
            if (mWeekBtnChecked[j]) {
                temp += mWeekAddNum[j];
            }
        }
        mTotal = temp;
        return;
    }

    private int getBtnPosition(int pointX, int width) {
        // Splits the width into seven equal slices; e.g. width 700 and x 250 give slice width 100
        // and index 2.
        int itemWidth = width / 7;
        int postion = pointX / itemWidth;
        // Clamping covers touches past the last slice (x 702 with width 703 gives 7, kept as 6)
        // and drags left of the view (x -150 gives -1, kept as 0).
        if (postion > 6)
            postion = 6;
        else if (postion < 0)
            postion = 0;
        return postion;
    }
    
    /**
     * Handles the three preset rows and all five radios; each case sets mTotal and calls
     * refreshBtns, so the final radio state is whatever refreshBtns derives from the new mTotal.
     */
    private View.OnClickListener mRadioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int resId = view.getId();
            // Each row and its own radio share a case body, so a tap on either gives the same
            // result.
            switch (resId) {
            case R.id.single_weekend:
                mRadioBtnArray[1].setChecked(true);
                mTotal = DAYS_SINGLE_WEEKEND;
                refreshBtns();
                if(DEBUG) Log.d(TAG, "mTotal:" + mTotal);
                break;
            case R.id.single_weekend_radio:
                mRadioBtnArray[1].setChecked(true);
                mTotal = DAYS_SINGLE_WEEKEND;
                refreshBtns();
                if(DEBUG) Log.d(TAG, "mTotal:" + mTotal);
                break;
            case R.id.normal_weekend:
                mRadioBtnArray[1].setChecked(true);
                mTotal = DAYS_NORMAL_WEEKEND;
                refreshBtns();
                if(DEBUG) Log.d(TAG, "mTotal:" + mTotal);
                break;
            case R.id.normal_weekend_radio:
                mRadioBtnArray[1].setChecked(true);
                mTotal = DAYS_NORMAL_WEEKEND;
                refreshBtns();
                if(DEBUG) Log.d(TAG, "mTotal:" + mTotal);
                break;
            case R.id.stagger_weekend:
                mRadioBtnArray[2].setChecked(true);
                // Starts from 128, a value the seven-flag sum in setDaysOfWeek never produces, and
                // lets setStaggerHolidays build the pattern for the current time from the checked
                // state of radio index 3.
                Alarm.DaysOfWeek dayOfWeek = new Alarm.DaysOfWeek(128);
                long millis = System.currentTimeMillis();                
                dayOfWeek.setStaggerHolidays(millis, mRadioBtnArray[3].isChecked());
                mTotal = dayOfWeek.getCoded();
                refreshBtns();
                if(DEBUG) Log.d(TAG, "mTotal:" + mTotal);
                break;
            case R.id.stagger_weekend_radio:
                mRadioBtnArray[2].setChecked(true);
                dayOfWeek = new Alarm.DaysOfWeek(128);
                millis = System.currentTimeMillis();                
                dayOfWeek.setStaggerHolidays(millis, mRadioBtnArray[3].isChecked());
                mTotal = dayOfWeek.getCoded();
                refreshBtns();
                if(DEBUG) Log.d(TAG, "mTotal:" + mTotal);
                break;
            case R.id.stagger_weekend_big_week:
                // The two inner radios rebuild the stagger value the same way, reading index 3's
                // checked state at the moment of the click.
                dayOfWeek = new Alarm.DaysOfWeek(128);
                millis = System.currentTimeMillis();                
                dayOfWeek.setStaggerHolidays(millis, mRadioBtnArray[3].isChecked());
                mTotal = dayOfWeek.getCoded();
                refreshBtns();
                if(DEBUG) Log.d(TAG, "mTotal:" + mTotal);
                break;
            case R.id.stagger_weekend_small_week:
                dayOfWeek = new Alarm.DaysOfWeek(128);
                millis = System.currentTimeMillis();                
                dayOfWeek.setStaggerHolidays(millis, mRadioBtnArray[3].isChecked());
                mTotal = dayOfWeek.getCoded();
                refreshBtns();
                if(DEBUG) Log.d(TAG, "mTotal:" + mTotal);
                break;
            default:
                break;
            }
        }
    };
    
}
