/*
 * Builds the layout text for a pie chart with a legend beside it, following the same pattern:
 * getTemplate creates a new stringBuffer, appends each line through the inherited helper and
 * returns the text. The top-level pieData and pieColors settings hold 1 and are read by both the
 * pie and the legend by &name.
 */
package com.sollaro.android.charting.chartengine.enginetemplates;

public class PieChartTemplate extends Template {

	@Override
	public String getTemplate() {
		stringBuffer = new StringBuffer();
		appendToStringBuffer("type: container");
		appendToStringBuffer("backcolor: #000000");
		appendToStringBuffer("width: 1");
		appendToStringBuffer("height: 1");
		appendToStringBuffer("pieData: 1");
		appendToStringBuffer("pieColors: 1");
		// Vertical order is a top block of weight 10%, the across row with pie and legend, then a
		// bottom block of weight 10%.
		appendToStringBuffer("	[");
		appendToStringBuffer("		weight:10%");
		appendToStringBuffer("	]");
		appendToStringBuffer("[");
		appendToStringBuffer("	across");
		appendToStringBuffer("	[");
		appendToStringBuffer("		weight:5%");
		appendToStringBuffer("	]");

		// Within the row the weights run spacer 5%, pie 35%, spacer 5%, then the legend, which has
		// no weight of its own.
		appendToStringBuffer("	pie_element:[");
		appendToStringBuffer("		weight:35%");
		appendToStringBuffer("		type: PieChart");
		appendToStringBuffer("		data: &pieData");
		appendToStringBuffer("		colors: &pieColors");
		appendToStringBuffer("		showborder: false");
		appendToStringBuffer("		BorderWidth:3");
		appendToStringBuffer("		BorderColor:#ffff00");
		appendToStringBuffer("		StartAngle:90");
		appendToStringBuffer("		clockwise:true");
		appendToStringBuffer("		makedonut:0");
		appendToStringBuffer("		absolute:true");
		appendToStringBuffer("		donutcolor: #000000");
		appendToStringBuffer("	]");
		appendToStringBuffer("	[");
		appendToStringBuffer("		weight:5%");
		appendToStringBuffer("	]");
		// Hidden by show:false, yet it reads the same pieData and pieColors as the pie, so labels
		// and colours match the slices once it is shown.
		appendToStringBuffer("	legend_element:[");
		appendToStringBuffer("		show:false ");
		appendToStringBuffer("		type: Legend");
		appendToStringBuffer("		labels: &pieData");
		appendToStringBuffer("		colors: &pieColors");
		appendToStringBuffer("		TextColor:#ffffff");
		appendToStringBuffer("		Font:Verdana, 0, 20");
		appendToStringBuffer("		CellHeight:30");
		appendToStringBuffer("		CellWidth:3000");
		appendToStringBuffer("		CenterAlignSquare:true");
		appendToStringBuffer("		Format:0.0%");
		appendToStringBuffer("		NumOfColumns:1");
		appendToStringBuffer("	]");
		appendToStringBuffer("]");

		appendToStringBuffer("	[");
		appendToStringBuffer("		weight:10%");
		appendToStringBuffer("	]");

		return stringBuffer.toString();
	}

}
