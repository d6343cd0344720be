/*
 * Declares a callback that receives a stopwatch time in milliseconds.
 */
package com.oppo.alarmclock.stopwatch;

/**
 * 
 * 显示计时 ，time是以毫秒为单位
 *
 */
interface DisplayTime {
    public abstract void displayTime(int time);
}
