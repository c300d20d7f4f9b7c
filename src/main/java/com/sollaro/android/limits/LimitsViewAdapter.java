/*
 * Binds a list of price limits to rows, either as compact text rows with a reused ViewHolder or,
 * when the fragment's visual flag is set, as freshly built VisualLimitLine rows. Limits enter
 * through add, which keeps a private Vector in step with the adapter's own list so that position
 * lookups agree. While text rows are bound, their last-price and change-percent views are recorded
 * by limit id. handleBundlePushMessage later uses those records to update quotes and visible text
 * in place, then asks the list to redraw. Row taps and the quick-action icon are routed back to
 * the owning LimitsFragment.
 */
package com.sollaro.android.limits;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.market.listviewadapters.IPushMessageHandler;
import com.sollaro.android.model.Limit;
import com.sollaro.android.model.Quote;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.util.Hashtable;
import java.util.Vector;

public class LimitsViewAdapter extends ArrayAdapter<Limit> implements IPushMessageHandler {

    /**
     * Parallel copy of the adapter's items, filled only by add here; getView reads it by position,
     * so it must keep the same order as the adapter list.
     */
    private final Vector<Limit> limits;
    private final Context context;
    private final LimitsFragment fragment;
    private LayoutInflater inflater;

    /**
     * Map a limit id to the TextView most recently bound for it in getView, so push updates can
     * write into that row directly.
     */
    protected Hashtable<String, TextView> lastValueViewsHash;
    protected Hashtable<String, TextView> changePercentValueViewsHash;

    /**
     * These three fields first hold color resource ids from setResourceIds and then the resolved
     * color values from the constructor; setChangePercentTextViewColors expects the resolved
     * values.
     */
    private int changeViewForegroundGreen;
    private int changeViewForegroundRed;
    private int changeViewForegroundWhite;
    /**
     * Set when a push update touched a bound view; cleared again right after notifyDataSetChanged.
     */
    private boolean doInvalidate = false;
    private float customTextSize;
    private boolean nameOrTicker;

    //resource ids
    private int resIdLimitsListElement;
    private int resIdLimitName;
    private int resIdColorGray;
    private int resIdColorMarketSecurityColor;
    private int resIdLimitValue;
    private int resIdLimitsLastValue;
    private int resIdLimitsChangepercentValue;
    private int resIdLimitQuickaction;
    private int resIdNotifyComment;
    private int resIdLimitComment;

    /* **********************
     * Constructor
     ************************************************************************/

    public LimitsViewAdapter(LimitsFragment f, int resource, boolean nOT) {
        super(f.getActivity().getApplicationContext(), resource);

        this.limits = new Vector<Limit>();
        lastValueViewsHash = new Hashtable<String, TextView>();
        changePercentValueViewsHash = new Hashtable<String, TextView>();

        this.context = f.getActivity().getApplicationContext();
        this.fragment = f;

        nameOrTicker = nOT;

        // Must run before the getColor calls below, which read the resource ids it stores into the
        // change color fields and overwrite them with actual colors.
        setResourceIds();

        changeViewForegroundGreen = context.getResources().getColor(changeViewForegroundGreen);
        changeViewForegroundRed = context.getResources().getColor(changeViewForegroundRed);
        changeViewForegroundWhite = context.getResources().getColor(changeViewForegroundWhite);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setResourceIds() {
        context.getPackageName();

        resIdLimitsListElement = R.layout.tt_limits_list_element;
        resIdLimitName = R.id.tt_limit_name;
        resIdColorGray = R.color.tt_gray;
        resIdColorMarketSecurityColor = R.color.tt_market_security_color;
        resIdLimitValue = R.id.tt_limit_value;
        resIdLimitsLastValue = R.id.tt_limits_last_value;
        resIdLimitsChangepercentValue = R.id.tt_limits_changepercent_value;
        resIdLimitQuickaction = R.id.tt_limit_quickaction;
        resIdNotifyComment = R.string.tt_notify_comment;
        resIdLimitComment = R.id.tt_limit_comment;
        changeViewForegroundGreen = R.color.tt_overview_change_green;
        changeViewForegroundRed = R.color.tt_overview_change_red;
        changeViewForegroundWhite = R.color.tt_overview_change_white;
    }

    public void add(Limit l) {

        try {
            // A limit with an empty symbol name borrows the symbol of an already held limit with
            // the same id, compared ignoring case.
            if (l.symbol.getName().equalsIgnoreCase("")) {
                int i = findLimit(l);
                if (i >= 0) {
                    l.symbol = limits.get(i).symbol;
                }
            }

            // Limits still nameless after the lookup are dropped, so a nameless limit whose id is
            // not yet held is never added.
            if (!l.symbol.getName().equalsIgnoreCase("")) {
                limits.add(l);
                super.add(l);
            }
        }
        catch (Exception e) {
            // Any exception, for example from a null symbol, is reported through
            // TTHandledException and not rethrown to the caller.
            TTHandledException.action(getClass().getName() + " add", e);
        }
    }

    /**
     * Linear scan returning the first index whose id matches ignoring case, or -1 when none does,
     * including on an empty list.
     */
    private int findLimit(Limit l) {

        for (int i = 0; i < limits.size(); i++) {
          Limit l1 = limits.get(i);
            if (l.id.equalsIgnoreCase(l1.id))
                return i;
        }

        return -1;
    }

    /* **********************
     * OnClickListener
     ************************************************************************/

    class ViewHolder {
        public TextView limitName;
        public TextView limitValue;
        public TextView limitsLastValue;
        public TextView limitsChangepercentValue;
        public ImageView limitQuickaction;
        public TextView limitComment;
    }

    private class OnQuickActionListener implements View.OnClickListener {
        private final Limit limit;

        protected OnQuickActionListener(Limit limit) {
            super();
            this.limit = limit;
        }

        public void onClick(View v) {
            if (LimitsViewAdapter.this.fragment != null) {
                LimitsViewAdapter.this.fragment.showQuickAction(v, limit);
            }
        }
    }

    private class OnSymbolClickListener implements View.OnClickListener {
        private final Limit limit;

        protected OnSymbolClickListener(Limit limit) {
            super();
            this.limit = limit;
        }

        public void onClick(View v) {
            if (LimitsViewAdapter.this.fragment != null) {
                LimitsViewAdapter.this.fragment.symbolSelected(limit.symbol, null);
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Visual mode builds a new row on every call and ignores convertView, so these rows carry
        // no ViewHolder tag.
        if (fragment.activeAdapterIsVisualLimitsAdapter) {
            Limit item = getItem(position);

            VisualLimitLine visualLimitLine = new VisualLimitLine(context, item);
            v = visualLimitLine.getLineView();
            OnSymbolClickListener onClickListener = new OnSymbolClickListener(item);
            v.setOnClickListener(onClickListener);

            return v;
        }

        ViewHolder holder;

        // Only newly inflated rows look up their child views; recycled rows reuse the holder
        // stored in their tag.
        if (v == null) {
            v = inflater.inflate(resIdLimitsListElement, null);

            holder = new ViewHolder();
            holder.limitName = (TextView) v.findViewById(resIdLimitName);
            holder.limitValue = (TextView) v.findViewById(resIdLimitValue);
            holder.limitsLastValue = (TextView) v.findViewById(resIdLimitsLastValue);
            holder.limitsChangepercentValue = (TextView) v.findViewById(resIdLimitsChangepercentValue);
            holder.limitQuickaction = (ImageView) v.findViewById(resIdLimitQuickaction);
            holder.limitComment = (TextView) v.findViewById(resIdLimitComment);

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        Limit item = getItem(position);

        if (item != null) {
            if (holder.limitName != null) {
                // Set relative text size
                customTextSize = GlobalSettings.getCurrentListViewAppTextSize(context);
                // set main tts name
                holder.limitName.setText(item.symbol.getNameForList(nameOrTicker));
                // scale text font
                holder.limitName.setTextSize(TypedValue.COMPLEX_UNIT_SP, customTextSize);

                // nfStatus "0" marks an inactive limit, drawn gray; active ones use the security
                // color, replaced by the alias color when the symbol has a user alias.
                if (item.nfStatus.equalsIgnoreCase("0")) {
                    holder.limitName.setTextColor(context.getResources().getColor(resIdColorGray));
                }
                else {
                    holder.limitName.setTextColor(context.getResources().getColor(resIdColorMarketSecurityColor));
                    if(!item.symbol.userAlias.isEmpty()) {
                        holder.limitName.setTextColor(ContextCompat.getColor(context, R.color.tt_market_security_alias_color));
                    }
                }
            }

            if (holder.limitValue != null) {

                Limit l = item;
                String prefix = "<";

                // Only nfType "Limit" in any case gets ">"; every other type gets "<", so a "Stop"
                // limit shows "<" followed by its value.
                if (l.nfType.equalsIgnoreCase("Limit")) {
                    prefix = ">";
                }

                holder.limitValue.setText(prefix + l.getNfValue());
            }

            if (holder.limitsLastValue != null) {
                holder.limitsLastValue.setText(item.symbol.quote.getLast());
                // Record this view under the limit id so handleBundlePushMessage can update it
                // without rebinding.
                lastValueViewsHash.put(item.id, holder.limitsLastValue);
            }

            if (holder.limitsChangepercentValue != null) {
                holder.limitsChangepercentValue.setText(item.symbol.quote.getChangePercent());
                changePercentValueViewsHash.put(item.id, holder.limitsChangepercentValue);
                setChangePercentTextViewColors(holder.limitsChangepercentValue, item.symbol);
            }

            // Read from the parallel Vector, not from getItem, so both listeners get the object
            // held there; this relies on both lists sharing positions.
            Limit limit = limits.get(position);

            if (holder.limitQuickaction != null) {
                holder.limitQuickaction.setOnClickListener(new OnQuickActionListener(limit));
            }

            String comment = item.comment;

            // Empty comments and those containing "(null)" hide the comment line instead of
            // showing the prefix alone.
            if (comment.equalsIgnoreCase("") || comment.contains("(null)")) {
                holder.limitComment.setVisibility(View.GONE);
            }
            else {
                holder.limitComment.setVisibility(View.VISIBLE);
                String notifyComment = context.getString(resIdNotifyComment);
                holder.limitComment.setText(notifyComment + ": " + comment);
            }

            // Tapping anywhere on the row selects the limit's symbol in the fragment.
            OnSymbolClickListener onClickListener = new OnSymbolClickListener(limit);
            v.setOnClickListener(onClickListener);
        }

        return v;
    }

    /* **********************
     * Dynamic Limits
     ************************************************************************/

    public void handleBundlePushMessage(Bundle bundle) throws Exception {
        // Limit ids carry a "tts-" prefix, so a bundle symbolId of "123" matches limits whose id
        // is "tts-123", ignoring case.
        String symbolId = "tts-" + bundle.getString("symbolId");
        String changePercent = bundle.getString("changePercent");
        String last = bundle.getString("last");

        if (symbolId == null)
            return;

        // Every matching limit's quote is updated even when no view is recorded; the view lookup
        // uses the exact prefixed key, while matching ignores case.
        if (changePercent != null) {
            for (Limit lim : limits) {
                if (lim.id.equalsIgnoreCase(symbolId)) {
                    lim.symbol.quote.setChangePercent(changePercent);
                    TextView updateTextview = changePercentValueViewsHash.get(symbolId);
                    if (updateTextview != null) {
                        updateTextview.setText(changePercent);
                        setChangePercentTextViewColors(updateTextview, lim.symbol);
                        doInvalidate = true;
                    }
                }
            }
        }

        if (last != null) {
            for (Limit lim : limits) {
                if (lim.id.equalsIgnoreCase(symbolId)) {
                    lim.symbol.quote.setLast(last);
                    TextView t = lastValueViewsHash.get(symbolId);
                    if (t != null) {
                        t.setText(last);
                        doInvalidate = true;
                    }
                }
            }
        }

        // Redraw once after both fields are applied rather than once per updated view.
        if (doInvalidate) {
            notifyDataSetChanged();
            doInvalidate = false;
        }
    }

    /**
     * Green when the quote's change is positive, red when negative, white otherwise, including
     * zero; uses the colors resolved in the constructor.
     */
    protected void setChangePercentTextViewColors(TextView updateTextview, Symbol symbol) {
        Quote quote = symbol.quote;

        if (quote.isChangePositive()) {
            updateTextview.setTextColor(changeViewForegroundGreen);
        }
        else if (quote.isChangeNegative()) {
            updateTextview.setTextColor(changeViewForegroundRed);
        }
        else {
            updateTextview.setTextColor(changeViewForegroundWhite);
        }
    }
}
