/*
 * Robolectric tests of SimpleFinanceChartingView drawing a 70-bar daily history into a 400 x 200
 * bitmap, once with and once without a valid licence. The licence is set by reflection on
 * LicenseManager's static instance field and its validity flag, and tearDown clears the instance
 * after each test. The view hands its data to a DATA_USER callback that stores the set in shown,
 * so null there means the callback was never called.
 */
package com.sollaro.android.charting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sollaro.android.charting.chartengine.ChartTestData;
import com.sollaro.android.charting.chartengine.LicenseManager;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.interfaces.IDataUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The small chart view of the details and market screens: it draws only behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleChartingViewTest {

	/**
	 * Puts a checked licence in place (the test begins behind the check; no key is made).
	 */
	public static void beginBehindLicenceCheck(boolean valid) throws Exception {
		// The field is static, so set and get take null as the target; an invalid licence means no
		// instance at all, not an instance with the flag false.
		Field instance = LicenseManager.class.getDeclaredField("licenceManager");
		instance.setAccessible(true);
		if (!valid) {
			instance.set(null, null);
			return;
		}
		// The constructor is made accessible for the call; the new manager's flag is forced to
		// true before it becomes the static instance.
		Constructor<LicenseManager> constructor = LicenseManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		LicenseManager manager = constructor.newInstance();
		Field validField = LicenseManager.class.getDeclaredField("licenseIsValid");
		validField.setAccessible(true);
		validField.setBoolean(manager, true);
		instance.set(null, manager);
	}

	/**
	 * The engine of the view (null while the view has none or runs none).
	 */
	public static com.sollaro.android.charting.chartengine.engine.Engine engineOf(SimpleFinanceChartingView view) {
		return view.chartEngine == null ? null : view.chartEngine.getEngine();
	}

	@After
	public void tearDown() throws Exception {
		// Clears the instance after every test, so the next test begins without a licence.
		beginBehindLicenceCheck(false);
	}

	/**
	 * Uses a one-element array so the anonymous callback can write into it; each test gets a new
	 * test object, so it starts at null.
	 */
	private VisibleDataSet[] shown = new VisibleDataSet[1];

	private SimpleFinanceChartingView view() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SimpleFinanceChartingView view = new SimpleFinanceChartingView(activity, null);
		view.setOption(ChartOptions.DATA_PROVIDER, new ChartTestData.Provider(ChartTestData.dailyHistory(70)));
		view.setOption(ChartOptions.SYMBOL, "tts-1");
		view.setOption(ChartOptions.DATE_RANGE, "3m");
		view.setOption(ChartOptions.CHART_STYLE, "candle");
		view.setOption(ChartOptions.DATA_USER, new IDataUser() {
			public void setDisplayedData(VisibleDataSet dataSet) {
				shown[0] = dataSet;
			}
		});
		// Lays the view out to the same 400 x 200 size as the bitmaps drawn into below.
		view.layout(0, 0, 400, 200);
		return view;
	}

	@Test
	public void withoutValidLicenceNothingIsDrawn() throws Exception {
		SimpleFinanceChartingView view = view();
		view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565)));
		// Without a licence the chart engine holds no inner engine, and no data set has reached
		// the callback.
		assertNull(view.chartEngine.getEngine());
		assertNull(shown[0]);
	}

	@Test
	public void behindTheLicenceCheckTheBarsAreDrawn() throws Exception {
		beginBehindLicenceCheck(true);
		SimpleFinanceChartingView view = view();
		// Drawn twice before the checks below.
		view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565)));
		view.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565)));
		assertNotNull(view.chartEngine.getEngine().getMainChartRectangle());
		assertEquals(view.chartEngine.getEngine().getMainDataSet(), shown[0]);
		// All 70 history bars reached the reported set, and the "candle" option gives
		// STYLE_CANDLE.
		assertEquals(70, shown[0].getTotalNrOfBars());
		assertEquals(VisibleDataSet.STYLE_CANDLE, shown[0].getStyle());
	}
}
