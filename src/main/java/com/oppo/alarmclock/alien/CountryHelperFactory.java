/*
 * Chooses which CountryHelper subclass to build from the device's region setting. getCountryID
 * reads a two-letter region code from a system property and maps it through an if-else chain to
 * one of the private int constants. Each getInstance overload then switches on that number and
 * constructs the matching helper, falling back to UnuseHelper for anything unmatched. The region
 * is read again on every call, so a changed property takes effect on the next getInstance, and
 * every call returns a new helper. The constants, the chain and both switches must stay in step,
 * so a new country needs an edit in all four places.
 */
package com.oppo.alarmclock.alien;

import android.content.Context;
import android.os.SystemProperties;

public class CountryHelperFactory {

    /**
     * Returned by getCountryID for any code with no branch; no case label matches it, so both
     * switches reach default and build UnuseHelper.
     */
    private static final int UNUSE=-1;
    /**
     * Reached from the codes HK and OC; the fallback value CN matches no branch, so an unset
     * property yields UNUSE rather than this.
     */
    private static final int CHINESE=0;
    private static final int THAILAND=1;
    private static final int RUSSIA=2;
    /**
     * Selected only by the code US and paired with EnglishHelper in both switches.
     */
    private static final int ENGLISH=3;
    private static final int INDONESIA=4;
    private static final int VIETNAM=5;
    /**
     * Selected by the region code QA and paired with KataerHelper.
     */
    private static final int KATAER=6;

    /**
     * The values run from 0 to 38 without gaps and are only compared for equality; each must stay
     * unique, because duplicate switch labels would not compile.
     */
    private static final int MEXICO=7;
    private static final int INDIA=8;
    private static final int MALAYSIA=9;
    private static final int PILIPINAS=10;
    private static final int SINGAPORE=11;
    /**
     * Selected by the code DK, which is also the region that DanmarkHelper reports for itself.
     */
    private static final int DANMARK=12;

    private static final int TAIWAN=13;
    private static final int MYANMAR=14;
    private static final int PAKISTAN=15;
    private static final int GERMANY=16;
    private static final int HOLLAND=17;
    private static final int SWEDEN=18;

    private static final int TURKEY=19;
    private static final int NIGERIA=20;
    private static final int IRAN=21;
    private static final int UAE=22;
    private static final int EGYPT=23;
    /**
     * Selected by the code BD.
     */
    private static final int BENGAL=24;

    private static final int AUSTRALIA=25;
    private static final int ALGERIA=26;
    private static final int COLOMBIA=27;
    private static final int ARGENTINA=28;
    /**
     * Selected by the code SA; the matching class is SaudiAbrabiaHelper.
     */
    private static final int SAUDIABRABIA=29;
    private static final int SOUTHAFRICA=30;

    private static final int MOROCCO=31;
    private static final int OMAN=32;
    private static final int BAHRAIN=33;
    private static final int KUWAIT=34;
    private static final int LAOS=35;
    private static final int KENYA=36;

    private static final int CAMBODIA=37;
    private static final int SRILANKA=38;

    /**
     * Private and empty, so the class is only used through its static methods.
     */
    private CountryHelperFactory() {
    }

    /**
     * Builds a helper with the single-argument constructor for the current region. For example,
     * region TH gives THAILAND (1) and so a ThaiHelper. It never returns null, because the default
     * branch covers every unmatched number.
     */
    public static CountryHelper getInstance(Context context) {
        CountryHelper helper;
        // The country number is fetched here on each call rather than stored, so two calls can
        // return different helper types if the property changes between them.
        switch (getCountryID()) {
            case CHINESE:
                helper = new ChineseHelper(context);
                break;
            case THAILAND:
                helper = new ThaiHelper(context);
                break;
            case RUSSIA:
                helper = new RussiaHelper(context);
                break;
            case ENGLISH:
                helper = new EnglishHelper(context);
                break;
            case INDONESIA:
                helper = new IndonesiaHelper(context);
                break;
            case VIETNAM:
                helper = new VietNamHelper(context);
                break;
            case KATAER:
                helper = new KataerHelper(context);
                break;
            case MEXICO:
                helper = new MexicoHelper(context);
                break;
            case INDIA:
                helper = new IndiaHelper(context);
                break;
            case MALAYSIA:
                helper = new MalaysiaHelper(context);
                break;
            case PILIPINAS:
                helper = new PilipinasHelper(context);
                break;
            case SINGAPORE:
                helper = new SingaporeHelper(context);
                break;
            case DANMARK:
                helper = new DanmarkHelper(context);
                break;
            case TAIWAN:
                helper = new TaiwanHelper(context);
                break;
            case MYANMAR:
                helper = new MyanmarHelper(context);
                break;
            case PAKISTAN:
                helper = new PakistanHelper(context);
                break;
            case GERMANY:
                helper = new GermanyHelper(context);
                break;
            case HOLLAND:
                helper = new HollandHelper(context);
                break;
            case SWEDEN:
                helper = new SwedenHelper(context);
                break;
            case TURKEY:
                helper = new TurkeyHelper(context);
                break;
            case NIGERIA:
                helper = new NigeriaHelper(context);
                break;
            case IRAN:
                helper = new IranHelper(context);
                break;
            case UAE:
                helper = new UAEHelper(context);
                break;
            case EGYPT:
                helper = new EgyptHelper(context);
                break;
            case BENGAL:
                helper = new BengalHelper(context);
                break;
            case AUSTRALIA:
                helper = new AustraliaHelper(context);
                break;
            case ALGERIA:
                helper = new AlgeriaHelper(context);
                break;
            case COLOMBIA:
                helper = new ColombiaHelper(context);
                break;
            case ARGENTINA:
                helper = new ArgentinaHelper(context);
                break;
            case SAUDIABRABIA:
                helper = new SaudiAbrabiaHelper(context);
                break;
            case SOUTHAFRICA:
                helper = new SouthAfricaHelper(context);
                break;
            case MOROCCO:
                helper = new MoroccoHelper(context);
                break;
            case OMAN:
                helper = new OmanHelper(context);
                break;
            case BAHRAIN:
                helper = new BahrainHelper(context);
                break;
            case KUWAIT:
                helper = new KuwaitHelper(context);
                break;
            case LAOS:
                helper = new LaosHelper(context);
                break;
            case KENYA:
                helper = new KenyaHelper(context);
                break;
            case CAMBODIA:
                helper = new CambodiaHelper(context);
                break;
            case SRILANKA:
                helper = new SriLankaHelper(context);
                break;
            // Reached for UNUSE (-1), the only value getCountryID returns outside the listed
            // cases.
            default:
                helper = new UnuseHelper(context);
                break;
        }
        // The helper is handed back without caching; a caller that wants to reuse one must keep it
        // itself, as GlobalTimeProviderEX does in its countryHelper field.
        return helper;
    }

    /**
     * Uses the same region-to-class mapping as the overload above, but passes id on to each
     * helper's two-argument constructor. GlobalTimeProviderEX calls this form with 0. The id plays
     * no part in choosing the class.
     */
    public static CountryHelper getInstance(Context context, int id) {
        CountryHelper helper;
        // The region is read again here, independently of any earlier call to the other overload.
        switch (getCountryID()) {
            case CHINESE:
                helper = new ChineseHelper(context, id);
                break;
            case THAILAND:
                helper = new ThaiHelper(context, id);
                break;
            case RUSSIA:
                helper = new RussiaHelper(context, id);
                break;
            case ENGLISH:
                helper = new EnglishHelper(context, id);
                break;
            case INDONESIA:
                helper = new IndonesiaHelper(context, id);
                break;
            case VIETNAM:
                helper = new VietNamHelper(context, id);
                break;
            case KATAER:
                helper = new KataerHelper(context, id);
                break;
            case MEXICO:
                helper = new MexicoHelper(context, id);
                break;
            case INDIA:
                helper = new IndiaHelper(context, id);
                break;
            case MALAYSIA:
                helper = new MalaysiaHelper(context, id);
                break;
            case PILIPINAS:
                helper = new PilipinasHelper(context, id);
                break;
            case SINGAPORE:
                helper = new SingaporeHelper(context, id);
                break;
            case DANMARK:
                helper = new DanmarkHelper(context, id);
                break;
            case TAIWAN:
                helper = new TaiwanHelper(context, id);
                break;
            case MYANMAR:
                helper = new MyanmarHelper(context, id);
                break;
            case PAKISTAN:
                helper = new PakistanHelper(context, id);
                break;
            case GERMANY:
                helper = new GermanyHelper(context, id);
                break;
            case HOLLAND:
                helper = new HollandHelper(context, id);
                break;
            case SWEDEN:
                helper = new SwedenHelper(context, id);
                break;
            case TURKEY:
                helper = new TurkeyHelper(context, id);
                break;
            case NIGERIA:
                helper = new NigeriaHelper(context, id);
                break;
            case IRAN:
                helper = new IranHelper(context, id);
                break;
            case UAE:
                helper = new UAEHelper(context, id);
                break;
            case EGYPT:
                helper = new EgyptHelper(context, id);
                break;
            case BENGAL:
                helper = new BengalHelper(context, id);
                break;
            case AUSTRALIA:
                helper = new AustraliaHelper(context, id);
                break;
            case ALGERIA:
                helper = new AlgeriaHelper(context, id);
                break;
            case COLOMBIA:
                helper = new ColombiaHelper(context, id);
                break;
            case ARGENTINA:
                helper = new ArgentinaHelper(context, id);
                break;
           case SAUDIABRABIA:
                helper = new SaudiAbrabiaHelper(context, id);
                break;
           case SOUTHAFRICA:
                helper = new SouthAfricaHelper(context, id);
                break;
            case MOROCCO:
                helper = new MoroccoHelper(context, id);
                break;
            case OMAN:
                helper = new OmanHelper(context, id);
                break;
            case BAHRAIN:
                helper = new BahrainHelper(context, id);
                break;
            case KUWAIT:
                helper = new KuwaitHelper(context, id);
                break;
            case LAOS:
                helper = new LaosHelper(context, id);
                break;
            case KENYA:
                helper = new KenyaHelper(context, id);
                break;
            case CAMBODIA:
                helper = new CambodiaHelper(context, id);
                break;
            case SRILANKA:
                helper = new SriLankaHelper(context, id);
                break;
            // Unmatched regions still receive the id, through UnuseHelper's two-argument
            // constructor.
            default:
                helper = new UnuseHelper(context, id);
                break;
        }
        return helper;
    }

    /**
     * Maps the region property to a country number by exact, case-sensitive string comparison. For
     * example, DE gives GERMANY (16), while de falls through to UNUSE (-1).
     */
    private static int getCountryID() {
        int ID;
        // CN is the fallback used when the property has no value.
        String country = SystemProperties.get("persist.sys.oppo.region", "CN");
        // Two codes share the CHINESE number, so both of them build a ChineseHelper.
        if (country.equals("HK") || country.equals("OC")) {
            ID=CHINESE;
        } else if (country.equals("TH")) {
            ID=THAILAND;
        } else if (country.equals("RU")) {
            ID=RUSSIA;
        } else if (country.equals("US")) {
            ID=ENGLISH;
        } else if (country.equals("ID")) {
            ID=INDONESIA;
        } else if (country.equals("VN")) {
            ID=VIETNAM;
        } else if (country.equals("QA")) {
            ID=KATAER;
        } else if (country.equals("MX")) {
            ID=MEXICO;
        } else if (country.equals("IN")) {
            ID=INDIA;
        } else if (country.equals("MY")) {
            ID=MALAYSIA;
        } else if (country.equals("PH")) {
            ID=PILIPINAS;
        } else if (country.equals("SG")) {
            ID=SINGAPORE;
        } else if (country.equals("DK")) {
            ID=DANMARK;
        } else if (country.equals("TW")) {
            ID=TAIWAN;
        } else if (country.equals("MM")) {
            ID=MYANMAR;
        } else if (country.equals("PK")) {
            ID=PAKISTAN;
        } else if (country.equals("DE")) {
            ID=GERMANY;
        } else if (country.equals("NL")) {
            ID=HOLLAND;
        } else if (country.equals("SE")) {
            ID=SWEDEN;
        } else if (country.equals("TR")) {
            ID=TURKEY;
        } else if (country.equals("NG")) {
            ID=NIGERIA;
        } else if (country.equals("IR")) {
            ID=IRAN;
        } else if (country.equals("AE")) {
            ID=UAE;
        } else if (country.equals("EG")) {
            ID=EGYPT;
        } else if (country.equals("BD")) {
            ID=BENGAL;
        } else if (country.equals("AU")) {
            ID=AUSTRALIA;
        } else if (country.equals("DZ")) {
            ID=ALGERIA;
        } else if (country.equals("CO")) {
            ID=COLOMBIA;
        } else if (country.equals("AR")) {
            ID=ARGENTINA;
        } else if (country.equals("SA")) {
            ID=SAUDIABRABIA;
        } else if (country.equals("ZA")) {
            ID=SOUTHAFRICA;
        } else if (country.equals("MA")) {
            ID=MOROCCO;
        } else if (country.equals("OM")) {
            ID=OMAN;
        } else if (country.equals("BH")) {
            ID=BAHRAIN;
        } else if (country.equals("KW")) {
            ID=KUWAIT;
        } else if (country.equals("LA")) {
            ID=LAOS;
        } else if (country.equals("KE")) {
            ID=KENYA;
        } else if (country.equals("KH")) {
            ID=CAMBODIA;
        } else if (country.equals("LK")) {
            ID=SRILANKA;
        } else {
            ID=UNUSE;
        }
        // The result is always one of -1 through 38.
        return ID;
    }
}
