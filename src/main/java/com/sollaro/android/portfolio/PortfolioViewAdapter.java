/*
 * Shows portfolio positions as list rows, filling in each position's name, shares, value, buy
 * quote, buy-difference percent, last price and change percent. add keeps a parallel Vector with
 * duplicate position ids removed. getView fills recycled rows and records each position's last and
 * change TextViews in two hashtables keyed by position id. handleBundlePushMessage later finds the
 * position by symbol id, updates its quote, writes into those recorded views and calls
 * notifyDataSetChanged. Row clicks pass the symbol to the owning fragment, and the quick-action
 * icon opens a details dialog. onStorno reloads the portfolio page in the background after a
 * non-negative result.
 */
package com.sollaro.android.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.market.listviewadapters.IPushMessageHandler;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioPageAsyncTask;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;

import java.util.Hashtable;
import java.util.Vector;

public class PortfolioViewAdapter extends ArrayAdapter<PortfolioPosition> implements IPushMessageHandler, PortfolioPosition.IPositionCallback {
    /**
     * add appends to this Vector and to the adapter's own list in the same call, so getView can
     * read it with the row index and the push handler can search it by symbol id.
     */
    private final Vector<PortfolioPosition> positions = new Vector();
    /**
     * These resource ids are copied from R once in setResourceIds and then read from these fields.
     */
    private int resId_color_gray;
    private int resId_color_market_security_color;
    private int resId_color_overview_change_green;
    private int resId_color_overview_change_red;
    private int resId_color_overview_change_white;
    private int resId_id_limit_name;
    private int resId_id_limit_quickaction;
    private int resId_id_limits_changepercent_value;
    private int resId_id_limits_last_value;
    private int resId_id_pf_buyQuote;
    private int resId_id_pf_buyQuotePerc;
    private int resId_id_pf_positionValue;
    private int resId_id_pf_shares;
    private int resId_layout_portfolio_position;
    private int resId_string_pf_deposit_success;
    /**
     * Holds the application context of the fragment's activity, not the activity itself.
     */
    private final Context myPortfolioActivity;
    private final PortfolioFragment mPortfolioFragment;
    /**
     * Filled in getView for positions that have a symbol and read by handleBundlePushMessage, so a
     * push can update a visible row's text directly.
     */
    private final Hashtable<String, TextView> lastViews = new Hashtable();
    private final Hashtable<String, TextView> changeViews = new Hashtable();
    private float customTextSize;
    /**
     * Set when a push writes into a recorded view and cleared right after notifyDataSetChanged, so
     * one push triggers at most one refresh.
     */
    private boolean doInvalidate = false;
    private int changeViewForegroundGreen;
    private int changeViewForegroundRed;
    private int changeViewForegroundWhite;
    private LayoutInflater inflater;
    /**
     * Passed to getNameForList to choose which label a symbol shows.
     */
    private boolean nameOrTicker;

    private void setResourceIds() {
        this.myPortfolioActivity.getPackageName();
        this.resId_color_overview_change_green = R.color.tt_overview_change_green;
        this.resId_color_overview_change_red = R.color.tt_overview_change_red;
        this.resId_color_overview_change_white = R.color.tt_overview_change_white;

        this.resId_layout_portfolio_position = R.layout.tt_portfolio_position;
        this.resId_id_limit_quickaction = R.id.tt_limit_quickaction;
        this.resId_id_limit_name = R.id.tt_limit_name;
        this.resId_color_gray = R.color.tt_gray;
        this.resId_color_market_security_color = R.color.tt_market_security_color;
        this.resId_id_pf_shares = R.id.portfolio_shares;
        this.resId_id_pf_buyQuote = R.id.tt_pf_buyQuote;
        this.resId_id_pf_buyQuotePerc = R.id.tt_pf_buyQuotePerc;
        this.resId_id_limits_last_value = R.id.tt_limits_last_value;
        this.resId_id_limits_changepercent_value = R.id.tt_limits_changepercent_value;
        this.resId_id_pf_positionValue = R.id.portfolio_value;

        this.resId_string_pf_deposit_success = R.string.tt_pf_deposit_success;
    }

    /**
     * The super call gets textViewResourceId, but getView inflates the portfolio position layout
     * chosen in setResourceIds.
     */
    public PortfolioViewAdapter(int textViewResourceId, PortfolioFragment parent, boolean nameOrTicker) {
        super(parent.getActivity().getApplicationContext(), textViewResourceId);
        this.nameOrTicker = nameOrTicker;

        this.myPortfolioActivity = parent.getActivity().getApplicationContext();

        // setResourceIds must run before initColors, because initColors reads the color ids that
        // setResourceIds assigns.
        setResourceIds();
        initColors();

        this.mPortfolioFragment = parent;

        // "layout_inflater" is the Context.LAYOUT_INFLATER_SERVICE name, so this gets the system
        // LayoutInflater.
        this.inflater = ((LayoutInflater) this.myPortfolioActivity.getSystemService("layout_inflater"));
    }

    /**
     * Looks up the three change colors once, so coloring a row in setChangePercentTextViewColors
     * needs no resource lookups.
     */
    private void initColors() {
        this.changeViewForegroundGreen = this.myPortfolioActivity.getResources().getColor(this.resId_color_overview_change_green);
        this.changeViewForegroundRed = this.myPortfolioActivity.getResources().getColor(this.resId_color_overview_change_red);
        this.changeViewForegroundWhite = this.myPortfolioActivity.getResources().getColor(this.resId_color_overview_change_white);
    }

    /**
     * Any item whose positionid matches an existing one, ignoring case (for example "ab12" and
     * "AB12"), is dropped without error. The scan is linear in the number of positions.
     */
    public void add(PortfolioPosition item) {
        for (PortfolioPosition position : this.positions) {
            if (position.positionid.equalsIgnoreCase(item.positionid)) {
                return;
            }
        }
        this.positions.add(item);
        super.add(item);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A new row is inflated without a parent, and its child views are found once and kept in a
        // ViewHolder tag. Recycled rows reuse that tag.
        if (convertView == null) {
            view = this.inflater.inflate(this.resId_layout_portfolio_position, null);

            holder = new ViewHolder();

            holder.limitName = ((TextView) view.findViewById(this.resId_id_limit_name));
            holder.pfShares = ((TextView) view.findViewById(this.resId_id_pf_shares));
            holder.pfPositionValue = ((TextView) view.findViewById(this.resId_id_pf_positionValue));

            holder.pfBuyQuote = ((TextView) view.findViewById(this.resId_id_pf_buyQuote));
            holder.pfBuyQuotePerc = ((TextView) view.findViewById(this.resId_id_pf_buyQuotePerc));

            holder.limitsLastValue = ((TextView) view.findViewById(this.resId_id_limits_last_value));
            holder.limitsChangepercentValue = ((TextView) view.findViewById(this.resId_id_limits_changepercent_value));

            holder.limitQuickaction = ((ImageView) view.findViewById(this.resId_id_limit_quickaction));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (getCount() == 0) {
            return view;
        }
        PortfolioPosition portfolioPosition = getItem(position);
        if (portfolioPosition != null) {
            holder.limitName.setTag("itemaction");
            if (holder.limitName != null) {
                String itemName = portfolioPosition.getName();
                // A position with a symbol takes its label from the symbol, and one without falls
                // back to getName.
                if (portfolioPosition.symbol != null) {
                    itemName = portfolioPosition.symbol.getNameForList(this.nameOrTicker);
                }
                holder.limitName.setText(itemName);

                // Positions without a symbol are gray. Those with one get the security color, or
                // the alias color when the symbol's userAlias is not empty.
                if (portfolioPosition.symbol == null) {
                    holder.limitName.setTextColor(this.myPortfolioActivity.getResources().getColor(this.resId_color_gray));
                } else {
                    holder.limitName.setTextColor(this.myPortfolioActivity.getResources().getColor(this.resId_color_market_security_color));

                    // if the symbol has a user alias
                    if (!portfolioPosition.symbol.userAlias.isEmpty()) {
                        int textColor = ContextCompat.getColor(this.myPortfolioActivity, R.color.tt_market_security_alias_color);
                        holder.limitName.setTextColor(textColor);
                    }
                }

                // The text size is read from settings on every bind, so a changed setting takes
                // effect as rows are redrawn.
                this.customTextSize = GlobalSettings.getCurrentListViewAppTextSize(this.myPortfolioActivity);
                // COMPLEX_UNIT_SP makes the size follow the user's font scale.
                holder.limitName.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.customTextSize);
            }
            if (holder.pfShares != null) {
                // The formatted share count is followed by " x", marking it as a quantity.
                holder.pfShares.setText(portfolioPosition.shares.asFormatedStringAllDecimals() + " x");
            }
            if (holder.pfPositionValue != null) {
                holder.pfPositionValue.setText(portfolioPosition.valueInPfCurrency.asFormatedString());
            }

            if (holder.pfBuyQuote != null) {
                // When there is a symbol, the buy quote uses the live quote's decimal count, so
                // both prices show the same precision. Otherwise it keeps its own decimals.
                holder.pfBuyQuote.setText(portfolioPosition.buyQuote.asFormatedString((portfolioPosition.symbol != null) ? portfolioPosition.symbol.quote.decimals : portfolioPosition.buyQuote.decimals) + "");
            }
            if (holder.pfBuyQuotePerc != null) {
                holder.pfBuyQuotePerc.setText(portfolioPosition.percBuyDiff.asFormatedPercString() + "");
                // The text comes from percBuyDiff, but the color follows the sign of buyDiff.
                setChangePercentTextViewColors(holder.pfBuyQuotePerc, portfolioPosition.buyDiff.asFloat());
            }

            if (holder.limitsLastValue != null) {
                if (portfolioPosition.symbol != null) {
                    holder.limitsLastValue.setText(portfolioPosition.symbol.quote.getLast());
                    // Only rows with a symbol are registered for push updates. Rows without one
                    // show "-" and are never updated by handleBundlePushMessage.
                    this.lastViews.put(portfolioPosition.positionid, holder.limitsLastValue);
                } else {
                    holder.limitsLastValue.setText("-");
                }
            }
            if (holder.limitsChangepercentValue != null) {
                if (portfolioPosition.symbol != null) {
                    holder.limitsChangepercentValue.setText(portfolioPosition.symbol.quote.getChangePercent());
                    this.changeViews.put(portfolioPosition.positionid, holder.limitsChangepercentValue);
                    setChangePercentTextViewColors(holder.limitsChangepercentValue, portfolioPosition.symbol.quote.changePercentFloat);
                } else {
                    holder.limitsChangepercentValue.setText("-");
                }
            }
            try {
                // The position is read from the parallel Vector with the same index and kept in a
                // final local so both click handlers can capture it.
                final PortfolioPosition position2 = this.positions.get(position);
                holder.limitQuickaction.setTag("quickaction");

                if (holder.limitQuickaction != null) {
                    holder.limitQuickaction.setOnClickListener(v -> {
                        // Each tap builds a new details dialog for this position and the
                        // fragment's current portfolio. The fragment is then given a reference to
                        // it.
                        PortfolioPositionDetailsFragment newFragment = PortfolioPositionDetailsFragment.newInstance(position2, mPortfolioFragment.getCurrentPortfolio());

                        newFragment.show(mPortfolioFragment.getActivity().getSupportFragmentManager(), "postionDetailsFragment");

                        mPortfolioFragment.setPortfolioPositionDetailsFragment(newFragment);
                    });
                }

                // A new listener is set on every bind, replacing the one from the row's previous
                // position.
                view.setOnClickListener(new OnSymbolClickListener(position2));
            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " getView ", e);
            }
        }
        return view;
    }

    /**
     * The color follows the sign of value: 1.5 gives green, -0.2 gives red, and 0 gives white. NaN
     * fails both comparisons, so it is also white.
     */
    private void setChangePercentTextViewColors(TextView changePercTextView, float value) {
        if (value > 0.0f) {
            changePercTextView.setTextColor(this.changeViewForegroundGreen);
        } else if (value < 0.0f) {
            changePercTextView.setTextColor(this.changeViewForegroundRed);
        } else {
            changePercTextView.setTextColor(this.changeViewForegroundWhite);
        }
    }

    /**
     * Returns the first position whose symbol id matches, ignoring case, or null if none does.
     * Positions without a symbol are skipped.
     */
    private PortfolioPosition getPortfolioPosition(String symbolId) {
        PortfolioPosition portfolioPosition = null;
        for (PortfolioPosition l : this.positions) {
            if ((l.symbol != null) && (l.symbol.id.equalsIgnoreCase(symbolId))) {
                portfolioPosition = l;
                break;
            }
        }
        return portfolioPosition;
    }

    public void handleBundlePushMessage(Bundle extras) throws Exception {
        // The "tts-" prefix is added to the pushed id before getPortfolioPosition compares it with
        // symbol.id.
        String symbolId = "tts-" + extras.getString("symbolId");
        String changePercent = extras.getString("changePercent");
        String last = extras.getString("last");
        if (symbolId != null) {
            // Change percent and last price are handled separately. The quote model is updated
            // even when no view is recorded, so the next getView shows the new value.
            if (changePercent != null) {
                PortfolioPosition portfolioPosition = getPortfolioPosition(symbolId);
                if ((portfolioPosition != null) && (portfolioPosition.symbol != null)) {
                    portfolioPosition.symbol.quote.setChangePercent(changePercent);
                    TextView changePercentTextView = this.changeViews.get(portfolioPosition.positionid);
                    if (changePercentTextView != null) {
                        changePercentTextView.setText(changePercent);
                        this.doInvalidate = true;
                    }
                }
            }
            if (last != null) {
                PortfolioPosition portfolioPosition = getPortfolioPosition(symbolId);
                if ((portfolioPosition != null) && (portfolioPosition.symbol != null)) {
                    portfolioPosition.symbol.quote.setLast(last);
                    TextView lastTextView = this.lastViews.get(portfolioPosition.positionid);
                    if (lastTextView != null) {
                        lastTextView.setText(last);
                        this.doInvalidate = true;
                    }
                }
            }
            // Both fields share one notifyDataSetChanged, which runs only if at least one recorded
            // view changed.
            if (this.doInvalidate) {
                notifyDataSetChanged();
                this.doInvalidate = false;
            }
        }
    }

    /**
     * A negative result only removes the fragment's progress bar. Zero or more reloads the
     * portfolio page in parallel, sends the storno action and shows a success toast.
     */
    public void onStorno(int result, PortfolioPosition portfolioPosition) {
        if (result < 0) {
            this.mPortfolioFragment.removeProgressBar();
            return;
        }

        BackgroundPortfolioPageAsyncTask backgroundAsyncTask = new BackgroundPortfolioPageAsyncTask(portfolioPosition.portfolioId, portfolioPosition.portfolioCurrency, this.mPortfolioFragment);
        backgroundAsyncTask.executeParallel(new Void[0]);

        String symbolId = "";
        // If the position has no symbol, the exception is reported and the action is still sent
        // with an empty symbol id.
        try {
            symbolId = portfolioPosition.symbol.id;
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " onStorno ", e);
        }
        ADS.send(this.myPortfolioActivity, Action.buildPortfolioAction(Action.VERB_STORNO, symbolId, "ActionSourcePortolioViewAdapter A1 " + getClass().getSimpleName()));
        Toast.makeText(this.myPortfolioActivity, this.myPortfolioActivity.getString(this.resId_string_pf_deposit_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the child views of one inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView limitQuickaction;
        public TextView limitName;
        public TextView pfShares;
        public TextView pfPositionValue;
        public TextView pfBuyQuote;
        public TextView pfBuyQuotePerc;
        public TextView limitsLastValue;
        public TextView limitsChangepercentValue;

        ViewHolder() {
        }
    }

    /**
     * Captures the position bound to the row. A click does nothing unless the position has a
     * symbol and the fragment reference is set.
     */
    private class OnSymbolClickListener implements View.OnClickListener {
        private final PortfolioPosition position;

        public void onClick(View v) {
            if ((this.position.symbol != null) && (PortfolioViewAdapter.this.mPortfolioFragment != null)) {
                // Passes the symbol with null as the second argument of symbolSelected.
                PortfolioViewAdapter.this.mPortfolioFragment.symbolSelected(this.position.symbol, null);
            }
        }

        protected OnSymbolClickListener(PortfolioPosition position) {
            this.position = position;
        }
    }
}
