/*
 * Maps weather codes 1 to 32 to one of twelve animation (video) types and to background drawables.
 * getWeatherVideoUriType folds many codes into a coarser animation category and uses the day flag
 * only for sunny and cloudy. getWeatherBackgroud then uses that category directly as an index into
 * mWeatherTypeBackground. Both numbering schemes start at 1, so a video type must never be passed
 * where a weather code is expected.
 */
package com.oppo.alarmclock.weather;

import com.oppo.alarmclock.R;

public class WeatherTypes {
	// 天气类型
	public static final int WEATHER_TYPE_SUNNY = 1; // 晴
	public static final int WEATHER_TYPE_CLOUDY = 2; // 多云
	public static final int WEATHER_TYPE_OVERCAST = 3; // 阴
	public static final int WEATHER_TYPE_SHOWERS = 4; // 阵雨
	public static final int WEATHER_TYPE_THUNDERSHOWER = 5; // 雷阵雨
	public static final int WEATHER_TYPE_THUNDERSHOWER_WIDTH_HAIL = 6; // 雷阵雨伴有冰雹
	public static final int WEATHER_TYPE_SLEET = 7; // 雨夹雪

	public static final int WEATHER_TYPE_LIGHT_RAIN = 8; // 小雨
	public static final int WEATHER_TYPE_MODERATE_RAIN = 9; // 中雨
	public static final int WEATHER_TYPE_HEAVY_RAIN = 10;// 大雨
	public static final int WEATHER_TYPE_RAINSTORM = 11; // 暴雨
	public static final int WEATHER_TYPE_HEAVY_RAINSTORM = 12; // 大暴雨
	public static final int WEATHER_TYPE_SEVERE_RAINSTORM = 13; // 特大暴雨

	public static final int WEATHER_TYPE_SNOW_SHOWERS = 14; // 阵雪
	public static final int WEATHER_TYPE_LIGHT_SNOW = 15; // 小雪
	public static final int WEATHER_TYPE_MODERATE_SNOW = 16; // 中雪
	public static final int WEATHER_TYPE_HEAVY_SNOW = 17; // 大雪
	public static final int WEATHER_TYPE_SNOWSTORM = 18; // 暴雪

	public static final int WEATHER_TYPE_FOG = 19; // 雾
	public static final int WEATHER_TYPE_FREEZING_RAIN = 20; // 冻雨
	public static final int WEATHER_TYPE_DUST = 21;// 浮尘
	public static final int WEATHER_TYPE_SAND_DUST = 22; // 扬沙
	public static final int WEATHER_TYPE_SANDSTORM = 23; // 沙/尘暴
	public static final int WEATHER_TYPE_STRONG_SANDSTORM = 24; // 强沙/尘暴

	public static final int WEATHER_TYPE_LIGHT_MODERATE_RAIN = 25; // 小雨转中雨
	public static final int WEATHER_TYPE_MODERATE_HEAVY_RAIN = 26; // 中雨转大雨
	public static final int WEATHER_TYPE_HEAVYRAIN_RAINSTORM = 27; // 大雨转暴雨
	public static final int WEATHER_TYPE_RAINSTORM_HEAVY_RAINSTORM = 28; // 暴雨转大暴雨
	public static final int WEATHER_TYPE_HEAVY_SEVERE_RAINSTORM = 29; // 大暴雨转特大暴雨

	public static final int WEATHER_TYPE_LIGHT_MODERATE_SNOW = 30; // 小雪转中雪
	public static final int WEATHER_TYPE_MODERATE_HEAVY_SNOW = 31; // 中雪转大雪
	public static final int WEATHER_TYPE_HEAVY_SNOW_SNOWSTORM = 32; // 大雪转暴雪

	// 视频类型
	public static final int VIDEO_TYPE_SUN_DAY = 1; // 晴天
	public static final int VIDEO_TYPE_CLOUDY_DAY = 2; // 多云白天
	public static final int VIDEO_TYPE_SUN_NIGHT = 3; // 星空老月
	public static final int VIDEO_TYPE_CLOUDY_NIGHT = 4; // 多云夜晚
	public static final int VIDEO_TYPE_OVERCAST = 5; // 阴天
	public static final int VIDEO_TYPE_RAINSTORM = 6; // 雷阵雨
	public static final int VIDEO_TYPE_HEAVY_RAIN = 7; // 暴雨
	public static final int VIDEO_TYPE_LIGHT_RAIN = 8; // 小雨
	public static final int VIDEO_TYPE_LIGHT_SNOW = 9; // 小雪
	public static final int VIDEO_TYPE_HEAVY_SNOW = 10;// 暴雪
	public static final int VIDEO_TYPE_FOG = 11;
	public static final int VIDEO_TYPE_SAND_DUST = 12;// 沙尘暴

	/**
	 * Indexed by video type, not weather code; slot 0 holds -1 because video types start at 1.
	 * Example: VIDEO_TYPE_FOG (11) selects R.drawable.fog.
	 */
	public static final int[] mWeatherTypeBackground = { -1, R.drawable.sun,
			R.drawable.cloudy_day, R.drawable.sun_night,
			R.drawable.cloudy_night, R.drawable.yintian, R.drawable.rain_storm,
			R.drawable.heavy_rain, R.drawable.light_rain,
			R.drawable.night_snow, R.drawable.big_snow, R.drawable.fog,
			R.drawable.sand_dust };

	/**
	 * Only sunny and cloudy split by isDay; every other code ignores it. Example: (false, 2) gives
	 * VIDEO_TYPE_CLOUDY_NIGHT (4), while (false, 3) gives VIDEO_TYPE_OVERCAST (5) at any time of
	 * day.
	 */
	public static int getWeatherVideoUriType(boolean isDay, int weatherType) {
		// Default for any code not listed below, including 0, negatives and values above 32, so
		// the result is always in 1..12.
		int internal_type = VIDEO_TYPE_SUN_DAY;
		switch (weatherType) {
		case WEATHER_TYPE_SUNNY:
			internal_type = isDay ? VIDEO_TYPE_SUN_DAY : VIDEO_TYPE_SUN_NIGHT;
			break;
		case WEATHER_TYPE_CLOUDY:
			internal_type = isDay ? VIDEO_TYPE_CLOUDY_DAY
					: VIDEO_TYPE_CLOUDY_NIGHT;
			break;
		case WEATHER_TYPE_OVERCAST:
			internal_type = VIDEO_TYPE_OVERCAST;
			break;
		case WEATHER_TYPE_SHOWERS:
		case WEATHER_TYPE_LIGHT_RAIN:
		// Grouping is by intensity, not precipitation kind: freezing rain joins light rain, while
		// sleet joins heavy rain below.
		case WEATHER_TYPE_FREEZING_RAIN:
		case WEATHER_TYPE_LIGHT_MODERATE_RAIN:
			internal_type = VIDEO_TYPE_LIGHT_RAIN;
			break;
		case WEATHER_TYPE_MODERATE_RAIN:
		case WEATHER_TYPE_HEAVY_RAIN:
		case WEATHER_TYPE_SLEET:
		case WEATHER_TYPE_MODERATE_HEAVY_RAIN:
			internal_type = VIDEO_TYPE_HEAVY_RAIN;
			break;
		case WEATHER_TYPE_THUNDERSHOWER:
		case WEATHER_TYPE_THUNDERSHOWER_WIDTH_HAIL:
		case WEATHER_TYPE_RAINSTORM:
		case WEATHER_TYPE_HEAVY_RAINSTORM:
		case WEATHER_TYPE_SEVERE_RAINSTORM:
		case WEATHER_TYPE_HEAVYRAIN_RAINSTORM:
		case WEATHER_TYPE_RAINSTORM_HEAVY_RAINSTORM:
		case WEATHER_TYPE_HEAVY_SEVERE_RAINSTORM:
			internal_type = VIDEO_TYPE_RAINSTORM;
			break;
		case WEATHER_TYPE_SNOW_SHOWERS:
		case WEATHER_TYPE_LIGHT_SNOW:
		case WEATHER_TYPE_LIGHT_MODERATE_SNOW:
			internal_type = VIDEO_TYPE_LIGHT_SNOW;
			break;
		case WEATHER_TYPE_MODERATE_SNOW:
		case WEATHER_TYPE_HEAVY_SNOW:
		case WEATHER_TYPE_SNOWSTORM:
		case WEATHER_TYPE_MODERATE_HEAVY_SNOW:
		case WEATHER_TYPE_HEAVY_SNOW_SNOWSTORM:
			internal_type = VIDEO_TYPE_HEAVY_SNOW;
			break;
		case WEATHER_TYPE_FOG:
			internal_type = VIDEO_TYPE_FOG;
			break;
		case WEATHER_TYPE_DUST:
		case WEATHER_TYPE_SAND_DUST:
		case WEATHER_TYPE_SANDSTORM:
		case WEATHER_TYPE_STRONG_SANDSTORM:
			internal_type = VIDEO_TYPE_SAND_DUST;
			break;
		}
		return internal_type;
	}

	/**
	 * Resolves in two hops: weather code to video type, then video type as array index. Example:
	 * (true, 8) gives VIDEO_TYPE_LIGHT_RAIN (8) and then R.drawable.light_rain; (false, 1) gives 3
	 * and then R.drawable.sun_night.
	 */
	public static int getWeatherBackgroud(boolean isDay, int weatherType) {

		int index = getWeatherVideoUriType(isDay, weatherType);
		if (index < 0) {
			return mWeatherTypeBackground[2];
		} else {
			return mWeatherTypeBackground[index];
		}
	}
}
