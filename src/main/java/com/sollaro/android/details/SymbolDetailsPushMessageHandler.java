/*
 * Receives push quote messages for a SymbolDetailsFragment and applies them to its views. After
 * the base handler processes a message, nothing else happens unless the fragment is visible.
 * msg.what -2 and -1 only toggle the push icon, with -1 also redrawing the current page's view,
 * while any other message pushes its bundle of field values into every page view the fragment has
 * created. A separate path matches the bundle's symbolId against the current symbol and writes
 * prices straight into its quote. Exceptions are logged rather than thrown.
 */
package com.sollaro.android.details;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.sollaro.android.push.PushMessageHandler;
import com.sollaro.android.util.TTHandledException;

class SymbolDetailsPushMessageHandler extends PushMessageHandler {

    /**
     * The same fragment passed to the base class, kept here to reach its current page, symbol and
     * page views.
     */
    private final SymbolDetailsFragment mSymbolDetailsFragment;

    public SymbolDetailsPushMessageHandler(final SymbolDetailsFragment symbolDetailsFragment) {
        super(symbolDetailsFragment);

        mSymbolDetailsFragment = symbolDetailsFragment;
    }

	@Override
	public void handleMessage(final Message msg) {
		// The base handler runs first for every message, including those ignored below.
		super.handleMessage(msg);

        try {
            if(!mSymbolDetailsFragment.isVisible()) {
                // we got a Push Message but this Fragment is currently not displayed
                return;
            }

            final Bundle bundle = msg.getData();

            if(!mSymbolDetailsFragment.isAdded()) {
                // disassembled symbol tts
                final String symbolTtsDisassembled = "tts-" + bundle.getString("symbolId");

                // The bundle's symbolId gets a tts- prefix before a case-insensitive compare with
                // the current symbol's id; for example symbolId ABC matches id TTS-abc, and a
                // mismatch drops the message.
                if(mSymbolDetailsFragment.currentSymbol.id.compareToIgnoreCase(symbolTtsDisassembled) != 0) return;

                // Each quote field is overwritten only when the bundle carries it, so absent keys
                // keep their previous value.
                String last = bundle.getString("last");
                if(last != null) {
                    mSymbolDetailsFragment.currentSymbol.quote.setLast(last);
                }

                String dateTime = bundle.getString("dateTime");
                if(dateTime != null) {
                    mSymbolDetailsFragment.currentSymbol.quote.setDateTimeFromPush(dateTime);
                }

                String open = bundle.getString("open");
                if(open != null) {
                    mSymbolDetailsFragment.currentSymbol.quote.open = open;
                }

                String high = bundle.getString("high");
                if(high != null) {
                    mSymbolDetailsFragment.currentSymbol.quote.high = high;
                }

                String low = bundle.getString("low");
                if(low != null) {
                    mSymbolDetailsFragment.currentSymbol.quote.low = low;
                }

                String close = bundle.getString("close");
                if(close != null) {
                    mSymbolDetailsFragment.currentSymbol.quote.setLast(close);
                }
            } else {
                if(msg.what == -2) {
                    mSymbolDetailsFragment.setPushIcon(View.VISIBLE);
                    return;   // we have only waiting icon  and nothing to do
                }

                if(msg.what == -1) {
                    // Only the view of the page currently shown is invalidated; a page whose view
                    // was never created is skipped.
                    mSymbolDetailsFragment.setPushIcon(View.INVISIBLE);

                    // redraw to remove old prices
                    switch(mSymbolDetailsFragment.currentPage) {
                        case OVERVIEW:
                            if(mSymbolDetailsFragment.overviewPage != null) {
                                mSymbolDetailsFragment.overviewPage.mView.postInvalidate();
                            }
                            break;

                        case CONSTITUENTS:
                            if(mSymbolDetailsFragment.marketConstituentsView != null) {
                                mSymbolDetailsFragment.marketConstituentsView.postInvalidate();
                            }
                            break;

                        case MARKET_DEPTH:
                            if(mSymbolDetailsFragment.marketDepthView != null) {
                                mSymbolDetailsFragment.marketDepthView.postInvalidate();
                            }
                            break;

                        case TIMES_AND_SALES:
                            if(mSymbolDetailsFragment.timesAndSalesView != null) {
                                mSymbolDetailsFragment.timesAndSalesView.postInvalidate();
                            }
                            break;

                        case MASTER_DATA:
                            if(mSymbolDetailsFragment.masterDataView != null) {
                                mSymbolDetailsFragment.masterDataView.postInvalidate();
                            }
                            break;
                    }

                    return;
                }

                // apply pushed values
                mSymbolDetailsFragment.setPushIcon(View.VISIBLE);   // we could have new data if port without errors

                // Every created page view receives the bundle, not only the one on screen.
                if (mSymbolDetailsFragment.overviewPage != null) {
                    mSymbolDetailsFragment.overviewPage.updateFIDs(bundle);
                }

                if (mSymbolDetailsFragment.marketConstituentsView != null) {
                    mSymbolDetailsFragment.marketConstituentsView.updateFIDs(bundle);
                }

                if (mSymbolDetailsFragment.marketDepthView != null) {
                    mSymbolDetailsFragment.marketDepthView.updateFIDs(bundle);
                }

                if (mSymbolDetailsFragment.masterDataView != null) {
                    mSymbolDetailsFragment.masterDataView.updateFIDs(bundle);
                }
            }
        } catch(Exception e) {
            // Any failure is logged with the handler's class name and the rest of the message is
            // dropped.
            TTHandledException.action(getClass().getName() + " handleMessage", e);
        }
	}
}
