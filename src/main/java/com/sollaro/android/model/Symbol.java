/*
 * Models one listed instrument, plain or crypto, as a mutable set of identity strings plus an
 * attached Quote, Financials and optional lists, and turns that state into display names, sort
 * keys and transport formats. Display names are resolved at read time from the crypto flag, a user
 * alias kept in preferences under "Alias" plus id, the ticker, and the global uppercase setting.
 * Sort keys read the quote, the financials or the shared coin table in TTConfig, depending on the
 * sort index and the crypto flag. Parcel writing and the Parcel constructor must keep the same
 * field order, and the widget and wearable strings each use their own fixed field order.
 */
package com.sollaro.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.ISortable;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances are filled in field by field by callers. Most string fields start as "", so equals
 * checks and concatenation work without null tests, but fields restored from a Parcel hold
 * whatever readString returns.
 */
public class Symbol implements ISortable, Parcelable {

    /**
     * Selectors for getNameForList, which compares its argument against NAME: true asks for the
     * display name, and any other value takes the ticker path.
     */
    public static boolean NAME = true;
    public static boolean TICKER = false;

    /**
     * Type codes compared against typeID by isNotCommodity and hasTimesAndSales; setShortName
     * tests the index code "0" as a literal.
     */
    public static final String INDICES_TYPE_ID = "0";
    public static final String STOCK_TYPE_ID = "1";
    public static final String EFT_TYPE_ID = "99";
    public static final String WARRANT_TYPE_ID = "98";
    public static final String FUTURES_TYPE_ID = "5";
    public static final String FUTURES_2_TYPE_ID = "2";
    public static final String OPTIONS_TYPE_ID = "6";
    public static final String FUNDS_TYPE_ID = "200";
    public static final String CURRENCY_TYPE_ID = "8";
    public static final String INTEREST_RATE_TYPE_ID = "16";
    public static final String COMMODITY_TYPE_ID = "102";
    public static final String BONDS_TYPE_ID = "7";
    public static final String CERTIFICATE_TYPE_ID = "201";
    public static final String OPTIONS_MERGED_SYMBOL = "30";

    /**
     * Set only by the seven-argument constructor and never parceled, so a Symbol rebuilt from a
     * Parcel has it null.
     */
    public Context mContext;
    /**
     * identification is the fallback key when id is empty (see getAvailableIdentification); name
     * is the stored display name, which setAlias and setShortName may overwrite.
     */
    public String identification = "", id = "", typeID = "", name = "", truncatedName = "", decorativeName = "";
    public boolean isCrypto = false;
    public String cryptoName = "";
    public String cryptoTicker = "";
    public String cryptoIcon = "";
    public String forcedCryptoIcon = "";
    public String cryptoRating = "";
    /**
     * Combined with cryptoRating to build the crypto rating sort key; it must parse as an integer
     * or that key collapses to "99999".
     */
    public String cryptoRatingRowOrder = "0";
    public String isin = "";
    public String currency = "";
    public String flagID = "";
    public String countryID = "";
    public String symbolGroupID = "";
    public String secondaryFlagID = "";
    public String rootID = "";
    public String tradingTimeStart = "";
    public String ordinal = "";
    public String tickerSymbol = "";
    private String shortName = "";
    public String stockExchangeName = "", stockExchangeInfo = "", stockExchangeId = "", group = "";
    public String sectorID = "";
    public String sectorName = "";
    private String alias = "";

    int index = 0;
    public boolean masterData = false;
    public String hasShareholders = "";
    public String hasInsiderTransactions = "";
    public boolean dataAreFetched=false;
    public boolean hasFuturesOptions = false;
    public boolean hasBonds = false;
    public boolean allTicksFetched = false;
    public String symbolGroupQuality = "";


    public String tradeable = "";
    public BondNumbers bondNumbers;
    public String bahaIndicesPairID = "";

    public String optionSymbolToMerge = "";

    /**
     * Read through getOnScreen, which reports every crypto symbol as on screen whatever this flag
     * holds.
     */
    private boolean onScreen = false;
    private String uniqueName = "";
    public Coin coin = null;
    public String boldedName = "";

    /**
     * List row markers; they are parceled and carried over by cloneLight.
     */
    public boolean isSeparator = false;
    public boolean isGroup;
    public String separatorGroup = "";
    public boolean isCryptoCoinListFooter;

    public Vector<Tick> ticks;
    public ArrayList<String> expirationDateList;
    public int selectedExpDate = 0;
    /**
     * Created empty only by the four-argument constructor; hasSimilairSymbols treats null and
     * empty alike.
     */
    public Vector<Symbol> similairSymbols;
    public Financials financials;
    public Quote quote;

    public String typeName = "";

    public int selectedStrike = -1; //by default -> no selection

    public String strikePrice;
    public String expirationDate;
    public int currentTimesAndSalesPage = 1;
    public Vector<MasterDataItem> mdItems;
    public SymbolsList constituents;
    /**
     * userAlias is overwritten from preferences on every getName() or getNameForList(NAME) call
     * for a non-crypto symbol, so a value assigned here directly does not survive those calls.
     */
    public String marketID = "", userAlias = "";
    public Vector<ShareHolder> shareHoldersItems;
    public Edgar edgar;
    public String cik = "";
    public Symbol inflationRate;
    /**
     * Delimiter for toStringForWidget and buildSymbolForWidgetFromString; a name containing it
     * splits into extra tokens on the way back.
     */
    private static final String FIELDS_SEPARATOR_FOR_WIDGET = "#";

    /**
     * Creates the quote, financials and ticks containers so sort keys and the widget code can use
     * them at once; similairSymbols and mdItems stay null.
     */
    public Symbol() {
        quote = new Quote();
        financials = new Financials();
        ticks = new Vector<>();
    }

    /**
     * Copies identity, naming and exchange strings only. The copy gets fresh empty Quote,
     * Financials and ticks from the default constructor, and crypto fields, flags and lists keep
     * their defaults. Because alias and shortName are assigned straight to the fields, the side
     * effects that the setters have on name are not replayed.
     */
    @Override
    public Symbol clone() {

        Symbol symbol = new Symbol();

        symbol.identification = this.identification;
        symbol.id = this.id;
        symbol.name = this.name;
        symbol.tickerSymbol = this.tickerSymbol;
        symbol.typeID = this.typeID;
        symbol.truncatedName = this.truncatedName;
        symbol.shortName = this.shortName;
        symbol.decorativeName = this.decorativeName;
        symbol.alias = this.alias;
        symbol.isin = this.isin;
        symbol.tradeable = this.tradeable;
        symbol.bahaIndicesPairID = this.bahaIndicesPairID;

        symbol.symbolGroupID = this.symbolGroupID;
        symbol.currency = this.currency;
        symbol.stockExchangeName = this.stockExchangeName;
        symbol.stockExchangeInfo = this.stockExchangeInfo;
        symbol.tradingTimeStart = this.tradingTimeStart;
        symbol.sectorName = this.sectorName;
        symbol.group = this.group;

        return symbol;
    }

    public void setName(String n) {
        name = n;
    }

    /**
     * A non-empty alias replaces name at once and also makes later setShortName calls leave name
     * alone; an empty alias is stored but keeps the current name. Example: name "Example Holdings
     * AG" with setAlias("EXH") becomes "EXH". The argument must be non-null, since equals is
     * called on it.
     */
    public void setAlias(String al) {
        alias = al;
        if (!al.equals("")) {
            name = al;
        }
    }

    /**
     * Resolution order: cryptoName for crypto symbols, else a non-empty user alias from
     * preferences, else name. The result is uppercased when GlobalSettings.uppercase is set. Each
     * non-crypto call reads preferences and stores the alias in userAlias.
     */
    public String getName(){
        String res = name;

        if (isCrypto) {
            res = cryptoName;
        } else {    // check for alias setted by user
            setUserAlias();
            if (!userAlias.isEmpty()) {
                res = userAlias;
            }
        }

        return GlobalSettings.uppercase ? res.toUpperCase() : res;
    }

    /**
     * Same crypto and uppercase handling as getName(), but it skips the preference lookup, so a
     * user alias is never applied and userAlias is left untouched.
     */
    public String getName(boolean effectiveNameOnly) {
        String res = name;

        if (isCrypto) {
            res = cryptoName;
        }

        return GlobalSettings.uppercase ? res.toUpperCase() : res;
    }

    /**
     * Reads the alias stored under "Alias" followed by id; for id "123" the key is "Alias123".
     */
    public void setUserAlias() {
        userAlias = TTPreferenceManager.getPreferences().getString("Alias" + id);
    }

    /**
     * Stores sn, then copies it into name only for index symbols (typeID "0") that have no alias.
     * Empty values and values ending in "..." return early, so a truncated short name never
     * replaces the name: "Example Index" becomes the name, "Example Ind..." does not. sn must be
     * non-null.
     */
    public void setShortName(String sn) {
        shortName = sn;
        if (shortName.equals(""))
            return;
        if (shortName.endsWith("..."))
            return;
        if (typeID.equals("0") && alias.equals(""))
            name = shortName;
    }

    public void setUniqueName(String no) {
        uniqueName = no;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setOnScreen(boolean screen) {
        onScreen = screen;
    }

    /**
     * Crypto symbols always report true, so on-screen filters never drop them.
     */
    public boolean getOnScreen() {
        return isCrypto ? true : onScreen;
    }

    /**
     * With NAME the result is cryptoName, a user alias or name, resolved as in getName(). With
     * TICKER, crypto symbols use cryptoTicker; other symbols use tickerSymbol only when
     * Util.tickerIsCorrect accepts it and otherwise fall back to name. Uppercasing follows
     * GlobalSettings.uppercase on both paths.
     */
    public String getNameForList(boolean nt) {
        String res = name;
        if (nt == NAME) {

            if (isCrypto) {
                res = cryptoName;
            }
            else {                // check for alias setted by user
                setUserAlias();
                if (!userAlias.isEmpty()) {
                    res = userAlias;
                }
            }
        }
        else { // TICKER
            if (isCrypto) {
                res = cryptoTicker;
            }
            else {
                if(Util.tickerIsCorrect(tickerSymbol))
                    res = tickerSymbol;
            }
            }

        return GlobalSettings.uppercase ? res.toUpperCase() : res;
    }

    /**
     * True only when a quote exists and it returns a non-null market depth.
     */
    public boolean hasMarketDepth() {
        return quote == null ? false : (quote.getMarketDepth() == null ? false : true);
    }

    /**
     * Decided solely by the "ttr" prefix of id; the rootID field is not consulted.
     */
    public boolean isRootSymbol() {
        return id.startsWith("ttr");
    }

    /**
     * Returns lowercase string keys for sort indexes 0 to 4; any other index gives "", so all such
     * symbols compare equal.
     */
    @Override
    public String getSortKey(int sorting) {
        switch (sorting) {
            // Crypto rows sort by inverted rating, then row order; other rows sort by ordinal (see
            // getCryptoRatingSortingValue).
            case 0:
                return isCrypto ? getCryptoRatingSortingValue(cryptoRating, cryptoRatingRowOrder).toLowerCase() : ordinal.toLowerCase();
            // Uses cryptoName or the raw name field, without the user alias or uppercasing that
            // getName() applies.
            case 1:
                return isCrypto ? cryptoName.toLowerCase() : name.toLowerCase();
            case 2:
                if (quote != null) {
                    return quote.getChangePercent().toLowerCase(); //change %
                }
                // without a quote fall through to the following keys
            case 3:
                if (quote != null) {
                    return quote.getVolumeSortingString().toLowerCase();
                }
                // without a quote fall through to the ticker
            case 4:
                // Uses the raw tickerSymbol, without the Util.tickerIsCorrect check that
                // getNameForList applies.
                return isCrypto ? cryptoTicker.toLowerCase() : tickerSymbol.toLowerCase();
            default:
                return "";
        }
    }

    /**
     * Sorts by the quote's performance for the given period key. A zero performance gets ordinal
     * times 1e-7 added so that ties keep list order: ordinal "12" turns 0.0 into 0.0000012. When
     * the period is missing, the key is ordinal minus 100000; ordinal 3 gives -99997, which puts
     * those rows far below real performance values while keeping their own order. With no quote
     * the key is 0.
     */
    @Override
    public float getFloatSortKey(String field) {

        if (null == quote) {
            return 0;
        } else if (quote.getPerformanceExists(field)) {

            float perf = quote.getPerformance(field);
            try {
                // For a float, String.valueOf prints positive zero as "0.0", which is the case
                // this test matches. A parse failure on ordinal is swallowed and leaves perf
                // unchanged.
                if (String.valueOf(perf).equals("0.00") || String.valueOf(perf).equals("0.0")) {
                    perf += (Formaters.parseFullFloat(ordinal) * 1e-7f);
                }
            } catch (Exception e) {
            }
            return perf;
        } else {
            return Util.convertStringToFloat(ordinal) - 100000f;
        }

    }

    /**
     * Maps numeric sort indexes to floats: 2 is change percent, 6 is market cap from financials
     * for non-crypto rows, 11 to 19 are quote fundamentals, 8, 9, 10 and 20 are Sharpe ratios, and
     * 21 to 28 are performances from one week to ten years. Crypto market cap, 24h volume and
     * crypto Sharpe and Sortino ratios come from the final branch. Branch order matters: the
     * null-quote guard for 8 to 28 must stay ahead of the branches that dereference quote without
     * a check.
     */
    @Override
    public float getFloatSortKey(int sorting) {
        // When the matched branch finds quote or financials null, control drops out of the chain
        // and the method returns 0 at the end.
        if(sorting==2){
            if(quote != null){
                return quote.changePercentFloat;
            }
        }else  if (sorting == 6 && !isCrypto) {
            if (financials != null) {
                // Neither this branch nor the similar ones below, except 18, catch errors from
                // Float.parseFloat, so a non-numeric full value throws NumberFormatException to
                // the caller.
                return Float.parseFloat(financials.marketCapFullValue);
            }
        } else if (sorting == 11) {
            if (quote != null) {
                return Float.parseFloat(quote.totalTurnoverFullValue);
            }
        } else if (sorting == 13) {
            if (quote != null) {
                return Float.parseFloat(quote.operatingResultFullValue);
            }
        } else if (sorting == 12) {
            if (quote != null) {
                return Float.parseFloat(quote.ebitdaFullValue);
            }
        } else if (sorting == 14) {
            if (quote != null) {
                return Float.parseFloat(quote.salesFullValue);
            }
        } else if (sorting == 15) {
            if (quote != null) {
                return Float.parseFloat(quote.netIncomeFullValue);
            }
        } else if (sorting == 16) {
            if (quote != null) {
                return Float.parseFloat(quote.dividendYieldTTMFullValue);
            }
        } else if (sorting == 18) {
            if (quote != null) {
                try{
                    return Float.parseFloat(quote.getPBRatioMRQ());
                }
                catch (NumberFormatException e){
                    // An unparsable getPBRatioMRQ value sorts as 1.
                    return 1;
                }
            }
        } else if (sorting == 19) {
            if (quote != null) {
                return Float.parseFloat(quote.netMarginTTMFullValue);
            }
        } else if (sorting == 17) {
            if (quote != null) {
                return Float.parseFloat(quote.peRatioTTMFullValue);
            }
        } else if (quote == null && sorting >= 8 && sorting <= 28) {
            return 0;
        } else if (sorting == 9 && !isCrypto) {
            return Float.parseFloat(quote.sharpeRatio1YFullValue);
        } else if (sorting == 8 && !isCrypto) {
            return Float.parseFloat(quote.sharpeRatio5YFullValue);
        } else if (sorting == 10 && !isCrypto) {
            return Float.parseFloat(quote.sharpeRatio5YFullValue);
        } else if (sorting == 20 && !isCrypto) {
            return Float.parseFloat(quote.sharpeRatio10YFullValue);
        } else if (sorting == 21) {//Performance 1w
            return quote.getPerformance("1w");
        } else if (sorting == 22) {//Performance 1m
            return quote.getPerformance("1m");
        } else if (sorting == 23) {//Performance 3m
            return quote.getPerformance("3m");
        } else if (sorting == 24) {//Performance 6m
            return quote.getPerformance("6m");
        } else if (sorting == 25) {//Performance 1y
            return quote.getPerformance("1y");
        } else if (sorting == 26) {//Performance 3y
            return quote.getPerformance("3y");
        } else if (sorting == 27) {//Performance 5y
            return quote.getPerformance("5y");
        } else if (sorting == 28) {//Performance 10y
            return quote.getPerformance("10y");
        } else {
            Coin coin = TTConfig.getInstance().coins.get(cryptoTicker);
            if (coin  == null) {
                return 0;
            }
            if (sorting == 6 && isCrypto) {
                return Float.parseFloat(coin.marketCapUSD);
            } else if (sorting == 7 && isCrypto) {
                return Float.parseFloat(coin.volume24hInUSD);
            }
            else if (sorting == 9 && isCrypto) {
                // A missing ratio returns -100000, so such coins group together away from real
                // ratios; a present ratio goes through Formaters.parseStandardNumber with 4 as its
                // second argument.
                if(quote.getSharpeRatio1Y() == null || quote.getSharpeRatio1Y().equals("")){
                    return -100000;
                }
                return Formaters.parseStandardNumber(quote.getSharpeRatio1Y(), 4);
            }
            else if (sorting == 8 && isCrypto) {
                if(quote.getSharpeRatio3Y() == null || quote.getSharpeRatio3Y().equals("")){
                    return -100000;
                }
                return Formaters.parseStandardNumber(quote.getSharpeRatio3Y(), 4);
            }
            else if (sorting == 10 && isCrypto) {
                if(quote.getSharpeRatio5Y() == null || quote.getSharpeRatio5Y().equals("")){
                    return -100000;
                }
                return Formaters.parseStandardNumber(quote.getSharpeRatio5Y(), 4);
            }
            else if (sorting == 20 && isCrypto) {
                if(quote.getSharpeRatio10Y() == null || quote.getSharpeRatio10Y().equals("")){
                    return -100000;
                }
                return Formaters.parseStandardNumber(quote.getSharpeRatio10Y(), 4);
            }
            else if (sorting == 29 && isCrypto) {
                if(quote.getSortinoRatio1Y() == null || quote.getSortinoRatio1Y().equals("")){
                    return -100000;
                }
                return Formaters.parseStandardNumber(quote.getSortinoRatio1Y(), 4);
            }
            else if (sorting == 30 && isCrypto) {
                if(quote.getSortinoRatio3Y() == null || quote.getSortinoRatio3Y().equals("")){
                    return -100000;
                }
                return Formaters.parseStandardNumber(quote.getSortinoRatio3Y(), 4);
            }
            else if (sorting == 31 && isCrypto) {
                if(quote.getSortinoRatio5Y() == null || quote.getSortinoRatio5Y().equals("")){
                    return -100000;
                }
                return Formaters.parseStandardNumber(quote.getSortinoRatio5Y(), 4);
            }
            else if (sorting == 32 && isCrypto) {
                if(quote.getSortinoRatio10Y() == null || quote.getSortinoRatio10Y().equals("")){
                    return -100000;
                }
                return Formaters.parseStandardNumber(quote.getSortinoRatio10Y(), 4);
            }
        }
        return 0;
    }

    /**
     * Covers crypto keys only, with the same coin market cap, 24h volume, Sharpe and Sortino
     * mappings as the coin branch of getFloatSortKey. Every other case, including all non-crypto
     * symbols, yields 0.
     */
    @Override
    public double getDoubleSortKey(int sorting) {
        // The coin lookup runs first, so a symbol without a coin entry returns 0 even for indexes
        // whose value comes from the quote.
        Coin coin = TTConfig.getInstance().coins.get(cryptoTicker);
        if (coin  == null) {
            return 0;
        }
        if (sorting == 6 && isCrypto) {
            return Float.parseFloat(coin.marketCapUSD);
        } else if (sorting == 7 && isCrypto) {
            return Float.parseFloat(coin.volume24hInUSD);
        }
        else if (sorting == 9 && isCrypto) {
            if(quote.getSharpeRatio1Y() == null || quote.getSharpeRatio1Y().equals("")){
                return -100000;
            }
            return Formaters.parseStandardNumber(quote.getSharpeRatio1Y(), 4);
        }
        else if (sorting == 8 && isCrypto) {
            if(quote.getSharpeRatio3Y() == null || quote.getSharpeRatio3Y().equals("")){
                return -100000;
            }
            return Formaters.parseStandardNumber(quote.getSharpeRatio3Y(), 4);
        }
        else if (sorting == 10 && isCrypto) {
            if(quote.getSharpeRatio5Y() == null || quote.getSharpeRatio5Y().equals("")){
                return -100000;
            }
            return Formaters.parseStandardNumber(quote.getSharpeRatio5Y(), 4);
        }
        else if (sorting == 20 && isCrypto) {
            if(quote.getSharpeRatio10Y() == null || quote.getSharpeRatio10Y().equals("")){
                return -100000;
            }
            return Formaters.parseStandardNumber(quote.getSharpeRatio10Y(), 4);
        }
        else if (sorting == 29 && isCrypto) {
            if(quote.getSortinoRatio1Y() == null || quote.getSortinoRatio1Y().equals("")){
                return -100000;
            }
            return Formaters.parseStandardNumber(quote.getSortinoRatio1Y(), 4);
        }
        else if (sorting == 30 && isCrypto) {
            if(quote.getSortinoRatio3Y() == null || quote.getSortinoRatio3Y().equals("")){
                return -100000;
            }
            return Formaters.parseStandardNumber(quote.getSortinoRatio3Y(), 4);
        }
        else if (sorting == 31 && isCrypto) {
            if(quote.getSortinoRatio5Y() == null || quote.getSortinoRatio5Y().equals("")){
                return -100000;
            }
            return Formaters.parseStandardNumber(quote.getSortinoRatio5Y(), 4);
        }
        else if (sorting == 32 && isCrypto) {
            if(quote.getSortinoRatio10Y() == null || quote.getSortinoRatio10Y().equals("")){
                return -100000;
            }
            return Formaters.parseStandardNumber(quote.getSortinoRatio10Y(), 4);
        }
        return 0;
    }

    /**
     * Lists identity fields and flags, then the quote and financials strings when present; the
     * leading newline puts each symbol on its own line when a list is printed.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("\nname: ").append(name).append(", id: ").append(id).append(", identification: ").append(identification).append(", ord: ").append(ordinal)
                .append(", onScreen: ").append(onScreen).append(", isSeparator: ").append(isSeparator).append(", ").append(quote != null ? quote.toString() : "").append(", ").append(financials != null ? financials.toString() : "");

        return sb.toString();
    }

    /**
     * False when financials is null; otherwise delegates to Financials.hasData.
     */
    public boolean hasFinancials() {
        return financials == null ? false : financials.hasData();
    }

    /**
     * Any non-empty symbolGroupID marks the symbol as an index, whatever typeID holds.
     */
    public boolean isIndex() {
        return !symbolGroupID.equals("");
    }

    /**
     * An arbitrage list is assumed whenever stockExchangeInfo is non-empty.
     */
    public boolean hasArbitrageList() {
        return !stockExchangeInfo.equals("");
    }

    public boolean hasMasterData() {
        return masterData;
    }

    /**
     * Matches STOCK_TYPE_ID "1" only.
     */
    public boolean hasTimesAndSales() {
        return typeID.equals("1"); //just for STOCK
    }

    public boolean hasSimilairSymbols() {
        return similairSymbols != null && similairSymbols.size() > 0 ? true : false;
    }

    /**
     * The flag is a string; only the exact value "1" counts as true, so "true" or " 1" read as
     * false.
     */
    public boolean hasShareHolders() {
        return hasShareholders.equals("1");
    }

    public boolean hasInsiderTransactions() {
        return hasInsiderTransactions.equals("1");
    }

    public boolean hasEdgarData() {
        return true;
    }

    /**
     * @return the id if it is set, otherwise the identification
     */

    public String getAvailableIdentification() {

        // Example: id "" and identification "ABC" gives "ABC". id must be non-null, since equals
        // is called on it.
        if (!id.equals("")) {

            return id;
        }

        return identification;
    }

    /**
     * Returns string that will be passed to widget data provider when update is requested.
     * Fields are separated by "#" in this order:
     * 1) symbol id
     * 2) symbol name
     * 3) quote date and time
     * 4) change percent
     * 5) last value
     *
     * @return String representation of symbol
     */

    public String toStringForWidget() {

        // Each field sits in its own try block, so a failing field is dropped together with its
        // separator rather than written as empty. With a null quote the result is only id, "#",
        // name, "#", which buildSymbolForWidgetFromString then rejects for not having five tokens.
        // getName() here applies the user alias and the uppercase setting.
        StringBuffer strBuffer = new StringBuffer();
        try {
            strBuffer.append(this.id);
            strBuffer.append(FIELDS_SEPARATOR_FOR_WIDGET);
        } catch (Exception e) {

        }
        try {
            strBuffer.append(this.getName());
            strBuffer.append(FIELDS_SEPARATOR_FOR_WIDGET);
        } catch (Exception e) {

        }
        try {

            strBuffer.append(Formaters.formatToISODateTimeString(quote.getDateTime()));
            strBuffer.append(FIELDS_SEPARATOR_FOR_WIDGET);
        } catch (Exception e) {

        }
        try {

            strBuffer.append(String.valueOf(quote.getChangePercentFloat()));
            strBuffer.append(FIELDS_SEPARATOR_FOR_WIDGET);
        } catch (Exception e) {

        }
        try {

            strBuffer.append(String.valueOf(quote.getLastFloat()));
            strBuffer.append(FIELDS_SEPARATOR_FOR_WIDGET);
        } catch (Exception e) {

        }
        return strBuffer.toString();
    }

    /**
     * StringTokenizer skips empty tokens, so an empty field or a "#" inside the name changes the
     * token count. Any count other than exactly five returns a default Symbol with empty id and
     * name and a fresh Quote. Only id, name and three quote fields are filled; name is assigned
     * directly, bypassing the setters.
     */
    public static Symbol buildSymbolForWidgetFromString(String input) {

        StringTokenizer st = new StringTokenizer(input, FIELDS_SEPARATOR_FOR_WIDGET);

        Symbol s = new Symbol();

        if (st.countTokens() == 5) {

            s.id = st.nextToken();
            s.name = st.nextToken();
            s.quote.setDateTime(st.nextToken());
            s.quote.setChangePercent(st.nextToken());
            s.quote.setLast(st.nextToken());

        }
        return s;
    }

    /**
     * Copies only what list rows need: id, both names and the row flags. Quote, financials and
     * ticks are new empty objects, and identification and ordinal stay "" in the copy.
     */
    public Symbol cloneLight() {

        Symbol symbol = new Symbol();
        symbol.id = this.id;
        symbol.name = this.name;
        symbol.cryptoName = this.cryptoName;
        symbol.onScreen = this.onScreen;
        symbol.isSeparator = this.isSeparator;
        symbol.isCryptoCoinListFooter = this.isCryptoCoinListFooter;

        return symbol;
    }

    /**
     * Builds a list row keyed by identification and ordinal and, unlike the default constructor,
     * also creates empty similairSymbols and mdItems lists.
     */
    public Symbol(String ident, String ord, boolean screen, boolean seporator) {
        identification = ident;
        ordinal = ord;
        onScreen = screen;
        isSeparator = seporator;
        quote = new Quote();
        financials = new Financials();
        ticks = new Vector<>();
        similairSymbols = new Vector<>();
        mdItems = new Vector<>();
    }

    /**
     * Sets row fields and the context only; quote, financials, ticks and the other lists stay
     * null, so callers must set them before code that reads them without a null check.
     */
    public Symbol(String ident, String ord, boolean screen, boolean seporator, boolean group, boolean cryptoCoinListFooter, Context context) {
        identification = ident;
        ordinal = ord;
        onScreen = screen;
        isSeparator = seporator;
        isCryptoCoinListFooter = cryptoCoinListFooter;
        this.mContext = context;

    }

    /**
     * Writes fields in a fixed order that Symbol(Parcel) reads back one for one; adding, removing
     * or reordering a write without the matching read shifts every later field. Fields not
     * written, such as sectorID, countryID, cik, userAlias or mContext, come back at their
     * declared defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.identification);
        dest.writeString(this.id);
        dest.writeString(this.typeID);
        dest.writeString(this.name);
        dest.writeString(this.truncatedName);
        dest.writeString(this.shortName);
        dest.writeString(this.decorativeName);
        // Booleans travel as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.isCrypto ? 1 : 0));
        dest.writeString(this.cryptoName);
        dest.writeString(this.cryptoTicker);
        dest.writeString(this.cryptoIcon);
        dest.writeString(this.cryptoRating);
        dest.writeString(this.cryptoRatingRowOrder);
        dest.writeString(this.alias);
        dest.writeString(this.isin);
        dest.writeString(this.tradeable);
        dest.writeString(this.bahaIndicesPairID);
        dest.writeString(this.symbolGroupID);
        dest.writeString(this.marketID);
        dest.writeString(this.currency);
        dest.writeString(this.stockExchangeName);
        dest.writeString(this.stockExchangeInfo);
        dest.writeString(this.tickerSymbol);
        dest.writeString(this.sectorName);
        dest.writeString(this.group);
        dest.writeByte((byte) (this.isGroup ? 1 : 0));
        dest.writeString(this.separatorGroup);
        dest.writeByte((byte) (this.onScreen ? 1 : 0));
        dest.writeByte((byte) (this.isSeparator ? 1 : 0));
        dest.writeByte((byte) (this.isCryptoCoinListFooter ? 1 : 0));
        // writeValue stores a type tag before the value, so a null quote or financials round-trips
        // as null.
        dest.writeValue(this.quote);
        dest.writeValue(this.financials);
        dest.writeString(this.flagID);
        dest.writeString(this.rootID);
        dest.writeString(this.ordinal);
        // Each nullable list is preceded by a presence byte: 0 for null with nothing after it, or
        // 1 followed by the list, so the reader can tell null from empty.
        if (ticks == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(this.ticks);
        }
        if (similairSymbols == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(this.similairSymbols);
        }
        dest.writeByte((byte) (this.dataAreFetched ? 1 : 0));
        dest.writeByte((byte) (this.hasFuturesOptions ? 1 : 0));
        dest.writeByte((byte) (this.hasBonds ? 1 : 0));
        dest.writeString(this.typeName);
        if (expirationDateList == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(this.expirationDateList);
        }
        dest.writeInt(this.selectedExpDate);
        dest.writeInt(this.selectedStrike);
        dest.writeValue(this.bondNumbers);
        dest.writeByte((byte) (this.masterData ? 1 : 0));
        if (mdItems == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(this.mdItems);
        }
        // writeString accepts null, so these fields, which have no initializer, round-trip as null
        // rather than "".
        dest.writeString(this.strikePrice);
        dest.writeString(this.expirationDate);
        dest.writeString(this.hasShareholders);
        if (shareHoldersItems == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(this.shareHoldersItems);
        }
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeToParcel step for step. Each presence byte decides whether a list is rebuilt or
     * set to null, so a list written empty comes back empty, not null.
     */
    protected Symbol(Parcel in) {
        this.identification = in.readString();
        this.id = in.readString();
        this.typeID = in.readString();
        this.name = in.readString();
        this.truncatedName = in.readString();
        this.shortName = in.readString();
        this.decorativeName = in.readString();
        this.isCrypto = in.readByte() != 0;
        this.cryptoName = in.readString();
        this.cryptoTicker = in.readString();
        this.cryptoIcon = in.readString();
        this.cryptoRating = in.readString();
        this.cryptoRatingRowOrder = in.readString();
        this.alias = in.readString();
        this.isin = in.readString();
        this.tradeable = in.readString();
        this.bahaIndicesPairID = in.readString();
        this.symbolGroupID = in.readString();
        this.marketID = in.readString();
        this.currency = in.readString();
        this.stockExchangeName = in.readString();
        this.stockExchangeInfo = in.readString();
        this.tickerSymbol = in.readString();
        this.sectorName = in.readString();
        this.group = in.readString();
        this.isGroup = in.readByte() != 0;
        this.separatorGroup = in.readString();
        this.onScreen = in.readByte() != 0;
        this.isSeparator = in.readByte() != 0;
        this.isCryptoCoinListFooter = in.readByte() != 0;
        // The class loaders of the expected types let Parcel find those classes while restoring
        // the values.
        this.quote = (Quote) in.readValue(Quote.class.getClassLoader());
        this.financials = (Financials) in.readValue(Financials.class.getClassLoader());
        this.flagID = in.readString();
        this.rootID = in.readString();
        this.ordinal = in.readString();
        if (in.readByte() == 1) {
            this.ticks = new Vector<>();
            in.readList(this.ticks, Tick.class.getClassLoader());
        } else {
            this.ticks = null;
        }
        if (in.readByte() == 1) {
            this.similairSymbols = new Vector<>();
            // Nested symbols are rebuilt through CREATOR and therefore through this same
            // constructor.
            in.readList(this.similairSymbols, Symbol.class.getClassLoader());
        } else {
            this.similairSymbols = null;
        }
        this.dataAreFetched = in.readByte() != 0;
        this.hasFuturesOptions = in.readByte() != 0;
        this.hasBonds = in.readByte() != 0;
        this.typeName = in.readString();
        if (in.readByte() == 1) {
            expirationDateList = new ArrayList<String>();
            in.readList(this.expirationDateList, String.class.getClassLoader());
        } else {
            expirationDateList = null;
        }
        this.selectedExpDate = in.readInt();
        this.selectedStrike = in.readInt();
        this.bondNumbers = (BondNumbers) in.readValue(BondNumbers.class.getClassLoader());
        this.masterData = in.readByte() != 0;
        if (in.readByte() == 1) {
            this.mdItems = new Vector<>();
            in.readList(this.mdItems, MasterDataItem.class.getClassLoader());
        } else {
            mdItems = null;
        }
        this.strikePrice = in.readString();
        this.expirationDate = in.readString();
        this.hasShareholders = in.readString();
        if (in.readByte() == 1) {
            shareHoldersItems = new Vector<>();
            in.readList(this.shareHoldersItems, ShareHolder.class.getClassLoader());
        } else {
            shareHoldersItems = null;
        }
    }

    /**
     * Builds a "|"-separated line for the wearable from name and four quote values. Empty or
     * failing values become "-", and failures are reported to TTHandledException instead of being
     * thrown. Example: name "ABC", change percent "1.5%", last "10", high and low empty gives
     * "ABC|-|1.5%|10|-|-".
     */
    public String toWearableDataString(){
        String changePercent = "-", last = "-", high = "-", low = "-";
        try {
            quote.getChange();
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName()+ " toWearableDataString 2", e);
        }
        try {
            changePercent = quote.getChangePercent();
            changePercent = changePercent.equals("") ? "-" : changePercent;
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName()+ " toWearableDataString 2", e);
        }
        try {
            last = quote.getLast();
            last = last.equals("") ? "-" : last;
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName()+ " toWearableDataString 3 ", e);
        }
        try {
            high = quote.high;
            high = high.equals("") ? "-" : high;
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName()+ " toWearableDataString 4", e);
        }
        try {
            low = quote.low;
            low = low.equals("") ? "-" : low;
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName()+ " toWearableDataString 5", e);
        }
        // the change field is always sent as "-"
        return this.name + "|-|" + changePercent + "|" + last + "|" + high + "|" + low;
    }

    /**
     * Ranks crypto rows by rating, then row order. Subtracting the rating from 5 inverts it:
     * rating 4.5 gives "0.5" and rating 3 gives "2.0", so an ascending string sort puts higher
     * ratings first. The row order is appended as Util's three-digit string to break ties. Any
     * parse failure, such as an empty rating, yields "99999", which as a string sorts after keys
     * starting with digits 0 to 8.
     */
    private static String getCryptoRatingSortingValue(String rating, String order) {

        try {
            float ratingFloat = 5 - Float.parseFloat(rating);

            String ratingSortingValue = String.valueOf(ratingFloat);

            return ratingSortingValue + Util.toThreeDigitString(Integer.parseInt(order));
        } catch (Exception e) {
            return "99999";
        }
    }

    /**
     * True for every listed type code; COMMODITY_TYPE_ID "102", an empty typeID and any unknown
     * code give false.
     */
    public boolean isNotCommodity() {
        return typeID.equals(STOCK_TYPE_ID) || typeID.equals(INDICES_TYPE_ID) || typeID.equals(CURRENCY_TYPE_ID) || typeID.equals(INTEREST_RATE_TYPE_ID)
                || typeID.equals(EFT_TYPE_ID) || typeID.equals(FUNDS_TYPE_ID) || typeID.equals(BONDS_TYPE_ID) || typeID.equals(CERTIFICATE_TYPE_ID)
                || typeID.equals(WARRANT_TYPE_ID) || typeID.equals(FUTURES_TYPE_ID) || typeID.equals(FUTURES_2_TYPE_ID) || typeID.equals(OPTIONS_MERGED_SYMBOL)
                || typeID.equals(OPTIONS_TYPE_ID);
    }

    /**
     * Parcel uses this to rebuild symbols, including those nested in similairSymbols lists.
     */
    public static final Creator<Symbol> CREATOR = new Creator<Symbol>() {
        @Override
        public Symbol createFromParcel(Parcel in) {
            return new Symbol(in);
        }

        @Override
        public Symbol[] newArray(int size) {
            return new Symbol[size];
        }
    };

}
