/*
 * Renders a vertical value scale for a chart element (an axis line, short tick dashes and
 * formatted number labels) and turns a y pixel back into a label string. drawElement runs in a
 * fixed order. First initParams reads the layout attributes and the axis and optional extra line
 * are drawn. Then initData takes grid coordinates and values from the data group's
 * VerticalMetrics, keeps only labels that fit and are spaced apart, and picks a DecimalFormat.
 * Finally drawScale draws one label per distinct formatted string and may request a relayout.
 * _metrics, _formatter and _labelFormat are only set during drawing, so getLabelForPosition relies
 * on an earlier drawElement call.
 */
package com.sollaro.android.charting.chartengine.graphics.axes;

import com.sollaro.android.charting.chartengine.awtsurrogate.Color;
import com.sollaro.android.charting.chartengine.awtsurrogate.Dimension;
import com.sollaro.android.charting.chartengine.awtsurrogate.Font;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.chartengine.graphics.AttributedElement;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;
import com.sollaro.android.charting.chartengine.graphics.ElementGraphics;
import com.sollaro.android.charting.chartengine.graphics.converters.VerticalMetrics;
import com.sollaro.android.charting.chartengine.graphics.util.LabelFormat;
import com.sollaro.android.charting.chartengine.treebuilder.node.AttributeException;
import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.util.CollectionUtil;
import com.sollaro.android.charting.chartengine.util.DecimalUtil;
import com.sollaro.android.charting.chartengine.util.DefaultColors;
import com.sollaro.android.charting.chartengine.util.KeyWords;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

/**
 * Draws y-axis with the scale.
 */
public class VerticalAxis extends AttributedElement{
	/**
	 * Maps the keywords left, right and center to the codes 0, 1 and 2; it is filled by the static
	 * block on the DELTA line and serves both axisalignment and labelsalignment.
	 */
	private final static KeyWords ALIGN_TYPES;
	private final static int LEFT_ALIGN  = 0, RIGHT_ALIGN = 1, CENTERED = 2;
	/**
	 * DELTA is the tolerance used in drawScale: a label is drawn only when its value differs from
	 * its formatted-and-parsed form by less than 0.00001.
	 */
	private final static double DELTA = 0.00001;static {final String[] words = {"left", "right", "center"}; final int[] codes = {LEFT_ALIGN, RIGHT_ALIGN, CENTERED}; ALIGN_TYPES = new KeyWords(words,codes);}
	/**
	 * Both arrays are filled together by determineWhichLabelsAreVisible and stay index-aligned, so
	 * _visibleCoords[i] is the pixel row of _visibleValues[i].
	 */
	protected int[]                 _visibleCoords;   // We can pass to caller only those labels that are
	protected double[]              _visibleValues; // visible to have the correct scale.
	/**
	 * Set from the data group on each draw in initData and read by getLabelForPosition, which
	 * therefore needs a draw to have happened first.
	 */
	private   VerticalMetrics       _metrics;

	//-----Variables set by attributes
	protected Color            _yAxisColor;
	private   Color            _dashColor;
	protected boolean          _isYAxisRightAligned;
	protected int              _yLabelsLineLength;
	protected double           _yLabelsLineWidth;
	protected int              _yAxisXCoord;
	private   int              _labelsAlignment;
	protected int              _yLabelsOffset;
	protected Font             _yScaleValuesFont;
	protected Color            _yScaleValuesColor;
	protected LabelFormat      _labelFormat;
	protected DecimalFormat    _formatter;
	public String _labelsSuffix="";
	private boolean _allowDashLinesOnChartArea=false;
	private final int MAX_NUMBER_OF_DECIMAL_PLACES = 4;
	/**
	 * Widest drawn label plus LineLength plus 10 decoration pixels; checkSize compares it with the
	 * element width.
	 */
	private int _maxLabelSize=0;
	/**
	 * Counts labels handed to drawLabelValue while drawlabels is on; with drawEverySecondLabel
	 * only even counts are drawn.
	 */
	private int _labelValueOrdinal=0;
	private final int NOT_INITIALIZED_COORD=-99999;
	/**
	 * Pixel row of the last label accepted by labelFits; the sentinel means none yet, so the first
	 * fitting label skips the spacing test.
	 */
	private int _drawnLabelCoord=NOT_INITIALIZED_COORD;
	private final boolean _drawLine;
	private final float   _lineWidth;
	private final boolean _drawEverySecondLabel;
	private final boolean _forceDrawingLabels;
	private final int     _lineLength;
	//======================================================================================
	//======================================================================================
	//======= constructor
	//======================================================================================
	//======================================================================================
	public VerticalAxis(Engine           engine, Dimension size, Attributes initialAttribs
	                   ,DataSetsGroup    dataGroup, Locale locale
							 ) throws AttributeException{
		// Options read here stay fixed for the object's lifetime, unlike those initParams rereads
		// on each draw; the leading-sign flags come from the data group, not from attributes.
		super(engine, size, initialAttribs);
		_dataGroup  = dataGroup;
		_locale     = locale;
		_showLeadingPlus  = dataGroup.showLeadingPlus();
		_showLeadingMinus = dataGroup.showLeadingMinus();
		_verticalOffset   = initialAttribs.getInt("verticalLabelsOffset",0);
		_fineVerticalTuning = initialAttribs.getInt("FineVerticalLabelsPositionTuning",0);
		_drawLine             = _attribs.getBoolean("drawline",true);
		_lineWidth            = (float)_attribs.getDouble("lineWidth",1);
		_drawEverySecondLabel = initialAttribs.getBoolean("drawEverySecondLabel", false);
		_forceDrawingLabels   = initialAttribs.getBoolean("ForceDrawingLabels",false);
		_allowDashLinesOnChartArea=initialAttribs.getBoolean("AllowDashLinesOnChartArea", false);
	  _labelsSuffix = initialAttribs.getString("LabelsSuffix", "");
		_lineLength=initialAttribs.getInt("LineLength",3);
	}

	/**
	 * Hook for subclasses: supplies the values paired with the grid coordinates, taken from the
	 * same metrics and element height.
	 */
	protected double[] getGridValues(VerticalMetrics metrics) {
		return metrics.getGridValues(_size.height);
	}
	
	public String getLabelForPosition(VisibleDataSet visibleDataSet
	                                                ,int y
	                                                ) {
		return getLabelForPosition(visibleDataSet, y, false);
	}

	public String getLabelForPosition(VisibleDataSet visibleDataSet
                                     ,int y
                                     ,boolean displayForCrosshair
            ) {
		// y is measured from this element's top, as VerticalAxisElement passes it, and is
		// converted to a data value.
		double value = _metrics.convertYCoordToValue(visibleDataSet, _size.height, y);
	
	 	// relative scale
	 	if( visibleDataSet.getTypeOfVerticalScale() == VisibleDataSet.SCALE_RELATIVE ) { 
	    // With a relative scale the raw value is replaced by the data set's relative change before
	    // formatting.
	    value = visibleDataSet.getRelativeChange(value); 
	  }

	  // Crosshair text uses a fixed two-decimal pattern, while axis labels use the _formatter
	  // chosen at draw time.
	  if(displayForCrosshair) {
				return getFormattedLabelStringForCrosshair(value);
		}
		else {
				return getFormattedLabelString(value);
		}
	}

	@Override
	public void drawElement(ElementGraphics graphics) throws AttributeException{
		// initParams must run first because drawYAxis and drawLabelValue read the coordinates,
		// colors and alignment it sets.
		initParams();
		if(_drawLine) drawYAxis(graphics);

		// Only a positive ExtraLineLength draws the extra segment; zero or negative skips it.
		int extraLineLength = _attribs.getInt("ExtraLineLength", 0);
		if (extraLineLength > 0) {
	  		drawExtraLine(graphics);
		}
		// The font is set before initData because label fitting measures getMaxAscent of the
		// current font.
		graphics.setFont(_yScaleValuesFont);

		initData(graphics);
		// The scale is skipped when the group's maximum is below its minimum, though the format
		// and visible lists are still computed; a ParseException from drawScale is rethrown as
		// AttributeException with the same message.
		if (_dataGroup.getMax() >= _dataGroup.getMin()) {
			try{drawScale(graphics);} catch(ParseException e) {throw new AttributeException(e.getMessage()); }
		}
	}

	private void initData(ElementGraphics graphics) {
		_metrics = _dataGroup.getVerticalMetrics();
		// Coordinates and values come from the same metrics and height, so coords[i] pairs with
		// values[i].
		int[] coords    = _metrics.getGridCoords(_size.height);
		double[] values    = getGridValues(_metrics);
		determineWhichLabelsAreVisible(graphics, coords, values);
		// The pattern depends on _visibleValues, so it can only be chosen after the visibility
		// filter.
		String pattern = determineWhichFormatToUse();

	  _formatter = getFormatter(pattern);
	}

	private String determineWhichFormatToUse() {
		String format = _labelFormat.getFormat();
		// A pattern ending in # has no fixed decimals, so the decimal count is derived from the
		// visible values instead.
		if(format.endsWith("#")) {
			boolean autoAdaptFormat = _attribs.getBoolean("autoAdaptFormat", true);
			// Without auto-adapt the cap is the count of characters from the first # to the end:
			// for "0.##", 4 - 2 gives 2. With auto-adapt the cap is 4.
			int numberOfDecimals = 
				autoAdaptFormat
				? MAX_NUMBER_OF_DECIMAL_PLACES
				: (format.length() - format.indexOf('#'));
			format = findOptimalFormatWhenNoDecimalsAreFixed(numberOfDecimals);
		}
		return format;
	}
	
	private String findOptimalFormatWhenNoDecimalsAreFixed(int minimalNumberOfDecimals) {
		int maxDecimals = 0;
		// Takes the largest decimal count DecimalUtil reports over the visible values, measured
		// after million/thousand scaling, so 2500000 shown in millions is measured as 2.5.
		for(int i=0; i<_visibleValues.length; i++) {
			maxDecimals = Math.max(
				maxDecimals, 
				DecimalUtil.getNumberOfDecimalPlaces(
					getValueToBeDisplayed(_visibleValues[i])));
		}
	
		// Uses the smaller of that maximum and the cap: a maximum of 6 with a cap of 4 yields a
		// 4-decimal format. With no visible values the maximum stays 0.
		return DecimalUtil.getFormatString(
			maxDecimals <= minimalNumberOfDecimals 
				? maxDecimals 
				: minimalNumberOfDecimals);
	}

	/**
	 * Value whose decimal places determine the label format.
	 * Can be overridden in subclasses.
	 */
	protected double getValueToBeDisplayed(double value) {
		return getValueQotient(value);
	}
	
	//======================================================================================
	//======================================================================================
	//======= draw members
	//======================================================================================
	//======================================================================================
	private void drawYAxis(ElementGraphics graphics){
		graphics.setColor(_yAxisColor);
		// Stroke width comes from the lineWidth attribute read in the constructor.
		graphics.setStroke(_lineWidth,0,1);
		final int upperCorrection= _attribs.getInt("UpperCorrection",0);
		final int lowerCorrection= _attribs.getInt("LowerCorrection",0);
		// Runs down the axis x from UpperCorrection to the height plus LowerCorrection, so
		// positive values shorten the top and extend the bottom.
		graphics.drawLine(_yAxisXCoord, upperCorrection ,_yAxisXCoord,_size.height + lowerCorrection);
	}

	private void drawExtraLine(ElementGraphics graphics){
   		// The color falls back to the axis color.
   		graphics.setColor(_attribs.getColor("ExtraLineColor",_yAxisColor));
   		boolean bottom = _attribs.getBoolean("ExtraLineBottom",true);
   		// By default the segment extends below the bottom edge by ExtraLineLength; otherwise it
   		// runs above the top edge, from -ExtraLineLength to 0.
   		if(bottom){
	     graphics.drawLine(_yAxisXCoord,_size.height,_yAxisXCoord,_size.height+_attribs.getInt("ExtraLineLength",0),_attribs.getInt("ExtraLineWidth",1));
      }else{
   	  	 graphics.drawLine(_yAxisXCoord,0-_attribs.getInt("ExtraLineLength",0),_yAxisXCoord,0,_attribs.getInt("ExtraLineWidth",1));
	    }
	}
	//======================================================================================
	//======================================================================================
	//======= scale members
	//======================================================================================
	//======================================================================================
	private final boolean  _showLeadingPlus;
	private final boolean  _showLeadingMinus;
	protected Locale _locale;
	protected DataSetsGroup _dataGroup;
	protected int    _verticalOffset;
	protected int    _fineVerticalTuning;

	/**
	 * Values scaled to millions or thousands return the scaled number plus the unit suffix
	 * directly, skipping the sign handling and _labelsSuffix below; other values are formatted
	 * unscaled.
	 */
	private String getFormattedLabelString(double value){
        final double dValue=getValueQotient(value);;
        
        //first check if it is millionss
        if (value>=1000000 && !_labelFormat.getMillionFormat().equals("")) {
            String valString = _formatter.format(dValue);
            return valString+_labelFormat.getMillionFormat();
        }
        if (value<=-1000000 && !_labelFormat.getMillionFormat().equals("")) {
            String valString =_formatter.format(dValue);
            return valString+_labelFormat.getMillionFormat();
        }

        //Otherwise check it thousands
        if (value>=1000 && !_labelFormat.getThousandFormat().equals("")) {
            String valString =_formatter.format(dValue);
            return valString+_labelFormat.getThousandFormat();
        }

        if (value<=-1000 && !_labelFormat.getThousandFormat().equals("")) {
        	String valString=_formatter.format(dValue);
        	return valString+_labelFormat.getThousandFormat();
        }


        String valString = _formatter.format(value);
        // A small negative value rounded to zero in a percent pattern prints as -0%, which becomes
        // 0%.
        if(valString.equals("-0%"))
            return "0%";
        // Only strictly positive values get a leading plus; zero does not.
        if(_showLeadingPlus && value>0){
            return "+"+valString;
        }
        else if( !_showLeadingMinus && valString.startsWith("-") ) {
            return valString.substring(1); 
        }
        else {
            if(valString.startsWith("-")) {
                valString=DecimalUtil.removeLeadingMinusFromZero(valString);
            }
        }
        // Only this final path appends _labelsSuffix.
        return valString+_labelsSuffix;
  }

  private String getFormattedLabelStringForCrosshair(double value){
        // Locale symbols with a fixed 0.00 pattern, independent of _formatter: 1234.5 with a
        // thousand suffix becomes 1.23 plus the suffix when the locale uses a dot separator.
        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(_locale);

        final DecimalFormat formatter = new DecimalFormat("0.00", decimalFormatSymbols);

        final double dValue=getValueQotient(value);;
        
        //first check if it is millionss
        if (value>=1000000 && !_labelFormat.getMillionFormat().equals("")) {
            String valString = formatter.format(dValue);
            return valString+_labelFormat.getMillionFormat();
        }
        if (value<=-1000000 && !_labelFormat.getMillionFormat().equals("")) {
            String valString =formatter.format(dValue);
            return valString+_labelFormat.getMillionFormat();
        }

        //Otherwise check it thousands
        if (value>=1000 && !_labelFormat.getThousandFormat().equals("")) {
            String valString =formatter.format(dValue);
            return valString+_labelFormat.getThousandFormat();
        }

        if (value<=-1000 && !_labelFormat.getThousandFormat().equals("")) {
            String valString=formatter.format(dValue);
        	return valString+_labelFormat.getThousandFormat();
        }


        String valString = formatter.format(value);
        if(valString.equals("-0%"))
            return "0%";
        if(_showLeadingPlus && value>0){
            return "+"+valString;
        } 
        else if( !_showLeadingMinus && valString.startsWith("-") ) {
            return valString.substring(1); 
        }
        else {
            if(valString.startsWith("-")) {
                valString=DecimalUtil.removeLeadingMinusFromZero(valString);
            }
        }
        return valString+_labelsSuffix;
  }

  /**
   * Returns the number printed before a unit suffix, dividing only when the matching suffix is
   * non-empty; -4500 with a thousand suffix gives -4.5.
   */
  private double getValueQotient(double value) {
      //first check if it is millionss
      if (value>=1000000 && !_labelFormat.getMillionFormat().equals("")) {
          return value/1000000.0;
      }
      if (value<=-1000000 && !_labelFormat.getMillionFormat().equals("")) {
          return value/1000000.0;
      }

      //Otherwise check it thousands
      if (value>=1000 && !_labelFormat.getThousandFormat().equals("")) {
          return value/1000.0;
      }

      if (value<=-1000 && !_labelFormat.getThousandFormat().equals("")) {
          return value/1000.0;
      }
      return value;
  }
  
	/**
	 * An invalid pattern makes the DecimalFormat constructor throw, and 0.## with the same locale
	 * symbols is used instead.
	 */
	protected DecimalFormat getFormatter(String format){
		final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(_locale);
	    DecimalFormat formatter;
		try{
			formatter = new DecimalFormat(format, decimalFormatSymbols);
		}catch(Exception e){
			formatter  = new DecimalFormat("0.##", decimalFormatSymbols);
		}
		return formatter;
	}

  private void drawLabelValue(ElementGraphics graphics
                             ,int coord
                             ,String labelValue
                             ) {
    final int lineStartX;
    final int lineEndX;
    final int textBoundaryMin;
    final int textBoundaryMax;

    // A right-aligned axis sits at x 0 with tick and labels to its right; otherwise the axis sits
    // at the right edge with tick and labels to its left. The text band is inset by _yLabelsOffset
    // on both sides.
    if( _isYAxisRightAligned ) {
  		lineStartX = _yAxisXCoord;
  		lineEndX   = lineStartX+_yLabelsLineLength;
  		textBoundaryMin = lineEndX + _yLabelsOffset;
  		textBoundaryMax = _size.width  - _yLabelsOffset;
    }
    else{
 		// Example: width 60, axislineoffset 0, tick length 3 and offset 7 give a tick from 57 to
 		// 60 and a text band from 7 to 53.
 		lineEndX = _yAxisXCoord;
		lineStartX   = lineEndX - _yLabelsLineLength;			
		textBoundaryMin = 0 + _yLabelsOffset;
  		textBoundaryMax = lineEndX - _yLabelsOffset;
    }

	// The dash uses _dashColor and the previous color is restored, so the text keeps the
	// _yScaleValuesColor set in drawScale.
	if(_yLabelsLineLength > 0 || _allowDashLinesOnChartArea) {
    	final Color origColor=graphics.getColor();
    	graphics.setColor(_dashColor);
    	graphics.drawLine(lineStartX,coord,lineEndX,coord,(float)_yLabelsLineWidth);
    	graphics.setColor(origColor);
	}
    final int stringWidth = graphics.stringWidth(labelValue);
    final int labelXCoord;
	// With the band 7..53 and a 20-pixel label: right gives x 33, left gives 7, and centered gives
	// 7 + (46 - 20) / 2 = 20. An unknown code places the label at 0.
	switch(_labelsAlignment) {
	  case LEFT_ALIGN:
		  labelXCoord = textBoundaryMin;
		  break;
	  case RIGHT_ALIGN:
		  labelXCoord = textBoundaryMax-stringWidth;
		  break;
	  case CENTERED:
		  labelXCoord = textBoundaryMin + (textBoundaryMax-textBoundaryMin-stringWidth)/2;
		  break;
	  default:
		  labelXCoord = 0;
	}

	if(_attribs.getBoolean("drawlabels",true)){
		// Integer halving keeps even ordinals only, so labels 0, 2 and 4 are drawn and 1 and 3
		// skipped. The ordinal still advances for skipped labels, and only drawn labels count
		// toward _maxLabelSize.
		if(!_drawEverySecondLabel || _labelValueOrdinal/2*2==_labelValueOrdinal) {
			graphics.drawString(labelValue,labelXCoord, getLabelYCoord(coord,graphics.getMaxAscent()));
			setMaxLabelSize(graphics,labelValue);
			
		}
		_labelValueOrdinal++;
	}
  }

  private void setMaxLabelSize(ElementGraphics graphics, String labelValue) {
        // A 30-pixel label with LineLength 3 records 30 + 3 + 10 = 43.
        int width = graphics.stringWidth(labelValue)+_lineLength;
        final int decorationsWidth = 10;
        _maxLabelSize = Math.max(_maxLabelSize, width+decorationsWidth);
  }

  /**
   * Acts only with dynamicweight. A widest label wider than the element is written as the weight
   * attribute and a relayout is requested; otherwise the relayout flag is cleared. Without
   * dynamicweight the engine flag is untouched.
   */
  private void checkSize() {
        if (_attribs.getBoolean("dynamicweight", false)) {
            if (_maxLabelSize > _size.width) {
                _attribs.setValue("weight", ""+_maxLabelSize);
                _engine.setLayoutAgain(true);
            }
            else{
                _engine.setLayoutAgain(false);
            }
        }
        
  }
  
  /**
   * Returns the text baseline for a tick at coord. A positive offset puts the baseline that far
   * above the tick; a negative one puts the text top |offset| below it; zero centres it, so ascent
   * 12 with tuning 0 gives coord + 6.
   */
  private int getLabelYCoord(int coord, int maxLabelHeight) {
    if(_verticalOffset > 0) {
      return coord - _verticalOffset;
    }
    if(_verticalOffset < 0) {
        return coord + maxLabelHeight + Math.abs(_verticalOffset);
      }
    final int TUNING_OF_LABELS_POSITION = maxLabelHeight / 2 + _fineVerticalTuning;

    return coord + TUNING_OF_LABELS_POSITION;
  }
  
	private void drawScale(ElementGraphics graphics) throws ParseException{
		graphics.setColor(_yScaleValuesColor);
		
		// With no visible labels the loop is skipped and only checkSize runs.
		int numberOfVisibleValues = _visibleCoords.length;
		// Different values may appear to be the same once formatted,
		// e.g. 29908, 29912 and 29915 may all appear as 30k.
		// Of such a group only the value closest to its label is drawn.
		int labelIndex=0;
		int closestToLabelValueIndex=0;
        while(labelIndex<numberOfVisibleValues) {
	        String labelValueStr = getFormattedLabelString(_visibleValues[labelIndex]);
	        
	        // If two values appear to be the same on the screen then we should choose 
	        // the one that is the closest to the labelValueStr. But the actual value 
	        // of this labelValueStr is not static, for instance 30k differs if it is 
	        // 30000 or 30499. 
	        // Therefore in the below expression we parse the double value from 
	        // string by a formatter.     
            final double labelValue = _formatter.parse(_formatter.format(_visibleValues[labelIndex])).doubleValue();
            
            // The group's first member starts as the candidate, since closestToLabelValueIndex
            // equals labelIndex at this point.
            double distanceBetweenLabelAndValue = Math.abs(_visibleValues[labelIndex]-labelValue);
            int i = labelIndex+1;
            while (i < numberOfVisibleValues) {
            	String nextLabelValueStr = getFormattedLabelString(_visibleValues[i]);
            	// Consecutive values with identical text form one group, and the one nearest
            	// labelValue becomes the candidate; ties keep the earlier index.
            	if( labelValueStr.equals(nextLabelValueStr) ) {
	                double distanceBetweenLabelAndNextValue = Math.abs(_visibleValues[i] - labelValue);
	                if( distanceBetweenLabelAndNextValue < distanceBetweenLabelAndValue ) {
	                    distanceBetweenLabelAndValue = distanceBetweenLabelAndNextValue;
	                    closestToLabelValueIndex = i;
	                }
	                i++;
	            }
            	else {
	                // A group is drawn only if its candidate lies within DELTA of labelValue;
	                // otherwise the whole group stays unlabelled. The next group starts at i.
	                if(distanceBetweenLabelAndValue < DELTA) {
	                   drawLabelValue(graphics, _visibleCoords[closestToLabelValueIndex], labelValueStr);
	                }
	                labelIndex = closestToLabelValueIndex = i;
	                break;
            	}
            }

            // i below the count means a new group started; i equal to the count means the list
            // ended inside this group, which is handled once before the loop ends.
            if(i != numberOfVisibleValues) {
                continue;
            }
            if(distanceBetweenLabelAndValue < DELTA) {
               drawLabelValue(graphics, _visibleCoords[closestToLabelValueIndex], labelValueStr);
            }
            break;
        }
        // Runs after every label is drawn so _maxLabelSize covers them all.
        checkSize();
	}
	private void initParams(){
		// Default code 1 treats a missing axisalignment as right; center counts as not right and
		// puts the axis at the right edge.
		if( _attribs.getKeyWordsCode("axisalignment",1,ALIGN_TYPES) == RIGHT_ALIGN) _isYAxisRightAligned= true;
		else                                                                 _isYAxisRightAligned= false;
		
		_labelsAlignment=_attribs.getKeyWordsCode("labelsalignment",RIGHT_ALIGN,ALIGN_TYPES);
		_yLabelsLineLength = _attribs.getInt("linelength",3);
		_yLabelsLineWidth  = _attribs.getDouble("LabelLineWidth",1);
		_yLabelsOffset    = _attribs.getInt("labelsoffset",7);
		_yScaleValuesFont = _attribs.getFont("font",getDefaultFont());
		final DefaultColors defaultColors = DefaultColors.getInstance();
		_yScaleValuesColor = _attribs.getColor("valuescolor",defaultColors.getColor("Y_SCALE_VALUES_COLOR"));
		_yAxisColor       = _attribs.getColor("axiscolor", defaultColors.getColor("Y_AXIS_COLOR"));
		_labelFormat      = _dataGroup.getLabelFormat();
		// A right-aligned axis is drawn at x 0; otherwise at the element width shifted by
		// axislineoffset.
		if(_isYAxisRightAligned) _yAxisXCoord = 0;
		else                     _yAxisXCoord =  _size.width +_attribs.getInt("axislineoffset",0);
		// Dashes default to the label color.
		_dashColor = _attribs.getColor("dashColor", _yScaleValuesColor);
	}
	//======================================================================================
	//======================================================================================
	//======= auxiliary members
	//======================================================================================
	//======================================================================================
	private void determineWhichLabelsAreVisible( ElementGraphics graphics, int[] coords, double[] values ) {
		// Walks the grid in order and keeps each coordinate whose label fits; _drawnLabelCoord
		// moves with each kept label, so spacing is measured from the last kept label, not the
		// last grid line.
		int n = coords.length;
		Vector<Integer> visibleCoordsVector = new Vector<Integer>();
		Vector<Double>  visibleValuesVector = new Vector<Double>();
		
		// These let labels overhang the top or bottom edge by that many pixels.
		int extraPixelsTop=_attribs.getInt("extraPixelsTop",0);
		int extraPixelsBottom=_attribs.getInt("extraPixelsBottom",0);
		for(int i=0; i<n; i++)	{
			if( labelFits( graphics, coords[i], extraPixelsTop, extraPixelsBottom)) {
				visibleCoordsVector.addElement(new Integer(coords[i]));
				visibleValuesVector.addElement(new Double(values[i]));
				_drawnLabelCoord = coords[i];
			} 
		}
		
		_visibleCoords = CollectionUtil.convertVectorToIntArray(visibleCoordsVector); 
		_visibleValues = CollectionUtil.convertVectorToDoubleArray(visibleValuesVector); 
	}

	/**
	 * Rejects text that would cross the bottom or top edge, then requires ascent + 1 pixels from
	 * the last kept label: 13 for ascent 12, or 12/3 + 1 = 5 with every-second-label.
	 * ForceDrawingLabels skips only the spacing test, not the edge tests.
	 */
	private boolean labelFits(ElementGraphics graphics, int coord, int extraPixelsTop, int extraPixelsBottom) {
		int verticalDistanceBetweenLabelsPixels=graphics.getMaxAscent();
		if(_drawEverySecondLabel) {
			verticalDistanceBetweenLabelsPixels/=3;
		}

		// Distance of drawn labels should be larger than vertical dimension of the
		// label; one extra pixel keeps adjacent labels apart.
		verticalDistanceBetweenLabelsPixels += 1; 
		
		int lowestLabelPixels = coord + getLowestLabelPixels(graphics)-extraPixelsBottom;
		if(lowestLabelPixels > _size.height) {
			return false;
		}

		int highestLabelPixels = coord - getHighestLabelPixels(graphics)+extraPixelsTop;
		if(highestLabelPixels < 0) {
			return false;
		}
		
		boolean drawnLabelNearEnough = 
			(   _drawnLabelCoord == NOT_INITIALIZED_COORD 
			 || (Math.abs(coord-_drawnLabelCoord) >= verticalDistanceBetweenLabelsPixels));
		
		return( _forceDrawingLabels || drawnLabelNearEnough);
	}	
	
	/**
	 * How far text reaches above its tick, matching getLabelYCoord without fine tuning: offset +
	 * ascent for a positive offset, 0 for a negative one, half the ascent otherwise.
	 */
	private int getHighestLabelPixels(ElementGraphics graphics) {
		if(_verticalOffset > 0) {
			return _verticalOffset + graphics.getMaxAscent();
		}
		if(_verticalOffset < 0) {
	    	return 0;
	    }
	    final int TUNING_OF_LABELS_POSITION = graphics.getMaxAscent() / 2;

	    return TUNING_OF_LABELS_POSITION;
	}	 
	
	/**
	 * How far text reaches below its tick: 0 for a positive offset, |offset| + ascent for a
	 * negative one, half the ascent otherwise.
	 */
	private int getLowestLabelPixels(ElementGraphics graphics) {
		if(_verticalOffset > 0) {
			return 0;
		}
		if(_verticalOffset < 0) {
	    	return Math.abs(_verticalOffset) + graphics.getMaxAscent();
	    }
	    final int TUNING_OF_LABELS_POSITION = graphics.getMaxAscent() / 2;

	    return TUNING_OF_LABELS_POSITION;
	}	 
}
