/*
 * Builds the single shared list of chart studies, filled once with each study's saved or default
 * parameters, and turns it into, or rebuilds it from, the study part of the chart command.
 * getAllIndicators creates the list on first use, and the other methods always go through it or
 * through the field it fills. Colours are handed out in list order, and only to studies that are
 * on the chart, so the list order decides which colour each study gets. Every public method is
 * synchronized on the one instance, so command building, command parsing and dialog resets never
 * interleave.
 */
package com.sollaro.android.charting.chartingstudies;

import com.sollaro.android.charting.chartingstudies.indicators.AverageDirectionalIndex;
import com.sollaro.android.charting.chartingstudies.indicators.AverageTrueRange;
import com.sollaro.android.charting.chartingstudies.indicators.BollingerBand;
import com.sollaro.android.charting.chartingstudies.indicators.BollingerBandWidth;
import com.sollaro.android.charting.chartingstudies.indicators.ChartingIndicator;
import com.sollaro.android.charting.chartingstudies.indicators.CommodityChannelIndex;
import com.sollaro.android.charting.chartingstudies.indicators.DMI;
import com.sollaro.android.charting.chartingstudies.indicators.DMIMinus;
import com.sollaro.android.charting.chartingstudies.indicators.DMIPlus;
import com.sollaro.android.charting.chartingstudies.indicators.DMSystem;
import com.sollaro.android.charting.chartingstudies.indicators.Envelopes;
import com.sollaro.android.charting.chartingstudies.indicators.ExponentialAverage;
import com.sollaro.android.charting.chartingstudies.indicators.HighestHigh;
import com.sollaro.android.charting.chartingstudies.indicators.LowestLow;
import com.sollaro.android.charting.chartingstudies.indicators.MACD;
import com.sollaro.android.charting.chartingstudies.indicators.Momentum;
import com.sollaro.android.charting.chartingstudies.indicators.MoneyFlowIndex;
import com.sollaro.android.charting.chartingstudies.indicators.NegativeVolumeIndex;
import com.sollaro.android.charting.chartingstudies.indicators.OnBalanceVolume;
import com.sollaro.android.charting.chartingstudies.indicators.ParabolicSAR;
import com.sollaro.android.charting.chartingstudies.indicators.PositiveVolumeIndex;
import com.sollaro.android.charting.chartingstudies.indicators.PriceChange;
import com.sollaro.android.charting.chartingstudies.indicators.PriceChangeBand;
import com.sollaro.android.charting.chartingstudies.indicators.ROC;
import com.sollaro.android.charting.chartingstudies.indicators.RSI;
import com.sollaro.android.charting.chartingstudies.indicators.RSL;
import com.sollaro.android.charting.chartingstudies.indicators.RollingAverage;
import com.sollaro.android.charting.chartingstudies.indicators.SimpleAverage;
import com.sollaro.android.charting.chartingstudies.indicators.StandardDeviation;
import com.sollaro.android.charting.chartingstudies.indicators.StochasticFast;
import com.sollaro.android.charting.chartingstudies.indicators.StochasticRSI;
import com.sollaro.android.charting.chartingstudies.indicators.StochasticSlow;
import com.sollaro.android.charting.chartingstudies.indicators.TripleMovAvg;
import com.sollaro.android.charting.chartingstudies.indicators.Trix;
import com.sollaro.android.charting.chartingstudies.indicators.TrueRange;
import com.sollaro.android.charting.chartingstudies.indicators.UltimateOscilator;
import com.sollaro.android.charting.chartingstudies.indicators.Volatility;
import com.sollaro.android.charting.chartingstudies.indicators.WeightedAverage;
import com.sollaro.android.charting.chartingstudies.indicators.WilliamsAccDist;
import com.sollaro.android.charting.chartingstudies.indicators.WilliamsPercentR;

import java.util.Vector;

/**
 * The studies of the interactive chart and the indicator part of the chart command they make.
 */
public class IndicatorUtil {

	/**
	 * Must match the placeholder that each study writes into its template sentence; every
	 * occurrence in a sentence is replaced with that study's colour.
	 */
	private static final String COLOR_HOLDER = "_COLOR_HOLDER_";
	/**
	 * Eight colours used in turn; the ninth study on the chart wraps around to the first colour.
	 */
	private static final String[] COLORS = {"#5c00e6", "#e6b800", "#00b3e6", "#e60073", "#33cc33", "#ff6600", "#9966ff", "#cccc00"};

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static IndicatorUtil instance = null;
	/**
	 * Null until the first getAllIndicators call; reset checks for this so that calling it before
	 * any study exists does nothing.
	 */
	private Vector<ChartingIndicator> indicators = null;

	private IndicatorUtil() {
	}

	/**
	 * Synchronized on the class, so two threads asking at once still get the same instance.
	 */
	public static synchronized IndicatorUtil getInstance() {
		if (instance == null) {
			instance = new IndicatorUtil();
		}
		return instance;
	}

	/**
	 * The keys are the study's simple class name plus ".1", ".2" or ".3", the same keys the
	 * parameter base classes write in saveParameters, so a confirmed edit comes back here on the
	 * next build.
	 */
	private static int saved(String key, int defaultValue) {
		return IndicatorDefaultParametersUtil.getIndicatorIntParameter(key, defaultValue);
	}

	/**
	 * Every study, in the order of their names (indicator_type0 ...), with the user's saved parameters.
	 */
	public synchronized Vector<ChartingIndicator> getAllIndicators() {
		// Built only once; later calls return the same objects, so on-chart flags and confirmed
		// parameters live in these instances.
		if (indicators == null) {
			indicators = new Vector<ChartingIndicator>();
			indicators.addElement(new SimpleAverage(saved("SimpleAverage.1", 20), saved("SimpleAverage.2", 0)));
			indicators.addElement(new ExponentialAverage(saved("ExponentialAverage.1", 20), saved("ExponentialAverage.2", 0)));
			indicators.addElement(new BollingerBand(saved("BollingerBand.1", 20), saved("BollingerBand.2", 2), saved("BollingerBand.3", -2)));
			indicators.addElement(new MACD(saved("MACD.1", 12), saved("MACD.2", 26), saved("MACD.3", 9)));
			indicators.addElement(new CommodityChannelIndex(saved("CommodityChannelIndex.1", 20), saved("CommodityChannelIndex.2", -100), saved("CommodityChannelIndex.3", -100)));
			indicators.addElement(new RSI(saved("RSI.1", 14), saved("RSI.2", 70), saved("RSI.3", 30)));
			indicators.addElement(new WilliamsPercentR(saved("WilliamsPercentR.1", 14), saved("WilliamsPercentR.2", -20), saved("WilliamsPercentR.3", -80)));
			indicators.addElement(new StochasticSlow(saved("StochasticSlow.1", 14), saved("StochasticSlow.2", 3), saved("StochasticSlow.3", 3)));
			indicators.addElement(new StochasticFast(saved("StochasticFast.1", 14), saved("StochasticFast.2", 3)));
			indicators.addElement(new Momentum(saved("Momentum.1", 10)));
			indicators.addElement(new AverageTrueRange(saved("AverageTrueRange.1", 14)));
			indicators.addElement(new DMI(saved("DMI.1", 14)));
			indicators.addElement(new DMSystem(saved("DMSystem.1", 14)));
			indicators.addElement(new Envelopes(saved("Envelopes.1", 20), saved("Envelopes.2", -3), saved("Envelopes.3", -3)));
			indicators.addElement(new HighestHigh(saved("HighestHigh.1", 20)));
			indicators.addElement(new LowestLow(saved("LowestLow.1", 20)));
			indicators.addElement(new MoneyFlowIndex(saved("MoneyFlowIndex.1", 14)));
			indicators.addElement(new NegativeVolumeIndex());
			indicators.addElement(new OnBalanceVolume());
			indicators.addElement(new PositiveVolumeIndex());
			indicators.addElement(new PriceChange(saved("PriceChange.1", 10)));
			indicators.addElement(new PriceChangeBand(saved("PriceChangeBand.1", 10)));
			indicators.addElement(new ROC(saved("ROC.1", 10)));
			indicators.addElement(new RollingAverage(saved("RollingAverage.1", 20), saved("RollingAverage.2", 0)));
			indicators.addElement(new StandardDeviation(saved("StandardDeviation.1", 20)));
			indicators.addElement(new TripleMovAvg(saved("TripleMovAvg.1", 15), saved("TripleMovAvg.2", 30), saved("TripleMovAvg.3", 50)));
			indicators.addElement(new Volatility(saved("Volatility.1", 20)));
			indicators.addElement(new WeightedAverage(saved("WeightedAverage.1", 20), saved("WeightedAverage.2", 0)));
			indicators.addElement(new WilliamsAccDist());
			indicators.addElement(new Trix(saved("Trix.1", 15)));
			// Parabolic SAR is the only study here read with the float getter; its step values
			// such as 0.02 would not survive as whole numbers.
			indicators.addElement(new ParabolicSAR(IndicatorDefaultParametersUtil.getIndicatorFloatParameter("ParabolicSAR.1", 0.02f),
					IndicatorDefaultParametersUtil.getIndicatorFloatParameter("ParabolicSAR.2", 0.2f)));
			indicators.addElement(new AverageDirectionalIndex(saved("AverageDirectionalIndex.1", 14)));
			indicators.addElement(new TrueRange());
			indicators.addElement(new RSL(saved("RSL.1", 27)));
			indicators.addElement(new BollingerBandWidth(saved("BollingerBandWidth.1", 20), saved("BollingerBandWidth.2", -2), saved("BollingerBandWidth.3", -2)));
			indicators.addElement(new DMIPlus(saved("DMIPlus.1", 14)));
			indicators.addElement(new DMIMinus(saved("DMIMinus.1", 14)));
			indicators.addElement(new StochasticRSI(saved("StochasticRSI.1", 14)));
			indicators.addElement(new UltimateOscilator(saved("UltimateOscilator.1", 7), saved("UltimateOscilator.2", 14), saved("UltimateOscilator.3", 28)));
		}
		return indicators;
	}

	/**
	 * The command parts of the studies on the chart, each with its own colour.
	 */
	public synchronized String getIndicatorsCommand() {
		StringBuilder sb = new StringBuilder();
		Vector<ChartingIndicator> all = getAllIndicators();
		// Counts only the studies that are on the chart, so a study's colour depends on its rank
		// among the chosen ones. For example, if only the third and fifth studies are on, they get
		// COLORS[0] and COLORS[1].
		int colorIndex = 0;
		for (int i = 0; i < all.size(); i++) {
			ChartingIndicator indicator = all.elementAt(i);
			if (indicator.isOnChart()) {
				// The sentences are simply appended, so each study's template must carry its own
				// separators.
				sb.append(indicator.getTemplateSentence().replace(COLOR_HOLDER, COLORS[colorIndex % COLORS.length]));
				colorIndex++;
			}
		}
		return sb.toString();
	}

	/**
	 * Puts exactly the studies of the command on the chart.
	 */
	public synchronized void buildIndicatorsFromString(String command) {
		Vector<ChartingIndicator> all = getAllIndicators();
		for (int i = 0; i < all.size(); i++) {
			ChartingIndicator indicator = all.elementAt(i);
			// Both flags are cleared first, so a study the command does not mention ends up off. A
			// null or empty command therefore turns every study off.
			indicator.setOnChartStatus(false);
			indicator.setTempOnChartStatus(false);
			// Each study reads the whole command itself and picks out only its own part; it is not
			// split up here.
			if (command != null && command.length() > 0) {
				try {
					// A failure is caught per study, so one unreadable part does not stop the
					// studies after it from being read.
					indicator.processString(command);
				} catch (Exception e) {
					// a token of this study that cannot be read leaves it off
				}
			}
		}
	}

	/**
	 * Drops the unconfirmed changes of the studies dialog.
	 */
	public synchronized void reset() {
		// Makes each study's dialog state match its confirmed state again and drops any parameters
		// that were typed but not confirmed.
		if (indicators != null) {
			for (int i = 0; i < indicators.size(); i++) {
				indicators.elementAt(i).resetTemporaryValues();
			}
		}
	}
}
