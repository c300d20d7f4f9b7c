/*
 * Renders one symbol's performance for a date range as a row with a horizontal gradient bar, the
 * symbol name and the performance text. The constructor only stores the inputs and resolves
 * resource ids. getLineView inflates a row and fills it through setColorsAndValues. The bar length
 * is scaled against a maximum absolute performance that the caller supplies and can change with
 * setMaxAbsolutePerformance.
 */
package com.sollaro.android.market.customcomponents;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;

public class PerformanceLine
{
	private final Context mContext;
	private View mainView;

	private final Symbol symbol;
	private final String dateRange;

    private float customTextSize;
    /**
     * Denominator for the bar length: a symbol whose absolute performance equals this value fills
     * the whole bar.
     */
    private float maxAbsolutePerformance;

	private int leftColor;
	private int rightColor;

	private int performanceLineLayoutId;
	private int progressBarId;
	private int textViewNameId;
	private int textViewChangeId;
	private int greenStartColorId;
	private int greenEndColorId;
	private int redStartColorId;
	private int redEndColorId;

	private static int CORNER_RADIUS = 3;

	private void setResourceIds()
	{
		mContext.getPackageName();

		performanceLineLayoutId = R.layout.tt_performance_line;
		progressBarId = R.id.tt_progressBar;
		textViewNameId = R.id.tt_textViewName;
		textViewChangeId = R.id.tt_textViewChange;

		greenStartColorId = R.color.tt_performance_view_green_start;
		greenEndColorId = R.color.tt_performance_view_green_end;
		redStartColorId = R.color.tt_performance_view_red_start;
		redEndColorId = R.color.tt_performance_view_red_end;
	}

	public PerformanceLine(Context context, Symbol symbol, String dateRange, float maxAbsolutePerformance)
	{
		this.symbol = symbol;
		this.dateRange = dateRange;
		this.mContext = context;
		this.maxAbsolutePerformance = maxAbsolutePerformance;
		setResourceIds();
	}

	/**
	 * Each call inflates a fresh view and replaces mainView with it, so later setColorsAndValues
	 * calls refresh only the latest view.
	 */
	public View getLineView()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(performanceLineLayoutId, null);
		setColorsAndValues();
		return mainView;
	}

	public void setMaxAbsolutePerformance(float maxAbsolutePerformance)
	{
		this.maxAbsolutePerformance = maxAbsolutePerformance;
	}

	/**
	 * Reads mainView, so getLineView must run first. It returns early if the view has no progress
	 * bar, and with a null quote only the name is set.
	 */
	public void setColorsAndValues()
	{
        customTextSize = GlobalSettings.getCurrentPerformanceLineTextSize(mContext);

		ProgressBar progressBar = (ProgressBar) mainView.findViewById(progressBarId);
		if(progressBar == null)
			return;
		TextView textViewName = (TextView) mainView.findViewById(textViewNameId);
		TextView textViewChange = (TextView) mainView.findViewById(textViewChangeId);

		if(symbol.quote != null)
		{
			// bar length relative to the largest absolute performance, in thousandths
			float percent = Math.abs(symbol.quote.getPerformance(dateRange) / maxAbsolutePerformance) * 1000;
			// Example: a performance of 0.02 against a maximum of 0.05 gives 0.4 * 1000 = 400 of
			// 1000 steps. A performance of exactly zero takes the green branch.
			if (symbol.quote.getPerformance(dateRange) < 0)
			{
				calculateColors(false);
			}
			else
				calculateColors(true);

			GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{leftColor, rightColor});
			gradientDrawable.setCornerRadius(CORNER_RADIUS);
			ClipDrawable clipDrawable = new ClipDrawable(gradientDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			progressBar.setProgressDrawable(clipDrawable);
			progressBar.setMax(1000);
			//if value is 0, then give a minimal bar:
			int value = (int)percent;
			// Example: 0.00001 against 0.05 gives 0.2, which truncates to 0 and is raised to 1
			// step, so only an exact zero draws no bar.
			if(value == 0 && symbol.quote.getPerformance(dateRange) != 0)
			{
				value = 1;
			}
			progressBar.setProgress(value);

			if (symbol.quote.getPerformanceExists(dateRange))
			{
				String performanceStr = symbol.quote.getPerformanceString(dateRange);
				textViewChange.setText(performanceStr);
			}
			else
			{
				textViewChange.setText("-   ");
			}
		}
		// The name is set even without a quote, and a non-empty userAlias switches it to the alias
		// color.
		textViewName.setText(symbol.getName());

		// Alias:
		if (!symbol.userAlias.isEmpty())
		{
			textViewName.setTextColor(ContextCompat.getColor(mContext, R.color.tt_market_security_alias_color_performance_view));
		}

        textViewName.setTextSize(customTextSize);
        textViewChange.setTextSize(customTextSize);
	}

    /**
     * Loads the start and end colors of the bar gradient: the green pair for non-negative
     * performance and the red pair for negative.
     */
    private void calculateColors(boolean isGreen)
	{
		if(isGreen)
		{
			leftColor = mContext.getResources().getColor(greenStartColorId);
			rightColor = mContext.getResources().getColor(greenEndColorId);
		}
		else
		{
			leftColor = mContext.getResources().getColor(redStartColorId);
			rightColor = mContext.getResources().getColor(redEndColorId);
		}
	}
}
