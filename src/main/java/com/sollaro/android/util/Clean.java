package com.sollaro.android.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drops the references a destroyed view tree keeps (listeners, drawable callbacks, child views),
 * so the activity and its data can be collected. A null view is ignored.
 */
public class Clean {

	/**
	 * Unbinds every view below the group, then the group itself, and removes its children.
	 * AdapterViews keep their rows, because they refuse removeAllViews.
	 */
	public static void unbindViewGroupReferences(ViewGroup viewGroup) {
		if (viewGroup == null) {
			return;
		}
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) child);
			} else {
				unbindViewReferences(child);
			}
		}
		unbindViewReferences(viewGroup);
		if (!(viewGroup instanceof AdapterView)) {
			viewGroup.removeAllViews();
		}
	}

	public static void unbindViewReferences(View view) {
		if (view == null) {
			return;
		}
		// AdapterView throws on any setOnClickListener call, even with null.
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
		}
		view.setOnLongClickListener(null);
		view.setOnTouchListener(null);
		view.setOnFocusChangeListener(null);
		view.setOnKeyListener(null);
		view.setOnCreateContextMenuListener(null);

		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			imageView.setImageDrawable(null);
		}
		if (view instanceof TextView) {
			((TextView) view).setCompoundDrawables(null, null, null, null);
		}
		if (view instanceof WebView) {
			((WebView) view).destroy();
		}
	}
}
