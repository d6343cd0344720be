/*
 * Checks that MainActivity shows weather read through WeatherDataProvider. First it shows the
 * placeholder text; after a Beijing record is written, each view holds a label followed by the
 * stored value.
 */
package com.example.weatherhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.weather.WeatherViewTest;
import com.oppo.weather.provider.WeatherDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheWeatherDataAndFollowsItsChanges() {
        // Registers the provider under this authority so the test has a provider to read from.
        Robolectric.setupContentProvider(WeatherDataProvider.class, "com.oppo.weather.provider.data");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any record is written, the first view shows dots after its label.
        assertEquals("country ....................", text(activity, R.array.cities_names));

        WeatherViewTest.putWeather(activity, "Beijing", "Sunny", 1, false);
        // Runs the work queued on the main thread so the activity can react to the new record
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("country China", text(activity, R.array.cities_names));
        assertEquals("city Beijing", text(activity, R.array.cities_tz));
        assertEquals("weather Sunny", text(activity, R.array.cities_id));
        assertEquals("weather_type 1 temp 21", text(activity, R.array.timezone_filters));
        assertEquals("temp_night 18", text(activity, R.array.date_format_values));
        assertEquals("temp_day 25", text(activity, R.array.screen_timeout_entries));
        assertEquals("isDayTime false", text(activity, R.array.which_clock));
        assertEquals("isCentigrade true", text(activity, R.array.days_of_week));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
