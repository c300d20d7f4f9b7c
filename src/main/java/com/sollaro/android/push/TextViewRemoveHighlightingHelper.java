package com.sollaro.android.push;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;

import java.util.WeakHashMap;

/**
 * Flashes a pushed value: green when it rose, red when it fell, and after HIGHLIGHT_DURATION the
 * view gets its own background back. Snapshots (the first values after subscribing) and values
 * whose shown text did not change do not flash. Must be used on the UI thread.
 */
public class TextViewRemoveHighlightingHelper {

	public static final long HIGHLIGHT_DURATION = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int colorUp;
	private final int colorDown;
	/**
	 * The background a view had before its flash started. A second change during a flash restarts
	 * the timer and keeps this first background.
	 */
	private final WeakHashMap<TextView, Drawable> originalBackgrounds = new WeakHashMap<TextView, Drawable>();

	public TextViewRemoveHighlightingHelper(Context context) {
		colorUp = ContextCompat.getColor(context, R.color.tt_push_highlight_up);
		colorDown = ContextCompat.getColor(context, R.color.tt_push_highlight_down);
	}

	/**
	 * @param oldShownText the view's text before the caller set the new value
	 * @param newRawValue  the pushed value, '.' as decimal separator
	 * @param view         the view that already shows the new value
	 * @param isSnapshot   true for the initial values of a subscription
	 */
	public void highlightTextView(String oldShownText, String newRawValue, final TextView view, boolean isSnapshot) {
		if (view == null || isSnapshot) {
			return;
		}
		Double oldValue = parse(oldShownText);
		Double newValue = parse(newRawValue);
		if (oldValue == null || newValue == null || view.getText().toString().equals(oldShownText)) {
			return;
		}
		int compare = newValue.compareTo(oldValue);
		if (compare == 0) {
			return;
		}

		if (!originalBackgrounds.containsKey(view)) {
			originalBackgrounds.put(view, view.getBackground());
		}
		// A new drawable, because setBackgroundColor would recolour a ColorDrawable kept above.
		view.setBackground(new ColorDrawable(compare > 0 ? colorUp : colorDown));

		handler.removeCallbacksAndMessages(view);
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				view.setBackground(originalBackgrounds.remove(view));
			}
		}, view, SystemClock.uptimeMillis() + HIGHLIGHT_DURATION);
	}

	/**
	 * Shown values use the locale's decimal separator without grouping, so ',' is read as '.'.
	 * Returns null for text that is no number, e.g. "-" or "".
	 */
	private static Double parse(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Double.valueOf(value.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
