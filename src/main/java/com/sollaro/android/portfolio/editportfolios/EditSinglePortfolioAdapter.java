/*
 * Builds each row of the position list in the single-portfolio edit dialog and lets the user mark
 * a position for cancellation or undo that mark. The marks live in the dialog fragment's
 * positionsToCancel vector: getView reads it to decide how a row looks, and the row buttons change
 * it through the fragment's add and remove methods. A marked row hides its position container and
 * shows an undo view reading the name plus a "deleted" label. Nothing is sent at that point,
 * because the fragment cancels the marked positions only when the dialog is dismissed.
 */
package com.sollaro.android.portfolio.editportfolios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.portfolio.PortfolioFragment;

public class EditSinglePortfolioAdapter extends ArrayAdapter<PortfolioPosition> {


    private final Context myPortfolioActivity ;
    /**
     * Owning dialog, whose positionsToCancel set decides each row's state and is changed only
     * through its add and remove methods.
     */
    EditSinglePortfolioDialogFragment editSinglePortfolioDialogFragment;
    PortfolioFragment.IPortfolioFragmentHolder portfolioFragmentHolder;
    private LayoutInflater inflater;

    /**
     * The fragment must already be attached, since getActivity supplies the context, inflater and
     * holder. The cast below throws ClassCastException if the activity does not implement
     * IPortfolioFragmentHolder.
     */
    public EditSinglePortfolioAdapter(EditSinglePortfolioDialogFragment fragment,int resourceId) {
        super(fragment.getActivity(),resourceId);
        editSinglePortfolioDialogFragment=fragment;
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myPortfolioActivity = fragment.getActivity().getApplicationContext();
        portfolioFragmentHolder=(PortfolioFragment.IPortfolioFragmentHolder)fragment.getActivity();

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        final PortfolioPosition portfolioPosition =  getItem(position);

         rowView = convertView;

        // Recycled rows keep the previous item's visibility and listeners, which is why every
        // piece of row state below is reset on each call.
        if ( rowView == null ) {
            rowView = inflater.inflate(R.layout.tt_portfolio_edit_item, parent, false);

        }

        TextView positionName =(TextView) rowView.findViewById(R.id.portfolioItemSymbolName);
        positionName.setText(portfolioPosition.getName());
         final ImageView deleteButton = (ImageView)rowView.findViewById(R.id.portfolioItemDeleteSymbol);
        final TextView undoButton = (TextView) rowView.findViewById(R.id.undoButton);
        final TextView deletedPositionName =(TextView) rowView.findViewById(R.id.deletedPositionName);
        deletedPositionName.setText(portfolioPosition.name + " " + getContext().getString(R.string.tt_deleted));
        final View postionContainer = rowView.findViewById(R.id.positionContainer);
        final View undoView = rowView.findViewById(R.id.undoView);
        // Contains goes by PortfolioPosition equality. Because the state is derived from the set,
        // a row marked, scrolled away and reused for another position shows that position's own
        // state, not the old one.
        boolean marked = editSinglePortfolioDialogFragment.positionsToCancel.contains(portfolioPosition);
        postionContainer.setVisibility(marked ? View.INVISIBLE : View.VISIBLE);
        undoView.setVisibility(marked ? View.VISIBLE : View.INVISIBLE);

        // Listeners are replaced on every bind, so each one captures the position currently shown
        // in this row.
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                postionContainer.setVisibility(View.INVISIBLE);
                undoView.setVisibility(View.VISIBLE);
                editSinglePortfolioDialogFragment.addToPositionsToCancel(portfolioPosition);
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                postionContainer.setVisibility(View.VISIBLE);
                undoView.setVisibility(View.INVISIBLE);
                editSinglePortfolioDialogFragment.removeFromPositionsToCancel(portfolioPosition);
            }
        });

        return rowView;

    }


}
