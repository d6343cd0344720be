/*
 * Tests that the alarm's full-screen ringing activity shows the main city's weather. The test runs
 * under Robolectric with the weather app's content provider registered, so rows inserted through
 * its authority are what the screen reads. The first test checks that the weather views start
 * empty, then writes a city and today's weather with putWeather, runs the main looper, and checks
 * the city, weather name, temperature range, icon and background. The second test checks which
 * background WeatherTypes.getWeatherBackgroud picks for several weather types by day and by night.
 */
package com.oppo.alarmclock.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.alarmclock.alarmclock.Alarm;
import com.oppo.alarmclock.alarmclock.AlarmAlertFullScreen;
import com.oppo.alarmclock.alarmclock.Alarms;
import com.oppo.weather.provider.WeatherDataProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class WeatherViewTest {

    /** Puts the main city and today's weather into the weather app's provider, as the weather app would. */
    public static void putWeather(Context context, String city, String weather, int type, boolean day) {
        Uri data = Uri.parse("content://com.oppo.weather.provider.data");
        ContentValues v = new ContentValues();
        v.put("city_name", city);
        v.put("country_name", "China");
        v.put("location", 1);
        // The uri that insert returns ends in the new city row's id, and that id goes into the
        // weather row's city_id below, which is what joins the two rows.
        long cityId = Long.parseLong(context.getContentResolver()
                .insert(Uri.withAppendedPath(data, "attent_city"), v).getLastPathSegment());
        v = new ContentValues();
        v.put("city_id", cityId);
        v.put("date", System.currentTimeMillis());
        v.put("current_weather", weather);
        // The screen shows night_temp, then day_temp, as "18 ~ 25℃" in the first test;
        // current_temp 21 appears in none of its checks.
        v.put("current_temp", "21");
        v.put("night_temp", "18");
        v.put("day_temp", "25");
        v.put("weather_type", type);
        // The flag is stored as 1 or 0, not as a boolean.
        v.put("is_day_time", day ? 1 : 0);
        context.getContentResolver().insert(Uri.withAppendedPath(data, "weather_info"), v);
    }

    @Test
    public void ringingScreenShowsTheMainCitysWeather() {
        ShadowChoreographer.setPaused(true); // the screen's animations repeat for ever
        // Registers the provider under the same authority as putWeather's uri, so its inserts and
        // the screen's reads reach one provider instance.
        Robolectric.setupContentProvider(WeatherDataProvider.class, "com.oppo.weather.provider.data");
        Context context = RuntimeEnvironment.getApplication();
        Alarms.addAlarmAndEnable(context, new Alarm(), false);
        // Row 1 is the alarm just added, since it is the first row in a database that starts empty
        // for each test.
        Alarm alarm = Alarms.getAlarm(context.getContentResolver(), 1);
        // setup() takes the activity through create, start and resume, with the alarm passed as
        // the extra under the key the alarm code defines.
        AlarmAlertFullScreen screen = Robolectric.buildActivity(AlarmAlertFullScreen.class,
                new Intent(context, AlarmAlertFullScreen.class).putExtra(Alarms.ALARM_INTENT_EXTRA, alarm))
                .setup().get();
        TextView city = screen.findViewById(R.id.weather_city);
        // No weather row exists yet, so the city view starts empty.
        assertEquals("", city.getText().toString());

        putWeather(context, "Shenzhen", "Light rain", WeatherTypes.WEATHER_TYPE_LIGHT_RAIN, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame, then the change

        assertEquals("Shenzhen", city.getText().toString());
        // The weather name is shown with a leading " - ", which the assertion must match exactly.
        assertEquals(" - Light rain", ((TextView) screen.findViewById(R.id.weather_type)).getText().toString());
        assertEquals("18 ~ 25℃", ((TextView) screen.findViewById(R.id.weather_temperature)).getText().toString());
        ImageView icon = screen.findViewById(R.id.weather_type_img);
        // getCreatedFromResId gives the resource the drawable was loaded from: light rain maps to
        // the small rain icon.
        assertEquals(R.drawable.city_weather_icon_small_rain, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The background checked is the one on the first child of the content frame, which is the
        // activity's root layout; light rain by day gives light_rain.
        assertEquals(R.drawable.light_rain,
                shadowOf(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).getBackground())
                        .getCreatedFromResId());
    }

    @Test
    public void backgroundFollowsTypeAndDayTime() {
        // Sunny is the only type checked both by day and by night, giving sun and sun_night; each
        // other type is checked for one time of day.
        assertEquals(R.drawable.sun, WeatherTypes.getWeatherBackgroud(true, WeatherTypes.WEATHER_TYPE_SUNNY));
        assertEquals(R.drawable.sun_night, WeatherTypes.getWeatherBackgroud(false, WeatherTypes.WEATHER_TYPE_SUNNY));
        assertEquals(R.drawable.cloudy_night, WeatherTypes.getWeatherBackgroud(false, WeatherTypes.WEATHER_TYPE_CLOUDY));
        assertEquals(R.drawable.yintian, WeatherTypes.getWeatherBackgroud(false, WeatherTypes.WEATHER_TYPE_OVERCAST));
        assertEquals(R.drawable.big_snow, WeatherTypes.getWeatherBackgroud(true, WeatherTypes.WEATHER_TYPE_SNOWSTORM));
        assertEquals(R.drawable.sand_dust, WeatherTypes.getWeatherBackgroud(true, WeatherTypes.WEATHER_TYPE_DUST));
        // Type 0 falls back to the daytime sun background, even when it is night.
        assertEquals(R.drawable.sun, WeatherTypes.getWeatherBackgroud(false, 0));
    }
}
