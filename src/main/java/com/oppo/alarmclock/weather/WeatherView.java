/*
 * Compound view that shows the main city's name, weather description, temperature range and icon,
 * and refreshes them through WeatherMainViewLogic. The constructor fills the views once, then
 * registers for weather and time changes, and each change calls set(); onDestroy must be called to
 * undo those registrations. set() also forwards the day flag and raw weather code to an optional
 * WeatherChangeListener. Icons are chosen in two hops: weather code to small icon, swapped for a
 * night variant when needed, then small icon to city icon by position in parallel arrays.
 */
package com.oppo.alarmclock.weather;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.weather.logics.CityWeatherInfo;
import com.oppo.weather.logics.WeatherInfoListener;
import com.oppo.weather.logics.WeatherMainViewLogic;

public class WeatherView extends RelativeLayout {

	WeatherChangeListener mWeatherChangeListener;

	public interface WeatherChangeListener {

		public void onWeatherChange(boolean isDayTime, int weatherType);
	}

	/**
	 * Indexed by weather code, 33 entries; slot 0 is -1 because codes start at 1.
	 * getCityWeatherTypeIcon returns the first match, so each real icon must appear only once.
	 */
	public static final int[] mSmallWeatherIcons = { -1,
			R.drawable.weather_icon_sun_day,
			R.drawable.weather_icon_duoyun_day, R.drawable.weather_icon_yin,
			R.drawable.weather_icon_zhenyu_day,
			R.drawable.weather_icon_leizhenyu,
			R.drawable.weather_icon_leizhenyu_bingbao,
			R.drawable.weather_icon_yujiaxue, R.drawable.weather_icon_small_rain,
			R.drawable.weather_icon_middle_rain,
			R.drawable.weather_icon_big_rain, R.drawable.weather_icon_baoyu,
			R.drawable.weather_icon_dabaoyu, R.drawable.weather_icon_tedabaoyu,
			R.drawable.weather_icon_zhenxue_day,
			R.drawable.weather_icon_small_snow,
			R.drawable.weather_icon_middle_snow,
			R.drawable.weather_icon_big_snow,
			R.drawable.weather_icon_heavy_snow, R.drawable.weather_icon_fog,
			R.drawable.weather_icon_dongyu, R.drawable.weather_icon_fuchen,
			R.drawable.weather_icon_yangsha, R.drawable.weather_icon_shachenbao,
			R.drawable.weather_icon_heavy_shachenbao,
			R.drawable.weather_icon_small_middle_rain,
			R.drawable.weather_icon_middle_heavy_rain,
			R.drawable.weather_icon_big_heavy_rain,
			R.drawable.weather_icon_heavy_bigheavy_rain,
			R.drawable.weather_icon_dabaoyu_tedabaoyu,
			R.drawable.weather_icon_small_middle_snow,
			R.drawable.weather_icon_middle_big_snow,
			R.drawable.weather_icon_big_heavy_snow };

	/**
	 * These four arrays are parallel: position i is the same weather (sunny, cloudy, showers, snow
	 * showers) in day small, night small and night city form.
	 */
	public static final int[] mDaySpecialWeatherType = {
			R.drawable.weather_icon_sun_day,
			R.drawable.weather_icon_duoyun_day,
			R.drawable.weather_icon_zhenyu_day,
			R.drawable.weather_icon_zhenxue_day };

	public static final int[] mNightSpecialWeatherType = {
			R.drawable.weather_icon_sun_night,
			R.drawable.weather_icon_duoyun_night,
			R.drawable.weather_icon_zhenyu_night,
			R.drawable.weather_icon_zhenxue_night };
	
	public static final int[] mCityNightSpecialWeatherType = {
		R.drawable.city_weather_icon_sun_night,
		R.drawable.city_weather_icon_duoyun_night,
		R.drawable.city_weather_icon_small_rain,
		R.drawable.city_weather_icon_heavy_snow };

	/**
	 * Parallel to mSmallWeatherIcons: entry i is the city icon for code i, so both arrays must
	 * keep the same length and order. Several codes share an icon, e.g. codes 9 to 13 all give
	 * city_weather_icon_baoyu.
	 */
	public static final int[] mCityWeatherIcons = { -1,
			R.drawable.city_weather_icon_sun_day,
			R.drawable.city_weather_icon_duoyun_day,
			R.drawable.city_weather_icon_yin,
			R.drawable.city_weather_icon_small_rain,
			R.drawable.city_weather_icon_leizhenyu,
			R.drawable.city_weather_icon_leizhenyu,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_small_rain,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_heavy_snow,
			R.drawable.city_weather_icon_small_snow,
			R.drawable.city_weather_icon_heavy_snow,
			R.drawable.city_weather_icon_heavy_snow,
			R.drawable.city_weather_icon_heavy_snow,
			R.drawable.city_weather_icon_fuchen,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_fuchen,
			R.drawable.city_weather_icon_heavy_shachenbao,
			R.drawable.city_weather_icon_heavy_shachenbao,
			R.drawable.city_weather_icon_heavy_shachenbao,
			R.drawable.city_weather_icon_small_rain,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_baoyu,
			R.drawable.city_weather_icon_small_snow,
			R.drawable.city_weather_icon_heavy_snow,
			R.drawable.city_weather_icon_heavy_snow };

	private TextView textCity;
	private TextView textType;
	private TextView textTemperature;
	private ImageView imgType;
	private WeatherMainViewLogic wml;
	private Handler mHandler = new Handler() {
	};

	public WeatherView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeatherView(Context context) {
		this(context, null);
	}

	/**
	 * The layout must be inflated before findViewById, and the views and wml must exist before the
	 * first set(). The observer's Handler is built here, so it uses the looper of the thread that
	 * creates the view.
	 */
	public WeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.weather_view, this, true);
		textCity = (TextView) findViewById(R.id.weather_city);
		textType = (TextView) findViewById(R.id.weather_type);
		textTemperature = (TextView) findViewById(R.id.weather_temperature);
		imgType = (ImageView) findViewById(R.id.weather_type_img);

		// for get weather info
		wml = new WeatherMainViewLogic(context);
		set();
		wml.setOnWeatherInfoListener(new WeatherInfoListener() {

			@Override
			public void onWeatherInfoChange() {
				set();
			}
		});
		wml.registerContentObserver(new Handler());
		wml.registerTimeChange();
	}

	/**
	 * With no main city info nothing changes, and the previous text and icon stay. Temperature is
	 * shown night first: night 18 and day 25 give "18 ~ 25℃".
	 */
	private void set() {
		CityWeatherInfo cwi = wml.getMainCityWeatherInfo();
		if (cwi != null) {
			textCity.setText(cwi.getCityName());
			textType.setText(" - " + cwi.getWeatherName());
			textTemperature.setText(cwi.getNightTemp() + " ~ "
					+ cwi.getDayTemp() + "℃");
			boolean isDayTime = cwi.isDayTime();
			int type = cwi.getWeatherType();
			int resId = getWeatherTypeIcon(type, isDayTime);
			imgType.setImageResource(resId);
			// The listener gets the raw weather code, not the icon, matching the (isDay,
			// weatherType) parameters of WeatherTypes.getWeatherBackgroud.
			if (mWeatherChangeListener != null) {
				mWeatherChangeListener.onWeatherChange(isDayTime, type);
			}
		}
	}

	public void onDestroy() {
		wml.unregisterContentObserver();
		wml.unregisterTimeChange();
	}

	/**
	 * Calls set() at once, so a new listener gets the current weather without waiting for the next
	 * change.
	 */
	public void setWeatherChangeListener(WeatherChangeListener l) {
		mWeatherChangeListener = l;
		set();
	}

	/**
	 * weatherType must lie in 0..32 to index mSmallWeatherIcons. Example: code 4 at night gives
	 * weather_icon_zhenyu_day, specialId returns 2, which swaps in weather_icon_zhenyu_night, and
	 * that becomes city_weather_icon_small_rain.
	 */
	private int getWeatherTypeIcon(int weatherType, boolean isDayTime) {
		int iconResourceId = mSmallWeatherIcons[weatherType];
		int iconId = specialId(iconResourceId);

		if (!isDayTime && (iconId >= 0)) {
			iconResourceId = mNightSpecialWeatherType[iconId];
		}
		return getCityWeatherTypeIcon(iconResourceId);
	}

	/**
	 * Night icons are absent from mSmallWeatherIcons, so a miss there falls through to the night
	 * table. Returns -1 when neither matches, and also for code 0, whose placeholder maps to -1.
	 */
	public static int getCityWeatherTypeIcon(int resoucre) {
		int iconId = -1;
		final int size = mSmallWeatherIcons.length;
		for (int i = 0; i < size; i++) {
			if (resoucre == mSmallWeatherIcons[i]) {
				iconId = mCityWeatherIcons[i];
				break;
			}
		}
		if (iconId == -1) {
			final int size1 = mNightSpecialWeatherType.length;
			for (int i = 0; i < size1; i++) {
				if (resoucre == mNightSpecialWeatherType[i]) {
					iconId = mCityNightSpecialWeatherType[i];
					break;
				}
			}
		}
		return iconId;
	}

	/**
	 * Gives the position (0 to 3) of a day icon that has a night variant, or -1 when it has none.
	 */
	private int specialId(int iconId) {

		int isSpecial = -1;
		int size = mDaySpecialWeatherType.length;

		for (int i = 0; i < size; i++) {
			if (mDaySpecialWeatherType[i] == iconId) {
				isSpecial = i;
				break;
			}
		}
		return isSpecial;
	}
}
