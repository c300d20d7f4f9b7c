/*
 * Feeds a dialog list in which the user picks which symbols appear on screen. getView inflates a
 * fresh row for each position. Separators are drawn as disabled dark headers, and other symbols as
 * checkable lines with a sort arrow chosen by where the row sits. Toggling a line goes through
 * CheckBoxListener, which changes the matching symbol in the dialog's currentSymbolsList, rebuilds
 * its derived lists and flags the dialog's visible symbols as changed. It will not let the last
 * visible symbol be turned off.
 */
package com.sollaro.android.market.listviewadapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.market.SymbolsChoiceListDialogFragment;
import com.sollaro.android.model.Symbol;

public class SymbolChoiceAdapter extends ArrayAdapter<Symbol> {
    private int resId_layout_symbol_choice_line;
    private int resId_id_icon_sort;
    private int resId_drawable_ic_down_row;
    private int resId_drawable_ic_up_row;
    private int resId_drawable_ic_up_down_row;
    private int resId_id_checkBox;
    private int resId_id_symbolName;
    private int resId_color_bg_dark;
    private int resId_dimen_row_height;
    private int resId_color_market_security_color;
    private int resId_color_black;
    private int resId_market_row_separator;
    /**
     * When true, the sort arrow is hidden on every symbol row.
     */
    public boolean searchMode = false;

    private void setResourceIds() {
        resId_layout_symbol_choice_line = R.layout.tt_symbol_choice_line;
        resId_id_icon_sort = R.id.tt_icon_sort;
        resId_drawable_ic_down_row = R.drawable.tt_ic_down_row;
        resId_drawable_ic_up_row = R.drawable.tt_ic_up_row;
        resId_drawable_ic_up_down_row = R.drawable.tt_ic_up_down_row;
        resId_id_checkBox = R.id.tt_checkBox;
        resId_id_symbolName = R.id.tt_textViewName;
        resId_color_bg_dark = R.color.tt_bg_dark;
        resId_dimen_row_height = R.dimen.tt_row_height;
        resId_color_market_security_color = R.color.tt_market_security_color;
        resId_color_black = R.color.tt_black;
        resId_market_row_separator = R.layout.tt_market_row_separator;
    }

    private final Context context;
    private final SymbolsChoiceListDialogFragment mSymbolsChoiceListDialogFragment;

    public SymbolChoiceAdapter(SymbolsChoiceListDialogFragment mSymbolsChoiceListDialogFragment, int textViewResourceId) {
        // Both the base adapter and the context field use the application context of the dialog's
        // activity, so the fragment must be attached to an activity at construction.
        super(mSymbolsChoiceListDialogFragment.getActivity().getApplicationContext(), textViewResourceId);
        this.mSymbolsChoiceListDialogFragment = mSymbolsChoiceListDialogFragment;
        this.context = mSymbolsChoiceListDialogFragment.getActivity().getApplicationContext();
        setResourceIds();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View symbolLine = null;

        /* intialize the view */
        if (getItem(position).isSeparator) {
            // A new row is inflated on every call and convertView is ignored. Separators and
            // symbols use different layouts, and both must contain the name text view looked up
            // below.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            symbolLine = inflater.inflate(resId_market_row_separator, parent, false);
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            symbolLine = inflater.inflate(resId_layout_symbol_choice_line, parent, false);

            ImageView imageViewSort = (ImageView) symbolLine.findViewById(resId_id_icon_sort);

            // The arrow points down on the first row, up on the last and both ways in between;
            // with a single row, position 0 is tested first and gets the down arrow.
            if (position == 0) {
                imageViewSort.setImageDrawable(context.getResources().getDrawable(resId_drawable_ic_down_row));
            } else if (position == getCount() - 1) {
                imageViewSort.setImageDrawable(context.getResources().getDrawable(resId_drawable_ic_up_row));
            } else {
                imageViewSort.setImageDrawable(context.getResources().getDrawable(resId_drawable_ic_up_down_row));
            }
        }

        /* set the name */
        TextView textViewName = (TextView) symbolLine.findViewById(resId_id_symbolName);

        String symbolName;

        // An empty name falls back to the symbol's identification.
        symbolName = getItem(position).getName().equalsIgnoreCase("") ? getItem(position).identification : getItem(position).getName();
        textViewName.setText(symbolName);

        // Separators get their own formatting
        if (getItem(position).isSeparator) {
            // Separator rows are 30 dp tall, white on dark, and disabled so they cannot be picked.
            textViewName.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()));
            symbolLine.setBackgroundColor(context.getResources().getColor(resId_color_bg_dark));
            textViewName.setTextColor(Color.WHITE);
            symbolLine.setEnabled(false);
        }
        // Every other item is set as checkbox
        else {
            /* set the checkbox */

            CheckBox checkBox = (CheckBox) symbolLine.findViewById(resId_id_checkBox);
            // The checkbox starts from the symbol's onScreen flag.
            checkBox.setChecked(getItem(position).getOnScreen());

            CheckBoxListener checkBoxListener = new CheckBoxListener(checkBox, position);
            // For crypto symbols the checkbox stays hidden and neither click listener is attached,
            // so those lines cannot be toggled here.
            checkBox.setVisibility(View.GONE);
            if (!getItem(position).isCrypto) {
                checkBox.setOnClickListener(checkBoxListener);
                checkBox.setVisibility(View.VISIBLE);
            }
            if (!getItem(position).isCrypto) {
                // Tapping the name uses the same listener, which flips the box itself because the
                // tap did not land on the checkbox.
                textViewName.setOnClickListener(checkBoxListener);
            }

            textViewName.setTextColor(context.getResources().getColor(resId_color_market_security_color));
            textViewName.setBackgroundColor(context.getResources().getColor(resId_color_black));

            // Search mode hides the sort arrow on symbol rows.
            if (searchMode) {
                symbolLine.findViewById(resId_id_icon_sort).setVisibility(View.GONE);
            } else {
                symbolLine.findViewById(resId_id_icon_sort).setVisibility(View.VISIBLE);
            }
            symbolLine.setEnabled(true);
        }
        return symbolLine;
    }

    /**
     * Click handler for one row, tied to that row's checkbox and adapter position.
     */
    private class CheckBoxListener implements View.OnClickListener {

        private final CheckBox checkBox;
        private int position;

        CheckBoxListener(CheckBox checkBox, int position) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {

            // A tap on the checkbox has already toggled it, while a tap elsewhere, such as the
            // name, must toggle it by hand so isChecked reflects the new choice.
            if (!(v instanceof CheckBox)) {
                checkBox.setChecked(!checkBox.isChecked());
            }
            String symbolId = getItem(position).identification;
            // The change is applied to the symbol found by identification in the dialog's
            // currentSymbolsList, not to the adapter's item directly.
            Symbol symbol = mSymbolsChoiceListDialogFragment.currentSymbolsList.getSymbolByIdentification(symbolId);

            boolean newValue = checkBox.isChecked();

            // Set the new value
            symbol.setOnScreen(newValue);

            // Derived lists are rebuilt after each change so that getVisibleListString below sees
            // the new state.
            mSymbolsChoiceListDialogFragment.currentSymbolsList.createSubordinateLists();
            mSymbolsChoiceListDialogFragment.visibleSymbolsChanged = true;

            // This check is for the case, when the user deletes the last
            // symbol on screen. In this case we set it back on.
            if (!newValue && mSymbolsChoiceListDialogFragment.currentSymbolsList.getVisibleListString().isEmpty()) {

                // Restoring repeats the same rebuild and flag steps, leaving the symbol on screen
                // and its box checked.
                symbol.setOnScreen(true);
                checkBox.setChecked(true);
                mSymbolsChoiceListDialogFragment.currentSymbolsList.createSubordinateLists();
                mSymbolsChoiceListDialogFragment.visibleSymbolsChanged = true;
            }
        }
    }
}
