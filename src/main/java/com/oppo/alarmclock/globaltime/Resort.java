/*
 * Lists the saved cities whose flag column is 1 in a drag-and-sort list ordered by their pos
 * column, each row showing the city name with an analog and a digital clock for its time zone.
 * onCreate runs the query into mCursor and gives it to resortAdapter, which builds the rows, and
 * registers the activity as the list's drag-sort listener. When a row is dropped at a new index,
 * drop rewrites pos for the rows between the two indices, queries again and swaps the new cursor
 * into the adapter so the list follows the new order.
 */
package com.oppo.alarmclock.globaltime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.widget.OppoDragSortListView;

import java.util.Locale;
import java.util.TimeZone;

public class Resort extends Activity implements OppoDragSortListView.DragSortListener {
	private final static String TAG = "ClockTAG Resort";
	private boolean DEBUG = true;
	private OppoDragSortListView mDeleteList;
	private Cursor mCursor;
	private CursorAdapter mCursorAdapter;
	LayoutInflater mInflater;
	private ActionBar mActionBar = null;
	
	private float mScale = 0;
	/**
	 * Row height in density-independent units; at density 2.0 it becomes 212 pixels for the list's
	 * divider item height.
	 */
	private float itemHeight = 106;

	/**
	 * Set as the tag of each row's analog clock, holding the trimmed city name and the row's _id.
	 */
	private final class ViewHolder {
		public String city_name;
		public int city_id;
	}

	private class resortAdapter extends CursorAdapter {
		/**
		 * Shared by all rows and overwritten in each bindView, so these point only at the row
		 * bound last.
		 */
		private AnalogClockSmall mClock;
		private TextView mCity;
		private GlobalDigitalClock mTime;
		private Locale mLocale = Locale.getDefault();
		/**
		 * Holds the default locale's country code, not its language, taken when the adapter is
		 * built; it picks which name column is shown.
		 */
		private String mLanguage = mLocale.getCountry();
		private LayoutInflater mInflater;
		
		public resortAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context,Cursor cursor) {
			mClock = (AnalogClockSmall) view.findViewById(R.id.global_addcity_clock);
			mTime = (GlobalDigitalClock) view.findViewById(R.id.global_addcity_time);
			
			ImageView mResourView = (ImageView) view.findViewById(R.id.global_resort_view);
			mResourView.setVisibility(View.VISIBLE);
			
			View otherItemView = view.findViewById(R.id.list_otheritem);
			otherItemView.setVisibility(View.VISIBLE);
			
			String cityName = new String();
			if (mLanguage.equals("CN")) {
				cityName = cursor
						.getString(cursor.getColumnIndex("zhName"));
			} 
			else if (mLanguage.equals("TW")) {
				cityName = cursor
						.getString(cursor.getColumnIndex("twName"));
			} else {
				cityName = cursor
						.getString(cursor.getColumnIndex("enName"));
			}
			// Keeps the text before the first ASCII comma, so "Paris,France" becomes "Paris"; a
			// full-width comma is cut the same way below, and with none the whole name is kept.
			cityName = cityName.split(",")[0];

			int index = 0;
			index = cityName.indexOf("，");
			if (index == -1) {
				index = cityName.length();
			}
			// mCursor is the same object this adapter was given, and drop swaps both together, so
			// it sits on the row being bound.
			String mTimeZoneId = mCursor.getString(Global.Columns.GLOBALTIME_ID_CITY_INDEX);
			TimeZone mTimeZone = TimeZone.getTimeZone(mTimeZoneId);
			mClock.setTimeZoneID(mTimeZoneId);
			
			int cityId = mCursor.getInt(Global.Columns.GLOBALTIME_ID_INDEX);
			
			ViewHolder holder = new ViewHolder();
			holder.city_name = cityName.substring(0, index);
			holder.city_id = cityId;
			
			mClock.setTag(holder);
			mTime.setTimeCityname(cityName.substring(0, index));
			mTime.setTimezone(mTimeZone);
			mClock.setDigitalClock(mTime);
		}

		@Override
		public View newView(Context context,Cursor cursor, ViewGroup parent) {
			View view;
			view = mInflater
					.inflate(R.layout.global_city_layout, null);
			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_resort);
		mDeleteList = (OppoDragSortListView) findViewById(R.id.global_resort_list);
		if (mScale == 0) {
			mScale = getResources().getDisplayMetrics().density;
		}
		mDeleteList.setDividerItemHeight((int) (itemHeight * mScale));
		// Only cities with flag = 1, sorted by pos; drop relies on this order matching the list
		// indices.
		mCursor = getContentResolver().query(Global.Columns.CONTENT_URI,Global.Columns.GLOBALTIME_QUERY_COLUMNS, "flag = 1", null, "pos ASC");
		
		mCursorAdapter = new resortAdapter(this, mCursor);
		mDeleteList.setAdapter(mCursorAdapter);
		mDeleteList.setDragSortListener(this);
		
		setActionBar();
	}
	
	protected void setActionBar() {
		mActionBar = getActionBar();
		if (mActionBar != null) {
			// The mask covers logo, home and home-as-up, so the logo flag is cleared while the
			// other two are set; the next line then turns the home icon off again.
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP,
					ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up button closes the screen; every item, handled or not, returns true.
				finish();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();	

		clearDraggedItem();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		clearDraggedItem();
	}

	private void clearDraggedItem() {
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        if(mCursor != null){
       	 mCursor.close();
       	 mCursor=null;
        }
	}
	
	@Override
	public void drag(int from, int to) {
	}

	@Override
	public void drop(int from, int to) {
		if (from != to) {
			try{
				int count = mCursor.getCount();
				int[] newpos = new int[count];
				// Copies pos values in list order, so newpos[i] is the pos of the row shown at
				// index i.
				mCursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					newpos[i] = mCursor.getInt(Global.Columns.GLOBALTIME_POS_INDEX); 
					mCursor.moveToNext();
				}	
				// Moving up: values between to and from shift one index down and the moved row
				// takes the pos that was at to; with 10,20,30,40 and from 3, to 1, newpos becomes
				// 10,30,40,20, so the moved row sorts into index 1.
				if (from > to) {
					int temp = newpos[to];
					for (int i = to; i < from; i++) {
						newpos[i] = newpos[i + 1];
					}
					newpos[from] = temp;
				} else {
					// Moving down works the same way in reverse: with 10,20,30,40 and from 0, to
					// 2, newpos becomes 30,10,20,40, so the moved row sorts into index 2.
					int temp = newpos[to];
					for (int i = to; i > from; i--) {
						newpos[i] = newpos[i - 1];
					}
					newpos[from] = temp;
				}
				int min = from;
				int max = to;
				if (from > to) {
					min = to;
					max = from;
				}
				// Only rows between the two indices change pos, so only those are written, each
				// matched by its _id.
				for (int j = min; j <= max; j++) {
					mCursor.moveToPosition(j);
					int _id = mCursor.getInt(Global.Columns.GLOBALTIME_ID_INDEX);
					ContentValues values = new ContentValues();
					values.put("pos", newpos[j]);
					getContentResolver().update(Global.Columns.CONTENT_URI, values, "_id=" + _id, null);
				}
				// The old cursor still holds the previous order, so it is closed and a fresh query
				// in pos order goes to the adapter.
				if (mCursor != null) {
					mCursor.close();
					mCursor = null;
				}
				mCursor = this.getContentResolver().query(Global.Columns.CONTENT_URI, Global.Columns.GLOBALTIME_QUERY_COLUMNS, "flag = 1", null, "pos ASC");
				mCursorAdapter.changeCursor(mCursor);
				mCursorAdapter.notifyDataSetChanged();
			}catch (SQLException e) {
				e.printStackTrace();
			}	
		}
	}

	@Override
	public void remove(int which) {
	}
}
