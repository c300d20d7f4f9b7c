package com.sollaro.android.charting.interactive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.AppHost;
import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.market.MarketConstants;
import com.sollaro.android.market.views.MarketView;
import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.comparisons.ComparisonUtil;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.details.SymbolDetailsFullScreenChartFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Opens the full-screen chart as the app does: a symbol of the market overview is tapped, and its details screen
 * is turned to landscape, which puts SymbolDetailsFullScreenChartFragment in place.
 */
public class FullScreenChartHost {

	public final ActivityController<? extends FragmentActivity> controller;
	public final FragmentActivity activity;
	public final SymbolDetailsFullScreenChartFragment fragment;
	public final InteractiveChartingLayout layout;
	public final InteractiveFinanceChartingView chart;

	/** The same screen closed and opened again. */
	public FullScreenChartHost reopen() {
		Intent intent = activity.getIntent();
		controller.pause().stop().destroy();
		FullScreenChartHost host = new FullScreenChartHost(Robolectric.buildActivity(SymbolDetailsActivity.class, intent).setup());
		host.awaitChart();
		return host;
	}

	private FullScreenChartHost(ActivityController<? extends FragmentActivity> controller) {
		this(controller, controller.get());
	}

	private FullScreenChartHost(ActivityController<? extends FragmentActivity> controller, FragmentActivity activity) {
		this.controller = controller;
		this.activity = activity;
		this.fragment = (SymbolDetailsFullScreenChartFragment) activity.getSupportFragmentManager().findFragmentByTag("SymbolDetailsLandscape");
		this.layout = fragment == null ? null : (InteractiveChartingLayout) fragment.getView().findViewById(R.id.tt_chartingLayout);
		this.chart = layout == null ? null : (InteractiveFinanceChartingView) layout.findViewById(com.sollaro.android.charting.R.id.tt_landscapeChartingView);
	}

	/**
	 * Starts the app, taps the symbol of that short name in the market overview and turns the details screen it
	 * opens to landscape.
	 */
	public static FullScreenChartHost open(String shortName) throws Exception {
		AppHost.backend();
		Activity market = AppHost.start();
		ViewPager pager = market.findViewById(R.id.tt_pager);
		ListView overview = ((MarketView) ((TTPagerAdapter) pager.getAdapter()).getPage(0)).listView;
		AppHost.idleUntil(() -> overview.getAdapter() != null, 20000);
		List<List<String>> rows = AppHost.listRows(overview);
		int position = 0;
		while (!rows.get(position).contains(shortName)) {
			position++;
		}
		overview.performItemClick(overview.getAdapter().getView(position, null, overview), position, overview.getAdapter().getItemId(position));
		Intent details = shadowOf(market).getNextStartedActivity();

		ComparisonUtil.getInstance().removeComparison();
		RuntimeEnvironment.setQualifiers("w800dp-h450dp-land");
		FullScreenChartHost host = new FullScreenChartHost(Robolectric.buildActivity(SymbolDetailsActivity.class, details).setup());
		host.awaitChart();
		return host;
	}

	/**
	 * Starts the app with the market overview in its chart view (as the user left it), skips the introduction and
	 * turns the phone to landscape.
	 */
	public static FullScreenChartHost openFromMarketChartView() throws Exception {
		AppHost.backend();
		RuntimeEnvironment.getApplication().getSharedPreferences("SollaRo", Context.MODE_PRIVATE).edit()
				.putInt("pricepage_MARKET_OVERVIEW", MarketConstants.VIEW_TYPE_CHART_VIEW).commit();
		FragmentActivity market = (FragmentActivity) AppHost.start();
		ViewPager pager = market.findViewById(R.id.tt_pager);
		AppHost.idleUntil(() -> ((MarketView) ((TTPagerAdapter) pager.getAdapter()).getPage(0)).listView.getAdapter() != null, 20000);
		new FullScreenChartHost(null, market).click(R.id.skip);
		ComparisonUtil.getInstance().removeComparison();
		RuntimeEnvironment.setQualifiers("w800dp-h450dp-land");
		market.onConfigurationChanged(market.getResources().getConfiguration());
		AppHost.idleUntil(() -> false, 100);
		FullScreenChartHost host = new FullScreenChartHost(null, market);
		host.awaitChart();
		return host;
	}

	/** Draws the screen (the chart builds its engine when drawn). */
	public Bitmap draw() {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	public Engine engine() {
		if (chart.getChartEngine() == null) {
			return null;
		}
		try {
			Field field = chart.getChartEngine().getClass().getDeclaredField("engine");
			field.setAccessible(true);
			return (Engine) field.get(chart.getChartEngine());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public VisibleDataSet mainDataSet() {
		return chart.getChartEngine() == null ? null : chart.getChartEngine().getMainVisibleDataSet();
	}

	/** Draws and waits until the chart engine of the current command has drawn its data. */
	public void awaitChart() {
		until(() -> {
			draw();
			return mainDataSet() != null && engine().chartsVector.size() > 0;
		});
		draw();
	}

	/** Runs the action and waits until the chart has built a new engine and drawn its data. */
	public void redraw(Runnable action) {
		InteractiveChartEngine before = chart.getChartEngine();
		action.run();
		until(() -> {
			draw();
			return chart.getChartEngine() != before && mainDataSet() != null && engine().chartsVector.size() > 0;
		});
		draw();
	}

	public void until(BooleanSupplier condition) {
		if (!AppHost.idleUntil(condition, 20000)) {
			throw new AssertionError("timed out");
		}
	}

	/** Clicks the view of that id, on the screen or in the dialog shown last that has it. */
	public void click(int id) {
		View view = activity.getWindow().getDecorView().findViewById(id);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; view == null && i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				view = dialogs.get(i).findViewById(id);
			}
		}
		if (view == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
		AppHost.idleUntil(() -> false, 50);
	}

	/** A button of an alert dialog (its listener runs through the main looper). */
	public void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		AppHost.idleUntil(() -> false, 50);
	}

	/** Two fingers on the chart at y, moving from the first pair of x to the second in two steps. */
	public void pinch(float y, float left, float right, float toLeft, float toRight) {
		pause();
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left, y, 0));
		float[][] steps = {{left, right}, {(left + toLeft) / 2, (right + toRight) / 2}, {toLeft, toRight}};
		for (int i = 1; i < steps.length; i++) {
			MotionEvent move = MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 2, properties,
					coords(steps[i - 1], y), 0, 0, 1, 1, 0, 0, 0, 0);
			move.addBatch(down + 10 * i + 5, coords(steps[i], y), 0);
			chart.dispatchTouchEvent(move);
			draw();
		}
		chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toLeft, y, 0));
		draw();
	}

	/** Time passes between gestures (two touches in quick succession are a double tap). */
	private static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static MotionEvent.PointerCoords[] coords(float[] x, float y) {
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			coords[i].x = x[i];
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return coords;
	}

	/** A touch on the chart: down at the first point, moves through the others, up at the last. */
	public void touch(long durationMillis, float... xy) {
		pause();
		long down = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			chart.dispatchTouchEvent(MotionEvent.obtain(down, down + durationMillis * i / xy.length, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
			draw();
		}
		chart.dispatchTouchEvent(MotionEvent.obtain(down, down + durationMillis, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		draw();
	}
}
