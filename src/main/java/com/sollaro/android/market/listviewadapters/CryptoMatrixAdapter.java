/*
 * Binds a grid of crypto currencies to a RecyclerView, one row per CryptoMatrixRow, with five
 * price cells per row taken from fixed slots of the row's symbol list. Binding a row registers
 * each price TextView in a map keyed by symbol id. handlePushMessage uses that map to write a
 * pushed last price straight into the visible cell, highlight it and then ask the whole list to
 * rebind. Tapping a price cell hands its symbol to the MarketFragment given through
 * setPricePageHolder, if one has been given.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.android.R;
import com.sollaro.android.market.CryptoMatrixFragment;
import com.sollaro.android.market.MarketFragment;
import com.sollaro.android.model.CryptoMatrixRow;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.push.MarketDataClient;
import com.sollaro.android.push.TextViewRemoveHighlightingHelper;
import com.sollaro.android.util.SymbolIconsUtil;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.Hashtable;

public class CryptoMatrixAdapter extends RecyclerView.Adapter<CryptoMatrixAdapter.CryptoMatrixViewHolder> {

    private ArrayList<CryptoMatrixRow> cryptoMatrixRowList;
    private final TextViewRemoveHighlightingHelper pushTextViewHighlightHelper;
    private final Context mContext;
    /**
     * Maps a symbol id to the price cell that last displayed it; a later bind with the same id
     * replaces the entry, so a push reaches the most recently bound cell for that id.
     */
    private final Hashtable<String, TextView> lastValueViewsHash = new Hashtable<>();
    /**
     * Only true between a successful cell update and the notifyDataSetChanged that follows it in
     * handlePushMessage.
     */
    private boolean doInvalidate = false;
    protected MarketFragment marketFragment;

    public CryptoMatrixAdapter(Context context){
        mContext = context;
        cryptoMatrixRowList = new ArrayList<>();
        pushTextViewHighlightHelper = new TextViewRemoveHighlightingHelper(mContext);
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public CryptoMatrixViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crypto_matrix_list_item, parent, false);

        return new CryptoMatrixViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CryptoMatrixViewHolder holder, int position) {

        // Cells map to fixed indexes of the row's symbol list: USD 0, EUR 1, CHF 2, Gold 4 and BTC
        // 5, so each row needs at least six symbols, each with a quote, or binding throws; index 3
        // is not shown.
        holder.txtCurrencyName.setText(cryptoMatrixRowList.get(position).getCurrency());
        SymbolIconsUtil.setCryptoIconForCryptoMatrix(mContext, holder.txtCurrencyName, null, cryptoMatrixRowList.get(position).getFlagId(), false);

        holder.txtUSD.setText(cryptoMatrixRowList.get(position).getSymbols().get(0).quote.getLastForCryptoMatrix());
        holder.txtUSD.setOnClickListener(new OnCurrencyClickListener(cryptoMatrixRowList.get(position).getSymbols().get(0)));
        // Registering the cell here is what lets handlePushMessage find it later by symbol id.
        lastValueViewsHash.put(cryptoMatrixRowList.get(position).getSymbols().get(0).id, holder.txtUSD);

        holder.txtBTC.setText(cryptoMatrixRowList.get(position).getSymbols().get(5).quote.getLastForCryptoMatrix());
        holder.txtBTC.setOnClickListener(new OnCurrencyClickListener(cryptoMatrixRowList.get(position).getSymbols().get(5)));
        lastValueViewsHash.put(cryptoMatrixRowList.get(position).getSymbols().get(5).id, holder.txtBTC);

        holder.txtEUR.setText(cryptoMatrixRowList.get(position).getSymbols().get(1).quote.getLastForCryptoMatrix());
        holder.txtEUR.setOnClickListener(new OnCurrencyClickListener(cryptoMatrixRowList.get(position).getSymbols().get(1)));
        lastValueViewsHash.put(cryptoMatrixRowList.get(position).getSymbols().get(1).id, holder.txtEUR);

        holder.txtCHF.setText(cryptoMatrixRowList.get(position).getSymbols().get(2).quote.getLastForCryptoMatrix());
        holder.txtCHF.setOnClickListener(new OnCurrencyClickListener(cryptoMatrixRowList.get(position).getSymbols().get(2)));
        lastValueViewsHash.put(cryptoMatrixRowList.get(position).getSymbols().get(2).id, holder.txtCHF);

        holder.txtGold.setText(cryptoMatrixRowList.get(position).getSymbols().get(4).quote.getLastForCryptoMatrix());
        holder.txtGold.setOnClickListener(new OnCurrencyClickListener(cryptoMatrixRowList.get(position).getSymbols().get(4)));
        lastValueViewsHash.put(cryptoMatrixRowList.get(position).getSymbols().get(4).id, holder.txtGold);
    }

    @Override
    public int getItemCount() {
        return cryptoMatrixRowList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only offers a
     * holder back to the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Keeps the given list itself, not a copy, so the caller's later changes show on the next bind
     * and clear() empties that same list.
     */
    public void setCryptoMatrixRowList(ArrayList<CryptoMatrixRow> rowList){
        cryptoMatrixRowList = rowList;
        this.notifyDataSetChanged();
    }

    public void clear(){
        // The count is read before clearing because getItemCount reads the list size, which would
        // be 0 afterwards.
        int count = this.getItemCount();
        cryptoMatrixRowList.clear();
        this.notifyItemRangeRemoved(0, count);
    }

    public void setPricePageHolder(MarketFragment marketFragment) {
        this.marketFragment = marketFragment;
    }

    public void handlePushMessage(Bundle bundle) {
        // The push carries the bare id; prefixing "tts-" forms the key used both for the static
        // symbol lookup and for the cell map, so a pushed id 42 is looked up as tts-42.
        String ttsId = "tts-"+bundle.getString("symbolId");
        String last = bundle.getString("last");

        Symbol symbol = CryptoMatrixFragment.getSymbolByTTS(ttsId);
        if(symbol == null) return;

        if(last != null){
            // The quote is updated even when no cell is bound, so the new price still appears on
            // the next bind.
            symbol.quote.setLast(last);

            TextView v = lastValueViewsHash.get(ttsId);
            if(v != null){
                String oldText = v.getText().toString();
                v.setText(symbol.quote.getLastForCryptoMatrix());
                boolean isSnapshot = bundle.getBoolean(MarketDataClient.SYMBOL_SNAPSHOT, false);
                // The old text is read before setText so the helper gets both the previous and the
                // pushed value; the snapshot flag defaults to false when the bundle lacks it.
                pushTextViewHighlightHelper.highlightTextView(oldText, last, v, isSnapshot);
            doInvalidate = true;
            }
        }

        // A full rebind follows a push only when a visible cell was rewritten; pushes for unbound
        // symbols stop after updating the quote.
        if(doInvalidate){
            this.notifyDataSetChanged();
            doInvalidate = false;
        }
    }

    public class CryptoMatrixViewHolder extends RecyclerView.ViewHolder{

        private TextView txtCurrencyName;
        private TextView txtUSD;
        private TextView txtBTC;
        private TextView txtEUR;
        private TextView txtCHF;
        private TextView txtGold;

        public CryptoMatrixViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCurrencyName = itemView.findViewById(R.id.cryptoCurrencyItemTextView);
            txtUSD = itemView.findViewById(R.id.USDItemTextView);
            txtBTC = itemView.findViewById(R.id.BTCItemTextView);
            txtEUR = itemView.findViewById(R.id.EURItemTextView);
            txtCHF = itemView.findViewById(R.id.CHFItemTextView);
            txtGold = itemView.findViewById(R.id.GoldItemTextView);
        }
    }

    /**
     * Holds the symbol of one cell; a new listener is set on every bind, so a recycled cell opens
     * the symbol it currently shows.
     */
    public class OnCurrencyClickListener implements View.OnClickListener {
        Symbol symbol;
        OnCurrencyClickListener(Symbol symbol){
            this.symbol = symbol;
        }
        @Override
        public void onClick(View v) {
            try{
                // Before setPricePageHolder is called the tap does nothing; any exception from the
                // fragment is logged rather than thrown.
                if(marketFragment != null) {
                    marketFragment.symbolSelected(symbol, new SymbolsList("CryptoMatrixSymbolList"));
                }
            }
            catch(Exception ex){
                TTHandledException.action(this.getClass().getName() + " onClick ", ex);
            }
        }
    }
}
