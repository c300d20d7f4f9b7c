package com.sollaro.android.charting.tools.chartratio;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sollaro.android.charting.InteractiveFinanceChartingView;
import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.InteractiveChartEngine;
import com.sollaro.android.charting.chartengine.awtsurrogate.Rectangle;

import java.util.Vector;

/**
 * Lets the user drag the border below the main pane to change how much of the height the main pane
 * takes. Only a touch that starts on that border is handled here; all others go to the tools.
 */
public class ChartRatioChangeEventProcessor {

	private static final int BORDER_TOUCH_DISTANCE = 20;
	private static final float MIN_PERCENT = 20;
	private static final float MAX_PERCENT = 90;

	private boolean dragging = false;
	private float currentY = 0;
	private Rectangle panesArea = null;

	public ChartRatioChangeEventProcessor() {
	}

	public boolean processChartRatioChangeEvent(MotionEvent event, InteractiveFinanceChartingView view,
	                                            InteractiveChartEngine engine, CommandLineComposer composer) {
		if (engine == null) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			Rectangle main = engine.getMainChartRectangle();
			Vector<Rectangle> panes = engine.getAllChartsRectanglesVector();
			if (main == null || panes == null || panes.size() < 2) {
				return false;
			}
			if (Math.abs(event.getY() - (main.y + main.height)) > BORDER_TOUCH_DISTANCE) {
				return false;
			}
			int top = Integer.MAX_VALUE;
			int bottom = Integer.MIN_VALUE;
			for (int i = 0; i < panes.size(); i++) {
				top = Math.min(top, panes.elementAt(i).y);
				bottom = Math.max(bottom, panes.elementAt(i).y + panes.elementAt(i).height);
			}
			panesArea = new Rectangle(main.x, top, main.width, bottom - top);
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
			if (action == MotionEvent.ACTION_UP && panesArea.height > 0) {
				float percent = (currentY - panesArea.y) * 100f / panesArea.height;
				composer.setMainChartHeightPercent(Math.max(MIN_PERCENT, Math.min(MAX_PERCENT, percent)));
				view.interactiveRedraw(true);
			}
		}
		view.invalidate();
		return true;
	}

	/**
	 * The border at the finger while it is dragged.
	 */
	public void draw(Canvas canvas) {
		if (!dragging || panesArea == null) {
			return;
		}
		Paint paint = new Paint();
		paint.setColor(Color.rgb(255, 204, 0));
		paint.setStrokeWidth(3);
		float y = Math.max(panesArea.y, Math.min(panesArea.y + panesArea.height, currentY));
		canvas.drawLine(panesArea.x, y, panesArea.x + panesArea.width, y, paint);
	}
}
