/*
 * Bound service that keeps the stopwatch's running time and its lap list. start and to_continue
 * schedule a daemon Timer every 16 ms whose task posts INVALIDATE to StopWatchHandler; the handler
 * adds the elapsed realtime since the previous tick to mCountTime, passes it to the registered
 * DisplayTime and, on every 10th tick, refreshes an ongoing mm:ss notification. pause cancels the
 * timer and notification and keeps the time since the last tick in errorTime, which to_continue
 * adds back; reposition clears count and laps. Clients reach the instance through StopWatchBinder,
 * and a time-change receiver registered in start restarts ticking while running.
 */
package com.oppo.alarmclock.stopwatch;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StopWatchService extends Service {

  private static final String TAG = "ClockTAG StopWatchService";
  private static final int STATUS_INITIAL = 0;
  private static final int STATUS_RUNNING = 1;
  private static final int STATUS_PAUSED = 2;

  private static final int INVALIDATE = 1111;
  private static final int INVALICLOCK = 1112;

  private static final int INTERVAL_PERIOD = 16;
  
  /**
   * Static, so the flag is shared across every instance; while true, no tick posts the
   * notification.
   */
  public static boolean mIsStop = false;
  
  public int mCountTime;

  public List<Map<String, String>> mData;
  public int mStatus;

  public static final String ACTION_STOP_WATCH_CLICK = "com.oppo.alarmclock.stopwatch.ACTION_START3";
  
  private IBinder mBinder;
  private DisplayTime mDisplayTime;
  private long mLastCountTime;
  private long mLastStartTime;
  private Timer mTimer;
  private Map<String, String> item;
  private int errorTime;

  private static final int STOPWATCH_ID = 1234;

  public static final String ITEM_DATA = "item_data";
  public static final String ITEM_TILE = "item_title";
  private NotificationManager mNotification;
  private Intent mIntent;
  private String mLabel;

  public Handler StopWatchHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (INVALIDATE == msg.what) {
        long time = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so wall-clock changes do not alter the count; the delta,
        // not a fixed 16, is added because Timer ticks can be late.
        mCountTime += (time - mLastCountTime);
        mLastCountTime = time;
        if (mDisplayTime != null) {
          mDisplayTime.displayTime(mCountTime);
        }
        mTimes++;
        // At 16 ms per tick this refreshes the notification about every 160 ms.
        if (mTimes >= 10) {
          mTimes = 0;
          if (!mIsStop) {
            mNotification.notify(STOPWATCH_ID, setNotification(mCountTime));
          }
        }
      }
    }
  };
  private int mTimes = 0;
  private Notification mNotifyState = null;

  @Override
  public IBinder onBind(Intent arg0) {
    Log.i(TAG, "onBind called " + mBinder.toString());
    return mBinder;
  }

  public class StopWatchBinder extends Binder {
    StopWatchService getService() {
      return StopWatchService.this;
    }
  }

  @Override
  public void onCreate() {
    Log.i(TAG, "onCreate");
    super.onCreate();
    mBinder = new StopWatchBinder();
    mStatus = STATUS_INITIAL;
    mCountTime = 0;
    errorTime = 0;
    item = null;
    mData = new ArrayList<Map<String, String>>();

    mNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public void pause() {
    mIsStop = true;
    mStatus = STATUS_PAUSED;
    if (mTimer != null) {
      Log.i(TAG, "pause");
      mTimer.cancel();
      // Time since the last tick that no tick has counted yet; with a tick at 10000 and pause at
      // 10012 it is 12, added back on resume.
      errorTime = (int) (SystemClock.elapsedRealtime() - mLastCountTime);
    }
    // stop timer,need cancel notification
    mNotification.cancel(STOPWATCH_ID);
  }

  public void start() {
    mLastStartTime = SystemClock.elapsedRealtime();
    mLastCountTime = mLastStartTime;
    IntentFilter filter = new IntentFilter();   
    filter.addAction(Intent.ACTION_TIME_CHANGED);    
    registerReceiver(mTimeChangeReceiver, filter);
    // Lets onDestroy skip unregistering when start was never called.
    mHasRegister = true;
    mIsStop = false;
    mStatus = STATUS_RUNNING;
    mTimer = new Timer(true);
    mTimer.schedule(new StopWatchHolder(StopWatchHandler), 0, INTERVAL_PERIOD);
  }

  private Notification setNotification(int countTime) {

    int minute;
    int second;
    // Example: 125340 ms gives minute 2 and second 5, shown as "02:05".
    minute = countTime / 1000 / 60;
    second = countTime / 1000 % 60;

    String minute_str = "";
    String second_str = "";

    if (minute > 9) {
      minute_str = "" + minute;
    } else {
      minute_str += "0" + minute;
    }

    if (second > 9) {
      second_str = "" + second;
    } else {
      second_str += "0" + second;
    }

    CharSequence text = minute_str + ":" + second_str;
    mLabel = getResources().getString(R.string.StopWatch_Title);
    mIntent = new Intent();
    mIntent.setAction(ACTION_STOP_WATCH_CLICK);
    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    Notification.Builder builder = new Notification.Builder(this);
    builder.setWhen(0);
    builder.setContentTitle(mLabel);
    builder.setContentText(text);
    builder.setContentIntent(PendingIntent.getActivity(this, 0, mIntent, 0));
    builder.setTicker(null);
    builder.setSmallIcon(R.drawable.stat_notify_stopwatch);
    mNotifyState = builder.build();
    // The ongoing flag keeps the entry from being dismissed while the stopwatch runs.
    mNotifyState.flags |= Notification.FLAG_ONGOING_EVENT;

    mLabel = getResources().getString(R.string.StopWatch_Title);

    return mNotifyState;
  }

  public void to_continue() {
    mLastStartTime = SystemClock.elapsedRealtime();
    // Resetting the last tick time here keeps the paused interval out of mCountTime.
    mLastCountTime = mLastStartTime;
    if (mTimer != null) {
      mTimer = null;
    }
    mTimer = new Timer(true);
    // Restores the part of the last interval that pause measured but no tick had counted.
    mCountTime += errorTime;
    errorTime = 0;
    mTimer.schedule(new StopWatchHolder(StopWatchHandler), 0, INTERVAL_PERIOD);
    mIsStop = false;
    mStatus = STATUS_RUNNING;

  }

  public void reposition() {
    // Set before cancelling so a tick still queued on the handler does not repost the notification
    // after it is cancelled.
    mIsStop = true;
    if (mTimer != null) {
      mTimer.cancel();
    }
    mCountTime = 0;
    mData = new ArrayList<Map<String, String>>();
    mStatus = STATUS_INITIAL;
    // stop timer,need cancel notification
    mNotification.cancel(STOPWATCH_ID);
  }

  public List<Map<String, String>> record(String time_data) {

    item = new HashMap<String, String>();
    // Laps are numbered from the current size and inserted at index 0, so with two laps the new
    // one is titled "3" and listed first.
    item.put(ITEM_TILE, Integer.toString(mData.size() + 1));
    item.put(ITEM_DATA, time_data);
    mData.add(0, item);

    // The returned list is the same object the service keeps, so later records and resets affect
    // what the caller holds.
    return mData;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy()");
    if (mTimer != null) {
      mTimer.cancel();
    }
    try{
    	if(mHasRegister){
	    	unregisterReceiver(mTimeChangeReceiver);
    	}
    }catch(Exception e){
    	e.printStackTrace();
    }
  }
  private boolean mHasRegister = false;
  
  private BroadcastReceiver mTimeChangeReceiver = new BroadcastReceiver() {              
	    @Override
            public void onReceive(Context context, Intent intent) {
		// Only a running stopwatch is restarted; to_continue resets the last tick time so the next
		// tick counts from the change.
		if (!mIsStop) {
			if (mTimer != null) {
				mTimer.cancel();
			}		  
			to_continue();
		}
	    };   
  };      	

  public void resetRecord() {
    mData = new ArrayList<Map<String, String>>();
    Log.i(TAG, "resetRecord");
  }

  public void setDisplayTime(DisplayTime displayTime) {
    mDisplayTime = displayTime;
  }

  private class StopWatchHolder extends TimerTask {

    protected Handler mHandler;
    protected boolean mCanceled;

    public StopWatchHolder(Handler handler) {
      mHandler = handler;
      mCanceled = false;
    }

    public boolean cancel() {
      // The flag stops a run already in progress from posting after cancellation.
      mCanceled = true;
      return super.cancel();
    }

    public void run() {
      if (!mCanceled) {
        // Removing the pending message first keeps at most one INVALIDATE queued if the main
        // thread falls behind.
        mHandler.removeMessages(INVALIDATE);
        mHandler.sendEmptyMessage(INVALIDATE);
      }
    }
  }
}
