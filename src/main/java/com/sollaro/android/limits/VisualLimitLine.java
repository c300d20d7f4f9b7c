/*
 * Builds the row view for one limit in the visual list mode: last price, trend arrow, the limit
 * value beside an upper or lower bar, and the symbol name. getLineView inflates a new layout on
 * each call and fills it through setColorsAndValues. A "stop" limit uses the lower bar and a
 * "limit" limit uses the upper one. Each bar is filled on a logarithmic scale according to how far
 * the current price is from the limit. An nfStatus of "0" grays the texts and leaves the bars
 * unfilled.
 */
package com.sollaro.android.limits;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.model.Limit;

public class VisualLimitLine {
    private final Limit limit;
    private final Context context;
    /**
     * Static, so shared by all instances; each getLineView call resolves them again before use.
     */
    private static int progressColorGreen, progressColorRed;
    private View mainView;
    private TextView last;

    public VisualLimitLine(Context context, Limit limit) {
        super();

        this.limit = limit;
        this.context = context;
    }

    public View getLineView() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.visual_limit_line, null);

        progressColorRed = context.getResources().getColor(R.color.tt_overview_change_red);
        progressColorGreen = context.getResources().getColor(R.color.tt_overview_change_green);

        setColorsAndValues();
        return mainView;
    }

    /**
     * Returns null until getLineView has been called.
     */
    public TextView getLastTextView() {
        return last;
    }

    private void setColorsAndValues() {
        last = mainView.findViewById(R.id.lastValue);
        last.setText(limit.symbol.quote.getLast());

        if (limit.nfStatus.equalsIgnoreCase("0")) {
            last.setTextColor(ContextCompat.getColor(context, R.color.tt_gray));
        }

        ImageView trendIndicator = mainView.findViewById(R.id.trendArrow);
        // The up arrow is only for a positive change; zero or negative change shows the down
        // arrow.
        if (limit.symbol.quote.changePercentFloat > 0) {
            if (limit.nfStatus.equalsIgnoreCase("0")) {
                trendIndicator.setImageResource(R.drawable.stocks_inactive_arrow_up);
            }
            else {
                trendIndicator.setImageResource(R.drawable.stocks_arrow_up);
            }
        }
        else {
            if (limit.nfStatus.equalsIgnoreCase("0")) {
                trendIndicator.setImageResource(R.drawable.stocks_inactive_arrow_down);
            }
            else {
                trendIndicator.setImageResource(R.drawable.stocks_arrow_down);
            }
        }

        TextView upperLimit = mainView.findViewById(R.id.upperLimit);
        TextView lowerLimit = mainView.findViewById(R.id.lowerLimit);

        // Only "limit" fills the upper text and "stop" the lower one; any other type leaves both
        // texts as the layout defines them.
        if (limit.nfType.equalsIgnoreCase("limit")) {
            upperLimit.setText("> " + limit.getNfValue());
        }

        if (limit.nfType.equalsIgnoreCase("stop")) {
            lowerLimit.setText("< " + limit.getNfValue());
        }

        if (limit.nfStatus.equalsIgnoreCase("0")) {
            upperLimit.setTextColor(ContextCompat.getColor(context, R.color.tt_gray));
            lowerLimit.setTextColor(ContextCompat.getColor(context, R.color.tt_gray));
        }

        ProgressBar lowerLimitProgress = mainView.findViewById(R.id.lower_limit_progress);
        ProgressBar upperLimitProgress = mainView.findViewById(R.id.upper_limit_progress);

        // Inactive limits hide the bar not used by their type but set no progress on the other.
        if (limit.nfStatus.equalsIgnoreCase("0")) {
            if (limit.nfType.equalsIgnoreCase("limit")) {
                lowerLimitProgress.setVisibility(View.INVISIBLE);
            }
            if (limit.nfType.equalsIgnoreCase("stop")) {
                upperLimitProgress.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (limit.nfType.equalsIgnoreCase("stop")) {
                upperLimitProgress.setVisibility(View.INVISIBLE);

                // distance between last and limit value in percent of last
                float difference = limit.symbol.quote.getLastFloat() - limit.nfValueFloat;
                // Relative distance of the price above the stop, e.g. last 100 and stop 90 give
                // 0.1, so progress 10.
                float diffDiv = (difference) / (limit.symbol.quote.getLastFloat());
                float progress = 100 * diffDiv;

                // progress bar is only filled if the distance lies within 0..100 percent
                if (!(progress < 0) && !(progress > 100)) {
                    lowerLimitProgress.setMax(100);
                    lowerLimitProgress.setProgressTintList(ColorStateList.valueOf(progressColorRed));

                    int exponentialProgress;
                    // Clamping to 1 keeps the logarithm at zero or above, since log10 of values
                    // under 1 is negative.
                    if (progress < 1) {
                        progress = 1;
                    }
                    // logarithmic scale: 1% -> 0, 100% -> 100
                    exponentialProgress = (int) Math.floor(Math.log10(progress) * 50);

                    // Floor gives 0 for distances from 0 up to about 1.047%; 7 is used instead so
                    // a near-touching stop still shows a visible fill.
                    if (exponentialProgress == 0) {
                        exponentialProgress = 7;
                    }

                    lowerLimitProgress.setProgress(exponentialProgress);
                }
            }

            if (limit.nfType.equalsIgnoreCase("limit")) {
                lowerLimitProgress.setVisibility(View.INVISIBLE);

                // distance between limit value and last in percent of last
                float difference = limit.nfValueFloat - limit.symbol.quote.getLastFloat();
                // Relative distance of the limit above the price, e.g. last 100 and limit 150 give
                // progress 50, drawn as floor(log10(50) * 50) = 84; a limit below the price gives
                // a negative value and leaves the bar unfilled.
                float diffDiv = (difference) / (limit.symbol.quote.getLastFloat());
                float progress = 100 * diffDiv;

                // progress bar is only filled if the distance lies within 0..100 percent
                if (!(progress < 0) && !(progress > 100)) {
                    upperLimitProgress.setMax(100);
                    upperLimitProgress.setProgressTintList(ColorStateList.valueOf(progressColorGreen));

                    int exponentialProgress;
                    if (progress < 1) {
                        progress = 1;
                    }

                    // logarithmic scale: 1% -> 0, 100% -> 100
                    exponentialProgress = (int) Math.floor(Math.log10(progress) * 50);

                    if (exponentialProgress == 0) {
                        exponentialProgress = 7;
                    }
                    upperLimitProgress.setProgress(exponentialProgress);
                }
            }
        }

        // The name is gray when inactive; otherwise it is white, or the alias color when the
        // symbol has a user alias.
        TextView name = mainView.findViewById(R.id.name);
        name.setText(limit.symbol.getName());
        if (limit.nfStatus.equalsIgnoreCase("0")) {
            name.setTextColor(ContextCompat.getColor(context, R.color.tt_gray));
        }
        else {
            name.setTextColor(ContextCompat.getColor(context, R.color.white));
            if(!limit.symbol.userAlias.isEmpty()) {
                name.setTextColor(ContextCompat.getColor(context, R.color.tt_market_security_alias_color));
            }
        }
    }
}
