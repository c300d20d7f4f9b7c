/*
 * Shows insider transactions as list rows and asks the attached InsidersTransactionsView for more
 * when the last row is drawn. Rows reuse convertView when given and show insider, position, date,
 * shares, type and USD value. The date, shares, type and value fields turn green for amount type
 * code "A" and red for "D". The two public flags are only read here, so code outside the adapter
 * must set them to stop repeated or useless fetches.
 */
package com.sollaro.android.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.details.views.InsidersTransactionsView;
import com.sollaro.android.model.InsidersTransaction;

public class InsidersTransactionsViewAdapter extends ArrayAdapter<InsidersTransaction> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Set from outside the adapter; once true, drawing the last row no longer triggers a fetch.
     */
    public boolean allTransactionsFetched = false;
    /**
     * Only read in getView, so whoever starts a fetch must set it to true and clear it when the
     * load ends, or every redraw of the last row starts another fetch.
     */
    public boolean moreTransactionsFetchingInProgress = false;

    private InsidersTransactionsView insidersTransactionsView;

    /**
     * Koostaja.
     * @param context activity kontekst
     */
    public InsidersTransactionsViewAdapter(Context context, InsidersTransactionsView view) {
        // Resource 0 is passed because getView inflates its own row layout, so ArrayAdapter's
        // default view creation is never used.
        super(context, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.insidersTransactionsView = view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (insidersTransactionsView != null) {
            // Fires only for the last row: with 20 items, position 19 gives getCount() 20 == 19 +
            // 1, and a fetch starts if both flags allow it.
            if (getCount() == position + 1) {
                if (!allTransactionsFetched && !moreTransactionsFetchingInProgress) {
                    insidersTransactionsView.fetchMoreTransactions();
                }
            }
        }

        InsidersTransaction trans = getItem(position);
        View v = null;
        // A recycled row is reused as is, and each field below is overwritten.
        if (convertView == null) {
            v = inflater.inflate(R.layout.tt_insider_transaction_item, parent, false);
        } else {
            v = convertView;
        }

        TextView labelView;
        labelView = (TextView) (v.findViewById(R.id.name));
        labelView.setText(trans.insider);
        labelView = (TextView) (v.findViewById(R.id.position));
        labelView.setText(trans.position);
        int colorGreen = context.getResources().getColor(R.color.tt_overview_change_green);
        int colorRed = context.getResources().getColor(R.color.tt_overview_change_red);
        labelView = (TextView) (v.findViewById(R.id.date));
        labelView.setText(trans.transactionDate);
        // The same "A" or "D" test is repeated for each of the four colored fields. A code that is
        // neither sets no color.
        if (trans.amountTypeCode.equals("A")) {
            labelView.setTextColor(colorGreen);
        } else if (trans.amountTypeCode.equals("D")) {
            labelView.setTextColor(colorRed);
        }
        labelView = (TextView) (v.findViewById(R.id.shares));
        labelView.setText(trans.shares);
        if (trans.amountTypeCode.equals("A")) {
            labelView.setTextColor(colorGreen);
        } else if (trans.amountTypeCode.equals("D")) {
            labelView.setTextColor(colorRed);
        }
        labelView = (TextView) (v.findViewById(R.id.type));
        labelView.setText(trans.type);
        if (trans.amountTypeCode.equals("A")) {
            labelView.setTextColor(colorGreen);
        } else if (trans.amountTypeCode.equals("D")) {
            labelView.setTextColor(colorRed);
        }
        labelView = (TextView) (v.findViewById(R.id.value));
        labelView.setText(trans.valueInUSD);
        if (trans.amountTypeCode.equals("A")) {
            labelView.setTextColor(colorGreen);
        } else if (trans.amountTypeCode.equals("D")) {
            labelView.setTextColor(colorRed);
        }

        return v;
    }


}
