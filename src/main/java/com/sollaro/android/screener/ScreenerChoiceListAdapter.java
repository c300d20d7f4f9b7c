/*
 * Supplies the rows of the screener ranking choice list from a Vector of rankings. getCount and
 * getItem read that Vector directly. getView decides by position whether a row is a header or a
 * selectable ranking. Positions 0, 2 and 6 show fixed headers in the separator layout. Every other
 * position shows the ranking's label with a sort arrow chosen by where the row sits in the list.
 */
package com.sollaro.android.screener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;

import java.util.Vector;

public class ScreenerChoiceListAdapter extends ArrayAdapter<ScreenerConstants.Rankings> {
    /**
     * The caller's Vector itself, not a copy, so later changes to it show up on the next getCount
     * or getView.
     */
    Vector<ScreenerConstants.Rankings> rankings;

    private final Context myContext;

    private int resId_layout_screener_choice_line ;

    private int resId_id_symbolName;

    private int resIdicon_sort ;

    private int resIdSeparator;

    private int resIdic_down_row;

    private int resIdic_up_row ;

    private int resIdic_up_down_row;

    private int resIdsortBy;

    private int resIdavailableData;

    private int resIdshowData;



    /**
     * Fills the resource ID fields once from the constructor; getView only reads them.
     */
    private void setResourceIds(){
        this.myContext.getPackageName();

        resId_layout_screener_choice_line = R.layout.tt_screener_choice_line;

        resId_id_symbolName = R.id.tt_textViewName;

        resIdicon_sort = R.id.tt_icon_sort;

        resIdSeparator = R.layout.tt_market_row_separator;

        resIdic_down_row = R.drawable.tt_ic_down_row;

        resIdic_up_row = R.drawable.tt_ic_up_row;

        resIdic_up_down_row = R.drawable.tt_ic_up_down_row;

        resIdsortBy = R.string.tt_sort_by;

        resIdavailableData = R.string.tt_available_data;

        resIdshowData = R.string.tt_show_data;


    }

    public ScreenerChoiceListAdapter(Context context, Vector<ScreenerConstants.Rankings> rankings) {
        // The base adapter is given no layout resource because getView inflates its own rows.
        super(context, 0);
        this.myContext = context;
        this.rankings = rankings;
        setResourceIds();
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public ScreenerConstants.Rankings getItem(int position) {
        return rankings.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // header rows (positions 0, 2 and 6) use the separator layout
        if (position == 0 || position == 2 || position == 6) {
            // The separator layout must contain the tt_textViewName view, because the header text
            // is set through that ID below.
            view = ((LayoutInflater) this.myContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(resIdSeparator, parent,
                            false);
        } else{
            // Each call inflates a fresh row and convertView is not used, so header and choice
            // rows never receive each other's layouts.
            view = ((LayoutInflater) this.myContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(resId_layout_screener_choice_line, parent,
                            false);
        }

        // if first header row:
        if (position == 0) {
            ((TextView) view.findViewById(resId_id_symbolName))
                    .setText(myContext.getString(resIdsortBy));
        }
        // if second header row:
        else if (position == 2) {
            ((TextView) view.findViewById(resId_id_symbolName))
                    .setText(myContext.getString(resIdshowData));
        }
        // if third header row
        else if (position == 6) {
            ((TextView) view.findViewById(resId_id_symbolName))
                    .setText(myContext.getString(resIdavailableData));
        } else {
            ((TextView) view.findViewById(resId_id_symbolName))
                    .setText(ScreenerConstants.Rankings.getRankingsArrayString(getItem(position), this.myContext));

            // first option in the list
            // ic_down_row the arrow bottom
            ImageView icon_sort = (ImageView) view.findViewById(resIdicon_sort);
            // Example: with 10 entries, position 1 gets the down arrow, position 9 the up arrow,
            // and positions 3, 4, 5, 7 and 8 both arrows; entries at 0, 2 and 6 are never shown as
            // rankings.
            if (position == 1) {

                icon_sort.setImageDrawable(myContext.getResources().getDrawable(resIdic_down_row));
            }
            // last option in the list - ic_up_row arrow upper
            else if (position == getCount() - 1) {
                icon_sort.setImageDrawable(myContext.getResources().getDrawable(resIdic_up_row));
            }
            // all others - bottom and top arrows
            else {
                icon_sort.setImageDrawable(myContext.getResources().getDrawable(resIdic_up_down_row));
            }

        }
        return view;
    }
}
