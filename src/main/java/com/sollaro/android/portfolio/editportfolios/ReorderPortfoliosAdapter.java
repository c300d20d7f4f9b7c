/*
 * Supplies the rows of the portfolio reorder list, one text line per portfolio showing its name.
 * ReorderPortfoliosFragment adds and moves the items, and this adapter only binds them to views.
 */
package com.sollaro.android.portfolio.editportfolios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.PortfolioFragment;

public class ReorderPortfoliosAdapter extends ArrayAdapter<Portfolio> {


    private LayoutInflater inflater;

    /**
     * The fragment must be attached, because its activity provides both the context and the layout
     * inflater.
     */
    public ReorderPortfoliosAdapter(ReorderPortfoliosFragment fragment, int resourceId, PortfolioFragment.IPortfolioFragmentHolder fragmentHolder) {
        super(fragment.getActivity(),resourceId);
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        final Portfolio portfolio =  getItem(position);
        rowView = convertView;
        if ( rowView == null ) {
            rowView = inflater.inflate(R.layout.reorder_portfolios_list_item, parent, false);
        }

        final TextView positionName =(TextView) rowView.findViewById(R.id.portfolioItemName);
        // A null item leaves whatever text the recycled row already had.
        if (portfolio != null) {
            positionName.setText(portfolio.name);
        }
        return rowView;

    }


}
