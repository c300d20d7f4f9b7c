/*
 * Shows plain strings in a list, one per row, each placed in the text view of the trending
 * live-search item layout.
 */
package com.sollaro.android.news.trending;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollaro.android.R;

public class LiveListAdapter extends ArrayAdapter<String> {

    private final Context mActivity;
    private LayoutInflater inflater;

    /**
     * No layout resource is passed because getView inflates its own item layout.
     */
    public LiveListAdapter(Context activityParam) {
        super(activityParam, 0);
        mActivity = activityParam;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        view = convertView;

        // A recycled row is reused as is; only a null convertView inflates a new item view.
        if (convertView == null)
            view = inflater.inflate(R.layout.trending_live_search_item, null);

        TextView textView = view.findViewById(R.id.tt_tvChild);
        final String item = getItem(position);

        textView.setText(item);

        return view;
    }

}
