/*
 * Tests world-time features through their screens and holds static helpers that the other test
 * classes import. set() and names() write and read the cities provider at
 * Global.Columns.CONTENT_URI. openWorldTab() opens AlarmClock on its world tab and keeps the
 * controller in sClock until pauseWorldTab(). tap, next, search, drag and shown drive views and
 * read lists, each idling the main looper afterwards so posted work runs. The tests cover the
 * tab's time texts, a configuration change, adding with search, deleting in mark mode, resorting,
 * choosing the dual clock's cities and the provider's raw columns.
 */
package com.oppo.alarmclock.globaltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.Ui;
import com.oppo.widget.OppoSearchViewAnim;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The world-time jobs, run as a user would: the world tab, AddCity, mark mode, Resort, CitySelect, the provider. */
@RunWith(RobolectricTestRunner.class)
public class WorldTimeTest {

    /**
     * idleFor moves the main looper's clock forward by ms and runs every message that falls due in
     * that span, delayed posts included.
     */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sets a column of the cities whose English name starts with one of the names, through the provider. */
    public static void set(String column, int value, String... names) {
        Context context = RuntimeEnvironment.getApplication();
        // One update per name, each matched as a prefix through "name%": "Tokyo" matches "Tokyo,
        // Japan", and a prefix shared by several cities sets them all.
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            context.getContentResolver().update(Global.Columns.CONTENT_URI, values, "enName LIKE ?",
                    new String[] {name + "%"});
        }
    }

    /** English names (up to the comma) of the rows of a query on the cities provider. */
    public static List<String> names(String selection, String order) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Global.Columns.CONTENT_URI,
                new String[] {"_id", "enName"}, selection, null, order);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            // Keeps the text before the first comma, so "Tokyo, Japan" becomes "Tokyo"; a name
            // without a comma is kept whole.
            names.add(c.getString(1).split(",")[0]);
        }
        c.close();
        return names;
    }

    private static ActivityController<AlarmClock> sClock;

    @After
    public void tearDown() {
        pauseWorldTab();
    }

    /** Pauses the world tab left open, which stops its dial's clock thread. */
    public static void pauseWorldTab() {
        // The null check and reset make a second call, or a call with no tab open, do nothing.
        if (sClock != null) {
            sClock.pause();
            sClock = null;
        }
    }

    public static AlarmClock openWorldTab() {
        sClock = Robolectric.buildActivity(AlarmClock.class).setup().visible();
        AlarmClock clock = sClock.get();
        // The idles before and after the tab switch give the activity and then the world tab time
        // to load.
        idle(500);
        clock.getActionBar().setSelectedNavigationItem(1);
        idle(1000);
        return clock;
    }

    public static void tap(Activity activity, int barId, String title) {
        ViewGroup bar = (ViewGroup) activity.findViewById(barId);
        // Scans the bar's children by visible text, treating each child as a TextView.
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView button = (TextView) bar.getChildAt(i);
            if (button.getText().toString().equals(title)) {
                // A hidden or disabled button fails the test instead of being clicked.
                assertTrue(title + " shown and enabled", button.isShown() && button.isEnabled());
                button.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric records started activities without launching them, so the last started
        // intent is checked against cls and then built by hand.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle(200);
        return activity;
    }

    public static void search(AddCity add, String text) {
        // While the search header is showing, the search bar is not yet open, so the header is
        // clicked first.
        if (add.findViewById(R.id.search_header).getVisibility() == View.VISIBLE) {
            add.findViewById(R.id.search_header).performClick();
        }
        SearchView search = ((OppoSearchViewAnim) add.findViewById(R.id.search_bar)).getSearchView();
        // false sets the text without submitting it.
        search.setQuery(text, false);
        idle(100);
    }

    /** Presses a row until it is picked up, moves it onto another row and lets go. */
    public static void drag(ListView list, int from, int to) {
        View row = list.getChildAt(from);
        // Touches at the row's horizontal centre and 5 px below the target row's top, so the drop
        // lands inside that row.
        float x = row.getWidth() / 2f;
        float y = list.getChildAt(to).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getTop() + 5, 0));
        // Waits 50 ms past the long-press timeout so the row is picked up before any move arrives.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is the adapter's cursor moved to row i, so enName is read from that row.
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            texts.add(c.getString(c.getColumnIndex("enName")).split(",")[0]);
        }
        return texts;
    }

    @Test
    public void worldTabShowsLocalDateAndEachCityMovingWithTheClock() throws Exception {
        set("flag", 1, "Tokyo");
        AlarmClock clock = openWorldTab();
        // the local date once, then the city's time, AM/PM, name, date and day/hour offset

        String today = new SimpleDateFormat("MM/dd").format(new Date());
        assertEquals("Local date " + today, ((TextView) clock.findViewById(R.id.local_time_text)).getText());
        TextView name = (TextView) clock.findViewById(R.id.global_city_cityname);
        TextView time = (TextView) clock.findViewById(R.id.global_city_time);
        assertEquals("Tokyo", name.getText());
        SimpleDateFormat tokyo = new SimpleDateFormat("hh:mm a");
        tokyo.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // "hh:mm a" split at the space gives the time text and the AM/PM text shown in separate
        // views.
        String[] expected = tokyo.format(new Date()).split(" ");
        assertEquals(expected[0], time.getText());
        assertEquals(expected[1], ((TextView) clock.findViewById(R.id.global_city_ampm)).getText());
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        String here = day.format(new Date());
        day.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // The zone offset difference in whole hours, at the current instant; against UTC, Tokyo's
        // +9 gives 9.
        int hours = (TimeZone.getTimeZone("Asia/Tokyo").getOffset(System.currentTimeMillis())
                - TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 3600000;
        // Today or Tomorrow follows from comparing yyyyMMdd in the local zone and in Tokyo.
        assertEquals((here.equals(day.format(new Date())) ? "Today" : "Tomorrow") + ", " + hours + " hours ahead",
                ((TextView) clock.findViewById(R.id.global_city_date_offset)).getText());

        // Clearing the text and idling a second shows that the tab rewrites the time on its own.
        time.setText("");
        idle(1000);
        assertEquals(tokyo.format(new Date()).split(" ")[0], time.getText());
        OppoGlobalClockView dial = (OppoGlobalClockView) clock.findViewById(R.id.clock_view);
        // Waits until the dial's elapse time is within 2 seconds of the current time.
        Ui.waitFor("the dial's clock thread", () -> Math.abs(System.currentTimeMillis() - dial.getElapseTime()) < 2000);
        assertEquals(today, dial.getLocalDate());
    }

    @Test
    public void turnKeepsTheWorldTabWithItsCities() {
        set("flag", 1, "Tokyo");
        AlarmClock clock = openWorldTab();
        View dial = clock.findViewById(R.id.clock_view);
        // Passes a copy of the current configuration, as an orientation change would deliver it.
        clock.onConfigurationChanged(new Configuration(clock.getResources().getConfiguration()));
        idle(100);
        assertTrue("the tab stays in the clock", dial.isShown());
        assertEquals("Tokyo", ((TextView) clock.findViewById(R.id.global_city_cityname)).getText());
        assertEquals("Add Select Sort", Ui.bar(clock, R.id.oppo_globaltime_option_menu_bar));
    }

    @Test
    public void addCityFromTheMenuBarWithSearch() {
        AlarmClock clock = openWorldTab();
        assertEquals(View.VISIBLE, clock.findViewById(R.id.bottle).getVisibility());
        tap(clock, R.id.oppo_globaltime_option_menu_bar, "Add");
        AddCity add = next(clock, AddCity.class);
        ListView list = (ListView) add.findViewById(R.id.allCities);
        // With no chosen cities the list holds all 616 rows the provider returns.
        assertEquals(616, list.getAdapter().getCount());

        search(add, "tok");
        // "tok" also matches inside names, giving three cities in this order.
        assertEquals(List.of("Fakaofo", "Tokyo", "Vladivostok"), shown(list));
        // Row 1 is Tokyo.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        assertTrue(add.isFinishing());
        assertEquals(List.of("Tokyo"), names("flag = 1", "pos ASC"));
    }

    @Test
    public void deleteSeveralCitiesInMarkMode() {
        set("flag", 1, "Tokyo", "Paris", "London");
        AlarmClock clock = openWorldTab();
        int bar = R.id.oppo_globaltime_option_menu_bar;
        assertEquals("Add Select Sort", Ui.bar(clock, bar));
        tap(clock, bar, "Select");
        assertEquals("nothing marked yet", "(Delete)", Ui.bar(clock, bar));
        ListView list = (ListView) clock.findViewById(R.id.city_list);
        // rows after the pull header, in pos order: London, Paris, Tokyo
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Rows 1 and 3 are London and Tokyo, which leaves Paris.
        list.performItemClick(list.getChildAt(3), 3, 0);
        tap(clock, bar, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(List.of("Paris"), names("flag = 1", "pos ASC"));
        // After the delete the bar returns to its normal three buttons.
        assertEquals("Add Select Sort", Ui.bar(clock, bar));

        // a long press starts marking with its row marked
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        assertEquals("Delete", Ui.bar(clock, bar));
    }

    @Test
    public void resortByDraggingARow() {
        set("flag", 1, "Tokyo", "Paris", "London");
        AlarmClock clock = openWorldTab();
        tap(clock, R.id.oppo_globaltime_option_menu_bar, "Sort");
        Resort resort = next(clock, Resort.class);
        // Row 0 of the resort list is London; dropping it on row 2 moves it to the end.
        drag((ListView) resort.findViewById(R.id.global_resort_list), 0, 2);
        assertEquals(List.of("Paris", "Tokyo", "London"), names("flag = 1", "pos ASC"));
    }

    @Test
    public void chooseTheTwoCitiesOfTheDualClock() {
        set("flag2", 1, "Tokyo", "Paris");
        // Opened with no extras: the first clock's choice.
        CitySelect first = Robolectric.buildActivity(CitySelect.class).setup().visible().get();
        idle(100);
        ListView list = (ListView) first.findViewById(R.id.city_selected_list);
        // row 0 is the current-city header; then Paris and Tokyo (same sortOrder2, table order)
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        // Choosing a row starts a second CitySelect for the other clock.
        CitySelect second = next(first, CitySelect.class);
        list = (ListView) second.findViewById(R.id.city_selected_list);
        // Row 1 is Paris, which becomes the second clock's city.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        ContentResolver cr = second.getContentResolver();
        // The first clock's English name and zone and the second's Chinese name and zone are
        // stored in Settings.System.
        assertEquals("Tokyo", Settings.System.getString(cr, CitySelect.F_CITY_NAME_EN));
        assertEquals("Asia/Tokyo", Settings.System.getString(cr, CitySelect.F_TIMEZONEID));
        assertEquals("巴黎", Settings.System.getString(cr, CitySelect.S_CITY_NAME_CN));
        assertEquals("Europe/Paris", Settings.System.getString(cr, CitySelect.S_TIMEZONEID));

        // reopened, a long press on Paris closed with Back, then one on the first clock's city and OK:
        // that city leaves the list and the first clock
        CitySelect again = Robolectric.buildActivity(CitySelect.class, second.getIntent()).setup().visible().get();
        idle(100);
        list = (ListView) again.findViewById(R.id.city_selected_list);
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(100);
        // Row 2 is Tokyo, the first clock's city.
        list.getChildAt(2).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(List.of("Paris"), names("flag2 = 1", null));
        // Removing the first clock's city clears its name setting.
        assertEquals(null, Settings.System.getString(cr, CitySelect.F_CITY_NAME_EN));
    }

    @Test
    public void providerAnswersOtherCallersFromCityDat() {
        // The CN provider's authority, separate from the overseas EX URI.
        Uri uri = Uri.parse("content://com.oppo.alarmclock.globaltime/cities");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor all = cr.query(uri, null, null, null, null);
        assertEquals(616, all.getCount());
        all.close();
        Cursor c = cr.query(uri, new String[] {"enName", "zhName", "twName", "idCity", "fisrtSpell", "fullSpell", "flag"},
                "fisrtSpell = ?", new String[] {"dj"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Tokyo, Japan", c.getString(0));
        assertEquals("东京，日本", c.getString(1));
        assertEquals("東京，日本", c.getString(2));
        assertEquals("Asia/Tokyo", c.getString(3));
        assertEquals("dongjing", c.getString(5));
        assertEquals(0, c.getInt(6));
        assertFalse(c.moveToNext());
        c.close();
    }
}
