/*
 * The same timer alert, started instead of TimerAlert while the keyguard restricts input.
 */
package com.oppo.alarmclock.Timer;

import android.os.Bundle;

public class TimerAlertFullScreen extends TimerAlert {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	
	@Override
	public void onBackPressed() {
	}
}
