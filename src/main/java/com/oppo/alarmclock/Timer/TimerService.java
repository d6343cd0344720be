/*
 * Runs a set of countdown timers keyed by a small integer index, each held as a TimeObj inside one
 * bound Service. Clients bind, take a slot with registerTimer, set its total time, then call
 * startTimer, pauseTimer or stopTimer by index. Each running timer ticks on a daemon
 * java.util.Timer thread that posts to a main-thread Handler; the Handler recomputes the remaining
 * time and refreshes a foreground notification. An exact AlarmManager broadcast is armed for the
 * end time, and broadcasts received by the service can stop or reschedule every timer.
 */
package com.oppo.alarmclock.Timer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

	static final String TAG = "ClockTAG TimerService";

	private static final boolean DEBUG = true;
	/**
	 * Base notification id; each TimeObj adds its index, so timer 2 posts under 1237 and timers
	 * never replace each other's notification.
	 */
	private static final int TIMER_ID = 1235;
	private static final int INTERVAL_PERIOD = 100;// 100ms as interval.
	private static final int INVALIDATE = 1111;
	private static final int TIMER_OVER = 1112;

	public static final String ACTION_TIMER_CLICK = "com.oppo.alarmclock.Timer.ACTION_START2";

	private NotificationManager mNotification;
	private AlarmManager mAlarmManager;
	private IBinder mBinder;
	private Intent mIntent;
	private String mLabel;
	/**
	 * Key 0 is created in onCreate and removeTimer refuses to drop it, so it stays for the
	 * service's life.
	 */
	private HashMap<Integer, TimeObj> mTimeObjMap = new HashMap<Integer, TimeObj>();
	private static String STOP_ALERT = "OPPO_TIMER_STOP_ALERT";

	/**
	 * State of one countdown: mCountTime is decremented per tick by the task thread, while
	 * mRemainTime is recomputed from elapsed real time by the Handler.
	 */
	class TimeObj {
		private Timer mTimer;
		private volatile long mCountTime;
		private long mTotalTime;
		private volatile long mRemainTime; 
		private long mPauseRemainTime; 
		private PendingIntent mAlertIntent;
		private long mStartTime; 
		public boolean isStart = false;
		public boolean isPause = false;
		private int mTIMER_ID;

		public int index;
		public String mTimerName;

		public TimeObj(int index) {
			this.index = index;
			// Notification id derived from the index; later setIndex calls do not change it.
			mTIMER_ID = index + TIMER_ID;
		}

		public void pauseTimer() {
			isStart = false;
			isPause = true;
			if (mTimer != null) {
				mTimer.cancel();
			}
			// Saved so that a later startTimer counts down from this value with a fresh mStartTime
			// instead of from the total.
			mPauseRemainTime = mRemainTime;
			mAlarmManager.cancel(mAlertIntent);
			stopForeground(true);
			mNotification.cancel(mTIMER_ID);
		}

		/**
		 * A cancelled java.util.Timer cannot be scheduled again, so a new one is built on every
		 * start or resume; setTotalTime must run first because startTimerAlert reads mCountTime.
		 */
		public void startTimer() {
			isStart = true;
			isPause = false;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			mTimer = new Timer(true);
			mStartTime = SystemClock.elapsedRealtime();
			mTimer.schedule(new StopWatchHolder(StopWatchHandler), 0,
					INTERVAL_PERIOD);
			startTimerAlert();
		}

		/**
		 * Runs on the Timer thread, so the map removal is handed to the Handler as TIMER_OVER
		 * rather than done here.
		 */
		private void timeOver() {
			if (mTimer != null) {
				mTimer.cancel();
			}
			StopWatchHandler.sendEmptyMessage(TIMER_OVER);
			if (DEBUG)
				Log.d(TAG, "timeover()");
		}

		public long getRemainTime() {
			return mRemainTime;
		}

		public long getCompleteTime() {
			return mTotalTime - mRemainTime;
		}

		public long setRemainTime(int time) {
			mRemainTime = time;
			return mRemainTime;
		}

		public long getTotalTime() {
			return mTotalTime;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		/**
		 * Resets all four counters together, so the next start begins a fresh countdown.
		 */
		public void setTotalTime(long time) {
			mTotalTime = time;
			mCountTime = time;
			mRemainTime = time;
			mPauseRemainTime = time;
		}

		public void setTimerName(String name) {
			mTimerName = name;
		}

		public String getTimerName() {
			return mTimerName;
		}

		/**
		 * Wake time is one second past the count and rounded down to a whole second: now 5,300 ms
		 * with 60,000 left gives 66,300, trimmed to 66,000.
		 */
		public void startTimerAlert() {
			long now = SystemClock.elapsedRealtime();
			long wakeTime = now + mCountTime + 1000;
			wakeTime -= wakeTime % 1000;
			Intent intent = new Intent("oppo.intent.action.TIMER.ALERT");
			intent.putExtra("timer_name", mTimerName);
			intent.putExtra("timer_index", String.valueOf(index));
			// The index is the request code, so each timer owns its own PendingIntent and
			// FLAG_UPDATE_CURRENT refreshes its extras on a restart.
			mAlertIntent = PendingIntent.getBroadcast(TimerService.this, index,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					wakeTime, mAlertIntent);
			if (DEBUG)
				Log.d(TAG, "startTimerAlert" + mCountTime + "name:"
						+ mTimerName + ", index:" + index);
		}

		public void stopTimer() {
			if (mTimer != null) {
				mTimer.cancel();
			}
			mRemainTime = 0;
			isStart = false;
			isPause = false;
			stopForeground(true);
			mNotification.cancel(mTIMER_ID);
		}

		/**
		 * Only reschedules the tick task; mStartTime and the armed alarm are kept, and
		 * elapsedRealtime does not move with the wall clock.
		 */
		public void restartTimer() {
			if (isStart && mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mTimer = new Timer(true);
				mTimer.schedule(new StopWatchHolder(StopWatchHandler), 0,
						INTERVAL_PERIOD);
			}
		}

		public void stopTimerAlert() {
			if (DEBUG)
				Log.d(TAG, "stopTimerAlert:" +  mTotalTime +  mCountTime);
			if (DEBUG)
				Log.d(TAG, "stopTimerAlert", new Throwable());
			if (mAlarmManager != null) {
				mAlarmManager.cancel(mAlertIntent);
				stopForeground(true);
				mNotification.cancel(mTIMER_ID);
			}
		}

		/**
		 * Created while the service builds the TimeObj, so messages are handled on that thread and
		 * notification calls stay off the Timer thread.
		 */
		private Handler StopWatchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (INVALIDATE == msg.what) {

					if (isStart) {
						// Example: paused at 30,000 ms and resumed 1,200 ms ago gives 28,800 ms
						// shown.
						mRemainTime = mPauseRemainTime
								- (SystemClock.elapsedRealtime() - mStartTime);
						if (mRemainTime < 0) {
							stopForeground(true);
							mNotification.cancel(mTIMER_ID);
						} else {

							// Reusing the same id replaces the previous notification on every tick
							// instead of adding a new one.
							startForeground(mTIMER_ID,
									setNotification((int) mRemainTime));
						}
					}
				} else if (msg.what == TIMER_OVER) {
					// Index 0 is never removed by removeTimer, so the default timer is only
					// stopped and can be reused.
					removeTimer(index);
					stopTimer();
				}
			}
		};

		/**
		 * Ticks every 100 ms: a 60,000 ms count takes 600 ticks to reach zero.
		 */
		class StopWatchHolder extends TimerTask {
			protected boolean mCanceled;
			protected Handler mHandler;

			public StopWatchHolder(Handler handler) {
				mHandler = handler;
				mCanceled = false;
			}

			public boolean cancel() {
				mCanceled = true;
				return super.cancel();
			}

			public void run() {
				if (DEBUG)
					Log.d("StopWatchHolder", "run(), mRemainTime:"
							+ mRemainTime);
				// && binds tighter than ||, so the timer ends once the count has hit zero and
				// flagged, or as soon as the Handler's remaining time is zero or below.
				if (mCanceled && (mCountTime == 0)   || (mRemainTime <= 0)  ) {
					mCountTime = 0;
					timeOver();
				} else {
					mCountTime -= INTERVAL_PERIOD;
					if (mCountTime <= 0) {
						mCountTime = 0;
						// Marks the count as spent so the next tick goes to timeOver.
						mCanceled = true;
					}
					mHandler.sendEmptyMessage(INVALIDATE);
				}
			}
		}
	};

	public class TimerBinder extends Binder {

		public TimerService getService() {
			return TimerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind called!");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate called!");
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mBinder = new TimerBinder();
		mNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(STOP_ALERT);
		filter.addAction("com.oppo.alarmclock.Timer.STOP_TIMER");
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		registerReceiver(mReceiver, filter);
		registerTimer0();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DEBUG)
			Log.i(TAG, "onDestroy()");
		unregisterReceiver(mReceiver);
		// the timers' threads end with the service; their armed alerts stay
		stopAllTimer();
	}

	/**
	 * Picks the lowest free index from 1 up to the map size; since key 0 is always held, one of
	 * those values is free: keys {0,1,3} give size 3, 1 is taken, 2 is returned.
	 */
	public synchronized int registerTimer() {
		if (mTimeObjMap == null) {
			return -1;
		}
		int size = mTimeObjMap.size();
		int index = -1;
		// With a single entry, which is the default key 0, index 1 is used directly.
		if (size == 1) {
			index = 1;
			if (DEBUG)
				Log.d(TAG, "registerTimer():index = " + index + ", size = "
						+ size);
			TimeObj timeObj = new TimeObj(index);
			mTimeObjMap.put(index, timeObj);
		} else {
			for (int i = 1; i < size+1; i++) {
				boolean isSame = false;
				Iterator key = mTimeObjMap.keySet().iterator();
				while (key.hasNext()) {
					if (i == ((Integer) key.next())) {
						isSame = true;
						break;
					}
				}
				if (!isSame) {
					index = i;
					break;
				}
			}
			if (DEBUG)
				Log.d(TAG, "registerTimer():index = " + index + ", size = "
						+ size);
			Iterator key = mTimeObjMap.keySet().iterator();
			while (key.hasNext()) {
				int i = ((Integer) key.next());
				if (DEBUG)
					Log.d(TAG, "registerTimer():iterator = " + i);
			}
			TimeObj timeObj = new TimeObj(index);
			mTimeObjMap.put(index, timeObj);
			return index;
		}
		return index;
	}

	/**
	 * Seeds the default timer at index 0 only when the map is empty.
	 */
	private synchronized int registerTimer0() {
		if (mTimeObjMap == null) {
			return -1;
		}
		int size = mTimeObjMap.size();
		if (0 == size) {
			int index = 0;
			if (DEBUG)
				Log.d(TAG, "registerTimer():index = " + index + ", size = "
						+ size);
			TimeObj timeObj = new TimeObj(index);
			timeObj.setTimerName("Timer 0");
			mTimeObjMap.put(index, timeObj);
		}
		return 0;
	}

	public synchronized void removeTimer(int index) {
		if (mTimeObjMap == null || index == 0) {
			return;
		}
		if (DEBUG)
			Log.d(TAG, "removeTimer():index = " + index);
		mTimeObjMap.remove(index);
	}

	/**
	 * Returns the map's live key view, so it reflects later registrations and removals.
	 */
	public synchronized Set<Integer> getTimersKey() {
		if (mTimeObjMap != null) {
			return mTimeObjMap.keySet();
		}
		return null;
	}

	public boolean isStart(int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			return timeObj.isStart;
		}
		return false;
	}

	public boolean isPause(int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			return timeObj.isPause;
		}
		return false;
	}

	/**
	 * Unknown indexes give -1 here and in getRemainTime.
	 */
	public long getTotalTime(int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			return timeObj.getTotalTime();
		}
		return -1;
	}

	public void setTotalTime(long time, int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			timeObj.setTotalTime(time);
		}
	}

	public long getRemainTime(int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			return timeObj.getRemainTime();
		}
		return -1;
	}

	public void startTimer(int index) {
	      if (DEBUG)
	           Log.d(TAG, "startTimer:" + index);
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			timeObj.startTimer();
		}
	}

	public void pauseTimer(int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			timeObj.pauseTimer();
		}
	}

	public void stopTimer(int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			timeObj.stopTimer();
		}
	}

	public void stopTimerAlert(int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			timeObj.stopTimerAlert();
		}
	}

	/**
	 * Also rewrites the TimeObj's index, which is sent as an extra by the next startTimerAlert.
	 */
	public void setTimerName(String name, int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			timeObj.setTimerName(name);
			timeObj.setIndex(index);
		}
	}

	public String getTimerName(int index) {
		TimeObj timeObj = mTimeObjMap.get(index);
		if (timeObj != null) {
			return timeObj.getTimerName();
		}
		return null;
	}

	// Listens for broadcasts
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action other than ACTION_TIME_CHANGED ends in stopAllTimer through the else
			// branch below.
			if (intent.getAction().endsWith("com.oppo.alarmclock.Timer.STOP_TIMER")) {
				stopAllTimer();
			}
			if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				// Time changes only restart the tick tasks; the countdown is based on elapsed real
				// time.
				restartAllTimer();
			} else {
				if (DEBUG)
					Log.i(TAG, "receive intent = " + intent.getAction());
				stopAllTimer();
			}
		}
	};

	private void stopAllTimer() {
		Iterator key = mTimeObjMap.keySet().iterator();
		while (key.hasNext()) {
			int i = ((Integer) key.next());
			TimeObj timeObj = mTimeObjMap.get(i);
			timeObj.stopTimer();
		}
	}

	private void restartAllTimer() {
		Iterator key = mTimeObjMap.keySet().iterator();
		while (key.hasNext()) {
			int i = ((Integer) key.next());
			TimeObj timeObj = mTimeObjMap.get(i);
			timeObj.restartTimer();
		}
	}

	private Notification mStatus = null;

	/**
	 * Splits milliseconds into zero-padded fields: 3,725,400 ms is 3725 s, giving "01:02:05";
	 * hours above 99 print more digits.
	 */
	private Notification setNotification(int timer) {
		int hourDelta;
		int minuteDelta;
		int secondDelta;
		hourDelta = (timer / 1000) / 3600;
		minuteDelta = ((timer / 1000) % 3600) / 60;
		secondDelta = ((timer / 1000) % 60);

		String hourtxt;
		String minutetxt;
		String secondtxt;
		if (hourDelta > 9) {
			hourtxt = hourDelta + "";
		} else {
			hourtxt = "0" + hourDelta;
		}
		if (minuteDelta > 9) {
			minutetxt = minuteDelta + "";
		} else {
			minutetxt = "0" + minuteDelta;
		}
		if (secondDelta > 9) {
			secondtxt = secondDelta + "";
		} else {
			secondtxt = "0" + secondDelta;
		}

		String contentText = hourtxt + ":" + minutetxt + ":" + secondtxt;
		mLabel = getResources().getString(R.string.timer_title);

		mIntent = new Intent();
		mIntent.setAction(ACTION_TIMER_CLICK);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification.Builder notificationBuilder = new Notification.Builder(
				this);
		notificationBuilder.setWhen(0);
		notificationBuilder.setContentTitle(mLabel);
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
				mIntent, 0));
		notificationBuilder.setTicker(null);
		notificationBuilder.setSmallIcon(R.drawable.stat_notify_timer);

		mStatus = notificationBuilder.build();
		// Marked ongoing so the countdown cannot be swiped away while it runs.
		mStatus.flags |= Notification.FLAG_ONGOING_EVENT;
		return mStatus;

	}
}
