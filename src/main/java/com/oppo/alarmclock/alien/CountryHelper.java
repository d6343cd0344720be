/*
 * Keeps a user's list of world-clock cities in a private SharedPreferences file and offers the
 * other cities from string-array resources for browsing and searching. The two-argument
 * constructor loads three parallel resource arrays and builds an id-to-city map. Under a Chinese
 * locale it also fills pinyin caches on a background thread, which search reads once they are
 * ready. The stored list is a run of indexed city entries plus a COUNT key, with REGION and
 * LANGUAGE keys recording what it was built for. Subclasses supply the default cities and the
 * local region; the base class also derives a short day/month pattern from the system date
 * settings.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.oppo.alarmclock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * Country Helper class,different country has different operations.
 */
public class CountryHelper {

    /** Property of calculation the Alarm Remainder displays. */
    public static final int MORE_PREFERENCE = 0;
    /** Property of calculation the Alarm Remainder displays. */
    public static final int VOICE_REMINDER_PREFERENCE = 1;
    /** Property of calculation the Alarm Remainder displays. */
    public static final int FEAST_NOT_REMIND_PREFERENCE = 2;
    
    /** sort cities by name. */
    public static final int SORT_BY_NAME = 0;
    /** sort cities by GMT offset. */
    public static final int SORT_BY_GMT_OFFSET = 1;

    /**
     * Name of the private preferences file that holds the stored city list and its bookkeeping
     * keys.
     */
    private static final String ALIEN_CITYS_PREFERENCES = "com.oppo.alarmclock.alien.citys";

    /**
     * Key for the region the stored list was built for; getCities compares it with the region
     * system property.
     */
    private static final String REGION = "region";
    /**
     * Key for the number of stored cities; entries 0 to COUNT-1 are read and written through
     * CityObj by index.
     */
    private static final String COUNT = "count";
    
    /**
     * Key for the last seen locale as language_country; rewrites that call clear() read it first
     * and put it back.
     */
    private static final String LANGUAGE = "language";
    

    /** preference. */
    private SharedPreferences mSharedPreferences = null;

    /** The applied context. */
    protected Context mContext = null;

    /**
     * Parallel resource arrays: index i of each describes the same city, and only the first
     * mLength indexes are used.
     */
    private String[] mCityNames = null;
    private String[] mTimeZones = null;
    private String[] mCityIds = null;
    
    /**
     * Written only by the background thread, after each array is fully built; null until then, or
     * for good when the locale is not Chinese.
     */
    private volatile String[] mFirstPinyins = null;
    private volatile String[] mFullPinyins = null;
    
    /**
     * SORT_BY_NAME or SORT_BY_GMT_OFFSET; any other value sorts by name.
     */
    private int mSortType = 0;
    /**
     * The shortest of the three arrays, so an index below it is valid for all of them.
     */
    private int mLength = 0;

    /**
     * Filled only by the two-argument constructor; a duplicate id keeps the last entry put.
     */
    private HashMap<String, CityObj> mCityNameMap = new HashMap<String, CityObj>();

    /**
     * Construct the CountryHelper.
     * 
     * @param context
     *            Applied context.
     */
    public CountryHelper(Context context) {
        // This constructor leaves the preferences and resource arrays unset, so the methods that
        // use them need the two-argument constructor.
        mContext = context;
    }

    /**
     * Construct the CountryHelper.
     * 
     * @param context
     *            Applied context.
     * @param sortType the sort type of the cities.
     */
    public CountryHelper(Context context, int sortType) {
        this(context);
        mSortType = sortType;

        mSharedPreferences = context.getSharedPreferences(ALIEN_CITYS_PREFERENCES, Context.MODE_PRIVATE);
        mCityNames = context.getResources().getStringArray(R.array.cities_names);
        mTimeZones = context.getResources().getStringArray(R.array.cities_tz);
        mCityIds = context.getResources().getStringArray(R.array.cities_id);

        // Example: 120 names, 118 time zones and 119 ids give mLength 118, and the extra names and
        // ids are ignored.
        mLength = Math.min(mCityNames.length, Math.min(mTimeZones.length, mCityIds.length));

        for (int i = 0; i < mLength; ++i) {
            // entries 29 and 115 are left out of the city list
            if (i != 29 && i != 115) {
                // Same indexes as getAllCities and getSearchCities skip, so the map and the
                // offered lists agree.
                mCityNameMap.put(mCityIds[i], new CityObj(mCityNames[i], mTimeZones[i], mCityIds[i]));
            }
        }

        // Runs once per instance, so the constructor returns without waiting for the conversion.
        new Thread() {
            @Override
            public void run() {
                // If current language is Chinese, convert all city name from Chinese to PinYin,
                // and cached these PinYins in the buffer..
                if (Locale.getDefault().getLanguage().equals("zh")) {
                    String[] firstPinyins = new String[mLength];
                    String[] fullPinyins = new String[mLength];

                    for (int i = 0; i < mLength; ++i) {
                        // Uppercased here because search compares against the uppercased
                        // selection.
                        firstPinyins[i] = getFirstPinYin(mCityNames[i]).toUpperCase();
                        fullPinyins[i] = getFullPinYin(mCityNames[i]).toUpperCase();
                    }

                    // publish the caches only once they are completely filled
                    mFirstPinyins = firstPinyins;
                    mFullPinyins = fullPinyins;
                }
            }
        }.start();
    }
    
    /**
     * Get date Format.
     * @param flag flag.
     * @return The date format string.
     */
    public String getFormatStr(int flag) {
        // The user's date-format setting; null or empty means unset, which sends control to the
        // locale-based branch.
        String tmpStr = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);

        if (tmpStr != null && !tmpStr.equals("") ) {
            // Only flag 0 looks at the setting: "dd-MM-yyyy" gives "dd/MM", and every other
            // pattern or flag gives "MM/dd".
            switch (flag) {
            case 0:
                if (tmpStr.equals("MM-dd-yyyy") || tmpStr.equals("yyyy-MM-dd")) {
                    tmpStr = "MM/dd"; // default
                } else if (tmpStr.equals("dd-MM-yyyy")) {
                    tmpStr = "dd/MM";
                } else {//  "MM/dd-yyyy" and other circumstances
                    tmpStr = "MM/dd"; // default 
                }
                break;
            default:
                tmpStr = "MM/dd"; // default 
                break;
            }
        } else {
            // With no setting, today's date is formatted in the locale's default pattern and the
            // order is inferred from the leading number.
            String tmpDate = DateFormat.getDateFormat(mContext).format(new Date());
            Log.i("clockdev", "tmpDate==" + tmpDate);
            if ((tmpDate == null) || (tmpDate.equals(""))) {
                tmpStr = "MM/dd"; // default
            } else {
                if (tmpDate.contains("-")) {
                    String[] tmpDates = tmpDate.split("-");
                    // checkDate strips non-digit characters from each part in place, so the parts
                    // can be parsed; a part with no digits falls back to "MM/dd".
                    if (!checkDate(tmpDates)) {
                        tmpStr = "MM/dd"; //default
                    } else if (tmpDates == null
                        || tmpDates.length == 0
                        || tmpDates[0] == null
                        || Integer.valueOf(tmpDates[0]) == null) {
                        tmpStr = "MM/dd"; // default
                    } else {
                        Log.i("clockdev", "tmpDate1==" + Integer.valueOf(tmpDates[0]));
                        Log.i("clockdev", "tmpDate2==" + (new Date()).getDate());
                        // If today is the 25th and the formatted text starts with "25", the day
                        // comes first and "dd/MM" is chosen; any other leading number gives
                        // "MM/dd".
                        if (Integer.valueOf(tmpDates[0]) == (new Date()).getDate()) {
                            tmpStr = "dd/MM";
                        } else {
                            tmpStr = "MM/dd";
                        } 
                    }
                } else if (tmpDate.contains("/")) {
                    // Same inference as the "-" branch, for locales that separate date parts with
                    // "/".
                    String[] tmpDates = tmpDate.split("/");
                    if (!checkDate(tmpDates)) {
                        tmpStr = "MM/dd"; //default
                    } else if (tmpDates == null
                        || tmpDates.length == 0
                        || tmpDates[0] == null
                        || Integer.valueOf(tmpDates[0]) == null) {
                        tmpStr = "MM/dd"; // default
                    } else {
                        Log.i("clockdev", "tmpDate1==" + Integer.valueOf(tmpDates[0]));
                        Log.i("clockdev", "tmpDate2==" + (new Date()).getDate());
                        if (Integer.valueOf(tmpDates[0]) == (new Date()).getDate()) {
                            tmpStr = "dd/MM";
                        } else {
                            tmpStr = "MM/dd";
                        } 
                    } 
                } else {
                    tmpStr = "MM/dd"; // default
                }  
            }
        }
         
        return tmpStr;
    }

    /**
     * Get local TimeZone.
     * @param  c specific calender.
     * @param  dateStr the date string used in the CN region.
     * @return formatted date String.
     */
    public String getLocalDate(Calendar c, String dateStr) {
        // Region system property, "CN" when unset; the check ignores case.
        String tmpStr = SystemProperties.get("persist.sys.oppo.region", "CN");
        // Outside CN the date is formatted by DateUtils as a numeric date in the calendar's own
        // time zone; in CN the caller's string is returned unchanged.
        if (!tmpStr.equalsIgnoreCase("CN")) {
            StringBuilder dateBuffer = new StringBuilder(50);
            Formatter dateFormatter = new Formatter(dateBuffer, Locale.getDefault());
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
            // Start and end are the same instant, so a single date is printed rather than a range.
            return DateUtils.formatDateRange(mContext, dateFormatter, c.getTimeInMillis(),
                c.getTimeInMillis(), flags, c.getTimeZone().getID()).toString();
        }

        return dateStr;
    }

    /**
     * Judge whether widget is visible specify spinner.
     * 
     * @param VIEW_ID
     *            view id,used to look up specify view.
     * @return true if visible; false otherwise.
     */
    public boolean isVisible(int VIEW_ID) {
        // XXX:default all widget is gone is empty method.
        return false;
    }

    /**
     * Remove preference.
     * 
     * @param activity
     *            preference activity.
     * @param preferenceKey
     *            preference key.
     */
    public void removePreference(PreferenceActivity activity, String preferenceKey) {
        // Null arguments make this a silent no-op.
        if (null == activity || null == preferenceKey) {
            return;
        }

        PreferenceScreen preferenceScreen = activity.getPreferenceScreen();
        Preference preference = activity.findPreference(preferenceKey);

        // A key with no matching preference, or an activity with no screen, also leaves the screen
        // unchanged.
        if (preferenceScreen == null || preference == null) {
            return;
        }

        preferenceScreen.removePreference(preference);
    }
    
    
    /**
     * get all unshown Cities.
     * 
     * @return AllCities
     */
    public ArrayList<CityObj> getAllCities() {
        Log.i("clockdev", "getAllcities");
        ArrayList<CityObj> result = new ArrayList<CityObj>();
        // readCurrentCities returns a new list, and isExistedInArrayList removes each match from
        // it, so each stored entry is matched at most once.
        ArrayList<CityObj> exsitedCityObj = readCurrentCities();
        for (int i = 0; i < mLength; ++i) {
            // Leaves out the two skipped indexes and every city already stored, so the result is
            // what the user can still add.
            if (i != 29 && i != 115 && !isExistedInArrayList(mCityIds[i], exsitedCityObj)) {
                CityObj cityObj = new CityObj(mCityNames[i], mTimeZones[i], mCityIds[i]);
                result.add(cityObj);
            }
        }
        return sortCitys(mSortType, result);
    }

    /**
     * Get cities.
     * 
     * @return cities
     */
    public ArrayList<CityObj> getCities() {

        String region = "";
        String preferenceRegion = "";

        // The stored list is reused only while this property equals the stored REGION, ignoring
        // case.
        region = SystemProperties.get("persist.sys.oppo.region", "CN");

        if (mSharedPreferences != null) {
            preferenceRegion = mSharedPreferences.getString(REGION, "");
        }

        Log.i("clockdev", "region==" + region);
        Log.i("clockdev", "preferenceRegion==" + preferenceRegion);
        // On first use REGION is empty, so the defaults from getLocalCities are saved and
        // returned; later calls read the stored list until the region property changes.
        return (region == null || !region.equalsIgnoreCase(preferenceRegion)) ? readLocalCities(region) : readCurrentCities();
    }

    /**
     * Gset searched cities.
     * 
     * @param selection selection.
     * @return searched Cities
     */
    public ArrayList<CityObj> getSearchCities(String selection) {
        Log.i("clockdev", "getSearchCities");
        ArrayList<CityObj> result = new ArrayList<CityObj>();
        // Cities already stored are left out of the search results, as in getAllCities.
        ArrayList<CityObj> exsitedCityObj = readCurrentCities();

        for (int i = 0; i < mLength; ++i) {
            if (i != 29 && i != 115 && !isExistedInArrayList(mCityIds[i], exsitedCityObj)) {
                // Name match is a case-insensitive prefix test.
                if (mCityNames[i].toUpperCase().startsWith(selection.toUpperCase())) {
                    result.add(new CityObj(mCityNames[i], mTimeZones[i], mCityIds[i]));
                }

                // Under a Chinese locale a city also matches on its pinyin initials or its full
                // pinyin.
                if (Locale.getDefault().getLanguage().equals("zh")) {
                    // Cached pinyin is used only after the background thread has published both
                    // arrays; before that each name is converted on every call.
                    if (mFirstPinyins != null && mFullPinyins != null) {
                        if (mFirstPinyins[i].startsWith(selection.toUpperCase())
                            || mFullPinyins[i].startsWith(selection.toUpperCase())) {
                            result.add(new CityObj(mCityNames[i], mTimeZones[i], mCityIds[i]));
                        }
                    } else {
                        if (getFirstPinYin(mCityNames[i]).toUpperCase()
                            .startsWith(selection.toUpperCase())
                            || getFullPinYin(mCityNames[i]).toUpperCase()
                                .startsWith(selection.toUpperCase())) {
                            result.add(new CityObj(mCityNames[i], mTimeZones[i], mCityIds[i]));
                        }
                    }
                }
            }
        }
        return sortCitys(mSortType, result);
    }

    /**
     * add city by cityID.
     * 
     * @param cityId city ID.
     */
    public void addCity(String cityId) {

        // An id not in the map writes nothing; the editor is still opened, so the preferences must
        // be loaded.
        CityObj cityObj = mCityNameMap.get(cityId);
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        if (cityObj != null) {
            // The new city goes to slot COUNT and COUNT grows by one: with 3 stored cities it is
            // saved at index 3 and COUNT becomes 4.
            int count = mSharedPreferences.getInt(COUNT, 0);
            cityObj.saveCityToSharedPrefs(editor, count++);
            editor.putInt(COUNT, count);
            editor.commit();
        }
    }

    /**
     * remove city by cityId.
     * 
     * @param cityId city ID.
     */
    public void removeCity(String cityId) {
        
        // isExistedInArrayList removes the matching city from this list, so rewriting the rest
        // drops it and closes the gap.
        ArrayList<CityObj> exsitedCityObj = readCurrentCities();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String region = mSharedPreferences.getString(REGION, "");
        String language = mSharedPreferences.getString(LANGUAGE, "");

        if (isExistedInArrayList(cityId, exsitedCityObj)) {
            // clear() also wipes REGION and LANGUAGE, which is why both were read first and are
            // put back below.
            editor.clear();

            int index = 0;
            for (CityObj cityObj : exsitedCityObj) {
                cityObj.saveCityToSharedPrefs(editor, index);
                // Example: stored A, B, C and removing B leaves A at 0, C at 1 and COUNT 2.
                index++;
            }

            editor.putString(REGION, region);
            editor.putString(LANGUAGE, language);
            editor.putInt(COUNT, index);
            editor.commit();
        }
    }

    /**
     * Get resort cities.
     * 
     * @param pos City position.
     * @param cityId City ID
     */
    public void resort(int pos, String cityId) {
        // Swaps the stored city with this id and the one at slot pos: with A, B, C stored,
        // resort(0, "C") leaves C, B, A.
        int count = mSharedPreferences.getInt(COUNT, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // A pos at or past COUNT changes nothing.
        if (pos < count) {
            for (int i = 0; i < count; i++) {
                CityObj cityObj = new CityObj(mSharedPreferences, i);
                if (cityObj.mCityId.equals(cityId)) {
                    if (pos == i) {
                        // The city is already at pos, so nothing is written.
                        return;
                    }
                    CityObj posCityObj = new CityObj(mSharedPreferences, pos);
                    posCityObj.saveCityToSharedPrefs(editor, i);
                    cityObj.saveCityToSharedPrefs(editor, pos);
                    break;
                }
            }
            // If no stored city has this id, the editor holds no changes and the commit writes
            // nothing new.
            editor.commit();
        }
    }

    /**
     * isLanguageChanged.
     * 
     * @return true or false.
     */
    public boolean isLanguageChanged() {

        // Language and country joined by "_", for example "zh_CN".
        String language = (Locale.getDefault().getLanguage() + "_"
                + Locale.getDefault().getCountry());
        String perfsLanguage = "";

        boolean ret = false;

        if (mSharedPreferences != null) {
            perfsLanguage = mSharedPreferences.getString(LANGUAGE, "");
        }
        Log.i("clockdev", "language==" + language);
        Log.i("clockdev", "perfsLanguage==" + perfsLanguage);
        // True on first use, when nothing is stored; the new value is saved, so the next call
        // returns false until the locale changes again.
        ret = (language == null || !language.equalsIgnoreCase(perfsLanguage));
        if (ret) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(LANGUAGE, language);
            editor.commit();
        }

        return ret;
    }

    /**
     * isRegionChnaged.
     * 
     * @return true or false.
     */
    public boolean isRegionChanged() {

        // True when the region property differs from getLocalRegion, ignoring case, except that an
        // "OC" local region with an "HK" property counts as unchanged.
        String region = SystemProperties.get("persist.sys.oppo.region", "CN");

        return (region == null || !region.equalsIgnoreCase(getLocalRegion())) &&
               !(getLocalRegion().equalsIgnoreCase("OC") && region != null && region.equalsIgnoreCase("HK"));

    }
    
    /**
     * Returns a display name for a time zone id: the first default city's name if its zone
     * matches, else the first resource entry with that zone, else null.
     */
    public String getCityNameByTimeZone(String timeZone) {
        if (mTimeZones != null && mCityNames != null && mTimeZones.length != 0 && mCityNames.length != 0) {
            final ArrayList<CityObj> citys = getLocalCities();
            
            // The ids "Asia/Saigon" and "Asia/Calcutta" are rewritten to "Asia/Bangkok" and
            // "Asia/Kolkata" before matching.
            if (timeZone.equalsIgnoreCase("Asia/Saigon")){
                timeZone = "Asia/Bangkok";
            }

            if (timeZone.equalsIgnoreCase("Asia/Calcutta")){
                timeZone = "Asia/Kolkata";
            }
            
            // Checking the first default city first means a zone shared by several cities resolves
            // to that city.
            if (citys != null && citys.size() > 0 && timeZone.equalsIgnoreCase(citys.get(0).mTimeZone)) {
                for (int i = 0; i < mCityIds.length; i++) {
                    if (citys.get(0).mCityId.equalsIgnoreCase(mCityIds[i])) {
                        if (i < mCityNames.length) {
                            return mCityNames[i];
                        }
                    }
                }
            }
            
            // Fallback takes the first match in resource order; the index check covers a time-zone
            // array longer than the name array.
            for (int i = 0; i < mTimeZones.length; i++) {
                if (timeZone.equalsIgnoreCase(mTimeZones[i])) {
                    if (i < mCityNames.length) {
                        return mCityNames[i];
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Builds a new list on each call from the COUNT stored entries, in stored order.
     */
    private ArrayList<CityObj> readCurrentCities() {

        ArrayList<CityObj> result = new ArrayList<CityObj>();

        int count = mSharedPreferences.getInt(COUNT, 0);
        for (int i = 0; i < count; ++i) {
            CityObj cityObj = new CityObj(mSharedPreferences, i);
            // prefer the city name from the current resources
            String newName = null;
            // Only the name is refreshed from the current resources, so after a locale change
            // stored cities show in the new language while their ids and zones stay as saved.
            CityObj newCity = mCityNameMap.get(cityObj.mCityId);
            if (newCity != null) {
                newName = newCity.mCityName;
            }

            if (newName != null) {
                cityObj.mCityName = newName;
            }
            result.add(cityObj);
        }
        return result;
    }

    /**
     * Replaces the whole stored list with the defaults from getLocalCities and records the region
     * they were built for; the stored language is kept.
     */
    private ArrayList<CityObj> readLocalCities(String preferenceRegion) {
        ArrayList<CityObj> result = getLocalCities();

        if (mSharedPreferences != null && result != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            String language = mSharedPreferences.getString(LANGUAGE, "");
            editor.clear();

            editor.putString(REGION, preferenceRegion);
            editor.putString(LANGUAGE, language);

            int index = 0;
            for (CityObj cityObj : result) {
                // prefer the city name from the current resources
                String newName = null;
                // Default names are also refreshed from the resource map before saving, as
                // readCurrentCities does.
                CityObj newCity = mCityNameMap.get(cityObj.mCityId);
                if (newCity != null) {
                    newName = newCity.mCityName;
                }

                if (newName != null) {
                    cityObj.mCityName = newName;
                }

                cityObj.saveCityToSharedPrefs(editor, index++);
            }
            // COUNT is the number of defaults written, so readCurrentCities reads back exactly
            // these entries.
            editor.putInt(COUNT, index);

            editor.commit();
        }
        return result;
    }

    /**
     * Get cities List.
     * 
     * @return cities
     */
    protected ArrayList<CityObj> getLocalCities() {
        // Default cities used when the region changes; subclasses can override this for their
        // region.
        ArrayList<CityObj> result = new ArrayList<CityObj>();

        result.add(new CityObj("New York", "America/New_York", "C78"));
        result.add(new CityObj("Los Angeles", "America/Los_Angeles", "C67"));

        return result;
    }

    /**
     * The base class has no local region; subclasses return their region code.
     */
    protected String getLocalRegion() {
        return null;
    }

    /**
     * Removes the first city with this id from the list as a side effect; removeCity and the
     * offered lists rely on this removal.
     */
    private boolean isExistedInArrayList(String cityId, ArrayList<CityObj> arrayList) {
        boolean isFounded = false;
        for (CityObj cityObj : arrayList) {
            if (cityObj.mCityId.equals(cityId)) {
                arrayList.remove(cityObj);
                isFounded = true;
                break;
            }
        }
        return isFounded;
    }
    
    
    private ArrayList<CityObj> sortCitys(int sortType, ArrayList<CityObj> arrayList) {
        // Copies the list into a typed array for Arrays.sort, then writes the sorted order back
        // into the same list and returns it.
        Object[] Objs = arrayList.toArray();
        
        CityObj[] cityObjs = new CityObj[Objs.length];
        for (int i = 0; i < cityObjs.length; ++i) {
            cityObjs[i] = (CityObj) Objs[i];
        }
        
        switch (sortType) {
        case SORT_BY_NAME:
            Arrays.sort(cityObjs, new CityNameComparator());
            break;
            
       case SORT_BY_GMT_OFFSET:
           Arrays.sort(cityObjs, new CityGmtOffsetComparator());
            break;
            
        default:
            Arrays.sort(cityObjs, new CityNameComparator());
            break;
        }
        
        // An empty list is returned unchanged.
        if (cityObjs != null && cityObjs.length != 0) {
            arrayList.clear();
            
            for (int i = 0; i < cityObjs.length; ++i) {
                arrayList.add(cityObjs[i]);
            }
        }
        return arrayList;
    }

    /**
     * Takes the first letter of each pinyin token and writes "#" for other tokens; a name whose
     * tokens are "bei" and "jing" gives "bj".
     */
    private String getFirstPinYin(String source) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);

        // When the converter returns no tokens, the name itself is returned.
        if (tokens != null && tokens.size() != 0) {
            StringBuffer result = new StringBuffer();

            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    result.append(token.target.charAt(0));
                } else {
                    result.append("#");
                }
            }
            return result.toString();
        } else {
            return source;
        }
    }

    /**
     * Joins the full pinyin of each token; tokens that are not pinyin keep their original text.
     */
    private String getFullPinYin(String source) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(source);

        if (tokens != null && tokens.size() != 0) {
            StringBuffer result = new StringBuffer();

            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    result.append(token.target);
                } else {
                    result.append(token.source);
                }
            }
            return result.toString();
        } else {
            return source;
        }
    }
    
    
    /**
     * Keeps only the digits of each part and writes them back into the caller's array, so
     * getFormatStr can parse them as numbers. Example: {"12 ", "a7"} becomes {"12", "7"} and
     * returns true. It returns false for a null array or for any part with no digits.
     */
    boolean checkDate(String[] tmpDates) {
        if (tmpDates == null ) {
            return false;
        }
        String tmpStr = "";
        for (int i = 0; i < tmpDates.length; i++) {
            for (int j = 0; j < tmpDates[i].length(); j++) {
                char ch = tmpDates[i].charAt(j);
                if (ch >= '0' && ch <= '9') {
                    tmpStr += String.valueOf(ch);
                }
            }
            if (tmpStr == null || tmpStr.equals("")) {
                return false;
            }
            tmpDates[i] = tmpStr;
            tmpStr = "";
        }
        return true;
    }

}
