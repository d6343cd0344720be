/*
 * Defines integer event codes for user-action statistics in the clock app. Each code is the app id
 * times 10000 plus a control id for the page. The hundreds digit groups the codes by page (100
 * alarm, 200 global clock, 300 timer, 400 stopwatch), and the last two digits pick the action
 * within that page.
 */
package com.oppo.alarmclock.utils;

public class ClockNearMeCSUtils {
    // 闹铃 app id
    private static final int CLOCK_APP_ID = 20015;
    // app id * 10000 + 页面中 control id
    public static final int UA_PRESS_ALARM_TAB = CLOCK_APP_ID * 10000 + 100; // 点击闹铃 tab
    /**
     * Worked example: 20015 * 10000 = 200150000, plus 100 plus 1, gives 200150101, which is well
     * inside int range. The leading zero makes 01 to 04 octal literals, and for these single
     * digits their values equal the decimal ones.
     */
    public static final int UA_PRESS_ALARM_NEW_MENU = CLOCK_APP_ID * 10000 + 100 + 01; // 点击新增闹铃
    public static final int UA_PRESS_ALARM_SETTING_MENU = CLOCK_APP_ID * 10000 + 100 + 02; // 点击闹铃默认设置
    public static final int UA_PRESS_ALARM_DELETE_MENU = CLOCK_APP_ID * 10000 + 100 + 03; // 点击闹铃删除
    public static final int UA_PRESS_GLOBAL_TAB = CLOCK_APP_ID * 10000 + 200; // 点击根启时钟
    public static final int UA_PRESS_GLOBAL_RESORT_MENU = CLOCK_APP_ID * 10000 + 200 + 03; // 点击根启排序
    public static final int UA_PRESS_GLOBAL_ADD_MENU = CLOCK_APP_ID * 10000 + 200 + 01; // 点击根启新增
    public static final int UA_PRESS_GLOBAL_DELETE_MENU = CLOCK_APP_ID * 10000 + 200 + 02; // 点击根启删除
    public static final int UA_PRESS_TIMER_TAB = CLOCK_APP_ID * 10000 + 300; // 点击计时器tab
    public static final int UA_PRESS_TIMER_START_MENU = CLOCK_APP_ID * 10000 + 300 + 01; // 点击计时器开始
    public static final int UA_PRESS_TIMER_RESET_MENU = CLOCK_APP_ID * 10000 + 300 + 02; // 点击计时器重置
    public static final int UA_PRESS_TIMER_PAUSE_MENU = CLOCK_APP_ID * 10000 + 300 + 03; // 点击计时器暂停
    public static final int UA_PRESS_TIMER_ALERT_SETTING = CLOCK_APP_ID * 10000 + 300 + 04; // 点击计时器提醒设置
    public static final int UA_PRESS_STOPWATCH_TAB = CLOCK_APP_ID * 10000 + 400; // 点击秒表tab
    public static final int UA_PRESS_STOPWATCH_START_MENU = CLOCK_APP_ID * 10000 + 400 + 01; // 点击秒表开始
    public static final int UA_PRESS_STOPWATCH_RECORD_MENU = CLOCK_APP_ID * 10000 + 400 + 02; // 点击秒表记录
    public static final int UA_PRESS_STOPWATCH_PAUSE_MENU = CLOCK_APP_ID * 10000 + 400 + 03; // 点击秒表暂停
    public static final int UA_PRESS_STOPWATCH_CONTINUE_MENU = CLOCK_APP_ID * 10000 + 400 + 03; // 点击秒表继续
    public static final int UA_PRESS_STOPWATCH_RESET_MENU = CLOCK_APP_ID * 10000 + 400 + 04; // 点击秒表重置

}
