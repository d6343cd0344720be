/*
 * Models one alarm and moves it between three forms: a database row read through the Columns
 * projection, a Parcel for passing between components, and an object with public fields that
 * callers edit directly. DaysOfWeek packs the repeat rule into one int. Bits 0 to 6 are Monday to
 * Sunday, as the day mapping in getNextAlarm shows. Bit 7 turns on a two-week schedule in which
 * Saturday (index 5) alternates by week, and bit 8 picks which week of the pair is the big one.
 * Columns and Columns_Snooze hold the content URIs, column names, sort orders and fixed cursor
 * indices used for queries on the two tables.
 */
package com.oppo.alarmclock.alarmclock;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;

import java.util.Calendar;

public final class Alarm implements Parcelable {
    private static final String TAG = "ClockTAG Alarm";

    // Parcelable apis
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, because Parcel values are read
     * back by position; booleans go as 1 or 0 and daysOfWeek as its packed int.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getCoded());
        p.writeLong(time);
        p.writeInt(alertType);
        p.writeString(label);
        p.writeParcelable(alert, flags);
        p.writeString(ringName);
        p.writeInt( silent ? 1 : 0);
        p.writeInt(soonzeItem);
        p.writeInt(volume);
        p.writeString(backGround);
        p.writeInt(deleteAfterUse);
    }

    /**
     * Lets the framework rebuild an Alarm from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Alarm> CREATOR =
            new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * A new alarm starts at the current local hour and minute, disabled and non-repeating (packed
     * days 0), with the ClockUtils default volume and the system default alarm ringtone; id and
     * time stay 0 unless a caller sets them.
     */
    public Alarm() {
        Calendar c = Calendar.getInstance ();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        enabled = false;
        daysOfWeek = new DaysOfWeek(0);
        alertType = 2;
        soonzeItem = 1;
        volume = ClockUtils.DEFAULT_RING_VOLUME;
        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    /**
     * Expects the cursor to sit on a row queried with Columns.ALARM_QUERY_COLUMNS, since every
     * field is read by fixed index and not by name.
     */
    public Alarm(Cursor c) {
        id = c.getInt(Columns.ALARM_ID_INDEX);
        enabled = c.getInt(Columns.ALARM_ENABLED_INDEX) == 1;
        hour = c.getInt(Columns.ALARM_HOUR_INDEX);
        minutes = c.getInt(Columns.ALARM_MINUTES_INDEX);
        daysOfWeek = new DaysOfWeek(c.getInt(Columns.ALARM_DAYS_OF_WEEK_INDEX));
        time = c.getLong(Columns.ALARM_TIME_INDEX);
        alertType = c.getInt(Columns.ALARM_ALERTTYPE_INDEX);
        label = c.getString(Columns.ALARM_MESSAGE_INDEX);
        // The SNOOZE column feeds soonzeItem.
        soonzeItem = c.getInt(Columns.ALARM_SOONZE_INDEX);
        // Save the alert as a URI so we don't end up querying RingtoneManager
        // every time we load the Alarm.
        final String alertString = c.getString(Columns.ALARM_ALERT_INDEX);
        ringName = c.getString(Columns.ALARM_ALERT_RINGNAME_INDEX);
        volume = c.getInt(Columns.ALARM_VOLUME_INDEX);
        backGround = c.getString(Columns.ALARM_BACK_GROUND_INDEX);
        deleteAfterUse = c.getInt(Columns.ALARM_DELETE_AFTER_USE_INDEX);
        Log.v(TAG, "Alarm:" + id + ", deleteAfterUse:" + deleteAfterUse);
        // An alert stored as "silent" marks the alarm as silent
        if ("silent".equals(alertString)) {
            Log.v(TAG, "Alarm(cursor) Alarm is marked as silent");
            // alert is left null for a silent alarm, since the default-ringtone fallback sits only
            // in the else branch.
            silent = true;
        } else {
            // An empty string is handled like null and falls through to the default ringtone
            // below.
            if (alertString != null && alertString.length() != 0) {
                alert = Uri.parse(alertString);
                Log.v(TAG, "Alarm(cursor) alert: " + alert + "; alertString: " + alertString);
            }

            // If the database alert is null or it failed to parse, use the
            // default alert.
            if (alert == null) {
                Log.v(TAG, "Alarm(cursor) alert == null");
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
        }
        
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public Alarm(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        time = p.readLong();
        alertType = p.readInt();
        label = p.readString();
        alert = p.readParcelable(null);
        ringName = p.readString();
        silent = p.readInt() == 1;
        soonzeItem = p.readInt();
        volume = p.readInt();
        backGround = p.readString();
        deleteAfterUse = p.readInt();
    }

    // Bitmask of all repeating days
    public DaysOfWeek daysOfWeek;
    /**
     * Row _ID; the no-argument constructor leaves it 0.
     */
    public int         id;
    public boolean     enabled;
    // Time to trigger alarm
    public int         hour;
    public int         minutes;
    // Alert type
    public int         alertType;
    // runtime variables
    public long        time;
    // Optional message to display when alarm triggers
    public String      label;
    public Uri         alert;
    public String      ringName;
    public boolean     silent;
    /**
     * Loaded from the SNOOZE column; the no-argument constructor sets it to 1.
     */
    public int         soonzeItem;
    public int         volume;
    public String                   backGround;
    public int  deleteAfterUse; 
    public boolean        is_alert;
    /**
     * Falls back to the app label resource when label is null or empty, so callers always get text
     * they can display.
     */
    public String getLabelOrDefault(Context context) {
        if (label == null || label.length() == 0) {
            return context.getString(R.string.Alarm_Clock_app_label);
        }
        return label;
    }

    /**
     * Column names for the alarm table behind CONTENT_URI, and the fixed projection that
     * Alarm(Cursor) depends on.
     */
    public static class Columns implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.oppo.alarmclock.alarmclock/alarm");


        /**
         * Alarm time in 24 hour format
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String HOUR = "hour";

        /**
         * Alarm time minutes
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String MINUTES = "minutes";

        /**
         * Days of week coded as integer
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String DAYS_OF_WEEK = "daysofweek";

        /**
         * Alarm time
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String ALARM_TIME = "alarmtime";

        /**
         * Enable status for alarm
         * <P>
         * Type: BOOLEAN
         * </P>
         */
        public static final String ENABLED = "enabled";

        public static final String VIBRATE = "vibrate";

        public static final String VOLUME = "volume";

        public static final String BACKGROUND = "backGround";

        public static final String DELETE_AFTER_USE = "deleteAfterUse";

        /**
         * Message to show when alarm triggers
         * <P>
         * Type: STRING
         * </P>
         */
        public static final String MESSAGE = "message";

        /**
         * Audio alert to play when alarm triggers
         * <P>
         * Type: STRING
         * </P>
         */
        public static final String ALERT = "alert";

        public static final String ALERT_RINGNAME = "ringName";
        /**
         * Alert type
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String ALERTTYPE = "alerttype";

        // Used when filtering enabled alarms.
        public static final String WHERE_ENABLED = ENABLED + "=1";

        // Used to order alarms when displayed in the AlarmClock
        public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
        /**
         * ASC applies to minutes only; hour uses SQL's default order, which is also ascending.
         */
        public static final String TIME_SORT_ORDER = "hour,minutes" + " ASC";

        // More advanced sort order for db queries
        public static final String TIME_SORT_ORDER2 = "hour,minutes" + " ASC,enabled DESC";
        /**
         * Highest _ID first.
         */
        public static final String ID_DESC_SORT_ORDER = _ID + " DESC";
        // time 睡眠值
        public static final String SNOOZE = "snooze";
        
        /**
         * Order matters: each *_INDEX constant below is a position in this array, e.g. ALERT is
         * element 9 and matches ALARM_ALERT_INDEX.
         */
        public final static String[] ALARM_QUERY_COLUMNS = {
            _ID, HOUR, MINUTES, DAYS_OF_WEEK, ALARM_TIME,
            ENABLED, ALERTTYPE, MESSAGE, SNOOZE, ALERT, ALERT_RINGNAME, VOLUME, BACKGROUND,DELETE_AFTER_USE};

        /**
         * These save calls to cursor.getColumnIndexOrThrow()
         * THEY MUST BE KEPT IN SYNC WITH ABOVE QUERY COLUMNS
         */
        public static final int ALARM_ID_INDEX = 0;
        public static final int ALARM_HOUR_INDEX = 1;
        public static final int ALARM_MINUTES_INDEX = 2;
        public static final int ALARM_DAYS_OF_WEEK_INDEX = 3;
        public static final int ALARM_TIME_INDEX = 4;
        public static final int ALARM_ENABLED_INDEX = 5;
        public static final int ALARM_ALERTTYPE_INDEX = 6;
        public static final int ALARM_MESSAGE_INDEX = 7;
        public static final int ALARM_SOONZE_INDEX = 8;
        public static final int ALARM_ALERT_INDEX = 9;
        public static final int ALARM_ALERT_RINGNAME_INDEX = 10;
        public static final int ALARM_VOLUME_INDEX = 11;
        public static final int ALARM_BACK_GROUND_INDEX = 12;
        public static final int ALARM_DELETE_AFTER_USE_INDEX = 13;
    }

    /**
     * Wraps the packed repeat int. mDays is the live value that getCoded hands out for storage;
     * mDaysTemp is a scratch copy edited with setTemp and committed with setDays, so edits can be
     * staged without touching mDays.
     */
    public final static class DaysOfWeek {
        /**
         * Packed values that toString labels with a whole phrase, matched by index to the strings
         * array: 0 is no days, 127 sets bits 0 to 6 (all seven days) and 31 sets bits 0 to 4.
         */
        public static int[] SPE_WEEK_NUMS = new int[] {
        0,127,31
        };
        public static int REPEATS_TYPE_ONCE = 0;
        public static int REPEATS_TYPE_DAILY = 1;
        public static int REPEATS_TYPE_WEEKDAYS = 2;
        public static int REPEATS_CUSTOM = 3;


          /**
           * Bit positions above the seven day bits: STAGGER_HOLODAYS turns on the two-week
           * schedule, and BIG_WEEK records which week parity is the big week.
           */
          private final static int STAGGER_HOLODAYS = 7;
          private final static int BIG_WEEK = 8;
          /**
           * Reference instant in milliseconds. Weeks are counted from it in whole 7-day blocks,
           * and their parity (even or odd) drives the two-week schedule in toString,
           * setStaggerHolidays, getCodedArray and getNextAlarm.
           */
          private long tempMondayMillis = 316800000;
          private int mDays;
          private int mDaysTemp;

          public DaysOfWeek(int days) {
           mDays = days;
          }

          /**
           * Uses the built-in special values together with the app's repeat strings array.
           */
          public String toString(Context context, boolean showNever) {
            return toString(context, showNever,SPE_WEEK_NUMS,
                  context.getResources().getStringArray(R.array.alarm_repeat_strings));
          }

          /**
           * Builds the repeat summary in priority order: the special phrase for 0 or all days,
           * then any other special phrase, then the two-week text, then a list of day names.
           */
          public String toString(Context context, boolean showNever,int[] speNums,String[] speStrings) {
            StringBuilder ret = new StringBuilder();
            String specialStrs = null;
            Log.v(TAG, "DaysOfWeek.toString:" + mDays);
            // The lookup runs only when both arrays are given and every special value has a
            // string; if speNums holds duplicates, the last match wins because the loop never
            // stops early.
            if(speNums != null && speStrings != null
                    && speNums.length <= speStrings.length){
                Log.v(TAG, "DaysOfWeek.toString:");
                for(int i = 0; i < speNums.length;i++){
                    if(mDays ==speNums[i]){
                        specialStrs = speStrings[i];
                        Log.v(TAG, "DaysOfWeek.toString:" + specialStrs);
                    }
                }
            }
            

            // With showNever false, a non-repeating alarm yields an empty string even when a
            // special phrase matched; the all-days case ignores showNever.
            if(mDays == 0) {
                if(specialStrs == null) {
                    return showNever ?
                            context.getText(R.string.oppo_once).toString() : "";
                }else {
                   return showNever ?
                           specialStrs:"";
                }
            }else if(mDays == 0x7f) {
                if(specialStrs == null) {
                    return context.getText(R.string.every_day).toString();
                }else {
                    return specialStrs;
                }
            }



            // Reached for a special value other than 0 and 0x7f, such as 31 with the default
            // arrays.
            if(specialStrs != null) {
                return specialStrs;
            }

            //两周工作制
            if(isSet(STAGGER_HOLODAYS)){
                String twoWeeksStr = "";
                // Counts whole days since tempMondayMillis, then whole weeks. The current week's
                // parity and BIG_WEEK together pick the label, so one stored value shows the
                // big-week text on even weeks when BIG_WEEK is set and on odd weeks when it is
                // clear.
                long relativeMillis = System.currentTimeMillis() - tempMondayMillis;
                int relativeDay = (int) (relativeMillis/(24*60*60*1000));
                if((relativeDay/7)%2 == 0) {
                    if(isSet(BIG_WEEK)){
                        twoWeeksStr = context.getText(R.string.alarm_cycle_stagger_weekend_big_week)
                        .toString();
                    }else{
                        twoWeeksStr = context.getText(R.string.alarm_cycle_stagger_weekend_small_week)
                        .toString();
                    }
                }else {
                    if(isSet(BIG_WEEK)){
                        twoWeeksStr = context.getText(R.string.alarm_cycle_stagger_weekend_small_week)
                        .toString();
                    }else{
                        twoWeeksStr = context.getText(R.string.alarm_cycle_stagger_weekend_big_week)
                        .toString();
                    }
                }
                return (context.getText(R.string.alarm_cycle_stagger_weekend)
                        .toString())
                        + "  " + (context.getText(R.string.alarm_cycle_stagger_weekend_setting)
                                .toString()) + twoWeeksStr;

            }

            // 计算保存的闹钟对应的是几天的
            int dayCount = 0, days = mDays;
            // Counts set bits to choose short names for several days and full names for one; e.g.
            // mDays 5 (bits 0 and 2) gives dayCount 2, so the short array is used.
            while (days > 0) {
                if ((days & 1) == 1) dayCount++;
                days >>= 1;
            }

            CharSequence[] daysOfWeekStrs = context.getResources().getTextArray(
                    dayCount > 1 ? R.array.days_of_week_short : R.array.days_of_week);

            // Appends the name for each set bit from 0 to 6 and puts day_concat between names,
            // using the remaining count so nothing follows the last name; for mDays 5 this gives
            // name 0, separator, name 2.
            for (int i = 0; i < 7; i++) {
                if ((mDays & (1 << i)) != 0) {
                    ret.append(daysOfWeekStrs[i]);
                    dayCount -= 1;
                    if (dayCount > 0) ret.append(context.getText(R.string.day_concat));
                }
            }

            return ret.toString();
        }
        
        /**
         * True when the given bit of mDays is set.
         */
        private boolean isSet(int day){
            return (mDays & 1<<day)>0;
        }

        /**
         * Sets or clears one bit of the live value; bits 0 to 6 are days, and 7 and 8 are the
         * two-week flags.
         */
        public void set(int day, boolean set) {
            if (set) {
                mDays |= 1<<day;
            } else {
                mDays &= ~(1<<day);
            }
        }
        /**
         * Same as set, but on the staged copy; mDays is unchanged until setDays.
         */
        public void setTemp(int day, boolean set) {
            if (set) {
                mDaysTemp |= 1<<day;
            } else {
                mDaysTemp &= ~(1<<day);
            }
        }
	
        /**
         * Stages another DaysOfWeek's live value for editing.
         */
        public void setTemp(DaysOfWeek dow){
        	mDaysTemp = dow.mDays;
        }
        /**
         * Commits the staged copy, replacing every bit of mDays, the two-week flags included.
         */
        public void setDays(){
            mDays = mDaysTemp;
        }
        /**
         * Turns on the two-week schedule and stores BIG_WEEK so that the week holding dateMillis
         * is the big week when isBig is true. Example: dateMillis in an odd week with isBig true
         * clears BIG_WEEK, and getCodedArray for that week then sees odd parity with BIG_WEEK
         * clear and leaves Saturday off. Day bits 0 to 6 are left as they were.
         */
        public void setStaggerHolidays(long dateMillis,boolean isBig){
            mDays |= (1<<STAGGER_HOLODAYS);
            long relativeMillis = dateMillis - tempMondayMillis;
            int relativeDay = (int) (relativeMillis/(24*60*60*1000));
            Log.d("xx", "setStaggerHolidays : "+(relativeDay/7)%2);
            // The BIG_WEEK bit is stored relative to the parity of the reference week
            if((relativeDay/7)%2 == 0){
                if(isBig){
                    mDays |= (1<<BIG_WEEK);
                }else{
                    mDays &= ~(1<<BIG_WEEK);
                }  
            }else{
                if(isBig){
                    mDays &= ~(1<<BIG_WEEK);
                }else{
                    mDays |= (1<<BIG_WEEK);
                }
            }

        }
        /**
         * Copies another value into the live bits and leaves the staged copy alone.
         */
        public void set(DaysOfWeek dow) {
            mDays = dow.mDays;
        }

        /**
         * The packed int as stored in the DAYS_OF_WEEK column and written to the Parcel.
         */
        public int getCoded() {
            return mDays;
        }
        
        public boolean isStaggerHolodays(){
            return isSet(STAGGER_HOLODAYS);
        }
        /**
         * Returns which of days 0 to 6 ring in the week that holds dateMillis. Under the two-week
         * schedule the stored day bits are ignored: 0 to 4 are always true, 6 stays false, and 5
         * is true only in the week that is not the big week, by the same parity rule as toString.
         */
        public boolean[] getCodedArray(long dateMillis){
            boolean[] bDaysArray = new boolean[7];
            //两周工作制
            if(isSet(STAGGER_HOLODAYS)){
                for(int i = 0;i < 5;i++){
                    bDaysArray[i] = true;
                }

                long relativeMillis = dateMillis - tempMondayMillis;
                int relativeDay = (int) (relativeMillis/(24*60*60*1000));
                if((relativeDay/7)%2 == 0) {
                    if(isSet(BIG_WEEK)){
                        bDaysArray[5] = false;
                    }else{
                        bDaysArray[5] = true;
                    }
                }else {
                    if(isSet(BIG_WEEK)){
                        bDaysArray[5] = true;
                    }else{
                        bDaysArray[5] = false;
                    }
                }

            }else{
                for(int i = 0;i < 7 ;i++) {
                    if(isSet(i)){
                        bDaysArray[i] = true;    
                    }
                }
            }
            return bDaysArray;
        }

        // Returns days of week encoded in an array of booleans.
        public boolean[] getBooleanArray() {
            // Reads bits 0 to 6 directly, so unlike getCodedArray it ignores the two-week rule.
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        /**
         * True for any nonzero value, including one with only the two-week flags set.
         */
        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /**
         * Returns the number of days from the date in c until the next ringing day, with 0 meaning
         * today, or -1 when nothing is set. For a plain schedule it scans forward: with today
         * Friday (index 4) and only bit 0 set, it checks 4, 5, 6 and then 0, and returns 3. If
         * mDays is nonzero but no bit from 0 to 6 is set, the scan ends at 7.
         */
        public int getNextAlarm(Calendar c) {
        	if (mDays == 0) {
                return -1;
            }

            // Start with setting the days until it is true.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;     
            int dayCount = 0 ;
            if(!isSet(STAGGER_HOLODAYS)){
                for (; dayCount < 7; dayCount++) {
                    int day = (today + dayCount) % 7;
                    if (isSet(day)) {
                        break;
                    }
                }
                return dayCount;
            }else{
                // Under the two-week schedule dayCount stays 0. Weekdays return 0 and Sunday
                // returns 1. Saturday returns 0 when this week's parity makes it a working day, or
                // 2 to skip to Monday.
                int lastDayCount = 0;
                if(today >= 0 && today < 5){
                    lastDayCount = dayCount;
                }else if(today == 6){
                    lastDayCount = dayCount + 1;
                }else{
                    long findMillis = c.getTimeInMillis();
                    long relativeMillis = findMillis - tempMondayMillis;
                    int relativeDay = (int) (relativeMillis/(24*60*60*1000));
                    if((relativeDay/7)%2 == 0) {
                        if(isSet(BIG_WEEK)){
                            lastDayCount = dayCount + 2;
                        }else{
                            lastDayCount = dayCount;
                        }
                    }else {
                        if(isSet(BIG_WEEK)){
                            lastDayCount = dayCount;
                        }else{
                            lastDayCount = dayCount + 2;
                        }
                    }
                }
                return lastDayCount;
            }
            
        }

        /**
         * Looks backward from the date in c for the most recent set day and returns its offset,
         * from 0 for today down to -6, or -7 if no bit from 0 to 6 is set; a non-repeating value
         * returns 1. Example: today Wednesday (index 2) with only bit 0 set returns -2.
         */
        public int getLastAlarm(Calendar c){
            if (mDays == 0) {
                Log.v(TAG, "This alarm is not repeated!");
                return 1; 
                
            }
            int dayCount = 0 ;
            //Start with setting the days until it is not true.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                  
            for (; dayCount > -7; dayCount--) {
                // Adding 7 keeps the index non-negative, because Java's % keeps the sign of a
                // negative left operand.
                int day = (today + dayCount + 7) % 7;
                if (isSet(day)) {
                    break;
                }
            }
            return dayCount;
        }
    }
    /**
     * Snooze table just stores ID and snooze time.
     * All Alarms that are snoozed will be in this table.
     */
    public static class Columns_Snooze implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.oppo.alarmclock.alarmclock/snooze");

        /**
         * Snooze time for alarm
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String SNOOZES_TIME = "snooze_time";
        public static final String IS_ALERT = "isalert";
        public static final String TIMES = "times";

        /**
         * Order fixes the SNOOZE_*_INDEX positions below; TIMES comes before IS_ALERT in the
         * projection.
         */
        public final static String[] SNOOZES_QUERY_COLUMNS = {
                _ID, SNOOZES_TIME, TIMES, IS_ALERT};

        // Used to order snoozes by time
        public static final String DEFAULT_SORT_ORDER = SNOOZES_TIME + " ASC";


        /**
         * These save calls to cursor.getColumnIndexOrThrow()
         * THEY MUST BE KEPT IN SYNC WITH ABOVE QUERY COLUMNS
         */
        public static final int SNOOZE_ID_INDEX = 0;
        public static final int SNOOZE_SNOOZE_TIME_INDEX = 1;
        public static final int SNOOZE_TIMES_INDEX = 2;
        public static final int SNOOZE_IS_ALERT = 3;
    }
}
