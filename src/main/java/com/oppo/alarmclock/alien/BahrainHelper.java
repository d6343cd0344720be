/*
 * Supplies region code BH and a fixed list of three cities, Bahrain, New York and Hong Kong, each
 * with its time zone ID, by overriding the two CountryHelper hooks.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;

public class BahrainHelper extends CountryHelper {

	public BahrainHelper(Context mContext) {
		super(mContext);
	}
	
	public BahrainHelper(Context mContext, int sort) {
		super(mContext, sort);
	}
	
	@Override
	protected ArrayList<CityObj> getLocalCities() {
		ArrayList<CityObj> citys = new ArrayList<CityObj>();
        citys.add(new CityObj("Bahrain", "Asia/Bahrain", "C104"));
        citys.add(new CityObj("New York", "America/New_York", "C78"));
        citys.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
		return citys;
	}

	@Override
	protected String getLocalRegion() {
		return "BH";
	}
}
