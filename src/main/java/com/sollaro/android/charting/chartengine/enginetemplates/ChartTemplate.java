/*
 * Builds the text of a chart layout definition as one string, one appended line at a time, for a
 * chart engine to read. getTemplate replaces the inherited stringBuffer with a new one, appends
 * every line through the inherited appendToStringBuffer and returns the result. The text first
 * declares three reusable blocks between @def and @end markers, then the main, volume_data and
 * data sources, then named settings, and finally the nested bracketed layout of price pane, volume
 * line, volume pane and time axis. Layout entries pull settings and sources by name in the &name
 * form, so both sides of a reference must be renamed together.
 */
package com.sollaro.android.charting.chartengine.enginetemplates;

public class ChartTemplate extends Template {

	/**
	 * Returns the whole template; no part of the content depends on arguments or fields, so every
	 * call produces the same text.
	 */
	@Override
	public String getTemplate() {

		// A new buffer on each call keeps a second call from returning the template twice over,
		// since the appends below write into this field.
		stringBuffer = new StringBuffer();

		// Reusable indicator pane: %arg0 is used both as the indicator and as its title name and
		// %arg1 as its colour, so an expansion must supply at least two values. It holds a data
		// block, a title block, an across row that sets an overlay of grids and chart beside a
		// value axis, and its own horizontalAxis block.
		appendToStringBuffer("@def newIndicatorArea");
		appendToStringBuffer("[");
		appendToStringBuffer("	data:{");
		appendToStringBuffer("		indicator:%arg0");
		appendToStringBuffer("		nameForTitle:%arg0");
		appendToStringBuffer("		color: %arg1");
		// The &names in this block (main, mainLineWidth, and indicatorweight just below) are keys
		// defined further down at top level, so moving or renaming those keys affects every
		// expansion of this block.
		appendToStringBuffer("		source: &main");
		appendToStringBuffer("		Required:false");
		appendToStringBuffer("		style: line");
		appendToStringBuffer("	LineWidth:&mainLineWidth");
		appendToStringBuffer("	}");
		// The pane's share comes from indicatorweight, 25% by default, so all indicator panes
		// change size together when that one setting changes.
		appendToStringBuffer("	weight:&indicatorweight");
		appendToStringBuffer("	type: container");
		appendToStringBuffer("	[");
		appendToStringBuffer("		weight:10");
		appendToStringBuffer("		type:title");
		appendToStringBuffer("		template: $s");
		appendToStringBuffer("		source: &data");
		appendToStringBuffer("		font: &mainFont");
		appendToStringBuffer("  ]");
		appendToStringBuffer("	[");
		appendToStringBuffer("		across");
		appendToStringBuffer("		type: container");
		appendToStringBuffer("		[");
		appendToStringBuffer("			overlay");
		appendToStringBuffer("			type: container");
		appendToStringBuffer("			[");
		// Both grids can be switched off through the shared showVerticalGrid and
		// showHorizontalGrid settings, which also control the grids of the price and volume panes.
		appendToStringBuffer("				show:&showVerticalGrid");
		appendToStringBuffer("				type: v-grid");
		appendToStringBuffer("				source: &data");
		appendToStringBuffer("				period: &verticalGridPeriod");
		appendToStringBuffer("				color: &verticalGridColor");
		appendToStringBuffer("				style:line");
		appendToStringBuffer("			]");
		appendToStringBuffer("			[");
		appendToStringBuffer("				show:&showHorizontalGrid");
		appendToStringBuffer("				type: h-grid");
		appendToStringBuffer("				source: &data");
		appendToStringBuffer("				color: &horizontalGridColor");
		appendToStringBuffer("			]");
		appendToStringBuffer("			[ ");
		appendToStringBuffer("				type: chart");
		appendToStringBuffer("				source: &data");
		appendToStringBuffer("				antialiasing: true");
		appendToStringBuffer("				rightmargin: 2");
		appendToStringBuffer("			]");
		appendToStringBuffer("		]");
		appendToStringBuffer("		[");
		// Same width setting as the price and volume value axes, so the chart columns of all panes
		// stay the same width.
		appendToStringBuffer("			weight: &verticalAxisWidth");
		appendToStringBuffer("			dynamicWeight: &generalDynamicWeight");
		appendToStringBuffer("			type: v-axis");
		appendToStringBuffer("			source: &data");
		appendToStringBuffer("			labelsalignment: left");
		appendToStringBuffer("			font: &mainFont");
		appendToStringBuffer("			LabelsAlignment:left  ");
		appendToStringBuffer("			DrawLine:false");
		appendToStringBuffer("			ValuesColor:&labelsColor ");
		appendToStringBuffer("			axiscolor:&allAxisColor  ");
		appendToStringBuffer("		]");
		appendToStringBuffer("	]");
		// The indicator pane's time axis has weight 0, where the main horizontalAxis uses
		// horizontalAxisHeight (30); the empty block after it takes verticalAxisWidth, matching
		// the value axis column above.
		appendToStringBuffer("horizontalAxis:[  ");
		appendToStringBuffer("	across");
		appendToStringBuffer("	weight:0");
		appendToStringBuffer("	h-axis:[  ");
		appendToStringBuffer("		type:h-axis");
		appendToStringBuffer("		upperFont:&mainFont");
		appendToStringBuffer("		lowerFont:&mainFont  ");
		appendToStringBuffer("		source:&data  ");
		appendToStringBuffer("		axiscolor:&allAxisColor  ");
		appendToStringBuffer("		uppercolor:&labelsColor  ");
		appendToStringBuffer("		lowercolor:&labelsColor  ");
		appendToStringBuffer("		LabelYOffset:&XAxisLabelsOffset ");
		appendToStringBuffer("		DrawDashes:true");
		appendToStringBuffer("		DashLength:3");
		appendToStringBuffer("		OmitFirstLabelIfSecondDoNotFit:true");
		appendToStringBuffer("		rightmargin: 2");
		appendToStringBuffer("	]  ");
		appendToStringBuffer("	[  ");
		appendToStringBuffer("		weight: &verticalAxisWidth");
		appendToStringBuffer("	]  ");
		appendToStringBuffer("]  ");
		appendToStringBuffer("@end newIndicatorArea");

		// Carries the same data fields as the newIndicatorArea data block plus the Ichimoku cloud
		// flag, but has no bracketed layout, so it defines a series and no pane of its own; it
		// takes %arg0 and %arg1 in the same roles.
		appendToStringBuffer("@def addIndicator");
		appendToStringBuffer("{");
		appendToStringBuffer(" indicator:%arg0");
		appendToStringBuffer(" color: %arg1");
		appendToStringBuffer(" source: &main");
		appendToStringBuffer("	LineWidth:&mainLineWidth");
		appendToStringBuffer(" style: line");
		appendToStringBuffer(" IchimokuCloudDrawAsStroke:false");
		appendToStringBuffer("}");
		appendToStringBuffer("@end addIndicator");

		// Comparison series read against &main: %arg0 is the symbol, %arg1 the title name and
		// %arg2 the colour, so an expansion needs three values; MaxBars matches the 25000 of main.
		appendToStringBuffer("@def addComparison");
		appendToStringBuffer("{");
		appendToStringBuffer("CompareWith:&main");
		appendToStringBuffer("symbol:%arg0");
		appendToStringBuffer("namefortitle:%arg1");
		appendToStringBuffer("color:%arg2");
		appendToStringBuffer("overrideCache:true");
		appendToStringBuffer("ExtendLineChart:true");
		appendToStringBuffer("MaxBars:25000");
		appendToStringBuffer("}");
		appendToStringBuffer("@end addComparison");

		// Primary series. Its line colour and width come from the named settings below, while the
		// edge, rising, falling, equal and transparent colours are fixed literals here.
		appendToStringBuffer("main:");
		appendToStringBuffer("{  ");
		appendToStringBuffer("	color:&lineColor ");
		appendToStringBuffer("	edgecolor:#ffffff  ");
		appendToStringBuffer("	style:line");
		appendToStringBuffer("	LineWidth:&mainLineWidth");
		appendToStringBuffer("	MinGridSpacing:50");
		appendToStringBuffer("	internaltopmargin:20");
		appendToStringBuffer("	internalbottommargin:20");
		appendToStringBuffer("	FallingColor:#dd0000");
		appendToStringBuffer("	RisingColor:#22ff22");
		appendToStringBuffer("	EqualColor:#99bbff");
		appendToStringBuffer("	CandleType:PreviousCloseDepended");
		appendToStringBuffer("	BarsColorDependsOnOpenClose:false");
		appendToStringBuffer("	TransparentColor:#00ffffff");
		appendToStringBuffer("	ExtendLineChart:false");
		appendToStringBuffer("	MaxBars:25000");
		appendToStringBuffer("	showOnTitle:false");
		// A bare flag with no value, written the same way as across and overlay in the layout
		// blocks.
		appendToStringBuffer("	RelativeToLastTradingDay");
		appendToStringBuffer("	overrideCache:true");
		appendToStringBuffer("	adjust:false");
		appendToStringBuffer("	Antialiasing:false");
		appendToStringBuffer("}  ");
		// volume_data is derived from main through volumeOf, and data wraps main as mainData; most
		// layout blocks read &data, and only the volume pane reads &volume_data.
		appendToStringBuffer("		volume_data: ");
		appendToStringBuffer("		{");
		appendToStringBuffer("			volumeOf:&main");
		appendToStringBuffer("			BarsColorDependsOnOpenClose:false");
		appendToStringBuffer("		}		");
		appendToStringBuffer("data:");
		appendToStringBuffer("{  ");
		appendToStringBuffer("   	 mainData:&main");
		appendToStringBuffer("}  ");

		// Named settings referenced elsewhere as &name. For example, verticalAxisWidth 10 sizes
		// the value axes of the indicator, price and volume panes and the spacer blocks beside the
		// indicator axis, volumeline axis and main time axis.
		appendToStringBuffer("verticalAxisWidth:10");
		appendToStringBuffer("horizontalAxisHeight:30");
		appendToStringBuffer("mainFont:Arial,2,20");
		appendToStringBuffer("backcolor: #000000");
		appendToStringBuffer("showVolume:false");
		appendToStringBuffer("showVerticalGrid:true");
		appendToStringBuffer("showHorizontalGrid:true");
		appendToStringBuffer("horizontalGridColor:#666666");
		appendToStringBuffer("verticalGridColor:#666666");
		appendToStringBuffer("verticalGridPeriod:monthly");
		appendToStringBuffer("mainLineWidth:2 ");
		appendToStringBuffer("errorText:No Data ");
		appendToStringBuffer("errorTextColor:#ADADAD ");
		appendToStringBuffer("errorTextFont:Arial,2,50");
		appendToStringBuffer("XAxisLabelsOffset:0");
		appendToStringBuffer("generalDynamicWeight:true");
		appendToStringBuffer("lineColor:#ffffff");
		appendToStringBuffer("labelsColor:#ffffff");
		appendToStringBuffer("allAxisColor:#ffffff");
		appendToStringBuffer("mountainBottomColor:#0057a9d5");
		appendToStringBuffer("mountainTopColor:#ff57a9d5");
		// Pane shares: mainweight 100% for the price pane, and volumeweight and indicatorweight
		// 25% each for the volume pane and for every newIndicatorArea expansion.
		appendToStringBuffer("mainweight:100%");
		appendToStringBuffer("volumeweight:25%");
		appendToStringBuffer("indicatorweight:25%");

		// Price pane: an across row whose first cell overlays a dashed vertical grid, a horizontal
		// grid, the chart, a top-left title and a bottom-right sharpeRatio label, and whose second
		// cell is the value axis.
		appendToStringBuffer("[  ");
		appendToStringBuffer("	weight:&mainweight");
		appendToStringBuffer("	across");
		appendToStringBuffer("	[  ");
		appendToStringBuffer("		overlay");
		appendToStringBuffer("		[  ");
		appendToStringBuffer("			show:&showVerticalGrid");
		appendToStringBuffer("			type:v-grid");
		appendToStringBuffer("			color:&verticalGridColor");
		// Unlike the indicator pane's vertical grid, which uses style line, this grid is dashed,
		// with dash and gap sizes of 2.
		appendToStringBuffer("			Style:dash");
		appendToStringBuffer("			DashSize:2");
		appendToStringBuffer("			gapSize:2");
		appendToStringBuffer("			source:&data");
		appendToStringBuffer("			period:&verticalGridPeriod");
		appendToStringBuffer("		]  ");
		appendToStringBuffer("		[  ");
		appendToStringBuffer("			show:&showHorizontalGrid");
		appendToStringBuffer("			type:h-grid");
		appendToStringBuffer("			color:&horizontalGridColor");
		appendToStringBuffer("			source:&data");
		appendToStringBuffer("		]  ");
		appendToStringBuffer("		chart:[  ");
		appendToStringBuffer("			type:chart");
		appendToStringBuffer("			source:&data");
		appendToStringBuffer("			gradient:false");
		appendToStringBuffer("			gradbotcolor:&mountainBottomColor");
		appendToStringBuffer("			gradtopcolor:&mountainTopColor");
		appendToStringBuffer("			rightmargin: 2");
		appendToStringBuffer("		]   ");
		// The title is placed by its left and top margins of 20 and 30 with left and top
		// alignment, so it sits over the chart area and needs no row of its own.
		appendToStringBuffer("[");
		appendToStringBuffer("		type:title");
		appendToStringBuffer("		leftmargin:20");
		appendToStringBuffer("		topmargin:30");
		appendToStringBuffer("		Align:left");
		appendToStringBuffer("		VAlign:top");
		appendToStringBuffer("		template:$s");
		appendToStringBuffer("		source: &data");
		appendToStringBuffer("		font: &mainFont");
		appendToStringBuffer("  ]");
		// Unlike the title above, which uses template $s with source &data and the shared font,
		// this named title has literal text, its own font and a fixed colour.
		appendToStringBuffer("sharpeRatio:[");
		appendToStringBuffer("	type:title");
		appendToStringBuffer("	rightmargin:12");
		appendToStringBuffer("	BottomMargin:12");
		appendToStringBuffer("	Align:right");
		appendToStringBuffer("	VAlign:bottom");
		appendToStringBuffer("	font: Arial,2,40");
		appendToStringBuffer("	text:no_text");
		appendToStringBuffer("	color:#7cdcd8");
		appendToStringBuffer("]");
		appendToStringBuffer("	]  ");
		// Reads &data like the chart beside it, so the axis scale follows the same series as the
		// plotted line.
		appendToStringBuffer("	vertical-axis:[  ");
		appendToStringBuffer("		weight: &verticalAxisWidth");
		appendToStringBuffer("		dynamicWeight: &generalDynamicWeight");
		appendToStringBuffer("		type:v-axis  ");
		appendToStringBuffer("		Font:&mainFont ");
		appendToStringBuffer("		LabelsAlignment:left  ");
		appendToStringBuffer("		ValuesColor:&labelsColor ");
		appendToStringBuffer("		axiscolor:&allAxisColor  ");
		appendToStringBuffer("		LineLength:1  ");
		appendToStringBuffer("		ExtraPixelsTop:5  ");
		appendToStringBuffer("		ExtraPixelsBottom:5  ");
		appendToStringBuffer("		DrawLine:false");
		appendToStringBuffer("		source:&data");
		appendToStringBuffer("	]  ");
		appendToStringBuffer("]  ");
		// Hidden strip of weight 3 whose h-axis draws dashes but not labels; its label colours are
		// literals rather than &labelsColor.
		appendToStringBuffer("volumeline:[");
		appendToStringBuffer("	show:false");
		appendToStringBuffer("	across");
		appendToStringBuffer("	weight:3");
		appendToStringBuffer("	upper-h-axis:[  ");
		appendToStringBuffer("		type:h-axis");
		appendToStringBuffer("		upperFont:&mainFont");
		appendToStringBuffer("		lowerFont:&mainFont  ");
		appendToStringBuffer("		source:&data  ");
		appendToStringBuffer("		axiscolor:&allAxisColor  ");
		appendToStringBuffer("		uppercolor:#ffffff  ");
		appendToStringBuffer("		lowercolor:#ffffff  ");
		appendToStringBuffer("		DrawDashes:true");
		appendToStringBuffer("		DrawLabels:false");
		appendToStringBuffer("		DashLength:3");
		appendToStringBuffer("		OmitFirstLabelIfSecondDoNotFit:true");
		appendToStringBuffer("		rightmargin: 2");
		appendToStringBuffer("	]  ");
		appendToStringBuffer("	[  ");
		appendToStringBuffer("		weight: &verticalAxisWidth");
		appendToStringBuffer("	]  ");
		appendToStringBuffer("]  ");
		// Volume pane, hidden by default and sized by volumeweight (25%); each grid, chart and
		// axis inside it reads &volume_data instead of &data.
		appendToStringBuffer("volume:[");
		appendToStringBuffer("	show:false");
		appendToStringBuffer("	weight:&volumeweight");
		appendToStringBuffer("	topmargin: 2");
		appendToStringBuffer("	across");
		appendToStringBuffer("	type: container");
		appendToStringBuffer("	[  ");
		appendToStringBuffer("		overlay");
		appendToStringBuffer("		[  ");
		appendToStringBuffer("			show:&showVerticalGrid");
		appendToStringBuffer("			type:v-grid");
		appendToStringBuffer("			Style:dash");
		appendToStringBuffer("			DashSize:2");
		appendToStringBuffer("			gapSize:2");
		appendToStringBuffer("			source:&volume_data");
		appendToStringBuffer("			period:&verticalGridPeriod");
		appendToStringBuffer("			color:&verticalGridColor");
		appendToStringBuffer("		]  ");
		appendToStringBuffer("		[  ");
		appendToStringBuffer("			show:&showHorizontalGrid");
		appendToStringBuffer("			type:h-grid");
		appendToStringBuffer("			color:&horizontalGridColor");
		appendToStringBuffer("			source:&volume_data");
		appendToStringBuffer("		]  ");
		appendToStringBuffer("		volumechart:[");
		appendToStringBuffer("			type: chart");
		appendToStringBuffer("			rightmargin: 2");
		appendToStringBuffer("			source: &volume_data");

		appendToStringBuffer("		]");
		appendToStringBuffer("	]");

		appendToStringBuffer("	[");
		appendToStringBuffer("		type: v-axis");
		appendToStringBuffer("		source: &volume_data");
		appendToStringBuffer("		Font:&mainFont ");
		appendToStringBuffer("		valuescolor:&labelsColor ");
		appendToStringBuffer("		LabelsAlignment:left  ");
		appendToStringBuffer("		axiscolor:&allAxisColor  ");
		appendToStringBuffer("		DrawLine:false");
		appendToStringBuffer("		weight: &verticalAxisWidth");
		appendToStringBuffer("	]");
		appendToStringBuffer("]");

		// Main time axis with height horizontalAxisHeight (30); it repeats the indicator pane's
		// axis settings and adds period intraday120.
		appendToStringBuffer("horizontalAxis:[  ");
		appendToStringBuffer("	across");
		appendToStringBuffer("	weight:&horizontalAxisHeight");
		appendToStringBuffer("	h-axis:[  ");
		appendToStringBuffer("		type:h-axis");
		appendToStringBuffer("		upperFont:&mainFont");
		appendToStringBuffer("		lowerFont:&mainFont  ");
		appendToStringBuffer("		source:&data  ");
		appendToStringBuffer("		axiscolor:&allAxisColor  ");
		appendToStringBuffer("		uppercolor:&labelsColor  ");
		appendToStringBuffer("		lowercolor:&labelsColor  ");
		appendToStringBuffer("		LabelYOffset:&XAxisLabelsOffset ");
		appendToStringBuffer("		DrawDashes:true");
		appendToStringBuffer("		DashLength:3");
		appendToStringBuffer("		OmitFirstLabelIfSecondDoNotFit:true");
		appendToStringBuffer("		rightmargin: 2");
		appendToStringBuffer("		period:intraday120");
		appendToStringBuffer("	]  ");
		appendToStringBuffer("	[  ");
		appendToStringBuffer("		weight: &verticalAxisWidth");
		appendToStringBuffer("	]  ");
		appendToStringBuffer("]  ");
		// Closing block that holds only a weight of 5 and no type, placed after the time axis.
		appendToStringBuffer("[  ");
		appendToStringBuffer("	weight:5");
		appendToStringBuffer("]  ");

		// StringBuffer.toString yields an immutable String, so later calls that replace the buffer
		// do not change text already returned.
		return stringBuffer.toString();
	}

}
