/*
 * Builds a volume series that shadows a main dataset, copying each main bar's date, volume and
 * movement into single-value bars drawn as a histogram by default. The main dataset is kept in a
 * field and consulted for colours, format, date ranges and close orientation. synchronizeWithMain
 * rebuilds the whole series, while addNewBar and updateLastBar keep it in step as the main dataset
 * grows or its last bar changes.
 */
package com.sollaro.android.charting.chartengine.data;

import com.sollaro.android.charting.chartengine.treebuilder.node.Attributes;
import com.sollaro.android.charting.chartengine.util.DefaultColors;

import java.util.Date;

/**
 * Dataset to display volume data
 *
 */
public class VolumeDataSet extends VisibleDataSet {

	/**
	 * Main dataset every bar, colour fallback and date range here is read from; replaced on each
	 * synchronizeWithMain.
	 */
	private VisibleDataSet _mainDataSet;

	public VolumeDataSet(Attributes attribs, VisibleDataSet mainDataSet) {
		super(attribs, mainDataSet);
		_mainDataSet = mainDataSet;
		_barBasedXAxis = mainDataSet.barBasedXAxis();
		_kindOfValue = Chartable.VOLUME;
		// Setting the kind to VOLUME first means later getValue(_kindOfValue) calls on main bars
		// return volume rather than price.
		_dataVector = getDataSetVectorFor(_kindOfValue);
		_style = attribs.getKeyWordsCode("style", STYLE_HISTOGRAM, CHART_TYPES);
		_scaleType = _attribs.getKeyWordsCode("scaleType", SCALE_LINEAR, SCALE_TYPES);
		_showMinMax = false;
		initVolumeColors(attribs, mainDataSet);
	}
	
	/**
	 * Updates the data of this volume dataset to match the one containing
	 * the previous values of the main dataset.
	 * @param mainDataSet the main dataset
	 */
	public void synchronizeWithMain(VisibleDataSet mainDataSet){
		_mainDataSet = mainDataSet;
		// Clearing first makes the rebuild a full copy; a bar whose construction throws is
		// skipped, so this series can end up shorter than the main one.
		_dataVector.removeAllElements();
		for(int i=0;i<_mainDataSet.getDataVector().size();i++){
			Date curDate = _mainDataSet.getBarAtIndex(i).getDate();
			double value = _mainDataSet.getBarAtIndex(i).getValue(_kindOfValue);
			try {
				_dataVector.addElement(new SingleValueDataBar(curDate,value,_mainDataSet.getBarAtIndex(i).getMovement()));
			} catch (InvalidDataBarException e) {
			}
		}
		// Colours are looked up again because the main dataset, and so its colour fallbacks, may
		// have changed.
		initVolumeColors(_attribs, _mainDataSet);
	}
	
	protected void initVolumeColors(Attributes attribs, VisibleDataSet mainDataSet){
		DefaultColors colors = DefaultColors.getInstance();
		Attributes mainAttribs = mainDataSet.getAttributes();
		_color = attribs.getColor("color", _color);
		// get colors (bar, equal, rising or falling)
		// use main data set attribute if not specified explicitly
		_equalColor =  attribs.getColor("equalcolor", mainAttribs.getColor("equalcolor", colors.getColor("EQUAL_CLOSE_CANDLE_COLOR")));
		// Each colour falls back from this dataset's attribute to the main dataset's, then to the
		// engine default.
		_fallingColor =  attribs.getColor("fallingcolor", mainAttribs.getColor("fallingcolor", colors.getColor("FALLING_CLOSE_CANDLE_COLOR")));
		_risingColor =  attribs.getColor("risingcolor", mainAttribs.getColor("risingcolor", colors.getColor("RISING_CLOSE_CANDLE_COLOR")));
	}
	
	public void addNewBar() {
		SingleValueDataBar singleValueDataBar = null;
		Chartable chartable = _mainDataSet.getLastBar();
		Date date = chartable.getDate();
		double value = chartable.getValue(Chartable.VOLUME);
		try {
			// The movement is fixed as "Rising" here; updateLastBar later replaces it with the
			// main bar's movement.
			singleValueDataBar = new SingleValueDataBar(date, value, "Rising");
			_dataVector.add(singleValueDataBar);
			// Only reached when the bar was added, so a failed add leaves the visible window
			// unchanged.
			this.setVisibleEndBarIndex(this.getVisibleEndBarIndex()+1);
		} catch (Exception e) {
		}
	}
	
	public void updateLastBar() {
		// Indexes the main dataset by this series' last index, so both must hold the same number
		// of bars.
		Chartable chartable = _mainDataSet.getBarAtIndex(this.getTotalNrOfBars()-1);
		double newValue = chartable.getValue(Chartable.VOLUME);
		SingleValueDataBar singleValueDataBar = (SingleValueDataBar) _dataVector.lastElement();
		singleValueDataBar.setValue(newValue);
		singleValueDataBar.setMovement(chartable.getMovement());
	}

	protected void calcExtremes() {
		// Forcing the minimum to zero keeps bars rising from a baseline: volumes of 500 to 900
		// give a scale of 0 to 900.
		super.calcExtremes();
		// never start by anything else than 0
		_minValue = 0;
	}
	
	/**
	 * Returns the close orientation based on the main dataset
	 */
	protected int getCloseOrientation(int currentIndex) {
		return _mainDataSet.getCloseOrientation(currentIndex);
	}
	
	public VisibleDataSet getDataSetThisOneDependsOn() {
		return _mainDataSet;
	}
	
	public String getOnChartDescriptionString() {
		return "VOL";
	}
	
	public String getFormat() {
		// Falls back to the main dataset's format, and to null when neither sets one.
		return _attribs.getString("format", _mainDataSet.getAttributes().getString("format", null));
	}
	
	public String getMillionFormat() {
		return _attribs.getString("millionFormat", "M");
	}
	
	public String getThousandFormat() {
		return _attribs.getString("thousandFormat", "T");
	}

	public boolean isComparisonDataSet() {
		return false;
	}
	
	public boolean isMainDataSet(){
		return false;
	}
	
	public boolean isTrueVisibleDataSet(){
		return false;
	}
	
	public boolean isVolumeDataSet(){
		return true;
	}
	
	public DateRange getRequestedDateRange() {
		return DateRange.getDateRange(_attribs, _mainDataSet.getRequestedDateRange());
	}

	public DateRange getDateRange() {
		// A requested range on the main dataset wins over its computed range.
		if (_mainDataSet.getRequestedDateRange() != null) {
			return _mainDataSet.getRequestedDateRange();
		}		
		return _mainDataSet.getDateRange();
	}
}
