package com.sollaro.android.customcontrols.quickbar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One entry of a QuickAction: id, title and icon. QuickAction hands it the views it inflated for
 * the entry.
 */
public class ActionItem {
	private final int actionId;
	private final String title;
	private final Drawable icon;
	private boolean sticky;
	private TextView titleTextView;
	private ImageView iconImageView;
	private View layoutView;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * A sticky item leaves the popup open after a click.
	 */
	public boolean isSticky() {
		return sticky;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	public void setIconImageView(ImageView iconImageView) {
		this.iconImageView = iconImageView;
	}

	public void setLayoutView(View layoutView) {
		this.layoutView = layoutView;
	}
}
