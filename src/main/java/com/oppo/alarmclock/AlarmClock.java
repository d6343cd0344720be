/*
 * Hosts four fragment pages in a swipeable pager that stays in step with four action-bar tabs.
 * Choosing a tab moves the pager, and swiping the pager moves the tab, with both paths going
 * through mCurrentTab. A tab change tells its fragment it was selected or unselected when the
 * fragment implements OnFragmentPageStateChanged. The launching or new intent can jump straight to
 * the timer or stopwatch page, and a broadcast with the exit action finishes the activity. Pager
 * drag callbacks go to the list view of the page involved, which is looked up lazily and cached in
 * viewsArr until onPause clears it.
 */
package com.oppo.alarmclock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;

import com.oppo.alarmclock.Timer.OppoTimerFragment;
import com.oppo.alarmclock.alarmclock.Alarm;
import com.oppo.alarmclock.alarmclock.AlarmAlertFullScreen;
import com.oppo.alarmclock.alarmclock.AlarmClockFragment;
import com.oppo.alarmclock.alarmclock.AlarmKlaxon;
import com.oppo.alarmclock.alarmclock.Alarms;
import com.oppo.alarmclock.globaltime.GlobalTimeFragment;
import com.oppo.alarmclock.stopwatch.StopWatchFragment;
import com.oppo.alarmclock.utils.ClockNearMeCSUtils;
import com.oppo.alarmclock.utils.ClockUtils;
import com.oppo.alarmclock.utils.Log;
import com.oppo.statistics.NearMeStatistics;
import com.oppo.widget.OppoListView;

import java.util.HashMap;

public class AlarmClock extends Activity implements ActionBar.TabListener, OppoViewPager.OnPageDraggedListener{
	private static final String TAG = "ClockTAG AlarmClock";
	
	/**
	 * These indices are positions in both the pager and the action bar, so the order of the addTab
	 * calls in onCreate must match them.
	 */
	private static final int TAB_INDEX_ALARMCLOCK = 0;
    private static final int TAB_INDEX_GLOBALCITY =TAB_INDEX_ALARMCLOCK+1;
    private static final int TAB_INDEX_OPPOTIME = TAB_INDEX_ALARMCLOCK+2;
    private static final int TAB_INDEX_STOPWATCH = TAB_INDEX_ALARMCLOCK+3;
	
    /**
     * Must equal both the number of tabs added and the number of cases in getItem, since getCount
     * returns it.
     */
    private static final int TAB_INDEX_COUNT = 4;
	
    /**
     * Static, so it stays true only until the first onPause of any instance in this process sets
     * it to false.
     */
    public static boolean isFirstIn=true;
	
	/**
	 * Dialog ids handled by onCreateDialog; any other id falls through to the default Activity
	 * behaviour there.
	 */
	private static final int DELETE_SELLECTED_ALARM_DIALOG = 3;
	private static final int DELETE_SELLECTED_GLOBALTIME_DIALOG = 4;
	private static final int SET_COUNTDOWN_NAME_DIALOG = 5;
	private static final int SET_ALARM_GET_BG =500;
	/**
	 * A Handler message code, not a page count; the limit actually applied when this message runs
	 * is 3.
	 */
	private static final int OFF_SCREEN_PAGE_LIMIT = 80; 
	
	public static final String ACTION_SET_ALARM = "android.intent.action.SET_ALARM";
	public static final String ACTION_SET_TIMER = "android.intent.action.SET_TIMER";
	public static final String EXTRA_MESSAGE = "android.intent.extra.alarm.MESSAGE";
	public static final String EXTRA_HOUR = "android.intent.extra.alarm.HOUR";
	public static final String EXTRA_MINUTES = "android.intent.extra.alarm.MINUTES";
	public static final String EXTRA_SKIP_UI = "android.intent.extra.alarm.SKIP_UI";
	public static final String EXTRA_LENGTH = "android.intent.extra.alarm.LENGTH";
	/**
	 * Matched with endsWith in onStatusBarClick to pick the starting page.
	 */
	public static final String ACTION_START2 = "com.oppo.alarmclock.Timer.ACTION_START2";
	public static final String ACTION_START3 = "com.oppo.alarmclock.stopwatch.ACTION_START3";
	/**
	 * The action mReceiver listens for; receiving it finishes this activity.
	 */
	private static final String ACTION_ALARM_CLOCK_EXIT = "com.oppo.alarmclock.exit";
	
    private OppoViewPager mViewPager;
    /**
     * One slot per tab, caching each page's list view for drag forwarding. The timer slot is never
     * filled here, so drags on that page find null and do nothing.
     */
    private View[] viewsArr;
    private ActionBar mActionBar;
    ActionMode mActionMode;
    /**
     * Shared by tab and pager callbacks so both show the same position.
     */
    private int mCurrentTab = 0;

	private AlarmClockFragment mAlarmClockFragment;
	private GlobalTimeFragment mGlobalTimeFragment;
	private OppoTimerFragment mOppoTimerFragment;
	private StopWatchFragment mStopWatchFragment;
    
    private ViewPagerAdapter mViewPagerAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
		ClockUtils.init(this);
		
        viewsArr = new View[TAB_INDEX_COUNT];
        
        mViewPagerAdapter = new ViewPagerAdapter(AlarmClock.this.getFragmentManager());
        mViewPager = (OppoViewPager)findViewById(R.id.main_fram);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOnPageDraggedListener(this);

        mActionBar = getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        mActionBar.setDisplayShowHomeEnabled(false);
        // Passing false leaves tab selection to onStatusBarClick, which runs after all four tabs
        // exist.
        mActionBar.addTab(mActionBar.newTab().setText(R.string.Alarm_Clock_app_label)
                         .setTabListener(this), false);

        mActionBar.addTab(mActionBar.newTab().setText(R.string.global_time_title)
                .setTabListener(this), false);
        
        mActionBar.addTab(mActionBar.newTab().setText(R.string.timer_title)
                .setTabListener(this), false);
        
        mActionBar.addTab(mActionBar.newTab().setText(R.string.StopWatch_Title)
                .setTabListener(this), false);


        // Page 0 is the default unless the intent action asks for the timer or stopwatch.
        mCurrentTab = 0;

        // Must come after the pager and tabs are set up, because it moves both.
        onStatusBarClick(getIntent());
        
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(ACTION_ALARM_CLOCK_EXIT);
        // Registered here and unregistered in onDestroy.
        registerReceiver(mReceiver, ifilter);

        Log.d(TAG, "AlarmKlaxon.mPlaying = " + AlarmKlaxon.mPlaying + "Alarms.mLastAlarmId = " + Alarms.mLastAlarmId);
        
    }
	
    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        Log.i(TAG, "onSaveInstanceState");
    }
    
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        NearMeStatistics.onResume(this);
        
  	  // If the ringing flag is set and a last alarm id is known, the full-screen alert is
  	  // relaunched with that alarm read from the content resolver.
  	  if (AlarmKlaxon.mPlaying == true && Alarms.mLastAlarmId != -1) {
	      Alarm alarm = Alarms.getAlarm(getContentResolver(), Alarms.mLastAlarmId);
			Intent fullScreenIntent = new Intent(this, AlarmAlertFullScreen.class);
			fullScreenIntent.putExtra("intent.extra.alarm", alarm);
			fullScreenIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(fullScreenIntent);
        }
        
  	  Log.i(TAG, "onResume end");
    }
  	  /**
  	   * Posts a message that raises the off-screen limit after 1000 ms. With four pages and a
  	   * limit of 3, every page is at most 3 away from any current page, so no page gets torn down.
  	   */
  	  public void openPageLimit(){
  		mHandler.sendEmptyMessageDelayed(OFF_SCREEN_PAGE_LIMIT, 1000);
  	  }
  	  
    
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Forces a fresh getListView lookup after the activity resumes. The timer slot is not part
        // of this cache.
        viewsArr[TAB_INDEX_ALARMCLOCK]=null;
        viewsArr[TAB_INDEX_GLOBALCITY]=null;
        viewsArr[TAB_INDEX_STOPWATCH]=null;
        super.onPause();
        isFirstIn=false;
        NearMeStatistics.onPause(this);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }
    
    @Override
	protected void onDestroy() {
    	Log.i(TAG, "onDestroy");
    	unregisterReceiver(mReceiver);
    	super.onDestroy();
	}
  

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Kept so onStatusBarClick can end an open action mode before switching pages.
        mActionMode = mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        mActionMode = null;
    }
    
    /**
     * Finishes any action mode, then picks the page from the action's suffix: ACTION_START3 gives
     * page 3 and ACTION_START2 gives page 2. Any other action keeps the current mCurrentTab, so a
     * plain new intent does not reset the page to 0.
     */
    private void onStatusBarClick(Intent intent) {
        Log.i(TAG, "onStatusBarClick intent.getAction(): " + intent.getAction());
        if (mActionMode != null) {
            Log.d(TAG, "finish Action Mode");
            mActionMode.finish();
        }

        // The null checks guard endsWith, since an intent may carry no action.
        if (intent.getAction() != null &&
           (intent.getAction().endsWith(ACTION_START3))){
            mCurrentTab = TAB_INDEX_STOPWATCH;
        } else if(intent.getAction() != null &&
                (intent.getAction().endsWith(ACTION_START2))) {
            mCurrentTab = TAB_INDEX_OPPOTIME;
        }
        // Moves both pager and tab bar to the same position, so their mutual listeners agree on
        // mCurrentTab.
        mViewPager.setCurrentItem(mCurrentTab);
        mActionBar.setSelectedNavigationItem(mCurrentTab);
    }

    
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        onStatusBarClick(intent);
    }
    

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        int position = tab.getPosition();
        Log.d(TAG, "onTabSelected position: " + position);
        mCurrentTab = position;
        mViewPager.setCurrentItem(mCurrentTab);

        // The adapter's getItem returns the cached instance when there is one. This gives the same
        // fragment the pager shows, and the statistics calls in getItem run only on a cache miss.
        Fragment fragment = mViewPagerAdapter.getItem(position);
        if(fragment instanceof OnFragmentPageStateChanged){
        	((OnFragmentPageStateChanged)fragment).onFragmentSelected();
        }
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        int position = tab.getPosition();
        Log.d(TAG, "onTabUnselected position: " + position);
        
        // Uses the same cached lookup as onTabSelected, for the tab being left.
        Fragment fragment = mViewPagerAdapter.getItem(position);
        if(fragment instanceof OnFragmentPageStateChanged){
        	((OnFragmentPageStateChanged)fragment).onFragmentUnselected();
        }
	}
	
    /**
     * Keeps one fragment per position so tab callbacks, dialogs and the pager all act on the same
     * instances. Tab callbacks also call getItem directly.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        
        private HashMap<Integer,Fragment> mFragmentsCache = new HashMap<Integer,Fragment>();
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
	        Log.d(TAG, "ViewPagerAdapter getItem position: " + position);
	        boolean isContainsKey = mFragmentsCache.containsKey(position);
	        
	        Log.d(TAG, "isContainsKey: " + isContainsKey);
	        Fragment ret = null;
	        
	        // A cache hit returns at once. A key mapped to null is logged and falls through to the
	        // switch below, which rebuilds or reuses the field.
	        if(isContainsKey){
	        	ret = mFragmentsCache.get(position);
	        	if(ret != null)
	        		return ret;
	        	else
	        		Log.e(TAG, "error: mFragmentsCache fragment == null");
	        }
	        
			switch (position) {
				
			case TAB_INDEX_ALARMCLOCK:
				NearMeStatistics.onUserAction(AlarmClock.this, ClockNearMeCSUtils.UA_PRESS_ALARM_TAB);
				// Each fragment field is created once and put in the cache at the same time, so
				// the field and the cache entry refer to the same object.
				if (mAlarmClockFragment == null) {
					mAlarmClockFragment = new AlarmClockFragment();
					mFragmentsCache.put(TAB_INDEX_ALARMCLOCK, mAlarmClockFragment);
				}
				ret = mAlarmClockFragment;
				break;
			case TAB_INDEX_GLOBALCITY:
				NearMeStatistics.onUserAction(AlarmClock.this, ClockNearMeCSUtils.UA_PRESS_GLOBAL_TAB);
				if (mGlobalTimeFragment == null) {
					mGlobalTimeFragment = new GlobalTimeFragment();
					mFragmentsCache.put(TAB_INDEX_GLOBALCITY, mGlobalTimeFragment );
				}
				ret = mGlobalTimeFragment ;
				break;
			case TAB_INDEX_OPPOTIME:
				NearMeStatistics.onUserAction(AlarmClock.this, ClockNearMeCSUtils.UA_PRESS_TIMER_TAB);
				if (mOppoTimerFragment == null) {
					mOppoTimerFragment = new OppoTimerFragment();
					mFragmentsCache.put(TAB_INDEX_OPPOTIME, mOppoTimerFragment);
				}
				ret = mOppoTimerFragment;
				break;
			case TAB_INDEX_STOPWATCH:
				NearMeStatistics.onUserAction(AlarmClock.this, ClockNearMeCSUtils.UA_PRESS_STOPWATCH_TAB);
				if (mStopWatchFragment == null) {
					mStopWatchFragment = new StopWatchFragment();
					mFragmentsCache.put(TAB_INDEX_STOPWATCH, mStopWatchFragment);
				}
				ret  = mStopWatchFragment;
				break;
			default:
				// Any position outside 0–3 is a programming error.
				throw new IllegalStateException(
						"No fragment at position " + position);
			}
			return ret;
		}

		@Override
		public int getCount() {
			return TAB_INDEX_COUNT;
		}
		
		@Override
        public void destroyItem(View container, int position, Object object) {
			Log.d(TAG, "ViewPagerAdapter destroyItem position: " + position);
			super.destroyItem(container, position, object);
			mFragmentsCache.put(position, (Fragment)object);
		}
    };
    
    // Dialogs
    protected Dialog onCreateDialog(int id) {
        // Builds the two delete-confirmation dialogs; both buttons call removeDialog, so each
        // showDialog builds a fresh dialog.
        Log.i(TAG, "onCreateDialog id: " + id);
        Dialog dialog = null;
        switch (id) {
        case DELETE_SELLECTED_ALARM_DIALOG:
            dialog = getDeleteSellectedAlarm();
            break;
        case DELETE_SELLECTED_GLOBALTIME_DIALOG:
            dialog = getDeleteSellectedGlobaltime();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * OK asks the alarm fragment to delete its selected entries, and the call is skipped with a
     * log if that fragment has not been created yet.
     */
    protected Dialog getDeleteSellectedAlarm() {
        final Dialog dialog = new AlertDialog.Builder(this) 
        .setTitle(getString(R.string.mark_more_delete))
        .setMessage(getString(R.string.mark_more_delete_message)) 
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.d(TAG, "alarm setPositiveButton onClick");
            	removeDialog(DELETE_SELLECTED_ALARM_DIALOG);
            	if(mAlarmClockFragment == null) {
            		Log.e(TAG, "error: mAlarmClockFragment == null");
            	} else {
            		mAlarmClockFragment.deleteSelected();
            	}
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.d(TAG, "alarm setNegativeButton onClick");
            	removeDialog(DELETE_SELLECTED_ALARM_DIALOG);
            }
        })
        .create(); 
        return dialog;
    }

    /**
     * Same flow as the alarm dialog, but the deletion goes to the other list fragment.
     */
    protected Dialog getDeleteSellectedGlobaltime() {  
        final Dialog dialog = new AlertDialog.Builder(this) 
        .setTitle(getString(R.string.mark_more_delete))
        .setMessage(getString(R.string.mark_more_delete_message)) 
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
 
            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.d(TAG, "globalTime setPositiveButton onClick");
            	removeDialog(DELETE_SELLECTED_GLOBALTIME_DIALOG);
            	if(mGlobalTimeFragment == null) {
            		Log.e(TAG, "error: mGlobalTimeFragment == null");
            	} else {
            		mGlobalTimeFragment.deleteSelected();
            	}
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            	Log.d(TAG, "globalTime setNegativeButton onClick");
            	removeDialog(DELETE_SELLECTED_GLOBALTIME_DIALOG);
            }
        })
        .create(); 
        return dialog;
    }


	@Override
	public void onPageDraggedStateChange(int dest, boolean dragToRight) {
		Log.d(TAG, "onPageDraggedStateChange dest=" + dest + ", dragToRight=" + dragToRight);
        if(mAlarmClockFragment != null 
        		&& dest == TAB_INDEX_ALARMCLOCK && viewsArr[TAB_INDEX_ALARMCLOCK] == null){
    		viewsArr[TAB_INDEX_ALARMCLOCK] = mAlarmClockFragment.getListView();
        }else if(mGlobalTimeFragment != null
        		&& dest == TAB_INDEX_GLOBALCITY && viewsArr[TAB_INDEX_GLOBALCITY] == null){
    		viewsArr[TAB_INDEX_GLOBALCITY] = mGlobalTimeFragment.getListView();
        }else if(mStopWatchFragment != null
        		&& dest == TAB_INDEX_STOPWATCH && viewsArr[TAB_INDEX_STOPWATCH] == null){
    	viewsArr[TAB_INDEX_STOPWATCH] = mStopWatchFragment.getListView();
        }
        
        // dest must be in 0–3 or the array index throws, and any cached view must be an
        // OppoListView for the cast.
        OppoListView lv = (OppoListView)viewsArr[dest];
        if(lv != null){
        	// 1 = drag to right, 2 = drag to left
        	if(dragToRight){
        		lv.setScrollDirection(1, mViewPager);
        	}else{
        		lv.setScrollDirection(2, mViewPager);
        	}
        }
	}

	@Override
	public void onPageScrollBack(int dest) {
		Log.d(TAG, "onPageScrollBack dest=" + dest);
        if(mAlarmClockFragment != null 
        		&& dest == TAB_INDEX_ALARMCLOCK && viewsArr[TAB_INDEX_ALARMCLOCK] == null){
    		viewsArr[TAB_INDEX_ALARMCLOCK] = mAlarmClockFragment.getListView();
        }else if(mGlobalTimeFragment != null
        		&& dest == TAB_INDEX_GLOBALCITY && viewsArr[TAB_INDEX_GLOBALCITY] == null){
    		viewsArr[TAB_INDEX_GLOBALCITY] = mGlobalTimeFragment.getListView();
        }else if(mStopWatchFragment != null
        		&& dest == TAB_INDEX_STOPWATCH && viewsArr[TAB_INDEX_STOPWATCH] == null){
    	viewsArr[TAB_INDEX_STOPWATCH] = mStopWatchFragment.getListView();
        }
        
        OppoListView lv = (OppoListView)viewsArr[dest];
        if(lv != null){
        	// 0 = no scroll direction
        	lv.setScrollDirection(0, mViewPager);
        }
	}

	@Override
	public void onPageDragged(int dest, float motionY, float offset) {
		Log.d(TAG, "onPageDragged dest=" + dest + ", offset=" + offset);

        if(mAlarmClockFragment != null 
        		&& dest == TAB_INDEX_ALARMCLOCK && viewsArr[TAB_INDEX_ALARMCLOCK] == null){
    		viewsArr[TAB_INDEX_ALARMCLOCK] = mAlarmClockFragment.getListView();
        }else if(mGlobalTimeFragment != null
        		&& dest == TAB_INDEX_GLOBALCITY && viewsArr[TAB_INDEX_GLOBALCITY] == null){
    		viewsArr[TAB_INDEX_GLOBALCITY] = mGlobalTimeFragment.getListView();
        }else if(mStopWatchFragment != null
        		&& dest == TAB_INDEX_STOPWATCH && viewsArr[TAB_INDEX_STOPWATCH] == null){
    	viewsArr[TAB_INDEX_STOPWATCH] = mStopWatchFragment.getListView();
        }
		
        OppoListView lv = (OppoListView)viewsArr[dest];
        if(lv != null){
        	lv.updateHorizontalPosition(motionY, offset, true);
        }
	}

	@Override
	public void onPageDraggedFrom(int from, float motionY, float offset) {
		Log.d(TAG, "onPageDraggedFrom from=" + from + ", offset=" + offset);
		
        if(mAlarmClockFragment != null 
        		&& from == TAB_INDEX_ALARMCLOCK && viewsArr[TAB_INDEX_ALARMCLOCK] == null){
    		viewsArr[TAB_INDEX_ALARMCLOCK] = mAlarmClockFragment.getListView();
        }else if(mGlobalTimeFragment != null
        		&& from == TAB_INDEX_GLOBALCITY && viewsArr[TAB_INDEX_GLOBALCITY] == null){
    		viewsArr[TAB_INDEX_GLOBALCITY] = mGlobalTimeFragment.getListView();
        }else if(mStopWatchFragment != null
        		&& from == TAB_INDEX_STOPWATCH && viewsArr[TAB_INDEX_STOPWATCH] == null){
    	viewsArr[TAB_INDEX_STOPWATCH] = mStopWatchFragment.getListView();
        }
		
       OppoListView lv = (OppoListView)viewsArr[from];
       if(lv != null){
       	lv.updateHorizontalPosition(motionY, offset, false);
       }
	}
	
    /**
     * Keeps the tab bar in step after a swipe; the scroll callbacks are left empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public PageChangeListener() {
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected position: " + position);
            mCurrentTab = position;
            mActionBar.setSelectedNavigationItem(mCurrentTab);
            
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    
  /**
   * Closes the activity on the exit broadcast and ignores every other action.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "AlarmClockreceive:" + intent.getAction());
        String action = intent.getAction();
        if (ACTION_ALARM_CLOCK_EXIT.equals(action)) {
            finish();
        }
    }
    };

	/**
	 * A field initializer, so it is built with the activity on the main thread. It only reacts to
	 * OFF_SCREEN_PAGE_LIMIT.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OFF_SCREEN_PAGE_LIMIT:
				Log.i(TAG,"mHandler OFF_SCREEN_PAGE_LIMIT");
				mViewPager.setOffscreenPageLimit(3);
				// Drops pending duplicates, so the limit is applied once. For example, two
				// openPageLimit calls 200 ms apart: the first delivery sets 3 and removes the
				// second message.
				mHandler.removeMessages(OFF_SCREEN_PAGE_LIMIT);
				break;
			default:
				break;
			}
		};
	};
}
