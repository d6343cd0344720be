/*
 * Lists the cities whose flag2 column is 1, ordered by sortOrder2, and lets the user assign one of
 * them to the first or second clock slot. Picking a city stores both slots' ids, names in three
 * locales and idCity values in Settings.System, then closes the screen. The mode is read from the
 * launching intent by analysis. In ADD_ALL mode the first pick starts a new instance of this
 * activity in ADD_SECOND mode and carries the first slot along as extras. A long press opens a
 * delete dialog that clears the city's flag2, clears any slot holding it and re-queries the list.
 * The add menu item opens AddCity for a result, and the list is re-queried when AddCity returns.
 */
package com.oppo.alarmclock.globaltime;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.globaltime.Global.Columns;
import com.oppo.alarmclock.utils.Log;
import com.oppo.widget.OppoListView;

import java.util.Locale;

public class CitySelect extends Activity {

    public static final String TAG = "ClockTAG CitySelect";
    public Locale mLocale;
    public String mLanguage;
    private static final int delete_city = 0;
    private static final int CITY_SELECTED = 2;
    /**
     * Dialog id passed to showDialog, removeDialog and onCreateDialog.
     */
    private static final int DELETE_CITY = 2;
    /**
     * Mode values read from the "ADD_ALL" extra. ADD_FIRST and ADD_SECOND minus one also index the
     * which_clock array in setAddCityShowMsg.
     */
    private static final int ADD_ALL = 0;
    private static final int ADD_FIRST = 1;
    private static final int ADD_SECOND = 2;
    /**
     * Request code for AddCity, matched in onActivityResult.
     */
    private static final int ADDCITY = 5;
    //local data
    private long firstCityId;
    /**
     * Slot one's city. analysis loads it from the F_* extras, and a pick in any mode other than
     * ADD_SECOND replaces it.
     */
    private String firstCityNameCn;
    private String firstCityNameEn;
    private String firstCityNameTw;
    private String firstTimezoneId;

    /**
     * Slot two's city. analysis loads it from the S_* extras, and a pick in ADD_SECOND mode
     * replaces it.
     */
    private long secondCityId;
    private String secondCityNameCn;
    private String secondCityNameEn;
    private String secondCityNameTw;
    private String secondTimezoneId;

    /**
     * Settings.System keys written on every pick and reset in rejustCurrentCities. They differ
     * from the intent extra keys used in analysis, such as "F_ID" and "F_CITY_CN".
     */
    public static final String F_ID = "first_id";
    public static final String F_CITY_NAME_CN = "first_city_name_cn";
    public static final String F_CITY_NAME_EN = "first_city_name_en";
    public static final String F_CITY_NAME_TW = "first_city_name_tw";
    public static final String F_TIMEZONEID = "first_time_zone_id";

    public static final String S_ID = "second_id";
    public static final String S_CITY_NAME_CN = "second_city_name_cn";
    public static final String S_CITY_NAME_EN = "second_city_name_en";
    public static final String S_CITY_NAME_TW = "second_city_name_tw";
    public static final String S_TIMEZONEID = "second_time_zone_id";

    private static final boolean DEBUG = true;
    /**
     * Current mode. It defaults to ADD_ALL when the extra is absent.
     */
    private int mGlobalNo;
    private ActionBar mActionBar;

    private Vibrator mVibrator = null;

    /**
     * Vibrator pattern of a 10 ms wait then a 30 ms pulse, played once because the repeat index is
     * -1.
     */
    private static final long[] sVibratePattern = new long[] {
            10, 30
    };
    /**
     * Row last long-pressed. Its tag holds the ViewHolder that getDeleteCityDialog reads.
     */
    private View mCityView = null;
    private Cursor mCursor;
    private OppoListView mListView;
    private TextView mAddCityText;
    private myAdapter mListAdapter;
    private ImageView mAddCity;
    /**
     * Count of selected cities, passed to AddCity and refreshed on every re-query.
     */
    private int mCurrentCitisNums;
    private TextView mCurrentCityNameShow;
    private View mCurrentCityShowView;
    /**
     * Stays true until AddCity is launched. After that, onResume no longer runs init, so returning
     * does not re-read the intent and undo slot changes such as a delete.
     */
    private boolean isNewStart = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_select_city);
        mActionBar = getActionBar();
        mListView = (OppoListView) findViewById(R.id.city_selected_list);
        // The adapter takes ownership of this cursor. Each later changeCursor closes the previous
        // one.
        mCursor = getContentResolver().query(Columns.CONTENT_URI, Columns.GLOBALTIME_QUERY_COLUMNS,
                Columns.WHERE_SELECTED, null, Columns.SORTORDER2 + " ASC");
        mCurrentCitisNums = mCursor.getCount();
        LayoutInflater inflater = getLayoutInflater();
        mCurrentCityShowView = inflater.inflate(R.layout.display_current_city, mListView, false);
        // The header takes list position 0, so every city row sits one position further down.
        mListView.addHeaderView(mCurrentCityShowView);
        mListAdapter = new myAdapter(this, mCursor);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String enName;String zhName;
                String twName;
                String timezoneID;
                // The clicked row is looked up again by _id. An id that matches no row, such as
                // the header's, leaves the cursor empty and the click does nothing.
                Cursor c = getContentResolver().query(Columns.CONTENT_URI,
                        Columns.GLOBALTIME_QUERY_COLUMNS, Columns._ID + " = " + id,
                        null, Columns.SORTORDER2 + " ASC");

                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    zhName = c.getString(c
                            .getColumnIndex(Columns.ZH_NAME));
                    enName = c.getString(c
                            .getColumnIndex(Columns.EN_NAME));
                    twName = c.getString(c
                            .getColumnIndex(Columns.TW_NAME));
                    // The time zone value is the idCity column, index 4 of the projection.
                    timezoneID = c.getString(Columns.GLOBALTIME_ID_CITY_INDEX);
                    c.close();
                } else {
                    if (c != null) {
                        c.close();
                    }
                    return;
                }
                // Every mode except ADD_SECOND fills slot one, and only ADD_SECOND fills slot two.
                if (mGlobalNo != ADD_SECOND) {
                    firstCityId = id;
                    firstCityNameCn = filterName(zhName);
                    firstCityNameEn = filterName(enName);
                    firstCityNameTw = filterName(twName);
                    firstTimezoneId = timezoneID;
                    if (mGlobalNo == ADD_ALL) {
                        // ADD_ALL writes nothing yet. It reopens this screen in ADD_SECOND mode
                        // with slot one as extras and finishes, so Settings is only written after
                        // the second pick.
                        Intent mIntent = new Intent(CitySelect.this, CitySelect.class);
                        mIntent.putExtra("ADD_ALL", ADD_SECOND);
                        mIntent.putExtra("F_ID", firstCityId);
                        mIntent.putExtra("F_CITY_CN", firstCityNameCn);
                        mIntent.putExtra("F_CITY_EN", firstCityNameEn);
                        mIntent.putExtra("F_CITY_TW", firstCityNameTw);
                        mIntent.putExtra("F_TIMEZONE", firstTimezoneId);
                        startActivity(mIntent);
                        finish();
                        return;
                    }
                } else {
                    secondCityId = id;
                    secondCityNameCn = filterName(zhName);
                    secondCityNameEn = filterName(enName);
                    secondCityNameTw = filterName(twName);
                    secondTimezoneId = timezoneID;
                }
                if (DEBUG) Log.d(TAG, "set data");
                if (DEBUG) Log.d(TAG, "set data -- " + firstCityId + "--" +
                        firstCityNameCn + "--" + firstCityNameEn + "--" +
                        firstCityNameTw + "--" + firstTimezoneId + "--" +
                        secondCityId + "--" + secondCityNameCn + "--" +
                        secondCityNameEn + "--" + secondCityNameTw + "--" +
                        secondTimezoneId);

                // Both slots are written every time. The slot not picked keeps what analysis read,
                // which is 0 and null when its extras were absent.
                Settings.System.putLong(getContentResolver(), F_ID, firstCityId);
                Settings.System.putString(getContentResolver(), F_CITY_NAME_CN, firstCityNameCn);
                Settings.System.putString(getContentResolver(), F_CITY_NAME_EN, firstCityNameEn);
                Settings.System.putString(getContentResolver(), F_CITY_NAME_TW, firstCityNameTw);
                Settings.System.putString(getContentResolver(), F_TIMEZONEID, firstTimezoneId);

                Settings.System.putLong(getContentResolver(), S_ID, secondCityId);
                Settings.System.putString(getContentResolver(), S_CITY_NAME_CN, secondCityNameCn);
                Settings.System.putString(getContentResolver(), S_CITY_NAME_EN, secondCityNameEn);
                Settings.System.putString(getContentResolver(), S_CITY_NAME_TW, secondCityNameTw);
                Settings.System.putString(getContentResolver(), S_TIMEZONEID, secondTimezoneId);

                finish();
            }
        });
        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int id = -1;
                String zhName;
                AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // Position 0 is the header, which cannot be deleted.
                if (menuinfo.position == 0) {
                    return;
                }
                // The list's header-aware adapter maps the list position to the city cursor and
                // moves the cursor to that row.
                Cursor citycursor = (Cursor) mListView.getAdapter().getItem(menuinfo.position);
                zhName = citycursor.getString(citycursor.getColumnIndex(Columns.ZH_NAME));
                // The _id is read as an int and widened back to long in ViewHolder.
                id = citycursor.getInt(Columns.GLOBALTIME_ID_INDEX);
                ViewHolder mholder = new ViewHolder();
                mholder.city_id = id;
                mholder.city_name = zhName;
                v.setTag(mholder);
                mCityView = v;
                // Without removing it first, showDialog would reuse the cached dialog built for an
                // earlier row. Removing it forces onCreateDialog to run again with this row's
                // data.
                removeDialog(DELETE_CITY);
                showDialog(DELETE_CITY);
            }
        });
    }

    /**
     * Keeps the text before the first ASCII comma, then cuts that at the first full-width comma.
     * For example, "A,B" and "A，B" both give "A". Null input returns null.
     */
    private String filterName(String name) {
        String filterName = null;
        if (name != null) {
            String[] strArray = name.split(",");
            int index = 0;
            filterName = strArray[index];
            index = filterName.indexOf("，");
            if (-1 == index) {
                index = filterName.length();
            }
            filterName = filterName.substring(0, index);
        }
        return filterName;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

        case DELETE_CITY:
            dialog = getDeleteCityDialog();
            break;
        default:
            // Ids other than DELETE_CITY fall back to the Activity default.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private Dialog getDeleteCityDialog() {

        // With no row long-pressed there is nothing to delete, so no dialog is built.
        if (mCityView == null) {
            return null;
        }
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // The device vibrates each time the dialog is built, because removeDialog forces a rebuild
        // on every long press.
        mVibrator.vibrate(sVibratePattern, -1);

        final ViewHolder mHolder = (ViewHolder) mCityView.getTag();
        final long id = mHolder.city_id;
        String city_name = mHolder.city_name;
        return new AlertDialog.Builder(CitySelect.this)
                .setTitle(R.string.cmenu_delete)
                .setMessage(R.string.DeleteCityLabel)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues timeZone = new ContentValues();
                        // Setting flag2 to 0 drops the row from WHERE_SELECTED, so the re-query
                        // below no longer returns it.
                        timeZone.put(Columns.FLAG2, 0);
                        getContentResolver().update(Columns.CONTENT_URI, timeZone, Columns._ID + " = " + id, null);
                        // Slots holding this city are cleared before the list is refreshed.
                        rejustCurrentCities(id);
                        mCursor = getContentResolver().query(Columns.CONTENT_URI,
                                Columns.GLOBALTIME_QUERY_COLUMNS,
                                Columns.WHERE_SELECTED, null, Columns.SORTORDER2 + " ASC");
                        mCurrentCitisNums = mCursor.getCount();
                        // changeCursor closes the previous cursor, so mCursor always refers to the
                        // one the adapter holds.
                        mListAdapter.changeCursor(mCursor);
                        removeDialog(DELETE_CITY);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DELETE_CITY);
                    }
                })
                .create();
    }

    /**
     * Checks each slot separately, so a city held in both slots clears both. Each cleared slot is
     * written to Settings as 0 and nulls. The header text is cleared only when the cleared slot is
     * the one the current mode shows for ADD_FIRST or ADD_SECOND.
     */
    protected void rejustCurrentCities(long id) {
        if (id == firstCityId) {
            firstCityId = 0;
            firstCityNameCn = null;
            firstCityNameEn = null;
            firstCityNameTw = null;
            firstTimezoneId = null;
            Settings.System.putLong(getContentResolver(), F_ID, 0);
            Settings.System.putString(getContentResolver(), F_CITY_NAME_CN, null);
            Settings.System.putString(getContentResolver(), F_CITY_NAME_EN, null);
            Settings.System.putString(getContentResolver(), F_CITY_NAME_TW, null);
            Settings.System.putString(getContentResolver(), F_TIMEZONEID, null);
            if (mGlobalNo == ADD_FIRST) {
                setCurrentCity("");
            }
        }
        if (id == secondCityId) {
            secondCityId = 0;
            secondCityNameCn = null;
            secondCityNameEn = null;
            secondCityNameTw = null;
            secondTimezoneId = null;
            Settings.System.putLong(getContentResolver(), S_ID, 0);
            Settings.System.putString(getContentResolver(), S_CITY_NAME_CN, null);
            Settings.System.putString(getContentResolver(), S_CITY_NAME_EN, null);
            Settings.System.putString(getContentResolver(), S_CITY_NAME_TW, null);
            Settings.System.putString(getContentResolver(), S_TIMEZONEID, null);
            if (mGlobalNo == ADD_SECOND) {
                setCurrentCity("");
            }
        }
    }

    /**
     * Uses the default locale's country code, not its language. "CN" picks the Cn names, "TW"
     * picks the Tw names, and any other country picks the English names.
     */
    private void init(Intent intent) {
        mLocale = Locale.getDefault();
        mLanguage = this.mLocale.getCountry();
        analysis(intent);
        // ADD_ALL and ADD_FIRST both show slot one's title and city.
        if (mGlobalNo != ADD_SECOND) {
            setAddCityShowMsg(ADD_FIRST);
            if (mLanguage.equals("CN")) {
                setCurrentCity(firstCityNameCn);
            } else if (mLanguage.equals("TW")) {
                setCurrentCity(firstCityNameTw);
            } else {
                setCurrentCity(firstCityNameEn);
            }
        } else {
            setAddCityShowMsg(ADD_SECOND);
            if (mLanguage.equals("CN")) {
                setCurrentCity(secondCityNameCn);
            } else if (mLanguage.equals("TW")) {
                setCurrentCity(secondCityNameTw);
            } else {
                setCurrentCity(secondCityNameEn);
            }
        }
    }

    /**
     * Missing extras give ids of 0, names of null and the ADD_ALL mode.
     */
    private void analysis(Intent intent) {
        mGlobalNo = intent.getIntExtra("ADD_ALL", ADD_ALL);
        firstCityId = intent.getLongExtra("F_ID", 0);
        firstCityNameCn = intent.getStringExtra("F_CITY_CN");
        firstCityNameEn = intent.getStringExtra("F_CITY_EN");
        firstCityNameTw = intent.getStringExtra("F_CITY_TW");
        firstTimezoneId = intent.getStringExtra("F_TIMEZONE");
        secondCityId = intent.getLongExtra("S_ID", 0);
        secondCityNameCn = intent.getStringExtra("S_CITY_CN");
        secondCityNameEn = intent.getStringExtra("S_CITY_EN");
        secondCityNameTw = intent.getStringExtra("S_CITY_TW");
        secondTimezoneId = intent.getStringExtra("S_TIMEZONE");
    }

    private void setAddCityShowMsg(int selectForWhich) {
        String msg = getResources().getString(R.string.select_city_for), showMsg = null;
        String[] forWhich = getResources().getStringArray(R.array.which_clock);
        // ADD_FIRST (1) uses which_clock entry 0 and ADD_SECOND (2) uses entry 1, inserted into
        // the select_city_for format string.
        showMsg = String.format(msg, forWhich[selectForWhich - 1]);
        mActionBar.setTitle(showMsg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.oppo_menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_add:
            intent = new Intent();
            intent.setClass(this, AddCity.class);
            // AddCity always receives ADD_SECOND as "Addto", along with the current selected
            // count.
            intent.putExtra("Addto", ADD_SECOND);
            intent.putExtra("CurrentCitisNums", mCurrentCitisNums);
            // Stops init from running in later onResume calls, so the slot state survives the trip
            // to AddCity.
            isNewStart = false;
            startActivityForResult(intent, ADDCITY);
            break;
        }
        return true;
    }

    public void setCurrentCity(String name) {
        // Null leaves the previous text in place, while an empty string clears it.
        if (name != null) {
            mAddCityText = (TextView) findViewById(R.id.current_city_name);
            mAddCityText.setText(name);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is re-queried whatever resultCode AddCity returned.
        if (requestCode == ADDCITY) {
            if (DEBUG) Log.d(TAG, "onActivityResult()");
            mCursor = getContentResolver().query(Columns.CONTENT_URI, Columns.GLOBALTIME_QUERY_COLUMNS,
                    Columns.WHERE_SELECTED, null, Columns.SORTORDER2 + " ASC");
            mCurrentCitisNums = mCursor.getCount();
            mListAdapter.changeCursor(mCursor);
        }
    }

    /**
     * Carries a row's id and Chinese name from the context menu listener to the delete dialog
     * through the view tag.
     */
    public final class ViewHolder {
        public long city_id;
        public String city_name;
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor the adapter currently holds, since each re-query replaced mCursor.
        if(mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs init on first resume and on any resume before AddCity has been opened. It never
        // runs again after that.
        if (isNewStart == true) {
            init(getIntent());
        }
    };

    /**
     * Binds each selected city row to a single-line text item.
     */
    protected class myAdapter extends CursorAdapter {
        private LayoutInflater mInflater;

        public myAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            String lColumnName;
            // Picks the name column from mLanguage, which init sets in onResume.
            if (mLanguage.equals("CN")) {
                lColumnName = Columns.ZH_NAME;
            } else if (mLanguage.equals("TW")){
                lColumnName = Columns.TW_NAME;
            } else {
                lColumnName = Columns.EN_NAME;
            }
            tv.setText(cursor.getString(cursor.getColumnIndex(lColumnName)));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The root of simple_list_item_1 is a TextView, which allows the casts below. Long
            // names scroll as a marquee instead of wrapping.
            View ret = mInflater.inflate(android.R.layout.simple_list_item_1, null);
            ((TextView) ret).setSingleLine();
            ((TextView) ret).setEllipsize(TextUtils.TruncateAt.MARQUEE);
            return ret;
        }
    }
}
