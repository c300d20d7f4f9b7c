/*
 * Goes through a whole template cycle on the full-screen chart. The test changes the range, style,
 * volume and studies, saves them under a name, resets, and loads the template again. It then
 * reopens the screen, renames the template and deletes another one. Each step depends on the one
 * before: the template must be saved before it can be loaded, and loaded before the reopened
 * screen can start with it. Dialog rows are read and clicked through their adapters, never through
 * displayed views.
 */
package com.sollaro.android.charting.interactive;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.charting.R;
import com.sollaro.android.charting.chartengine.data.Period;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The chart's settings are saved as a template, the chart is reset, the template is loaded (and becomes the
 * default the screen opens with again), renamed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTemplatesTest {

	/**
	 * Builds each row with getView and no view to recycle, then reads the text of its templateName
	 * view.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.templateName)).getText().toString());
		}
		return names;
	}

	/**
	 * Clicks the view with the given id in the first row whose name matches. The row is built
	 * fresh by getView, so the click goes to the listener the adapter sets there. If no row
	 * matches, the test fails with the missing name.
	 */
	private static void clickRow(ListView list, String name, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.templateName)).getText().toString().equals(name)) {
				row.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no template " + name);
	}

	@Test
	public void templatesAreSavedLoadedKeptAsDefaultRenamedAndDeleted() throws Exception {
		FullScreenChartHost host = FullScreenChartHost.open("Dow Jones");
		// A tap on the chart shows the tools.
		host.touch(30, 300, 150, 300, 150);
		// redraw runs the click and redraws the chart before the next check.
		host.redraw(() -> host.click(R.id.tt_dateRangeButton1y));
		host.click(R.id.tt_settingsButton);
		host.redraw(() -> host.click(R.id.tt_candleButton));
		host.redraw(() -> host.click(R.id.tt_volumeButton));
		host.click(R.id.tt_studiesButton);
		// the first oscillator
		((ViewGroup) host.layout.indicatorDialog.findViewById(R.id.group_three)).getChildAt(0).findViewById(R.id.tt_indicatorCheckBox).performClick();
		// two studies on the main chart, one of whose tags holds the other's
		StudiesTest.check(host, "Bollinger Bands", true);
		StudiesTest.check(host, "Lowest Low", true);
		// The positive button applies the checked studies; the oscillator adds an indicator area.
		host.redraw(() -> host.press(host.layout.indicatorDialog, DialogInterface.BUTTON_POSITIVE));
		assertTrue(host.engine().hasAdditionalCharts());

		host.click(R.id.tt_templateSaveButton);
		// Saving as new asks for a name in a separate dialog; saving closes the save dialog.
		host.click(R.id.save_as_new);
		((EditText) host.layout.templateSaveAsDialog.findViewById(R.id.tt_template_name)).setText("Yearly candles");
		host.click(R.id.save);
		assertFalse(host.layout.templateSaveDialog.isShowing());

		// reset: the predefined template, a mountain chart without volume and studies
		host.click(R.id.tt_templateLoadButton);
		assertTrue(names((ListView) host.layout.templateLoadDialog.findViewById(R.id.list_view)).contains("Yearly candles"));
		// Reset loads the predefined template.
		host.redraw(() -> host.click(R.id.reset));
		assertEquals(VisibleDataSet.STYLE_MOUNTAIN, host.mainDataSet().getStyle());
		assertNull(host.engine().getVolumeChartRectangle());
		assertFalse(host.engine().hasAdditionalCharts());

		// loading the template makes it the default
		host.click(R.id.tt_templateLoadButton);
		ListView templates = (ListView) host.layout.templateLoadDialog.findViewById(R.id.list_view);
		// A tap on a row's name loads that template.
		host.redraw(() -> clickRow(templates, "Yearly candles", R.id.templateName));
		assertEquals(VisibleDataSet.STYLE_CANDLE, host.mainDataSet().getStyle());
		assertNotNull(host.engine().getVolumeChartRectangle());
		assertTrue(host.engine().hasAdditionalCharts());
		// the studies dialog shows the template's studies as on
		host.click(R.id.tt_studiesButton);
		assertTrue(((CheckBox) StudiesTest.row(host, "Bollinger Bands").findViewById(R.id.tt_indicatorCheckBox)).isChecked());
		assertTrue(((CheckBox) StudiesTest.row(host, "Lowest Low").findViewById(R.id.tt_indicatorCheckBox)).isChecked());
		// The negative button closes the dialog without changing the studies.
		host.press(host.layout.indicatorDialog, DialogInterface.BUTTON_NEGATIVE);

		// the screen opened again starts with its default template
		FullScreenChartHost screen = host.reopen();
		assertEquals(VisibleDataSet.STYLE_CANDLE, screen.mainDataSet().getStyle());
		// Weekly bars come from the one-year range saved with the template.
		assertEquals(Period.WEEKLY, screen.mainDataSet().getPeriod().getType());
		assertNotNull(screen.engine().getVolumeChartRectangle());
		assertTrue(screen.engine().hasAdditionalCharts());

		// managed: renamed (still the default), the other one deleted
		screen.click(R.id.tt_templateManageButton);
		ListView managed = (ListView) screen.layout.templatesManageDialog.findViewById(R.id.list_view);
		// Two templates: the one saved above and one named "Template", deleted below.
		assertEquals(2, managed.getAdapter().getCount());
		// The default template is listed with a "[Default] " prefix; renaming keeps the prefix.
		assertTrue(names(managed).contains("[Default] Yearly candles"));
		clickRow(managed, "[Default] Yearly candles", R.id.templateEditName);
		((EditText) screen.layout.editTemplateNameDialog.findViewById(R.id.tt_template_name)).setText("Candles");
		screen.click(R.id.save);
		clickRow(managed, "Template", R.id.templateDelete);
		assertEquals(1, managed.getAdapter().getCount());
		assertEquals("[Default] Candles", names(managed).get(0));
	}
}
