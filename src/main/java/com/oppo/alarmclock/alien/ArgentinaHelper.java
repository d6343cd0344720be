/*
 * Supplies region code AR and a fixed city list of Buenos Aires, New York and Hong Kong to
 * CountryHelper. getLocalCities builds a new list on each call with the local city first.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class ArgentinaHelper extends CountryHelper {
	private static final String TAG = "ArgentinaHelper";

	public ArgentinaHelper(Context mContext) {
		super(mContext);
	}
	
	public ArgentinaHelper(Context mContext, int sort) {
		super(mContext, sort);
	}
	
	@Override
	protected ArrayList<CityObj> getLocalCities() {
		ArrayList<CityObj> citys = new ArrayList<CityObj>();
		citys.add(new CityObj("Buenos Aires", "America/Buenos_Aires", "C36"));
		citys.add(new CityObj("New York", "America/New_York", "C78"));
		citys.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
		return citys;
	}

	@Override
	protected String getLocalRegion() {
		return "AR";
	}
}
