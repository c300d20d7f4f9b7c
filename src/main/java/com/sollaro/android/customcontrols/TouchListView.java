package com.sollaro.android.customcontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListView;

import com.sollaro.android.R;

/**
 * ListView whose rows can be reordered by drag and drop. A drag starts at once when a row is
 * touched on its handle (a view with id tt_icon_sort or iconMove), or after a long press anywhere
 * on a row. While dragging, a copy of the row follows the finger and a line marks where it will
 * land; lifting the finger calls {@link IDropListener#drop(int, int)} with the adapter positions
 * of the dragged row and of the row it was dropped on. The list itself does not move anything:
 * the listener reorders its adapter. Without a drop listener the list behaves like a ListView.
 */
public class TouchListView extends ListView {

	public interface IDropListener {
		void drop(int from, int to);
	}

	private static final int[] GRABBER_IDS = {R.id.tt_icon_sort, R.id.iconMove};

	private IDropListener dropListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private final Paint dragPaint = new Paint();
	private final Paint indicatorPaint = new Paint();

	private int downX;
	private int downY;
	/** Row waiting for its long press to start a drag, or INVALID_POSITION. */
	private int pendingPosition = INVALID_POSITION;
	/** List position of the dragged row, or INVALID_POSITION when no drag runs. */
	private int dragFrom = INVALID_POSITION;
	private int dropTo = INVALID_POSITION;
	private int dragY;
	private int touchOffsetY;
	private Bitmap dragBitmap;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (pendingPosition != INVALID_POSITION) {
				startDrag(pendingPosition, downY);
			}
		}
	};

	public TouchListView(Context context) {
		this(context, null);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragPaint.setAlpha(180);
		indicatorPaint.setColor(Color.parseColor("#1E5BD8"));
	}

	public void setDropListener(IDropListener listener) {
		dropListener = listener;
	}

	private boolean isDragging() {
		return dragFrom != INVALID_POSITION;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dropListener != null) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				int position = itemAt(downX, downY);
				if (position != INVALID_POSITION) {
					if (isOnGrabber(position, downX, downY)) {
						startDrag(position, downY);
					} else {
						pendingPosition = position;
						handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
					}
				}
			} else {
				trackPendingDrag(ev);
			}
			// Once a drag runs, the rows get a cancel and the list gets the rest of the gesture.
			if (isDragging()) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isDragging()) {
			int y = (int) ev.getY();
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					dragTo(y);
					break;
				case MotionEvent.ACTION_UP:
					dragTo(y);
					int from = dragFrom - getHeaderViewsCount();
					int to = dropTo - getHeaderViewsCount();
					stopDrag();
					if (dropListener != null) {
						dropListener.drop(from, to);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					stopDrag();
					break;
			}
			return true;
		}
		// No row took the down event, so the list gets the gesture without onInterceptTouchEvent.
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			trackPendingDrag(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A finger that moves before the long press scrolls the list instead; lifting it ends the wait.
	 */
	private void trackPendingDrag(MotionEvent ev) {
		if (pendingPosition == INVALID_POSITION) {
			return;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| Math.abs(ev.getY() - downY) > touchSlop || Math.abs(ev.getX() - downX) > touchSlop) {
			cancelPendingDrag();
		}
	}

	private void cancelPendingDrag() {
		pendingPosition = INVALID_POSITION;
		handler.removeCallbacks(longPress);
	}

	/**
	 * The list position of the adapter row at (x, y); headers, footers and gaps give
	 * INVALID_POSITION.
	 */
	private int itemAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
			return INVALID_POSITION;
		}
		return position;
	}

	private boolean isOnGrabber(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		for (int id : GRABBER_IDS) {
			View grabber = row.findViewById(id);
			if (grabber != null && grabber.getVisibility() == VISIBLE) {
				Rect rect = new Rect();
				grabber.getDrawingRect(rect);
				offsetDescendantRectToMyCoords(grabber, rect);
				if (rect.contains(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	private void startDrag(int position, int y) {
		cancelPendingDrag();
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		dragFrom = position;
		dropTo = position;
		dragY = y;
		touchOffsetY = y - row.getTop();
		row.setPressed(false);
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(dragBitmap));
		}
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		// Ends the list's own handling of this gesture (press state, fling, its long press).
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	private void dragTo(int y) {
		dragY = y;
		dropTo = positionAtY(y);
		// Near the top or bottom edge the list scrolls, so rows out of sight can be reached.
		int edge = getHeight() / 6;
		int step = Math.max(1, getHeight() / 20);
		if (y < edge) {
			smoothScrollBy(-step, 30);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(step, 30);
		}
		invalidate();
	}

	/**
	 * The row under y, counting a divider to the row above it; above the first row gives the
	 * first, below the last the last adapter row.
	 */
	private int positionAtY(int y) {
		int first = getFirstVisiblePosition();
		int position = first + getChildCount() - 1;
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				position = first + i;
				break;
			}
		}
		int firstItem = getHeaderViewsCount();
		int lastItem = getCount() - getFooterViewsCount() - 1;
		return Math.max(firstItem, Math.min(lastItem, position));
	}

	private void stopDrag() {
		dragFrom = INVALID_POSITION;
		dropTo = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!isDragging()) {
			return;
		}
		View target = getChildAt(dropTo - getFirstVisiblePosition());
		if (target != null) {
			// The row lands below the target when it moves down and above it when it moves up.
			int lineY = dropTo > dragFrom ? target.getBottom() : target.getTop();
			int half = Math.max(1, (int) getResources().getDisplayMetrics().density);
			canvas.drawRect(0, lineY - half, getWidth(), lineY + half, indicatorPaint);
		}
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, dragY - touchOffsetY, dragPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelPendingDrag();
		stopDrag();
		super.onDetachedFromWindow();
	}
}
