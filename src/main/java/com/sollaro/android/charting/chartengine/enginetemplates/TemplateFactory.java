package com.sollaro.android.charting.chartengine.enginetemplates;

public class TemplateFactory {

	public static final int CHART_TEMPLATE = 0;
	public static final int PIE_CHART_TEMPLATE = 1;

	public TemplateFactory() {
	}

	/**
	 * 0 gives the finance chart template, 1 the pie chart template.
	 */
	public String getTemplate(int templateType) {
		if (templateType == PIE_CHART_TEMPLATE) {
			return new PieChartTemplate().getTemplate();
		}
		return new ChartTemplate().getTemplate();
	}
}
