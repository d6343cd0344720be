/*
 * Supplies region code AU and a city list whose first entry follows the device's time zone, then
 * New York and Hong Kong.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AustraliaHelper extends CountryHelper {
	private static final String TAG = "AustraliaHelper";

	public AustraliaHelper(Context mContext) {
		super(mContext);
	}
	
	public AustraliaHelper(Context mContext, int sort) {
		super(mContext, sort);
	}
	
	@Override
	protected ArrayList<CityObj> getLocalCities() {
		ArrayList<CityObj> citys = new ArrayList<CityObj>();
		// pick the local city matching the device's current time zone
		Calendar c = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone, so the local city tracks the device
		// setting each time the list is built.
		TimeZone tz = c.getTimeZone();
		String timezoneName=tz.getID();
		// With a null ID no local city is added, and the list holds only New York and Hong Kong.
		if (timezoneName != null) {
			// Matching ignores case and covers six zones. Any other ID, such as Australia/Hobart
			// or a zone outside Australia, falls back to Canberra.
			if (timezoneName.equalsIgnoreCase("Australia/Perth"))
				citys.add(new CityObj("Perth", "Australia/Perth",
						"C152"));
			else if (timezoneName.equalsIgnoreCase("Australia/Darwin"))
				citys.add(new CityObj("Darwin", "Australia/Darwin",
						"C149"));
			else if (timezoneName.equalsIgnoreCase("Australia/Adelaide"))
				citys.add(new CityObj("Adelaide", "Australia/Adelaide",
						"C146"));
			else if (timezoneName.equalsIgnoreCase("Australia/Brisbane"))
				citys.add(new CityObj("Brisbane", "Australia/Brisbane",
						"C147"));
			else if (timezoneName.equalsIgnoreCase("Australia/Sydney"))
				citys.add(new CityObj("Sydney", "Australia/Sydney",
						"C154"));
			else if (timezoneName.equalsIgnoreCase("Australia/Melbourne"))
				citys.add(new CityObj("Melbourne", "Australia/Melbourne",
						"C150"));
			else
				citys.add(new CityObj("Canberra", "Australia/Canberra",
						"C148"));
		}
		
		citys.add(new CityObj("New York", "America/New_York", "C78"));
		citys.add(new CityObj("Hong Kong", "Asia/Hong_Kong", "C115"));
		return citys;
	}

	@Override
	protected String getLocalRegion() {
		return "AU";
	}
}
