/*
 * Contract the hosting activity offers to market fragments, which cast getActivity() to it.
 * Through it a fragment can set menu, quotation container and page indicator visibility, swap
 * fragments when the screen rotates, open full-screen charts, symbol details, search, the currency
 * calculator and information screens, report how many symbols are visible, and request a push
 * service.
 */
package com.sollaro.android.market;

import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.IPushServiceConsumer;
import com.sollaro.android.push.PushManagerService;

public interface IMarketFragmentHolder {
    void setAppMenuAndContainers(boolean menuItemsVisibility, boolean quotationContainerVisibility, boolean pageIndicatorVisibility);
    void flipMarketFragment(int orientation, SymbolsList symbolsList, boolean portraitIsPrimary);
    void flipFullScreenFragment(int orientation, int chartType, SymbolsList symbolsList);
    void showFullScreenChart(SymbolsList symbolsList, int catID);
    void visibleSymbolsChanged(int size);
    void startCurrencyCalculatorFromMarketFragment();
    void startSearchFromMarketFragment();
    void startInformation();
    void symbolSelected(Symbol symbol, SymbolsList symbolsList, boolean portraitIsPrimary);
    void symbolSelected(Symbol pSymbol, SymbolsList symbolsList, boolean isFromPushMessages, boolean smoothAnimation, SymbolDetailsFragment.DetailsPageType detailsPageType, boolean checkFrameLayout);
    public int requestPushService(PushManagerService.PushActionType pushServiceType, IPushServiceConsumer pushServiceConsumer);
}
