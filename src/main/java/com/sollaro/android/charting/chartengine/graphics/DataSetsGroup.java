/*
 * Groups the visible data sets drawn in one chart and derives one shared vertical value range,
 * internal margins, date span and the metrics objects that map values and bars to positions. The
 * Vector constructor first drops data sets limited to another set's start day. Both constructors
 * then run initMetrics, which goes in a fixed order: scale type, chart span, margins, extremes,
 * vertical metrics, an optional margin-fitting loop for labels, horizontal metrics and the bar
 * point converter. MetricsFactory receives the group itself, so every field it may read must be
 * set before each factory call. Most other getters combine data set attributes, either taking the
 * first match or answering true when any set matches.
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.ComparisonDataSet;
import com.sollaro.android.charting.chartengine.data.DateRange;
import com.sollaro.android.charting.chartengine.data.IndicatorDataSet;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.QuoteDataSet;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.data.VolumeDataSet;
import com.sollaro.android.charting.chartengine.graphics.converters.BarPointConverter;
import com.sollaro.android.charting.chartengine.graphics.converters.HorizontalMetrics;
import com.sollaro.android.charting.chartengine.graphics.converters.MetricsFactory;
import com.sollaro.android.charting.chartengine.graphics.converters.VerticalMetrics;
import com.sollaro.android.charting.chartengine.graphics.util.ChartLabelFormat;
import com.sollaro.android.charting.chartengine.graphics.util.FormatParser;
import com.sollaro.android.charting.chartengine.graphics.util.FormatTemplate;
import com.sollaro.android.charting.chartengine.graphics.util.LabelFormat;
import com.sollaro.android.charting.chartengine.graphics.util.MinMaxProvider;
import com.sollaro.android.charting.chartengine.graphics.util.VolumeLabelFormat;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;

import java.util.Calendar;
import java.util.Vector;

/**
 * Wrapper of visible data sets for one chart.
 */
public class DataSetsGroup implements MinMaxProvider {
    /**
     * Default for getMinGridSpacing when no data set carries "mingridspacing".
     */
    private static final int MIN_GRID_SPACING = 16;
    protected VisibleDataSet[] _dataSets;
    protected DateRange _chartSpan;
    /**
     * The four extremes start at opposite infinities and stay there when no data set has bars,
     * because calculateExtremes is then skipped. _min/_max are in the scale's own unit (fractions
     * on relative scales), while the displayed pair is what labels show; for example, a relative
     * _max of 0.07 is displayed as 7.
     */
    protected double _min = Double.POSITIVE_INFINITY;
    private double _max = Double.NEGATIVE_INFINITY;
    private double _displayedMin = Double.POSITIVE_INFINITY;
    private double _displayedMax = Double.NEGATIVE_INFINITY;
    /**
     * Each internal margin is the largest attribute value over all data sets plus the matching
     * additional margin, which only the label-fitting loop in initMetrics raises above zero.
     */
    private int _internalTopMargin = 0;
    private int _internalBottomMargin = 0;
    private int _additionalInternalBottomMargin = 0;
    private int _additionalInternalTopMargin = 0;

    /**
     * Stays true until hideLeadingMinus is called; nothing in this class sets it back.
     */
    private boolean _showLeadingMinus = true;
    protected HorizontalMetrics _horizontalMetrics;
    protected BarPointConverter _barPointConverter;
    protected VerticalMetrics _verticalMetrics;
    /**
     * The highest scale constant found among the data sets; see calcTypeOfVerticalScale.
     */
    protected int _typeOfVerticalScale;

    private final Dimension _size;

    /**
     * Single-set constructor; unlike the Vector one, it does no limitToDateFrom filtering.
     */
    public DataSetsGroup(VisibleDataSet dataSet, Dimension size) {
        _dataSets = new VisibleDataSet[]{dataSet};
        _size = size;
        initMetrics();
    }

    /**
     * The passed Vector is changed in place: data sets rejected by removeDataSetsLimitedToDate are
     * removed from it before the array is built.
     */
    public DataSetsGroup(Vector dataSets, Dimension size) {
        _dataSets = convertDataSetsVectorToArray(dataSets);
        _size = size;
        initMetrics();
    }

    public Dimension getSize() {
        return _size;
    }

    /**
     * The filtering must run before the size is read, so the array holds only the surviving data
     * sets, in their Vector order.
     */
    private VisibleDataSet[] convertDataSetsVectorToArray(Vector dataSets) {
        removeDataSetsLimitedToDate(dataSets);
        int nrOfDataSets = dataSets.size();
        VisibleDataSet[] dataSetsArray = new VisibleDataSet[nrOfDataSets];
        int i;
        for (i = 0; i < nrOfDataSets; i++) {
            VisibleDataSet visibleDataSet = (VisibleDataSet) dataSets.elementAt(i);
            dataSetsArray[i] = visibleDataSet;
        }
        return dataSetsArray;
    }

    /**
     * A data set whose "limitToDateFrom" attribute names another set (node name, case-insensitive)
     * is kept only if both start dates fall on the same day of the year. Only DAY_OF_YEAR is
     * compared, so start dates on day 45 of two different years count as matching.
     */
    private void removeDataSetsLimitedToDate(Vector dataSets) {
        for (int i = 0; i < dataSets.size(); i++) {
            VisibleDataSet currentDataSet = (VisibleDataSet) dataSets.elementAt(i);
            String dataSetNameFromAttribute = currentDataSet.getAttributes().getString("limitToDateFrom", null);
            if (dataSetNameFromAttribute != null) {
                for (int j = 0; j < dataSets.size(); j++) {
                    VisibleDataSet dataSetFromAttribute = (VisibleDataSet) dataSets.elementAt(j);
                    if (dataSetFromAttribute.getAttributes().getNodeName().equalsIgnoreCase(dataSetNameFromAttribute)) {
                        Calendar dateFromAttributeDataSet = Calendar.getInstance();
                        dateFromAttributeDataSet.setTime(dataSetFromAttribute.getStartDate());
                        Calendar currentDataSetDate = Calendar.getInstance();
                        currentDataSetDate.setTime(currentDataSet.getStartDate());
                        if (dateFromAttributeDataSet.get(Calendar.DAY_OF_YEAR) != currentDataSetDate.get(Calendar.DAY_OF_YEAR)) {
                            dataSets.remove(i);
                            // Stepping i back keeps the element that slid into position i from
                            // being skipped by the outer loop.
                            i--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Can be called again to rebuild everything from the current data sets. With an empty array,
     * nothing runs and the metrics and converter stay null.
     */
    public void initMetrics() {
        if (_dataSets.length > 0) {
            _typeOfVerticalScale = calcTypeOfVerticalScale();
            _chartSpan = calcChartSpan();
            _internalBottomMargin = calculateInternalBottomMargin();
            _internalTopMargin = calculateInternalTopMargin();
            // Without any bars, the extremes stay infinite and the vertical metrics are built from
            // those values.
            if (containsData()) {
                calculateExtremes(_dataSets, _typeOfVerticalScale);
            }

            // First build uses only attribute margins; the fitting loop below may replace it.
            _verticalMetrics = MetricsFactory.createVerticalMetrics(this);

            Attributes attributes = _dataSets[0].getAttributes();
            // With "SetChartInsideLabels", both extra margins grow by one per pass and the
            // vertical metrics are rebuilt each time. This repeats until all four fit flags from
            // checkIfChartIsInsideLabels are true.
            if (attributes.getBoolean("SetChartInsideLabels", false)) {
                _additionalInternalTopMargin = 0;
                _additionalInternalBottomMargin = 0;

                int maxDistanceFromTopToMaxLabel = attributes.getInt("MinDistanceFromTopToMaxLabel", 0);
                int maxDistanceFromBottomToMinLabel = attributes.getInt("MinDistanceFromBottomToMinLabel", 0);
                boolean isMaxFitTop = false;
                boolean isMinFitBottom = false;
                boolean isMaxFitTopBorder = false;
                boolean isMinFitBottomBorder = false;
                int iterationNumber = 0;
                while (!isMaxFitTop || !isMinFitBottom || !isMaxFitTopBorder || !isMinFitBottomBorder) {
                    //increase top and bottom internalMargins
                    _additionalInternalBottomMargin++;
                    _additionalInternalTopMargin++;

                    // The margins must be recomputed before the factory call, because the factory
                    // receives this group and reads its current state.
                    _internalTopMargin = calculateInternalTopMargin();
                    _internalBottomMargin = calculateInternalBottomMargin();

                    //recreate vertical metrics
                    _verticalMetrics = MetricsFactory.createVerticalMetrics(this);
                    // Indices 0 to 3 hold the four fit flags (max at top, min at bottom, each also
                    // against the border). Index 4 reports that the max label lies above the view.
                    boolean[] isMatchTopAndBottom = _verticalMetrics.checkIfChartIsInsideLabels(_size, maxDistanceFromTopToMaxLabel, maxDistanceFromBottomToMinLabel);

                    isMaxFitTop = isMatchTopAndBottom[0];
                    isMinFitBottom = isMatchTopAndBottom[1];
                    isMaxFitTopBorder = isMatchTopAndBottom[2];
                    isMinFitBottomBorder = isMatchTopAndBottom[3];
                    boolean maxLabelAboveView = isMatchTopAndBottom[4];
                    // When the max label is above the view, growing the margins further is
                    // abandoned: extra margins return to zero and the metrics are rebuilt without
                    // them.
                    if (maxLabelAboveView) {
                        _additionalInternalTopMargin = 0;
                        _additionalInternalBottomMargin = 0;

                        _internalTopMargin = calculateInternalTopMargin();
                        _internalBottomMargin = calculateInternalBottomMargin();

                        //recreate vertical metrics
                        _verticalMetrics = MetricsFactory.createVerticalMetrics(this);
                        break;
                    }
                    iterationNumber++;
                    // Guard against a loop that never fits: after 10000 passes, the same reset to
                    // zero extra margin is applied.
                    if (iterationNumber > 10000) {
                        _additionalInternalTopMargin = 0;
                        _additionalInternalBottomMargin = 0;
                        _internalTopMargin = calculateInternalTopMargin();
                        _internalBottomMargin = calculateInternalBottomMargin();
                        _verticalMetrics = MetricsFactory.createVerticalMetrics(this);
                        break;
                    }
                }
            }

            // Horizontal metrics and the converter are built last, so the converter pairs them
            // with the final vertical metrics.
            _horizontalMetrics = MetricsFactory.createHorizontalMetrics(this);
            _barPointConverter = new BarPointConverter(_horizontalMetrics, _verticalMetrics);
        }
    }

    /**
     * Returns the zero percent value of the data set with the widest date range.
     *
     * @return zero percent value
     */
    public double getZeroPercentValue() {
        // Requires at least one data set, since an empty group yields a null data set here.
        return getDataSetWithWidestDateRange().getZeroPercentValue();
    }

    public Period getPeriod() {
        // Same result as getGroupPeriod: the first data set's period.
        return _dataSets[0].getPeriod();
    }

    /**
     * Picks raw or relative extremes by scale type. Linear, logarithmic and their absolute
     * variants use raw min/max for both pairs. Relative and relative-absolute keep fractions and
     * display them times 100 (for example, -0.03..0.07 is shown as -3..7). Logarithmic-percent
     * keeps raw values but displays percentages.
     */
    private void calculateExtremes(VisibleDataSet[] dataSets, int typeOfVerticalScale) {
        if (typeOfVerticalScale == VisibleDataSet.SCALE_LINEAR) {
            _min = calculateMin(dataSets);
            _max = calculateMax(dataSets);
            _displayedMin = _min;
            _displayedMax = _max;
        }
        if (typeOfVerticalScale == VisibleDataSet.SCALE_RELATIVE) {
            _min = calculateMinPercent(dataSets);
            _max = calculateMaxPercent(dataSets);
            _displayedMin = _min * 100;
            _displayedMax = _max * 100;
        }
        if (typeOfVerticalScale == VisibleDataSet.SCALE_LOGARITHMIC) {
            _min = calculateMin(dataSets);
            _max = calculateMax(dataSets);
            _displayedMin = _min;
            _displayedMax = _max;
        }
        if (typeOfVerticalScale == VisibleDataSet.SCALE_LOGARITHMIC_PERCENT) {
            _min = calculateMin(dataSets);
            _max = calculateMax(dataSets);
            _displayedMin = calculateMinPercent(dataSets) * 100;
            _displayedMax = calculateMaxPercent(dataSets) * 100;
        }
        if (typeOfVerticalScale == VisibleDataSet.SCALE_LINEAR_ABSOLUTE) {
            _min = calculateMin(dataSets);
            _max = calculateMax(dataSets);
            _displayedMin = _min;
            _displayedMax = _max;
        }
        if (typeOfVerticalScale == VisibleDataSet.SCALE_RELATIVE_ABSOLUTE) {
            _min = calculateMinPercent(dataSets);
            _max = calculateMaxPercent(dataSets);
            _displayedMin = _min * 100;
            _displayedMax = _max * 100;
        }
        if (typeOfVerticalScale == VisibleDataSet.SCALE_LOGARITHMIC_ABSOLUTE) {
            _min = calculateMin(dataSets);
            _max = calculateMax(dataSets);
            _displayedMin = _min;
            _displayedMax = _max;
        }

        // Range widening runs after the raw extremes are known, and the absolute limits run last,
        // so "relativemin"/"relativemax" override any widening.
        if (shouldExtendRangePerc(dataSets, typeOfVerticalScale)) {
            recalculateRangePerc(dataSets);
        } else if (shouldExtendRange(dataSets)) {
            recalculateRange(typeOfVerticalScale);
        }
        applyAbsoluteLimits(dataSets, typeOfVerticalScale);
    }

    /**
     * Only relative scales are affected. Every data set is checked without stopping, so a later
     * set's limit overrides an earlier one. The limit is taken in displayed percent and divided by
     * 100 for the internal value; for example, 10 gives _max 0.1.
     */
    private void applyAbsoluteLimits(VisibleDataSet[] dataSets, int typeOfVerticalScale) {
        if (typeOfVerticalScale == VisibleDataSet.SCALE_RELATIVE || typeOfVerticalScale == VisibleDataSet.SCALE_RELATIVE_ABSOLUTE) {
            for (int k = 0; k < dataSets.length; k++) {
                VisibleDataSet dataSet = dataSets[k];
                if (dataSet.getAttributes().containsKey("relativemin")) {
                    _displayedMin = dataSet.getAttributes().getPercent("relativemin", _displayedMin);
                    _min = _displayedMin / 100;
                }
                if (dataSet.getAttributes().containsKey("relativemax")) {
                    _displayedMax = dataSet.getAttributes().getPercent("relativemax", _displayedMax);
                    _max = _displayedMax / 100;
                }
            }
        }
    }

    //Must be used together with shouldExtendRangePerc, extends the percent range equally on both sides:
    private void recalculateRangePerc(VisibleDataSet[] dataSets) {
        // The minimum span in percent points is "minPercFactor" × 100, which is 50 with the
        // default factor of 0.5. Example: displayed -2..4 (span 6) gets 22 added on each side,
        // giving -24..26 and internal -0.24..0.26.
        double minRangePerc = getRangeFactor(_dataSets, "minPercFactor") * 100;
        double maxPerc = _displayedMax;
        double minPerc = _displayedMin;
        double rangePerc = maxPerc - minPerc;
        if (rangePerc < minRangePerc) {
            double changeFactor = (minRangePerc - rangePerc) / 2;
            double newMaxPerc = maxPerc + changeFactor;
            double newMinPerc = minPerc - changeFactor;
            _displayedMax = newMaxPerc;
            _displayedMin = newMinPerc;
            _max = newMaxPerc / 100;
            _min = newMinPerc / 100;
        }
    }

    /*
    Currently relative price only
     */
    private boolean shouldExtendRangePerc(VisibleDataSet[] dataSets, int typeOfVerticalScale) {
        // Only SCALE_RELATIVE qualifies. The first data set that has the key decides, even when it
        // says false.
        if (typeOfVerticalScale != VisibleDataSet.SCALE_RELATIVE) {
            return false;
        }
        for (int i = 0; i < dataSets.length; i++) {
            Attributes attr = dataSets[i].getAttributes();
            if (attr.containsKey("extendRangePerc")) {
                return attr.getBoolean("extendRangePerc", false);
            }
        }
        return false;
    }

    /**
     * The required span is |_min| × "minRangeFactor". Example: flat linear data at 100 with factor
     * 0.5 needs span 50, so 25 is added on each side, giving 75..125. When _min is 0, the required
     * span is 0 and nothing is widened.
     */
    private void recalculateRange(int typeOfVerticalScale) {
        double range = _max - _min;
        double minRangeFactor = getRangeFactor(_dataSets, "minRangeFactor");

        double oldRangeFactor = Math.abs(_min) * minRangeFactor;

        if (range < oldRangeFactor) {
            double changeFactor = (oldRangeFactor - range) / 2;
            if (typeOfVerticalScale == VisibleDataSet.SCALE_LINEAR || typeOfVerticalScale == VisibleDataSet.SCALE_LINEAR_ABSOLUTE ||
                    typeOfVerticalScale == VisibleDataSet.SCALE_LOGARITHMIC_ABSOLUTE) {
                double newMax = _max + changeFactor;
                double newMin = _min - changeFactor;
                _max = newMax;
                _min = newMin;
                _displayedMax = newMax;
                _displayedMin = newMin;
            } else {
                // On relative scales the widening is done in fractions, and the displayed values
                // are then derived as percentages.
                if (typeOfVerticalScale == VisibleDataSet.SCALE_RELATIVE
                        || typeOfVerticalScale == VisibleDataSet.SCALE_RELATIVE_ABSOLUTE) {
                    double newMax = _max + changeFactor;
                    double newMin = _min - changeFactor;
                    _max = newMax;
                    _min = newMin;
                    _displayedMin = newMin * 100;
                    _displayedMax = newMax * 100;
                } else {
                    // Remaining logarithmic types: the range is set to a ratio of 1+f around the
                    // geometric mean. Example: min = max = 100, f = 0.5 gives _min =
                    // sqrt(10000/1.5) ≈ 81.65 and _max ≈ 122.47, whose product is still 10000. A
                    // non-positive _min leaves the range unchanged.
                    if (_min > 0) {
                        double mediana = Math.sqrt(_min * _max / (1 + minRangeFactor));
                        _min = mediana;
                        _max = mediana*(1+minRangeFactor);
                        if (typeOfVerticalScale == VisibleDataSet.SCALE_LOGARITHMIC) {
                            _displayedMin = _min;
                            _displayedMax = _max;
                        } else {
                            // Logarithmic-percent shows the values relative to the zero percent
                            // value. For example, zero 80 and _min 81.65 give (81.65 - 80) / 80 ≈
                            // 0.0206.
                            double zeroPercentValue = getZeroPercentValue();
                            // Skipped for a zero base to avoid dividing by zero; the displayed
                            // values then keep their earlier results.
                            if (zeroPercentValue != 0) {
                                _displayedMin = (_min - zeroPercentValue) / Math.abs(zeroPercentValue);
                                _displayedMax = (_max - zeroPercentValue) / Math.abs(zeroPercentValue);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Equal extremes always trigger widening. Otherwise the data sets are scanned in order: the
     * first one holding "extendScaleRange" decides by its value, and a set reporting
     * extendSinglePointChart before that returns true.
     */
    private boolean shouldExtendRange(VisibleDataSet[] dataSets) {
        if (_max == _min) {
            return true;
        }
        for (int i = 0; i < dataSets.length; i++) {
            Attributes attr = dataSets[i].getAttributes();
            if (attr.containsKey("extendScaleRange")) {
                return attr.getBoolean("extendScaleRange", false);
            }
            if (dataSets[i].extendSinglePointChart()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first strictly positive attribute value wins; missing, zero or negative values are
     * skipped, and 0.5 is the fallback.
     */
    private double getRangeFactor(VisibleDataSet[] dataSets, String key) {
        for (int i = 0; i < dataSets.length; i++) {
            double result = dataSets[i].getAttributes().getDouble(key, 0);
            if (result > 0) {
                return result;
            }
        }
        return 0.5;
    }

    /**
     * Returns the group's own array, so changing its elements changes what this group draws.
     */
    public VisibleDataSet[] getVisibleDataSets() {
        return _dataSets;
    }

    public DateRange getDateRange() {
        return _chartSpan;
    }

    public Period getGroupPeriod() {
        return _dataSets[0].getPeriod();
    }

    @Override
    public double getMax() {
        return _max;
    }

    @Override
    public double getMin() {
        return _min;
    }

    public HorizontalMetrics getHorizontalMetrics() {
        return _horizontalMetrics;
    }

    public VerticalMetrics getVerticalMetrics() {
        return _verticalMetrics;
    }

    public BarPointConverter getBarPointConverter() {
        return _barPointConverter;
    }

    /**
     * True as soon as any data set uses a bar-based x axis.
     */
    public boolean barBasedXAxis() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].barBasedXAxis()) {
                return true;
            }
        }
        return false;
    }

    public boolean manadatoryDisplayZeroPercentGrid() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].manadatoryDisplayZeroPercentGrid()) {
                return true;
            }
        }
        return false;
    }

    public boolean isArabicMode() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].getAttributes().getBoolean("arabic", false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only bars, so data sets that exist but have no bars still give false.
     */
    public boolean containsData() {
        if (_dataSets.length == 0) {
            return false;
        }
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].getTotalNrOfBars() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first non-null format among the data sets as the global format, or null if none has
     * one.
     */
    public LabelFormat getLabelFormat() {
        return getLabelFormat(getDataSetsFormat());
    }

    /**
     * The template choice depends on the displayed extremes, so calculateExtremes must have run. A
     * volume set takes precedence over an "OBV" indicator; both give a VolumeLabelFormat using
     * that set's million and thousand formats. A null local format is passed on unchanged.
     */
    public LabelFormat getLabelFormat(String globalFormat) {
        String localFormat = null;
        if (globalFormat != null) {
            localFormat = getFormatFromTemplate(globalFormat);
        }

        if (isSomeoneVolume()) {
            VolumeDataSet volumeDataSet = getVolumeDataSet();
            return new VolumeLabelFormat(localFormat, volumeDataSet.getMillionFormat(), volumeDataSet.getThousandFormat());
        } else if (isSomeoneOnBalanceVolumeIndicator()) {
            IndicatorDataSet obvIndicatorDataSet = getOnBalanceVolumeIndicatorDataSet();
            return new VolumeLabelFormat(localFormat, obvIndicatorDataSet.getMillionFormat(), obvIndicatorDataSet.getThousandFormat());
        }
        return new ChartLabelFormat(localFormat);
    }

    private String getDataSetsFormat() {
        for (int i = 0; i < _dataSets.length; i++) {
            String format = _dataSets[i].getFormat();
            if (format != null) {
                return format;
            }
        }
        return null;
    }

    private VolumeDataSet getVolumeDataSet() {
        for (int i = 0; i < _dataSets.length; i++) {
            // Returns the first set whose kind of value is VOLUME; the cast assumes such sets are
            // VolumeDataSet instances.
            if (_dataSets[i].getKindOfValue() == Chartable.VOLUME) {
                return (VolumeDataSet) _dataSets[i];
            }
        }
        return null;
    }

    /**
     * Case-insensitive match on category; the first hit is returned, or null.
     */
    public VisibleDataSet getDataSetByCategory(String category) {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].getCategory().equalsIgnoreCase(category)) {
                return _dataSets[i];
            }
        }
        return null;
    }

    private boolean isSomeoneVolume() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].getKindOfValue() == Chartable.VOLUME) {
                return true;
            }
        }
        return false;
    }

    private boolean isSomeoneOnBalanceVolumeIndicator() {
        for (int i = 0; i < _dataSets.length; i++) {
            if ((_dataSets[i] instanceof IndicatorDataSet)) {
                IndicatorDataSet s = (IndicatorDataSet) _dataSets[i];
                // The indicator name must equal "OBV" exactly, including case.
                if (s.getIndicatorName().equals("OBV")) {
                    return true;
                }
            }
        }
        return false;
    }

    private IndicatorDataSet getOnBalanceVolumeIndicatorDataSet() {
        for (int i = 0; i < _dataSets.length; i++) {
            if ((_dataSets[i] instanceof IndicatorDataSet)) {
                IndicatorDataSet s = (IndicatorDataSet) _dataSets[i];
                if (s.getIndicatorName().equals("OBV")) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Templates are tried in parse order. The first one wins if both displayed extremes satisfy
     * its condition, or if its referent value lies within [displayedMin, displayedMax], bounds
     * included. On relative scales this means conditions are tested against percent values.
     */
    private String getFormatFromTemplate(String globalFormat) {
        FormatParser formatParser = new FormatParser();
        Vector formatTemplates = formatParser.getFormats(globalFormat);
        FormatTemplate format;
        for (int i = 0; i < formatTemplates.size(); i++) {
            format = (FormatTemplate) formatTemplates.elementAt(i);
            if (format.isConditionFulfilled(_displayedMin) && format.isConditionFulfilled(_displayedMax)) { //Currently only when whole range is inside of one template
                return format.getFormat();
            }
            if (_displayedMin <= format.getReferentValue() && format.getReferentValue() <= _displayedMax) //Referent value inside the displayed range
            {
                return format.getFormat();
            }
        }
        return null;
    }

    /**
     * Empty data sets are skipped; if all are empty, the result stays positive infinity.
     */
    private double calculateMin(VisibleDataSet[] dataSets) {
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < dataSets.length; i++) {
            VisibleDataSet dataSet = dataSets[i];
            if (!dataSet.isEmpty() && (min > dataSet.getMin())) {
                min = dataSet.getMin();
            }
        }
        return min;
    }

    /**
     * Lowest relative value over all non-empty data sets.
     *
     * @return min fraction
     */
    private double calculateMinPercent(VisibleDataSet[] dataSets) {
        // Starts at positive infinity, so the result stays infinite when every data set is empty.
        double minPercent = Double.POSITIVE_INFINITY;
        for (int i = 0; i < dataSets.length; i++) {
            VisibleDataSet dataSet = dataSets[i];
            if (!dataSet.isEmpty() && (minPercent > dataSet.getMinPercent())) {
                minPercent = dataSet.getMinPercent();
            }
        }
        return minPercent;
    }

    private double calculateMax(VisibleDataSet[] dataSets) {
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < dataSets.length; i++) {
            VisibleDataSet dataSet = dataSets[i];
            if (!dataSet.isEmpty() && (max < dataSet.getMax())) {
                max = dataSet.getMax();
            }
        }
        return max;
    }

    /**
     * Highest relative value over all non-empty data sets.
     *
     * @return max fraction
     */
    private double calculateMaxPercent(VisibleDataSet[] dataSets) {
        double maxPercent = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < dataSets.length; i++) {
            VisibleDataSet dataSet = dataSets[i];
            if (!dataSet.isEmpty() && (maxPercent < dataSet.getMaxPercent())) {
                maxPercent = dataSet.getMaxPercent();
            }
        }
        return maxPercent;
    }

    /**
     * The highest constant wins, so the result depends on the numeric order of the SCALE_
     * constants; 0 is the starting floor.
     */
    private int calcTypeOfVerticalScale() {
        int typeOfVerticalScale = 0;
        for (int i = 0; i < _dataSets.length; i++) {
            typeOfVerticalScale = Math.max(typeOfVerticalScale, _dataSets[i].getTypeOfVerticalScale());
        }
        return typeOfVerticalScale;
    }

    @Override
    public int getTypeOfVerticalScale() {
        return _typeOfVerticalScale;
    }

    /**
     * Logarithmic-percent counts as relative even though its _min/_max hold raw values and only
     * the displayed pair is in percent.
     */
    public boolean isRelativeScale() {
        return (_typeOfVerticalScale == VisibleDataSet.SCALE_RELATIVE) ||
                (_typeOfVerticalScale == VisibleDataSet.SCALE_LOGARITHMIC_PERCENT) ||
                (_typeOfVerticalScale == VisibleDataSet.SCALE_RELATIVE_ABSOLUTE);
    }

    /**
     * The span starts from the first set's range. If the first set is exactly of class
     * VisibleDataSet (not a subclass) and has a requested range, the loop stops on its first pass:
     * the requested range is used unless "adjustdatarangetobars" is true, in which case the first
     * set's own range is kept. Otherwise all ranges are joined, starting with the first set joined
     * to itself.
     */
    protected DateRange calcChartSpan() {
        if (_dataSets.length > 0) {
            DateRange dateRange = _dataSets[0].getDateRange();
            for (int i = 0; i < _dataSets.length; i++) {

                //a plain visible data set with a requested date range determines the span
            	if(_dataSets[0].getRequestedDateRange()!=null
            	&& _dataSets[0].getClass().equals(VisibleDataSet.class)){   
            	    if(!_dataSets[0].getAttributes().getBoolean("adjustdatarangetobars",false))
            	    {
            	        dateRange = _dataSets[0].getRequestedDateRange();
            	    }
            		break;
            	}

                dateRange = dateRange.getJoinedDateRange(_dataSets[i].getDateRange());
            }
            return dateRange;
        }
        return null;
    }

    /**
     * The smallest value among data sets that carry "mingridspacing" is used. For example, 20 and
     * 12 give 12. Integer.MAX_VALUE marks that no set had the attribute.
     */
    public int getMinGridSpacing() {
        int result = Integer.MAX_VALUE;
        for (int i = 0; i < _dataSets.length; i++) {
            Attributes attributes = _dataSets[i].getAttributes();
            if (attributes.containsKey("mingridspacing")) {
                int currentResult = attributes.getInt("mingridspacing", MIN_GRID_SPACING);
                result = Math.min(result, currentResult);
            }

        }
        if (result < Integer.MAX_VALUE) {  // without the attribute MIN_GRID_SPACING is returned
            return result;
        }
        return MIN_GRID_SPACING;
    }

    /**
     * Sum of the largest attribute value and the extra margin from the fitting loop. For example,
     * attributes 4 and 6 plus 3 extra give 9.
     */
    private int calculateInternalTopMargin() {
        int result = 0;
        for (int i = 0; i < _dataSets.length; i++) {
            Attributes attributes = _dataSets[i].getAttributes();
            if (attributes.containsKey("internaltopmargin")) {
                int currentResult = attributes.getInt("internaltopmargin", 0);
                result = Math.max(result, currentResult);
            }

        }
        return result + _additionalInternalTopMargin;
    }

    /**
     * Same rule as the top margin, using "internalbottommargin" and the additional bottom margin.
     */
    private int calculateInternalBottomMargin() {
        int result = 0;
        for (int i = 0; i < _dataSets.length; i++) {
            Attributes attributes = _dataSets[i].getAttributes();
            if (attributes.containsKey("internalbottommargin")) {
                int currentResult = attributes.getInt("internalbottommargin", 0);
                result = Math.max(result, currentResult);
            }

        }
        return result + _additionalInternalBottomMargin;
    }

    /**
     * The first data set with "GridsNumber" decides, and the value is raised to at least 2; for
     * example, 1 becomes 2 and 5 stays 5. Without the attribute the result is 2.
     */
    public int getGridsNumber() {
        int gridsNumber = Integer.MAX_VALUE;
        for (int i = 0; i < _dataSets.length; i++) {
            Attributes attributes = _dataSets[i].getAttributes();
            if (attributes.containsKey("GridsNumber")) {
                gridsNumber = attributes.getInt("GridsNumber", 0);
                break;
            }
        }
        if (gridsNumber < Integer.MAX_VALUE) {
            return (gridsNumber < 2) ? 2 : gridsNumber;
        }
        return 2;
    }

    /**
     * With more than one data set, any "compareWith" attribute forces true. Otherwise the first
     * set's "RoundedMinimum" decides, defaulting to true. Requires at least one data set.
     */
    public boolean getRoundedMinimum() {
        if (_dataSets.length > 1) {
            for (int i = 0; i < _dataSets.length; i++) {
                Attributes attributes = _dataSets[i].getAttributes();
                if (attributes.containsKey("compareWith")) {
                    return true;
                }
            }
        }

        Attributes attributes = _dataSets[0].getAttributes();
        return attributes.getBoolean("RoundedMinimum", true);
    }

    public int getInternalTopMargin() {
        return _internalTopMargin;
    }

    public int getInternalBottomMargin() {
        return _internalBottomMargin;
    }

    /**
     * Needs initMetrics to have built the vertical metrics, which does not happen for an empty
     * group.
     */
    public boolean verticalScaleRangeContainsZero() {
        return _verticalMetrics.scaleRangeContainsZero();
    }

    public boolean shouldAdjustDates() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].shouldAdjustDates()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An earlier set is kept unless a later one reports isWiderThan against the current choice;
     * returns null for an empty group.
     */
    public VisibleDataSet getDataSetWithWidestDateRange() {
        if (_dataSets.length > 0) {
            VisibleDataSet widestDataSet = _dataSets[0];
            for (int i = 1; i < _dataSets.length; i++) {
                if (_dataSets[i].getDateRange().isWiderThan(widestDataSet.getDateRange())) {
                    widestDataSet = _dataSets[i];
                }
            }
            return widestDataSet;
        }
        return null;
    }

    /**
     * True if any data set asks for a leading plus.
     */
    public boolean showLeadingPlus() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].getAttributes().getBoolean("showLeadingPlus", false)) {
                return true;
            }
        }
        return false;
    }

    public boolean showLeadingMinus() {
        return _showLeadingMinus;
    }

    /**
     * One-way switch.
     */
    public void hideLeadingMinus() {
        _showLeadingMinus = false;
    }

    /**
     * Returns the first non-zero offset in data set order, or 0 if all are zero.
     */
    public double getRelativeScaleOffset() {
        for (int i = 0; i < _dataSets.length; i++) {
            double offset = _dataSets[i].getRelativeScaleOffset();
            if (offset != 0) {
                return offset;
            }
        }
        return 0;

    }

    /**
     * First QuoteDataSet in array order, or null.
     */
    public QuoteDataSet getQuoteDataSet() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i] instanceof QuoteDataSet) {
                return (QuoteDataSet) _dataSets[i];
            }
        }
        return null;
    }

    /**
     * First ComparisonDataSet in array order, or null.
     */
    public ComparisonDataSet getComparisonDataSetDataSet() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i] instanceof ComparisonDataSet) {
                return (ComparisonDataSet) _dataSets[i];
            }
        }
        return null;
    }

    public boolean gapsOnEdges() {
        // a data set without the gapsOnEdges attribute allows gaps on edges
        for (int i = 0; i < _dataSets.length; i++) {
            // A single data set with "gapsOnEdges" set to false turns gaps off for the whole
            // group.
            if (!_dataSets[i].getAttributes().getBoolean("gapsOnEdges", true))
                return false;
        }
        return true;
    }

    /**
     * True if any data set sets the attribute to true.
     */
    public boolean getAdjustMinAndMaxVerticalLabelsWithChartBorder() {
        for (int i = 0; i < _dataSets.length; i++) {
            if (_dataSets[i].getAttributes().getBoolean("AdjustMinAndMaxVerticalLabelsWithChartBorder", false)) {
                return true;
            }
        }
        return false;
    }

}
