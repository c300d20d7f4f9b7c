package com.sollaro.android.charting.interactive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.AppHost;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.data.VisibleDataSet;
import com.sollaro.android.charting.chartengine.engine.Engine;
import com.sollaro.android.charting.comparisons.ComparisonUtil;
import com.sollaro.android.charting.interactivelandscapechart.InteractiveChartingLayout;
import com.sollaro.android.details.SymbolDetailsActivity;
import com.sollaro.android.details.SymbolDetailsFullScreenChartFragment;
import com.sollaro.android.model.Symbol;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Opens the full-screen chart as the app does: the splash runs, then the symbol's details screen is turned to
 * landscape, which puts SymbolDetailsFullScreenChartFragment in place.
 */
public class FullScreenChartHost {

	public final ActivityController<SymbolDetailsActivity> controller;
	public final FragmentActivity activity;
	public final SymbolDetailsFullScreenChartFragment fragment;
	public final InteractiveChartingLayout layout;
	public final InteractiveFinanceChartingView chart;

	private FullScreenChartHost(ActivityController<SymbolDetailsActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
		this.fragment = (SymbolDetailsFullScreenChartFragment) activity.getSupportFragmentManager().findFragmentByTag("SymbolDetailsLandscape");
		this.layout = (InteractiveChartingLayout) fragment.getView().findViewById(com.sollaro.android.R.id.tt_chartingLayout);
		this.chart = (InteractiveFinanceChartingView) layout.findViewById(com.sollaro.android.charting.R.id.tt_landscapeChartingView);
	}

	/** The symbol's details turned to landscape; the arrows page through the given symbols. */
	public static FullScreenChartHost open(String symbolId, String name, String... otherIds) throws Exception {
		AppHost.backend();
		AppHost.bootDevice();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ComparisonUtil.getInstance().removeComparison();
		SollaRoStartActivity start = Robolectric.buildActivity(SollaRoStartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		AppHost.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 20000);

		Symbol symbol = new Symbol();
		symbol.id = symbol.identification = symbolId;
		symbol.name = name;
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(symbolId);
		for (String id : otherIds) {
			ids.add(id);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SymbolDetailsActivity.class);
		intent.putExtra("symbol", symbol);
		intent.putStringArrayListExtra("symbols_list", ids);
		RuntimeEnvironment.setQualifiers("w800dp-h450dp-land");
		FullScreenChartHost host = new FullScreenChartHost(Robolectric.buildActivity(SymbolDetailsActivity.class, intent).setup());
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

	public void until(BooleanSupplier condition) {
		if (!AppHost.idleUntil(condition, 20000)) {
			throw new AssertionError("timed out");
		}
	}

	public void click(int id) {
		View view = activity.getWindow().getDecorView().findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
		AppHost.idleUntil(() -> false, 50);
	}

	/** A touch on the chart: down at the first point, moves through the others, up at the last. */
	public void touch(long durationMillis, float... xy) {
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
