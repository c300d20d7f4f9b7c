/*
 * Adapts a list of strings to the platform select-dialog item layout and draws one drawable
 * resource before each item's text. The drawable is taken from a second list at the same position,
 * so the image list must hold at least as many entries as there are items.
 */
package com.sollaro.android.customcomponents;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class ArrayAdapterWithIcon extends ArrayAdapter<String> {
    private List<Integer> images;

    public ArrayAdapterWithIcon(final Context context, final List<String> items,
                                final List<Integer> images) {
        super(context, android.R.layout.select_dialog_item, items);

        this.images = images;
    }

    public ArrayAdapterWithIcon(final Context context, final String[] items,
                                final Integer[] imageArray) {
        super(context, android.R.layout.select_dialog_item, items);
        // Arrays.asList gives a fixed-size list backed by imageArray.
        this.images = Arrays.asList(imageArray);
    }
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Use super class to create the View
        final View v = super.getView(position, convertView, parent);
        // Text and icon share the layout's single text1 TextView, so the view from the superclass
        // is kept and only decorated.
        final TextView tv = (TextView) v.findViewById(android.R.id.text1);

        // Put the image on the TextView
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);

        // Add margin between image and text (support various screen densities)
        final int dp12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        // 12 dp is converted to pixels for the current display, e.g. 24 px at density 2.0, and
        // used as the gap between icon and text.
        tv.setCompoundDrawablePadding(dp12);

        return v;
    }
}
