/*
 * Holds one instrument's quote for display. It parses raw text from a feed or from push updates
 * into floats, dates and preformatted strings, and Formaters turns those values back into UI text.
 * Calling setLast stores the last price and runs calculatePerformance, which turns the historic
 * reference prices into fractional performance per period, first for the plain set and then for
 * the root_ set. The historic setters must therefore run before setLast, or calculatePerformance
 * must be called again afterwards. Most setters pass a parse error to TTHandledException.action
 * and keep the earlier value, and getters return "-" where data is absent. The object moves
 * between Android components as a Parcelable; writeToParcel and the Parcel constructor share one
 * field order, and only part of the state is sent.
 */
package com.sollaro.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.sollaro.android.R;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Every lookup method accepts the period labels 1d, 1w, 1m, 3m, 6m, ytd, 1y, 3y, 5y, 10y, 20y, 30y
 * and max, matched case-sensitively. Each period has its own named field for every quantity rather
 * than an array entry. Adding a period therefore means extending each label chain, plain and
 * root_, as well as the calculate methods and both halves of the parcel code.
 */
public class Quote implements Parcelable {
    /**
     * Java runs the field initializers before this body, so these assignments write the same
     * defaults again. Text figures start as "-" or "", and most full-value strings start as
     * FULL_VALUE_DEFAULT. decimals starts at 2, so prices format with two places until a feed sets
     * another precision.
     */
    public Quote() {
        high = "";
        low = "";
        open = "";
        operatingResult = "-";
        operatingResultFullValue = FULL_VALUE_DEFAULT;
        ebitda = "-";
        ebitdaFullValue = "";
        netIncome = "-";
        netIncomeFullValue = FULL_VALUE_DEFAULT;
        dividendYieldTTM = "-";
        dividendYieldTTMFullValue = FULL_VALUE_DEFAULT;
        peRatioTTM = "-";
        peRatioTTMFullValue = FULL_VALUE_DEFAULT;
        pbRatioMRQ = "-";
        netMarginTTM = "-";
        netMarginTTMFullValue = FULL_VALUE_DEFAULT;
        totalTurnover = "-";
        totalTurnoverFullValue = "";
        sales = "-";
        salesFullValue = "";
        sharpeRatio1W = "";
        sharpeRatio1M = "";
        sharpeRatio3M = "";
        sharpeRatio6M = "";
        sharpeRatioYTD = "";
        sharpeRatio1Y = "";
        sharpeRatio1YFullValue = FULL_VALUE_DEFAULT;
        sharpeRatio3Y = "";
        sharpeRatio5Y = "";
        sharpeRatio5YFullValue = FULL_VALUE_DEFAULT;
        sharpeRatio10Y = "";
        sharpeRatio10YFullValue = FULL_VALUE_DEFAULT;
        sharpeRatio20Y = "";
        sharpeRatio30Y = "";
        sharpeRatioMAX = "";
        historicClose = "";
        sortinoRatio1Y = "";
        sortinoRatio3Y = "";
        sortinoRatio5Y = "";
        sortinoRatio10Y = "";
        openInterest = "";
        settlementPrice = "";
        settlementDate = "";
        decimals = 2;
        decimalsVolume = 0;
        marketPhase = "";
        delay = "";
        lastForWidget = "";
        dateTimeIsSet = false;
        this.hasPerformance1D = false;
        this.hasPerformance1W = false;
        this.hasPerformance1M = false;
        this.hasPerformance3M = false;
        this.hasPerformance6M = false;
        this.hasPerformanceYTD = false;
        this.hasPerformance1Y = false;
        this.hasPerformance3Y = false;
        this.hasPerformance5Y = false;
        this.hasPerformance10Y = false;
        this.hasPerformance20Y = false;
        this.hasPerformance30Y = false;
        this.hasPerformanceMax = false;
        this.root_hasPerformance1D = false;
        this.root_hasPerformance1W = false;
        this.root_hasPerformance1M = false;
        this.root_hasPerformance3M = false;
        this.root_hasPerformance6M = false;
        this.root_hasPerformanceYTD = false;
        this.root_hasPerformance1Y = false;
        this.root_hasPerformance3Y = false;
        this.root_hasPerformance5Y = false;
        this.root_hasPerformance10Y = false;
        this.root_hasPerformance20Y = false;
        this.root_hasPerformance30Y = false;
        this.root_hasPerformanceMax = false;
        // The chart table has no initializer, so it must be created here.
        // addChartValuesLowHighPerformance and getChartValuesLowHighPerformance both dereference
        // it without a null check.
        this.chartValuesLowHighPerformanceHashtable = new Hashtable<>();
    }

    /**
     * Rebuilds a quote from a Parcel filled by writeToParcel. It first applies the same defaults
     * as the no-argument constructor, then reads values in exactly the order they were written.
     * Parcel reads are positional, so any field added, removed or moved here must change in
     * writeToParcel too, or every later value lands in the wrong field.
     */
    protected Quote(Parcel in) {
        high = "";
        low = "";
        open = "";
        operatingResult = "-";
        operatingResultFullValue = FULL_VALUE_DEFAULT;
        ebitda = "-";
        ebitdaFullValue = "";
        netIncome = "-";
        netIncomeFullValue = FULL_VALUE_DEFAULT;
        dividendYieldTTM = "-";
        dividendYieldTTMFullValue = FULL_VALUE_DEFAULT;
        peRatioTTM = "-";
        peRatioTTMFullValue = FULL_VALUE_DEFAULT;
        pbRatioMRQ = "-";
        netMarginTTM = "-";
        netMarginTTMFullValue = FULL_VALUE_DEFAULT;
        totalTurnover = "-";
        totalTurnoverFullValue = "";
        sales = "-";
        salesFullValue = "";
        sharpeRatio1W = "";
        sharpeRatio1M = "";
        sharpeRatio3M = "";
        sharpeRatio6M = "";
        sharpeRatioYTD = "";
        sharpeRatio1Y = "";
        sharpeRatio1YFullValue = FULL_VALUE_DEFAULT;
        sharpeRatio3Y = "";
        sharpeRatio5Y = "";
        sharpeRatio5YFullValue = FULL_VALUE_DEFAULT;
        sharpeRatio10Y = "";
        sharpeRatio10YFullValue = FULL_VALUE_DEFAULT;
        sharpeRatio20Y = "";
        sharpeRatio30Y = "";
        sharpeRatioMAX = "";
        historicClose = "";
        sortinoRatio1Y = "";
        sortinoRatio3Y = "";
        sortinoRatio5Y = "";
        sortinoRatio10Y = "";
        openInterest = "";
        settlementPrice = "";
        settlementDate = "";
        decimals = 2;
        decimalsVolume = 0;
        marketPhase = "";
        delay = "";
        lastForWidget = "";
        dateTimeIsSet = false;
        this.hasPerformance1D = false;
        this.hasPerformance1W = false;
        this.hasPerformance1M = false;
        this.hasPerformance3M = false;
        this.hasPerformance6M = false;
        this.hasPerformanceYTD = false;
        this.hasPerformance1Y = false;
        this.hasPerformance3Y = false;
        this.hasPerformance5Y = false;
        this.hasPerformance10Y = false;
        this.hasPerformance20Y = false;
        this.hasPerformance30Y = false;
        this.hasPerformanceMax = false;
        this.root_hasPerformance1D = false;
        this.root_hasPerformance1W = false;
        this.root_hasPerformance1M = false;
        this.root_hasPerformance3M = false;
        this.root_hasPerformance6M = false;
        this.root_hasPerformanceYTD = false;
        this.root_hasPerformance1Y = false;
        this.root_hasPerformance3Y = false;
        this.root_hasPerformance5Y = false;
        this.root_hasPerformance10Y = false;
        this.root_hasPerformance20Y = false;
        this.root_hasPerformance30Y = false;
        this.root_hasPerformanceMax = false;
        // Fields not read below keep these defaults after unparcelling. They include the Sharpe
        // ratios other than 1Y, 3Y, 5Y and 10Y, the Sortino ratios, dividend yield, P/E, P/B, net
        // margin, all full-value strings, delay, the widget strings, market depth and this empty
        // chart table.
        this.chartValuesLowHighPerformanceHashtable = new Hashtable<>();

        // Performance fractions are sent as they were computed rather than derived again, so the
        // receiver does not need to call calculatePerformance to read them.
        this.performance1D = in.readFloat();
        this.performance1W = in.readFloat();
        this.performance1M = in.readFloat();
        this.performance3M = in.readFloat();
        this.performance6M = in.readFloat();
        this.performanceYTD = in.readFloat();
        this.performance1Y = in.readFloat();
        this.performance3Y = in.readFloat();
        this.performance5Y = in.readFloat();
        this.performance10Y = in.readFloat();
        this.performance20Y = in.readFloat();
        this.performance30Y = in.readFloat();
        this.performanceMax = in.readFloat();

        this.historic1D = in.readFloat();
        this.historic1W = in.readFloat();
        this.historic1M = in.readFloat();
        this.historic3M = in.readFloat();
        this.historic6M = in.readFloat();
        this.historicYTD = in.readFloat();
        this.historic1Y = in.readFloat();
        this.historic3Y = in.readFloat();
        this.historic5Y = in.readFloat();
        this.historic10Y = in.readFloat();
        this.historic20Y = in.readFloat();
        this.historic30Y = in.readFloat();
        this.historicMax = in.readFloat();

        // Each boolean travels as one byte. Any non-zero byte reads as true, which matches the 1
        // or 0 that writeToParcel stores.
        this.hasPerformance1D = in.readByte() != 0;
        this.hasPerformance1W = in.readByte() != 0;
        this.hasPerformance1M = in.readByte() != 0;
        this.hasPerformance3M = in.readByte() != 0;
        this.hasPerformance6M = in.readByte() != 0;
        this.hasPerformanceYTD = in.readByte() != 0;
        this.hasPerformance1Y = in.readByte() != 0;
        this.hasPerformance3Y = in.readByte() != 0;
        this.hasPerformance5Y = in.readByte() != 0;
        this.hasPerformance10Y = in.readByte() != 0;
        this.hasPerformance20Y = in.readByte() != 0;
        this.hasPerformance30Y = in.readByte() != 0;
        this.hasPerformanceMax = in.readByte() != 0;

        // The period highs and lows have no initializer, so a quote whose values were never set
        // writes null and reads null back here. getLow and getHigh then pass that null to
        // Util.isZero.
        this.high1W = in.readString();
        this.high1M = in.readString();
        this.high3M = in.readString();
        this.high6M = in.readString();
        this.highYTD = in.readString();
        this.high1Y = in.readString();
        this.high3Y = in.readString();
        this.high5Y = in.readString();
        this.high10Y = in.readString();
        this.high20Y = in.readString();
        this.high30Y = in.readString();
        this.highMax = in.readString();
        this.low1W = in.readString();
        this.low1M = in.readString();
        this.low3M = in.readString();
        this.low6M = in.readString();
        this.lowYTD = in.readString();
        this.low1Y = in.readString();
        this.low3Y = in.readString();
        this.low5Y = in.readString();
        this.low10Y = in.readString();
        this.low20Y = in.readString();
        this.low30Y = in.readString();
        this.lowMax = in.readString();

        // The root_ block repeats the plain block's layout, with performance, then historic, then
        // flags, then highs and lows, in the same period order. Both sides must keep that layout.
        this.root_performance1D = in.readFloat();
        this.root_performance1W = in.readFloat();
        this.root_performance1M = in.readFloat();
        this.root_performance3M = in.readFloat();
        this.root_performance6M = in.readFloat();
        this.root_performanceYTD = in.readFloat();
        this.root_performance1Y = in.readFloat();
        this.root_performance3Y = in.readFloat();
        this.root_performance5Y = in.readFloat();
        this.root_performance10Y = in.readFloat();
        this.root_performance20Y = in.readFloat();
        this.root_performance30Y = in.readFloat();
        this.root_performanceMax = in.readFloat();

        this.root_historic1D = in.readFloat();
        this.root_historic1W = in.readFloat();
        this.root_historic1M = in.readFloat();
        this.root_historic3M = in.readFloat();
        this.root_historic6M = in.readFloat();
        this.root_historicYTD = in.readFloat();
        this.root_historic1Y = in.readFloat();
        this.root_historic3Y = in.readFloat();
        this.root_historic5Y = in.readFloat();
        this.root_historic10Y = in.readFloat();
        this.root_historic20Y = in.readFloat();
        this.root_historic30Y = in.readFloat();
        this.root_historicMax = in.readFloat();

        this.root_hasPerformance1D = in.readByte() != 0;
        this.root_hasPerformance1W = in.readByte() != 0;
        this.root_hasPerformance1M = in.readByte() != 0;
        this.root_hasPerformance3M = in.readByte() != 0;
        this.root_hasPerformance6M = in.readByte() != 0;
        this.root_hasPerformanceYTD = in.readByte() != 0;
        this.root_hasPerformance1Y = in.readByte() != 0;
        this.root_hasPerformance3Y = in.readByte() != 0;
        this.root_hasPerformance5Y = in.readByte() != 0;
        this.root_hasPerformance10Y = in.readByte() != 0;
        this.root_hasPerformance20Y = in.readByte() != 0;
        this.root_hasPerformance30Y = in.readByte() != 0;
        this.root_hasPerformanceMax = in.readByte() != 0;

        this.root_high1W = in.readString();
        this.root_high1M = in.readString();
        this.root_high3M = in.readString();
        this.root_high6M = in.readString();
        this.root_highYTD = in.readString();
        this.root_high1Y = in.readString();
        this.root_high3Y = in.readString();
        this.root_high5Y = in.readString();
        this.root_high10Y = in.readString();
        this.root_high20Y = in.readString();
        this.root_high30Y = in.readString();
        this.root_highMax = in.readString();
        this.root_low1W = in.readString();
        this.root_low1M = in.readString();
        this.root_low3M = in.readString();
        this.root_low6M = in.readString();
        this.root_lowYTD = in.readString();
        this.root_low1Y = in.readString();
        this.root_low3Y = in.readString();
        this.root_low5Y = in.readString();
        this.root_low10Y = in.readString();
        this.root_low20Y = in.readString();
        this.root_low30Y = in.readString();
        this.root_lowMax = in.readString();

        // The change, percent change and last price are restored as raw floats, so getChange,
        // getChangePercent and getLast format them again with the decimals read further down.
        this.changePercentFloat = in.readFloat();
        this.changeFloat = in.readFloat();
        this.lastFloat = in.readFloat();
        // Dates travel as epoch milliseconds, with -1 standing for a null Date. For example, a
        // dateTime holding 1000 ms is written as 1000 and rebuilt as new Date(1000), while a null
        // dateTime is written as -1 and read back as null.
        long longVariableTemp = in.readLong();
        this.dateTime = longVariableTemp != -1 ? new Date(longVariableTemp) : null;

        longVariableTemp = in.readLong();
        this.bidDateTime = longVariableTemp != -1 ? new Date(longVariableTemp) : null;

        longVariableTemp = in.readLong();
        this.askDateTime = longVariableTemp != -1 ? new Date(longVariableTemp) : null;

        this.volumeFloat = in.readFloat();
        this.bid = in.readString();
        this.ask = in.readString();
        // These reads overwrite the "" defaults assigned at the top, so the sender's high, low and
        // open text wins, including a null that it wrote.
        this.high = in.readString();
        this.low = in.readString();
        this.open = in.readString();

        // Only the fundamentals already turned into display text with unit suffixes travel. The
        // raw full-value strings and the "-" defaults of the other ratio fields are not in the
        // parcel.
        this.operatingResult = in.readString();
        this.ebitda = in.readString();
        this.netIncome = in.readString();
        this.totalTurnover = in.readString();
        this.sales = in.readString();
        this.sharpeRatio1Y = in.readString();
        this.sharpeRatio3Y = in.readString();
        this.sharpeRatio5Y = in.readString();
        this.sharpeRatio10Y = in.readString();

        this.historicClose = in.readString();
        this.openInterest = in.readString();
        this.settlementPrice = in.readString();
        this.settlementDate = in.readString();
        // decimals and decimalsVolume come from the sender, so getLast, getChange and
        // getVolumeString on the copy format with the same precision as on the original.
        this.decimals = in.readInt();
        this.decimalsVolume = in.readInt();
        this.marketPhase = in.readString();
        // dateTimeIsSet travels separately from dateTime. A quote whose last date parse failed
        // keeps answering "-" from getTime, even though its earlier Date was also sent.
        this.dateTimeIsSet = in.readByte() != 0;
        this.changePercentExists = in.readByte() != 0;
    }

    /**
     * Standard Parcelable factory: createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of nulls for the platform to fill.
     */
    public static final Creator<Quote> CREATOR = new Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel in) {
            return new Quote(in);
        }

        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };

    /**
     * Returns 0 because writeToParcel puts no file descriptors into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    //region Constants
    public static final String FULL_VALUE_DEFAULT = String.valueOf(-Float.MAX_VALUE);
    //endregion

    //region Fields
    public String operatingResultFullValue = FULL_VALUE_DEFAULT;
    /**
     * FULL_VALUE_DEFAULT is the text of -Float.MAX_VALUE, which parses back to a number below
     * every other finite float. The ebitda, turnover and sales full values start as "" instead, so
     * code that parses these strings has to handle both the empty text and that sentinel.
     */
    public String ebitdaFullValue = "";
    public String netIncomeFullValue = FULL_VALUE_DEFAULT;
    public String dividendYieldTTMFullValue = FULL_VALUE_DEFAULT;
    public String peRatioTTMFullValue = FULL_VALUE_DEFAULT;
    public String netMarginTTMFullValue = FULL_VALUE_DEFAULT;
    public String totalTurnoverFullValue = "";
    public String salesFullValue = "";
    public String sharpeRatio1YFullValue = FULL_VALUE_DEFAULT;
    public String sharpeRatio5YFullValue = FULL_VALUE_DEFAULT;
    public String sharpeRatio10YFullValue = FULL_VALUE_DEFAULT;

    /**
     * Tells a real 0% change apart from no value at all. setChangePercent sets it true only after
     * a successful parse and false for empty input, and getChangePercent shows "-" while it is
     * false unless forced.
     */
    public boolean changePercentExists = false;
    /**
     * Holds the change as a percent number, for example 1.5 for one and a half percent.
     * getChangePercent divides by 100 before formatting, and the two sign tests read this field
     * rather than changeFloat.
     */
    public float changePercentFloat = 0.0f;
    public float changeFloat = 0.0f;
    /**
     * The last price feeds getLast, the metal and crypto formats, every plain and root_
     * performance value, and getChangeForDateRange. It is assigned only through setLast, which
     * also recomputes performance.
     */
    private float lastFloat = 0.0f;
    public String dateForWidget = "";
    public String timeForWidget = "";

    /**
     * Zero or a negative value counts as no volume: both getVolumeString and getCryptoVolumeString
     * then return "-".
     */
    private float volumeFloat = 0.0f;

    /**
     * bid and ask are public text, stored as given without parsing. They start as "-", while high,
     * low and open start as "".
     */
    public String bid = "-";
    public String ask = "-";
    public String high = "";
    public String low = "";
    public String open = "";
    /**
     * These strings hold display-ready text. The Context overloads scale a raw number into
     * millions or billions and add a suffix, the one-argument setters store text as given, and "-"
     * stands for no value.
     */
    private String operatingResult = "-";
    private String ebitda = "-";
    private String netIncome = "-";
    private String dividendYieldTTM = "-";
    private String peRatioTTM = "-";
    private String pbRatioMRQ = "-";
    private String netMarginTTM = "-";

    /**
     * Turnover and sales follow the same "-" convention as the fundamentals above and are filled
     * through the same million/billion scaling.
     */
    private String totalTurnover = "-";
    private String sales = "-";
    /**
     * The Sharpe and Sortino strings start as "" rather than "-". Their setters treat "" as no
     * value and store it unchanged, so callers see an empty string, not a dash.
     */
    private String sharpeRatio1W = "";
    private String sharpeRatio1M = "";
    private String sharpeRatio3M = "";
    private String sharpeRatio6M = "";
    private String sharpeRatioYTD = "";
    private String sharpeRatio1Y = "";
    private String sharpeRatio3Y = "";
    private String sharpeRatio5Y = "";
    private String sharpeRatio10Y = "";
    private String sharpeRatio20Y = "";
    private String sharpeRatio30Y = "";
    private String sharpeRatioMAX = "";
    /**
     * historicClose is the only source for both setHistoric1D and root_setHistoric1D. It has to be
     * assigned before either method runs, or the 1D reference stays at its earlier value.
     */
    public String historicClose = "";
    private String sortinoRatio1Y = "";
    private String sortinoRatio3Y = "";
    private String sortinoRatio5Y = "";
    private String sortinoRatio10Y = "";
    public String openInterest = "";
    public String settlementPrice = "";
    public String settlementDate = "";
    /**
     * decimals is read at formatting time by getLast and getChange, and at setting time by several
     * Sharpe setters. A Sharpe value stored before decimals changes therefore keeps the old
     * precision.
     */
    public int decimals = 2;
    /**
     * decimalsVolume is the number of places getVolumeString passes to the formatter. The default
     * 0 shows whole units.
     */
    public int decimalsVolume = 0;
    public String marketPhase = "";

    /**
     * delay and the widget strings are public text that nothing in this class reads or writes
     * after construction. They are not sent in the parcel.
     */
    public String delay = "";
    public String lastForWidget = "";
    /**
     * Set by the main date setters and checked by getTime.
     */
    boolean dateTimeIsSet = false;

    /**
     * Performance values are fractions of the reference price, for example 0.1 for a ten percent
     * gain, written by calculatePerformance. A missing reference gives 0 just like an unchanged
     * price, and the hasPerformance flags tell the two cases apart.
     */
    private float performance1D;
    private float performance1W;
    private float performance1M;
    private float performance3M;
    private float performance6M;
    private float performanceYTD;
    private float performance1Y;
    private float performance3Y;
    private float performance5Y;
    private float performance10Y;
    private float performance20Y;
    private float performance30Y;
    private float performanceMax;

    /**
     * Reference prices per period, filled by the setHistoric methods. A value of 0 means no
     * reference, and calculatePerformance then skips that period's division.
     */
    private float historic1D;
    private float historic1W;
    private float historic1M;
    private float historic3M;
    private float historic6M;
    private float historicYTD;
    private float historic1Y;
    private float historic3Y;
    private float historic5Y;
    private float historic10Y;
    private float historic20Y;
    private float historic30Y;
    private float historicMax;

    /**
     * calculatePerformance sets a flag to true the first time it sees a non-zero reference for
     * that period, and it never sets one back to false.
     */
    private boolean hasPerformance1D;
    private boolean hasPerformance1W;
    private boolean hasPerformance1M;
    private boolean hasPerformance3M;
    private boolean hasPerformance6M;
    private boolean hasPerformanceYTD;
    private boolean hasPerformance1Y;
    private boolean hasPerformance3Y;
    private boolean hasPerformance5Y;
    private boolean hasPerformance10Y;
    private boolean hasPerformance20Y;
    private boolean hasPerformance30Y;
    private boolean hasPerformanceMax;

    /**
     * Period highs and lows are public text read by getHigh and getLow. They have no initializer
     * and stay null until callers assign them.
     */
    public String high1W;
    public String high1M;
    public String high3M;
    public String high6M;
    public String highYTD;
    public String high1Y;
    public String high3Y;
    public String high5Y;
    public String high10Y;
    public String high20Y;
    public String high30Y;
    public String highMax;

    public String low1W;
    public String low1M;
    public String low3M;
    public String low6M;
    public String lowYTD;
    public String low1Y;
    public String low3Y;
    public String low5Y;
    public String low10Y;
    public String low20Y;
    public String low30Y;
    public String lowMax;

    /**
     * The root_ fields mirror the plain performance, historic, flag and high/low groups. They use
     * their own reference prices but the same lastFloat, and root_calculatePerformance fills them.
     */
    private float root_performance1D;
    private float root_performance1W;
    private float root_performance1M;
    private float root_performance3M;
    private float root_performance6M;
    private float root_performanceYTD;
    private float root_performance1Y;
    private float root_performance3Y;
    private float root_performance5Y;
    private float root_performance10Y;
    private float root_performance20Y;
    private float root_performance30Y;
    private float root_performanceMax;

    private float root_historic1D;
    private float root_historic1W;
    private float root_historic1M;
    private float root_historic3M;
    private float root_historic6M;
    private float root_historicYTD;
    private float root_historic1Y;
    private float root_historic3Y;
    private float root_historic5Y;
    private float root_historic10Y;
    private float root_historic20Y;
    private float root_historic30Y;
    private float root_historicMax;

    private boolean root_hasPerformance1D;
    private boolean root_hasPerformance1W;
    private boolean root_hasPerformance1M;
    private boolean root_hasPerformance3M;
    private boolean root_hasPerformance6M;
    private boolean root_hasPerformanceYTD;
    private boolean root_hasPerformance1Y;
    private boolean root_hasPerformance3Y;
    private boolean root_hasPerformance5Y;
    private boolean root_hasPerformance10Y;
    private boolean root_hasPerformance20Y;
    private boolean root_hasPerformance30Y;
    private boolean root_hasPerformanceMax;

    public String root_high1W;
    public String root_high1M;
    public String root_high3M;
    public String root_high6M;
    public String root_highYTD;
    public String root_high1Y;
    public String root_high3Y;
    public String root_high5Y;
    public String root_high10Y;
    public String root_high20Y;
    public String root_high30Y;
    public String root_highMax;

    public String root_low1W;
    public String root_low1M;
    public String root_low3M;
    public String root_low6M;
    public String root_lowYTD;
    public String root_low1Y;
    public String root_low3Y;
    public String root_low5Y;
    public String root_low10Y;
    public String root_low20Y;
    public String root_low30Y;
    public String root_lowMax;

    /**
     * dateTime may be null. getTime guards on dateTimeIsSet rather than on null, while getDate
     * hands the value straight to the formatter.
     */
    private Date dateTime;
    private Date bidDateTime;
    private Date askDateTime;
    /**
     * May stay null. getMarketDepthSizeRatio then returns 0 instead of summing.
     */
    private MarketDepth marketDepth;

    /**
     * Maps a chart value key to the array stored for it. Hashtable rejects null keys and values.
     */
    private Hashtable<String, String[]> chartValuesLowHighPerformanceHashtable;
    //endregion

    public boolean isChangeNegative() {
        // Both sign tests look at the percent change. A value of exactly 0, which includes an
        // absent or cleared percent, makes both methods return false.
        return changePercentFloat < 0;
    }

    public boolean isChangePositive() {
        return changePercentFloat > 0;
    }

    /**
     * value must not be null, because equals runs before the try. An empty string clears the
     * percent to 0 and marks it absent. A parse failure also sets 0 but leaves changePercentExists
     * as it was, so a quote that had a percent before then shows a formatted zero instead of "-".
     */
    public void setChangePercent(String value) {
        if (value.equals("")) {
            changePercentFloat = 0.0f;
            changePercentExists = false;
            return;
        }

        try {
            // trim lets padded values such as " 1.25 " parse. The result is the percent number
            // itself, stored without scaling.
            changePercentFloat = Float.valueOf(value.trim());
            changePercentExists = true;
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setChangePercent", ex);
            changePercentFloat = 0.0f;
        }
    }

    public String getChangePercent() {
        return getChangePercent(false);
    }

    /**
     * With forceNonZeroValues true the value is formatted even when absent, so a cleared percent
     * shows formatted zero rather than "-". Example: 2.5 becomes 0.025 before formatToPercent, and
     * "+" is added because 2.5 > 0. A negative value gets no prefix here, so its minus sign comes
     * from the formatter.
     */
    public String getChangePercent(boolean forceNonZeroValues) {
        if (!forceNonZeroValues && !this.changePercentExists) {
            return "-";
        }

        String changePercentSign = this.changePercentFloat > 0.0f ? "+" : "";
        String changePercentString = Formaters.formatToPercent(this.changePercentFloat / 100);
        // When Util.isZero judges the formatted text to be zero, the sign is dropped. A tiny
        // positive change that rounds to zero therefore shows without a plus.
        return Util.isZero(changePercentString) ? changePercentString :  changePercentSign + changePercentString;
    }

    public float getChangePercentFloat() {
        return changePercentFloat;
    }

    /**
     * Parses the last price, then recomputes every plain and root_ performance in one pass. On a
     * parse failure, including empty input, the previous price and performances stay. A historic
     * reference set after this call only takes effect on the next setLast or an explicit
     * calculatePerformance call.
     */
    public void setLast(String value) {
        try {
            this.lastFloat = Float.valueOf(value.trim());
            calculatePerformance();
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setLast", ex);
        }
    }

    public String getLast() {
        // Formats with the instrument's own decimals, for example 12.5 with decimals 2 goes to the
        // formatter as two places.
        return Formaters.formatToStandardNumber(this.lastFloat, this.decimals);
    }

    public String getLastForMetalMatrix() {
        // Metals use six places whatever decimals holds.
        return Formaters.formatToStandardNumber(this.lastFloat, 6);
    }

    /**
     * Picks fewer places as the price grows, so the digits shown stay roughly even. For example,
     * 523.4 falls in the 100 to 1000 band and gets 4 places, 0.0321 gets 6, and 25000 keeps the
     * default 2.
     */
    public String getLastForCryptoMatrix() {
        int decimals = 2;
        // This first branch also catches zero and negative prices, which therefore get six places.
        if (this.lastFloat < 10) {
            decimals = 6;
        }
        else if (this.lastFloat >= 10 && this.lastFloat < 100 ) {
            decimals = 5;
        }
        else if (this.lastFloat >= 100 && this.lastFloat < 1000 ) {
            decimals = 4;
        }
        else if (this.lastFloat >=1000 && this.lastFloat < 10000 ) {
            decimals = 3;
        }
        return Formaters.formatToStandardNumber(this.lastFloat, decimals);
    }

    public String getChange() {
        // Formats changeFloat with decimals and adds "+" only for a positive amount. As in
        // getChangePercent, the plus is dropped when Util.isZero judges the formatted text to be
        // zero.
        String changeSign = this.changeFloat > 0 ? "+" : "";
        String changeString = Formaters.formatToStandardNumber(this.changeFloat, this.decimals);
        return Util.isZero(changeString) ? changeString :  changeSign + changeString;
    }

    /**
     * Returns the primitive boxed as a Float, so callers can unbox it without a null check.
     */
    public Float getLastFloat() {
        return lastFloat;
    }

    /**
     * Push updates use the full date-time parser, unlike setDateTime, which takes ISO text. An
     * empty value is ignored and leaves dateTime and its flag as they were.
     */
    public void setDateTimeFromPush(String value) {
        if (value.equals("")) {
            return;
        }

        try {
            // A ten-character value carries a date only, so " 12:00:00" is appended to give the
            // full date-time parser a time part. If the parser keeps that time, getTime shows it
            // instead of "-", because getTime treats only 00:00:00 as no time.
            if (value.length() == 10) {
                value += " 12:00:00";
            }
            dateTime = Formaters.parseFullDateTimeString(value);
            dateTimeIsSet = true;
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setDateTimeFromPush", ex);
            // The assignment above happens only after a successful parse, so on failure dateTime
            // keeps its earlier value. The cleared flag makes getTime return "-", but getDate does
            // not check the flag.
            dateTimeIsSet = false;
        }
    }

    /**
     * Sets dateTime from ISO text and marks it as set. An empty value returns early and keeps both
     * the earlier Date and the flag.
     */
    public void setDateTime(String value) {
        if (value.equals("")) {
            return;
        }

        try {
            dateTime = Formaters.parseISODateTimeString(value);
            dateTimeIsSet = true;
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setDateTime", ex);
            dateTimeIsSet = false;
        }
    }

    /**
     * Bid and ask dates keep no flag. An empty value is ignored, and a failed parse is logged and
     * leaves the earlier Date, or null.
     */
    public void setBidDateTime(String value) {
        if (value.equals("")) {
            return;
        }

        try {
            bidDateTime = Formaters.parseISODateTimeString(value);
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setBidDateTime", ex);
        }
    }

    /**
     * Same as setBidDateTime but with the push parser, and without the date-only padding that
     * setDateTimeFromPush applies.
     */
    public void setBidDateTimeFromPush(String value) {
        if (value.equals("")) {
            return;
        }

        try {
            bidDateTime = Formaters.parseFullDateTimeString(value);
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setBidDateTimeFromPush", ex);
        }
    }

    /**
     * The ISO-text counterpart for the ask side. The result is read by getAskTime.
     */
    public void setAskDateTime(String value) {
        if (value.equals("")) {
            return;
        }

        try {
            askDateTime = Formaters.parseISODateTimeString(value);
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setAskDateTime", ex);
        }
    }

    /**
     * The push counterpart for the ask side, using the full date-time parser.
     */
    public void setAskDateTimeFromPush(String value) {
        if (value.equals("")) {
            return;
        }

        try {
            askDateTime = Formaters.parseFullDateTimeString(value);
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setAskDateTimeFromPush", ex);
        }
    }

    /**
     * Unlike getAskTime, there is no null guard here. Any exception from formatting is
     * logged and shown as "-".
     */
    public String getBidTime() {
        try {
            return Formaters.formatToTimeString(bidDateTime);
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " getBidTime", ex);
            return "-";
        }
    }

    /**
     * The guard checks askDateTime itself, so the ask time shows "-" only when no ask date was
     * parsed.
     */
    public String getAskTime() {
        if (askDateTime == null) {
            return "-";
        }

        try {
            return Formaters.formatToTimeString(askDateTime);
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " getAskTime", ex);
            return "-";
        }
    }

    /**
     * Returns "-" when no date was parsed, or when the parsed moment is exactly 00:00:00 in the
     * default time zone used by GregorianCalendar.getInstance, which the code treats as a date
     * without a time. For example, a value parsed to 00:00:00 local time shows "-", while 00:00:01
     * is formatted.
     */
    public String getTime() {
        if (!dateTimeIsSet) {
            return "-";
        }

        try {
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(dateTime);
            // All three of hour, minute and second must be zero. Milliseconds are not checked, so
            // 00:00:00.500 still counts as midnight.
            if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0) {
                return "-";
            }
            return Formaters.formatToTimeString(dateTime);
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " getTime", ex);
            return "-";
        }
    }

    /**
     * Has no flag or null check: dateTime goes to formatToShortDateString as it is, and any
     * exception is logged and turned into "-".
     */
    public String getDate() {
        try {
            return Formaters.formatToShortDateString(dateTime);
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " getDate", ex);
            return "-";
        }
    }

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Only "-" maps to 0. An empty or unparseable value throws inside Float.valueOf, is logged,
     * and leaves changeFloat unchanged. A null value throws from equals before the try.
     */
    public void setChange(String value) {
        if (value.equals("-")) {
            changeFloat = 0.0f;
        }
        else {
            try {
                changeFloat = Float.valueOf(value.trim());
            }
            catch (Exception ex) {
                TTHandledException.action(getClass().getName() + " setChange", ex);
            }
        }
    }

    /**
     * Parses the raw volume. A parse failure, including empty input, is logged and keeps the
     * earlier volume.
     */
    public void setVolumeFloat(String value) {
        try {
            volumeFloat = Float.valueOf(value.trim());
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setVolumeFloat", ex);
        }
    }

    /**
     * Only a positive volume is formatted, with decimalsVolume places. Zero or below and any
     * formatter exception all give "-".
     */
    public String getVolumeString() {
        if (this.volumeFloat > 0) {
            try {
                return Formaters.formatToStandardNumber(volumeFloat, this.decimalsVolume);
            }
            catch (Exception ex) {
                TTHandledException.action(getClass().getName() + " getVolumeString", ex);
                return "-";
            }
        }
        return "-";
    }

    /**
     * Crypto volumes go through parseAndFormatCryptoVolume, which needs a Context. Exceptions are
     * logged under the getVolumeString tag, the same tag the plain getter uses.
     */
    public String getCryptoVolumeString (Context context) {
        if (this.volumeFloat > 0) {
            try {
                return Formaters.parseAndFormatCryptoVolume(volumeFloat, context);
            }
            catch (Exception ex) {
                TTHandledException.action(getClass().getName() + " getVolumeString", ex);
                return "-";
            }
        }
        return "-";
    }

    public float getVolumeFloat() {
        return volumeFloat;
    }


    /**
     * String.valueOf gives Java float text rather than locale formatting. For example, 1500
     * becomes "1500.0" and 15,000,000 becomes "1.5E7", and zero stays "0.0" instead of "-".
     */
    public String getVolumeSortingString() {
        return String.valueOf(volumeFloat);
    }

    public void setMarketDepth(MarketDepth depth) {
        // Stores the reference as given, so later changes to the passed object show up in
        // getMarketDepthSizeRatio.
        marketDepth = depth;
    }

    public MarketDepth getMarketDepth() {
        return marketDepth;
    }

    @Override
    public String toString() {
        // The empty strings add no separators, so each label follows the previous value directly.
        // For example, high "10", open "9", low "8" and last 9.5 with decimals 2 give "Quote -
        // high: 10open: 9low: 8last: " followed by getLast's text.
        return "Quote - high: " + high + "" + "open: " + open + "" + "low: " + low + "" + "last: " + getLast();
    }

    public String getOperatingResult() {
        return operatingResult;
    }

    /**
     * Turns a raw amount into millions, or billions above 1000 million, with a localized suffix.
     * For example, "2500000000" becomes 2500 million, which is over 1000, so 2.5 goes to the
     * formatter with two places and the billion suffix is added. A parse failure is logged and
     * keeps the earlier text.
     */
    public void setOperatingResult(Context context, String operatingResult) {

        // A dash has no case, so this compare works like equals. The dash is stored as it is, and
        // a null argument throws here, outside the try.
        if (operatingResult.compareToIgnoreCase("-") == 0) {
            this.operatingResult = (operatingResult);
            return;
        }

        try {
            float value = Float.parseFloat(operatingResult);
            String unit = context.getString(R.string.tt_million_suffix);
            value = value / 1000000f;

            // The test is strictly greater, so exactly 1,000,000,000 stays as 1000 million.
            // Negative amounts never pass it, so -5,000,000,000 shows as -5000 million.
            if (value > 1000f) {
                value = value / 1000f;
                unit = context.getString(R.string.tt_billion_suffix);
            }
            this.operatingResult = Formaters.formatToStandardNumber(value, 2) + " " + unit;

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setOperatingResult", ex);
        }
    }

    /**
     * Stores the text unchanged, with no dash check or scaling, for callers that already hold
     * formatted text.
     */
    public void setOperatingResult(String operatingResult) {
        this.operatingResult = operatingResult;
    }

    public String getEbitda() {
        return ebitda;
    }

    /**
     * Same scaling as setOperatingResult. The int literals are promoted to float because value is
     * a float, so the division gives the same result, for example 1.2e9 becomes 1.2 billion.
     */
    public void setEbitda(Context context, String ebitda) {
        if (ebitda.compareToIgnoreCase("-") == 0) {
            this.ebitda = ebitda;
            return;
        }
        try {
            float value = Float.parseFloat(ebitda);
            String unit = context.getString(R.string.tt_million_suffix);
            value = value / 1000000;
            if (value > 1000) {
                value = value / 1000;
                unit = context.getString(R.string.tt_billion_suffix);
            }

            this.ebitda = Formaters.formatToStandardNumber(value, 2) + " " + unit;

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setEbitda", ex);
        }
    }

    /**
     * Stores the text as given. Unlike the Context overload, null is accepted here.
     */
    public void setEbitda(String ebitda) {
        this.ebitda = ebitda;
    }

    public String getTotalTurnover() {
        return totalTurnover;
    }

    /**
     * Same scaling as setOperatingResult, written with if/else instead of an early return. For
     * example, 850,000,000 becomes 850 million and stays below the billion threshold.
     */
    public void setTotalTurnover(Context context, String totalTurnover) {
        if (totalTurnover.compareToIgnoreCase("-") == 0) {
            this.totalTurnover = totalTurnover;
        }
        else {
            try {
                float value = Float.parseFloat(totalTurnover);

                String unit = context.getString(R.string.tt_million_suffix);
                value = value / 1000000f;
                if (value > 1000f) {
                    value = value / 1000f;
                    unit = context.getString(R.string.tt_billion_suffix);
                }

                this.totalTurnover = Formaters.formatToStandardNumber(value, 2) + " " + unit;
            } catch (Exception ex) {
                TTHandledException.action(getClass().getName() + " setTotalTurnover", ex);
            }
        }
    }

    /**
     * Stores the text as given, with no scaling.
     */
    public void setTotalTurnover(String totalTurnover) {
        this.totalTurnover = totalTurnover;
    }

    public String getNetIncome() {
        return netIncome;
    }

    /**
     * Same million/billion scaling. Losses below zero stay in millions because of the greater-than
     * test.
     */
    public void setNetIncome(Context context, String netIncome) {
        if (netIncome.compareToIgnoreCase("-") == 0) {
            this.netIncome = netIncome;
            return;
        }
        try {
            float value = Float.parseFloat(netIncome);
            String unit = context.getString(R.string.tt_million_suffix);
            value = value / 1000000;
            if (value > 1000) {
                value = value / 1000;
                unit = context.getString(R.string.tt_billion_suffix);
            }

            this.netIncome = Formaters.formatToStandardNumber(value, 2) + " " + unit;

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setNetIncome", ex);
        }
    }

    /**
     * Stores the text as given.
     */
    public void setNetIncome(String netIncome) {
        this.netIncome = netIncome;
    }

    public String getSales() {
        return sales;
    }

    /**
     * Same million/billion scaling as the other fundamentals. A parse failure keeps the earlier
     * sales text.
     */
    public void setSales(Context context, String sales) {
        if (sales.compareToIgnoreCase("-") == 0) {
            this.sales = sales;
            return;
        }
        try {
            float value = Float.parseFloat(sales);
            String unit = context.getString(R.string.tt_million_suffix);
            value = value / 1000000;
            if (value > 1000) {
                value = value / 1000;
                unit = context.getString(R.string.tt_billion_suffix);
            }

            this.sales = Formaters.formatToStandardNumber(value, 2) + " " + unit;

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSales", ex);
        }
    }

    /**
     * Stores the text as given.
     */
    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getSharpeRatio1W() {
        return sharpeRatio1W;
    }

    /**
     * An empty string is kept as no value. Any other text is parsed and formatted with the current
     * decimals, so decimals must already hold the instrument's precision. A parse failure is
     * logged and keeps the earlier text.
     */
    public void setSharpeRatio1W(String sharpeRatio1W) {
        if (sharpeRatio1W.compareToIgnoreCase("") == 0) {
            this.sharpeRatio1W = sharpeRatio1W;
            return;
        }
        try {
            float value = Float.parseFloat(sharpeRatio1W);
            this.sharpeRatio1W = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio1W", ex);
        }
    }

    public String getSharpeRatio1M() {
        return sharpeRatio1M;
    }

    /**
     * Same as the 1W setter: "" kept, other text formatted with decimals.
     */
    public void setSharpeRatio1M(String sharpeRatio1M) {
        if (sharpeRatio1M.compareToIgnoreCase("") == 0) {
            this.sharpeRatio1M = sharpeRatio1M;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio1M);
            this.sharpeRatio1M = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio1M", ex);
        }
    }

    public String getSharpeRatio3M() {
        return sharpeRatio3M;
    }

    /**
     * Same pattern for 3M, formatted with decimals.
     */
    public void setSharpeRatio3M(String sharpeRatio3M) {

        if (sharpeRatio3M.compareToIgnoreCase("") == 0) {
            this.sharpeRatio3M = sharpeRatio3M;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio3M);
            this.sharpeRatio3M = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio3M", ex);
        }
    }

    public String getSharpeRatio6M() {
        return sharpeRatio6M;
    }

    /**
     * Same pattern for 6M, formatted with decimals.
     */
    public void setSharpeRatio6M(String sharpeRatio6M) {
        if (sharpeRatio6M.compareToIgnoreCase("") == 0) {
            this.sharpeRatio6M = sharpeRatio6M;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio6M);
            this.sharpeRatio6M = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio6M", ex);
        }
    }

    public String getSharpeRatioYTD() {
        return sharpeRatioYTD;
    }

    /**
     * Same pattern for YTD, formatted with decimals.
     */
    public void setSharpeRatioYTD(String sharpeRatioYTD) {
        if (sharpeRatioYTD.compareToIgnoreCase("") == 0) {
            this.sharpeRatioYTD = sharpeRatioYTD;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatioYTD);
            this.sharpeRatioYTD = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatioYTD", ex);
        }
    }

    public String getSharpeRatio1Y() {
        return sharpeRatio1Y;
    }

    /**
     * The 1Y ratio uses a fixed 4 places regardless of decimals. For example, "0.87654" is
     * formatted to four places.
     */
    public void setSharpeRatio1Y(String sharpeRatio1Y) {
        if (sharpeRatio1Y.compareToIgnoreCase("") == 0) {
            this.sharpeRatio1Y = sharpeRatio1Y;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio1Y);
            this.sharpeRatio1Y = Formaters.formatToStandardNumber(value, 4);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio1Y", ex);
        }
    }

    /**
     * Stores already formatted text without parsing, bypassing the four-place formatting. A null
     * stored here later makes getSharpeRatioHash throw.
     */
    public void setSharpeRatio1YFormatted(String sharpeRatio1Y) {
        this.sharpeRatio1Y = sharpeRatio1Y;
    }

    public String getSharpeRatio3Y() {
        return sharpeRatio3Y;
    }

    /**
     * The 3Y ratio also uses a fixed 4 places.
     */
    public void setSharpeRatio3Y(String sharpeRatio3Y) {
        if (sharpeRatio3Y.compareToIgnoreCase("") == 0) {
            this.sharpeRatio3Y = sharpeRatio3Y;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio3Y);
            this.sharpeRatio3Y = Formaters.formatToStandardNumber(value, 4);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio3Y", ex);
        }
    }

    public String getSharpeRatio5Y() {
        return sharpeRatio5Y;
    }

    /**
     * The 5Y ratio uses 4 places as well.
     */
    public void setSharpeRatio5Y(String sharpeRatio5Y) {
        if (sharpeRatio5Y.compareToIgnoreCase("") == 0) {
            this.sharpeRatio5Y = sharpeRatio5Y;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio5Y);
            this.sharpeRatio5Y = Formaters.formatToStandardNumber(value, 4);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio5Y", ex);
        }
    }

    /**
     * Stores formatted text as given. The same null caution applies as for the 1Y variant.
     */
    public void setSharpeRatio5YFormatted(String sharpeRatio5Y) {
        this.sharpeRatio5Y = sharpeRatio5Y;
    }

    public String getSharpeRatio10Y() {
        return sharpeRatio10Y;
    }

    /**
     * Unlike 1Y, 3Y and 5Y, the 10Y ratio is formatted with decimals rather than 4 places.
     */
    public void setSharpeRatio10Y(String sharpeRatio10Y) {
        if (sharpeRatio10Y.compareToIgnoreCase("") == 0) {
            this.sharpeRatio10Y = sharpeRatio10Y;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio10Y);
            this.sharpeRatio10Y = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio10Y", ex);
        }
    }

    /**
     * Stores formatted text as given.
     */
    public void setSharpeRatio10YFormatted(String sharpeRatio10Y) {
        this.sharpeRatio10Y = sharpeRatio10Y;
    }

    public String getSharpeRatio20Y() {
        return sharpeRatio20Y;
    }

    /**
     * The 20Y, 30Y and MAX ratios are formatted with decimals.
     */
    public void setSharpeRatio20Y(String sharpeRatio20Y) {
        if (sharpeRatio20Y.compareToIgnoreCase("") == 0) {
            this.sharpeRatio20Y = sharpeRatio20Y;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio20Y);
            this.sharpeRatio20Y = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio20Y", ex);
        }
    }

    public String getSharpeRatio30Y() {
        return sharpeRatio30Y;
    }

    public void setSharpeRatio30Y(String sharpeRatio30Y) {
        if (sharpeRatio30Y.compareToIgnoreCase("") == 0) {
            this.sharpeRatio30Y = sharpeRatio30Y;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatio30Y);
            this.sharpeRatio30Y = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatio30Y", ex);
        }
    }

    public String getSharpeRatioMAX() {
        return sharpeRatioMAX;
    }

    public void setSharpeRatioMAX(String sharpeRatioMAX) {
        if (sharpeRatioMAX.compareToIgnoreCase("") == 0) {
            this.sharpeRatioMAX = sharpeRatioMAX;
            return;
        }

        try {
            float value = Float.parseFloat(sharpeRatioMAX);
            this.sharpeRatioMAX = Formaters.formatToStandardNumber(value, this.decimals);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setSharpeRatioMAX", ex);
        }
    }

    public String getSortinoRatio1Y() {
        return sortinoRatio1Y;
    }

    /**
     * Sortino ratios use a fixed 4 places. Their log tags carry the field name without "set".
     */
    public void setSortinoRatio1Y(String sortinoRatio1Y) {

        if (sortinoRatio1Y.compareToIgnoreCase("") == 0) {
            this.sortinoRatio1Y = sortinoRatio1Y;
            return;
        }

        try {
            float value = Float.parseFloat(sortinoRatio1Y);
            this.sortinoRatio1Y = Formaters.formatToStandardNumber(value, 4);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " sortinoRatio1Y", ex);
        }
    }

    public String getSortinoRatio3Y() {
        return sortinoRatio3Y;
    }

    /**
     * Same four-place pattern for 3Y.
     */
    public void setSortinoRatio3Y(String sortinoRatio3Y) {

        if (sortinoRatio3Y.compareToIgnoreCase("") == 0) {
            this.sortinoRatio3Y = sortinoRatio3Y;
            return;
        }

        try {
            float value = Float.parseFloat(sortinoRatio3Y);
            this.sortinoRatio3Y = Formaters.formatToStandardNumber(value, 4);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " sortinoRatio3Y", ex);
        }
    }

    public String getSortinoRatio5Y() {
        return sortinoRatio5Y;
    }

    /**
     * Same four-place pattern for 5Y.
     */
    public void setSortinoRatio5Y(String sortinoRatio5Y) {

        if (sortinoRatio5Y.compareToIgnoreCase("") == 0) {
            this.sortinoRatio5Y = sortinoRatio5Y;
            return;
        }

        try {
            float value = Float.parseFloat(sortinoRatio5Y);
            this.sortinoRatio5Y = Formaters.formatToStandardNumber(value, 4);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " sortinoRatio5Y", ex);
        }
    }

    public String getSortinoRatio10Y() {
        return sortinoRatio10Y;
    }

    /**
     * Same four-place pattern for 10Y.
     */
    public void setSortinoRatio10Y(String sortinoRatio10Y) {

        if (sortinoRatio10Y.compareToIgnoreCase("") == 0) {
            this.sortinoRatio10Y = sortinoRatio10Y;
            return;
        }

        try {
            float value = Float.parseFloat(sortinoRatio10Y);
            this.sortinoRatio10Y = Formaters.formatToStandardNumber(value, 4);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " sortinoRatio10Y", ex);
        }
    }


    /**
     * Builds a new table on each call, keyed by lower-case period labels. Hashtable rejects null
     * values, so a null stored through one of the Formatted setters makes this throw
     * NullPointerException.
     */
    public Hashtable<String, String> getSharpeRatioHash() {
        Hashtable<String, String> hash = new Hashtable<>();
        hash.put("1w", sharpeRatio1W);
        hash.put("1m", sharpeRatio1M);
        hash.put("3m", sharpeRatio3M);
        hash.put("6m", sharpeRatio6M);
        hash.put("ytd", sharpeRatioYTD);
        hash.put("1y", sharpeRatio1Y);
        hash.put("3y", sharpeRatio3Y);
        hash.put("5y", sharpeRatio5Y);
        hash.put("10y", sharpeRatio10Y);
        hash.put("20y", sharpeRatio20Y);
        hash.put("30y", sharpeRatio30Y);
        // Both "100y" and "max" map to the MAX ratio, so a lookup under either key returns the
        // same text.
        hash.put("100y", sharpeRatioMAX);
        hash.put("max", sharpeRatioMAX);
        return hash;
    }

    public String getDividendYieldTTM() {
        // Adds a percent sign to a stored number and leaves the dash alone. For example, stored
        // "3.25" shows "3.25%".
        return dividendYieldTTM.compareToIgnoreCase("-") == 0 ? dividendYieldTTM : dividendYieldTTM + "%";
    }

    /**
     * Returns the stored text without the percent sign, for example "3.25" or "-".
     */
    public String getDividendYieldTTMValue() {return dividendYieldTTM;}

    /**
     * Parses and reformats to two places. The dash is kept, and a parse failure is logged and
     * keeps the earlier text.
     */
    public void setDividendYieldTTM(String dividendYieldTTM) {
        if (dividendYieldTTM.compareToIgnoreCase("-") == 0) {
            this.dividendYieldTTM = dividendYieldTTM;
            return;
        }

        try {
            float value = Float.parseFloat(dividendYieldTTM);

            this.dividendYieldTTM = Formaters.formatToStandardNumber(value, 2);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setDividendYieldTTM", ex);
        }
    }

    /**
     * Stores the text as given. getDividendYieldTTM still adds "%" unless the text is "-".
     */
    public void setDividendYieldTTMFormatted(String dividendYieldTTM) {
        this.dividendYieldTTM = dividendYieldTTM;
    }

    public String getPERatioTTM() {
        return peRatioTTM;

    }

    /**
     * Two places, with the dash kept. Unlike the dividend getter, getPERatioTTM adds no suffix.
     */
    public void setPERatioTTM(String peRatioTTM) {
        if (peRatioTTM.compareToIgnoreCase("-") == 0) {
            this.peRatioTTM = peRatioTTM;
            return;
        }

        try {
            float value = Float.parseFloat(peRatioTTM);
            this.peRatioTTM = Formaters.formatToStandardNumber(value, 2);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setPERatioTTM", ex);
        }
    }

    public void setPeRatioTTMFormatted(String peRatioTTM) {
        this.peRatioTTM = peRatioTTM;
    }

    public String getPBRatioMRQ() {
        return pbRatioMRQ;
    }

    /**
     * Same two-place pattern for price-to-book, with the dash kept.
     */
    public void setPBRatioMRQ(String pbRatioMRQ) {

        if (pbRatioMRQ.compareToIgnoreCase("-") == 0) {
            this.pbRatioMRQ = pbRatioMRQ;
            return;
        }

        try {
            float value = Float.parseFloat(pbRatioMRQ);
            this.pbRatioMRQ = Formaters.formatToStandardNumber(value, 2);

        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setPBRatioMRQ", ex);
        }

    }

    public void setPBRatioMRQFormatted(String pbRatioMRQ) {
        this.pbRatioMRQ = pbRatioMRQ;
    }

    public String getNetMarginTTM() {
        // Adds "%" to a stored number, for example "12.40" becomes "12.40%". The dash comes back
        // as "-".
        return netMarginTTM.compareToIgnoreCase("-") == 0 ? "-" : netMarginTTM + "%";
    }

    public String getNetMarginTTMValue() {return netMarginTTM;}

    /**
     * Two places, with the dash kept. Stored without the percent sign, which getNetMarginTTM adds.
     */
    public void setNetMarginTTM(String netMarginTTM) {
        if (netMarginTTM.compareToIgnoreCase("-") == 0) {
            this.netMarginTTM = netMarginTTM;
            return;
        }

        try {
            float value = Float.parseFloat(netMarginTTM);
            this.netMarginTTM = Formaters.formatToStandardNumber(value, 2);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setNetMarginTTM", ex);
        }
    }

    public void setNetMarginTTMFormated(String netMarginTTM) {
        this.netMarginTTM = netMarginTTM;
    }

    /**
     * Returns total bid size divided by total ask size, read from the second element of each depth
     * pair. For example, asks 100 and 200 with bids 150 give 150 / 300 = 0.5. A null depth, or any
     * size that fails to parse, including a null, gives 0.
     */
    public float getMarketDepthSizeRatio() {
        if (marketDepth == null) {
            return 0.0f;
        }

        float sumAsks = 0.0f;
        float sumBids = 0.0f;

        try
        {
            for(Pair<String, String> marketDepthItem : marketDepth.getAsks()) {
                sumAsks += Float.parseFloat(marketDepthItem.second);
            }

            for(Pair<String, String> marketDepthItem : marketDepth.getBids()) {
                sumBids += Float.parseFloat(marketDepthItem.second);
            }
        }
        catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " getMarketDepthSizeRatio", ex);
            return 0f;
        }

        // With no ask size the divisor becomes 1, so the ratio equals the bid total instead of
        // infinity. For example, bids 150 with no asks return 150.
        if (sumAsks == 0) {
            sumAsks = 1.0f;
        }
        return sumBids / sumAsks;
    }

    /**
     * Takes the 1D reference from historicClose rather than from a parameter. An empty or
     * unparseable historicClose is logged and keeps the earlier reference, which is 0 by default,
     * so 1D performance then stays absent.
     */
    public void setHistoric1D() {
        try {
            this.historic1D = Float.valueOf(this.historicClose);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric1D", ex);
        }
    }

    /**
     * Each period setter parses one reference price. A null or unparseable value is logged and
     * leaves the reference as it was.
     */
    public void setHistoric1W(String value) {
        try {
            this.historic1W = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric1W", ex);
        }
    }

    public void setHistoric1M(String value) {
        try {
            this.historic1M = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric1M", ex);
        }
    }

    public void setHistoric3M(String value) {
        try {
            this.historic3M = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric3M", ex);
        }
    }

    public void setHistoric6M(String value) {
        try {
            this.historic6M = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric6M", ex);
        }
    }

    public void setHistoricYTD(String value) {
        try {
            this.historicYTD = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoricYTD", ex);
        }
    }

    public void setHistoric1Y(String value) {
        try {
            this.historic1Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric1Y", ex);
        }
    }

    public void setHistoric3Y(String value) {
        try {
            this.historic3Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric3Y", ex);
        }
    }

    public void setHistoric5Y(String value) {
        try {
            this.historic5Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric5Y", ex);
        }
    }

    public void setHistoric10Y(String value) {
        try {
            this.historic10Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric10Y", ex);
        }
    }

    public void setHistoric20Y(String value) {
        try {
            this.historic20Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric20Y", ex);
        }
    }

    public void setHistoric30Y(String value) {
        try {
            this.historic30Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric30Y", ex);
        }
    }

    public void setHistoricMax(String value) {
        try {
            this.historicMax = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoricMax", ex);
        }
    }

    /**
     * Computes each period's performance as (last minus reference) divided by the absolute
     * reference. For example, last 110 against historic1Y 100 gives 0.1. It must run after the
     * references and the last price are set, and setLast calls it automatically.
     */
    public void calculatePerformance() {
        if (this.historic1D != 0) {
            // Dividing by the absolute value keeps the direction of the move when the reference is
            // negative. From -50 to -40 gives 10 / 50 = 0.2, a rise, while dividing by -50 would
            // give -0.2.
            this.performance1D = (this.lastFloat - this.historic1D) / Math.abs(this.historic1D);
            this.hasPerformance1D = true;
        } else {
            this.performance1D = 0;
        }

        if (this.historic1W != 0) {
            this.performance1W = (this.lastFloat - this.historic1W) / Math.abs(this.historic1W);
            this.hasPerformance1W = true;
        } else {
            this.performance1W = 0;
        }

        if (this.historic1M != 0) {
            this.performance1M = (this.lastFloat - this.historic1M) / Math.abs(this.historic1M);
            this.hasPerformance1M = true;
        } else {
            this.performance1M = 0;
        }

        if (this.historic3M != 0) {
            this.performance3M = (this.lastFloat - this.historic3M) / Math.abs(this.historic3M);
            this.hasPerformance3M = true;
        } else {
            this.performance3M = 0;
        }

        if (this.historic6M != 0) {
            this.performance6M = (this.lastFloat - this.historic6M) / Math.abs(this.historic6M);
            this.hasPerformance6M = true;
        } else {
            this.performance6M = 0;
        }

        if (this.historicYTD != 0) {
            this.performanceYTD = (this.lastFloat - this.historicYTD) / Math.abs(this.historicYTD);
            this.hasPerformanceYTD = true;
        } else {
            this.performanceYTD = 0;
        }

        if (this.historic1Y != 0) {
            this.performance1Y = (this.lastFloat - this.historic1Y) / Math.abs(this.historic1Y);
            this.hasPerformance1Y = true;
        } else {
            this.performance1Y = 0;
        }

        if (this.historic3Y != 0) {
            this.performance3Y = (this.lastFloat - this.historic3Y) / Math.abs(this.historic3Y);
            this.hasPerformance3Y = true;
        } else {
            this.performance3Y = 0;
        }

        if (this.historic5Y != 0) {
            this.performance5Y = (this.lastFloat - this.historic5Y) / Math.abs(this.historic5Y);
            this.hasPerformance5Y = true;
        } else {
            this.performance5Y = 0;
        }

        if (this.historic10Y != 0) {
            this.performance10Y = (this.lastFloat - this.historic10Y) / Math.abs(this.historic10Y);
            this.hasPerformance10Y = true;
        } else {
            this.performance10Y = 0;
        }

        if (this.historic20Y != 0) {
            this.performance20Y = (this.lastFloat - this.historic20Y) / Math.abs(this.historic20Y);
            this.hasPerformance20Y = true;
        } else {
            this.performance20Y = 0;
        }

        if (this.historic30Y != 0) {
            this.performance30Y = (this.lastFloat - this.historic30Y) / Math.abs(this.historic30Y);
            this.hasPerformance30Y = true;
        } else {
            this.performance30Y = 0;
        }

        if (this.historicMax != 0) {
            this.performanceMax = (this.lastFloat - this.historicMax) / Math.abs(this.historicMax);
            this.hasPerformanceMax = true;
        } else {
            this.performanceMax = 0;
        }

        // The root_ set is recomputed with the same lastFloat, so one setLast call keeps both
        // groups in step.
        root_calculatePerformance();
    }

    /**
     * Adds "+" for a positive fraction and formats it as a percent. Because the value is already a
     * fraction, for example 0.1, it is not divided by 100 as getChangePercent does. An unknown
     * label gives 0 with no sign.
     */
    public String getPerformanceString(String performanceLabel) {
        String performanceSign = "";
        float value = getPerformance(performanceLabel);
        if (value > 0) {
            performanceSign = "+";
        }
        return performanceSign + Formaters.formatToPercent(value);
    }

    /**
     * An unknown or differently cased label, such as "1D", returns false.
     */
    public boolean getPerformanceExists(String performanceLabel) {
        if (performanceLabel.equals("1d")) {
            return this.hasPerformance1D;
        }
        if (performanceLabel.equals("1w")) {
            return this.hasPerformance1W;
        }
        if (performanceLabel.equals("1m")) {
            return this.hasPerformance1M;
        }
        if (performanceLabel.equals("3m")) {
            return this.hasPerformance3M;
        }
        if (performanceLabel.equals("6m")) {
            return this.hasPerformance6M;
        }
        if (performanceLabel.equals("ytd")) {
            return this.hasPerformanceYTD;
        }
        if (performanceLabel.equals("1y")) {
            return this.hasPerformance1Y;
        }
        if (performanceLabel.equals("3y")) {
            return this.hasPerformance3Y;
        }
        if (performanceLabel.equals("5y")) {
            return this.hasPerformance5Y;
        }
        if (performanceLabel.equals("10y")) {
            return this.hasPerformance10Y;
        }
        if (performanceLabel.equals("20y")) {
            return this.hasPerformance20Y;
        }
        if (performanceLabel.equals("30y")) {
            return this.hasPerformance30Y;
        }
        if (performanceLabel.equals("max")) {
            return this.hasPerformanceMax;
        }
        return false;
    }

    /**
     * An unknown label returns 0, which looks the same as no change. Check getPerformanceExists to
     * tell them apart.
     */
    public float getPerformance(String performanceLabel) {
        if (performanceLabel.equals("1d")) {
            return this.performance1D;
        }
        if (performanceLabel.equals("1w")) {
            return this.performance1W;
        }
        if (performanceLabel.equals("1m")) {
            return this.performance1M;
        }
        if (performanceLabel.equals("3m")) {
            return this.performance3M;
        }
        if (performanceLabel.equals("6m")) {
            return this.performance6M;
        }
        if (performanceLabel.equals("ytd")) {
            return this.performanceYTD;
        }
        if (performanceLabel.equals("1y")) {
            return this.performance1Y;
        }
        if (performanceLabel.equals("3y")) {
            return this.performance3Y;
        }
        if (performanceLabel.equals("5y")) {
            return this.performance5Y;
        }
        if (performanceLabel.equals("10y")) {
            return this.performance10Y;
        }
        if (performanceLabel.equals("20y")) {
            return this.performance20Y;
        }
        if (performanceLabel.equals("30y")) {
            return this.performance30Y;
        }
        if (performanceLabel.equals("max")) {
            return this.performanceMax;
        }
        return 0;
    }

    /**
     * Returns the absolute change, not a fraction, as Java float text. For example, last 110 and
     * historic1Y 100 give "10.0". A zero reference makes the result equal the last price. An
     * unknown label gives "-", and a null label throws from the switch.
     */
    public String getChangeForDateRange(String dateRange) {
        float referenceValue;
        switch (dateRange) {
            case "1d":
                referenceValue = this.historic1D;
                break;
            case "1w":
                referenceValue = this.historic1W;
                break;
            case "1m":
                referenceValue = this.historic1M;
                break;
            case "3m":
                referenceValue = this.historic3M;
                break;
            case "6m":
                referenceValue = this.historic6M;
                break;
            case "ytd":
                referenceValue = this.historicYTD;
                break;
            case "1y":
                referenceValue = this.historic1Y;
                break;
            case "3y":
                referenceValue = this.historic3Y;
                break;
            case "5y":
                referenceValue = this.historic5Y;
                break;
            case "10y":
                referenceValue = this.historic10Y;
                break;
            case "20y":
                referenceValue = this.historic20Y;
                break;
            case "30y":
                referenceValue = this.historic30Y;
                break;
            case "max":
                referenceValue = this.historicMax;
                break;
            default:
                return "-";
        }
        return String.valueOf(this.lastFloat - referenceValue);
    }

    /**
     * Picks the low for the period, starting from "-". For 1m through 30y, a value that
     * Util.isZero judges zero is replaced by lowMax. 1d, 1w and max do not fall back. A final zero
     * check turns the remaining zeros into "-".
     */
    public String getLow(String performanceLabel) {
        String lowVal = "-";
        if (performanceLabel.equals("1d")) {
            lowVal = this.low;
        }
        if (performanceLabel.equals("1w")) {
            lowVal = this.low1W;
        }
        if (performanceLabel.equals("1m")) {
            lowVal = this.low1M;
        }
        if (performanceLabel.equals("3m")) {
            lowVal = this.low3M;
        }
        if (performanceLabel.equals("6m")) {
            lowVal = this.low6M;
        }
        if (performanceLabel.equals("ytd")) {
            lowVal = this.lowYTD;
        }
        if (performanceLabel.equals("1y")) {
            lowVal = this.low1Y;
        }
        if (performanceLabel.equals("3y")) {
            lowVal = this.low3Y;
        }
        if (performanceLabel.equals("5y")) {
            lowVal = this.low5Y;
        }
        if (performanceLabel.equals("10y")) {
            lowVal = this.low10Y;
        }
        if (performanceLabel.equals("20y")) {
            lowVal = this.low20Y;
        }
        if (performanceLabel.equals("30y")) {
            lowVal = this.low30Y;
        }
        if (performanceLabel.equals("max")) {
            lowVal = this.lowMax;
        }

        // The fallback lists 1m to 30y explicitly. A new period label has to be added here to use
        // lowMax as well.
        if ( (performanceLabel.equals("1m") ||
                performanceLabel.equals("3m") ||
                performanceLabel.equals("6m") ||
                performanceLabel.equals("ytd") ||
                performanceLabel.equals("1y") ||
                performanceLabel.equals("3y") ||
                performanceLabel.equals("5y") ||
                performanceLabel.equals("10y") ||
                performanceLabel.equals("20y") ||
                performanceLabel.equals("30y")) && Util.isZero(lowVal)) {
            lowVal = this.lowMax;
        }

        // Applies to every label, so a lowMax that is also zero ends as "-".
        return Util.isZero(lowVal) ? "-" : lowVal;
    }

    /**
     * Mirrors getLow: the 1d value comes from high, and 1m to 30y fall back to highMax when
     * Util.isZero judges their text zero.
     */
    public String getHigh(String performanceLabel) {
        String highVal = "-";
        if (performanceLabel.equals("1d")) {
            highVal = this.high;
        }
        if (performanceLabel.equals("1w")) {
            highVal = this.high1W;
        }
        if (performanceLabel.equals("1m")) {
            highVal = this.high1M;
        }
        if (performanceLabel.equals("3m")) {
            highVal = this.high3M;
        }
        if (performanceLabel.equals("6m")) {
            highVal = this.high6M;
        }
        if (performanceLabel.equals("ytd")) {
            highVal = this.highYTD;
        }
        if (performanceLabel.equals("1y")) {
            highVal = this.high1Y;
        }
        if (performanceLabel.equals("3y")) {
            highVal = this.high3Y;
        }
        if (performanceLabel.equals("5y")) {
            highVal = this.high5Y;
        }
        if (performanceLabel.equals("10y")) {
            highVal = this.high10Y;
        }
        if (performanceLabel.equals("20y")) {
            highVal = this.high20Y;
        }
        if (performanceLabel.equals("30y")) {
            highVal = this.high30Y;
        }
        if (performanceLabel.equals("max")) {
            highVal = this.highMax;
        }

        if ( (performanceLabel.equals("1m") ||
                performanceLabel.equals("3m") ||
                performanceLabel.equals("6m") ||
                performanceLabel.equals("ytd") ||
                performanceLabel.equals("1y") ||
                performanceLabel.equals("3y") ||
                performanceLabel.equals("5y") ||
                performanceLabel.equals("10y") ||
                performanceLabel.equals("20y") ||
                performanceLabel.equals("30y")) && Util.isZero(highVal)) {
            highVal = this.highMax;
        }

        // A zero highMax fallback also ends as "-".
        return Util.isZero(highVal) ? "-" : highVal;
    }

    /**
     * Reads the same historicClose as setHistoric1D, so both 1D references come from one field.
     * The log tag has the same text as the plain setter's.
     */
    public void root_setHistoric1D() {
        try {
            this.root_historic1D = Float.valueOf(this.historicClose);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric1D", ex);
        }
    }

    /**
     * Parses one root_ reference price. A null or unparseable value is logged and keeps the
     * earlier one. Its log tag has the same text as the plain setter's.
     */
    public void root_setHistoric1W(String value) {
        try {
            this.root_historic1W = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric1W", ex);
        }
    }

    public void root_setHistoric1M(String value) {
        try {
            this.root_historic1M = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric1M", ex);
        }
    }

    public void root_setHistoric3M(String value) {
        try {
            this.root_historic3M = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric3M", ex);
        }
    }

    public void root_setHistoric6M(String value) {
        try {
            this.root_historic6M = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric6M", ex);
        }
    }

    public void root_setHistoricYTD(String value) {
        try {
            this.root_historicYTD = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoricYTD", ex);
        }
    }

    public void root_setHistoric1Y(String value) {
        try {
            this.root_historic1Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric1Y", ex);
        }
    }

    public void root_setHistoric3Y(String value) {
        try {
            this.root_historic3Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric3Y", ex);
        }
    }

    public void root_setHistoric5Y(String value) {
        try {
            this.root_historic5Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric5Y", ex);
        }
    }

    public void root_setHistoric10Y(String value) {
        try {
            this.root_historic10Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric10Y", ex);
        }
    }

    public void root_setHistoric20Y(String value) {
        try {
            this.root_historic20Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric20Y", ex);
        }
    }

    public void root_setHistoric30Y(String value) {
        try {
            this.root_historic30Y = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoric30Y", ex);
        }
    }

    public void root_setHistoricMax(String value) {
        try {
            this.root_historicMax = Float.valueOf(value);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setHistoricMax", ex);
        }
    }

    /**
     * Same formula as calculatePerformance, (last minus reference) divided by the absolute
     * reference, applied to the root_ references. For example, last 90 against root_historic1M 100
     * gives -0.1. Flags only turn true, and zero references zero the value.
     */
    public void root_calculatePerformance() {
        if (this.root_historic1D != 0) {
            this.root_performance1D = (this.lastFloat - this.root_historic1D) / Math.abs(this.root_historic1D);
            this.root_hasPerformance1D = true;
        } else {
            this.root_performance1D = 0;
        }

        if (this.root_historic1W != 0) {
            this.root_performance1W = (this.lastFloat - this.root_historic1W) / Math.abs(this.root_historic1W);
            this.root_hasPerformance1W = true;
        } else {
            this.root_performance1W = 0;
        }

        if (this.root_historic1M != 0) {
            this.root_performance1M = (this.lastFloat - this.root_historic1M) / Math.abs(this.root_historic1M);
            this.root_hasPerformance1M = true;
        } else {
            this.root_performance1M = 0;
        }

        if (this.root_historic3M != 0) {
            this.root_performance3M = (this.lastFloat - this.root_historic3M) / Math.abs(this.root_historic3M);
            this.root_hasPerformance3M = true;
        } else {
            this.root_performance3M = 0;
        }

        if (this.root_historic6M != 0) {
            this.root_performance6M = (this.lastFloat - this.root_historic6M) / Math.abs(this.root_historic6M);
            this.root_hasPerformance6M = true;
        } else {
            this.root_performance6M = 0;
        }

        if (this.root_historicYTD != 0) {
            this.root_performanceYTD = (this.lastFloat - this.root_historicYTD) / Math.abs(this.root_historicYTD);
            this.root_hasPerformanceYTD = true;
        } else {
            this.root_performanceYTD = 0;
        }

        if (this.root_historic1Y != 0) {
            this.root_performance1Y = (this.lastFloat - this.root_historic1Y) / Math.abs(this.root_historic1Y);
            this.root_hasPerformance1Y = true;
        } else {
            this.root_performance1Y = 0;
        }

        if (this.root_historic3Y != 0) {
            this.root_performance3Y = (this.lastFloat - this.root_historic3Y) / Math.abs(this.root_historic3Y);
            this.root_hasPerformance3Y = true;
        } else {
            this.root_performance3Y = 0;
        }

        if (this.root_historic5Y != 0) {
            this.root_performance5Y = (this.lastFloat - this.root_historic5Y) / Math.abs(this.root_historic5Y);
            this.root_hasPerformance5Y = true;
        } else {
            this.root_performance5Y = 0;
        }

        if (this.root_historic10Y != 0) {
            this.root_performance10Y = (this.lastFloat - this.root_historic10Y) / Math.abs(this.root_historic10Y);
            this.root_hasPerformance10Y = true;
        } else {
            this.root_performance10Y = 0;
        }

        if (this.root_historic20Y != 0) {
            this.root_performance20Y = (this.lastFloat - this.root_historic20Y) / Math.abs(this.root_historic20Y);
            this.root_hasPerformance20Y = true;
        } else {
            this.root_performance20Y = 0;
        }

        if (this.root_historic30Y != 0) {
            this.root_performance30Y = (this.lastFloat - this.root_historic30Y) / Math.abs(this.root_historic30Y);
            this.root_hasPerformance30Y = true;
        } else {
            this.root_performance30Y = 0;
        }

        if (this.root_historicMax != 0) {
            this.root_performanceMax = (this.lastFloat - this.root_historicMax) / Math.abs(this.root_historicMax);
            this.root_hasPerformanceMax = true;
        } else {
            this.root_performanceMax = 0;
        }
    }

    /**
     * Same as getPerformanceString but for the root_ values. A positive fraction gets "+".
     */
    public String root_getPerformanceString(String performanceLabel) {
        String performanceSign = "";
        float value = root_getPerformance(performanceLabel);
        if (value > 0) {
            performanceSign = "+";
        }
        return performanceSign + Formaters.formatToPercent(value);
    }

    /**
     * Unknown labels return false, as in the plain version.
     */
    public boolean root_getPerformanceExists(String performanceLabel) {
        if (performanceLabel.equals("1d")) {
            return this.root_hasPerformance1D;
        }
        if (performanceLabel.equals("1w")) {
            return this.root_hasPerformance1W;
        }
        if (performanceLabel.equals("1m")) {
            return this.root_hasPerformance1M;
        }
        if (performanceLabel.equals("3m")) {
            return this.root_hasPerformance3M;
        }
        if (performanceLabel.equals("6m")) {
            return this.root_hasPerformance6M;
        }
        if (performanceLabel.equals("ytd")) {
            return this.root_hasPerformanceYTD;
        }
        if (performanceLabel.equals("1y")) {
            return this.root_hasPerformance1Y;
        }
        if (performanceLabel.equals("3y")) {
            return this.root_hasPerformance3Y;
        }
        if (performanceLabel.equals("5y")) {
            return this.root_hasPerformance5Y;
        }
        if (performanceLabel.equals("10y")) {
            return this.root_hasPerformance10Y;
        }
        if (performanceLabel.equals("20y")) {
            return this.root_hasPerformance20Y;
        }
        if (performanceLabel.equals("30y")) {
            return this.root_hasPerformance30Y;
        }
        if (performanceLabel.equals("max")) {
            return this.root_hasPerformanceMax;
        }
        return false;
    }

    /**
     * Unknown labels return 0, so check root_getPerformanceExists to tell that apart from no
     * change.
     */
    public float root_getPerformance(String performanceLabel) {
        if (performanceLabel.equals("1d")) {
            return this.root_performance1D;
        }
        if (performanceLabel.equals("1w")) {
            return this.root_performance1W;
        }
        if (performanceLabel.equals("1m")) {
            return this.root_performance1M;
        }
        if (performanceLabel.equals("3m")) {
            return this.root_performance3M;
        }
        if (performanceLabel.equals("6m")) {
            return this.root_performance6M;
        }
        if (performanceLabel.equals("ytd")) {
            return this.root_performanceYTD;
        }
        if (performanceLabel.equals("1y")) {
            return this.root_performance1Y;
        }
        if (performanceLabel.equals("3y")) {
            return this.root_performance3Y;
        }
        if (performanceLabel.equals("5y")) {
            return this.root_performance5Y;
        }
        if (performanceLabel.equals("10y")) {
            return this.root_performance10Y;
        }
        if (performanceLabel.equals("20y")) {
            return this.root_performance20Y;
        }
        if (performanceLabel.equals("30y")) {
            return this.root_performance30Y;
        }
        if (performanceLabel.equals("max")) {
            return this.root_performanceMax;
        }
        return 0;
    }

    /**
     * The 1d low comes from the plain low field, since there is no root_ 1D low. Unlike getLow,
     * the root_lowMax fallback below applies to every label whenever Util.isZero judges the picked
     * text zero, including 1d and 1w.
     */
    public String root_getLow(String performanceLabel) {
        String lowVal = "-";
        if (performanceLabel.equals("1d")) {
            lowVal = this.low;
        }
        if (performanceLabel.equals("1w")) {
            lowVal = this.root_low1W;
        }
        if (performanceLabel.equals("1m")) {
            lowVal = this.root_low1M;
        }
        if (performanceLabel.equals("3m")) {
            lowVal = this.root_low3M;
        }
        if (performanceLabel.equals("6m")) {
            lowVal = this.root_low6M;
        }
        if (performanceLabel.equals("ytd")) {
            lowVal = this.root_lowYTD;
        }
        if (performanceLabel.equals("1y")) {
            lowVal = this.root_low1Y;
        }
        if (performanceLabel.equals("3y")) {
            lowVal = this.root_low3Y;
        }
        if (performanceLabel.equals("5y")) {
            lowVal = this.root_low5Y;
        }
        if (performanceLabel.equals("10y")) {
            lowVal = this.root_low10Y;
        }
        if (performanceLabel.equals("20y")) {
            lowVal = this.root_low20Y;
        }
        if (performanceLabel.equals("30y")) {
            lowVal = this.root_low30Y;
        }
        if (performanceLabel.equals("max")) {
            lowVal = this.root_lowMax;
        }


        // Runs for any label, which also covers labels outside the list whose "-" start value
        // Util.isZero may treat as zero.
        if (Util.isZero(lowVal)) {
            lowVal = this.root_lowMax;
        }

        return Util.isZero(lowVal) ? "-" : lowVal;
    }

    /**
     * Mirrors root_getLow: 1d uses the plain high, and every label falls back to root_highMax when
     * Util.isZero judges the picked text zero.
     */
    public String root_getHigh(String performanceLabel) {
        String highVal = "-";
        if (performanceLabel.equals("1d")) {
            highVal = this.high;
        }
        if (performanceLabel.equals("1w")) {
            highVal = this.root_high1W;
        }
        if (performanceLabel.equals("1m")) {
            highVal = this.root_high1M;
        }
        if (performanceLabel.equals("3m")) {
            highVal = this.root_high3M;
        }
        if (performanceLabel.equals("6m")) {
            highVal = this.root_high6M;
        }
        if (performanceLabel.equals("ytd")) {
            highVal = this.root_highYTD;
        }
        if (performanceLabel.equals("1y")) {
            highVal = this.root_high1Y;
        }
        if (performanceLabel.equals("3y")) {
            highVal = this.root_high3Y;
        }
        if (performanceLabel.equals("5y")) {
            highVal = this.root_high5Y;
        }
        if (performanceLabel.equals("10y")) {
            highVal = this.root_high10Y;
        }
        if (performanceLabel.equals("20y")) {
            highVal = this.root_high20Y;
        }
        if (performanceLabel.equals("30y")) {
            highVal = this.root_high30Y;
        }
        if (performanceLabel.equals("max")) {
            highVal = this.root_highMax;
        }

        if (Util.isZero(highVal)) {
            highVal = this.root_highMax;
        }

        return Util.isZero(highVal) ? "-" : highVal;
    }

    public void addChartValuesLowHighPerformance(String value, String[] lowHighPerformance) {
        // Hashtable.put replaces any earlier array stored under the same key, and it throws
        // NullPointerException for a null key or array.
        this.chartValuesLowHighPerformanceHashtable.put(value, lowHighPerformance);
    }

    /**
     * A missing key returns null, not the dash array. The three dashes come back only when the
     * lookup throws, for example for a null key.
     */
    public String[] getChartValuesLowHighPerformance(String value) {
        try {
            return this.chartValuesLowHighPerformanceHashtable.get(value);
        } catch (Exception ex) {
            return new String[]{"-", "-", "-"};
        }
    }

    /**
     * Writes in exactly the order the Parcel constructor reads, and any change must be made on
     * both sides. Fields not written here include most Sharpe and all Sortino ratios, dividend
     * yield, P/E, P/B, net margin, the full-value strings, delay, the widget strings, market depth
     * and the chart table, so the copy gets their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.performance1D);
        dest.writeFloat(this.performance1W);
        dest.writeFloat(this.performance1M);
        dest.writeFloat(this.performance3M);
        dest.writeFloat(this.performance6M);
        dest.writeFloat(this.performanceYTD);
        dest.writeFloat(this.performance1Y);
        dest.writeFloat(this.performance3Y);
        dest.writeFloat(this.performance5Y);
        dest.writeFloat(this.performance10Y);
        dest.writeFloat(this.performance20Y);
        dest.writeFloat(this.performance30Y);
        dest.writeFloat(this.performanceMax);

        dest.writeFloat(this.historic1D);
        dest.writeFloat(this.historic1W);
        dest.writeFloat(this.historic1M);
        dest.writeFloat(this.historic3M);
        dest.writeFloat(this.historic6M);
        dest.writeFloat(this.historicYTD);
        dest.writeFloat(this.historic1Y);
        dest.writeFloat(this.historic3Y);
        dest.writeFloat(this.historic5Y);
        dest.writeFloat(this.historic10Y);
        dest.writeFloat(this.historic20Y);
        dest.writeFloat(this.historic30Y);
        dest.writeFloat(this.historicMax);

        dest.writeByte((byte) (this.hasPerformance1D ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance1W ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance1M ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance3M ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance6M ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformanceYTD ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance1Y ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance3Y ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance5Y ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance10Y ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance20Y ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformance30Y ? 1 : 0));
        dest.writeByte((byte) (this.hasPerformanceMax ? 1 : 0));

        // writeString accepts null, so period highs and lows that were never set travel as null
        // and read back as null.
        dest.writeString(this.high1W);
        dest.writeString(this.high1M);
        dest.writeString(this.high3M);
        dest.writeString(this.high6M);
        dest.writeString(this.highYTD);
        dest.writeString(this.high1Y);
        dest.writeString(this.high3Y);
        dest.writeString(this.high5Y);
        dest.writeString(this.high10Y);
        dest.writeString(this.high20Y);
        dest.writeString(this.high30Y);
        dest.writeString(this.highMax);
        dest.writeString(this.low1W);
        dest.writeString(this.low1M);
        dest.writeString(this.low3M);
        dest.writeString(this.low6M);
        dest.writeString(this.lowYTD);
        dest.writeString(this.low1Y);
        dest.writeString(this.low3Y);
        dest.writeString(this.low5Y);
        dest.writeString(this.low10Y);
        dest.writeString(this.low20Y);
        dest.writeString(this.low30Y);
        dest.writeString(this.lowMax);

        dest.writeFloat(this.root_performance1D);
        dest.writeFloat(this.root_performance1W);
        dest.writeFloat(this.root_performance1M);
        dest.writeFloat(this.root_performance3M);
        dest.writeFloat(this.root_performance6M);
        dest.writeFloat(this.root_performanceYTD);
        dest.writeFloat(this.root_performance1Y);
        dest.writeFloat(this.root_performance3Y);
        dest.writeFloat(this.root_performance5Y);
        dest.writeFloat(this.root_performance10Y);
        dest.writeFloat(this.root_performance20Y);
        dest.writeFloat(this.root_performance30Y);
        dest.writeFloat(this.root_performanceMax);

        dest.writeFloat(this.root_historic1D);
        dest.writeFloat(this.root_historic1W);
        dest.writeFloat(this.root_historic1M);
        dest.writeFloat(this.root_historic3M);
        dest.writeFloat(this.root_historic6M);
        dest.writeFloat(this.root_historicYTD);
        dest.writeFloat(this.root_historic1Y);
        dest.writeFloat(this.root_historic3Y);
        dest.writeFloat(this.root_historic5Y);
        dest.writeFloat(this.root_historic10Y);
        dest.writeFloat(this.root_historic20Y);
        dest.writeFloat(this.root_historic30Y);
        dest.writeFloat(this.root_historicMax);

        dest.writeByte((byte) (this.root_hasPerformance1D ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance1W ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance1M ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance3M ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance6M ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformanceYTD ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance1Y ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance3Y ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance5Y ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance10Y ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance20Y ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformance30Y ? 1 : 0));
        dest.writeByte((byte) (this.root_hasPerformanceMax ? 1 : 0));

        dest.writeString(this.root_high1W);
        dest.writeString(this.root_high1M);
        dest.writeString(this.root_high3M);
        dest.writeString(this.root_high6M);
        dest.writeString(this.root_highYTD);
        dest.writeString(this.root_high1Y);
        dest.writeString(this.root_high3Y);
        dest.writeString(this.root_high5Y);
        dest.writeString(this.root_high10Y);
        dest.writeString(this.root_high20Y);
        dest.writeString(this.root_high30Y);
        dest.writeString(this.root_highMax);
        dest.writeString(this.root_low1W);
        dest.writeString(this.root_low1M);
        dest.writeString(this.root_low3M);
        dest.writeString(this.root_low6M);
        dest.writeString(this.root_lowYTD);
        dest.writeString(this.root_low1Y);
        dest.writeString(this.root_low3Y);
        dest.writeString(this.root_low5Y);
        dest.writeString(this.root_low10Y);
        dest.writeString(this.root_low20Y);
        dest.writeString(this.root_low30Y);
        dest.writeString(this.root_lowMax);

        // Stores the raw floats rather than their formatted text, so formatting on the receiving
        // side uses the decimals written below.
        dest.writeFloat(this.changePercentFloat);
        dest.writeFloat(this.changeFloat);
        dest.writeFloat(this.lastFloat);
        // A null Date is written as -1, which the constructor turns back into null.
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
        dest.writeLong(bidDateTime != null ? bidDateTime.getTime() : -1);
        dest.writeLong(askDateTime != null ? askDateTime.getTime() : -1);
        dest.writeFloat(this.volumeFloat);
        dest.writeString(this.bid);
        dest.writeString(this.ask);
        dest.writeString(this.high);
        dest.writeString(this.low);
        dest.writeString(this.open);

        dest.writeString(this.operatingResult);
        dest.writeString(this.ebitda);
        dest.writeString(this.netIncome);
        dest.writeString(this.totalTurnover);
        dest.writeString(this.sales);
        dest.writeString(this.sharpeRatio1Y);
        dest.writeString(this.sharpeRatio3Y);
        dest.writeString(this.sharpeRatio5Y);
        dest.writeString(this.sharpeRatio10Y);

        dest.writeString(this.historicClose);
        dest.writeString(this.openInterest);
        dest.writeString(this.settlementPrice);
        dest.writeString(this.settlementDate);
        dest.writeInt(this.decimals);
        dest.writeInt(this.decimalsVolume);
        dest.writeString(this.marketPhase);
        // The two flags are the last values written, matching the constructor's final two byte
        // reads.
        dest.writeByte((byte) (this.dateTimeIsSet ? 1 : 0));
        dest.writeByte((byte) (this.changePercentExists ? 1 : 0));
    }
}
