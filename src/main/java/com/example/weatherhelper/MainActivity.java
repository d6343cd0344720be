/*
 * Shows the main city's weather from WeatherMainViewLogic as labelled text lines. onCreate binds
 * the text views and fills them once. It then registers a listener, a content observer and a
 * time-change registration, and each weather change refills the views through set(). onDestroy
 * undoes the observer and time-change registrations.
 */
package com.example.weatherhelper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.oppo.alarmclock.R;
import com.oppo.weather.logics.CityWeatherInfo;
import com.oppo.weather.logics.WeatherInfoListener;
import com.oppo.weather.logics.WeatherMainViewLogic;

public class MainActivity  extends Activity{
	TextView country,city,weather,weather_type,temp_night,temp_day,isDayTime,isC,time;
	WeatherMainViewLogic wml;
	String timeStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adapter_empty_view);
		country = (TextView)this.findViewById(R.array.cities_names);
		city = (TextView)this.findViewById(R.array.cities_tz);
		weather = (TextView)this.findViewById(R.array.cities_id);
		weather_type = (TextView)this.findViewById(R.array.timezone_filters);
		temp_night = (TextView)this.findViewById(R.array.date_format_values);
		temp_day = (TextView)this.findViewById(R.array.screen_timeout_entries);
		isDayTime = (TextView)this.findViewById(R.array.which_clock);
		isC = (TextView)this.findViewById(R.array.days_of_week);
		time = (TextView)this.findViewById(R.array.days_of_week_short);
		
		// The logic object must exist before set() runs, because set() reads the main city's data
		// from it.
		wml = new WeatherMainViewLogic(this);
		set();
		wml.setOnWeatherInfoListener(new WeatherInfoListener() {

			@Override
			public void onWeatherInfoChange() {
				set();
			}
		});
		// Created inside onCreate, so the Handler is bound to the main thread's looper.
		wml.registerContentObserver(new Handler());
		wml.registerTimeChange();

	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the two registrations in onCreate and runs before super.onDestroy().
		wml.unregisterContentObserver();
		wml.unregisterTimeChange();
		super.onDestroy();
	}
	
	/**
	 * Writes a label plus the matching value into each view. When no main-city info is available
	 * (null), only the country line gets a placeholder and every other view keeps its previous
	 * text.
	 */
	private void set(){
		CityWeatherInfo cwi = wml.getMainCityWeatherInfo();
		if(cwi != null){
			country.setText("country " + cwi.getCountryName());
			city.setText("city " + cwi.getCityName());
			weather.setText("weather " + cwi.getWeatherName());
			weather_type.setText("weather_type " + cwi.getWeatherType() + " temp " + cwi.getCurrentTemp());
			temp_night.setText("temp_night " + cwi.getNightTemp());
			temp_day.setText("temp_day " + cwi.getDayTemp());
			isDayTime.setText("isDayTime " + cwi.isDayTime());
			isC.setText("isCentigrade " + cwi.isCentigrade());
			
			
		}else{
			country.setText("country " + "....................");
		}
		
		
	}
	
}
