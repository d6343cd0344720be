/*
 * Callback that receives an hour and minute to show.
 */
package com.oppo.alarmclock.alarmclock;

interface iShowTimerSetTime{
	public void setShowTime(int hour, int minute);
}
