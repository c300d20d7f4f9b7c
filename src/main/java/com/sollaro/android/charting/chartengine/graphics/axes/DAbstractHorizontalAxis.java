/*
 * Draws a chart's horizontal date axis: the axis line, optional tick dashes and date or text
 * labels at grid positions that subclasses supply. drawElement reloads every attribute, builds the
 * label drawers in initLabels, and then picks one of three label modes: first and last only,
 * first, middle and last, or the full scale. The full scale formats each grid date with up to four
 * formatters and finds the grid indexes where a coarser unit changes. Those changes get their own
 * labels, and plain labels fill the gaps around them. Grid positions and dates are computed on
 * first use and cached per instance; crosshair lookups map an x coordinate back to bars.
 */
package com.sollaro.android.charting.chartengine.graphics.axes;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.awtsurrogate.Font;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.TextDataBar;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.AttributedElement;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.CenteredBetweenGridsLabelDrawer;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.CenteredLabelDrawer;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.DailyFormat;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.HorizontalAxisFormat;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.IntradayFormat;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.LabelDrawer;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.LabelInfo;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.LeftAlignedLabelDrawer;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.MonthlyFormat;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.RightAlignedLabelDrawer;
import com.sollaro.android.charting.chartengine.graphics.axes.haxisutil.YearlyFormat;
import com.sollaro.android.charting.chartengine.graphics.converters.HorizontalMetrics;
import com.sollaro.android.charting.chartengine.graphics.util.CustomDateFormatFactory;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.util.DefaultColors;
import com.sollaro.android.charting.tools.crosshair.ShowValueElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public abstract class DAbstractHorizontalAxis extends AttributedElement {
    /**
     * Default dash length in pixels, used when the "dashlength" attribute is absent.
     */
    public static final int DASH_LENGTH = 1;
    protected Period _axisLabelPeriod;
    protected HorizontalMetrics _metrics;
    /**
     * Read once in the constructor from "startXCoord"; omitLeftMostLabels only checks whether it
     * is positive.
     */
    protected int _startXCoord;
    protected boolean _isDailyOrBiggerPeriod;
    /**
     * Lazily filled by getGridCoords from calculateGridCoords and indexed in step with _gridDates,
     * so both arrays must have the same length and order.
     */
    private int[] _gridCoords = null;
    /**
     * Lazily filled by getGridDates through calculateDates, which may shift the subclass dates to
     * period boundaries.
     */
    private Date[] _gridDates = null;
    /**
     * Cache for the first/last mode; the first/middle/last mode also reuses its two entries.
     */
    private int[] _firstAndLastGridCoords = null;
    private Date[] _firstAndLastGridDates = null;

    private Font _upperFont;
    private Font _lowerFont;
    private LabelDrawer _upperLabelDrawer;
    private LabelDrawer _upperLabelDrawerLeftAligned;
    private LabelDrawer _upperLabelDrawerRighAligned;
    private LabelDrawer _upperLabelDrawerCenterAligned;
    private LabelDrawer _lowerLabelDrawer;
    private int _labelYOffset;
    private boolean _drawLine;
    private boolean _drawDashes;
    private boolean _drawDashesOnlyWithLabels;
    private boolean _drawLabels;
    private int _dashLength;
    private boolean _useShortDateLabel;
    private boolean _xAxisAboveChart;
    /**
     * Starts true and is set false inside the first loop pass of drawDashes, so the dash at the
     * first grid coordinate is skipped on that pass.
     */
    boolean firstDash = true;
    protected boolean _onlyTheFirstAndTheLastLabel;
    protected boolean _onlyTheFirstMiddleAndTheLastLabel;
    protected boolean _firstRightLastLeftAlignment;
    protected boolean _omitFirstLabelIfSecondDoNotFit;
    protected boolean _singleDashAtTheEnd;

    /**
     * Formats ordinary grid labels; set by initFormatters, which must run before any label drawing
     * reads it.
     */
    private SimpleDateFormat _upperFormatter;
    /**
     * Formats the labels placed where the referent text changes between grid dates.
     */
    private SimpleDateFormat _lowerFormatter;
    /**
     * Formats the label of the first drawn lower label and the text of bigger-change labels, and
     * decides where the first such label fits.
     */
    private SimpleDateFormat _startingLowerFormatter;
    /**
     * Not attribute-configurable; its output is only compared between grid dates to detect where a
     * coarser unit changes.
     */
    private SimpleDateFormat _referentFormatter;
    protected DataSetsGroup _dataGroup;
    private final Locale _locale;

    /**
     * Stores the data group and locale that later drawing and formatting use; all other settings
     * are read at draw time, not here.
     */
    protected DAbstractHorizontalAxis(Engine engine, Dimension size, Attributes attribs, DataSetsGroup dataGroup, Locale locale) throws AttributeException {
        super(engine, size, attribs);
		_dataGroup = dataGroup;
		_locale = locale;
		_startXCoord = _attribs.getInt("startXCoord", 0);
	}

	/**
	 * Uses only the first visible data set to turn the x coordinate into a bar index, then returns
	 * that bar's date as a short date in the given locale.
	 */
	public String getLabelForPosition(int xCoord, Locale localLabel) {
		VisibleDataSet set = _dataGroup.getVisibleDataSets()[0];
		Date date = set.getBarAtVisibleIndex(_metrics.convertXCoordToBarIndex(set, _size.width, xCoord)).getDate();
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, localLabel);
		// The time part uses a fixed 24-hour pattern; it is appended only for intraday-minute data
		// sets, giving for example "<short date> 14:05".
		DateFormat tf = new SimpleDateFormat("HH:mm");

		String label = format.format(date);

		if (set.getPeriod().getType() == Period.INTRADAY_MINUTES) {
			label = label + " " + (tf.format(date));
		}
		return label;
	}

	/**
	 * Returns one entry per visible data set, in the same order as getVisibleDataSets, so callers
	 * can match entries to curves by index.
	 */
	public ShowValueElement[] getBarForPosition(int xCoord) {
		int size = _dataGroup.getVisibleDataSets().length;
		ShowValueElement[] elements = new ShowValueElement[size];
		for (int curveIndex = 0; curveIndex < size; curveIndex++) {
			VisibleDataSet set = _dataGroup.getVisibleDataSets()[curveIndex];
			Chartable data = set.getBarAtVisibleIndex(_metrics.convertXCoordToBarIndex(set, _size.width, xCoord));
			ShowValueElement element = new ShowValueElement();
			// Straight-line and volume sets still get a name and colour, but their bar is left
			// null so no value is reported for them.
			if(set.isStraigntLine || set.isVolumeDataSet()){
				element.chartable = null;
			} else {
				element.chartable = data;
			}
			element.name = set.getOnChartDescriptionString();
			element.color = set.getColorString();
			elements[curveIndex] = element;
		}
		return elements;
	}

    @Override
    public void drawElement(ElementGraphics graphics) throws AttributeException {
        // Nothing is drawn and no fields are updated for an empty group, so later calls work from
        // the last state they read.
        if (!_dataGroup.containsData()) {
            return;
        }
        _metrics = _dataGroup.getHorizontalMetrics();
        // Without a "period" attribute, the labels step one period size above the data's own
        // period.
        _axisLabelPeriod = _attribs.getPeriod("period", _dataGroup.getGroupPeriod().getNextLargerPeriod());
        _upperFont = _attribs.getFont("upperfont", getDefaultFont());
        _lowerFont = _attribs.getFont("lowerfont", getDefaultFont());
        _drawDashes = _attribs.getBoolean("drawdashes", false);
        _drawDashesOnlyWithLabels = _attribs.getBoolean("drawdashesonlywithlabels", false);
        _drawLabels = _attribs.getBoolean("drawlabels", true);
        _dashLength = _attribs.getInt("dashlength", DASH_LENGTH);
        _labelYOffset = _attribs.getInt("labelyoffset", 0);
        _drawLine = _attribs.getBoolean("drawline", true);
        _useShortDateLabel = _attribs.getBoolean("shortdatelabel", false);
        _xAxisAboveChart = _attribs.getBoolean("xaxisabovechart", false);
        _onlyTheFirstAndTheLastLabel = _attribs.getBoolean("OnlyTheFirstAndTheLastLabel", false);
        _onlyTheFirstMiddleAndTheLastLabel = _attribs.getBoolean("OnlyTheFirstMiddleAndTheLastLabel", false);
        _firstRightLastLeftAlignment = _attribs.getBoolean("firstRightLastLeftAlignment", false);
        _omitFirstLabelIfSecondDoNotFit = _attribs.getBoolean("omitFirstLabelIfSecondDoNotFit", false);
        _singleDashAtTheEnd = _attribs.getBoolean("SingleDashAtTheEnd", false);
        // Label mode defaults to one line; false adds a second, lower label row drawn by
        // _lowerLabelDrawer.
        boolean oneLine = _attribs.getBoolean("onelinexlabels", true);

        // True for any label period other than intraday minutes or hours; it gates the special
        // first/last date formatters.
        _isDailyOrBiggerPeriod = (_axisLabelPeriod.getType() != Period.INTRADAY_MINUTES) && (_axisLabelPeriod.getType() != Period.INTRADAY_HOURS);
        initLabels(graphics, _upperFont, _lowerFont, oneLine);
        // An axis with no grid coordinates draws neither line nor labels. The mode flags are
        // checked in a fixed order, so first/last beats first/middle/last, and both override
        // drawlabels=false.
        if (getGridCoords().length > 0) {
            drawXAxis(graphics);
            if (_onlyTheFirstAndTheLastLabel) {
                drawOnlyTheFirstAndTheLastLabel(graphics);
            } else if (_onlyTheFirstMiddleAndTheLastLabel) {
                drawOnlyTheFirstMiddleAndTheLastLabel(graphics);
            } else if (_drawLabels) {
                drawScale(graphics, oneLine);
            }
        }
    }

    private Color getDefaultColor(String name) {
        return DefaultColors.getInstance().getColor(name);
    }

    /**
     * Works out the baseline y of the upper labels and creates the drawers that the drawing
     * methods use later, so it must run before any of them.
     */
    private void initLabels(ElementGraphics graphics, Font upperFont, Font lowerFont, boolean oneLine) {
        String align = _attribs.getString("align", "left");
        int upperY;
        // Above the chart, labels are measured up from the bottom edge; below it, down from the
        // top. For example, below with labelyoffset 2, leading 1 and dashes of length 3, upperY is
        // 6 before the ascent is added.
        if (_xAxisAboveChart) {
            upperY = _size.height - _labelYOffset;
            if (_drawDashes) {
                upperY -= _dashLength;
            }
        } else {
            upperY = _labelYOffset + graphics.getLeading(upperFont);
            if (_drawDashes) {
                upperY += _dashLength;
            }
        }

        int minLabelSpacing = _attribs.getInt("minlabelspacing", 5);
        int extraPixelsRight = _attribs.getInt("extraPixelsRight", 0);
        int extraPixelsLeft = _attribs.getInt("extraPixelsLeft", 0);
        boolean labelsRotated = false;
        if (oneLine) {
            double rotationAngle = _attribs.getDouble("rotationAngle", 90);

			// The assignment records whether rotation was requested; a rotated request with no
			// rotated drawer gets a left-aligned drawer whose y already includes the ascent.
			if (labelsRotated = _attribs.getBoolean("rotateLabels",false)) {
				int xPosition = 0;
				if (extraPixelsLeft > 0) {
					xPosition = -extraPixelsLeft;
				}
				_upperLabelDrawer = getRotatedLabelDrawer(rotationAngle, xPosition, upperY, _size.width + extraPixelsRight, minLabelSpacing);
				if (_upperLabelDrawer == null) {
					_upperLabelDrawer =
						new LeftAlignedLabelDrawer(xPosition, upperY + graphics.getAscent(upperFont), _size.width, minLabelSpacing, _dataGroup.isArabicMode(),
													_attribs, _size);
				}
			}
        }

        // Non-rotated labels below the chart move down by the font ascent, so y becomes the text
        // baseline; above the chart y is left at the bottom offset.
        if (!labelsRotated) {
            if (!_xAxisAboveChart) {
                upperY += graphics.getAscent(upperFont);
            }
            _upperLabelDrawer = getLabelDrawer(align, upperY, minLabelSpacing, extraPixelsLeft, extraPixelsRight);
            // The extra left, right and centre drawers are built only when
            // firstRightLastLeftAlignment is set; the first-and-last drawing methods read them
            // only under the same flag.
            if (_onlyTheFirstAndTheLastLabel) {
                if (_firstRightLastLeftAlignment) {

                    _upperLabelDrawerLeftAligned = getLabelDrawer("left", upperY, minLabelSpacing, extraPixelsLeft, extraPixelsRight);
                    _upperLabelDrawerRighAligned = getLabelDrawer("right", upperY, minLabelSpacing, extraPixelsLeft, extraPixelsRight);
                }
            }
            if (_onlyTheFirstMiddleAndTheLastLabel) {
                if (_firstRightLastLeftAlignment) {

                    _upperLabelDrawerLeftAligned = getLabelDrawer("left", upperY, minLabelSpacing, extraPixelsLeft, extraPixelsRight);
                    _upperLabelDrawerRighAligned = getLabelDrawer("right", upperY, minLabelSpacing, extraPixelsLeft, extraPixelsRight);
                    _upperLabelDrawerCenterAligned = getLabelDrawer("center", upperY, minLabelSpacing, extraPixelsLeft, extraPixelsRight);
                }
            }
        }

        // The second row sits one upper-font max ascent plus the lower font's leading below the
        // first row, or one max ascent above it when the axis is above the chart.
        if (!oneLine) {
            int downerY = _xAxisAboveChart ? upperY - graphics.getMaxAscent(upperFont) : upperY + graphics.getMaxAscent(upperFont) + graphics.getLeading(lowerFont);
            _lowerLabelDrawer = getLabelDrawer(align, downerY, minLabelSpacing, extraPixelsLeft, extraPixelsRight);
        }
    }

    // No rotated drawer is available; callers fall back to a left aligned drawer.
    private LabelDrawer getRotatedLabelDrawer(double rotationAngle,int extraPixelsLeft,int upperY,int rightBoundary,int minLabelSpacing)
    {
    	double rads = Math.toRadians(rotationAngle);
    	boolean highlightClipped = _attribs.getBoolean("highlightRotatedLabels",false);
    	return null;
    }

    private boolean shouldRotateLabel(double rotationAngle) {
        return !(Math.cos(rotationAngle) < 0) && Math.sin(rotationAngle) != 0;
    }

    /**
     * Maps the "align" text, case-insensitively, to a drawer; any unknown value, including the
     * default "left", gives a left-aligned drawer.
     */
    private LabelDrawer getLabelDrawer(String align, int upperY, int minLabelSpacing, int extraPixelsLeft, int extraPixelsRight) {
    	// A positive extraPixelsLeft becomes a negative x origin, so "extraPixelsLeft"=4 lets
    	// labels start at x = -4; zero or negative values give origin 0.
    	if (extraPixelsLeft > 0) {
            extraPixelsLeft = -extraPixelsLeft;
        } else {
            extraPixelsLeft = 0;
        }
        if (align.equalsIgnoreCase("right")) {
            return new RightAlignedLabelDrawer(extraPixelsLeft, upperY, _size.width, minLabelSpacing, _dataGroup.isArabicMode(), _attribs, _size);
        } else if (align.equalsIgnoreCase("center")) {
            return new CenteredLabelDrawer(extraPixelsLeft, upperY, _size.width + extraPixelsRight, minLabelSpacing, _dataGroup.isArabicMode(), _attribs, _size);
        } else if (align.equalsIgnoreCase("centerbetweengrids")) {
            // This drawer also receives the grid coordinates, which triggers their lazy
            // calculation at label setup time.
            return new CenteredBetweenGridsLabelDrawer(extraPixelsLeft, upperY, _size.width + extraPixelsRight, minLabelSpacing, _dataGroup.isArabicMode(), _attribs, _size, getGridCoords());
        } else {
            return new LeftAlignedLabelDrawer(0, upperY, _size.width + extraPixelsRight, minLabelSpacing, _dataGroup.isArabicMode(), _attribs, _size);
        }
    }

    /**
     * Sets the axis colour and stroke, which stay in effect for the dashes drawn after the line.
     */
    private void drawXAxis(ElementGraphics graphics) {
        graphics.setColor(_attribs.getColor("axiscolor", getDefaultColor("X_AXIS_COLOR")));
        float lineWidth = (float) _attribs.getDouble("lineWidth", 1.0);
        graphics.setStroke(lineWidth, 0, 1);
        int leftCorrection = _attribs.getInt("LeftCorrection", 0);
        int rightCorrection = _attribs.getInt("RightCorrection", 0);
        int lineEndX = 0;
        int lineY = 0;
        // Below the chart the line runs along y = 0, above it along the bottom row; LeftCorrection
        // and RightCorrection move its ends. When drawline is false, the end point passed on stays
        // (0, 0).
        if (_drawLine) {
            if (_xAxisAboveChart) {
                lineEndX = _size.width + rightCorrection;
                lineY = _size.height - 1;
                graphics.drawLine(leftCorrection, _size.height - 1, _size.width + rightCorrection, _size.height - 1);
            } else {
                lineEndX = _size.width - 1 + rightCorrection;
                lineY = 0;
                graphics.drawLine(leftCorrection, 0, _size.width - 1 + rightCorrection, 0);
            }
        }
        // With drawdashesonlywithlabels set, no grid dashes are drawn here.
        if (_drawDashes && !_drawDashesOnlyWithLabels) {
            drawDashes(graphics);
        }
        if (_singleDashAtTheEnd) {
            drawSingleDashAtTheEnd(graphics, lineEndX, lineY);
        }

    }

    /**
     * Draws one tick of length _dashLength at each grid coordinate, pointing into the element from
     * the axis edge, then restores the caller's colour.
     */
    private void drawDashes(ElementGraphics graphics) {
        int[] gridCoords = getGridCoords();
        float dashWidth = (float) _attribs.getDouble("dashWidth", 1.0);
        Color curColor = graphics.getColor();
        graphics.setColor(_attribs.getColor("dashcolor", curColor));
        for (int i = 0; i < gridCoords.length; i++) {
            if (!firstDash) {
                if (_xAxisAboveChart) {
                    graphics.drawLine(gridCoords[i], _size.height, gridCoords[i], _size.height - _dashLength, dashWidth);
                } else {
                    graphics.drawLine(gridCoords[i], 0, gridCoords[i], _dashLength, dashWidth);
                }
            }
            firstDash = false;
        }
        // With RotateLabels set, the first grid coordinate gets a dash even though the loop
        // skipped it.
        boolean rotateLabel = _attribs.getBoolean("RotateLabels", false);
        if (rotateLabel) {
            if (_xAxisAboveChart) {
                graphics.drawLine(gridCoords[0], _size.height, gridCoords[0], _size.height - _dashLength, dashWidth);
            } else {
                graphics.drawLine(gridCoords[0], 0, gridCoords[0], _dashLength, dashWidth);
            }
        }
        graphics.setColor(curColor);
    }

    /**
     * Draws one extra tick one pixel past the line's end, in the dash colour, and restores the
     * previous colour.
     */
    private void drawSingleDashAtTheEnd(ElementGraphics graphics, int lineEndX, int lineY) {
        float dashWidth = (float) _attribs.getDouble("dashWidth", 1.0);
        Color curColor = graphics.getColor();
        graphics.setColor(_attribs.getColor("dashcolor", curColor));
            graphics.drawLine(lineEndX + 1, lineY, lineEndX + 1, _dashLength, dashWidth);
        graphics.setColor(curColor);
    }

    /**
     * Labels only the two positions that the subclass gives for the first and last grid points,
     * using the short form of the period's format.
     */
    private void drawOnlyTheFirstAndTheLastLabel(ElementGraphics graphics) {
        if (!_dataGroup.containsData()) {
            return;
        }
        initFormatters(getAxisFormat(_axisLabelPeriod.getType(), true));

        prepareGraphics(graphics, "uppercolor", "UPPER_X_SCALE_VALUES_COLOR", _upperFont);
        int[] firstAndLastGridCoords = getFirstAndLastGridCoords();
        Date[] firstAndLastGridDates = getFirstAndLastGridDates();

        SimpleDateFormat[] formatters;
        // With the special format attribute and a daily or larger period, the factory supplies a
        // separate formatter for each of the two labels; otherwise both use the upper formatter.
        if (_attribs.getBoolean("WirtschaftsBlattSpecialDateFormat", false) && _isDailyOrBiggerPeriod) {
            formatters = CustomDateFormatFactory.getFormatersForFirstAndLastLabel(_attribs, _locale, firstAndLastGridDates);
        } else {
            formatters = new SimpleDateFormat[]{_upperFormatter, _upperFormatter};
        }

        // With the alignment flag set, the first label uses the left-aligned drawer and the last
        // the right-aligned one, so both stay inside the axis ends.
        if (_firstRightLastLeftAlignment) {
            _upperLabelDrawerLeftAligned.draw(graphics, formatters[0].format(firstAndLastGridDates[0]), firstAndLastGridCoords[0], true);
            _upperLabelDrawerRighAligned.draw(graphics, formatters[1].format(firstAndLastGridDates[1]), firstAndLastGridCoords[1], true);
        } else {
            _upperLabelDrawer.draw(graphics, formatters[0].format(firstAndLastGridDates[0]), firstAndLastGridCoords[0], true);
            _upperLabelDrawer.draw(graphics, formatters[1].format(firstAndLastGridDates[1]), firstAndLastGridCoords[1], true);
        }
    }

    /**
     * Same as the first/last mode, but adds a middle label whose date and position come from the
     * subclass; the array slots are first, middle, last.
     */
    private void drawOnlyTheFirstMiddleAndTheLastLabel(ElementGraphics graphics) {
        if (!_dataGroup.containsData()) {
            return;
        }
        initFormatters(getAxisFormat(_axisLabelPeriod.getType(), true));

        prepareGraphics(graphics, "uppercolor", "UPPER_X_SCALE_VALUES_COLOR", _upperFont);
        int[] firstMiddleAndLastGridCoords = getFirstMiddleAndLastGridCoords();
        Date[] firstMiddleAndLastGridDates = getFirstMiddleAndLastGridDates();

        SimpleDateFormat[] formatters;
        if (_attribs.getBoolean("WirtschaftsBlattSpecialDateFormat", false) && _isDailyOrBiggerPeriod) {
            formatters = CustomDateFormatFactory.getFormatersForFirstMiddleAndLastLabel(_attribs, _locale, firstMiddleAndLastGridDates);
        } else {
            formatters = new SimpleDateFormat[]{_upperFormatter, _upperFormatter, _upperFormatter};
        }

        if (_firstRightLastLeftAlignment) {
            _upperLabelDrawerLeftAligned.draw(graphics, formatters[0].format(firstMiddleAndLastGridDates[0]), firstMiddleAndLastGridCoords[0], true);
            _upperLabelDrawerCenterAligned.draw(graphics, formatters[1].format(firstMiddleAndLastGridDates[1]), firstMiddleAndLastGridCoords[1], true);
            _upperLabelDrawerRighAligned.draw(graphics, formatters[2].format(firstMiddleAndLastGridDates[2]), firstMiddleAndLastGridCoords[2], true);
        } else {
            _upperLabelDrawer.draw(graphics, formatters[0].format(firstMiddleAndLastGridDates[0]), firstMiddleAndLastGridCoords[0], true);
            _upperLabelDrawer.draw(graphics, formatters[1].format(firstMiddleAndLastGridDates[1]), firstMiddleAndLastGridCoords[1], true);
            _upperLabelDrawer.draw(graphics, formatters[2].format(firstMiddleAndLastGridDates[2]), firstMiddleAndLastGridCoords[2], true);
        }

        // The optional middle dash is always drawn with the main upper drawer, whatever the
        // alignment flag says.
        boolean drawDashForMiddleLabel = _attribs.getBoolean("DrawDashForMiddleLabel", false);
        if (drawDashForMiddleLabel) {
            _upperLabelDrawer.drawDash(graphics, firstMiddleAndLastGridCoords[1]);
        }
    }

    /**
     * A first bar of type TextDataBar switches to text labels taken from the bars; otherwise the
     * date formatters are prepared for the one-line or two-line scale.
     */
    private void drawScale(ElementGraphics graphics, boolean oneLine) {
        if (!_dataGroup.containsData()) {
            return;
        }
        VisibleDataSet firstDs = _dataGroup.getVisibleDataSets()[0];
        if (firstDs == null || firstDs.isEmpty() || !(firstDs.getBarAtIndex(0) instanceof  TextDataBar)) {
  		   initFormatters(getAxisFormat(_axisLabelPeriod.getType(), oneLine));
           if (oneLine) {
               drawOneLabelScale(graphics);
           } else {
               drawTwoLabelsScale(graphics);
           }
        } else {
    		drawTextLabelsScale(graphics, firstDs);
        }

    }

    /**
     * Picks the default patterns by period: quarterly shares the monthly format, weekly shares the
     * daily format, and any other period type, including both intraday types, gets the intraday
     * format.
     */
    private HorizontalAxisFormat getAxisFormat(int period, boolean shortFormat) {
        switch (period) {
            case Period.YEARLY:
                return new YearlyFormat(shortFormat, _attribs);
            case Period.MONTHLY:
            case Period.QUARTERLY:
                return new MonthlyFormat(shortFormat, _attribs);
            case Period.WEEKLY:
            case Period.DAILY:
                return new DailyFormat(shortFormat, _attribs);
            default:
                return  new IntradayFormat(shortFormat, _attribs);
        }
    }

    /**
     * Upper, lower and starting-lower patterns can be replaced through attributes, with the period
     * format's patterns as defaults.
     */
    private void initFormatters(HorizontalAxisFormat format) {
        _upperFormatter = CustomDateFormatFactory.getDateFormat(_attribs.getString("upperformat", format.getUpperFormat()), _locale, _useShortDateLabel,_attribs);
        _lowerFormatter = CustomDateFormatFactory.getDateFormat(_attribs.getString("lowerformat", format.getLowerFormat()), _locale, _useShortDateLabel,_attribs);
        _startingLowerFormatter = CustomDateFormatFactory.getDateFormat(_attribs.getString("startinglowerformat", format.getStartingLowerFormat()), _locale, _useShortDateLabel,_attribs);
        _referentFormatter = CustomDateFormatFactory.getDateFormat(format.getReferentFormat(), _locale, _useShortDateLabel,_attribs);
    }

    private void drawTwoLabelsScale(ElementGraphics graphics) {
        drawUpperScale(graphics);
        drawLowerScale(graphics);
    }

    /**
     * Offers every grid date, formatted with the upper formatter, to the drawer in left-to-right
     * order.
     */
    private void drawUpperScale(ElementGraphics graphics) {
        prepareGraphics(graphics, "uppercolor", "UPPER_X_SCALE_VALUES_COLOR", _upperFont);
        int[] gridCoords = getGridCoords();
        Date[] gridDates = getGridDates();
        int index = 0;
        if (gridCoords.length > 1) {
            // For yearly labels only: the first label is test-drawn so the drawer knows where it
            // ends, then the second is checked against it. If the second would not fit, drawing
            // starts at index 1, and the drawer state is reset before the real pass either way.
            if (_omitFirstLabelIfSecondDoNotFit) {
                if (_axisLabelPeriod.getType() == Period.YEARLY) {
                    // skip the first label when the second one would not fit after it
                    _upperLabelDrawer.testDrawIfFitsAfter(graphics, _upperFormatter.format(gridDates[0]), gridCoords[0]);
                    if (!_upperLabelDrawer.stringFitsAfter(graphics, _upperFormatter.format(gridDates[1]), gridCoords[1]))
                        index = 1;
                    _upperLabelDrawer.resetPreviousXCoord();
                }
            }
        }
        for (int i = index; i < gridCoords.length; i++) {

            _upperLabelDrawer.drawIfFitsAfter(graphics, _upperFormatter.format(gridDates[i]), gridCoords[i]);
        }
    }

    /**
     * The lower row starts at the first grid index whose starting-lower text fits; if none fits,
     * the row stays empty.
     */
    private void drawLowerScale(ElementGraphics graphics) {
        prepareGraphics(graphics, "lowercolor", "LOWER_X_SCALE_VALUES_COLOR", _lowerFont);
        int lowerIndex = getFirstLabelIndex(graphics, _lowerLabelDrawer, _startingLowerFormatter, 0);
        if (lowerIndex == -1) {
            return;
        }
        _lowerLabelDrawer.draw(graphics, _startingLowerFormatter.format(getGridDates()[lowerIndex]), getGridCoords()[lowerIndex]);

        // Change entries hold grid indexes, while bigger-change entries hold positions within
        // changesVector. When every change is also a bigger change, all changes are drawn in
        // order.
        Vector changesVector = getChangesVector(graphics, lowerIndex, _lowerLabelDrawer);
        if (changesVector.size() > 0) {
            Vector labelInfoVector = getBiggerChangesVector(changesVector, lowerIndex);
            if (changesVector.size() == labelInfoVector.size()) {
                drawSimpleLowerChanges(graphics, changesVector);
            } else {
                // Changes before each bigger change are drawn in pairs, each placed with its
                // successor, for as long as they fit before the bigger label. For changes at
                // positions 0 to 4 with a bigger change at 2, pairs (0,1) and (1,2) are tried, the
                // bigger label is drawn, pair (3,4) follows and 4 is drawn last.
                int drawnInnerLabelIndex = 0;
                for (int i = 0; i < labelInfoVector.size(); i++) {
                    LabelInfo outerLabelInfo = (LabelInfo) labelInfoVector.elementAt(i);

                    int innerLabelIndex;
                    for (innerLabelIndex = outerLabelInfo.getIndex(); drawnInnerLabelIndex < innerLabelIndex; ) {
                    	LabelInfo labelInfo1 = (LabelInfo) changesVector.elementAt(drawnInnerLabelIndex++);
                        LabelInfo labelInfo2 = (LabelInfo) changesVector.elementAt(drawnInnerLabelIndex);
                        if (_lowerLabelDrawer.stringAtOptimalFitsBefore(graphics, labelInfo1, outerLabelInfo)) {
                            _lowerLabelDrawer.drawOptimalIfFitsBefore(graphics, labelInfo1, labelInfo2);
                        } else {
                            break;
                        }
                    }
					_lowerLabelDrawer.drawIfFitsAfter(graphics, outerLabelInfo);
                    drawnInnerLabelIndex = innerLabelIndex;
                }
                for (int i = drawnInnerLabelIndex + 1; i < changesVector.size() - 1; ) {
                    _lowerLabelDrawer.drawOptimalIfFitsBefore(graphics, (LabelInfo) changesVector.elementAt(i++), (LabelInfo) changesVector.elementAt(i));
                }
                _lowerLabelDrawer.drawOptimal(graphics, (LabelInfo) changesVector.lastElement());
            }
        }
    }

    /**
     * Draws each change label at its optimal position, in vector order.
     */
    private void drawSimpleLowerChanges(ElementGraphics graphics, Vector changesVector) {
        for (int i = 0; i < changesVector.size(); i++) {
            _lowerLabelDrawer.drawOptimal(graphics, (LabelInfo) changesVector.elementAt(i));
        }
    }

    /**
     * A "labelRange" attribute that parses to a valid range switches to start-end range labels; a
     * missing or malformed one falls back to the standard scale.
     */
    private void drawOneLabelScale(ElementGraphics graphics) {
        prepareGraphics(graphics, "uppercolor", "UPPER_X_SCALE_VALUES_COLOR", _upperFont);
        int[] gridCoords = getGridCoords();
        Date[] gridDates = getGridDates();
        if (_attribs.containsKey("labelRange")) {
            LabelRange labelRange = getLabelRange();
            if (labelRange != null) {
                drawRangedLabelsScale(graphics, gridDates, gridCoords, labelRange);
            } else {
                drawStandardOneLabelScale(graphics, gridDates, gridCoords);
            }
        } else {
            drawStandardOneLabelScale(graphics, gridDates, gridCoords);
        }
    }

    /**
     * Uses one precomputed range label per grid coordinate, offered left to right.
     */
    private void drawRangedLabelsScale(ElementGraphics graphics, Date[] gridDates, int[] gridCoords, LabelRange labelRange) {
        String[] labels = getRangedLabels(gridDates, labelRange);
        for (int i = 0; i < gridCoords.length; i++) {
            _upperLabelDrawer.drawIfFitsAfter(graphics, labels[i], gridCoords[i]);
        }
    }

    /**
     * Each label is the range start and the grid date joined by a hyphen, both in
     * "labelRangePattern" (default "MMMyy").
     */
    private String[] getRangedLabels(Date[] gridDates, LabelRange labelRange) {
        SimpleDateFormat formatter = CustomDateFormatFactory.getDateFormat(_attribs.getString("labelRangePattern", "MMMyy"), _locale, _useShortDateLabel,_attribs);
        String[] labels = new String[gridDates.length];
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < gridDates.length; i++) {
            // The one Calendar is reused; getRangeStart resets its time for each date, so no state
            // carries over.
            Date startDate = getRangeStart(cal, gridDates[i], labelRange);
            labels[i] = formatter.format(startDate) + "-" + formatter.format(gridDates[i]);
        }
        return labels;
    }

    private Date getRangeStart(Calendar calendar, Date labelDate, LabelRange labelRange) {
        calendar.setTime(labelDate);
        // Subtracts amount - 1 units, so the range includes the grid date's own unit: "3m" at a
        // March date starts in January.
        calendar.add(labelRange.getCalendarField(), (-labelRange.getAmount() + 1));
        return calendar.getTime();
    }

    /**
     * Parses "<number><unit>", where the unit is y, m, w or d in either case. "2w" becomes 14 days
     * of DAY_OF_MONTH, while "5x", "m" or an empty value gives null.
     */
    private LabelRange getLabelRange() {
        try {
            String labelRangeString = _attribs.getString("labelRange");
            int amount = Integer.parseInt(labelRangeString.substring(0, labelRangeString.length() - 1));
            String typeString = labelRangeString.substring(labelRangeString.length() - 1);
            if (typeString.equalsIgnoreCase("y")) {
                return new LabelRange(Calendar.YEAR, amount);
            } else if (typeString.equalsIgnoreCase("m")) {
                return new LabelRange(Calendar.MONTH, amount);
            } else if (typeString.equalsIgnoreCase("w")) {
                return new LabelRange(Calendar.DAY_OF_MONTH, amount*7);
            } else if (typeString.equalsIgnoreCase("d")) {
                return new LabelRange(Calendar.DAY_OF_MONTH, amount);
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Draws the first label that fits, in the first-label format, then the change labels, then
     * fills the gaps with plain upper labels.
     */
    private void drawStandardOneLabelScale(ElementGraphics graphics, Date[] gridDates, int[] gridCoords) {
        int firstLabelIndex = getFirstLabelIndex(graphics, _upperLabelDrawer, getFirstLabelFormatter(), 0);
        if (firstLabelIndex == -1) {
            return;
        }

        // This flag forces the first label to grid index 0 and keeps only the last change entry.
        if (_onlyTheFirstAndTheLastLabel)
            firstLabelIndex = 0;
        String dateString = getFirstLabelFormatter().format(gridDates[firstLabelIndex]);
        _upperLabelDrawer.draw(graphics, dateString, gridCoords[firstLabelIndex]);
        Vector changesVector = getChangesVector(graphics, firstLabelIndex, _upperLabelDrawer);
        if (_onlyTheFirstAndTheLastLabel) {
            LabelInfo lastLabel = (LabelInfo) changesVector.lastElement();
            changesVector.removeAllElements();
            changesVector.addElement(lastLabel);
        }
        if (changesVector.size() > 0) {
            drawOneLabelScaleChanges(graphics, changesVector, firstLabelIndex);
        } else {
            for (int k = firstLabelIndex; k < gridCoords.length; k++) {
                String label = _upperFormatter.format(gridDates[k]);
                _upperLabelDrawer.drawIfFitsAfter(graphics, label, gridCoords[k]);
            }
        }
    }

    /**
     * Labels come from the bars themselves: bar i is placed at the x coordinate that the metrics
     * give for index i.
     */
    private void drawTextLabelsScale(ElementGraphics graphics, VisibleDataSet set) {
    	prepareGraphics(graphics, "uppercolor", "UPPER_X_SCALE_VALUES_COLOR", _upperFont);
    	Vector data = set.getDataVector();
    	for (int i = 0; i < data.size(); i++) {
    		TextDataBar bar = (TextDataBar)data.elementAt(i);
    		int xCoord = _metrics.convertBarIndexToXCoord(set, _size.width, i);
    		_upperLabelDrawer.drawIfFitsAfter(graphics, bar.getLabel(), xCoord);
    	}
		
	}

	/**
	 * Like the lower-row interleaving, but it works on the upper row. drawnOuterLabelIndex walks
	 * positions in changesVector, and drawnInnerLabelIndex is the last grid index drawn. Plain
	 * labels between change points are filled in before each change label.
	 */
	private void drawOneLabelScaleChanges(ElementGraphics graphics, Vector changesVector, int firstLabelIndex) {
        Vector biggerChangesVector = getBiggerChangesVector(changesVector, firstLabelIndex);
        if (changesVector.size() == biggerChangesVector.size()) {
            drawSimpleUpperChanges(graphics, changesVector, 0, firstLabelIndex);
        } else {
            int drawnInnerLabelIndex = firstLabelIndex;
            int drawnOuterLabelIndex = 0;
            for (int i = 0; i < biggerChangesVector.size(); i++) {
                LabelInfo outerLabelInfo = (LabelInfo) biggerChangesVector.elementAt(i);

                int innerLabelIndex;
                // Each change before the next bigger change is drawn, with plain labels filled in
                // before it, only if its text fits before the bigger label; the first one that
                // does not fit ends this run.
                for (innerLabelIndex = outerLabelInfo.getIndex(); drawnOuterLabelIndex < innerLabelIndex; drawnOuterLabelIndex++) {
                    LabelInfo labelInfo = (LabelInfo) changesVector.elementAt(drawnOuterLabelIndex);
                    if (_upperLabelDrawer.stringFitsBefore(graphics, labelInfo.getString(), labelInfo.getXCoord(), outerLabelInfo)) {
                        drawInnerLabels(graphics, labelInfo, drawnInnerLabelIndex);
                        _upperLabelDrawer.drawIfFitsAfter(graphics, labelInfo);
                        drawnInnerLabelIndex = labelInfo.getIndex();
                    } else {
                        break;
                    }
                }
                // Plain labels are filled up to the bigger change's own grid point, and then the
                // bigger-change text, in the starting-lower format, is drawn in place of the
                // ordinary change text.
                LabelInfo labelInfo = (LabelInfo) changesVector.elementAt(outerLabelInfo.getIndex());
                drawInnerLabels(graphics, labelInfo, drawnInnerLabelIndex);
                _upperLabelDrawer.drawIfFitsAfter(graphics, outerLabelInfo);
                drawnOuterLabelIndex = innerLabelIndex;
            }
            drawSimpleUpperChanges(graphics, changesVector, drawnOuterLabelIndex, firstLabelIndex);
        }
    }

    /**
     * For each change from the given position, plain labels are drawn from the last drawn grid
     * index up to the change, then the change label itself. Any grid points after the final change
     * then get plain labels.
     */
    private void drawSimpleUpperChanges(ElementGraphics graphics, Vector changesVector, int drawnYearlyLabelIndex, int drawnLabelIndex) {
        int[] gridCoords = getGridCoords();
        Date[] gridDates = getGridDates();
        for (int i = drawnYearlyLabelIndex; i < changesVector.size(); i++) {
            LabelInfo labelInfo = (LabelInfo) changesVector.elementAt(i);
            drawInnerLabels(graphics, labelInfo, drawnLabelIndex);
            _upperLabelDrawer.drawIfFitsAfter(graphics, labelInfo);
            drawnLabelIndex = labelInfo.getIndex();
        }
        for (int i = ++drawnLabelIndex; i < gridCoords.length; i++) {
            String label = _upperFormatter.format(gridDates[i]);
            _upperLabelDrawer.drawIfFitsAfter(graphics, label, gridCoords[i]);
        }
    }

    /**
     * Draws plain upper labels strictly between lastYearlyLabelIndex and the change's grid index,
     * and stops at the first one that would run into the change label.
     */
    private void drawInnerLabels(ElementGraphics graphics, LabelInfo outerLabelInfo, int lastYearlyLabelIndex) {
        int[] gridCoords = getGridCoords();
        Date[] gridDates = getGridDates();
        for (int i = ++lastYearlyLabelIndex; i < outerLabelInfo.getIndex(); i++) {
            String label = _upperFormatter.format(gridDates[i]);
            if (_upperLabelDrawer.stringFitsBefore(graphics, label, gridCoords[i], outerLabelInfo)) {
                _upperLabelDrawer.drawIfFitsAfter(graphics, label, gridCoords[i]);
            } else {
                break;
            }
        }
    }

    /**
     * Sets the colour from the attribute key, or the named default colour, and sets the font for
     * the labels that follow.
     */
    private void prepareGraphics(ElementGraphics graphics, String colorKey, String defaultColor, Font font) {
        graphics.setColor(_attribs.getColor(colorKey, getDefaultColor(defaultColor)));
        graphics.setFont(font);
    }

    /**
     * Returns the first grid index at or after startIndex whose formatted date fits, according to
     * the drawer, or -1 when none does.
     */
    private int getFirstLabelIndex(ElementGraphics graphics, LabelDrawer labelDrawer, SimpleDateFormat formatter, int startIndex) {
        for (int i = startIndex; i < getGridDates().length; i++) {
            String title = formatter.format(getGridDates()[i]);
            if (labelDrawer.stringFitsAfter(graphics, title, getGridCoords()[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An explicit "startingupperformat" wins. For weekly or daily labels the upper and
     * starting-lower patterns are joined, so "dd" and "MMM" give "ddMMM"; equal patterns are used
     * once.
     */
    private SimpleDateFormat getFirstLabelFormatter() {
        if (_attribs.containsKey("startingupperformat")) {
            return CustomDateFormatFactory.getDateFormat(_attribs.getString("startingupperformat", ""), _locale, _useShortDateLabel,_attribs);
        }
        if (_axisLabelPeriod.getType() == Period.WEEKLY || _axisLabelPeriod.getType() == Period.DAILY) {
            return CustomDateFormatFactory.getDateFormat(_upperFormatter.toPattern().equals(_startingLowerFormatter.toPattern()) ? _startingLowerFormatter.toPattern() : _upperFormatter.toPattern() + _startingLowerFormatter.toPattern(), _locale, _useShortDateLabel,_attribs);
        }
        return _startingLowerFormatter;
    }

    /**
     * Collects grid points where the referent text changes, but only from the first later index
     * where a starting-lower label fits. previousLabel moves only when a change is recorded, so
     * for texts A A B B C with that index at 3, the points recorded are 3 (B) and 4 (C).
     */
    private Vector getChangesVector(ElementGraphics graphics, int labelIndex, LabelDrawer labelDrawer) {
        int[] gridCoords = getGridCoords();
        Date[] gridDates = getGridDates();
        String previousLabel = _referentFormatter.format(gridDates[labelIndex]);
        int nextLabelIndex = getFirstLabelIndex(graphics, labelDrawer, _startingLowerFormatter, labelIndex + 1);
        Vector labelInfoVector = new Vector();
        for (int i = ++labelIndex; i < gridDates.length; i++) {
            String currentLabel = _referentFormatter.format(gridDates[i]);
            if (!previousLabel.equals(currentLabel) && nextLabelIndex != -1 && i >= nextLabelIndex) {
                labelInfoVector.addElement(new LabelInfo(_lowerFormatter.format(gridDates[i]), i, gridCoords[i]));
                previousLabel = currentLabel;
            }
        }
        return labelInfoVector;
    }

    /**
     * Among the change points, finds those where the year changes, or month and year for
     * intraday-minute labels. Each result stores its position within changesVector, not the grid
     * index, as later callers expect.
     */
    private Vector getBiggerChangesVector(Vector changesVector, int labelIndex) {
        SimpleDateFormat formatter = getStartingReferentFormatter();
        Date[] gridDates = getGridDates();
        String previousLabel = formatter.format(gridDates[labelIndex]);
        Vector biggerChangesVector = new Vector();
        for (int i = 0; i < changesVector.size(); i++) {
            LabelInfo labelInfo = (LabelInfo) changesVector.elementAt(i);
            labelIndex = labelInfo.getIndex();
            String currentLabel = formatter.format(gridDates[labelIndex]);
            if (!previousLabel.equals(currentLabel)) {
                biggerChangesVector.addElement(new LabelInfo(_startingLowerFormatter.format(gridDates[labelIndex]), i, labelInfo.getXCoord()));
                previousLabel = currentLabel;
            }
        }
        return biggerChangesVector;
    }

    private SimpleDateFormat getStartingReferentFormatter() {
        int type = _axisLabelPeriod.getType();
        String formatString = (type == Period.INTRADAY_MINUTES) ? "MMyyyy" : "yyyy";
        return CustomDateFormatFactory.getDateFormat(formatString, _locale, _useShortDateLabel,_attribs);
    }

    /**
     * Both grid arrays are computed on the first request and reused by every later draw on this
     * instance.
     */
    private int[] getGridCoords() {
        if (_gridCoords == null)
            _gridCoords = calculateGridCoords();
        return _gridCoords;
    }

    private Date[] getGridDates() {
        if (_gridDates == null)
            _gridDates = calculateDates();
        return _gridDates;
    }

    private int[] getFirstAndLastGridCoords() {
        if (_firstAndLastGridCoords == null)
            _firstAndLastGridCoords = calculateFirstAndLastGridCoords();
        return _firstAndLastGridCoords;
    }

    private Date[] getFirstAndLastGridDates() {
        if (_firstAndLastGridDates == null)
            _firstAndLastGridDates = calculateFirstAndLastGridDates();
        return _firstAndLastGridDates;
    }

    /**
     * Built fresh on each call; the first and last slots come from the cached pair and the middle
     * slot from the subclass.
     */
    private int[] getFirstMiddleAndLastGridCoords() {
        int[] firstMiddleAndLastGridCoords = new int[3];
        int[] firstAndLastGridCoords = getFirstAndLastGridCoords();
        firstMiddleAndLastGridCoords[0] = firstAndLastGridCoords[0];
        firstMiddleAndLastGridCoords[2] = firstAndLastGridCoords[1];
        firstMiddleAndLastGridCoords[1] = calculateMiddleGridCoord();

        return firstMiddleAndLastGridCoords;
    }

    private Date[] getFirstMiddleAndLastGridDates() {
        Date[] gridDates = new Date[3];
        Date[] firstAndLastGridDates = getFirstAndLastGridDates();
        gridDates[0] = firstAndLastGridDates[0];
        gridDates[2] = firstAndLastGridDates[1];
        gridDates[1] = calculateMiddleGridDate();

        return gridDates;
    }

    /**
     * Subclasses supply the grid positions and dates. Coordinates and dates at the same index
     * describe the same grid point, and the first/last methods return arrays of at least two
     * entries.
     */
    protected abstract int[] calculateFirstAndLastGridCoords();

    protected abstract Date[] calculateFirstAndLastGridDates();

    protected abstract int calculateMiddleGridCoord();

    protected abstract Date calculateMiddleGridDate();

    protected abstract int[] calculateGridCoords();

    protected abstract Date[] calculateGridDates();

    /**
     * Grid dates from the subclass are adjusted only when the data set with the widest date range
     * asks for it.
     */
    private Date[] calculateDates() {
        VisibleDataSet dataSet = _dataGroup.getDataSetWithWidestDateRange();
        Date[] dates = calculateGridDates();
        if (dataSet.shouldAdjustDates()) {
            if (_attribs.containsKey("labelRange")) {
                return getLabelRangeDates(dates);
            }
            return getAdjustedDates(dates);
        }
        return dates;
    }

    /**
     * When the first two dates are equal, the first is moved back one label period so the range
     * labels differ. The input array is changed in place and returned.
     */
    private Date[] getLabelRangeDates(Date[] labelDates) {
        if (labelDates.length > 1 && labelDates[0].getTime() == labelDates[1].getTime()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(labelDates[0]);
            cal.add(_axisLabelPeriod.getCalendarField(), -1);
            labelDates[0] = cal.getTime();
        }
        return labelDates;
    }

    /**
     * Expects at least one date. Each date moves forward one unit of the label period's calendar
     * field and is snapped to the period boundary. When the first two dates share that field
     * value, the first is kept unchanged.
     */
    private Date[] getAdjustedDates(Date[] gridDates) {
        Date[] adjustedDates;
        adjustedDates = new Date[gridDates.length];
        int startIndex = 0;
        int increment = _axisLabelPeriod.getCalendarField();
        Calendar cal = Calendar.getInstance();
        cal.setTime(gridDates[0]);
        if (gridDates.length > 1) {
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(gridDates[1]);
            if (cal.get(increment) == cal2.get(increment)) {
                adjustedDates[0] = gridDates[0];
                startIndex = 1;
            }
            for (int i = startIndex; i < gridDates.length; i++) {
                cal.setTime(gridDates[i]);
                cal.add(increment, 1);
                _axisLabelPeriod.resetCalendarToPeriodBoundary(cal);
                adjustedDates[i] = cal.getTime();
            }
        } else {
            // A single yearly date outside December is kept; any other single date moves forward
            // one unit without being snapped to the boundary.
            if (_axisLabelPeriod.getType() == Period.YEARLY && cal.get(Calendar.MONTH) != Calendar.DECEMBER) {
                adjustedDates[0] = gridDates[0];
            } else {
                cal.add(increment, 1);
                adjustedDates[0] = cal.getTime();
            }
        }
        return adjustedDates;
    }

    /**
     * Left-most labels are omitted only in left-to-right mode with a positive start x coordinate.
     */
    protected boolean omitLeftMostLabels() {
        return !_dataGroup.isArabicMode() && _startXCoord > 0;
    }

    /**
     * Holds the calendar field and unit count parsed from "labelRange"; getRangeStart goes back
     * count - 1 units of that field.
     */
    class LabelRange {
        private final int _calendarField;
        private final int _amount;

        public LabelRange(int calendarField, int amount) {
            _calendarField = calendarField;
            _amount = amount;
        }

        public int getCalendarField() {
            return _calendarField;
        }

        public int getAmount() {
            return _amount;
        }
    }
}
