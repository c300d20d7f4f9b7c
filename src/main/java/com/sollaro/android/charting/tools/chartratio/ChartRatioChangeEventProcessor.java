package com.sollaro.android.charting.tools.chartratio;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Lets the user drag the border below the main pane or below the volume pane, moving height between that pane
 * and the one under it. On release the main and volume heights go to the command as percents of all panes (the
 * study panes share the rest). A touch that does not start on such a border is left to the tools.
 */
public class ChartRatioChangeEventProcessor {

	private static final int BORDER_TOUCH_DISTANCE = 20;
	private static final int MIN_PANE_HEIGHT = 30;

	private boolean dragging = false;
	private float currentY = 0;
	private Vector<Rectangle> panes;
	// the pane above the dragged border
	private int paneIndex;
	private Rectangle mainPane, volumePane;

	public ChartRatioChangeEventProcessor() {
	}

	public boolean processChartRatioChangeEvent(MotionEvent event, InteractiveFinanceChartingView view,
	                                            InteractiveChartEngine engine, CommandLineComposer composer) {
		if (engine == null) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (!startOnBorder(engine, event.getY())) {
				return false;
			}
			dragging = true;
			currentY = event.getY();
			view.chartRatioChangedMode(true);
			view.invalidate();
			return true;
		}
		if (!dragging) {
			return false;
		}
		currentY = event.getY();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			view.chartRatioChangedMode(false);
			if (action == MotionEvent.ACTION_UP) {
				setPercents(composer);
				view.interactiveRedraw(true);
			}
		}
		view.invalidate();
		return true;
	}

	/**
	 * True when y is at the bottom of the main or the volume pane and another pane lies below it.
	 */
	private boolean startOnBorder(InteractiveChartEngine engine, float y) {
		Vector<Rectangle> all = engine.getAllChartsRectanglesVector();
		mainPane = engine.getMainChartRectangle();
		volumePane = engine.getVolumeChartRectangle();
		if (all == null || all.size() < 2 || mainPane == null) {
			return false;
		}
		panes = new Vector<Rectangle>(all);
		Collections.sort(panes, new Comparator<Rectangle>() {
			public int compare(Rectangle first, Rectangle second) {
				return first.y - second.y;
			}
		});
		for (int i = 0; i < panes.size() - 1; i++) {
			Rectangle pane = panes.elementAt(i);
			if ((pane == mainPane || pane == volumePane) && Math.abs(y - (pane.y + pane.height)) <= BORDER_TOUCH_DISTANCE) {
				paneIndex = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * The border where the finger is, keeping both panes at least MIN_PANE_HEIGHT high.
	 */
	private float getBorderY() {
		Rectangle above = panes.elementAt(paneIndex);
		Rectangle below = panes.elementAt(paneIndex + 1);
		return Math.max(above.y + MIN_PANE_HEIGHT, Math.min(below.y + below.height - MIN_PANE_HEIGHT, currentY));
	}

	private void setPercents(CommandLineComposer composer) {
		Rectangle above = panes.elementAt(paneIndex);
		Rectangle below = panes.elementAt(paneIndex + 1);
		float aboveHeight = getBorderY() - above.y;
		float belowHeight = above.height + below.height - aboveHeight;
		float total = 0;
		for (int i = 0; i < panes.size(); i++) {
			total += panes.elementAt(i).height;
		}
		float mainHeight = above == mainPane ? aboveHeight : (below == mainPane ? belowHeight : mainPane.height);
		composer.setMainChartHeightPercent(mainHeight * 100 / total);
		if (volumePane != null) {
			float volumeHeight = above == volumePane ? aboveHeight : (below == volumePane ? belowHeight : volumePane.height);
			composer.setVolumeChartHeightPercent(volumeHeight * 100 / total);
		}
	}

	/**
	 * The border at the finger while it is dragged.
	 */
	public void draw(Canvas canvas) {
		if (!dragging || panes == null) {
			return;
		}
		Paint paint = new Paint();
		paint.setColor(Color.rgb(255, 204, 0));
		paint.setStrokeWidth(3);
		Rectangle above = panes.elementAt(paneIndex);
		float y = getBorderY();
		canvas.drawLine(above.x, y, above.x + above.width, y, paint);
	}
}
