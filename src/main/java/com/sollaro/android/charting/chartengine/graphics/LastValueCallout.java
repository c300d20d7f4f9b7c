/*
 * Draws, for each visible data set that asks for it, a box showing the last bar's value with a
 * triangular pointer from the box to that bar's point. drawElement caches the data group, its
 * bar-to-pixel converter and the percent-format flag in fields. It then calls drawCallout once per
 * data set, which formats the text, sizes the box from the font, picks the box position and
 * pointer triangle, and paints fill, border and text in that order. Every private helper that
 * reads those cached fields runs inside drawElement, so they see the values set at the start of
 * the current draw.
 */
package com.sollaro.android.charting.chartengine.graphics;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.awtsurrogate.Point;
import com.sollaro.android.charting.chartengine.awtsurrogate.Polygon;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;
import com.sollaro.android.charting.chartengine.data.Chartable;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.ElementFactory;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.converters.BarPointConverter;
import com.sollaro.android.charting.chartengine.graphics.util.LastValueCalloutUtil;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.util.DefaultColors;
import com.sollaro.android.charting.chartengine.util.KeyWords;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LastValueCallout extends DoubleGroupElement {
	/**
	 * Refreshed at the start of every drawElement call; getValueString, getFormatter and the
	 * placement helpers read these fields, and they stay null until the first draw.
	 */
	private DataSetsGroup _dataGroup;
	private BarPointConverter _barPointConverter;
	/**
	 * True only when showRelativeForRelativeScale is set and the group uses a relative scale;
	 * getFormatter then appends a percent sign to every pattern it builds.
	 */
	private boolean _percentDecimalFormat = false;
	/**
	 * Default gap in pixels between the box and the price extreme or anchor it is placed against;
	 * the verticalOffset attribute overrides it.
	 */
	private static final int VERTICAL_OFFSET = 19;
	private static final int HORIZONTAL_ALIGN_LEFT = 1;
	private static final int HORIZONTAL_ALIGN_RIGHT = 2;
	private static final int POINTER_START_LEFT = 1;
	private static final int POINTER_START_RIGHT = 2;
	private static final int POINTER_START_TOP = 3;
	private static final int POINTER_START_BOTTOM = 4;
	private static final int POINTER_END_LEFT = 1;
	private static final int POINTER_END_RIGHT = 2;
	private static final int POINTER_END_LAST = 3;
	/**
	 * Defaults for pointerOffset and pointerWidth: how far the pointer's base starts from the box
	 * corner, and how long that base is along the edge.
	 */
	private static final int POINTER_OFFSET = 3;
	private static final int POINTER_WIDTH = 5;
	/**
	 * Serves as the default for both inner margins, and also as a fixed value: the text's left
	 * inset and baseline lift when the value is not centered, and the inset from the bottom for a
	 * bottom-start pointer.
	 */
	private static final int INTERNAL_VERTICAL_MARGIN = 3;
	private static final KeyWords POINTER_START_TYPES = new KeyWords(
			new String[] { "left", "right", "top", "bottom" }, new int[] { POINTER_START_LEFT, POINTER_START_RIGHT, POINTER_START_TOP, POINTER_START_BOTTOM });
	private static final KeyWords POINTER_END_TYPES = new KeyWords(
			new String[] { "left", "right", "last" }, new int[] { POINTER_END_LEFT, POINTER_END_RIGHT, POINTER_END_LAST });
	private static final KeyWords HORIZONTAL_ALIGN_TYPES = new KeyWords(new String[] { "left", "right" }, new int[] {
			HORIZONTAL_ALIGN_LEFT, HORIZONTAL_ALIGN_RIGHT });
	/**
	 * Read once in the constructor, whereas font, colors, format and drawPolygon are read from the
	 * attributes again on every draw.
	 */
	private final Locale _locale;
	private final int _extraPixelsRight;
	private final int _extraPixelsLeft;
	private final int _extraPixelsBottom;
	private final int _extraPixelsTop;
	/**
	 * Which box edge the pointer leaves from, and where its tip lands: at the last bar's point, or
	 * at that point's y on the element's left or right border.
	 */
	private final int _pointerStart;
	private final int _pointerEnd;
	private final boolean _adaptVerticalPosition;
	private final int _verticalOffset;
	private final int _horizontalOffset;
	private final int _pointerOffset;
	/**
	 * Holds the code read from horizontalalign; right places the box's right edge at the element
	 * width plus extraPixelsRight.
	 */
	private final int _verticalAlign;
	private final boolean _transparentBackgroundPolygon;
	private final boolean _lastValueOnChartEnd;

	/**
	 * Parameters
	 * 
	 * drawPolygon: if false, the polygon (background and border) will not be drawn.
	 * 
	 * @param root
	 * @param size
	 * @param attribs
	 */
	public LastValueCallout(Engine root, Dimension size, Attributes attribs, ElementFactory factory, Locale locale) {
		super(root, size, attribs, factory);
		_locale = locale;
		_extraPixelsRight = _attribs.getInt("extraPixelsRight", 0);
		_extraPixelsLeft = _attribs.getInt("extraPixelsLeft", 0);
		_extraPixelsBottom = _attribs.getInt("extraPixelsBottom", 0);
		_extraPixelsTop = _attribs.getInt("extraPixelsTop", 0);
		// With none of these attributes set, the pointer leaves the box's right side and ends at
		// the last bar, and the box is right-aligned and positioned vertically around the price
		// range.
		_pointerStart = _attribs.getKeyWordsCode("pointerstart", POINTER_START_RIGHT, POINTER_START_TYPES);
		_pointerEnd = _attribs.getKeyWordsCode("pointerend", POINTER_END_LAST, POINTER_END_TYPES);
		_adaptVerticalPosition = _attribs.getBoolean("adaptverticalposition", true);
		_verticalOffset = _attribs.getInt("verticalOffset", VERTICAL_OFFSET);
		_horizontalOffset = _attribs.getInt("horizontalOffset", 0);
		_pointerOffset = _attribs.getInt("pointerOffset", POINTER_OFFSET);
		_verticalAlign = _attribs.getKeyWordsCode("horizontalalign", HORIZONTAL_ALIGN_RIGHT,
				HORIZONTAL_ALIGN_TYPES);
		_transparentBackgroundPolygon = _attribs.getBoolean("transparentbackgroundpolygon", false);
		_lastValueOnChartEnd = _attribs.getBoolean("lastvalueonchartend", false);
	}

	@Override
	public void drawElement(ElementGraphics g) throws AttributeException {
		_dataGroup = getDataSetsGroup();
		_percentDecimalFormat = _attribs.getBoolean("showRelativeForRelativeScale", false)
				&& _dataGroup.isRelativeScale();
		_barPointConverter = _dataGroup.getBarPointConverter();
		VisibleDataSet[] _dataSets = getDrawingGroup().getVisibleDataSets();

		if (_dataSets.length > 0) {
			// The clip extends past the element's right, top and bottom by the extra pixels, so a
			// callout may overhang those sides; the left side is not extended.
			if (_useCliping) {
				g.setClip(0, -_extraPixelsTop, _size.width + _extraPixelsRight, _size.height + _extraPixelsTop + _extraPixelsBottom);
			}
			for (int i = 0; i < _dataSets.length; i++) {
				if (_dataSets[i].shouldDrawLastValueCallOut()) {					
					drawCallout(g, _dataSets[i]);
				}
			}
		}
	}

	private void drawCallout(ElementGraphics aGraphics, VisibleDataSet aDataSet) throws AttributeException {
		String outputString = getValueString(aDataSet);

		// The font must be set before measuring, because the width and height come from this
		// font's metrics.
		aGraphics.setFont(_attribs.getFont("font", getDefaultFont()));

		int width = getCalloutWidth(aGraphics, outputString);
		int height = getCalloutHeight(aGraphics);
		Point anchor = _barPointConverter.convertBarIndexToPoint(aDataSet, _size, aDataSet.getNrOfVisibleBars() - 1, 3);

		// Left or right pointer ends keep the bar's y but move the tip to the element's border.
		if (_pointerEnd == POINTER_END_LEFT) {
			anchor = new Point(0, anchor.y);
		} else if (_pointerEnd == POINTER_END_RIGHT) {
			anchor = new Point(_size.width, anchor.y);
		}

		Point topLeft = getTopLeft(aDataSet, width, height, anchor.y);
		
		DefaultColors defaultColors = DefaultColors.getInstance();
		Polygon pointer = getPointerPolygon(topLeft, anchor, width, height);
		boolean drawPolygon = _attribs.getBoolean("drawPolygon", true);
		// A transparent background skips the fill entirely; drawPolygon false also suppresses the
		// fill and the border, but the text is still drawn.
		if(_transparentBackgroundPolygon == false) {
			
			// First we draw the inside of the polygon.		    
			Color backgroundColor = _attribs.getColor("polygonColor", defaultColors
					.getColor("CALLOUT_BACKGROUND"));
			
			// if the polygon should have the same color as the chart
			// we use the color of the data set.
			if(_attribs.getBoolean("polygonColorAsChartColor", false)) {
				aGraphics.setColor(aDataSet.getColor());
			} else {
				aGraphics.setColor(backgroundColor);
			}
			
			if(drawPolygon) {
				// The rectangle and the triangle are filled separately in the same color, so they
				// form one shape.
				aGraphics.fillRect(topLeft.x, topLeft.y, width, height);
				aGraphics.fillPolygon(pointer);
			}
		}
		
		// A border is drawn only when polygonBorderColor is given explicitly, and it does not
		// depend on the transparency setting.
		if( _attribs.containsKey("polygonBorderColor")) {	
			aGraphics.setColor(_attribs.getColor("polygonBorderColor", 
					defaultColors.getColor("CALLOUT_BACKGROUND")));
			
			LastValueCalloutUtil lastValueCalloutUtil = new LastValueCalloutUtil();    
			Rectangle polygonRect = new Rectangle(topLeft.x, topLeft.y, width, height);
			
	    int lineThicknessPolygonBorder = _attribs.getInt("PolygonBorderLineThickness", 1);
	    
	    Point[] polygonPoints = lastValueCalloutUtil.getPolygonPoints(pointer,polygonRect);
	    if(drawPolygon) {
	    	aGraphics.drawPolyLine(polygonPoints, lineThicknessPolygonBorder);
	    }
		}
		Color textColor = _attribs.getColor("valueColor", defaultColors.getColor("CALLOUT_FOREGROUND"));
		
		if(_attribs.getBoolean("valueColorAsChartColor", false)) {
			aGraphics.setColor(aDataSet.getColor());
		} else {
			aGraphics.setColor(textColor);
		}
		
		// Centered text: with height 20 and ascent 12, the baseline is top+12+4 = top+16, and x
		// splits the spare width evenly.
		if (_attribs.getBoolean("CenteredValue", false)) {
			int y = topLeft.y + aGraphics.getFontAscent() + (height - aGraphics.getFontAscent()) / 2;
			int stringWidth = aGraphics.stringWidth(outputString);				
			int x = topLeft.x + ((width - stringWidth) / 2);			
			aGraphics.drawString(outputString,x, y);						
		} else {
			// Left-aligned text uses the fixed margin constant; the baseline sits margin+descent+1
			// above the box bottom, so height 20 and descent 4 give top+12.
			int x = topLeft.x + INTERNAL_VERTICAL_MARGIN;						
			int marginToBaseline = aGraphics.getMaxDescent();			
			int baselineY = topLeft.y + height - INTERNAL_VERTICAL_MARGIN - marginToBaseline - 1;		
			
			aGraphics.drawString(outputString, x, baselineY);
		}
	}

	private String getValueString(VisibleDataSet aDataSet) throws AttributeException {
		String string;
		// Starts from the last bar's close; this is replaced by the last relative change when the
		// group is on a relative scale and showRelativeForRelativeScale is set.
		double barValue = aDataSet.getLastBar().getValue(Chartable.CLOSE);
	  
		// To use relative value instead the bar value we need to know if is a relative chart.
		boolean showRelativeValue = false;
		if(_dataGroup.isRelativeScale() && _attribs.getBoolean("showRelativeForRelativeScale", false)) {		
			barValue = aDataSet.getLastRelativeChange();
			showRelativeValue = true;
		}
		
	  // Get the decimal format of the callout.
		DecimalFormat formatter = getFormatter();
		
		string = formatter.format(barValue);
		// A plus sign is added only to positive relative values; absolute values get none here,
		// whatever showLeadingPlus says.
		if(_dataGroup.showLeadingPlus() && barValue > 0) {	
			if(showRelativeValue) {
				string = "+" + string;
			}
		}
	    
		if(_attribs.getBoolean("addNameForTitle", false)) {
			StringBuilder stringBuffer = new StringBuilder();
			stringBuffer.append(aDataSet.getOnChartDescriptionString()).append(" ").append(string);
			string = stringBuffer.toString();
		 }
		
		return string;
	}

	/**
	 * Builds a triangle from two base points on one box edge to the anchor; the edge depends on
	 * pointerStart and on which side of the box the anchor lies.
	 */
	private Polygon getPointerPolygon(Point topLeft, Point anchor, int width, int height) {
		Point topRight = new Point(topLeft.x + width, topLeft.y);
		Point bottomRight = new Point(topLeft.x + width, topLeft.y + height);
		Point bottomLeft = new Point(topLeft.x, topLeft.y + height);
		int pointerWidth = _attribs.getInt("pointerWidth", POINTER_WIDTH);
		Point left;
		Point right;
		// Right start, box top y below the anchor y: the base is on the bottom edge near the right
		// corner, otherwise on the top edge. For example, topLeft (100,50), width 40, offset 3,
		// pointerWidth 5, anchor y 40 gives a base from x 132 to 137 at y 50.
		if (_pointerStart == POINTER_START_RIGHT) {
			if (topLeft.y < anchor.y) {
				right = new Point(bottomRight.x - _pointerOffset, bottomRight.y);
				left = new Point(bottomRight.x - _pointerOffset - pointerWidth, bottomRight.y);				
			} else {
				right = new Point(topRight.x - _pointerOffset - pointerWidth, topRight.y);
				left = new Point(topRight.x - _pointerOffset, topRight.y);
			}
		} else if (_pointerStart == POINTER_START_LEFT) {
			if (topLeft.y < anchor.y) {
				right = new Point(bottomLeft.x + _pointerOffset, bottomLeft.y);
				left = new Point(bottomLeft.x + _pointerOffset + pointerWidth, bottomLeft.y);
			} else {
				right = new Point(topLeft.x + _pointerOffset + pointerWidth, topRight.y);
				left = new Point(topLeft.x + _pointerOffset, topRight.y);				
			}
		} else if (_pointerStart == POINTER_START_TOP) {
			// Top start: the base is on the right edge when the anchor x exceeds the box's left x,
			// else on the left edge, starting pointerOffset below the top.
			if (topLeft.x < anchor.x) {
				right = new Point(topRight.x, topRight.y + _pointerOffset );
				left = new Point(topRight.x, topRight.y + _pointerOffset + pointerWidth);
			} else {
				right = new Point(topLeft.x, topLeft.y + _pointerOffset );
				left = new Point(topLeft.x, topLeft.y + _pointerOffset + pointerWidth );				
			}
		} else {
			// Bottom start: same choice of edge, but the base is measured up from the bottom by
			// the fixed margin constant instead of pointerOffset.
			if (topLeft.x < anchor.x) {
				right = new Point(bottomRight.x, bottomRight.y - INTERNAL_VERTICAL_MARGIN);
				left = new Point(bottomRight.x, bottomRight.y - INTERNAL_VERTICAL_MARGIN - pointerWidth);
			} else {
				right = new Point(bottomLeft.x , bottomLeft.y - INTERNAL_VERTICAL_MARGIN);
				left = new Point(bottomLeft.x , bottomLeft.y - INTERNAL_VERTICAL_MARGIN - pointerWidth);				
			}
		}
		Polygon polygon = new Polygon();
		polygon.addPoint(right.x, right.y);
		polygon.addPoint(anchor.x, anchor.y);
		polygon.addPoint(left.x, left.y);

		return polygon;
	}

	/**
	 * Text width plus internalHorizontalMargin on both sides: 50 px of text with the default 3
	 * gives 56.
	 */
	private int getCalloutWidth(ElementGraphics aGraphics, String outputString) {
		int internalHorizontalMargin = _attribs.getInt("internalHorizontalMargin", INTERNAL_VERTICAL_MARGIN);
		int width;

		width = aGraphics.stringWidth(outputString) + internalHorizontalMargin * 2;

		return width;
	}

	/**
	 * Uses the font's maximum ascent and descent, so the height is the same for any text in this
	 * font.
	 */
	private int getCalloutHeight(ElementGraphics aGraphics) {
		int height;

		height = aGraphics.getMaxAscent() + aGraphics.getMaxDescent() + _attribs.getInt("internalVerticalMargin", INTERNAL_VERTICAL_MARGIN) * 2;

		return height;
	}

	/**
	 * Get the top left corner for the rectangle
	 * 
	 * @param aDataSet
	 * 
	 * @param width
	 *          width of the rectangle
	 * @param height
	 *          Height of the rectangle
	 * @param anchorY
	 *          The y coordinate of the last value.
	 * @return The top left corner of the rectangle
	 */
	private Point getTopLeft(VisibleDataSet aDataSet, int width, int height, int anchorY) {
		int left;

		left = getLeftPoint(width, aDataSet);

		if (_adaptVerticalPosition) {
			// Finds the bar under the box's left x, so only bars from there to the last visible
			// one decide how much vertical room there is.
			int indexOfLastBar = _barPointConverter.convertXCoordToBarIndex(aDataSet, _size.width, left);
			
			// Clamp to the first visible bar when the index is negative.
			indexOfLastBar = Math.max(0, indexOfLastBar);
						
			int highesHighY = getHighestHighY(indexOfLastBar, aDataSet);
			int lowestLowY = getLowestLowY(indexOfLastBar, aDataSet);

			// Tries below the lowest low, then above the highest high, then beside the anchor.
			// With height 200, offset 19 and a 20 px box, a lowest-low y of 170 fails (209 ≥ 200),
			// while a highest-high y of 60 gives top 21.
			if (lowestLowY + _verticalOffset + height < (_size.height + _extraPixelsBottom)) {
				return new Point(left, lowestLowY + _verticalOffset);
			} else if (highesHighY - _verticalOffset - height > -_extraPixelsTop) {
				return new Point(left, highesHighY - _verticalOffset - height);
			} else if (anchorY < _size.height/2) {
				return new Point(left, anchorY + height + _verticalOffset);
			} else {
				return new Point(left, anchorY - height - _verticalOffset);
			}
		} else {
			return new Point(left, anchorY + _verticalOffset);
		}
	}

	/**
	 * Clamps y to at most element height minus box height, then to at least height+1; when the
	 * bounds conflict, the second check wins.
	 */
	private Point adaptVerticalPositionForTransparentPolygon(int left, int height, int y) {
			if(y > _size.height - height) {
				y = _size.height - height;
			}
			if(y < height) {
				y = height + 1;
			}			
			return new Point(left, y);
	}
	
	
	/**
	 * Right alignment gives 300 + 10 − 40 = 270 for width 300, extraPixelsRight 10 and a 40 px
	 * box. With lastvalueonchartend, the smaller of that and the last bar's x is used, plus
	 * horizontalOffset, which has no effect otherwise.
	 */
	private int getLeftPoint(  int width, VisibleDataSet aDataSet) {
		int left;
		if ( _verticalAlign == HORIZONTAL_ALIGN_RIGHT) {
			left =  _size.width + _extraPixelsRight - width;
		} else {
			left = _extraPixelsLeft;
		}
		if( _lastValueOnChartEnd) {
			int endOfTheChartLine = getEndOfTheChartLine(aDataSet);
			return Math.min(endOfTheChartLine, left) + _horizontalOffset;
		}
		return left;
	}
		
	private int getEndOfTheChartLine(VisibleDataSet aDataSet) { 
		return _barPointConverter.convertBarIndexToXCoord(aDataSet, _size.width, aDataSet.getLastBarIndex());
	}
	

	/**
	 * Scans from the given visible index through the last visible bar for the largest value of the
	 * data set's max kind and converts it to a y pixel; the index must be below the visible bar
	 * count.
	 */
	private int getHighestHighY(int indexOfLastBar, VisibleDataSet aDataSet) {
		int kindOfValue = aDataSet.getKindOfMaxValue();
		double highestHigh = aDataSet.getBarAtVisibleIndex(indexOfLastBar).getValue(kindOfValue);
		for(int i = indexOfLastBar + 1; i < aDataSet.getNrOfVisibleBars(); i++) {
			double newValue = aDataSet.getBarAtVisibleIndex(i).getValue(kindOfValue);			
			highestHigh = newValue > highestHigh ? newValue : highestHigh;			
		}
		return _barPointConverter.convertValueToYCoord(aDataSet, _size.height, highestHigh);
	}


	private int getLowestLowY(int indexOfLastBar, VisibleDataSet aDataSet) {
		int kindOfValue = aDataSet.getKindOfMinValue();
		double lowestLow = aDataSet.getBarAtVisibleIndex(indexOfLastBar).getValue(kindOfValue);
		for(int i = indexOfLastBar + 1; i < aDataSet.getNrOfVisibleBars(); i++) {
			double newValue = aDataSet.getBarAtVisibleIndex(i).getValue(kindOfValue);			
			lowestLow = newValue < lowestLow ? newValue : lowestLow;			
		}
		return _barPointConverter.convertValueToYCoord(aDataSet, _size.height, lowestLow);
	}
	 

	/**
	 * Tries the format attribute via the group's label format, then the group's own label format,
	 * then 0.##. In percent mode each gets a trailing %, which DecimalFormat shows multiplied by
	 * 100, so 0.0523 becomes 5.23%. Separators follow the given locale.
	 */
	private DecimalFormat getFormatter() throws AttributeException {
		DecimalFormat formatter = null;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(_locale);
		if (_attribs.containsKey("format")) {
			String format = _attribs.getString("format");
			if (_percentDecimalFormat) {
				format += "%";
			}
			try {
				formatter = new DecimalFormat(_dataGroup.getLabelFormat(format).getFormat(), symbols);
			} catch (IllegalArgumentException iae) {
				formatter = null;
			}
		}
		if (formatter == null) {
			// Use the normal format of the chart
			String format1 = _dataGroup.getLabelFormat().getFormat();
			if (_percentDecimalFormat) {
				format1 += "%";
			}
			try {
				formatter = new DecimalFormat(format1, symbols);
			} catch (Exception e) {
				// We use a very safe format
				String format2 = "0.##";
				if (_percentDecimalFormat) {
					format2 += "%";
				}
				formatter = new DecimalFormat(format2, symbols);
			}
		}
		return formatter;
	}

}
