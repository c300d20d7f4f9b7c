/*
 * A one-one list adapter whose first column shows volume, whose second shows the last price, and
 * whose change column shows the change percent; no colouring is applied by this class.
 * handleBundlePushMessage finds the symbol by "tts-" plus the pushed symbolId and writes the
 * pushed volume and last into its quote. It then updates any cached row views in viewsHash and
 * highlights a change in last price. notifyDataSetChanged runs once per push, and only when a
 * visible text view changed.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.util.TTHandledException;

public class VolumeLastListViewAdapter extends OneOneListViewAdapter {

    public VolumeLastListViewAdapter(SymbolsList list, Context context, int uiViewid) {
        super(list, context, uiViewid);
    }

    @Override
    protected int getViewType() {
        return 5;
    }

    @Override
    protected void setFirstTextViewColors(TextView tv, Symbol symbol) {
    }

    @Override
    protected void setSecondTextViewColors(TextView tv, Symbol symbol) {
    }

    @Override
    protected void setChgTextViewColors(TextView tv, Symbol symbol) {
    }

    @Override
    protected String getChgValueString(Symbol symbol) {
        // Any exception, such as a null quote, is logged and "0" is returned.
        try {
            return symbol.quote.getChangePercent();
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getFirstValueString ", e);
        }

        return "0";
    }

    @Override
    protected String getFirstValueString(Symbol symbol) {
        // Both branches produce the same volume string; a symbol without a quote gives "".
        if (symbol.quote != null) {
            if (symbol.isCrypto) {
                return symbol.quote.getCryptoVolumeString(mContext);
            } else {
                return symbol.quote.getCryptoVolumeString(mContext);
            }
        }

        return "";
    }

    @Override
    protected String getSecondValueString(Symbol symbol) {
        // A null quote throws inside the try; the exception is logged and "" is returned.
        if (symbol != null) {
            try {
                return symbol.quote.getLast();
            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " getSecondValueString", e);
            }
        }

        return "";
    }

    /**
     * Set when a pushed value reached a visible text view, and reset after notifying, so one push
     * causes at most one notifyDataSetChanged.
     */
    private boolean doInvalidate = false;

    @Override
    public void handleBundlePushMessage(Bundle pushObj) throws Exception {

        final String symbolId = pushObj.getString("symbolId");
        // This key is used both for the symbol lookup and for viewsHash. For example, symbolId
        // "123" becomes "tts-123".
        String symbolTTSId = "tts-" + symbolId;

        String volume = pushObj.getString("volume");
        String last = pushObj.getString("last");

        if (symbolTTSId != null) {
            final Symbol current = symbolsList.getSymbolByTTS(symbolTTSId);
            // Pushes for symbols not in this list, or without a quote yet, are ignored.
            if (current == null || current.quote == null)
                return;

            // The quote is updated even when the row is not on screen; the text is changed only if
            // viewsHash holds a view for this symbol.
            if (volume != null) {
                current.quote.setVolumeFloat(volume);

                if (viewsHash.get(symbolTTSId) != null) {
                    TextView tv = (TextView) viewsHash.get(symbolTTSId).findViewById(resId_id_first);
                    if (tv != null) {

                        if (current.isCrypto) {
                            tv.setText(current.quote.getCryptoVolumeString(mContext));
                        } else {
                            tv.setText(current.quote.getCryptoVolumeString(mContext));
                        }
                        setFirstTextViewColors(tv, current);

                        doInvalidate = true;
                    }
                }
            }

            // If no view is cached, this returns before the notify step, so a volume change from
            // the same push leaves doInvalidate true until a later push.
            if (last != null) {
                current.quote.setLast(last);
                View view = viewsHash.get(symbolTTSId);
                if (view == null) {
                    return;
                }

                TextView tv = (TextView) view.findViewById(resId_id_second);

                if (tv != null) {
                    // The old text is read before setText so the helper can compare old and new
                    // values. The snapshot flag defaults to false when absent.
                    String oldValue = tv.getText().toString();
                    tv.setText(last);
                    tv.refreshDrawableState();

                    boolean isSnapshot = pushObj.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
                    mPushTextViewHighlightHelper.highlightTextView(oldValue, last, tv, isSnapshot);

                    doInvalidate = true;
                }
            }

            if (doInvalidate) {
                notifyDataSetChanged();
                doInvalidate = false;
            }
        }
    }
}
