/*
 * Keeps an ordered list of market symbols, with optional separator groups and lookup tables, and
 * builds from it the visible-only views that screens read. The master vector symbolsVector is the
 * source. buildSymbol and addSymbol append to it and index into it. Visibility setters, moves and
 * sorts reorder or flag it. createSubordinateLists rebuilds the visible,
 * visible-without-separators and performance copies; some getters call it lazily only when the
 * no-separator copy is empty. Loading runs in a background task around SymbolsListDataFetcher, and
 * a cached result is followed by a second fetch. The list also serialises to fetch strings, a
 * widget string and a parcel, and can be rebuilt from the last two.
 */
package com.sollaro.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.details.views.ConstituentsView;
import com.sollaro.android.ticker.footerticker.stockticker.StockTickerSymbol;
import com.sollaro.android.util.ObjectQSorter;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * NOTE PARCELABLE IMPLEMENTATION HAS BEEN LIMITED TO NOT INCLUDE HASHTABLES
 * WRITING/READING OF SYMBOLSGROUPVECTOR ADDED
 */
@SuppressWarnings("unchecked")
public class SymbolsList implements Parcelable
{
    public static final String TYPE_ID_INTEREST_RATE = "16";

    // -- order of symbols in the symbols list -----------------------------------------------------------------------------------------------------------------------
    public static final int ORIGINAL_ORDER = 0;
    /**
     * These codes are passed as sortCriteria to sortBy, which hands them on to ObjectQSorter. The
     * crypto sorts hand them to Symbol.getSortKey or getDoubleSortKey.
     */
    public static final int ORDER_BY_NAME = 1;
    public static final int ORDER_BY_CHANGE = 2;
    public static final int ORDER_BY_VOLUME = 3;
    public static final int ORDER_BY_TICKER = 4;
    public static final int ORDER_BY_MARKET_CAP = 6;
    public static final int ORDER_BY_VOLUME24H = 7;
    public static final int ORDER_BY_SHARPE_RATIO_3Y = 8;
    public static final int ORDER_BY_SHARPE_RATIO_1Y = 9;
    public static final int ORDER_BY_SHARPE_RATIO_5Y = 10;
    public static final int ORDER_BY_TURNOVER = 11;
    public static final int ORDER_BY_EBITDA = 12;
    public static final int ORDER_BY_EBIT = 13;
    public static final int ORDER_BY_SALES = 14;
    public static final int ORDER_BY_NET_INCOME = 15;
    public static final int ORDER_BY_TTM_DIVIDEND_YIELD = 16;
    public static final int ORDER_BY_TTM_PE_RATIO = 17;
    public static final int ORDER_BY_MRQ_PB_RATIO = 18;
    public static final int ORDER_BY_TTM_NET_MARGIN = 19;
    public static final int ORDER_BY_SHARPE_RATIO_10Y = 20;
    public static final int ORDER_BY_PERFORMANCE_1W = 21;
    public static final int ORDER_BY_PERFORMANCE_1M = 22;
    public static final int ORDER_BY_PERFORMANCE_3M = 23;
    public static final int ORDER_BY_PERFORMANCE_6M = 24;
    public static final int ORDER_BY_PERFORMANCE_1Y = 25;
    public static final int ORDER_BY_PERFORMANCE_3Y = 26;
    public static final int ORDER_BY_PERFORMANCE_5Y = 27;
    public static final int ORDER_BY_PERFORMANCE_10Y = 28;
    public static final int ORDER_BY_SORTINO_RATIO_1Y = 29;
    public static final int ORDER_BY_SORTINO_RATIO_3Y = 30;
    public static final int ORDER_BY_SORTINO_RATIO_5Y = 31;
    public static final int ORDER_BY_SORTINO_RATIO_10Y = 32;

    /**
     * Groups are appended by buildSymbolGroup and read with index clamping. The vector is
     * parceled, and the parcel constructor may leave it null when the writer had none.
     */
    protected Vector<SymbolsGroup> symbolsGroupVector;
    /**
     * The constructor sets this to -1; getActiveSymbolsGroupIdString maps any out-of-range value,
     * including -1, to the first group.
     */
    public int activeSymbolsGroup;
    /**
     * The master list that every derived vector and lookup table is built from. setSymbolsList and
     * setVisibleSymbolsByIds(Vector, Context) replace the vector object itself, so a reference
     * taken earlier through getSymbolsList may no longer be the list in use.
     */
    public Vector<Symbol> symbolsVector;
    private final Vector<Symbol> visibleSymbolsVector = new Vector<>(); // -- sub-vector of symbolsVector containing only visible symbols ----------------------------------
    /**
     * Holds the same members as visibleSymbolsVectorWithoutSeparators and starts in the same order
     * each time createSubordinateLists runs. Only sortListByPerformance reorders it.
     */
    private final Vector<Symbol> visibleSymbolsVectorSortedByPerformance = new Vector<>();
    private final Vector<Symbol> visibleSymbolsVectorWithoutSeparators = new Vector<>(); // -- sub-vector of visibleSymbolsVector but without separators -------------------------------------

    /**
     * The key depends on the path in: buildSymbol keys by id, while addSymbol and the parcel
     * constructor key by identification. removeSymbol removes the entry by identification.
     */
    protected Hashtable<String, Symbol> symbolsIdentificationHash = new Hashtable<>();
    /**
     * build, add and the parcel constructor only index ids starting with "tts-" or "FU_".
     * setDataFetched then adds every symbol by id regardless of prefix.
     */
    protected Hashtable<String, Symbol> symbolsTTSHash = new Hashtable<>();

    protected boolean dataFetched = false;
    protected boolean namesFetched = false;
    private boolean isGroupDriven = false;
    /**
     * Selects the group-aware paths in sortBy, isDestionationInSameGroup and the reordering in
     * setVisibleSymbolsByIds. It is set by addSymbol for a separator and by buildSymbol when
     * useLastPriceAsChange is true. Apart from the parcel constructor reading a false flag,
     * nothing here sets it back to false.
     */
    private boolean listContainsSeparators = false;
    public String listName = "";
    public int coinsCount = 20; //default values
    public String listLanguage = "";


    /**
     * Records the arguments of the last sortBy call; these two fields are not written to the
     * parcel.
     */
    public int mySortOrder = ORIGINAL_ORDER;
    public boolean myAscDesc = DESCENDING;
    public static final boolean ASCENDING = true;
    public static final boolean DESCENDING = false;

    /**
     * Written between symbols by toStringForWidget and used as the StringTokenizer delimiter set
     * when the widget string is read back.
     */
    private static final String SYMBOLS_SEPARATOR_FOR_WIDGET = "|";

    public boolean areNamesFetched()
    {

        return true;
    }

    public boolean areDataFetched()
    {
        return dataFetched;
    }

    /**
     * Besides raising the flag, this indexes the whole current list into symbolsTTSHash, so call
     * it after the symbols are in place.
     */
    public void setDataFetched()
    {
        dataFetched = true;
        fillSymbolsTTSHash();
    }

    public void setNamesFetched()
    {
        namesFetched = true;
    }

    /**
     * Every symbol is put under its id, and a later symbol with the same id replaces the earlier
     * entry.
     */
    private void fillSymbolsTTSHash()
    {
        for (Symbol symbol : symbolsVector)
        {
            symbolsTTSHash.put(symbol.id, symbol);
        }
    }

    /**
     * Only the four vectors are cleared. The two lookup tables, the groups and the flags keep
     * their current values.
     */
    public synchronized void emptySymbolsData()
    {
        symbolsVector.removeAllElements();
        visibleSymbolsVector.removeAllElements();
        visibleSymbolsVectorWithoutSeparators.removeAllElements();
        visibleSymbolsVectorSortedByPerformance.removeAllElements();
    }

    /**
     * Records the criteria, then sorts the master list and the visible list. With separators, each
     * group is sorted on its own, so that separators and their members stay together.
     */
    public synchronized void sortBy(int sortCriteria, boolean ascDesc)
    {
        mySortOrder = sortCriteria;
        myAscDesc = ascDesc;
        // -- if the list has groups, then each group needs to be sorted separately --------------------------------------------------------------------------------
        if (listContainsSeparators)
        {
            // -- do the full symbols vector first -----------------------------------------------------------------------------------------------------------------------------------------------
            int currentGroupSeparatorIndex = 0;
            // nextGroupSeparatorIndex is the start of the next range to sort; the first range
            // always begins at index 0.
            int nextGroupSeparatorIndex = 0;
            // The scan starts at 1, so a separator at index 0 does not produce an empty first
            // range. For example, with separators at 0, 4 and 9 in a list of 12, the calls get
            // bounds (0,4), then (4,9), and the tail step gets (9,12).
            for (int ii=1;ii<symbolsVector.size();ii++)
            {
                Symbol tsym = symbolsVector.elementAt(ii);
                if (tsym.isSeparator)
                {
                    // -- at a sep, time to sort the previous group --------------------
                    currentGroupSeparatorIndex = nextGroupSeparatorIndex;
                    nextGroupSeparatorIndex = ii;
                    if(sortCriteria == ORDER_BY_CHANGE)
                    {
                        // Change is sorted with the float comparator; every other criterion goes
                        // through the generic sorter with the same bounds.
                        ObjectQSorter.sortByFloat(symbolsVector,ascDesc,sortCriteria,currentGroupSeparatorIndex,nextGroupSeparatorIndex);
                    }else
                    {
                        ObjectQSorter.sort(symbolsVector,ascDesc,sortCriteria,currentGroupSeparatorIndex,nextGroupSeparatorIndex);
                    }

                }
            }

            // -- do the last group ---------------------------------------------------------------------------------------------
            currentGroupSeparatorIndex = nextGroupSeparatorIndex;
            // Symbols after the last separator are handled here, because the loop only sorts a
            // range when it reaches the separator that ends it.
            nextGroupSeparatorIndex = symbolsVector.size();
            if(sortCriteria == ORDER_BY_CHANGE)
            {
                ObjectQSorter.sortByFloat(symbolsVector, ascDesc, sortCriteria, currentGroupSeparatorIndex, nextGroupSeparatorIndex);
            }else
            {
                ObjectQSorter.sort(symbolsVector, ascDesc, sortCriteria, currentGroupSeparatorIndex, nextGroupSeparatorIndex);
            }

            // -- do the visible symbols vector -----------------------------------------------------------------------------------------------------------------------------------------------
            currentGroupSeparatorIndex = 0;
            nextGroupSeparatorIndex = 0;
            // The visible list has its own separator positions, so the same range walk is repeated
            // on it rather than reusing the master list's indices.
            for (int ii=1;ii<visibleSymbolsVector.size();ii++)
            {
                Symbol tsym = visibleSymbolsVector.elementAt(ii);
                if (tsym.isSeparator)
                {
                    currentGroupSeparatorIndex = nextGroupSeparatorIndex;
                    nextGroupSeparatorIndex = ii;
                    if(sortCriteria == ORDER_BY_CHANGE)
                    {

                        ObjectQSorter.sortByFloat(visibleSymbolsVector, ascDesc, sortCriteria, currentGroupSeparatorIndex, nextGroupSeparatorIndex);
                    }else
                    {
                        ObjectQSorter.sort(visibleSymbolsVector, ascDesc, sortCriteria, currentGroupSeparatorIndex, nextGroupSeparatorIndex);
                    }
                }
            }

            currentGroupSeparatorIndex = nextGroupSeparatorIndex;
            nextGroupSeparatorIndex = visibleSymbolsVector.size();
            if(sortCriteria == ORDER_BY_CHANGE)
            {
                ObjectQSorter.sortByFloat(visibleSymbolsVector, ascDesc, sortCriteria, currentGroupSeparatorIndex, nextGroupSeparatorIndex);
            }else
            {
                ObjectQSorter.sort(visibleSymbolsVector, ascDesc, sortCriteria, currentGroupSeparatorIndex, nextGroupSeparatorIndex);
            }

        } else
        {
            // Without separators, both lists are sorted whole. Here the float comparator is also
            // chosen for the criteria in ConstituentsView.screenerInConstituentsSortOrders; the
            // grouped path above checks only ORDER_BY_CHANGE.
            if(sortCriteria == ORDER_BY_CHANGE || ConstituentsView.screenerInConstituentsSortOrders.contains(sortCriteria))
            {
                ObjectQSorter.sortByFloatValue(visibleSymbolsVector, ascDesc, sortCriteria);
                ObjectQSorter.sortByFloatValue(symbolsVector, ascDesc, sortCriteria);

            } else
            {
                ObjectQSorter.sort(symbolsVector, ascDesc, sortCriteria);
                ObjectQSorter.sort(visibleSymbolsVector, ascDesc, sortCriteria);

            }
        }
        // The no-separator copy has no groups, so it is always sorted as one range. The
        // performance copy is not touched by sortBy.
        if(sortCriteria == ORDER_BY_CHANGE || ConstituentsView.screenerInConstituentsSortOrders.contains(sortCriteria))
        {
            ObjectQSorter.sortByFloatValue(visibleSymbolsVectorWithoutSeparators, ascDesc, sortCriteria);

        }else
        {
            ObjectQSorter.sort(visibleSymbolsVectorWithoutSeparators, ascDesc, sortCriteria);
        }
    }

    /**
     * This is an in-place exchange sort on symbolsVector itself, since getSymbolsList() returns
     * the live vector. When an adjacent pair is out of order, the second symbol is moved in front
     * of the first. Stepping i back by two, but not below -1, together with the loop's i++ steps
     * back one place, so the moved symbol is compared again with its new predecessor, if any.
     */
    public synchronized void sortCryptoCoinsByMountainViewRating(boolean ascDesc, int sortCriteria)
    {
        Vector<Symbol> cryptoSymbolVector = getSymbolsList();
        int i;
        for (i = 0; i < cryptoSymbolVector.size() - 1; i++)
        {
            Symbol sym1 = cryptoSymbolVector.elementAt(i);
            Symbol sym2 = cryptoSymbolVector.elementAt(i + 1);
            // Only adjacent pairs in which both symbols are crypto are compared. A non-crypto
            // symbol between two crypto symbols stops ordering across it.
            if (sym1.isCrypto && sym2.isCrypto)
            {
                String sym1CryptoSortKey = sym1.getSortKey(sortCriteria).toLowerCase();
                String sym2CryptoSortKey = sym2.getSortKey(sortCriteria).toLowerCase();
                if (ascDesc == ASCENDING)
                {
                    if (sym2CryptoSortKey.compareTo(sym1CryptoSortKey) > 0)
                    {
                        // remove(sym2) takes out the first element equal to sym2. Inserting at i
                        // then places it directly before sym1.
                        cryptoSymbolVector.remove(sym2);
                        cryptoSymbolVector.insertElementAt(sym2, i);
                        i = Math.max(i - 2, -1);
                    }
                } else
                {
                    if (sym2CryptoSortKey.compareTo(sym1CryptoSortKey) < 0)
                    {
                        cryptoSymbolVector.remove(sym2);
                        cryptoSymbolVector.insertElementAt(sym2, i);
                        i = Math.max(i - 2, -1);
                    }
                }
            }
        }
        createSubordinateLists();
    }

    /**
     * Uses the same in-place exchange walk as the string variant, on double keys. For example,
     * ascending keys 3,1,2: 1 moves ahead giving 1,3,2, and i steps back to recheck. Then 2 moves
     * ahead of 3, giving 1,2,3, and the final pass finds no swap.
     */
    public synchronized void sortCryptoCoins(boolean ascDesc, int sortCriteria)
    {
        Vector<Symbol> cryptoSymbolVector = getSymbolsList();
        int i;
        for (i = 0; i < cryptoSymbolVector.size() - 1; i++)
        {
            Symbol sym1 = cryptoSymbolVector.elementAt(i);
            Symbol sym2 = cryptoSymbolVector.elementAt(i + 1);
            if (sym1.isCrypto && sym2.isCrypto)
            {
                double sym1CryptoSortKey = sym1.getDoubleSortKey(sortCriteria);
                double sym2CryptoSortKey = sym2.getDoubleSortKey(sortCriteria);
                if (ascDesc == ASCENDING)
                {
                    // Ascending moves the second symbol forward when its key is smaller; equal
                    // keys are left in place, so their relative order is kept.
                    if (sym2CryptoSortKey < sym1CryptoSortKey)
                    {
                        cryptoSymbolVector.remove(sym2);
                        cryptoSymbolVector.insertElementAt(sym2, i);
                        i = Math.max(i - 2, -1);
                    }
                } else
                {
                    if (sym2CryptoSortKey > sym1CryptoSortKey)
                    {
                        cryptoSymbolVector.remove(sym2);
                        cryptoSymbolVector.insertElementAt(sym2, i);
                        i = Math.max(i - 2, -1);
                    }
                }
            }
        }
        // Moving symbols inside the master vector changes the visible order, so the derived copies
        // are rebuilt here.
        createSubordinateLists();
    }

    public synchronized void sortListByPerformance(String period)
    {
        // Sorts only the performance copy, descending by the double value for the given period
        // key. The master and visible lists keep their order.
        ObjectQSorter.sortByDoubleValue(visibleSymbolsVectorSortedByPerformance, false, period);
    }

    public Symbol getSymbolByIdentification(String ident)
    {
        // Returns null when no symbol is indexed under ident. A null key throws
        // NullPointerException, because Hashtable rejects null keys.
        return symbolsIdentificationHash.get(ident);
    }

    public Symbol getSymbolByCryptoCurrencyTicker(String ticker)
    {
        // Linear scan with case-sensitive equals; the first match wins, and null is returned when
        // none matches.
        for (Symbol sym : symbolsVector)
        {
            if (sym.cryptoTicker.equals(ticker))
            {
                return sym;
            }
        }


        return null;
    }

    public Symbol getSymbolByCryptoCurrencyName(String name)
    {
        for (Symbol sym : symbolsVector)
        {
            if (sym.cryptoName.equals(name))
            {
                return sym;
            }
        }


        return null;
    }

    public Symbol getSymbolByTTS(String ident)
    {
        // Looks up the table filled by buildSymbol, addSymbol, setDataFetched and the parcel
        // constructor, so ids without the "tts-" or "FU_" prefix are found only after
        // setDataFetched.
        return symbolsTTSHash.get(ident);
    }

    public void setActivesymbolsGroupIndex(int i)
    {
        activeSymbolsGroup = i;
    }

    public int getActiveSymbolsGroupIndex()
    {
        return activeSymbolsGroup;
    }

    public int getSymbolsGroupsCount()
    {
        return symbolsGroupVector.size();
    }

    /**
     * Clamps the index instead of rejecting it. For example, with 3 groups, 7 becomes 2 and -2
     * becomes 0. With no groups, the index ends at 0 and elementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public SymbolsGroup getSymbolsGroupAt(int indx)
    {
        if (indx >= symbolsGroupVector.size())
        {
            indx = symbolsGroupVector.size() - 1;
        }
        if (indx < 0)
        {
            indx = 0;
        }
        return symbolsGroupVector.elementAt(indx);
    }

    /**
     * get a list of Strings each representing a unique number identifying a visible symbol in the symbols list.
     * This method strips the "tts-" prefix off the symbol ids; separators and list footers are skipped.
     * If there are no visible symbols in the list then an empty list is returned
     *
     * @return the unique numbers as a list of Strings
     */
    public ArrayList<String> getUniqueNumbersVector()
    {

        ArrayList<String> numbersVector = new ArrayList<>();
        for (Symbol symbol : visibleSymbolsVector)
        {
            if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter)
            {
                String number = Util.removeTTSPrefix(symbol.id);
                numbersVector.add(number);
            }
        }
        return numbersVector;
    }

    /**
     * get a list of Strings each representing a unique number identifying a symbol in the symbols list, visible or not.
     * This method strips the "tts-" prefix off the symbol ids; separators and list footers are skipped.
     * If there are no symbols in the list then an empty list is returned
     *
     * @return the unique numbers as a list of Strings
     */
    public ArrayList<String> getUniqueNumbersVectorRought()
    {

        ArrayList<String> numbersVector = new ArrayList<>();
        for (Symbol symbol : symbolsVector)
        {
            if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter)
            {
                String number = Util.removeTTSPrefix(symbol.id);
                numbersVector.add(number);
            }
        }
        return numbersVector;
    }

    public int getSymbolsCount()
    {
        return symbolsVector.size();
    }

    /**
     * Clamps first, for example 10 in a list of 3 becomes 2. An empty list yields a new Symbol
     * that is not added to the list.
     */
    public Symbol getSymbolAt(int indx)
    {
        if (indx >= symbolsVector.size())
        {
            indx = symbolsVector.size() - 1;
        }
        if (indx < 0)
        {
            indx = 0;
        }
        if ((symbolsVector == null) || (symbolsVector.size() == 0))
        {
            return new Symbol();
        }

        try
        {
            return symbolsVector.elementAt(indx);
        } catch (Exception e)
        {
            TTHandledException.action((this.getClass().getName() + " getSymbolAt"),e);
            return new Symbol();
        }
    }

    public int getVisibleSymbolsCount()
    {
        return visibleSymbolsVector.size();
    }

    public Vector<Symbol> getVisibleSymbolsVector()
    {
        return visibleSymbolsVector;
    }

    /**
     * The rebuild runs only while the no-separator copy is empty. A list whose visible entries are
     * all separators or footers therefore rebuilds on every call. Returns null when nothing is
     * visible; indexes are clamped as in getSymbolAt.
     */
    public Symbol getVisibleSymbolAt(int indx)
    {
        if (visibleSymbolsVectorWithoutSeparators.size() == 0)
        { // created subordinate list until has been done
            createSubordinateLists();
        }
        if (visibleSymbolsVector.size() == 0)
        {
            return null;
        }
        if (indx >= visibleSymbolsVector.size())
        {
            indx = visibleSymbolsVector.size() - 1;
        }
        if (indx < 0)
        {
            indx = 0;
        }
        try
        {
            return visibleSymbolsVector.elementAt(indx);
        } catch (Exception e)
        {

            TTHandledException.action((this.getClass().getName() + " getVisibleSymbolAt"),e);
            return null;
        }
    }

    /**
     * Counts after the same lazy rebuild as getVisibleSymbolAt, so the first call on a fresh list
     * does not report 0 only because the copies were never built.
     */
    public int getVisibleSymbolsWithoutSeparatorsCount()
    {
        if (visibleSymbolsVectorWithoutSeparators.size() == 0)
        { // created subordinate list until has been done
            createSubordinateLists();
        }
        return visibleSymbolsVectorWithoutSeparators.size();
    }

    /**
     * Returns the live vector, which createSubordinateLists clears and refills in place.
     */
    public Vector<Symbol> getVisibleSymbolsWithoutSeparators()
    {
        return visibleSymbolsVectorWithoutSeparators;
    }

    /**
     * Returns null both when nothing qualifies and when access fails; otherwise the index is
     * clamped into range.
     */
    public Symbol getVisibleSymbolWithoutSeparatorsAt(int indx)
    {
        if(visibleSymbolsVectorWithoutSeparators==null)
        {
            return null;
        }
        if (visibleSymbolsVectorWithoutSeparators.size() == 0)
        { // created subordinate list until has been done
            createSubordinateLists();
        }
        if (visibleSymbolsVectorWithoutSeparators.size() == 0)
        {
            return null;
        }
        if (indx >= visibleSymbolsVectorWithoutSeparators.size())
        {
            indx = visibleSymbolsVectorWithoutSeparators.size() - 1;
        }
        if (indx < 0)
        {
            indx = 0;
        }
        try
        {
            return visibleSymbolsVectorWithoutSeparators.elementAt(indx);
        } catch (Exception e)
        {

            TTHandledException.action((this.getClass().getName() + " getVisibleSymbolWithoutSeparatorsAt"),e);

            return null;
        }
    }

    public Vector<Symbol> getVisibleSymbolsVectorSortedByPerformance()
    {
        return visibleSymbolsVectorSortedByPerformance;
    }

    /**
     * When the copy is empty, the index becomes -1 and then 0, elementAt throws, and the catch
     * logs the error and returns a new Symbol.
     */
    public Symbol getVisibleSymbolSortedByPerformaceAt(int indx)
    {
        try
        {
            if (indx >= visibleSymbolsVectorSortedByPerformance.size())
            {
                indx = visibleSymbolsVectorSortedByPerformance.size() - 1;
            }
            if (indx < 0)
            {
                indx = 0;
            }
            return visibleSymbolsVectorSortedByPerformance.elementAt(indx);
        } catch (Exception e)
        {

            TTHandledException.action((this.getClass().getName() + " getVisibleSymbolSortedByPerformaceAt"),e);
            return new Symbol();
        }
    }

    /**
     * A candidate matches by the same object, then by id, then by identification, both compared
     * ignoring case. When nothing matches, 0 is returned, which is the same as a match at the
     * first position.
     */
    public int getSymbolIndexInVisibleSymbolsListWithoutSeparators(Symbol s1)
    {
        if (visibleSymbolsVectorWithoutSeparators.size() == 0)
        { // created subordinate list until has been done
            createSubordinateLists();
        }
        for (int i = 0; i < visibleSymbolsVectorWithoutSeparators.size(); i++)
        {
            Symbol s2 = visibleSymbolsVectorWithoutSeparators.elementAt(i);
            if (s1 == s2)
            {
                return i;
            }
            if (s2.id.equalsIgnoreCase(s1.id))
            {
                return i;
            }
            else if (s2.identification.equalsIgnoreCase(s1.identification))
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * True as soon as any on-screen symbol has no fetched data or a last price of exactly 0. Any
     * exception is also reported as true.
     */
    public boolean hasVisibileSymbolsWithoutData()
    {
        try
        {
            int symbolsLength = symbolsVector.size();
            for (int i = 0; i < symbolsLength; i++)
            {
                Symbol symbol = symbolsVector.elementAt(i);
                float lastData = symbol.quote.getLastFloat();
                if (symbol.getOnScreen() && ((!symbol.dataAreFetched) || (lastData == 0)))
                {
                    return true;
                }
            }
            return false;
        } catch (Exception e)
        {
            TTHandledException.action((this.getClass().getName() + " hasVisibileSymbolsWithoutData"),e);
            return true;
        }
    }

    /**
     * get a String representing the symbol id's of all the symbols in the SymbolsList.   The string is contructed in the form of: id+id+id+id+id+
     * this method excludes any separators in the list
     *
     * @return the String representation
     */
    public String getDataFetchSymbolsString()
    {
        // Produces the identifications joined with a trailing plus, for example "A+B+" for two
        // symbols. Separators and crypto list footers are skipped.
        int symbolsLength = symbolsVector.size();
        StringBuffer fetchString = new StringBuffer();

        for (int i = 0; i < symbolsLength; i++)
        {
            final Symbol symbol = symbolsVector.elementAt(i);
            if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter)
            {
                // Side effect: an empty identification is permanently replaced by the id on the
                // symbol itself, so later lookups see the id.
                if (symbol.identification.equals(""))
                {
                    symbol.identification = symbol.id;
                }
                fetchString.append(symbol.identification);

                fetchString.append("+");
            }
        }
        if (fetchString.toString().equals(""))
        {
            Symbol symbol = getFirstSymbol();
            if (symbol != null)
            {
                fetchString.append(symbol.identification);
            }
        }
        return fetchString.toString();
    }

    /**
     * Uses the same filter as the fetch string: the first entry that is neither a separator nor a
     * crypto list footer, or null.
     */
    private Symbol getFirstSymbol()
    {
        int symbolsLength = symbolsVector.size();

        for (int i = 0; i < symbolsLength; i++)
        {
            final Symbol symbol = symbolsVector.elementAt(i);
            if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter)
            {
                return symbol;
            }
        }
        return null;
    }

    /**
     * Same output shape as getDataFetchSymbolsString, but falls back to the id only locally and
     * leaves the symbol unchanged.
     */
    public String getDataFetchSymbolsNamesString()
    {
        int symbolsLength = symbolsVector.size();
        StringBuffer fetchString = new StringBuffer();
        for (int i = 0; i < symbolsLength; i++)
        {
            final Symbol symbol = symbolsVector.elementAt(i);
            if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter)
            {
                String name = symbol.identification;
                if (name.compareToIgnoreCase("") == 0)
                {
                    name = symbol.id;
                }
                fetchString.append(name);
                fetchString.append("+");
            }
        }

        return fetchString.toString();
    }

    /**
     * Reads only the visible non-separator copy, and starts at 0, so the result is never negative.
     * For example, performances -5 and 3 give 5. An empty list gives 0, and an exception returns
     * the largest value found so far.
     */
    public float getMaxAbsolutePerformance(String skey)
    {
        float max = 0;
        try
        {
            for (Symbol s : visibleSymbolsVectorWithoutSeparators)
            {
                if (s.quote != null)
                {
                    float cfv = Math.abs(s.quote.getPerformance(skey));
                    max = Math.max(max, cfv);
                }
            }
        } catch (Exception e)
        {
            TTHandledException.action((this.getClass().getName() + " getMaxAbsolutePerformance"),e);

        }
        return max;
    }

    /**
     * build a symbol & return it - might not be pre-configured for use - don't assume it's ready for a fetch
     *
     * @param id                    symbol id
     * @param identification        symbol identification
     * @param separate              if it's a separator
     * @param useLastPriceAsChange  if it uses lastPrice as change value
     * @return symbol
     */
    public Symbol buildSymbol(String id, String identification, boolean separate, boolean useLastPriceAsChange)
    {

        // Delegates with isCrypto false, so the symbol is appended and indexed as in the
        // five-argument form.
        return buildSymbol(id,identification,separate,useLastPriceAsChange,false);

    }

    /**
     * build a symbol & return it - might not be pre-configured for use - don't assume it's ready for a fetch
     *
     * @param separate              if it's a separator
     * @param name                  symbol name
     * @return symbol
     */
    public Symbol buildSymbol(boolean separate, String name, Context context)
    {

            // The symbol gets an empty id and is appended without entering either lookup table. It
            // does not set listContainsSeparators, even when separate is true.
            String id ="";
            Symbol symbol = new Symbol(id, name, true, true,false,separate,context);
            symbol.isCrypto = false;
            symbolsVector.addElement(symbol);
            return symbol;

    }

    /**
     * build a symbol & return it - might not be pre-configured for use - don't assume it's ready for a fetch
     *
     * @param id                    symbol id
     * @param identification        symbol identification
     * @param separate              if it's a separator
     * @param useLastPriceAsChange  if it uses lastPrice as change value
     * @return symbol
     */
    public Symbol buildSymbol(String id, String identification, boolean separate, boolean useLastPriceAsChange,boolean isCrypto)
    {

        Symbol symbol = new Symbol(id, identification, separate, useLastPriceAsChange);
        symbol.isCrypto = isCrypto;
        symbolsVector.addElement(symbol);
        // The identification table is keyed by id here, unlike addSymbol, which keys by
        // identification.
        symbolsIdentificationHash.put(id, symbol);
        if (symbol.id.startsWith("tts-") || symbol.id.startsWith("FU_"))
        {
            symbolsTTSHash.put(symbol.id, symbol);
        }
        // The separator flag is driven by useLastPriceAsChange, not by separate. Passing true
        // switches sortBy and the reordering code to their group-aware paths.
        if (useLastPriceAsChange)
        {
            listContainsSeparators = true;
        }
        return symbol;
    }

    public void addSymbol(Symbol symbol)
    {
        addSymbol(symbol, false);
    }

    public void addSymbol(Symbol symbol, boolean redoSubordinateLists)
    {
        if (symbol == null)
        {
            return;
        }
        // Once the list holds 100000 symbols, further symbols are ignored without notice, though
        // the rebuild below still runs when asked.
        if (symbolsVector.size() < 100000)
        {
            symbolsVector.addElement(symbol);
            // An empty identification defaults to the id before indexing, so the table key is
            // never an empty identification when the id is set.
            if (symbol.identification.compareToIgnoreCase("") == 0)
            {
                symbol.identification = symbol.id;
            }
            symbolsIdentificationHash.put(symbol.identification, symbol);
            if (symbol.id.startsWith("tts-") || symbol.id.startsWith("FU_"))
            {
                symbolsTTSHash.put(symbol.id, symbol);
            }
            if (symbol.isSeparator)
            {
                listContainsSeparators = true;
            }
        }
        if (redoSubordinateLists)
        {
            createSubordinateLists();
        }
    }

    /**
     * newOrdinal indexes the list after the removal. For example, in A,B,C,D moving 0 to 2 gives
     * B,C,D first and then B,C,A,D. Every ordinal is then rewritten from its new position with
     * Util.toThreeDigitString.
     */
    public synchronized void moveSymbol(int originalOrdinal, int newOrdinal)
    {
        Symbol symbol = symbolsVector.remove(originalOrdinal);
        symbolsVector.insertElementAt(symbol, newOrdinal);

        for (int i = 0; i < symbolsVector.size(); i++)
        {
            symbolsVector.elementAt(i).ordinal = Util.toThreeDigitString(i);
        }
        createSubordinateLists();
    }

    public synchronized void removeSymbol(String id)
    {
        // Only the first symbol whose id matches exactly is removed, and it is removed from both
        // tables. The derived copies are rebuilt even when nothing matched.
        for (int i = 0; i < symbolsVector.size(); i++)
        {
            Symbol symbol = symbolsVector.elementAt(i);
            if (symbol.id.equals(id))
            {
                symbolsIdentificationHash.remove(symbol.identification);
                symbolsTTSHash.remove(symbol.id);
                symbolsVector.removeElementAt(i);
                break;
            }
        }
        createSubordinateLists();
    }

    /**
     * removeAll drops every element equal to a collected root symbol. The lookup tables and
     * derived copies are left as they are, so call createSubordinateLists afterwards when the
     * visible views matter.
     */
    public void removeRootSymbols()
    {
        Vector<Symbol> rootSymbols = new Vector<>();
        for (Symbol s : symbolsVector)
        {
            if (s.isRootSymbol())
                rootSymbols.add(s);
        }
        symbolsVector.removeAll(rootSymbols);
    }

    public void buildSymbolGroup(String name, String id, String noMatchMessage, String headerMessage)
    {
        // The constructor takes its arguments in the order id, noMatchMessage, name,
        // headerMessage, which differs from this method's parameter order.
        SymbolsGroup symbolsGroup = new SymbolsGroup(id, noMatchMessage, name, headerMessage);
        symbolsGroupVector.addElement(symbolsGroup);
    }

    /**
     * Rebuilds all three derived copies from the master list, in master order. Callers that change
     * the master list directly must call this for the views to follow.
     */
    public synchronized void createSubordinateLists()
    {
        visibleSymbolsVector.removeAllElements();
        for (int i = 0; i < symbolsVector.size(); i++)
        {
            Symbol symbol = symbolsVector.elementAt(i);
            if (symbol.getOnScreen())
            {
                visibleSymbolsVector.addElement(symbol);
            }
        }

        // A second pass keeps only on-screen entries that are neither separators nor crypto list
        // footers.
        visibleSymbolsVectorWithoutSeparators.removeAllElements();
        for (int i = 0; i < symbolsVector.size(); i++)
        {
            Symbol symbol = symbolsVector.elementAt(i);
            if (symbol.getOnScreen())
            {
                if ((symbol.isSeparator == false) && (symbol.isCryptoCoinListFooter == false))
                {
                    visibleSymbolsVectorWithoutSeparators.addElement(symbol);
                }
            }
        }

        // Resets the performance copy to the no-separator order, which discards any earlier
        // sortListByPerformance ordering.
        visibleSymbolsVectorSortedByPerformance.removeAllElements();
        for (Symbol symbol : visibleSymbolsVectorWithoutSeparators)
        {
            visibleSymbolsVectorSortedByPerformance.addElement(symbol);
        }
    }

    public Vector<String> getVisibleListStringVector()
    {
        Vector<String> visibleListstrings = new Vector<>();
        try
        {
            if (visibleSymbolsVector != null)
            {
                for (int i = 0; i < visibleSymbolsVector.size(); i++)
                {
                    Symbol symbol = visibleSymbolsVector.elementAt(i);
                    // Unlike getVisibleListString, crypto list footers are not filtered here, only
                    // separators.
                    if (!symbol.isSeparator)
                    {
                        visibleListstrings.add(symbol.identification);
                    }
                }
            }
        } catch (Exception e)
        {
            TTHandledException.action((this.getClass().getName() + " getVisibleListStringVector"),e);
        }
        return visibleListstrings;
    }

    public String getVisibleListString()
    {
        // Uses a double underscore as the default separator.
        return getVisibleListString("__");
    }

    /**
     * returns a String of concatenated identifications separated by parameter as String instead of Vector.
     */
    public String getVisibleListString(String separator)
    {
        // Every identification is followed by the separator, so there is a trailing one. For
        // example, A and B give "A__B__", and an empty list gives "".
        StringBuffer visibleListstring = new StringBuffer();

        if (visibleSymbolsVector != null)
        {
            for (Symbol symbol : visibleSymbolsVector)
            {
                if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter)
                {
                    visibleListstring.append(symbol.identification);
                    visibleListstring.append(separator);
                }
            }
        }
        return visibleListstring.toString();
    }


    /**
     * this method builds a JSON string with all visible symbol id's from symbolVector in the format:
     * ["id1","id2","...","id30"]
     * @return JSONArrayFormat of symbol id's as String, or an empty String on error
     */
    public String getJSONSymbolsId()
    {
        // Walks the master list and keeps on-screen entries that are neither separators nor
        // footers. Each is quoted through getAvailableIdentification, for example ["A","B"]. No
        // matches give [], and an exception returns "".
        StringBuffer JSONSymbolIds = new StringBuffer();
        int nb = 0;
        JSONSymbolIds.append("[");

        try
        {
            if (symbolsVector != null)
            {
                for (int i = 0; i < symbolsVector.size(); i++)
                {
                    Symbol symbol = symbolsVector.elementAt(i);
                    if (!symbol.isSeparator && !symbol.isCryptoCoinListFooter && symbol.getOnScreen()   )
                    {
                        // nb counts symbols already written, so a comma precedes every entry
                        // except the first one written.
                        if(i>0 && nb > 0) JSONSymbolIds.append(",");

                        JSONSymbolIds.append("\"");
                        JSONSymbolIds.append(symbol.getAvailableIdentification());
                        JSONSymbolIds.append("\"");
                        nb++;
                    }
                }
            }
            JSONSymbolIds.append("]");
        } catch (Exception e)
        {
            TTHandledException.action((this.getClass().getName() + " getJSONSymbolsId"),e);
            return "";
        }



        return JSONSymbolIds.toString();
    }


    public String toString()
    {
        return symbolsVector.toString();
    }

    public void setGroupDriven(boolean set)
    {
        this.isGroupDriven = set;
    }

    public boolean isGroupDriven()
    {
        return isGroupDriven;
    }

    public String getActiveSymbolsGroupIdString()
    {
        // Falls back to the first group when the index is negative or past the end. With no
        // groups, it returns the literal "overview".
        int symbolsGroupIndex = getActiveSymbolsGroupIndex();
        if(symbolsGroupIndex < 0)
        {
            symbolsGroupIndex = 0;
        }

        if(symbolsGroupIndex >= symbolsGroupVector.size())
        {
            symbolsGroupIndex = 0;
        }

        if(symbolsGroupVector.size()>0)
        {
            return symbolsGroupVector.elementAt(symbolsGroupIndex).id;
        } else {
            return "overview";
        }
    }

    /**
     * Groups and symbols start empty; the active group index starts at -1.
     */
    public SymbolsList(String name)
    {
        symbolsGroupVector = new Vector<>();
        activeSymbolsGroup = -1;
        symbolsVector = new Vector<>();
        listName = name;
    }

    public void setVisibleSymbolsByIds(Vector<String> symIdStringVector, Vector<String> screenerTickerStringVector)
    {
        for (int i = 0; i < symbolsVector.size(); i++)
        {
            Symbol symbol = symbolsVector.elementAt(i);
            if ((symbol.isSeparator == false) && (symbol.isCryptoCoinListFooter == false))
            {
                // Crypto symbols skip the id matching and are always put on screen.
                if(!symbol.isCrypto)
                {
                    boolean onScreen = false;
                    Iterator<String> itr = symIdStringVector.iterator();
                    while (itr.hasNext())
                    {
                        String identifyingString = itr.next();
                        if (identifyingString.equalsIgnoreCase(symbol.identification))
                        {
                            onScreen = true;
                            symbol.setOnScreen(true);
                            break;
                        }
                    }
                    if (!onScreen)
                    {
                        symbol.setOnScreen(false);
                    }
                    if (!onScreen && !symbol.getOnScreen())
                    {
                        itr = screenerTickerStringVector.iterator();
                        while (itr.hasNext())
                        {
                            String identifyingString = itr.next();
                            if (identifyingString.equalsIgnoreCase(symbol.identification))
                            {
                                onScreen = true;
                                break;
                            }
                        }
                    }
                    if (!onScreen)
                    {
                        symbol.setOnScreen(true);
                    }
                    // The symbol's position in the screener list becomes its ordinal, counted from
                    // 1. For example, a match at index 0 gives Util.toThreeDigitString(1).
                    for (int ii = 0; ii < screenerTickerStringVector.size(); ii++)
                    {
                        if (screenerTickerStringVector.elementAt(ii).equalsIgnoreCase(symbol.identification))
                        {
                            symbol.ordinal = Util.toThreeDigitString(ii + 1);
                            break;
                        }
                    }
                } else {
                    symbol.setOnScreen(true);

                }
            }
        }
        // The new ordinals take effect through an ascending sort by original order, which also
        // re-sorts each separator group. Separator visibility is then recomputed from the new
        // member flags.
        sortBy(SymbolsList.ORIGINAL_ORDER, SymbolsList.ASCENDING);
        checkSeparatorsVisibily();
    }

    /**
     * A symbol is shown exactly when its identification appears in symIdStringVector, ignoring
     * case. Separators then get visibility from their groups, and the master list is reordered to
     * follow the requested order.
     */
    public synchronized void setVisibleSymbolsByIds(Vector<String> symIdStringVector, Context context)
    {
        TTPreferenceManager.getPreferences(context).getString("allSymbols");
        for (int i = 0; i < symbolsVector.size(); i++)
        {

            Symbol symbol = symbolsVector.elementAt(i);
            if ((symbol.isSeparator == false) && (symbol.isCryptoCoinListFooter == false))
            {
                boolean onScreen = false;
                Iterator<String> itr = symIdStringVector.iterator();
                while (itr.hasNext())
                {
                    String listString = itr.next();
                    if (listString.equalsIgnoreCase(symbol.identification))
                    {
                        onScreen = true;
                        break;
                    }
                }
                if (!onScreen)
                {
                    symbol.setOnScreen(false);
                } else
                {
                    symbol.setOnScreen(true);
                }
            }
        }
        // Runs before the reordering, so the separator flags read below already reflect their
        // groups.
        checkSeparatorsVisibily();

        // supports individual "Arrange" for "My Lists": reorder symbols following the order of symIdStringVector
        Vector<Symbol> onscreenAccumulator = new Vector<Symbol>();
        Vector<Symbol> offscreenAccumulator = new Vector<Symbol>();
        Vector<Symbol> reOrderedSymbolsVector = new Vector<Symbol>();
        // For each requested id, the scan pulls symbols out of symbolsVector into the
        // accumulators. For example, a list of A,B with request B,A collects B on the first pass
        // and A on the second, giving B,A.
        for(int j = 0; j<symIdStringVector.size(); j++)
        {
            for(int k = 0; k<symbolsVector.size(); k++)
            {
                Symbol currentIndexSymbol = symbolsVector.get(k);
                // Reaching a separator flushes the group gathered so far, with shown symbols
                // before hidden ones. The separator then opens the next group in the accumulator
                // that matches its own visibility.
                if(currentIndexSymbol.isSeparator)
                {
                    reOrderedSymbolsVector.addAll(onscreenAccumulator);
                    reOrderedSymbolsVector.addAll(offscreenAccumulator);
                    onscreenAccumulator.clear();    //clear next iteration
                    offscreenAccumulator.clear();   //clear next iteration

                    if (currentIndexSymbol.getOnScreen())
                    {
                        // Decrementing k after each removal keeps the scan on the element that
                        // slid into the freed index.
                        onscreenAccumulator.add(symbolsVector.remove(k--));
                    } else {
                        offscreenAccumulator.add(symbolsVector.remove(k--));
                    }
                } else {
                    if (symIdStringVector.get(j).equalsIgnoreCase(currentIndexSymbol.identification))
                    {
                        // Stops at the first match, so each requested id takes one symbol per
                        // pass.
                        onscreenAccumulator.add(symbolsVector.remove(k--));
                        break;
                    } else if (!currentIndexSymbol.getOnScreen())    //THIS SYMBOL WILL NOT DRAW EVENTUALLY, NOR SHOULD IT BE AMONG THE SYMBOLS TO BE "ARRANGED"
                    {
                        offscreenAccumulator.add(symbolsVector.remove(k--));
                    }
                }
            }
        }

        // The final flush places the last group, and whatever was never picked up stays in its
        // original order at the end.
        reOrderedSymbolsVector.addAll(onscreenAccumulator);
        reOrderedSymbolsVector.addAll(offscreenAccumulator);
        reOrderedSymbolsVector.addAll(symbolsVector);   //ADD REMAINING

        //CLEAR THE LEFTOVER FOR NEXT ITERATION
        onscreenAccumulator.clear();
        offscreenAccumulator.clear();

        // symbolsVector is replaced by a new vector. The old object was drained of the moved
        // symbols, and the derived copies are not rebuilt here.
        if(listContainsSeparators)   //RE-GROUP SYMBOLS
        {
            symbolsVector = checkSeparatorGroups(reOrderedSymbolsVector);
        } else {
            symbolsVector = reOrderedSymbolsVector;
        }

    }

    /**
     * Rebuilds the list one separator at a time: each separator is followed by all non-separators
     * with an equal separatorGroup, shown ones first. Symbols whose group matches no separator are
     * not in the result, and an empty vector is returned when the list has no separators.
     */
    public Vector<Symbol> checkSeparatorGroups(Vector<Symbol> reorderdSymbolsVector)
    {
        Vector<Symbol> regroupedSymbolsVector = new Vector<>();
        if(listContainsSeparators)
        {

            for(Symbol separator :reorderdSymbolsVector)
            {
                if(separator.isSeparator)
                {
                    //iterate for symbols in this separator group
                    Vector<Symbol> groupedSymbolsVector = new Vector<Symbol>();
                    groupedSymbolsVector.add(separator);
                    Vector<Symbol> onscreens = new Vector<Symbol>();
                    Vector<Symbol> offscreens = new Vector<Symbol>();
                    for(Symbol s:reorderdSymbolsVector)
                    {
                        if(!s.isSeparator && s.separatorGroup.equals(separator.separatorGroup))
                        {
                            if(s.getOnScreen())
                            {
                                onscreens.add(s);
                            } else {
                                offscreens.add(s);
                            }
                        }
                    }
                    groupedSymbolsVector.addAll(onscreens);
                    groupedSymbolsVector.addAll(offscreens);
                    regroupedSymbolsVector.addAll(groupedSymbolsVector);
                }
            }

        }
        return regroupedSymbolsVector;

    }


    public Vector<Symbol> getSymbolsList()
    {
        return symbolsVector;
    }

    public ArrayList<Symbol> getCryptoSymbolsList()
    {
        // Returns a new list of the crypto symbols in master order; the symbols themselves are the
        // ones the master list holds.
        ArrayList<Symbol> l = new ArrayList<>();

        for (Symbol s: symbolsVector)
        {
            if (s.isCrypto)
            {
                l.add(s);
            }

        }
        return l;
    }

    /**
     * Swaps in the given vector as is. The lookup tables and derived copies are not rebuilt from
     * it.
     */
    public void setSymbolsList(Vector<Symbol> newSymbolsVector)
    {
        symbolsVector = newSymbolsVector;
    }


    /**
     * A separator is shown only when some non-separator after it and before the next separator is
     * on screen. For example, in S1, a hidden, S2, b shown, S1 is hidden and S2 is shown.
     */
    public void checkSeparatorsVisibily()
    {
        Symbol lastSeparator = null;
        boolean hasVisibleShare = false;
        for (int i = 0; i < symbolsVector.size(); i++)
        {
            Symbol symbol = symbolsVector.get(i);
            if(symbol.isSeparator && !symbol.isCryptoCoinListFooter)
            {
                if (lastSeparator != null)
                {
                    lastSeparator.setOnScreen(hasVisibleShare);
                    hasVisibleShare = false;
                }
                lastSeparator = symbol;
            } else if (hasVisibleShare || symbol.getOnScreen())
            {
                hasVisibleShare = true;
            }
        }
        if (lastSeparator != null)
        {
            // The last separator has no following separator to trigger the update, so its group is
            // settled after the loop.
            lastSeparator.setOnScreen(hasVisibleShare);
        }
    }

    public String[] getListAsStringArray()
    {

        Vector<Symbol> mySymbolsVector = new Vector<Symbol>();
        for (int i = 0; i < symbolsVector.size(); i++)
        {
            Symbol symbol = symbolsVector.elementAt(i);
            // Entries whose decorativeName starts with "DB" are left out, as are separators and
            // footers.
            if (symbol.isSeparator == false && !symbol.isCryptoCoinListFooter && !symbol.decorativeName.startsWith("DB"))
            {
                mySymbolsVector.addElement(symbol);
            }
        }
        String[] listStrings = new String[mySymbolsVector.size()];
        for (int i = 0; i < listStrings.length; i++)
        {
            Symbol symbol = mySymbolsVector.elementAt(i);
            // Each entry is "name,id", so the sort below orders mainly by name and then by id.
            listStrings[i] = symbol.getName() + "," + symbol.id;
        }
        // Arrays.sort on strings is case-sensitive, so uppercase initials sort before lowercase
        // ones.
        Arrays.sort(listStrings);
        return listStrings;
    }

    public ArrayList<String> getVisibleSymbolsIdsList()
    {
        // Only visible entries with a non-empty identification are listed. Crypto entries get the
        // crypto ticker appended after a double underscore, for example "X__Y" for identification
        // X and ticker Y.
        ArrayList<String> subscribersList = new ArrayList<>();
        for (int i = 0; i < visibleSymbolsVector.size(); i++)
        {
            Symbol symbol = visibleSymbolsVector.elementAt(i);
            if (symbol.isSeparator == false && !symbol.isCryptoCoinListFooter && symbol.identification != null && !symbol.identification.isEmpty())
            {
                String idCurrency= symbol.identification;
                if(symbol.isCrypto)
                {
                    idCurrency = idCurrency+"__"+ symbol.cryptoTicker;
                }
                subscribersList.add(idCurrency);
            }
        }
        return subscribersList;
    }

    public ArrayList<String> getVisibleSymbolsIdsListSortedByPerformance()
    {
        // Same format as getVisibleSymbolsIdsList, but in the order last set by
        // sortListByPerformance.
        ArrayList<String> subscribersList = new ArrayList<>();
        for (int i = 0; i < visibleSymbolsVectorSortedByPerformance.size(); i++)
        {
            Symbol symbol = visibleSymbolsVectorSortedByPerformance.elementAt(i);
            if (symbol.isSeparator == false && !symbol.isCryptoCoinListFooter && symbol.identification != null && !symbol.identification.isEmpty())
            {
                String idCurrency= symbol.identification;
                if(symbol.isCrypto)
                {
                    idCurrency = idCurrency+"__"+ symbol.cryptoTicker;
                }
                subscribersList.add(idCurrency);
            }
        }
        return subscribersList;
    }

    public ArrayList<String> getSymbolsIdsList()
    {
        // Same format again, over the whole master list, whether the symbols are visible or not.
        ArrayList<String> subscribersList = new ArrayList<>();
        for (int i = 0; i < symbolsVector.size(); i++)
        {
            Symbol symbol = symbolsVector.elementAt(i);
            if (symbol.isSeparator == false && !symbol.isCryptoCoinListFooter && symbol.identification != null && !symbol.identification.isEmpty())
            {
                String idCurrency= symbol.identification;
                if(symbol.isCrypto)
                {
                    idCurrency = idCurrency+"__"+ symbol.cryptoTicker;
                }
                subscribersList.add(idCurrency);
            }
        }
        return subscribersList;
    }

    public String[] getLabelsArray()
    {
        // Falls back to the identification when a symbol's name is empty; the array has one label
        // per master entry, separators included.
        int n = getSymbolsCount();
        String[] labels = new String[n];
        for (int i = 0; i < n; i++)
        {
            Symbol symbol = getSymbolAt(i);
            String label = (symbol.getName().equals("")) ? symbol.identification : symbol.getName();
            labels[i] = label;
        }

        return labels;
    }

    public boolean contains(Symbol symbol)
    {
        // Matches on id only, ignoring case, so a different Symbol object with the same id counts
        // as contained.
        if (symbol == null)
            return false;

        for (Symbol listSymbol : symbolsVector)
        {
            if (symbol.id.equalsIgnoreCase(listSymbol.id))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Without separators, any move stays in the same group. Otherwise both endpoints and
     * everything between are checked; only one of the two loops runs for a given direction. For
     * example, from 2 to 5, indexes 2 through 5 are checked, and a separator at any of them gives
     * false.
     */
    public boolean isDestionationInSameGroup(int ordinalFrom, int ordinalTo)
    {
        if (!listContainsSeparators)
        {
            return true;
        }

        for (int i = ordinalFrom; i <= ordinalTo; i++)
        {
            if (symbolsVector.get(i).isSeparator)
            {
                return false;
            }
        }

        for (int j = ordinalFrom; j >= ordinalTo; j--)
        {
            if (symbolsVector.get(j).isSeparator)
            {
                return false;
            }
        }

        return true;
    }

    public int getSymbolCountByTTSId(String id)
    {
        // Counts exact, case-sensitive id matches across the master list, so duplicates added more
        // than once are each counted.
        int result = 0;
        for (int i = 0; i < getSymbolsCount(); i++)
        {
            Symbol symbol = getSymbolAt(i);
            if (symbol.id.equals(id))
            {
                result++;
            }
        }

        return result;
    }

    public void fetch(Context context, String requestType)
    {
        // A cache request is started with execute, and any other request type with
        // executeParallel.
        if (requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
        {
            new BackgroundSymbolsListDataFetcherAsyncTask(context, requestType, this).execute();
        } else
        {
            new BackgroundSymbolsListDataFetcherAsyncTask(context, requestType, this).executeParallel();
        }
    }

    /**
     * fill an array of StockTickerSymbols from the symbols list; stops at the first error
     *
     * @param scrollingSymbols array to fill
     */
    public void toTickerSymbolsArray(StockTickerSymbol[] scrollingSymbols)
    {
        // Exactly 35 slots are filled; slots past the end of the list get empty
        // StockTickerSymbols. An array shorter than 35 throws inside the loop, and the catch logs
        // it and stops, leaving earlier slots filled.
        int i;
        for (i = 0; i < 35; i++)
        {
            try
            {
                if (i < symbolsVector.size())
                {
                    Symbol symbol = symbolsVector.elementAt(i);
                    StockTickerSymbol stockTickerSymbol = new StockTickerSymbol(Util.removeTTSPrefix(symbol.id), symbol.quote.getChangePercent(), symbol.quote.getLast(),false);
                    stockTickerSymbol.ticker = symbol.getNameForList(false);
                    // Item labels count from 1, so slot 0 becomes "item1".
                    stockTickerSymbol.listItemNumber = "item" + String.valueOf(i + 1);
                    scrollingSymbols[i] = stockTickerSymbol;

                } else
                {
                    scrollingSymbols[i] = new StockTickerSymbol("", "", "",false);

                }
            } catch (Exception e)
            {
                TTHandledException.action((this.getClass().getName() + " toTickerSymbolsArray"),e);
                break;
            }
        }
    }

    /**
     * Carries the context, request type and list into a background fetch and reports the outcome
     * back on completion.
     */
    private class BackgroundSymbolsListDataFetcherAsyncTask extends TTAsyncTask<Void, Void, Integer>
    {
        private final Context mActivity;
        private final SymbolsList symbolsList;
        private String requestType;

        protected BackgroundSymbolsListDataFetcherAsyncTask(Context activity, String requestType, SymbolsList symbolsList)
        {
            this.requestType = requestType;
            this.symbolsList = symbolsList;
            mActivity = activity;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // The fetcher fills the given list and returns a code; negative codes are treated as
            // errors below.
            return new SymbolsListDataFetcher(mActivity).fetchSymbolsData(symbolsList, SymbolsListDataFetcher.FetchType.REGULAR, requestType);
        }

        @Override
        protected void onPostExecute(Integer errorCode)
        {
            // A negative code goes to the error display, and the callback is not invoked for it.
            if (errorCode < 0)
            {
                TTActivity.showErrorMsg(mActivity, errorCode, this);
            } else
            {
                if(mISymbolsListCallback!=null)
                {
                    mISymbolsListCallback.onFetch(errorCode);
                }

                // A result served from cache triggers a second fetch with request type "no-cache",
                // and its completion invokes the callback again.
                if (errorCode == HttpResponse.FROM_CACHE)
                {
                    new BackgroundSymbolsListDataFetcherAsyncTask(mActivity, "no-cache", symbolsList).execute();
                }

            }
        }
    }

    /**
     * Optional; set by the caller and invoked from onPostExecute only for non-negative codes.
     */
    public ISymbolsListCallback mISymbolsListCallback;
    public interface ISymbolsListCallback
    {
        void onFetch(int errorCode);
    }

    /**
     * Copies a window of up to about 101 symbols around the given one into a new list; the symbols
     * are shared, not copied. For example, index 10 gives 0 to 90, and index 120 in 200 symbols
     * gives 70 to 170. A symbol that is not found (-1) gives 0 to 101, clamped to the list end.
     */
    public SymbolsList getShrinkSymbolsList(Symbol symbol)
    {
        int index = symbolsVector.indexOf(symbol);
        SymbolsList shrinkSymbolsList = new SymbolsList(listName);
        int fromIndex;
        int toIndex;
        if (index < 50)
        {
            fromIndex = 0;
            toIndex = 100 - index;
        } else
        {
            fromIndex = index - 50;
            toIndex = index + 50;
        }
        if (fromIndex < 0)
            fromIndex = 0;
        if (toIndex > symbolsVector.size() - 1)
            toIndex = symbolsVector.size() - 1;

        for (int i = fromIndex; i <= toIndex; i++)
        {
            // addSymbol may write the id into an empty identification on the shared symbol, which
            // also changes it in this list.
            shrinkSymbolsList.addSymbol(symbolsVector.elementAt(i));
        }

        shrinkSymbolsList.createSubordinateLists();
        return shrinkSymbolsList;
    }

    /**
     * Joins the widget form of each on-screen symbol with "|".
     */
    public String toStringForWidget()
    {
        StringBuffer widgetString = new StringBuffer();
        for (int i = 0; i < symbolsVector.size(); i++)
        {
            Symbol symbol = symbolsVector.elementAt(i);
            if (symbol.getOnScreen())
            {
                // The test uses the master index, not the count written, so a hidden first symbol
                // gives output that starts with "|". StringTokenizer skips empty tokens, so
                // reading the string back is unaffected.
                if (i > 0)
                {
                    widgetString.append(SYMBOLS_SEPARATOR_FOR_WIDGET);
                }
                widgetString.append(symbol.toStringForWidget());
            }
        }
        return widgetString.toString();
    }

    /**
     * Each token is rebuilt by Symbol.buildSymbolForWidgetFromString, and null results are dropped
     * by addSymbol. The derived copies are only built later, lazily, by the visible getters.
     */
    public static SymbolsList buildSymbolsListForWidgetFromString(String inWidgetString)
    {
        SymbolsList symbolsList = new SymbolsList("Widget");
        StringTokenizer strtok = new StringTokenizer(inWidgetString, SYMBOLS_SEPARATOR_FOR_WIDGET);
        while (strtok.hasMoreTokens())
        {
            String symbolAsString = strtok.nextToken();
            Symbol symbol = Symbol.buildSymbolForWidgetFromString(symbolAsString);
            symbolsList.addSymbol(symbol);
        }

        return symbolsList;
    }

    /**
     * Each symbol is replaced by its cloneLight copy and added straight to the vector. The clone's
     * lookup tables, groups and derived copies start empty until callers build them.
     */
    public SymbolsList cloneLight()
    {
        SymbolsList resultList = new SymbolsList("clone");
        for(int i=0;i<symbolsVector.size();i++)
        {
           Symbol s =  symbolsVector.elementAt(i);
            s = s.cloneLight();
            resultList.symbolsVector.add(s);
        }
        return resultList;
    }



    //PARCELABLE SUPPORT
    protected SymbolsList(Parcel in) //CREATE FROM PARCEL
    {
        // Fields are read in the exact order writeToParcel writes them, with a flag byte of 1
        // before each non-null vector.
        if (in.readByte() == 0x01)
        {
            symbolsGroupVector = new Vector();
            in.readList(symbolsGroupVector,SymbolsGroup.class.getClassLoader());
        } else {
            symbolsGroupVector = null;
        }
        activeSymbolsGroup = in.readInt();
        if (in.readByte() == 0x01)
        {
            symbolsVector = new Vector<Symbol>();
            in.readList(symbolsVector, Symbol.class.getClassLoader());
        } else
        {
            symbolsVector = null;
        }
        dataFetched = in.readByte() != 0;
        namesFetched = in.readByte() != 0;
        isGroupDriven = in.readByte() != 0;
        listContainsSeparators = in.readByte() != 0;
        listName = in.readString();
        // Derived copies are rebuilt from the restored master list. The lookup tables are not
        // parceled, so they are refilled below: by identification, and by id for "tts-" and "FU_"
        // prefixes.
        createSubordinateLists();
        for (Symbol symbol : symbolsVector)
        {
            symbolsIdentificationHash.put(symbol.identification, symbol);
            if (symbol.id.startsWith("tts-") || symbol.id.startsWith("FU_"))
            {
                symbolsTTSHash.put(symbol.id, symbol);
            }
        }

    }

    @Override
    public int describeContents()
    {
        // The parcel contains no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * coinsCount, listLanguage, the sort settings, the callback and the lookup tables are not
     * written. The reader rebuilds the tables and leaves the rest at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        if (symbolsGroupVector == null)
        {
            dest.writeByte((byte) (0x00));
        } else
        {
            dest.writeByte((byte) (0x01));
            dest.writeList(symbolsGroupVector);
        }
        dest.writeInt(activeSymbolsGroup);
        if (symbolsVector == null)
        {
            dest.writeByte((byte) (0x00));
        } else
        {
            dest.writeByte((byte) (0x01));
            dest.writeList(symbolsVector);
        }
        dest.writeByte((byte) (dataFetched ? 0x01 : 0x00));
        dest.writeByte((byte) (namesFetched ? 0x01 : 0x00));
        dest.writeByte((byte) (isGroupDriven ? 0x01 : 0x00));
        dest.writeByte((byte) (listContainsSeparators ? 0x01 : 0x00));
        dest.writeString(listName);

    }

    /**
     * Required by the Parcelable contract; it rebuilds a list through the protected parcel
     * constructor.
     */
    public static final Parcelable.Creator<SymbolsList> CREATOR = new Parcelable.Creator<SymbolsList>()
    {
        @Override
        public SymbolsList createFromParcel(Parcel parcel)
        {
            return new SymbolsList(parcel);
        }

        @Override
        public SymbolsList[] newArray(int size)
        {
            return new SymbolsList[size];
        }

    };

}
