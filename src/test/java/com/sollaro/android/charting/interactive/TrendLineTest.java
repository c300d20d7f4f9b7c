package com.sollaro.android.charting.interactive;

import com.sollaro.android.charting.R;
import com.sollaro.android.charting.tools.trendline.TrendLine;
import com.sollaro.android.charting.tools.trendline.TrendLineDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trend lines are drawn with the trend line tools (regular, horizontal, parallel), the selected one gets a
 * colour, a weight, a dash and an extension, and is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendLineTest {

	@SuppressWarnings("unchecked")
	private static Vector<TrendLine> lines() throws Exception {
		Field field = TrendLineDrawer.class.getDeclaredField("trendLines");
		field.setAccessible(true);
		return (Vector<TrendLine>) field.get(TrendLineDrawer.getInstance());
	}

	/** type;date1;value1;date2;value2;offset;extendLeft;extendRight;dashed;weight;color */
	private static String[] parts(TrendLine line) {
		return line.encode().split(";");
	}

	/** Whether the tool button shows the "on" background of a set property. */
	private static boolean shownOn(FullScreenChartHost host, int id) {
		return shadowOf(host.layout.selectedTrendLineToolDialog.findViewById(id).getBackground()).getCreatedFromResId()
				== R.drawable.trendline_tools_button_on_background;
	}

	@Test
	public void linesAreDrawnStyledAndDeleted() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("Dow Jones");
		host.touch(30, 300, 150, 300, 150);
		host.click(R.id.tt_trend_line_tool);
		assertTrue(host.layout.trendLineToolDialog.isShowing());

		// a regular line from one bar and value to another; it is the selected one then
		host.touch(300, 200, 300, 300, 250, 400, 200, 500, 120);
		assertEquals(1, lines().size());
		TrendLine regular = lines().elementAt(0);
		assertEquals(TrendLine.REGULAR, regular.getType());
		double value1 = Double.parseDouble(parts(regular)[2]);
		double value2 = Double.parseDouble(parts(regular)[4]);
		assertTrue(value2 > value1);
		assertTrue(Long.parseLong(parts(regular)[3]) > Long.parseLong(parts(regular)[1]));
		assertEquals(regular, TrendLineDrawer.getInstance().getSelectedTrendLine());
		assertTrue(host.layout.selectedTrendLineToolDialog.isShowing());

		host.click(R.id.tt_trend_line_tool_color);
		host.click(R.id.tt_button_color_picker_red);
		assertEquals(host.activity.getResources().getColor(R.color.tt_color_picker_red), Integer.parseInt(parts(regular)[10]));
		host.click(R.id.tt_trend_line_tool_weight_3);
		assertEquals(6, regular.getLineWeight());
		assertTrue(shownOn(host, R.id.tt_trend_line_tool_weight_3));
		assertFalse(shownOn(host, R.id.tt_trend_line_tool_weight_1));
		host.click(R.id.tt_trend_line_tool_dashed_line);
		assertTrue(regular.dashed);
		host.click(R.id.tt_trend_line_tool_extend_right);
		assertTrue(regular.extendRight);
		assertFalse(regular.extendLeft);

		// a horizontal line keeps the value where it began
		host.click(R.id.tt_trend_line_tool_horizontal);
		host.touch(300, 150, 200, 300, 230, 450, 260);
		TrendLine horizontal = lines().elementAt(1);
		assertEquals(TrendLine.HORIZONTAL, horizontal.getType());
		assertEquals(parts(horizontal)[2], parts(horizontal)[4]);

		// a parallel line has a second line above or below it
		host.click(R.id.tt_trend_line_tool_parallel);
		host.touch(300, 250, 340, 350, 320, 450, 300);
		TrendLine parallel = lines().elementAt(2);
		assertEquals(TrendLine.PARALLEL, parallel.getType());
		assertTrue(Double.parseDouble(parts(parallel)[5]) != 0);

		// pressing on the regular line selects it again; delete removes it
		host.touch(30, 250, 270, 250, 270);
		assertEquals(regular, TrendLineDrawer.getInstance().getSelectedTrendLine());
		// its buttons show its weight, dash and extension again
		assertTrue(shownOn(host, R.id.tt_trend_line_tool_weight_3));
		assertTrue(shownOn(host, R.id.tt_trend_line_tool_dashed_line));
		assertFalse(shownOn(host, R.id.tt_trend_line_tool_solid_line));
		assertTrue(shownOn(host, R.id.tt_trend_line_tool_extend_right));
		assertFalse(shownOn(host, R.id.tt_trend_line_tool_extend_left));
		host.click(R.id.tt_trend_line_tool_delete);
		assertEquals(2, lines().size());
		assertFalse(lines().contains(regular));
		assertNull(TrendLineDrawer.getInstance().getSelectedTrendLine());

		host.click(R.id.tt_trend_line_delete_all_line);
		assertEquals(0, lines().size());
	}
}
