/*
 * The base adapter for market list views holds the shared SymbolsList, context, inflater and
 * push-highlight helper, and gives subclasses helpers for building rows: alias text colour, icon
 * selection and a crypto sort popup. When a sort is picked in the popup, symbolsList is re-sorted
 * in place, the list is refreshed, the consumer is told the sort code, and the code is stored in
 * cryptoSortingType. setPopupMenuCheckedState and titleForCryptoSorting read that stored code
 * later. The constructor calls the overridable setResourceIds, so subclass overrides run before
 * subclass field initializers. The matrix click listeners do nothing until setPricePageHolder
 * supplies a fragment.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.market.views.ICryptoSortConsumer;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.TextViewRemoveHighlightingHelper;
import com.sollaro.android.util.SymbolIconsUtil;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import java.util.Hashtable;

abstract public class UpdatableBaseAdapter extends BaseAdapter implements IPushMessageHandler {

    /**
     * The list shared with subclasses; showSortPopup re-sorts it in place, so every view built
     * from it sees the new order after notifyDataSetChanged.
     */
    protected SymbolsList symbolsList;
    protected Context mContext;
    protected int mNameTickerViewKey;

    /**
     * Created once per adapter; subclasses use it to flash a text view when a pushed value
     * replaces an old one.
     */
    protected final TextViewRemoveHighlightingHelper mPushTextViewHighlightHelper;

    /**
     * When false, setDrawableToSymbol returns at once and leaves the icon and ticker views
     * untouched.
     */
    public boolean showDrawable = true;

    protected MarketFragment mMarketFragment;

    protected ICryptoSortConsumer cryptoSortConsumer;
    /**
     * Holds a sort code (34, 36–40 or 43–47), set by the popup or setCryptoSortType. Any other
     * value, including the initial 0, matches no case in setPopupMenuCheckedState, so no item is
     * checked, and titleForCryptoSorting falls back to the mountain view rating title.
     */
    protected int cryptoSortingType;

    public UpdatableBaseAdapter(Context context, SymbolsList slist) {
        symbolsList = slist;
        mContext = context;
        // The inflater and mContext are assigned before setResourceIds, so overrides can already
        // use them.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setResourceIds();

        mPushTextViewHighlightHelper = new TextViewRemoveHighlightingHelper(mContext);
    }

    public void setCryptoSortConsumer(ICryptoSortConsumer cryptoSortConsumer) {
        this.cryptoSortConsumer = cryptoSortConsumer;
    }

    public void setCryptoSortType(int cryptoSortingType) {
        this.cryptoSortingType = cryptoSortingType;
    }


    /**
     * A no-op hook for subclasses to fill resource ids. It runs from the base constructor, so an
     * override must not rely on fields that its own class initializes.
     */
    protected void setResourceIds(){}

    /**
     * The alias colour is applied only for a non-empty userAlias; otherwise the view keeps
     * whatever colour it already had. userAlias must not be null.
     */
    protected void setSymbolNameTextColor(TextView tv, Symbol symbol) {
        if ( ! symbol.userAlias.isEmpty() ) {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tt_market_security_alias_color));
        }
    }

    /**
     * Picks an icon code and passes it to SymbolIconsUtil. The priority is forcedCryptoIcon, then
     * cryptoIcon for crypto symbols, then tickerId for the listed exchange/ticker pairs, then
     * tickerCode.
     */
    protected void setDrawableToSymbol(String tickerCode, String tickerId, String exchangeCode, TextView iconView, TextView tickerSymbolView, boolean isIndex, Symbol symbol) {
        if ( !this.showDrawable ) {
            return;
        }

        String iconCode = tickerCode;
        // The swap to tickerId needs both exchangeCode and tickerId to be non-empty. For example,
        // exchangeCode "USD" with tickerCode "USA" and tickerId "X" gives iconCode "X".
        if(!exchangeCode.equals("") && !tickerId.equals("")){
            // currency pairs quoted in their home currency, and BTC on crypto exchanges, use the ticker id for the icon
            if(exchangeCode.equals("USD") && tickerCode.equals("USA")){
                iconCode = tickerId;
            }
            if(exchangeCode.equals("EUR") && tickerCode.equals("EUR")){
                iconCode = tickerId;
            }
            if(exchangeCode.equals("GBP") && tickerCode.equals("GBR")){
                iconCode = tickerId;
            }
            if(exchangeCode.equals("CHF") && tickerCode.equals("CHE")){
                iconCode = tickerId;
            }
            // This is a case-insensitive substring test: an exchangeCode of "XBIT" lowercases to
            // "xbit", which contains "bit", so a BTC ticker uses tickerId.
            if((exchangeCode.toLowerCase().contains("coin") || exchangeCode.toLowerCase().contains("bit") || exchangeCode.toLowerCase().contains("kraken") ) && tickerCode.equals("BTC") )
                iconCode = tickerId;
        }

        // The flag is passed to the icon utility so it can tell a crypto icon code from a
        // ticker-based one.
        boolean isCrypto = false;
        if (symbol.isCrypto) {
            iconCode = symbol.cryptoIcon;
            isCrypto = true;
        }

        // Applied last, so a non-empty forced icon overrides both cryptoIcon and any ticker-based
        // code; an empty string means no override.
        if (!symbol.forcedCryptoIcon.equals("")) {
            iconCode = symbol.forcedCryptoIcon;
            isCrypto = true;
        }

        SymbolIconsUtil.setIconDrawableToSymbolTextView(mContext, iconCode, iconView, tickerSymbolView, isIndex, isCrypto);
    }

    /**
     * Builds and shows the crypto sort menu. When an item is clicked, the list is re-sorted, the
     * adapter is refreshed, the new code is reported to cryptoSortConsumer, and it is stored in
     * cryptoSortingType. The hashtable passed in is cleared on every click unless
     * isOneOneListviewAdapter is true.
     */
    protected void showSortPopup(View rootView, final Hashtable hashtable, final boolean isOneOneListviewAdapter) {
        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(mContext);

        PopupMenu popupMenu = new PopupMenu(mContext, rootView);
        // Without a consumer the choice could not be reported, so the problem is logged through
        // TTHandledException and the popup is never shown.
        if (cryptoSortConsumer == null) {
            TTHandledException.action(getClass().getName() + "showSortPopup", new Exception("ICryptoSortConsumer not implemented"));
            return;
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Clearing happens before the item is matched, so it also happens for a click that
                // matches no branch below.
                if (!isOneOneListviewAdapter) {
                    hashtable.clear();
                }

                // In each branch the sort key passed to SymbolsList differs from the code that is
                // reported and stored. Here market cap sorts by key 6 but records 36; volume uses
                // 7/37, and Sharpe 3y, 1y and 5y use 8/38, 9/39 and 10/40.
                if (item.getItemId() == R.id.sortByMarketCap) {
                    symbolsList.sortCryptoCoins(false, 6);
                    notifyDataSetChanged();
                    cryptoSortConsumer.cryptoSortChanged(36);
                    cryptoSortingType = 36;
                }

                if (item.getItemId() == R.id.sortByVolume24h) {
                    symbolsList.sortCryptoCoins(false, 7);
                    notifyDataSetChanged();
                    cryptoSortConsumer.cryptoSortChanged(37);
                    cryptoSortingType = 37;
                }

                if (item.getItemId() == R.id.sortByMountainView) {
                    // The mountain view rating has its own sort method and records code 34.
                    symbolsList.sortCryptoCoinsByMountainViewRating(false, 0);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(34);
                    cryptoSortingType = 34;
                }

                if (item.getItemId() == R.id.sortBySharpeRatio3y) {
                    symbolsList.sortCryptoCoins(false, 8);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(38);
                    cryptoSortingType = 38;
                }

                if (item.getItemId() == R.id.sortBySharpeRatio1y) {
                    symbolsList.sortCryptoCoins(false, 9);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(39);
                    cryptoSortingType = 39;
                }

                if (item.getItemId() == R.id.sortBySharpeRatio5y) {
                    symbolsList.sortCryptoCoins(false, 10);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(40);
                    cryptoSortingType = 40;
                }

                if (item.getItemId() == R.id.sortBySharpeRatio10y) {
                    // The 10-year Sharpe key 20 and code 43 break the earlier pattern; the Sortino
                    // branches use keys 29–32 with codes 44–47.
                    symbolsList.sortCryptoCoins(false, 20);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(43);
                    cryptoSortingType = 43;
                }

                if (item.getItemId() == R.id.sortBySortinoRatio1y) {
                    symbolsList.sortCryptoCoins(false, 29);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(44);
                    cryptoSortingType = 44;
                }

                if (item.getItemId() == R.id.sortBySortinoRatio3y) {
                    symbolsList.sortCryptoCoins(false, 30);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(45);
                    cryptoSortingType = 45;
                }

                if (item.getItemId() == R.id.sortBySortinoRatio5y) {
                    symbolsList.sortCryptoCoins(false, 31);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(46);
                    cryptoSortingType = 46;
                }

                if (item.getItemId() == R.id.sortBySortinoRatio10y) {
                    symbolsList.sortCryptoCoins(false, 32);
                    notifyDataSetChanged();

                    cryptoSortConsumer.cryptoSortChanged(47);
                    cryptoSortingType = 47;
                }

                // Preferences are committed after every click, even one that matched no branch.
                // Returning false reports the click as not consumed.
                preferences.commit();
                return false;
            }
        });

        // The theme is set on mContext itself, so it stays in effect after the popup closes.
        mContext.setTheme(R.style.Base_Theme_AppCompat);
        popupMenu.inflate(R.menu.choose_sort_menu);

        // The ratio item titles are built in code as "<ratio name> (<range>)", and
        // titleForCryptoSorting builds the same text for the same codes.
        Menu menuSharpeRatio = popupMenu.getMenu();
        MenuItem sharpeRatio = menuSharpeRatio.findItem(R.id.sortBySharpeRatio1y);
        sharpeRatio.setTitle(mContext.getString(R.string.tt_rankings_sharpe_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_1year) + ")");

        sharpeRatio = menuSharpeRatio.findItem(R.id.sortBySharpeRatio3y);
        sharpeRatio.setTitle(mContext.getString(R.string.tt_rankings_sharpe_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_3years) + ")");

        sharpeRatio = menuSharpeRatio.findItem(R.id.sortBySharpeRatio5y);
        sharpeRatio.setTitle(mContext.getString(R.string.tt_rankings_sharpe_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_5years) + ")");

        sharpeRatio = menuSharpeRatio.findItem(R.id.sortBySharpeRatio10y);
        sharpeRatio.setTitle(mContext.getString(R.string.tt_rankings_sharpe_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_10years) + ")");

        sharpeRatio = menuSharpeRatio.findItem(R.id.sortBySortinoRatio1y);
        sharpeRatio.setTitle(mContext.getString(R.string.tt_rankings_sortino_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_1year) + ")");

        sharpeRatio = menuSharpeRatio.findItem(R.id.sortBySortinoRatio3y);
        sharpeRatio.setTitle(mContext.getString(R.string.tt_rankings_sortino_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_3years) + ")");

        sharpeRatio = menuSharpeRatio.findItem(R.id.sortBySortinoRatio5y);
        sharpeRatio.setTitle(mContext.getString(R.string.tt_rankings_sortino_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_5years) + ")");

        sharpeRatio = menuSharpeRatio.findItem(R.id.sortBySortinoRatio10y);
        sharpeRatio.setTitle(mContext.getString(R.string.tt_rankings_sortino_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_10years) + ")");

        // The item for the stored code is checked before showing, so the current sort appears
        // selected.
        setPopupMenuCheckedState(popupMenu);
        popupMenu.show();
    }

    /**
     * Maps the stored code back to its menu item, the reverse of the click handler's mapping. It
     * must run after inflate, or findItem would return null.
     */
    protected void setPopupMenuCheckedState(PopupMenu popupMenu) {
        switch (cryptoSortingType) {
            case 36:
                popupMenu.getMenu().findItem(R.id.sortByMarketCap).setChecked(true);
                break;
            case 37:
                popupMenu.getMenu().findItem(R.id.sortByVolume24h).setChecked(true);
                break;
            case 34:
                popupMenu.getMenu().findItem(R.id.sortByMountainView).setChecked(true);
                break;
            case 39:
                popupMenu.getMenu().findItem(R.id.sortBySharpeRatio1y).setChecked(true);
                break;
            case 38:
                popupMenu.getMenu().findItem(R.id.sortBySharpeRatio3y).setChecked(true);
                break;
            case 40:
                popupMenu.getMenu().findItem(R.id.sortBySharpeRatio5y).setChecked(true);
                break;
            case 43:
                popupMenu.getMenu().findItem(R.id.sortBySharpeRatio10y).setChecked(true);
                break;
            case 44:
                popupMenu.getMenu().findItem(R.id.sortBySortinoRatio1y).setChecked(true);
                break;
            case 45:
                popupMenu.getMenu().findItem(R.id.sortBySortinoRatio3y).setChecked(true);
                break;
            case 46:
                popupMenu.getMenu().findItem(R.id.sortBySortinoRatio5y).setChecked(true);
                break;
            case 47:
                popupMenu.getMenu().findItem(R.id.sortBySortinoRatio10y).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * The fragment is null-checked on each click, so the listener is a no-op until
     * setPricePageHolder is called.
     */
    protected View.OnClickListener showMetalsMatrixOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mMarketFragment != null)
                mMarketFragment.setMetalsMatrixView();
        }
    };

    protected View.OnClickListener showCryptoMatrixOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mMarketFragment != null)
                mMarketFragment.setCryptoMatrixView();
        }
    };

    /**
     * Assigned in the constructor before setResourceIds runs.
     */
    protected LayoutInflater layoutInflater;

    public void setPricePageHolder(MarketFragment marketFragment) {
        this.mMarketFragment = marketFragment;
    }

    /**
     * Returns a header title for the stored sort code, formatted like the menu item titles. Code
     * 34 and any unmatched code both give the mountain view rating title.
     */
    public String titleForCryptoSorting() {
        String title = mContext.getString(R.string.mountain_view_rating);

        switch (cryptoSortingType) {
            case 36:
                title =mContext.getString(R.string.tt_market_cap);
                break;
            case 37:
                title =mContext.getString(R.string.trade_volume_24h);
                break;
            case 34:
                title =mContext.getString(R.string.mountain_view_rating);
                break;
            case 39:
                title =mContext.getString(R.string.tt_rankings_sharpe_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_1year) + ")";
                break;
            case 38:
                title =mContext.getString(R.string.tt_rankings_sharpe_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_3years) + ")";
                break;
            case 40:
                title =mContext.getString(R.string.tt_rankings_sharpe_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_5years) + ")";
                break;
            case 43:
                title =mContext.getString(R.string.tt_rankings_sharpe_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_10years) + ")";
                break;
            case 44:
                title =mContext.getString(R.string.tt_rankings_sortino_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_1year) + ")";
                break;
            case 45:
                title =mContext.getString(R.string.tt_rankings_sortino_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_3years) + ")";
                break;
            case 46:
                title =mContext.getString(R.string.tt_rankings_sortino_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_5years) + ")";
                break;
            case 47:
                title =mContext.getString(R.string.tt_rankings_sortino_ratio) + " (" + mContext.getString(R.string.tt_daterange_small_10years) + ")";
                break;
            default:
                break;
        }

        return title;
    }
}
