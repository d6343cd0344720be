/*
 * Tests AddCity's rules against the default cities provider. Under a simplified-Chinese locale the
 * search matches Chinese names, initials and full pinyin, and under Taiwan's locale the
 * traditional name. A tap is refused with a toast when 24 cities are already chosen. An intent
 * with Addto 2 adds to the flag2 list at the next sortOrder2. open() builds the activity from an
 * intent and idles so its list loads; tapRow() clicks a row of allCities as a user would.
 * restoreLocale undoes the locale changes that searchFollowsTheLocale makes.
 */
package com.oppo.alarmclock.globaltime;

import static com.oppo.alarmclock.globaltime.WorldTimeTest.idle;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.names;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.search;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.set;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oppo.alarmclock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** AddCity's rules: the search clause per locale, the 24-city cap, adding to the dual clock's list. */
@RunWith(RobolectricTestRunner.class)
public class AddCityRulesTest {
    /**
     * Captured when the instance is built, before any test changes the default locale.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private static AddCity open(Intent intent) {
        AddCity add = Robolectric.buildActivity(AddCity.class, intent).setup().visible().get();
        // 200 ms lets the list's data load before the caller reads or clicks the list.
        idle(200);
        return add;
    }

    private static void tapRow(AddCity add, int position) {
        ListView list = (ListView) add.findViewById(R.id.allCities);
        // Passes the adapter's own item id so the click carries the same id a real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void searchFollowsTheLocale() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        AddCity add = open(new Intent());
        ListView list = (ListView) add.findViewById(R.id.allCities);
        search(add, "东京");
        assertEquals(List.of("Tokyo"), shown(list));
        search(add, "dj");
        // Initials match more widely than names: "dj" finds both Tokyo and Tongatapu, in that
        // order.
        assertEquals(List.of("Tokyo", "Tongatapu"), shown(list));
        search(add, "dongjing");
        assertEquals(List.of("Tokyo"), shown(list));
        // Latin text is pinyin here, not an English name: no match, and its text shows
        search(add, "Tokyo");
        assertEquals(0, list.getAdapter().getCount());
        // An empty result shows the miss_match view.
        assertEquals(View.VISIBLE, add.findViewById(R.id.miss_match).getVisibility());

        Locale.setDefault(Locale.TAIWAN);
        // A new activity is opened so the Taiwan locale is read when it starts.
        add = open(new Intent());
        search(add, "東京");
        assertEquals(List.of("Tokyo"), shown((ListView) add.findViewById(R.id.allCities)));
    }

    @Test
    public void aTwentyFifthCityIsRefused() {
        ContentValues values = new ContentValues();
        values.put("flag", 1);
        // Marks every row with _id up to 24; the final assertion confirms exactly 24 chosen
        // cities.
        RuntimeEnvironment.getApplication().getContentResolver().update(Global.Columns.CONTENT_URI, values,
                "_id <= 24", null);
        AddCity add = open(new Intent());
        // Any row would be a twenty-fifth city; row 0 is used.
        tapRow(add, 0);
        assertEquals("At most 24 cities", ShadowToast.getTextOfLatestToast());
        // The refusal also finishes AddCity, and the chosen count stays at 24.
        assertTrue(add.isFinishing());
        assertEquals(24, names("flag = 1", null).size());
    }

    @Test
    public void addingForTheDualClockMarksFlag2WithTheNextSortOrder() {
        set("flag2", 1, "Tokyo");
        // Addto 2 targets the dual clock's list, and CurrentCitisNums says one city, Tokyo, is
        // already on it.
        AddCity add = open(new Intent().putExtra("Addto", 2).putExtra("CurrentCitisNums", 1));
        // One fewer than the 616 rows of the full list, with Tokyo already on the flag2 list.
        assertEquals(615, ((ListView) add.findViewById(R.id.allCities)).getAdapter().getCount());
        tapRow(add, 0);
        assertEquals(List.of("Tokyo", "Abidjan"), names("flag2 = 1", "sortOrder2 ASC"));
        // The new city takes sortOrder2 2, one past the CurrentCitisNums value of 1.
        assertEquals(List.of("Abidjan"), names("sortOrder2 = 2", null));
        // Adding for the dual clock leaves the flag column untouched.
        assertEquals(0, names("flag = 1", null).size());
    }
}
