package com.sollaro.android.charting.chartengine.graphics.converters;

import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.graphics.DataSetsGroup;

/**
 * Picks a round grid step from a fixed pattern and maps values linearly to y. When labels are
 * adjusted to the chart border, the first and last grid values are mapped to the bottom and top
 * edges.
 */
public class LinearVerticalMetrics extends RangedVerticalMetrics {

    /**
     * Rewritten on every getGridValues call, so it reflects the last height used. The border
     * mapping fills it lazily when it is still null.
     */
    protected double[] _gridValues = null;
    protected boolean _adjustMinAndMaxVerticalLabelsWithChartBorder;
    
	 public LinearVerticalMetrics(DataSetsGroup dataSet){
	    	super(dataSet);
	    	_adjustMinAndMaxVerticalLabelsWithChartBorder = dataSet.getAdjustMinAndMaxVerticalLabelsWithChartBorder();
	 }

    @Override
    public int convertValueToYCoord(VisibleDataSet dataSet, int visibleDataHeight, double value) {
        return convertValueToYCoord(visibleDataHeight, value);
    }

	@Override
	public int[] getGridCoords(int height) {
		double[] gridValues = getGridValues(height);
		int[] grids = new int[gridValues.length];
		
		for (int i = 0; i < gridValues.length; ++i) {
			grids[i] = convertValueToYCoord(height, gridValues[i]);
		}
		
		return grids;
	}
	
	@Override
	public double[] getGridValues(int height) {
		// This call sets _scaleStep as a side effect, so it must run before getMinInnerValue
		// below.
		int innerLabelsCount = getNumberOfInnerLabels(height);

		// Border mode adds one label one step below the first inner value, so the lowest grid line
		// sits at or below the range minimum.
		if (_adjustMinAndMaxVerticalLabelsWithChartBorder)
			innerLabelsCount ++;

		//auxiliary object for computing every inner label value
		double minInnerValue = getMinInnerValue(_scaleStep);
		if (_adjustMinAndMaxVerticalLabelsWithChartBorder)
			minInnerValue -= _scaleStep;

		//collect all the inner values into array
		double[] gridValues = new double[innerLabelsCount];
		double maxGrid = Double.NEGATIVE_INFINITY;
		
		for (int i = 0; i < innerLabelsCount; ++i) {
			// Example: minInnerValue 150, step 50 and 3 labels give 150, 200, 250.
			gridValues[i] = minInnerValue + i*_scaleStep;
			maxGrid = Math.max(maxGrid, gridValues[i]);
		}

		int bottomMargin = _valuesRange.getInternalBottomMargin();
		int topMargin = _valuesRange.getInternalTopMargin();

		if ((bottomMargin + topMargin) > 0) {
			gridValues = getExtendedGridValues(gridValues, minInnerValue, bottomMargin, topMargin);
		}

		_gridValues = gridValues;
		return _gridValues;
	}
	
	/**
	 * Extends array of an inner grid values according to specified margins.
	 * @param gridValues the values to be copied into the extended array
	 * @param minInnerValue the value that will be extended on the scale when corresponding margin is non-0
	 * @param bottomMargin the bottom margin to be extended, can be non-positive
	 * @param topMargin the top margin to be extended, can be non-positive
	 * @return the extended grid values
	 */
	private double[] getExtendedGridValues(double[] gridValues, double minInnerValue, int bottomMargin, int topMargin) {
		// The caller only comes here when the margin sum is positive, so a positive product means
		// both margins are positive.
		if (topMargin*bottomMargin > 0) { // margins of the same sign
			//create array (+2 means new top grid value and new bottom grid value)
			double[] newGridValues = new double[gridValues.length + 2];
			//set bottom value
			newGridValues[0] = minInnerValue - _scaleStep;
			//data between bottom and top
			System.arraycopy(gridValues, 0, newGridValues, 1, gridValues.length);
			//add to top value the value of the scale
			newGridValues[newGridValues.length-1] = newGridValues[newGridValues.length-2] + _scaleStep;
			
			return newGridValues;
		} else { // only one margin is positive
			//create array with extra space for one additional value
			double[] newGridValues = new double[gridValues.length + 1];
			
			if (bottomMargin > 0) {
				//set bottom value
				newGridValues[0] = minInnerValue - _scaleStep;
				//copy gridValues
				if (gridValues.length > 0) {
					System.arraycopy(gridValues, 0, newGridValues, 1, gridValues.length);
				}
			} else {
				//copy gridValues
				System.arraycopy(gridValues, 0, newGridValues, 0, gridValues.length);
				//set maxValue
				if (gridValues.length > 0) {
					newGridValues[newGridValues.length-1] = gridValues[gridValues.length-1] + _scaleStep;
				} else {
					// With no inner values, the only grid value is minInnerValue itself.
					newGridValues[newGridValues.length-1] = minInnerValue;
				}
			}
			
			return newGridValues;
		}
	}
	
	protected int convertValueToYCoord(int visibleDataHeight, double value) {
		if (!_adjustMinAndMaxVerticalLabelsWithChartBorder) {
			// Screen y grows downward, so larger values are subtracted from the y of the range
			// minimum.
			return (int)(getMinValueYCoord(visibleDataHeight) - getYIncrement(visibleDataHeight)*(value - _valuesRange.getMin()));
		}
		else 
		{
			if (_gridValues == null)
				getGridValues(visibleDataHeight);
			
			double gridMax =  _gridValues[_gridValues.length - 1];
			double LowerGridValue = _gridValues[0];
			// The first grid value maps to the bottom (y = height) and the last to the top (0).
			// Example: grid 0..100, height 200, value 25 gives 200 - 50 = 150.
			return visibleDataHeight - (int)Math.round(visibleDataHeight/(gridMax- LowerGridValue) * (value- LowerGridValue));
		}		
	}
	
	private double _scaleStep;
	
	private double getMinInnerValue(double scaleStep) {
		int minStepMultiplier = getQuotientMin(_valuesRange.getMin(), scaleStep);
		return minStepMultiplier*scaleStep;
	}
	
	private int getNumberOfInnerLabels(int height) {
		double maxValue = _valuesRange.getMax();
		double minValue = _valuesRange.getMin();

		//auxiliary values for running
		double[] scalePattern = {0.1, 0.2, 0.25, 0.5, 1, 2, 2.5, 5, 10};
		// Example: a range of 350 gives exponent 2, so the steps tried are 10, 20, 25, 50, 100,
		// 200, 250, 500, 1000.
		double stepMultiplier = Math.pow(10.0, getExponent(maxValue, minValue));
		double scaleStep;
		int numberOfInnerLabels=0;
		
		//check for each pattern - is it possible to draw labels for such scale, is it appropriate
		for (int i = 0; i < 9; ++i) {
			scaleStep = scalePattern[i]*stepMultiplier;
			numberOfInnerLabels = getNumberOfLabelsForStep(maxValue, minValue, scaleStep);
			
			if (isAppropriate(numberOfInnerLabels, height,scaleStep)) {
				_scaleStep = scaleStep;
				break;
			}
		}

		//one more than the counted labels
		return numberOfInnerLabels + 1;
	}
	
	private boolean isAppropriate(int numberOfInnerLabels, int height,double scaleStep) {
		//if 0 inner labels present the scale is always suitable
		if (numberOfInnerLabels == 0) {
			return true;
		}

		double minInnerValue = getMinInnerValue(scaleStep);

		//offset from the bottom of the range to the first inner label
		double minFraction = getProportion(minInnerValue, _valuesRange.getMin(), scaleStep);

		//compute the offset from the last inner label to TopLabel
		double maxInnerValue = getMaxInnerValue(scaleStep);
		double maxFraction = getProportion(_valuesRange.getMax(), maxInnerValue, scaleStep);

		//number of steps covered by the whole range
		double sumOfValues = minFraction + numberOfInnerLabels - 1 + maxFraction;
		//the spacing per step must not be below the minimal grid spacing
		return ((height/sumOfValues) >= _minGridSpacing);
	}
	
	private double getExponent(double maxValue,double minValue) {
		return Math.floor(Math.log(maxValue - minValue)/Math.log(10.0));
	}

	private double getProportion(double maxFraction, double innerFraction, double scaleStep) {
		return (maxFraction - innerFraction) / scaleStep;
	}

	private double getMaxInnerValue(double scaleStep) {
		int maxStepMultiplier = getQuotientMax(_valuesRange.getMax(), scaleStep);
		return maxStepMultiplier*scaleStep;
	}

	private int getQuotientMin(double value, double scaleStep) {
		int quotient = (int)(value/scaleStep);
		// Truncation rounds positive values down, so +1 moves to the first multiple above min; an
		// exact multiple is skipped too. Negative values already truncate upward. Example: step 50
		// gives 150 for 130 and -100 for -130.
		return (value > 0) ? quotient + 1 : quotient;
	}

	private int getQuotientMax(double value, double scaleStep) {
		return (int)(value/scaleStep);
	}
	
	/**
	 * Counts how much labels can be drawn on the y-axis for the supposed scale.
	 * @return labelNumber number of labels
	 */
	private int getNumberOfLabelsForStep(double maxValue,double minValue,double scaleStep) {
		int maxStepMultiplier = (int)(maxValue/scaleStep);
		int minStepMultiplier = (int)(minValue/scaleStep);
		int labelNumber = maxStepMultiplier - minStepMultiplier;

		// Truncation toward zero on both sides of zero loses one multiple. Example: -130..130 with
		// step 50 gives 2 - (-2) = 4, plus one gives 5.
		if (minValue*maxValue < 0) {
			++labelNumber;
		}
		return labelNumber;
	}

	@Override
	public int getBarsZeroAxisCoord(VisibleDataSet dataSet, int visibleDataHeight) {
		return convertValueToYCoord(visibleDataHeight, 0);
	}

	@Override
	public boolean scaleRangeContainsZero() {
		// True only when zero lies strictly inside; a bound of exactly zero gives false.
		return _valuesRange.getMin()*_valuesRange.getMax() < 0;
	}

	@Override
	public double convertYCoordToValue(VisibleDataSet dataSet, int visibleDataHeight, int y) {
		 // Inverse of the range-based mapping, used in both modes; the border mapping's grid
		 // values are not consulted here.
		 return (getMinValueYCoord(visibleDataHeight) - y) / getYIncrement(visibleDataHeight) + _valuesRange.getMin();
	}

	@Override
	public double getLabelForPosition(int visibleDataHeight, int y) {
		// The data set is not used by this mapping, so null is passed.
		return convertYCoordToValue(null, visibleDataHeight, y);
	}


}
