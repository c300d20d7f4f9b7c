/*
 * Builds rows of a price list in an extra large font, reusing LargeFontViewAdapter's symbol list,
 * view fields and helpers. getView fills a row from the visible symbol at a position, skipping
 * separators, and records the row in the inherited view map under the symbol id. Rows without a
 * symbol or quote fall back to a plain large font row.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.NameTickerUtil;

public class ExtraLargeFontViewAdapter extends LargeFontViewAdapter {
    /**
     * Chooses between name and ticker through NameTickerUtil; stays 0 when the two-argument
     * constructor is used.
     */
    private int nameTickerViewKey;

    public ExtraLargeFontViewAdapter(Context context, SymbolsList symbolsList){
        super(context, symbolsList);
    }

    public ExtraLargeFontViewAdapter(Context context, SymbolsList symbolsList, int nameTickerViewKey){
        super(context, symbolsList);
        this.nameTickerViewKey = nameTickerViewKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnedView = convertView;

        if(returnedView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            returnedView = inflater.inflate(R.layout.tt_extra_large_font_layout_line, null);
        }

        // These are shared base class fields, reassigned on every call so they point at this row's
        // views for the rest of the call.
        nameView = returnedView.findViewById(R.id.name_large_font);
        changePercentView = returnedView.findViewById(R.id.changePerc_large_font);
        lastView = returnedView.findViewById(R.id.last_large_font);
        flagImageView = returnedView.findViewById(R.id.flagImageView);
        badgeImageView = returnedView.findViewById(R.id.badgeImageView);

        Symbol symbol = symbolsList.getVisibleSymbolWithoutSeparatorsAt(position);
        if(symbol != null && symbol.quote != null) {
            // A delay of "0" marks a real-time quote, which setFlagIcons receives as a flag.
            boolean isRealTime = symbol.quote.delay.equals("0");

            nameView.setText(symbol.getNameForList(NameTickerUtil.getNameOrTicker(nameTickerViewKey, 10, mContext)));
            changePercentView.setText(symbol.quote.getChangePercent());

            setColor(changePercentView, symbol);
            lastView.setText(symbol.quote.getLast());
            setFlagIcons(symbol.flagID, symbol.secondaryFlagID, isRealTime, symbol);

            String tts = symbol.id;
            // Tagging the row and storing it under the symbol id lets it be found again by that
            // id.
            returnedView.setTag(R.id.name_large_font, tts);
            viewsHash.put(tts, returnedView);

        }
        else														// no symbol data for this position
            returnedView = layoutInflater.inflate(R.layout.tt_large_font_layout_line, null);    			// fall back to the plain large font row

        return returnedView;
    }
}
