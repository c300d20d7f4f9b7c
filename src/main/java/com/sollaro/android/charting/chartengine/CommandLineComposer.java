/*
 * Builds a semicolon-separated chart command string from text pieces kept in instance fields. Each
 * setter rewrites one piece and often raises a flag saying whether that piece is used.
 * getWorkingCommand joins the pieces in a fixed order and passes the result, with the two height
 * percentages, to ChartElementsWeightCalculator. setMainDateRange writes the date range first and
 * then calls setPeriod, because setPeriod reads the stored date range part. getTemplateCommand and
 * applyTemplateCommand save a subset of the state as name:value pairs and replay it through the
 * same setters.
 */
package com.sollaro.android.charting.chartengine;

import com.sollaro.android.charting.Constants;
import com.sollaro.android.charting.chartingstudies.IndicatorUtil;
import com.sollaro.android.charting.comparisons.ComparisonUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Helper class for chart command line construction.
 */
public class CommandLineComposer {	
	
	public CommandLineComposer(){
		this("");
	}
	
	/**
	 * Field initializers run before this body, so every other part already holds its default when
	 * resetCommand clears the four flags.
	 */
	public CommandLineComposer(String initialCommand){
		this.initialCommand = initialCommand;
		resetCommand();
	}
	
	/**
	 * Only these four flags are cleared. The stored parts stay, and the scale, indicator and
	 * comparison flags are left as they are, so the next matching setter turns its part back on.
	 */
	public void resetCommand(){
		addPeriod 		= false;
		addDateRange 	= false;
		addChartStyle 	= false;
		addBackColor 	= false;
	}
	/**
	 * Replaces five settings in initialCommand, each scaled from the font size. Example with 20:
	 * mainFont size 16, horizontalAxisHeight 22, verticalAxisWidth 20, XAxisLabelsOffset
	 * round(0.4*20)=8, mainLineWidth 3. defaultFontSize is stored here and read by setSmallFonts
	 * and setWideVerticalAxis, which give 0 until this has run.
	 */
	public void setFontSize(float defaultFontSize){
		this.defaultFontSize = defaultFontSize;
		addToInitialCommand("mainFont", "mainFont:Arial,0," + Math.round(0.8f * defaultFontSize));
		addToInitialCommand("horizontalAxisHeight", "horizontalAxisHeight:" + Math.round(1.1f*defaultFontSize));
		addToInitialCommand("verticalAxisWidth", "verticalAxisWidth:" + Math.round(1.0f*defaultFontSize));
		
		// The offset factor depends on the band: below 20 uses 0.2, from 20 up to 40 uses 0.4, and
		// 40 or more uses 0.6 (for example, 50 gives 30).
		addToInitialCommand("XAxisLabelsOffset", "XAxisLabelsOffset:" + 
				(defaultFontSize < 20 ? 
						Math.round(0.2f * defaultFontSize)
						: defaultFontSize < 40 ?
								Math.round(0.4f * defaultFontSize)
								: Math.round(0.6f * defaultFontSize) ));
		// The threshold of 14 matches the one in setInitialCommand.
		if(defaultFontSize < 14) {
			addToInitialCommand("mainLineWidth", "mainLineWidth:1");
		}
		else{
			addToInitialCommand("mainLineWidth", "mainLineWidth:3");
		}
		fontSet = true;
	}
	
	
	/**
	 * Uses half the stored default size, so 20 gives a font size of 10.
	 */
	public void setSmallFonts(){
		addToInitialCommand("mainFont", "mainFont:Arial,0," + Math.round(0.5f * defaultFontSize));
	}
	
	/**
	 * A factor of 3.4 on the stored size, so 20 gives a width of 68.
	 */
	public void setWideVerticalAxis(){
		addToInitialCommand("verticalAxisWidth", "verticalAxisWidth:" + Math.round(3.4f*defaultFontSize));
	}
	
	/**
	 * Sets workingCommand font for the main text size text and scale size for elements.
	 * @param fontSize
	 * @param isSmallScreen 
	 * @param useWideVerticalAxis
	 */
	public void setInitialCommand(float fontSize, boolean isSmallScreen, boolean useWideVerticalAxis){

		// Rebuilds the string from scratch, which drops every earlier addToInitialCommand entry.
		// Unlike setFontSize, the offset factor is always 0.2, and defaultFontSize and fontSet are
		// left unchanged. Example with 20 on a small screen: font size 10, horizontal axis height
		// 22, vertical axis width 36, offset 4, line width 3.
		StringBuffer sb = new StringBuffer();
		sb.append(";mainFont:Arial,0,");
		int  mainFontSize = Math.round(0.8f * fontSize);
		sb.append(isSmallScreen ? Math.round(0.5f * fontSize): mainFontSize);
		
		sb.append(";horizontalAxisHeight:");
		sb.append(Math.round(1.1f*fontSize));
		
		sb.append(";verticalAxisWidth:");
		// A wide axis takes precedence over a small screen; otherwise the small-screen factor is
		// 1.8 and the normal factor is 1.0.
		float multiplier = useWideVerticalAxis ? 3.4f : isSmallScreen ? 1.8f :  1.0f;
		sb.append(Math.round(multiplier * fontSize));

		sb.append(";XAxisLabelsOffset:");
		sb.append(Math.round(0.2f * fontSize));
		
		if(fontSize < 14) {
			sb.append(";mainLineWidth:1; ");
		}
		else{
			sb.append(";mainLineWidth:3;");
		}
		initialCommand = sb.toString();
		
	}

	/**
	 * Every literal occurrence of commandPart, including one inside a longer name, is renamed to
	 * "xx", and the new entry is appended. Example: ";mainFont:Arial,0,16;" with "mainFont"
	 * becomes ";xx:Arial,0,16;;mainFont:Arial,0,10;".
	 */
	public void addToInitialCommand(String commandPart, String newValue){
		initialCommand = initialCommand.replace(commandPart, "xx"); //if the old initial command contains the part - will replace it
		initialCommand = initialCommand + ";" + newValue + ";"; //another call with the same command part will add another similar param in the string
	}

	/**
	 * Returns a working complete command built out of different command params.
	 * @return
	 */
	public String getWorkingCommand(){
		// The parts carry their own leading or trailing semicolons. Parts without a trailing one,
		// such as the scale and Sharpe parts, are still separated by the semicolon that starts the
		// next part.
		StringBuffer sb = new StringBuffer();
		sb.append(initialCommand);
		sb.append(symbolNameCommandPart);
		if(addPeriod)
			sb.append(periodCommandPart);
		if(addDateRange)
			sb.append(dateRangeCommandPart);
		if(addChartStyle)
			sb.append(chartStyleCommandPart);
		if(addBackColor)
			sb.append(chartBackColorPart);

		sb.append(volumeCommandPart);
		sb.append(gridCommandPart);
		
		sb.append(hAxisLabelsSettingsPart);
		sb.append(";errorText: Error;");
		sb.append(customAppendix);
		// The Sharpe ratio text is worked out again on every call from the current dateRange, not
		// cached.
		sb.append(createSharpeRatioCommandPart());
		
		if(addScaleType){
			sb.append(scaleTypeCommandPart);
		}
		if(addIndicator){
			sb.append(indicatorCommandPart);
		}
		if(addComparison){
			sb.append(comparisonCommandPart);
		}
		// Both percentages are -1 when never set, and the calculator's returned string, not sb
		// itself, is what callers receive.
		return ChartElementsWeightCalculator.calculateChartElementsWeight(sb.toString(), mainChartHightPercent, volumeChartHightPercent);
	}
	
	public void setMainChartHeightPercent(float in){
		
		// No adjustment happens until a main height has been set once, which is why the field
		// starts at -1.
		if(mainChartHightPercent > -1 ){ //if there was a height defined for mainchart and volume chart
			//we must calculate the volumeHeight in order to keep the proportion
			float diff = in - mainChartHightPercent ;
			// Volume is shown exactly when volumeCommandPart contains "true". Neither the initial
			// part nor the hidden part contains it.
			if(volumeChartHightPercent > -1 && volumeCommandPart.indexOf("true")>-1 ){//if there was a vol chart height defined and the volume is shown
				//deltaVol = (y/(x-y) * dx) / (1 + y/(x-y));
				//dx - for how much the main chart is increasing
				//x  -  old mainChartPercentage	
				//y -  old volPercentage
				float rest = 100 - mainChartHightPercent - volumeChartHightPercent;
				// The volume area keeps its ratio to the space left over. Example: main 60 and
				// volume 20 give rest 20 and W 1. A new main of 70 gives diff 10, deltaVol 5 and
				// volume 15, so 15 is left over and the ratio stays 1.
				float W = volumeChartHightPercent / rest;
				// When rest is zero or negative, the ratio cannot be used, so the volume area
				// absorbs the whole change in main height.
				float deltaVol = rest > 0 ? W  * (diff/(1 + W )) : diff;
				volumeChartHightPercent -= deltaVol;
			}
		}
		mainChartHightPercent = in;
	}

	/**
	 * Sets the value directly, without the proportional adjustment of the main height.
	 */
	public void setVolumeChartHeightPercent(float in){
		volumeChartHightPercent = in;
	}

	public void setSymbolName(String symbolName){
		// This part is always appended by getWorkingCommand and stays empty until a symbol is set.
		symbolNameCommandPart = ";main.symbol:" + symbolName + ";";
		symbol=symbolName;
	}
	
	public String getSymbol(){
		return symbol;
	}
	
	public void appendCustom(String data){
		// Data accumulates across calls, and no shown method clears it.
		customAppendix += data;
	}
	
	public void addChartBackColor(String htmlColor){
		// The colour text is inserted as given, with no checking.
		chartBackColorPart = ";backcolor:" + htmlColor + ";";
		addBackColor= true;
	}
	
	public void setLockedPeriod(String period){
		// A non-empty value overrides the automatic period in every setMainDateRange branch. The
		// empty string means unlocked.
		lockedPeriod = period;
	}
	
	public String getMainDateRange(){
		return dateRange;
	}
	/**
	 * Sets the main date range and picks a matching period and axis label settings,
	 * unless a period is locked.
	 * @param newDateRange
	 */	
	public void setMainDateRange(String newDateRange){
		// Each branch writes the date range part before calling setPeriod, so setPeriod can see
		// "1d". It then replaces the axis label settings as a whole.
		dateRange=newDateRange;
		if(newDateRange.equals("1d")){ 
			addDateRangeToCommand("1d");
			if(lockedPeriod.isEmpty()) setPeriod("intraday10");
			else setPeriod(lockedPeriod);
			 hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:EEE HH:mm;" +
			 		"horizontalAxis.h-axis.StartingLowerFormat:EEE HH:mm;horizontalAxis.h-axis.upperformat:HH:mm;" +
			 		"horizontalAxis.h-axis.lowerformat:HH:mm;" +
			 		"horizontalAxis.h-axis.period:intraday120;volumeline.upper-h-axis.period:intraday120;" +
			 		"verticalGridPeriod:intraday60;";
		}else if(newDateRange.equals("1w")){ 
			addDateRangeToCommand("1w");
			if(lockedPeriod.isEmpty()) setPeriod("intraday60");
			else setPeriod(lockedPeriod);
			 hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:EEE;" +
			 		"horizontalAxis.h-axis.StartingLowerFormat:EEE;" +
			 		"horizontalAxis.h-axis.upperformat:EEE;" +
			 		"horizontalAxis.h-axis.lowerformat:EEE;" +
			 		"horizontalAxis.h-axis.period:daily;volumeline.upper-h-axis.period:daily;" +
			 		"verticalGridPeriod:daily;";
		}else if(newDateRange.equals("1m")){
			addDateRangeToCommand("1m");
			if(lockedPeriod.isEmpty()) setPeriod("daily");
			else setPeriod(lockedPeriod);
			 hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:MMM;" +
			 		"horizontalAxis.h-axis.StartingLowerFormat:MMM;" +
			 		"horizontalAxis.h-axis.upperformat:dd;" +
			 		"horizontalAxis.h-axis.lowerformat:MMM;" +
			 		"horizontalAxis.h-axis.period:daily;" +
			 		"volumeline.upper-h-axis.period:daily;" +
			 		"verticalGridPeriod:monthly;";
		}else if(newDateRange.equals("3m")){
			addDateRangeToCommand("3m");
			if(lockedPeriod.isEmpty()) setPeriod("daily");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:#yy MMM;" +
					"horizontalAxis.h-axis.StartingLowerFormat:#yy MMM;" +
					"horizontalAxis.h-axis.upperformat:MMM;" +
					"horizontalAxis.h-axis.lowerformat:#yy MMM;" +
					"horizontalAxis.h-axis.period:monthly;" +
					"volumeline.upper-h-axis.period:monthly;" +
					"verticalGridPeriod:monthly;";
		}else if(newDateRange.equals("6m")){ 
			addDateRangeToCommand("6m");
			if(lockedPeriod.isEmpty()) setPeriod("weekly");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:#yy MMM;" +
					"horizontalAxis.h-axis.StartingLowerFormat:#yy MMM;" +
					"horizontalAxis.h-axis.upperformat:MMM;" +
					"horizontalAxis.h-axis.lowerformat:#yy MMM;" +
					"horizontalAxis.h-axis.period:monthly;volumeline.upper-h-axis.period:monthly;" +
					"verticalGridPeriod:monthly;";
		}else if(newDateRange.equals("ytd")){
			// For ytd the period is chosen from today's date unless one is locked.
			addDateRangeToCommand("ytd");
			String additionalPeriod="";
			if(lockedPeriod.isEmpty()){ 
				additionalPeriod = findPeriodAccorindToDate();
				setPeriod(additionalPeriod); 
			}
			
			else{ 
				setPeriod(lockedPeriod);
				 hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:#yy MMM;" +
						"horizontalAxis.h-axis.StartingLowerFormat:#yy MMM;" +
						"horizontalAxis.h-axis.upperformat:MMM;" +
						"horizontalAxis.h-axis.lowerformat:#yy MMM;horizontalAxis.h-axis.period:monthly;" +
						"volumeline.upper-h-axis.period:monthly;" +
						"verticalGridPeriod:monthly;";
			}
			// With a locked period, additionalPeriod stays empty, so the final else runs and
			// writes the same monthly labels again. A weekly result also lands in that else.
			if(additionalPeriod.equals("intraday10")){
				 hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:EEE HH:mm;" +
							"horizontalAxis.h-axis.StartingLowerFormat:EEE HH:mm;" +
							"horizontalAxis.h-axis.upperformat:HH:mm;" +
							"horizontalAxis.h-axis.lowerformat:HH:mm;" +
							"horizontalAxis.h-axis.period:intraday120;" +
							"volumeline.upper-h-axis.period:intraday120;" +
							"verticalGridPeriod:intraday60;";
			}else if(additionalPeriod.equals("intraday60")){
				 hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:EEE;" +
							"horizontalAxis.h-axis.StartingLowerFormat:EEE;" +
							"horizontalAxis.h-axis.upperformat:EEE;"+
							"horizontalAxis.h-axis.lowerformat:EEE;" +
							"horizontalAxis.h-axis.period:daily;" +
							"volumeline.upper-h-axis.period:daily;" +
							"verticalGridPeriod:daily;";
			}else if(additionalPeriod.equals("daily")){ 
				hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:#yy MMM;" +
						"horizontalAxis.h-axis.StartingLowerFormat:#yy MMM;" +
						"horizontalAxis.h-axis.upperformat:MMM;" +
						"horizontalAxis.h-axis.lowerformat:#yy MMM;horizontalAxis.h-axis.period:monthly;" +
						"volumeline.upper-h-axis.period:monthly;" +
						"verticalGridPeriod:monthly;";
			}else{ 
				hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:#yy MMM;" +
						"horizontalAxis.h-axis.StartingLowerFormat:#yy MMM;" +
						"horizontalAxis.h-axis.upperformat:MMM;" +
						"horizontalAxis.h-axis.lowerformat:#yy MMM;" +
						"horizontalAxis.h-axis.period:monthly;" +
						"volumeline.upper-h-axis.period:monthly;" +
						"verticalGridPeriod:monthly;";
			}
		}else if(newDateRange.equals("1y")){ 
			addDateRangeToCommand("1y");
			if(lockedPeriod.isEmpty()) setPeriod("weekly");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:#yy MMM;" +
					"horizontalAxis.h-axis.StartingLowerFormat:#yy MMM;" +
					"horizontalAxis.h-axis.upperformat:MMM;" +
					"horizontalAxis.h-axis.lowerformat:#yy MMM;" +
					"horizontalAxis.h-axis.period:monthly;" +
					"volumeline.upper-h-axis.period:monthly;" +
					"verticalGridPeriod:monthly;";
		}else if(newDateRange.equals("3y")){ 
			addDateRangeToCommand("3y");
			if(lockedPeriod.isEmpty()) setPeriod("monthly");
			else setPeriod(lockedPeriod);
			
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.startingupperformat:yyyy;" +
					"horizontalAxis.h-axis.StartingLowerFormat:yyyy;" +
					"horizontalAxis.h-axis.upperformat:yyyy;" +
					"horizontalAxis.h-axis.lowerformat:yyyy;horizontalAxis.h-axis.period:yearly;" +
					"volumeline.upper-h-axis.period:monthly;" +
					"verticalGridPeriod:yearly;";
		}else if(newDateRange.equals("5y")){ 
			addDateRangeToCommand("5y");
			if(lockedPeriod.isEmpty()) setPeriod("monthly");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.startingupperformat:yyyy;" +
					"horizontalAxis.h-axis.StartingLowerFormat:yyyy;" +
					"horizontalAxis.h-axis.upperformat:yyyy;" +
					"horizontalAxis.h-axis.lowerformat:yyyy;" +
					"horizontalAxis.h-axis.period:yearly;" +
					"volumeline.upper-h-axis.period:yearly;" +
					"verticalGridPeriod:yearly;";
		}else if(newDateRange.equals("10y")){ 
			addDateRangeToCommand("10y");
			if(lockedPeriod.isEmpty()) setPeriod("monthly");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.startingupperformat:yyyy;" +
					"horizontalAxis.h-axis.StartingLowerFormat:yyyy;" +
					"horizontalAxis.h-axis.upperformat:yyyy;" +
					"horizontalAxis.h-axis.lowerformat:yyyy;" +
					"horizontalAxis.h-axis.period:yearly;" +
					"volumeline.upper-h-axis.period:yearly;" +
					"verticalGridPeriod:yearly;";
		}else if(newDateRange.equals("20y")){ 
			addDateRangeToCommand("20y");
			if(lockedPeriod.isEmpty()) setPeriod("monthly");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.startingupperformat:yyyy;" +
					"horizontalAxis.h-axis.StartingLowerFormat:yyyy;" +
					"horizontalAxis.h-axis.upperformat:yyyy;" +
					"horizontalAxis.h-axis.lowerformat:yyyy;" +
					"horizontalAxis.h-axis.period:yearly;" +
					"volumeline.upper-h-axis.period:yearly;" +
					"verticalGridPeriod:yearly;";
		}else if(newDateRange.equals("30y")){ 
			addDateRangeToCommand("30y");
			if(lockedPeriod.isEmpty()) setPeriod("monthly");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.startingupperformat:yyyy;" +
					"horizontalAxis.h-axis.StartingLowerFormat:yyyy;" +
					"horizontalAxis.h-axis.upperformat:yyyy;" +
					"horizontalAxis.h-axis.lowerformat:yyyy;" +
					"horizontalAxis.h-axis.period:yearly;" +
					"volumeline.upper-h-axis.period:yearly;" +
					"verticalGridPeriod:yearly;";
		}else if(newDateRange.equals("max")){ 
			// The engine receives 2000y, while dateRange keeps "max", so the Sharpe lookup and the
			// template both use "max".
			addDateRangeToCommand("2000y");
			if(lockedPeriod.isEmpty()) setPeriod("yearly");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.startingupperformat:yyyy;" +
					"horizontalAxis.h-axis.StartingLowerFormat:yyyy;" +
					"horizontalAxis.h-axis.upperformat:yyyy;"+
					"horizontalAxis.h-axis.lowerformat:yyyy;" +
					"horizontalAxis.h-axis.period:yearly;" +
					"volumeline.upper-h-axis.period:yearly;" +
					"verticalGridPeriod:yearly;";
		}else{
			// Any other string is passed to the engine unchanged and defaults to intraday5, which
			// also gets RelativeToLastTradingDay from setPeriod.
			addDateRangeToCommand(newDateRange);
			if(lockedPeriod.isEmpty()) setPeriod("intraday5");
			else setPeriod(lockedPeriod);
			hAxisLabelsSettingsPart = "horizontalAxis.h-axis.StartingUpperFormat:EEE HH:mm;" +
					"horizontalAxis.h-axis.StartingLowerFormat:EEE HH:mm;" +
					"horizontalAxis.h-axis.upperformat:HH:mm;" +
					"horizontalAxis.h-axis.lowerformat:HH:mm;" +
					"horizontalAxis.h-axis.period:intraday120;" +
					"volumeline.upper-h-axis.period:intraday120;" +
					"verticalGridPeriod:intraday60;";	
		}
	}
	
	private void addDateRangeToCommand(String dR){
		dateRangeCommandPart = ";main.daterange:" + dR + ";";
		addDateRange = true;
	}

	/**
	 * Reads the device's current date in the default time zone. Jan 2 gives intraday10, Jan 5
	 * gives intraday60, Jan 15 or March gives daily, and July onward gives weekly.
	 */
	private String findPeriodAccorindToDate() {
		String newPeriod="weekly";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd");
			SimpleDateFormat	mdf = new SimpleDateFormat("MM");
			Date now = new Date();
			// A parse failure keeps the initial weekly value.
			int day = Integer.parseInt(sdf.format(now));
			int month = Integer.parseInt(mdf.format(now));
			if(month == 1)
				if(day < 3) newPeriod="intraday10";
				else if(day < 10) newPeriod="intraday60";
				else newPeriod="daily";
			else if(month < 7) newPeriod="daily";
			else newPeriod="weekly";
			
		} catch (Exception e) {
			//falls back to weekly
		}
		return newPeriod;
	}
	
	/**
	 * Sets the new indicators command part
	 * @param indicators
	 */
	public void setIndicator(String indicators){
		indicatorCommandPart = indicators;
		// Only an empty string turns the part off; any other text is appended as is.
		if(indicators.equals("")) addIndicator = false;
		else addIndicator = true;
	}
	
	/**
	 * Sets the new comparisons command part
	 * @param comparisons
	 */
	public void setComparison(String comparisons){
		comparisonCommandPart = comparisons;
		if(comparisons.equals("")) addComparison = false;
		else addComparison = true;
	}
	
	/**
	 * Returns the current comparisons command part
	 * @return
	 */
	public String getComparisonCommandPart(){
		return comparisonCommandPart;
	}
	
	public void setChartStyle(String newStyle){
		chartStyle = newStyle;
		// The style is applied to both the main series and the comparison series.
		chartStyleCommandPart = ";main.style:" + newStyle + "; comparison.style:" + newStyle + ";";
		
		// The match is case-insensitive, so "Mountain" also adds the gradient.
		if(newStyle.equalsIgnoreCase("mountain"))
			chartStyleCommandPart += "chart.gradient:true;";
		addChartStyle = true;
	}
	
	public void setPeriod(String newPeriod){
		period=newPeriod;
		periodCommandPart = ";main.period:" + newPeriod + ";";
		
		// The relative flag comes from the period itself or from a 1d range already written.
		// During template replay, dateRange comes before period, so the check still finds a 1d
		// range.
		if(newPeriod.equals("intraday5") || dateRangeCommandPart.equals(";main.daterange:1d;") ){
			periodCommandPart += ";main.RelativeToLastTradingDay:true;";
		}
		addPeriod = true;
	}
	
	public void switchVolume(){
		if(showVolume){
			// showVolume starts false, so the first toggle shows the volume.
			volumeCommandPart = ";volume.show:false;volumeline.show:false;";
		}
		else {
			volumeCommandPart = ";volume.show:true;volumeline.show:true;";
		}
		showVolume = !showVolume;
	}
	
	public void showVolume(boolean on){
		showVolume = on;
		if(showVolume){
			volumeCommandPart = ";volume.show:true;volumeline.show:true;";
		}
		else {
			volumeCommandPart = ";volume.show:false;volumeline.show:false;";
		}
	}
	/**
	 * Switches the vertical and horizontal grid on and off
	 */
	public void switchGrid(){
		if(showGrid){
			// Once a grid method runs, the initial ";showGrid:true;" part is replaced by these
			// tab-separated vertical and horizontal keys.
			gridCommandPart = ";showVerticalGrid:false;\tshowHorizontalGrid:false;";
			showGrid = false;
		}
		else {
			gridCommandPart =";showVerticalGrid:true;\tshowHorizontalGrid:true;";
			showGrid = true;
		}
	}
	
	/**
	 * Switches the vertical and horizontal grid on and off
	 */
	public void showGrid(boolean on){
		showGrid = on;
		if(showGrid){
			gridCommandPart =";showVerticalGrid:true;\tshowHorizontalGrid:true;";
		}
		else {
			gridCommandPart = ";showVerticalGrid:false;\tshowHorizontalGrid:false;";
		}
	}
	
	public void setSharpeRatio(Hashtable<String, String> data){
		// The table is kept by reference, so later changes by the caller show in the next working
		// command.
		sharpeRatio=data;
	}
	
	private String createSharpeRatioCommandPart(){
		String result = "";
		try{
			// Keyed by the current date range string. A missing key or an empty value gives an empty
			// string, and so does a null table, because the exception is caught.
			if(sharpeRatio.containsKey(this.dateRange)){
				String val = sharpeRatio.get(this.dateRange);
				if(val.length() > 0)
					result=";sharpeRatio.text:Sharpe ratio " + val;
			}
		}catch(Exception ex){
			//will return empty string
		}
		return result;
	}
	
	/**
	 * relativeScale is not changed here; setValueScale clears it before delegating.
	 */
	public void setLinearScale(){
		scaleType = Constants.SCALE_TYPE_LINEAR;
		scaleTypeCommandPart = ";main.ScaleType:linear";
		addScaleType =true;
	}

	public void setLogScale(){
		scaleType = Constants.SCALE_TYPE_LOG;
		scaleTypeCommandPart = ";main.ScaleType:logarithmic";
		relativeScale=false;
		addScaleType =true;
	}
	
	/**
	 *Used as a template command part
	 */
	public void setValueScale(){
		relativeScale=false;
		setLinearScale();
	}
	
	public void setRelativeScale(){
		scaleType = Constants.SCALE_TYPE_RELATIVE;
		scaleTypeCommandPart = ";main.ScaleType:relative";
		relativeScale=true;
		addScaleType =true;
	}
	
	public boolean isScaleRelative(){
		return relativeScale;
	}
	
	public boolean isScaleLogarythmic(){
		// The answer comes from the command part text, not from scaleType, so it is false until a
		// scale setter has run.
		if(scaleTypeCommandPart.contains("logarithmic"))
			return true;
		return false;
	}
	
	public String getTemplateCommand(){
		StringBuffer command = new StringBuffer();
		command.append("dateRange:" + dateRange).append(";");
		command.append("period:" + period).append(";");
		command.append("chartStyle:"+ chartStyle).append(";");
		command.append("showVolume:"+ showVolume).append(";");
		command.append("showGrid:"+ showGrid).append(";");
		command.append("scaleType:"+ scaleType).append(";");
		// URL encoding turns any ';' and ':' in these parts into escapes, so applyTemplateCommand
		// can split the string safely.
		command.append("indicator:"+ URLEncoder.encode(indicatorCommandPart)).append(";");
		command.append("comparison:"+ URLEncoder.encode(comparisonCommandPart)).append(";");
		return command.toString();
	}
	
	/**
	 * Pairs are applied in the order written, so the period after dateRange overrides the period
	 * that dateRange picked automatically.
	 */
	public void applyTemplateCommand(String command){
		StringTokenizer st = new StringTokenizer(command, ";");
		while(st.hasMoreTokens()){	
			String currentPair = st.nextToken();
			StringTokenizer paramsTokenizer = new StringTokenizer(currentPair, ":");
			String paramName="";
			String paramValue="";
			
			// StringTokenizer skips empty tokens, so "name:" gives only a name with an empty
			// value. A pair with more than two ':'-separated pieces keeps an empty name and
			// matches nothing.
			if(paramsTokenizer.countTokens()==2){
				paramName = paramsTokenizer.nextToken().trim();
				paramValue = paramsTokenizer.nextToken().trim();
			}else if(paramsTokenizer.countTokens()==1){
				paramName = paramsTokenizer.nextToken().trim();
			}
			if(paramName.equals("dateRange")){
				// The placeholder value leaves the current date range untouched.
				if(!paramValue.equals("__DATE_RANGE_PLACEHOLDER__")){
					this.setMainDateRange(paramValue);
				}
			}else if(paramName.equals("period")){
				this.setPeriod(paramValue);
			}else if(paramName.equals("chartStyle")){
				this.setChartStyle(paramValue);
			}else if(paramName.equals("showVolume")){
				// Any value other than exactly "true" turns volume off; the same applies to the
				// grid below.
				boolean showVolumeValue = paramValue.equals("true");
				this.showVolume(showVolumeValue);
			}else if(paramName.equals("showGrid")){
				boolean showGridValue = paramValue.equals("true");
				this.showGrid(showGridValue);
			}else if(paramName.equals("scaleType")){
				if(paramValue.equals(Constants.SCALE_TYPE_LINEAR)){
					this.setLinearScale();
				}else if(paramValue.equals(Constants.SCALE_TYPE_LOG)){
					this.setLogScale();
				}else{
					this.setRelativeScale();
				}
			}else if(paramName.equals("indicator")){
				String param = URLDecoder.decode(paramValue);
				// The decoded indicator string also rebuilds the indicator state held by the
				// IndicatorUtil singleton before being stored here.
				IndicatorUtil.getInstance().buildIndicatorsFromString(param);
				this.setIndicator(param);
			}else if(paramName.equals("comparison")){
				String param = URLDecoder.decode(paramValue);
				ComparisonUtil.getInstance().getComparisonCommand();
				this.setComparison(param);
			}
		}
	}
	
	/**
	 * Stays 0 until setFontSize runs.
	 */
	private float defaultFontSize;
	
	private String initialCommand="";
	private String chartStyleCommandPart="";
	private String symbolNameCommandPart="";
	private String comparisonCommandPart="";
	public boolean fontSet=false;
	/**
	 * -1 means "never set" for both heights.
	 */
	private float mainChartHightPercent=-1;
	private float volumeChartHightPercent=-1;
	
	private String customAppendix = "";
	private boolean addBackColor = false;
	private String chartBackColorPart = "";
	private String indicatorCommandPart="";
	private boolean addIndicator=false;
	/**
	 * Empty means no period is locked.
	 */
	private String lockedPeriod = "";
	private boolean addComparison=false;
	private boolean addChartStyle = false;
	private boolean addDateRange = false;
	private boolean addPeriod = false;
	public String chartStyle;
	public String period;
	/**
	 * Used as the Sharpe lookup key and written to templates; it can hold "max" while the command
	 * uses 2000y.
	 */
	private String dateRange = "";
	private String dateRangeCommandPart="";
	private String periodCommandPart="";
	private String hAxisLabelsSettingsPart="";
	/**
	 * The initial volume and grid parts use different keys from those written by the volume and
	 * grid setters.
	 */
	private String volumeCommandPart=";showVolume:false;";
	public boolean showVolume=false;
	public boolean showGrid = true;
	private String gridCommandPart=";showGrid:true;";
	/**
	 * Null until setSharpeRatio is called.
	 */
	private Hashtable<String, String> sharpeRatio;
	public boolean addScaleType = false;
	public String scaleType = Constants.SCALE_TYPE_LINEAR;
	private String scaleTypeCommandPart = "";
	private String symbol;
	private boolean relativeScale=false;
}
