/*
 * Robolectric tests of the overseas city data, run with the region property set to something other
 * than CN. They drive the world tab, AddCity and Resort against the EX provider, and check each
 * region's default cities through CountryHelperFactory. They also call CountryHelper's add, remove
 * and resort directly, and query which selections EX answers. region() sets a US region and a UTC
 * zone before each test. restore() pauses any world tab opened through WorldTimeTest's helpers and
 * puts back the zone and Global.Columns.CONTENT_URI, which two tests point at EX.
 */
package com.oppo.alarmclock.alien;

import static com.oppo.alarmclock.globaltime.WorldTimeTest.drag;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.idle;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.names;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.next;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.openWorldTab;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.search;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.shown;
import static com.oppo.alarmclock.globaltime.WorldTimeTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.alarmclock.AlarmClock;
import com.oppo.alarmclock.R;
import com.oppo.alarmclock.globaltime.AddCity;
import com.oppo.alarmclock.globaltime.Global;
import com.oppo.alarmclock.globaltime.Resort;
import com.oppo.alarmclock.globaltime.WorldTimeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** Cities outside the CN region: GlobalTimeProviderEX and the region's CountryHelper. */
@RunWith(RobolectricTestRunner.class)
public class RegionCitiesTest {
    /**
     * The region provider's cities URI; the UI tests assign it to Global.Columns.CONTENT_URI so
     * the screens read the overseas city set.
     */
    private static final Uri EX = Uri.parse("content://com.oppo.alarmclock.alien.globaltime/cities");
    /**
     * Captured when the instance is built, before region() replaces the default zone, so restore()
     * can put the original back.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    /**
     * Kept because Global.Columns.CONTENT_URI is a static that tests reassign; without restoring
     * it the EX URI would carry into later tests in the same JVM.
     */
    private final Uri mUri = Global.Columns.CONTENT_URI;

    @Before
    public void region() {
        // US is the base region; tests that need another one override the property again inside
        // their loops.
        ShadowSystemProperties.override("persist.sys.oppo.region", "US");
        // A fixed UTC default keeps zone-dependent choices stable;
        // eachRegionStartsWithItsOwnCities switches to Sydney only for AU.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        // Pauses the AlarmClock that openWorldTab stored, so its dial thread stops before the next
        // test.
        WorldTimeTest.pauseWorldTab();
        TimeZone.setDefault(mZone);
        Global.Columns.CONTENT_URI = mUri;
    }

    /**
     * Collects mCityName from helper.getCities() in the helper's order, so assertEquals on the
     * list also checks the ordering.
     */
    private static List<String> chosen(CountryHelper helper) {
        List<String> names = new ArrayList<String>();
        for (CityObj city : helper.getCities()) {
            names.add(city.mCityName);
        }
        return names;
    }

    /**
     * Asks EX for the _id column only and returns the row count, closing the cursor; a null
     * selection passes no WHERE clause.
     */
    private static int count(String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(EX, new String[] {"_id"},
                selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void overseasWorldTimeDefaultsSearchAddReorderRemove() {
        // as Global.Columns points its URI when the class loads in a region other than CN
        Global.Columns.CONTENT_URI = EX;
        AlarmClock clock = openWorldTab();
        // In the US region the defaults are New York, Los Angeles and Chicago, and the first of
        // them fills the city name view.
        assertEquals(List.of("New York", "Los Angeles", "Chicago"), names("flag = 1", null));
        assertEquals("New York", ((TextView) clock.findViewById(R.id.global_city_cityname)).getText());

        tap(clock, R.id.oppo_globaltime_option_menu_bar, "Add");
        AddCity add = next(clock, AddCity.class);
        ListView list = (ListView) add.findViewById(R.id.allCities);
        // 359 is the same count the provider gives for flag = 0 in
        // providerExAnswersOnlyTheSelectionsTheScreensSend.
        assertEquals(359, list.getAdapter().getCount());
        search(add, "Tok");
        assertEquals(1, list.getAdapter().getCount());
        // The search left a single row, so position 0 is Tokyo, and clicking it appends Tokyo
        // after the three defaults.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertEquals(List.of("New York", "Los Angeles", "Chicago", "Tokyo"), names("flag = 1", null));

        tap(clock, R.id.oppo_globaltime_option_menu_bar, "Sort");
        // Row 3 holds Tokyo; dropping it on row 0 moves it to the front and shifts the others down
        // one place.
        drag((ListView) next(clock, Resort.class).findViewById(R.id.global_resort_list), 3, 0);
        assertEquals(List.of("Tokyo", "New York", "Los Angeles", "Chicago"), names("flag = 1", null));

        tap(clock, R.id.oppo_globaltime_option_menu_bar, "Select");
        ListView cities = (ListView) clock.findViewById(R.id.city_list);
        // Position 2 marks New York, the city the later assertion finds removed.
        cities.performItemClick(cities.getChildAt(2), 2, 0);
        tap(clock, R.id.oppo_globaltime_option_menu_bar, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the confirmed delete time to run on the main looper before the provider is read.
        idle(500);
        assertEquals(List.of("Tokyo", "Los Angeles", "Chicago"), names("flag = 1", null));
    }

    @Test
    public void aChineseLocaleFindsEachCityOnceByItsNameInitialsAndPinyin() {
        Global.Columns.CONTENT_URI = EX;
        // Each case holds the region, the resource qualifiers, the name expected in the list, and
        // from index 3 on the queries to type: the name itself, then initials and, for TW, full
        // pinyin.
        String[][] cases = {
            {"TW", "zh-rTW", "雪梨", "雪梨", "xl", "xueli"},
            {"HK", "zh-rCN", "上海", "上海", "sh"},
        };
        for (String[] c : cases) {
            ShadowSystemProperties.override("persist.sys.oppo.region", c[0]);
            RuntimeEnvironment.setQualifiers(c[1]);
            // Built after the region and qualifiers are set, so each new AddCity reads that case's
            // settings.
            AddCity add = Robolectric.buildActivity(AddCity.class).setup().visible().get();
            ListView list = (ListView) add.findViewById(R.id.allCities);
            for (String text : List.of(c).subList(3, c.length)) {
                search(add, text);
                // frequency counts duplicates, so a city listed twice fails as surely as a missing
                // one; the message names the qualifiers and the query.
                assertEquals(c[1] + " " + text, 1, Collections.frequency(shown(list), c[2]));
            }
        }
    }

    @Test
    public void eachRegionStartsWithItsOwnCities() {
        Context context = RuntimeEnvironment.getApplication();
        // Each row is a region code followed by the three default cities expected, in order.
        String[][] regions = {
            {"HK", "Beijing", "New York", "Hong Kong"},
            {"RU", "Moscow", "New York", "London"},
            {"TW", "Taipei", "New York", "Tokyo"},
            {"AR", "Buenos Aires", "New York", "Hong Kong"},
            {"AG", "New York", "Los Angeles", "Chicago"},
            {"AU", "Sydney", "New York", "Hong Kong"},
        };
        for (String[] region : regions) {
            ShadowSystemProperties.override("persist.sys.oppo.region", region[0]);
            // Only AU runs under Australia/Sydney; every other region keeps UTC.
            TimeZone.setDefault(TimeZone.getTimeZone(region[0].equals("AU") ? "Australia/Sydney" : "UTC"));
            List<String> expected = List.of(region).subList(1, 4);
            // subList(1, 4) on the row above gives the three expected names; the region code is
            // the failure message.
            assertEquals(region[0], expected, chosen(CountryHelperFactory.getInstance(context, 0)));
        }
    }

    @Test
    public void helperAddsRemovesAndSwapsTheChosenCities() {
        // Built under the US region set by region(), so it starts from the three US defaults.
        CountryHelper helper = CountryHelperFactory.getInstance(RuntimeEnvironment.getApplication(), 0);
        assertEquals(List.of("New York", "Los Angeles", "Chicago"), chosen(helper));
        // "C139" adds Tokyo, whose _id is 139 in the provider test; "C99999" changes nothing, as
        // the next assertion shows.
        helper.addCity("C139");
        helper.addCity("C99999");
        assertEquals(List.of("New York", "Los Angeles", "Chicago", "Tokyo"), chosen(helper));
        // Tokyo takes index 0 and New York takes Tokyo's old index 3, so the two cities swap
        // places.
        helper.resort(0, "C139");
        assertEquals(List.of("Tokyo", "Los Angeles", "Chicago", "New York"), chosen(helper));
        // Index 4 lies past the last of four cities; after C67 is removed the list is Tokyo,
        // Chicago, New York, so C67 is Los Angeles.
        helper.resort(4, "C67");
        helper.removeCity("C67");
        assertEquals(List.of("Tokyo", "Chicago", "New York"), chosen(helper));
    }

    @Test
    public void providerExAnswersOnlyTheSelectionsTheScreensSend() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Only the three region defaults carry flag 1 at the start.
        assertEquals(3, count("flag = 1"));
        assertEquals(359, count(null));
        assertEquals(359, count("flag = 0"));
        // The parenthesised LIKE clause joined with flag = 0 is the form AddCity's search sends;
        // it yields Tokyo with id 139, twName equal to the English name and idCity holding the
        // zone.
        Cursor found = cr.query(EX, new String[] {"_id", "enName", "zhName", "twName", "idCity"},
                "(enName LIKE '%tok%' ) and flag = 0", null, null);
        found.moveToFirst();
        assertEquals(List.of(139, "Tokyo", "Tokyo", "Asia/Tokyo"),
                List.of(found.getInt(0), found.getString(1), found.getString(3), found.getString(4)));
        found.close();
        // A flag2 selection and a bare LIKE with no flag part both return no rows.
        assertEquals(0, count("flag2 = 1"));
        assertEquals(0, count("enName LIKE '%tok%'"));

        ContentValues values = new ContentValues();
        values.put("flag", 1);
        // The update reports 0 rows, yet the next count rises from 3 to 4, so callers cannot rely
        // on the returned count.
        assertEquals(0, cr.update(EX, values, "_id = 139", null));
        assertEquals(4, count("flag = 1"));
    }
}
