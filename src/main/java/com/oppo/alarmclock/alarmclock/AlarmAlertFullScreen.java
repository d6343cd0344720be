/*
 * AlarmAlert unchanged except that pressing back does nothing.
 */
package com.oppo.alarmclock.alarmclock;

import android.os.Bundle;

public class AlarmAlertFullScreen extends AlarmAlert {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	
	@Override
	public void onBackPressed() {
	}
}
