package com.sollaro.android.charting.chartengine;

/**
 * Turns the pane height percents chosen with the chart ratio tool into pane weights of the command.
 */
public class ChartElementsWeightCalculator {

	private static final String INDICATOR_AREA = "@newIndicatorArea(";

	/**
	 * With both percents unset (-1) the command is returned as it is. Otherwise the main, volume and
	 * indicator weights are appended; the indicator panes share what is left. Later pairs of a command
	 * override earlier ones, so appending is enough.
	 */
	public static String calculateChartElementsWeight(String command, float mainChartPercent, float volumeChartPercent) {
		if (mainChartPercent < 0 && volumeChartPercent < 0) {
			return command;
		}
		int indicatorAreas = 0;
		int index = command.indexOf(INDICATOR_AREA);
		while (index > -1) {
			indicatorAreas++;
			index = command.indexOf(INDICATOR_AREA, index + INDICATOR_AREA.length());
		}
		boolean volumeShown = command.contains("volume.show:true");
		float main = mainChartPercent < 0 ? 0 : mainChartPercent;
		float volume = (volumeChartPercent < 0 || !volumeShown) ? 0 : volumeChartPercent;
		StringBuilder sb = new StringBuilder(command);
		if (mainChartPercent >= 0) {
			sb.append(";mainweight:").append(Math.round(main)).append("%");
		}
		if (volumeChartPercent >= 0) {
			sb.append(";volumeweight:").append(Math.round(volumeChartPercent)).append("%");
		}
		if (indicatorAreas > 0) {
			float rest = Math.max(0, 100 - main - volume);
			sb.append(";indicatorweight:").append(Math.max(1, Math.round(rest / indicatorAreas))).append("%");
		}
		sb.append(";");
		return sb.toString();
	}
}
