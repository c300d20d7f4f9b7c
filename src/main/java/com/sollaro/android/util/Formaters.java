/*
 * Static, synchronized helpers turn numeric strings, floats, doubles and Dates into display text
 * and back, all sharing one set of cached DecimalFormat and DateFormat objects. resetFormaters
 * builds those objects from the app's locale setting. Until it runs, each getter creates a
 * default-locale format the first time it is needed. The string-to-string methods pass "-" (and in
 * most cases "") through unchanged, parse with parseStandardNumber or parseStandardDoubleNumber,
 * scale the value, and format it through formatToStandardNumber or formatToStandardDoubleNumber.
 * Those two pick a formatter from standardDecimalFormaters by the number of decimals wanted.
 */
package com.sollaro.android.util;

import android.content.Context;

import com.sollaro.android.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Formaters {

    /**
     * Index is the exact number of fraction digits, 0 to 10. An index outside that range throws
     * inside the format and parse methods. A slot left null is filled with a plain new
     * DecimalFormat(), which uses the default locale's default pattern rather than a fixed number
     * of decimals.
     */
    public static DecimalFormat[] standardDecimalFormaters = new DecimalFormat[11];
    /**
     * Pattern-based date formats built with the device default locale and time zone, not the app
     * locale setting.
     */
    private static SimpleDateFormat dateFormatISOwoSeconds,
            dateFormatISO, dateFormatFull, dateFormatTime, shortDateFormatTime;
    /**
     * Locale-styled date formats; resetFormaters gives them the app locale, while the lazy
     * fallbacks use the device default.
     */
    private static DateFormat dateFormatLong, dateFormatShort;
    /**
     * Cached number formats; the lazy fallbacks in the getters use different patterns and default
     * symbols from the ones resetFormaters builds.
     */
    private static DecimalFormat longDecimalFormater, percentDecimalFormater,
            fullDoubleDecimalFormater, fullDoubleDecimalFormaterUpToSix, fullDoubleDecimalFormaterNoGrouping;

    /**
     * Prints the full weekday name followed by ", ".
     */
    private static DateFormat dayInWeekFormat;

    public static void resetFormaters(Context context) {


        // Symbols come from the app locale, but country "RS" is forced to comma decimals and dot
        // grouping. That changes every number formatter built below.
        DecimalFormatSymbols codes = new DecimalFormatSymbols(GlobalSettings.getCurrentLocaleSettings(context));
        if (GlobalSettings.getCurrentLocaleSettings(context).getCountry().equals("RS")){
            codes.setDecimalSeparator(',');
            codes.setGroupingSeparator('.');
        }

        // A fresh array discards any slots that were filled lazily. The patterns have no grouping,
        // so with decimals 2 and RS symbols, 1234.5 becomes "1234,50".
        standardDecimalFormaters = new DecimalFormat[11];
        standardDecimalFormaters[0] = new DecimalFormat("#####0", codes);
        standardDecimalFormaters[1] = new DecimalFormat("#####0.0", codes);
        standardDecimalFormaters[2] = new DecimalFormat("#####0.00", codes);
        standardDecimalFormaters[3] = new DecimalFormat("#####0.000", codes);
        standardDecimalFormaters[4] = new DecimalFormat("#####0.0000", codes);
        standardDecimalFormaters[5] = new DecimalFormat("#####0.00000", codes);
        standardDecimalFormaters[6] = new DecimalFormat("#####0.000000", codes);
        standardDecimalFormaters[7] = new DecimalFormat("#####0.0000000", codes);
        standardDecimalFormaters[8] = new DecimalFormat("#####0.00000000", codes);
        standardDecimalFormaters[9] = new DecimalFormat("#####0.000000000", codes);
        standardDecimalFormaters[10] = new DecimalFormat("#####0.0000000000", codes);
        // The % suffix in the pattern multiplies by 100, so 0.1234 becomes "12.34%".
        percentDecimalFormater = new DecimalFormat("###0.00%", codes);
        longDecimalFormater = new DecimalFormat("###########0", codes);
        // This pattern has no grouping. The lazy fallback in formatFullDouble and formatFullFloat
        // uses grouping, so output depends on whether reset ran.
        fullDoubleDecimalFormater = new DecimalFormat("##############0.########", codes);
        fullDoubleDecimalFormaterUpToSix = new DecimalFormat("##############0.######", codes);
        fullDoubleDecimalFormaterNoGrouping = new DecimalFormat("##############0.########", codes);
        dateFormatFull = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormatISOwoSeconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        dateFormatTime = new SimpleDateFormat("HH:mm:ss");
        shortDateFormatTime = new SimpleDateFormat("HH:mm");


        // SHORT and MEDIUM date styles follow the app locale, unlike the SimpleDateFormat patterns
        // above.
        dateFormatShort = DateFormat.getDateInstance(DateFormat.SHORT, GlobalSettings.getCurrentLocaleSettings(context));
        dateFormatLong = DateFormat.getDateInstance(DateFormat.MEDIUM, GlobalSettings.getCurrentLocaleSettings(context));
        dayInWeekFormat = new SimpleDateFormat("EEEE, ");
    }

    public synchronized static String parseAndFormatNumber(String value, int decimals) {
        // Any "*" in the value gives "0". Otherwise the Float constructor accepts only dot
        // decimals, so "" or "1,5" throws NumberFormatException to the caller. "3.14159" with 2
        // decimals gives "3.14".
        if (value.equals("-"))
            return value;
        if (value.contains("*"))
            return "0";

        Float forma = new Float(value);
        return formatToStandardNumber(forma, decimals);
    }
    public synchronized static String parseAndFormatDoubleNumber(String value, int decimals) {
        if (value.equals("-"))
            return value;
        if (value.contains("*"))
            return "0";

        // Parsed as a double, so no float rounding happens before formatting.
        Double forma = new Double(value);
        return formatToStandardDoubleNumber(forma, decimals);
    }

    public synchronized static String parseAndFormatNumberAddPercent(String value, int decimals) {
        if (value.equals("-"))
            return value;
        if (value.equals(""))
            return value;
        if (value.contains("*"))
            return "0";
        // The decimals argument is ignored and two decimals are always used. The value is not
        // multiplied by 100: "12.5" becomes "12.50%".
        return Formaters.parseAndFormatNumber(value, 2) + "%";
    }

    public synchronized static String parseAndFormatNumberToMillion(String value, Context context) {
        if (value.equals("-"))
            return value;
        if (value.equals(""))
            return value;
        // The value is not divided; it is rounded to a whole number and suffixed, so "2.7" becomes
        // "3" plus the million suffix.
        return formatToStandardNumber(parseStandardNumber(value, 0), 0) + " " + context.getString(R.string.tt_million_suffix);

    }

    /**
     * @param value ex.: "2000000.345"
     * @return ex.: "2 M"
     */
    public synchronized static String parseAndFormatDoubleNumberDevidedByMillion(String value, Context context) {
        if (value.equals("-"))
            return value;
        if (value.equals(""))
            return value;
        // Goes through parseStandardDoubleNumber, which has no null or "null" guard.
        return formatToStandardDoubleNumber(parseStandardDoubleNumber(value, 0) / 1000000d, 0) + " " + context.getString(R.string.tt_million_suffix);

    }

    public synchronized static String parseAndFormatNumberDeletedByMillion(String value, Context context) {
        if (value.equals("-"))
            return value;
        if (value.equals(""))
            return value;
        // Float division, two decimals: "1500000" becomes "1.50" plus the suffix.
        return formatToStandardNumber(parseStandardNumber(value, 0) / 1000000f, 2) + " " + context.getString(R.string.tt_million_suffix);
    }

    /**
     * @param value ex.: "75000000.995"
     * @return ex.: "75,00 M"
     */
    public synchronized static String parseCheckAndFormatNumberDividedByMillion(String value, Context context) {
        if (value.equals("-"))
            return value;
        if (value.equals(""))
            return value;

        float forma = parseStandardNumber(value, 0);
        // The check is strictly greater, so exactly 1000000 prints as "1000000.00" with no suffix.
        if (forma > 1000000)
            return formatToStandardNumber(forma / 1000000f, 2) + " " + context.getString(R.string.tt_million_suffix);
        else
            return Formaters.formatToStandardNumber(forma, 2);
    }

    public synchronized static String parseAndFormatCryptoVolume(float value, Context context) {
        return parseAndFormatCryptoVolume(value, context, false);
    }

    /**
     * Always scales to billions with one decimal, whatever the size: 2.5e9 becomes "2.5".
     */
    public synchronized static String parseAndFormatBillions(float value, Context context, boolean hideSuffix) {
        String toReturn = formatToStandardDoubleNumber(value / 1e9f, 1);
        if (!hideSuffix)
            toReturn += " " + context.getString(R.string.tt_billion_suffix);
        return toReturn;
    }

    public synchronized static String parseAndFormatCryptoVolume(float value, Context context, boolean hideSuffix) {

        String toReturn;
        // Over one billion uses billions with one decimal. Over one million uses millions, with no
        // decimals above 10 million (25e6 becomes "25") and one decimal below (3.4e6 becomes
        // "3.4"). Anything else prints as a whole number. Exactly 1e9 falls into the millions
        // branch and prints "1000".
        if (value > 1000000000){
            toReturn = formatToStandardDoubleNumber(value / 1e9f, 1);
            if (!hideSuffix)
                toReturn += " " + context.getString(R.string.tt_billion_suffix);

        }else if (value > 1000000){
            if (value / 1e6f > 10)
                toReturn = formatToStandardDoubleNumber(value / 1e6f, 0);
            else
                toReturn = formatToStandardDoubleNumber(value / 1e6f, 1);

            if (!hideSuffix)
                toReturn += " " + context.getString(R.string.tt_million_suffix);
        }else
            toReturn = formatToStandardDoubleNumber(value, 0);

        return toReturn;

    }

    public synchronized static String parseAndFormatCryptoForTradingVolume(float value, Context context, boolean hideSuffix) {

            // Same as parseAndFormatBillions but with two decimals: 1.234e9 becomes "1.23".
            String toReturn = formatToStandardDoubleNumber(value / 1e9f, 2);
            if (!hideSuffix)
                toReturn += " " + context.getString(R.string.tt_billion_suffix);

        return toReturn;

    }

    public synchronized static String formatToStandardNumber(float value, int decimals) {
        try {
            // An out-of-range decimals value, or any other failure, is reported through
            // TTHandledException.action and gives "". The float is widened to double before
            // formatting, so its binary error shows at high precision: 0.1f with 10 decimals
            // prints "0.1000000015".
            if (standardDecimalFormaters[decimals] == null)
                standardDecimalFormaters[decimals] = new DecimalFormat();

            return standardDecimalFormaters[decimals].format(value);
        } catch (Exception e) {
            TTHandledException.action(
                    "com.sollaro.android.util.Formaters formatToStandardNumber  ", e);
			return "";
		}
	}
    public synchronized static String formatToStandardDoubleNumber(double value, int decimals) {
        try {
            // Same lookup and failure handling as formatToStandardNumber, without the float
            // widening.
            if (standardDecimalFormaters[decimals] == null)
                standardDecimalFormaters[decimals] = new DecimalFormat();

            return standardDecimalFormaters[decimals].format(value);
        } catch (Exception e) {
            TTHandledException.action(
                    "com.sollaro.android.util.Formaters formatToStandardDoubleNumber  ", e);
            return "";
        }
    }

    public synchronized static Float parseStandardNumber(String value, int decimals) {
        if (value == null)
            return 0f;
        if (value.equals("null"))
            return 0f;

        if (value.equals(""))
            return 0f;

        // Clamping only picks which cached formatter supplies the separator and the parser.
        // Parsing itself is not limited to that many fraction digits.
        if (decimals > 6)
            decimals = 6;


        Float forma;
        try {
            if (standardDecimalFormaters[decimals] == null)
                standardDecimalFormaters[decimals] = new DecimalFormat();
            //если не указана коррекция десятичного знака, а заданный разделитель не такой, то корректируем разделитель
            String decSep = Character.toString(Formaters.standardDecimalFormaters[decimals].getDecimalFormatSymbols().getDecimalSeparator());
            // With a comma separator and no comma in the value, every dot becomes a comma, so
            // "1234.5" becomes "1234,5". The reverse swap turns commas into dots when the
            // separator is a dot.
            if (decSep.equals(",") && !value.contains(","))
                value = value.replace(".",",");
            if (decSep.equals(".") && value.contains(","))
                value = value.replace(",",".");

            // DecimalFormat.parse reads leading digits and stops at the first character it cannot
            // use. It throws ParseException only when nothing can be read, for example "abc", and
            // that case is reported and yields 0.
            forma = standardDecimalFormaters[decimals].parse(value).floatValue();

        } catch (ParseException e) {
            forma = 0f;
            TTHandledException.action("com.sollaro.android.util.Formaters parseStandardNumber  ", e);
        }
        return forma;
    }
    public synchronized static Double parseStandardDoubleNumber(String value, int decimals) {

        // Unlike parseStandardNumber, there is no null, "null" or empty check, and only the
        // dot-to-comma direction is corrected. An empty string gives ParseException and 0; a null
        // value raises an exception to the caller.
        if (decimals > 6)
            decimals = 6;

        try {
            if (standardDecimalFormaters[decimals] == null)
                standardDecimalFormaters[decimals] = new DecimalFormat();
            //если не указана коррекция десятичного знака, а заданный разделитель не такой, то корректируем разделитель
            String decSep = Character.toString(Formaters.standardDecimalFormaters[decimals].getDecimalFormatSymbols().getDecimalSeparator());
            if (decSep.equals(",") && !value.contains(","))
                value = value.replace(".",",");

            return standardDecimalFormaters[decimals].parse(value).doubleValue();


        } catch (ParseException e) {
            TTHandledException.action("com.sollaro.android.util.Formaters parseStandardDoubleNumber  ", e);
            return 0d;
        }
    }

    public synchronized static String formatToPercent(float value) {

        if (percentDecimalFormater == null)
            percentDecimalFormater = new DecimalFormat("###0.00%");
        // The pattern multiplies by 100: 0.0525f becomes "5.25%".
        return percentDecimalFormater.format(value);
    }

    public synchronized static String formatFullDouble(double value) {

        if (fullDoubleDecimalFormater == null)
            fullDoubleDecimalFormater = new DecimalFormat("###,###,###,###,##0.########");
        // The double is cast to float first, so precision beyond float is lost: 123456789.0 prints
        // as 123456792.
        return fullDoubleDecimalFormater.format((float) value);
    }

    public synchronized static String formatFullFloat(float value) {

        if (fullDoubleDecimalFormater == null)
            fullDoubleDecimalFormater = new DecimalFormat("###,###,###,###,##0.########");
        // Up to eight fraction digits, with trailing zeros dropped: 2.5f becomes "2.5".
        return fullDoubleDecimalFormater.format(value);
    }

    public synchronized static String formatFullFloatUpToSix(float value) {

        if (fullDoubleDecimalFormaterUpToSix == null)
            fullDoubleDecimalFormaterUpToSix = new DecimalFormat("###,###,###,###,##0.######");
        // Rounds to at most six fraction digits, using DecimalFormat's default half-even rounding.
        return fullDoubleDecimalFormaterUpToSix.format(value);
    }

    public synchronized static String formatFullDoubleUpToSix(double value) {

        if (fullDoubleDecimalFormaterUpToSix == null)
            fullDoubleDecimalFormaterUpToSix = new DecimalFormat("###,###,###,###,##0.######");
        // Unlike formatFullDouble, the double is not cast, so 1.23456789 becomes "1.234568".
        return fullDoubleDecimalFormaterUpToSix.format(value);
    }

    public synchronized static String formatFullFloatNoGrouping(float value) {

        if (fullDoubleDecimalFormaterNoGrouping == null)
            fullDoubleDecimalFormaterNoGrouping = new DecimalFormat("##############0.########");
        return fullDoubleDecimalFormaterNoGrouping.format(value);
    }

    public synchronized static Float parseFullFloatNoGrouping(String s) {
        try {
            if (fullDoubleDecimalFormaterNoGrouping == null)
                fullDoubleDecimalFormaterNoGrouping = new DecimalFormat("##############0.########");
            // The US-symbols retry runs only when this throws. A partial parse of the leading
            // digits counts as success.
            return fullDoubleDecimalFormaterNoGrouping.parse(s).floatValue();
        } catch (Exception e) {
            try {
                // Retry with dot decimals for input written in US style. A second failure quietly
                // gives 0.
                DecimalFormat usFormate = new DecimalFormat("##############0.########", new DecimalFormatSymbols(Locale.US));
                return new Float(usFormate.parse(s).floatValue());
            } catch (Exception e2) {
                return 0f;
            }
        }
    }

    public synchronized static Float parseFullFloat(String s) {

        if (fullDoubleDecimalFormater == null)
            fullDoubleDecimalFormater = new DecimalFormat("###,###,###,###,##0.########");

        try {
            // Same two-step parse as parseFullFloatNoGrouping. On double failure the first
            // exception is reported before returning 0.
            return new Float(fullDoubleDecimalFormater.parse(s).floatValue());
        } catch (Exception e) {
            try {
                DecimalFormat usFormate = new DecimalFormat("###,###,###,###,##0.########", new DecimalFormatSymbols(Locale.US));
                return new Float(usFormate.parse(s).floatValue());
            } catch (Exception e2) {
                TTHandledException.action("com.sollaro.android.util.Formaters parseFullFloat  ", e);
                return 0f;
            }
        }

    }

    public static String changeDecimalSeparator(String value, Context context) {
        try {
            Locale localeSetting = GlobalSettings.getCurrentLocaleSettings(context);
            // Raw locale symbols are used, so the RS override from resetFormaters does not apply
            // here. Every dot is replaced, for example "3.5" becomes "3,5" under a German locale.
            // Any exception leaves the value unchanged.
            DecimalFormatSymbols decimalSystem = new DecimalFormatSymbols(localeSetting);
            String decimalSeparator = Character.toString(decimalSystem.getDecimalSeparator());
            if (!decimalSeparator.equals(".")) {
                value = value.replace(".", decimalSeparator);
                return value;
            }
        } catch (Exception e) {
        }

        return value;
    }

    public synchronized static Date parseFullDateTimeString(String dateTimeString)
            throws ParseException {

        Date result = null;

        try {
            if (dateFormatFull == null)
                dateFormatFull = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            // The day-first format is tried first. If it fails, the ISO pattern is tried, and that
            // second ParseException propagates to the caller.
            result = dateFormatFull.parse(dateTimeString);
        } catch (Exception e) {
            if (dateFormatISO == null)
                dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            result = dateFormatISO.parse(dateTimeString);
        }
        return result;

    }

    public synchronized static Date parseISODateTimeString(String dateTimeString)
            throws ParseException {

        Date result = null;

        try {
            if (dateFormatISO == null)
                dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Same two formats as parseFullDateTimeString, tried in the opposite order.
            result = dateFormatISO.parse(dateTimeString);
        } catch (Exception e) {
            if (dateFormatFull == null)
                dateFormatFull = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            result = dateFormatFull.parse(dateTimeString);
        }
        return result;

    }

    public synchronized static String formatToISODateTimeString(Date date) {
        try {
            // A null date gives a single space, and any formatting failure gives "n/a".
            if (date == null)
                return " ";
            if (dateFormatISO == null)
                dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return dateFormatISO.format(date);
        } catch (Exception e) {
            return "n/a";
        }
    }

    public synchronized static String formatToTimeString(Date date) {

        // Null gives a single space. The lazy fallback here and in the getters below uses the
        // device default locale and time zone.
        if (date == null)
            return " ";
        if (dateFormatTime == null)
            dateFormatTime = new SimpleDateFormat("HH:mm:ss");

        return dateFormatTime.format(date);
	}

    public synchronized static String formatToShortTimeString(Date date) {

        if (date == null)
            return " ";
        if (shortDateFormatTime == null)
            shortDateFormatTime = new SimpleDateFormat("HH:mm");

        return shortDateFormatTime.format(date);
    }

    public synchronized static String formatToShortDateString(Date date) {

        if (date == null)
            return " ";
        if (dateFormatShort == null)
            dateFormatShort = DateFormat.getDateInstance(DateFormat.SHORT);
        return dateFormatShort.format(date);
    }

    public synchronized static String formatToLongDateString(Date date) {

        if (date == null)
            return " ";
        if (dateFormatLong == null)
            dateFormatLong = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return dateFormatLong.format(date);
    }

    public synchronized static String formatToVeryLongDateString(Date date) {

        // The result is the weekday name and ", " followed by the medium-style date. Both parts
        // are built with the same cached formats as formatToLongDateString.
        if (date == null)
            return " ";
        String dateString;
        if (dayInWeekFormat == null)
            dayInWeekFormat = new SimpleDateFormat("EEEE, ");
        if (dateFormatLong == null)
            dateFormatLong = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String dayName = dayInWeekFormat.format(date);
        String day = dateFormatLong.format(date);

        dateString = dayName + day;

        return dateString;
    }

    public static long parseLong(String value) {

        long valueNumber;
        synchronized (Formaters.class) {
            try {
                // Only a plain decimal integer with an optional sign is accepted. "12.0", "1,000"
                // or null is reported and gives 0.
                valueNumber = new Long(value).longValue();

            } catch (Exception e) {
                TTHandledException.action("com.sollaro.android.util.Formaters parseLong  ", e);
                return 0;
            }
        }
        return valueNumber;
    }

    public synchronized static String formatLong(long value) {
        try {
            if (longDecimalFormater == null)
                longDecimalFormater = new DecimalFormat();
            // The reset formatter prints no grouping, while the lazy default one may. On failure
            // the plain digits of the value are returned.
            return longDecimalFormater.format(value);
        } catch (Exception e) {
            TTHandledException.action("com.sollaro.android.util.Formaters formatLong  ", e);
			return ""+value;
		}
	}

    public synchronized static Date parseISOwoSecondsDateTimeString(String dateTimeString)
            throws ParseException {

        Date result = null;

        if (dateFormatISOwoSeconds == null)
            dateFormatISOwoSeconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        // There is no fallback format, so a ParseException goes straight to the caller.
        result = dateFormatISOwoSeconds.parse(dateTimeString);
        return result;

    }
}
