/*
 * Maps component names to Android drawable resource ids so callers can find the icon for a
 * component. The constructor seeds a per-instance table with two badge entries, then scans
 * numbered string resources and adds one flag icon per well-formed entry, keyed by its index.
 * getIcon looks a name up in that table first. If the name is missing, it falls back to a static
 * country-code to currency-code map shared by every instance, which is built on first use. It then
 * resolves a currency flag drawable by name.
 */
package com.sollaro.android.util;

import android.content.Context;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class stores the icon table using a hashtable with key the TTComponent name, value the R.drawable.tt_component_name local id
 */
public class IconsTable {
	/**
	 * Key for the real-time badge icon; as a word rather than a number it cannot collide with the
	 * index keys added by the resource scan.
	 */
	public static final String REALTIME_BADGE = "realtime_badge";
	/**
	 * Key for the second badge icon, seeded in the constructor alongside the real-time badge.
	 */
	public static final String BITCON_BADGE = "bitcoin_badge";
    /**
     * Becomes true only after fillIconTableWithFullCountryNames finishes its loop, so a normal
     * construction leaves it true.
     */
    public boolean countryIdsSet = false;

	/**
	 * icons hashtable
	 *            key: the TT component name
	 *            value: the R.drawable.tt_component_name local id 
	 */
	private final Hashtable<String, Integer> iconsTable;

	/**
	 * Badge entries go in before the country scan; they use word keys and the scan uses decimal
	 * index keys, so the scan cannot overwrite them.
	 */
	public IconsTable (Context context) {
		iconsTable = new Hashtable<String, Integer>();
		// getIdentifier returns 0 when no drawable has that name, so a missing badge image is
		// stored as 0 rather than skipped.
		iconsTable.put(REALTIME_BADGE, context.getResources ().getIdentifier ("tt_rt_badge", "drawable", context.getPackageName ()));
		iconsTable.put(BITCON_BADGE, context.getResources ().getIdentifier ("tt_btc_badge", "drawable", context.getPackageName ()));

		// Runs the full resource scan during construction, so creating an instance costs up to
		// 1004 resource lookups.
		fillIconTableWithFullCountryNames(context);
	}


	/**
	 * Stores under ttComponent the id of the drawable named "tt_" plus the lowercased flagName,
	 * replacing any earlier value for that key. A missing drawable is stored as 0, and a null
	 * flagName throws.
	 */
	public void addIcon(Context context, String ttComponent, String flagName) {
		int id = context.getResources().getIdentifier("tt_" + flagName.toLowerCase(), "drawable", context.getPackageName());
		iconsTable.put(ttComponent, id);
	}

	/**
	 * Returns a stored id, a currency-flag drawable id, or -1 when neither source knows the name.
	 * The name must not be null, because Hashtable rejects null keys.
	 */
	public int getIcon(Context context, String componentNameID) {
		// A hit here returns the stored value as is, which may be 0 if addIcon found no matching
		// drawable.
		if(iconsTable.containsKey(componentNameID)) {
			return iconsTable.get(componentNameID);
		} else if ( getCurrencyFlagForCountryFlagID(componentNameID) != null ) {
			// The currency lookup runs twice, once in the condition and again here; both calls
			// read the same static map and give the same result.
			try {
				String packageName = context.getPackageName();
				String currencyFlag = getCurrencyFlagForCountryFlagID(componentNameID);

				// Example: "deu" is uppercased to "DEU", maps to "EUR", is lowercased to "eur",
				// and resolves the drawable "tt_eur". A missing drawable yields 0, not -1.
				return context.getResources().getIdentifier("tt_" + currencyFlag, "drawable", packageName);
			} catch(Exception e) {
				TTHandledException.action ( getClass ().getName () + " getView", e);
				return -1;
			}
		}
		// Also reached when the name is neither a table key nor a known country code.
		return -1;
	}

	/**
	 * For each index i from 0 to 1003, reads the string resource named "a" followed by i. A value
	 * made of exactly two underscore-separated tokens becomes an entry keyed by the decimal text
	 * of i, with the first token as the flag name. Example: a12 holding "abc_Name" stores key "12"
	 * with the id of drawable "tt_abc". Calling this again overwrites the same keys with freshly
	 * looked-up ids.
	 */
	public void fillIconTableWithFullCountryNames (Context context) {
		String packageName = context.getPackageName ();
		// The upper bound is exclusive, so index 1004 is never probed; gaps in numbering are
		// tolerated because absent names are skipped.
		for (int i = 0; i < 1004; i++) {
			// The key is already lowercase, so the toLowerCase call below leaves it unchanged.
			String key = String.valueOf ("a" + i);
			int resourceId = context.getResources ().getIdentifier (key.toLowerCase (), "string", packageName);

			// getIdentifier returns 0 for an absent resource name, so only existing entries are
			// read.
			if(resourceId != 0) {
				String data = context.getString ( resourceId );

                // entries have the form "<flag>_<name>"
                StringTokenizer st = new StringTokenizer(data, "_");
                // StringTokenizer skips empty tokens, so "x__y" still counts as two tokens. A
                // value with no underscore, or with more than two parts, is ignored.
                if(st.countTokens() == 2) {
                    String flag = st.nextToken();

                    // Only the first token is used; the part after the underscore is read past but
                    // never stored.
                    addIcon(context, String.valueOf(i), flag);
                }
			}
		}

        // Set after the loop completes; an exception thrown inside the loop leaves it false.
        countryIdsSet = true;
	}



	/**
	 * Shared by all instances and null until the first currency lookup builds it; keys and values
	 * are uppercase three-letter codes.
	 */
	public static Hashtable<String, String> countryToCurrencyHash = null;

	/**
	 * Returns the lowercase currency code for a country code given in any letter case, or null
	 * when the code is unknown. A null argument throws at toUpperCase.
	 */
	private static String getCurrencyFlagForCountryFlagID(String countryFlagName) {

        // Lazy build: the map is filled once, on the first fallback lookup, and reused by every
        // later call.
        if (countryToCurrencyHash == null) {
            fillCountryToCurrencyHashTable ();
        }

        // Uppercasing lets "deu", "Deu" and "DEU" all match the uppercase keys; lowercasing the
        // result matches the lowercase "tt_" drawable names.
        if (countryToCurrencyHash.containsKey(countryFlagName.toUpperCase())) {
            return countryToCurrencyHash.get(countryFlagName.toUpperCase()).toLowerCase();
        }
        return null;
	}

    /**
     * Creates a new map, assigns it to the static field, then fills it. Several countries share
     * one currency value; only keys must be distinct.
     */
    private static void fillCountryToCurrencyHashTable () {
        countryToCurrencyHash = new Hashtable<String, String>();
		countryToCurrencyHash.put("AUT",	"EUR");
		countryToCurrencyHash.put("DEU", 	"EUR");
		countryToCurrencyHash.put("CHE", 	"CHF");
		countryToCurrencyHash.put("NLD", 	"EUR");
		countryToCurrencyHash.put("FRA", 	"EUR");
		countryToCurrencyHash.put("GBR", 	"GBP");
		countryToCurrencyHash.put("USA", 	"USD");
		countryToCurrencyHash.put("AFG", 	"AFA");
		countryToCurrencyHash.put("AUS", 	"AUD");
		countryToCurrencyHash.put("BEL", 	"EUR");
		countryToCurrencyHash.put("BRA", 	"BRL");
		countryToCurrencyHash.put("CHN", 	"CNY");
		countryToCurrencyHash.put("DNK", 	"DKK");
		countryToCurrencyHash.put("GRC", 	"EUR");
		countryToCurrencyHash.put("HKG", 	"HKD");
		countryToCurrencyHash.put("IND", 	"INR");
		countryToCurrencyHash.put("IRL", 	"EUR");
		countryToCurrencyHash.put("ITA", 	"EUR");
		countryToCurrencyHash.put("JPN", 	"JPY");
		countryToCurrencyHash.put("CAN", 	"CAD");
		countryToCurrencyHash.put("PRK", 	"KPW");
		countryToCurrencyHash.put("NOR", 	"NOK");
		countryToCurrencyHash.put("PRT", 	"EUR");
		countryToCurrencyHash.put("RUS", 	"RUB");
		countryToCurrencyHash.put("SGP", 	"SGD");
		countryToCurrencyHash.put("ESP", 	"EUR");
		countryToCurrencyHash.put("ZAF", 	"ZAR");
		countryToCurrencyHash.put("THA", 	"THB");
		countryToCurrencyHash.put("LUX", 	"EUR");
		countryToCurrencyHash.put("SWE", 	"SEK");
		countryToCurrencyHash.put("MYS", 	"MYR");
		countryToCurrencyHash.put("TWN", 	"TWD");
		countryToCurrencyHash.put("BHS", 	"BSD");
		countryToCurrencyHash.put("BHR", 	"BHD");
		countryToCurrencyHash.put("BMU", 	"BMD");
		countryToCurrencyHash.put("VGB", 	"USD"); 
		countryToCurrencyHash.put("CYM", 	"KYD");
		countryToCurrencyHash.put("CYP", 	"EUR");

		// Entries below follow the same country-to-currency form; if a key were put twice, only
		// its last value would remain.
		countryToCurrencyHash.put("GIB", 	"GIP");
		countryToCurrencyHash.put("GGY", 	"GBP");
		countryToCurrencyHash.put("JEY", 	"GBP");
		countryToCurrencyHash.put("KWT", 	"KWD");
		countryToCurrencyHash.put("LIE", 	"CHF");
		countryToCurrencyHash.put("MUS", 	"MUR");
		countryToCurrencyHash.put("MCO", 	"EUR");
		countryToCurrencyHash.put("ANT", 	"ANG");
		countryToCurrencyHash.put("VCT", 	"XCD");
		countryToCurrencyHash.put("URY", 	"UYU");
		countryToCurrencyHash.put("VIR", 	"USD");
		countryToCurrencyHash.put("NZL", 	"NZD");
		countryToCurrencyHash.put("PAN", 	"PAB");
		countryToCurrencyHash.put("SAU", 	"SAR");
		countryToCurrencyHash.put("TTO", 	"TTD");
		countryToCurrencyHash.put("FIN", 	"EUR");
		countryToCurrencyHash.put("POL", 	"PLN");
		countryToCurrencyHash.put("HUN", 	"HUF");
		countryToCurrencyHash.put("ISR", 	"ILS");
		countryToCurrencyHash.put("EST", 	"EUR");
		countryToCurrencyHash.put("LVA", 	"LVL");
		countryToCurrencyHash.put("LTU", 	"LTL");
		countryToCurrencyHash.put("CZE", 	"CZK");
		countryToCurrencyHash.put("SVK", 	"EUR");
		countryToCurrencyHash.put("ROU", 	"RON");
		countryToCurrencyHash.put("PHL", 	"PHP");
		countryToCurrencyHash.put("ARG", 	"ARS");
		countryToCurrencyHash.put("EGY", 	"EGP");
		countryToCurrencyHash.put("MEX", 	"MXN");
		countryToCurrencyHash.put("ALB", 	"ALL");
		countryToCurrencyHash.put("DZA", 	"DZD");
		countryToCurrencyHash.put("ASM", 	"EUR");
		countryToCurrencyHash.put("AND", 	"EUR");
		countryToCurrencyHash.put("AGO", 	"AON");
		countryToCurrencyHash.put("AIA", 	"XCD");
		countryToCurrencyHash.put("ATG", 	"XCD");
		countryToCurrencyHash.put("ARM", 	"AMD");
		countryToCurrencyHash.put("ABW", 	"ANG");
		countryToCurrencyHash.put("AZE", 	"AZN");
		countryToCurrencyHash.put("BGD", 	"BDT");
		countryToCurrencyHash.put("BRB", 	"BBD");
		countryToCurrencyHash.put("BLZ", 	"BZD");
		countryToCurrencyHash.put("BEN", 	"XOF");
		countryToCurrencyHash.put("BTN", 	"INR");
		countryToCurrencyHash.put("BOL", 	"BOB");
		countryToCurrencyHash.put("BIH", 	"BAM");
		countryToCurrencyHash.put("BWA", 	"BWP");
		countryToCurrencyHash.put("BVT", 	"NOK");
		countryToCurrencyHash.put("BRN", 	"BND");
		countryToCurrencyHash.put("BFA", 	"XOF");
		countryToCurrencyHash.put("BDI", 	"BIF");
		countryToCurrencyHash.put("KHM", 	"KHR");
		countryToCurrencyHash.put("CMR", 	"XAF");
		countryToCurrencyHash.put("CPV", 	"CVE");
		countryToCurrencyHash.put("CAF", 	"XAF");
		countryToCurrencyHash.put("TCD", 	"XAF");
		countryToCurrencyHash.put("CHL", 	"CLP");
		countryToCurrencyHash.put("CXR", 	"AUD");
		countryToCurrencyHash.put("CCK", 	"AUD");
		countryToCurrencyHash.put("COL", 	"COP");
		countryToCurrencyHash.put("COM", 	"KMF");
		countryToCurrencyHash.put("COG", 	"XAF");
		countryToCurrencyHash.put("COK", 	"NZD");
		countryToCurrencyHash.put("CRI", 	"CRC");
		countryToCurrencyHash.put("CIV", 	"XOF");
		countryToCurrencyHash.put("HRV", 	"HRK");
		countryToCurrencyHash.put("CUB", 	"CUP");
		countryToCurrencyHash.put("DJI", 	"DJF");
		countryToCurrencyHash.put("DMA",	"XCD");
		countryToCurrencyHash.put("DOM", 	"DOP");
		countryToCurrencyHash.put("ECU", 	"ECS");
		countryToCurrencyHash.put("SLV", 	"SVC");
		countryToCurrencyHash.put("GNQ", 	"XAF");
		countryToCurrencyHash.put("ERI", 	"ERN");
		countryToCurrencyHash.put("ETH", 	"ETB");
		countryToCurrencyHash.put("FLK", 	"FKP");
		countryToCurrencyHash.put("FRO", 	"DKK");
		countryToCurrencyHash.put("FJI", 	"FJD");
		countryToCurrencyHash.put("GUF", 	"EUR");
		countryToCurrencyHash.put("PYF", 	"XPF");
		countryToCurrencyHash.put("ATF", 	"EUR");
		countryToCurrencyHash.put("GAB", 	"XAF");
		countryToCurrencyHash.put("GMB", 	"GMD");
		countryToCurrencyHash.put("GEO", 	"GEL");
		countryToCurrencyHash.put("GHA", 	"GHC");
		countryToCurrencyHash.put("GRL", 	"DKK");
		countryToCurrencyHash.put("GRD", 	"XCD");
		countryToCurrencyHash.put("GLP", 	"EUR");
		countryToCurrencyHash.put("GUM", 	"USD");
		countryToCurrencyHash.put("GTM", 	"GTQ");
		countryToCurrencyHash.put("GIN", 	"GNF");
		countryToCurrencyHash.put("GNB", 	"XOF");
		countryToCurrencyHash.put("GUY", 	"GYD");
		countryToCurrencyHash.put("HTI", 	"HTG");
		countryToCurrencyHash.put("HMD", 	"AUD");
		countryToCurrencyHash.put("HND", 	"HNL");
		countryToCurrencyHash.put("ISL", 	"ISK");
		countryToCurrencyHash.put("IDN", 	"IDR");
		countryToCurrencyHash.put("IRN", 	"IRR");
		countryToCurrencyHash.put("IRQ", 	"IQD");
		countryToCurrencyHash.put("JAM", 	"JMD");
		countryToCurrencyHash.put("JOR", 	"JOD");
		countryToCurrencyHash.put("KAZ", 	"KZT");
		countryToCurrencyHash.put("KEN", 	"KES");
		countryToCurrencyHash.put("KIR", 	"AUD");
		countryToCurrencyHash.put("KOR", 	"KRW");
		countryToCurrencyHash.put("KGZ", 	"KGS");
		countryToCurrencyHash.put("LAO", 	"LAK");
		countryToCurrencyHash.put("LBN", 	"LBP");
		countryToCurrencyHash.put("LSO", 	"LSL");
		countryToCurrencyHash.put("LBR", 	"LRD");
		countryToCurrencyHash.put("LBY", 	"LYD");
		countryToCurrencyHash.put("MAC", 	"MOP");
		countryToCurrencyHash.put("MKD", 	"MKD");
		countryToCurrencyHash.put("MDG", 	"MGF");
		countryToCurrencyHash.put("MWI", 	"MWK");
		countryToCurrencyHash.put("MDV", 	"MVR");
		countryToCurrencyHash.put("MLI", 	"XOF");
		countryToCurrencyHash.put("MLT", 	"EUR");
		countryToCurrencyHash.put("MHL", 	"USD");
		countryToCurrencyHash.put("MTQ", 	"EUR");
		countryToCurrencyHash.put("MRT", 	"MRO");
		countryToCurrencyHash.put("MYT", 	"EUR");
		countryToCurrencyHash.put("FSM", 	"USD");
		countryToCurrencyHash.put("MDA", 	"MDL");
		countryToCurrencyHash.put("MNG", 	"MNT");
		countryToCurrencyHash.put("MSR", 	"XCD");
		countryToCurrencyHash.put("MAR", 	"MAD");
		countryToCurrencyHash.put("MOZ", 	"MZM");
		countryToCurrencyHash.put("MMR", 	"MMK");
		countryToCurrencyHash.put("NAM", 	"NAD");
		countryToCurrencyHash.put("NRU", 	"AUD");
		countryToCurrencyHash.put("NPL", 	"NPR");
		countryToCurrencyHash.put("NCL", 	"XPF");
		countryToCurrencyHash.put("NIC", 	"NIO");
		countryToCurrencyHash.put("NER", 	"XOF");
		countryToCurrencyHash.put("NGA", 	"NGN");
		countryToCurrencyHash.put("NIU", 	"NZD");
		countryToCurrencyHash.put("NFK", 	"AUD");
		countryToCurrencyHash.put("MNP", 	"USD");
		countryToCurrencyHash.put("OMN", 	"OMR");
		countryToCurrencyHash.put("PAK", 	"PKR");
		countryToCurrencyHash.put("PLW", 	"USD");
		countryToCurrencyHash.put("PNG", 	"PGK");
		countryToCurrencyHash.put("PRY", 	"PYG");
		countryToCurrencyHash.put("PER", 	"PEN");
		countryToCurrencyHash.put("PCN", 	"NZD");
		countryToCurrencyHash.put("PRI", 	"USD");
		countryToCurrencyHash.put("QAT", 	"QAR");
		countryToCurrencyHash.put("REU", 	"EUR");
		countryToCurrencyHash.put("RWA", 	"RWF");
		countryToCurrencyHash.put("KNA", 	"XCD");
		countryToCurrencyHash.put("LCA", 	"XCD");
		countryToCurrencyHash.put("WSM", 	"WST");
		countryToCurrencyHash.put("SMR", 	"EUR");
		countryToCurrencyHash.put("STP", 	"STD");
		countryToCurrencyHash.put("SEN", 	"XOF");
		countryToCurrencyHash.put("SYC", 	"SCR");
		countryToCurrencyHash.put("SLE", 	"SLL");
		countryToCurrencyHash.put("SVN", 	"EUR");
		countryToCurrencyHash.put("SLB", 	"SBD");
		countryToCurrencyHash.put("SOM", 	"SOS");
		countryToCurrencyHash.put("SGS", 	"GBP");
		countryToCurrencyHash.put("LKA", 	"LKR");
		countryToCurrencyHash.put("SUR", 	"SRG");
		countryToCurrencyHash.put("SJM", 	"NOK");
		countryToCurrencyHash.put("SWZ", 	"SZL");
		countryToCurrencyHash.put("SYR", 	"SYP");
		countryToCurrencyHash.put("TZA", 	"TZS");
		countryToCurrencyHash.put("TGO", 	"XOF");
		countryToCurrencyHash.put("TKL", 	"NZD");
		countryToCurrencyHash.put("TON", 	"TOP");
		countryToCurrencyHash.put("TUN", 	"TND");
		countryToCurrencyHash.put("TUR", 	"TRY");
		countryToCurrencyHash.put("TKM", 	"TMM");
		countryToCurrencyHash.put("TCA", 	"USD");
		countryToCurrencyHash.put("TUV", 	"AUD");
		countryToCurrencyHash.put("UGA", 	"UGX");
		countryToCurrencyHash.put("UKR", 	"UAH");
		countryToCurrencyHash.put("ARE", 	"AED");
		countryToCurrencyHash.put("UMI", 	"USD");
		countryToCurrencyHash.put("UZB", 	"UZS");
		countryToCurrencyHash.put("VUT", 	"VUV");
		countryToCurrencyHash.put("VAT", 	"EUR");
		countryToCurrencyHash.put("VEN", 	"VEB");
		countryToCurrencyHash.put("VNM", 	"VND");
		countryToCurrencyHash.put("WLF", 	"XPF");
		countryToCurrencyHash.put("ESH", 	"MAD");
		countryToCurrencyHash.put("YEM", 	"YER");
		countryToCurrencyHash.put("SRB", 	"RSD");
		countryToCurrencyHash.put("ZMB", 	"ZMK");
		countryToCurrencyHash.put("ZWE", 	"ZWD");
		countryToCurrencyHash.put("MNE", 	"EUR");
    }
}
