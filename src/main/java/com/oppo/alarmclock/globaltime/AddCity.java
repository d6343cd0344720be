/*
 * Lets the user pick a city from the global-time content provider and mark it as added to one of
 * two lists, chosen by the "Addto" extra: the global list uses column flag, the selected list uses
 * flag2 plus sortOrder2. Every query runs on the main thread through mHandler. QUERY messages
 * build a WHERE clause from the search text, swap the adapter's cursor and set the overlay and
 * no-match views. A delayed QUERY_COUNT message records how many cities are already added.
 * Search-bar animation callbacks toggle mInQueryState and attach or detach the text listeners, so
 * typing only triggers queries while search is shown.
 */
package com.oppo.alarmclock.globaltime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.utils.Log;
import com.oppo.widget.OppoListView;
import com.oppo.widget.OppoSearchViewAnim;
import com.oppo.widget.OppoSearchViewAnimListHeader;

import java.util.Locale;

public class AddCity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "ClockTAG AddCity";
	/**
	 * Gates the selection log in processQuery.
	 */
	private boolean DEBUG = true;
	
	/**
	 * Values of mAddto: CITY_GLOBAL targets column flag, CITY_SELECTED targets flag2.
	 */
	private static final int CITY_GLOBAL = 1;
	private static final int CITY_SELECTED = 2;
	/**
	 * "_id" is required by CursorAdapter; the three name columns feed bindView.
	 */
	private static final String[] Projection = {"_id", "enName", "zhName", "twName"};
	
	private int mAddto = CITY_GLOBAL;
	/**
	 * Written to sortOrder2 only for CITY_SELECTED, as one past the CurrentCitisNums extra, so
	 * with 3 cities already listed the new one gets 4; stays 0 otherwise.
	 */
	private int mSortOrder2 = 0;
	
	/**
	 * True from the end of the show animation to the end of the hide animation; it gates overlay
	 * updates and back handling.
	 */
	private boolean mInQueryState = false; 
	/**
	 * One-shot guard against a second tap updating a row before finish completes.
	 */
	private boolean mCanClicked;
	/**
	 * Stays -1 until QUERY_COUNT is handled; row taps are ignored until then.
	 */
	private int mCityCount = -1;
	
	private OppoListView mCityList;
    private MyAdapter mListAdapter;
    private Cursor mAddedCityCursor;
	
	private OppoSearchViewAnim mSearchBar;
    private TextView mMissMatch;
    private View mSearchForground;
    private OppoSearchViewAnimListHeader mSearchHeader;

	private static final int QUERY = 0;
	private static final int QUERY_COUNT = 1;	
	/**
	 * Created on the main thread, so both queries below run synchronously there.
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
            switch(msg.what){
            case QUERY:
            	// obj is null when a null CharSequence was passed; trimming makes whitespace-only
            	// input count as empty.
            	String str = (String)msg.obj;
            	if ( null != str ) {
            		str = str.trim();
            	}
            	Cursor cs = processQuery(str);
            	// Overlay and no-match views are only touched while search mode is shown.
            	if (mInQueryState) {
            		// Empty text keeps the dimming overlay and hides the no-match text; a
            		// non-empty query hides both on results, or shows both on zero rows.
            		if (TextUtils.isEmpty(str)) {
                        mSearchForground.setVisibility(View.VISIBLE);
                        mMissMatch.setVisibility(View.GONE);
                    } else {
                        if (cs != null && cs.getCount() > 0) {
                            mSearchForground.setVisibility(View.GONE);
                            mMissMatch.setVisibility(View.GONE);
                        } else {
                            mSearchForground.setVisibility(View.VISIBLE);
                            mMissMatch.setVisibility(View.VISIBLE);
                        }
                    }
                }
            	
            	// The first QUERY creates the adapter; later ones call changeCursor, which closes
            	// the previous cursor.
            	if(mListAdapter == null){
            		mListAdapter = new MyAdapter(AddCity.this, cs);
    				mCityList.setAdapter(mListAdapter);
            	} else {
            		mListAdapter.changeCursor(cs);
            		mListAdapter.notifyDataSetChanged();
            	}
            	
            	// Mirrors the text into the list's filter, or clears it when empty.
            	if (TextUtils.isEmpty(str)) {
                    mCityList.clearTextFilter();
                } else {
                    mCityList.setFilterText(str);
                }
            	
            	break;
           
            case QUERY_COUNT:
            	// Count the cities already added to the list this screen adds to
            	mAddedCityCursor = getContentResolver().query(Global.Columns.CONTENT_URI, Global.Columns.GLOBALTIME_QUERY_COLUMNS,CITY_GLOBAL == mAddto ? "flag = 1" : "flag2 = 1", null, "pos ASC");
            	// Only the number is kept; the cursor is closed at once.
            	mCityCount = mAddedCityCursor.getCount();
            	mAddedCityCursor.close();
            	break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcity);
        
        // A missing extra falls back to CITY_GLOBAL.
        mAddto = getIntent().getIntExtra("Addto", CITY_GLOBAL);
		if(CITY_SELECTED == mAddto){
			mSortOrder2 = getIntent().getIntExtra("CurrentCitisNums", 0) + 1;
		}
		mCanClicked = true;
        iniSearchUI();
        iniCityList();
        setActionBar();
    }        
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	// The home/up button closes the screen.
    	case android.R.id.home:
    		finish();
    		break;
        default:
            break;
        }
    	return true;
    }   
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Closes the adapter's current cursor; earlier ones were already closed by changeCursor.
    	Cursor c = mListAdapter.getCursor();
    	if(c != null){
    		c.close();
    	}
    }

    @Override
    public void onBackPressed() {
        // In search mode back leaves search instead of closing the screen.
        if (mInQueryState) {
            mSearchBar.changeButtonStyle();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the custom transition on every finish path: up, back and after adding.
        overridePendingTransition (201981958, 201981957);
    }
    
    /**
     * Null or empty input selects only rows not yet added. Otherwise, in a CN locale, input "be"
     * gives "(fisrtSpell LIKE 'be%' ESCAPE '\' OR fullSpell LIKE 'be%' ESCAPE '\' ) and flag = 0".
     */
    private String buildWhereClause (String like) {
		String SQLselection;
				
    	if(like == null || like.equals("")){
    		if(CITY_GLOBAL == mAddto){
    			SQLselection = new String("flag = 0");
    		}
    		else{
    			SQLselection = new String("flag2 = 0");
    		}
    	}
    	else{
    		// Quote and escape the search text before building the LIKE clauses
    		String s = like.replaceAll("'", "''").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    		
    		// Name columns match anywhere in the value; the spelling columns match only as a
    		// prefix.
    		String enNameSQLAll  = "enName LIKE '%" + s + "%' ESCAPE '\\'";
    		String fisrtSpellSQL = "fisrtSpell LIKE '" + s + "%' ESCAPE '\\'";
    		String zhNameSQLAll = "zhName LIKE '%" + s + "%' ESCAPE '\\'";
    		String fullSpellSQL  = "fullSpell LIKE '" + s + "%' ESCAPE '\\'";
    		String twNameSQLAll = "twName LIKE '%" + s + "%' ESCAPE '\\'";
    		
    		if(Locale.getDefault().getCountry().equals("CN")){
    			// A first code point below 255 is treated as Latin input and matched against the
    			// spelling columns; otherwise it is matched against the native-script name column.
    			if(s.codePointAt(0) < 255){
    				SQLselection = fisrtSpellSQL + " OR " + fullSpellSQL;
    			}
    			else{
    				SQLselection = zhNameSQLAll;
    			}
    		}
    		else if(Locale.getDefault().getCountry().equals("TW")){
    			if(s.codePointAt(0) < 255){
    				SQLselection = fisrtSpellSQL + " OR " + fullSpellSQL;
    			}
    			else{
    				SQLselection = twNameSQLAll;
    			}
    		}
    		else{
    			// Other locales search enName only.
    			SQLselection = enNameSQLAll;
    		}
    		
    		if(CITY_GLOBAL == mAddto){
    			// Parentheses keep the added-flag test applied to the whole OR group.
    			SQLselection = "(" + SQLselection + " ) and flag = 0";
    		}
    		else{
    			SQLselection = "(" + SQLselection + " ) and flag2 = 0";
    		}
    	}
		return SQLselection;
    }
    
	/**
	 * Doubles only the first apostrophe, so "a'b'c" becomes "a''b'c"; null yields "".
	 */
	private String judge(String Name){
		String result;
		if(Name == null){
			result = "";
		}
		else{
			int index  = Name.indexOf("'");
			if(index != -1){
				result = new String(Name.substring(0, index + 1) + "'" + Name.substring(index + 1));
			}
			else{
				result = Name;
			}
		}
		return result;
	}
	
	/**
	 * Converts to String while keeping null, which the handler treats as empty.
	 */
	private void sendQueryRequest(CharSequence query) {
        String queryStr = null;
        if (query != null) {
            queryStr = query.toString();
        }
        sendQueryRequest(queryStr);
    }
    
    /**
     * The message is obtained before pending QUERY messages are removed, but it is not queued yet,
     * so it survives; during fast typing only the latest text is queried.
     */
    private void sendQueryRequest(String query) {
        Message msg = mHandler.obtainMessage(QUERY, query);
        if (mHandler.hasMessages(QUERY)) {
            mHandler.removeMessages(QUERY);
        }
        msg.sendToTarget();
    }
    
    private Cursor processQuery(String query) {
    	String SQLselection = buildWhereClause(query);
		if(DEBUG){
			Log.i(TAG, "HandleMessage, selection: " + SQLselection);
		}
        // Runs on the calling thread, sorted by pos.
        return getContentResolver().query(Global.Columns.CONTENT_URI, Projection,SQLselection, null, "pos ASC");
    }
	
    /**
     * Shows the up affordance without a logo and sets the title.
     */
    private void setActionBar(){
    	ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP, 
            		ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP); 
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.new_global_city_title);
    }
    
    private void iniCityList() {
    	mCityList = (OppoListView)findViewById(R.id.allCities);
    	
    	mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	
            	Log.d(TAG, "mCityList onItemClick position: " + position);
            	// The count arrives about 100 ms after start; taps before that do nothing.
            	if(mCityCount == -1){
            		Log.d(TAG, "mCityCount == -1, return");
            		return;
            	}
            	
            	Log.d(TAG, "mCanClicked: " + mCanClicked);
            	// Never reset, since both branches finish the activity.
            	if(mCanClicked){
            		mCanClicked = false;
            		Log.d(TAG, "mCityCount: " + mCityCount);
	            	// With 24 or more cities already added, it warns and closes without updating.
	            	if(mCityCount >= 24) {
	                	Toast.makeText(AddCity.this, R.string.add_city_warning, Toast.LENGTH_SHORT).show();
	            		finish();
	            	}else{
	            		ContentValues values = new ContentValues();
	            		if(CITY_GLOBAL == mAddto){
	            			values.put("flag", 1);
	            			// id is the row's _id from the cursor; setting the flag removes the
	            			// row from the flag = 0 results.
	            			getContentResolver().update(Global.Columns.CONTENT_URI, values, "_id=" + id, null);
	            		}
	            		else{
	            			values.put("flag2", 1);
	            			// Places the new city after the existing selected ones.
	            			values.put("sortOrder2", mSortOrder2);
	            			getContentResolver().update(Global.Columns.CONTENT_URI, values, "_id=" + id, null);
	            		}
	    	    		AddCity.this.finish();
	                }
            	}
            }
        });

    	mCityList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {}

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging, the keyboard is hidden and focus cleared, which
                // fires mOnFocusChangeListener and collapses an empty search.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View focusView = getCurrentFocus();
                    if (focusView != null) {
	                    hideSoftInput();
	                    focusView.clearFocus();
	                }
                }
            }
        });
        
    	// Lists every not-yet-added city, then counts added ones after a 100 ms delay.
    	sendQueryRequest("");
    	mHandler.sendEmptyMessageDelayed(QUERY_COUNT, 100);
    }
    
    /**
     * Connects the search bar to the overlay, up callback and animation callbacks; the header's
     * click starts search.
     */
    private void iniSearchUI() {
        mSearchForground = findViewById(R.id.search_forground);
        mSearchForground.setOnTouchListener(mOnForgroundTouchListener);

        mMissMatch = (TextView) findViewById(R.id.miss_match);
        
        mSearchBar = (OppoSearchViewAnim) findViewById(R.id.search_bar);
        mSearchBar.setPaddingLeft(
                getResources().getDimensionPixelSize(R.dimen.oppo_search_view_anim_padding_left_param));
        mSearchBar.setPaddingRight(
                getResources().getDimensionPixelSize(R.dimen.oppo_search_view_anim_padding_right_param));
        mSearchBar.setActionBar(getActionBar());
        mSearchBar.setForeground(mSearchForground);
        mSearchBar.setOnAnimationListener(mOnAnimationListener);
        mSearchBar.setOnClickHomebackListener(mOnClickHomebackListener);
        mSearchBar.setShowAnimationEnabled(true);

        SearchView searchView = mSearchBar.getSearchView();
        searchView.setQueryHint(getString(R.string.search_city));
        
        mSearchHeader = (OppoSearchViewAnimListHeader) findViewById(R.id.search_header);
        mSearchHeader.setOnClickListener(this);
    }
    
    /**
     * Touching the overlay leaves search mode and consumes the event.
     */
    private View.OnTouchListener mOnForgroundTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mSearchBar.changeButtonStyle();
            return true;
        }
    };

    private OppoSearchViewAnim.OnClickHomebackListener mOnClickHomebackListener = 
        new OppoSearchViewAnim.OnClickHomebackListener() {
	    @Override
	    public void onClickHomeback() {
	    	mSearchBar.changeButtonStyle();
	    }
	};

    /**
     * Losing focus with empty text leaves search mode.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus && TextUtils.isEmpty((mSearchBar.getSearchView().getQuery()))) {
                mSearchBar.changeButtonStyle();
            }
        }
    };

    private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            sendQueryRequest(newText);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to SearchView's default handling.
            return false;
        }
    };
    
    private OppoSearchViewAnim.OnAnimationListener mOnAnimationListener = 
        new OppoSearchViewAnim.OnAnimationListener() {
	    @Override
	    public void onShowAnimationEnd() {
	    	// Listeners are attached only after the animation, then the current text is queried at
	    	// once.
	    	mInQueryState = true;
	    	
	    	SearchView mSearchView = mSearchBar.getSearchView();
	    	mSearchView.setOnQueryTextListener(mOnQueryTextListener);
	    	mSearchView.setOnQueryTextFocusChangeListener(mOnFocusChangeListener);
	    	
	    	CharSequence query = mSearchBar.getSearchView().getQuery();
	    	sendQueryRequest(query);
	    }
	    
	    @Override
        public void onHideAnimationEnd() {
	    	mInQueryState = false;
	    	
	    	mMissMatch.setVisibility(View.GONE);
	    	setSearchViewVisibility(false);
	    	
	    	SearchView mSearchView = mSearchBar.getSearchView();
	    	mSearchView.setOnQueryTextListener(null);
	    	mSearchView.setOnQueryTextFocusChangeListener(null);
	    	mSearchView.setQuery(null, false);
	    	
	    	sendQueryRequest("");
	    }
	};
    
    /**
     * Built with autoRequery off; bindView picks the name column by locale country.
     */
    private class MyAdapter extends CursorAdapter {

    	private LayoutInflater mInflater;
    	
        public MyAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String ColumnName;
    		if(Locale.getDefault().getCountry().equals("CN")){
    			ColumnName = "zhName";
    		}
    		else if(Locale.getDefault().getCountry().equals("TW")){
    			ColumnName = "twName";
    		}
    		else{
    			ColumnName = "enName";
    		}
            TextView tv = (TextView)view.findViewById(R.id.text_city_name);
            tv.setText(cursor.getString(cursor.getColumnIndex(ColumnName)));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
        	// The item layout's root is cast to TextView and limited to one line, ellipsized at
        	// the end.
        	View ret = mInflater.inflate(R.layout.global_add_city_list_item, null);
        	((TextView)ret).setSingleLine();
        	((TextView)ret).setEllipsize(TextUtils.TruncateAt.END);
        	return ret;
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.search_header:
        	// The header tap clears old text, swaps the header for the bar and hides the no-match
        	// text. It then changes the bar style, whose show callback enables querying.
        	mSearchBar.getSearchView().setQuery("", false);
            setSearchViewVisibility(true);
            mMissMatch.setVisibility(View.GONE);
            mSearchBar.changeSearchStyle();
            break;
        default:
            break;
        }
	}
	
	/**
	 * Search bar and header are shown exclusively of each other.
	 */
	private void setSearchViewVisibility(boolean state) {
        if (state) {
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchHeader.setVisibility(View.GONE);
        } else {
            mSearchBar.setVisibility(View.GONE);
            mSearchHeader.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Uses the search view's window token to close the keyboard.
	 */
	public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchBar.getSearchView().getWindowToken(), 0);
    }
}
