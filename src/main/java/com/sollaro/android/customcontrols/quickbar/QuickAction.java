/*
 * Shows a row of action items in a popup anchored to a view, below the anchor or above it when
 * there is too little room underneath. Each ActionItem given to addActionItem is inflated into the
 * track of the root layout, and its click handler reports the item's index and action id to the
 * item-click listener. Unless the item is sticky, the click also dismisses the window. show
 * measures the root, picks the vertical side, shows the matching arrow, chooses an animation style
 * and opens the window. The mDidAction flag, shared between the click handlers and onDismiss,
 * keeps the dismiss listener from firing when an item click closed the popup.
 */
package com.sollaro.android.customcontrols.quickbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.List;

public class QuickAction extends PopupWindows implements PopupWindow.OnDismissListener {

	/**
	 * Values for setAnimStyle, read by setAnimationStyle; any other value matches no case there,
	 * so the window's animation style is left as it was.
	 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_AUTO = 4;

	/**
	 * Holds items in the order they were added, so an item's index here equals the pos its click
	 * handler reports.
	 */
	private final List<ActionItem> mActionItemList = new ArrayList<ActionItem>();
	/**
	 * Set when a non-sticky item click starts the dismiss, and cleared again at the start of each
	 * show.
	 */
	private boolean mDidAction;
	/**
	 * Last position handed to showAtLocation; the local yPos inside show shadows this field until
	 * it is copied over.
	 */
	int xPos;
	int yPos;
	/**
	 * Count of items added so far; it becomes the next item's index and decides where its view
	 * goes in the track.
	 */
	private int mChildPos;
	private ViewGroup mTrack; // Tracks
	private ImageView mArrowUp; // Arrow up
	private ImageView mArrowDown; // Arrow down
	private Animation mTrackAnim;
	private Context mContext;
	private LayoutInflater inflater;
	private IOnActionItemClickListener mItemClickListener;
	private IOnDismissListener mDismissListener;

	private boolean mAnimateTrack;
	private int mAnimStyle;

	/**
	 * Filled from R by setResourceIds; the constructor and setRootViewId read them, so they must
	 * be set first.
	 */
	int resId_anim_rail;
	int resId_layout_quickaction;
	int resId_id_tracks;
	int resId_id_arrow_down;
	int resId_id_arrow_up;
	int resId_layout_action_item;
	int resId_id_iv_icon;
	int resId_id_tv_title;
	int resId_style_Animations_PopUpMenu_Left;
	int resId_style_Animations_PopDownMenu_Left;
	int resId_style_Animations_PopUpMenu_Right;
	int resId_style_Animations_PopDownMenu_Right;
	int resId_style_Animations_PopUpMenu_Center;
	int resId_style_Animations_PopDownMenu_Center;
	int resId_dimen_quick_action_arrow_padding_right;

	/**
	 * Listener for item click
	 */
	public interface IOnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * Listener for window dismiss
	 */
	public interface IOnDismissListener {
		void onDismiss();
	}

	private void setResourceIds() {
		mContext.getPackageName();
		resId_anim_rail = R.anim.tt_rail;
		resId_layout_quickaction = R.layout.tt_quickaction;
		resId_id_tracks = R.id.tt_tracks;
		resId_id_arrow_down = R.id.tt_arrow_down;
		resId_id_arrow_up = R.id.tt_arrow_up;
		resId_layout_action_item = R.layout.tt_action_item;
		resId_id_iv_icon = R.id.tt_iv_icon;
		resId_id_tv_title = R.id.tt_tv_title;
		resId_style_Animations_PopUpMenu_Left = R.style.Animations_PopUpMenu_Left;
		resId_style_Animations_PopDownMenu_Left = R.style.Animations_PopDownMenu_Left;
		resId_style_Animations_PopUpMenu_Right = R.style.Animations_PopUpMenu_Right;
		resId_style_Animations_PopDownMenu_Right = R.style.Animations_PopDownMenu_Right;
		resId_style_Animations_PopUpMenu_Center = R.style.Animations_PopUpMenu_Center;
		resId_style_Animations_PopDownMenu_Center = R.style.Animations_PopDownMenu_Center;
		resId_dimen_quick_action_arrow_padding_right = R.dimen.tt_quick_action_arrow_padding_right;
	}

	/**
	 * The inflater and the resource ids must exist before setRootViewId inflates the layout, which
	 * is why the calls run in this order.
	 */
	public QuickAction(Context context) {
		super(context);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setResourceIds();

		// Load Rail Animation
		mTrackAnim = AnimationUtils.loadAnimation(context, resId_anim_rail);
		// Curve 1.2 - (1.55t - 1.1)^2: about -0.01 at t=0, a peak of 1.2 near t=0.71 and about
		// 0.998 at t=1, so the rail overshoots and then settles.
		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				final float inner = t * 1.55f - 1.1f;
				return 1.2f - inner * inner;
			}
		});
		setRootViewId(resId_layout_quickaction);
		mAnimStyle = ANIM_AUTO;
		mAnimateTrack = true;
		mChildPos = 0;
	}

	public ActionItem getActionItem(int index) {
		return mActionItemList.get(index);
	}

	/**
	 * Replaces the inherited mRootView and re-finds the track and arrows in the new layout; items
	 * added before this call stay on the old track.
	 */
	public void setRootViewId(int id) {
		mRootView = inflater.inflate(id, null);
		mTrack = (ViewGroup) mRootView.findViewById(resId_id_tracks);
		mArrowDown = (ImageView) mRootView.findViewById(resId_id_arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(resId_id_arrow_up);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mRootView);
	}

	/**
	 * Turns on or off the rail animation that show starts on the track.
	 */
	public void mAnimateTrack(boolean mAnimateTrack) {
		this.mAnimateTrack = mAnimateTrack;
	}

	public void setAnimStyle(int mAnimStyle) {
		this.mAnimStyle = mAnimStyle;
	}

	/**
	 * Records the item, inflates its view and hides the icon or title view when that value is
	 * null, so a title-only item shows just text.
	 */
	public void addActionItem(final ActionItem action) {
		mActionItemList.add(action);
		String title = action.getTitle();
		Drawable icon = action.getIcon();
		View container = inflater.inflate(resId_layout_action_item, null);
		ImageView img = (ImageView) container.findViewById(resId_id_iv_icon);
		TextView text = (TextView) container.findViewById(resId_id_tv_title);

		action.setTitleTextView(text);
		action.setIconImageView(img);
		action.setLayoutView(container);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}
		// Captured at add time, so item n always reports pos n no matter when it is clicked.
		final int pos = mChildPos;
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				// Sticky items leave the popup open; the listener is told about the click either
				// way.
				if (!getActionItem(pos).isSticky()) {
					mDidAction = true;
					// The dismiss is posted, so it runs after the click event has finished instead
					// of inside it.
					v.post(new Runnable() {
						public void run() {
							dismiss();
						}
					});
				}
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		// The view is inserted one place past the number of earlier items, so for example the
		// third item goes to index 3.
		mTrack.addView(container, mChildPos + 1);
		mChildPos++;
	}

	public void setOnActionItemClickListener(IOnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Measuring with UNSPECIFIED specs gives the popup's natural height, which then decides
	 * whether it opens above or below the anchor.
	 */
	public void show(View anchor, Rect anchorRect) {
		preShow();
		int yPos, arrowPos;

		mDidAction = false;

		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int rootHeight = mRootView.getMeasuredHeight();

		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// Example: with a screen height of 1280 and a root height of 200, an anchor centred at
		// y=1150 exceeds 1080, so the popup goes above, at anchor top minus 200.
		yPos = anchorRect.bottom;
		boolean onTop = false;

		// Show above the anchor when there is not enough room below it
		if (anchorRect.centerY() > (screenHeight - rootHeight)) {
			yPos = anchorRect.top - rootHeight;
			onTop = true;
		}

		arrowPos = anchorRect.centerX() - anchor.getWidth();
		this.yPos = yPos;
		this.xPos = 0;

		// On 10-inch tablets the popup is shifted horizontally a bit.
		if (SollaRoStartActivity.is10inchTablet) {
			// Converts 92 dp into pixels with the current density; at density 2.0 that adds 184 px
			// to x.
			int mDpi = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92, mContext.getResources().getDisplayMetrics());
			this.xPos += mDpi;
		}

		// The down arrow is used when the popup sits above the anchor, and the up arrow when it
		// sits below.
		showArrow(((onTop) ? resId_id_arrow_down : resId_id_arrow_up), arrowPos);
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

			try {
				// Gravity 0 makes the x and y values absolute screen coordinates; if the anchor
				// cannot serve as the parent, the popup's own root view is tried instead.
				mWindow.showAtLocation(anchor, 0, this.xPos, this.yPos);
			} catch (Exception e) {
				TTHandledException.action(getClass().getName() + " show", e);
				mWindow.showAtLocation(mRootView, 0, this.xPos, this.yPos);
			}


		if (mAnimateTrack)
			mTrack.startAnimation(mTrackAnim);
	}

	public void show(View anchor) {

		int[] location = new int[2];
		
		// Example: an anchor at screen position (40, 300) with size 100x50 gives Rect(40, 300,
		// 140, 350).
		anchor.getLocationOnScreen(location);

		// get anchor for the window
		final Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		show(anchor, anchorRect);
	}

	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// Uses the width that mRootView.measure in show gave the up arrow, so this must run after
		// that measure.
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;
		switch (mAnimStyle) {
		case ANIM_GROW_FROM_LEFT:
			mWindow.setAnimationStyle((onTop) ? resId_style_Animations_PopUpMenu_Left : resId_style_Animations_PopDownMenu_Left);
			break;
		case ANIM_GROW_FROM_RIGHT:
			mWindow.setAnimationStyle((onTop) ? resId_style_Animations_PopUpMenu_Right : resId_style_Animations_PopDownMenu_Right);
			break;
		case ANIM_GROW_FROM_CENTER:
			mWindow.setAnimationStyle((onTop) ? resId_style_Animations_PopUpMenu_Center : resId_style_Animations_PopDownMenu_Center);
			break;
		case ANIM_AUTO:
			// Example for ANIM_AUTO with a screen width of 800: a position up to 200 grows from
			// the left, 201 to 599 from the centre, and 600 or more from the right.
			if (arrowPos <= screenWidth / 4) {
				mWindow.setAnimationStyle((onTop) ? resId_style_Animations_PopUpMenu_Left : resId_style_Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
				mWindow.setAnimationStyle((onTop) ? resId_style_Animations_PopUpMenu_Center : resId_style_Animations_PopDownMenu_Center);
			} else {
				mWindow.setAnimationStyle((onTop) ? resId_style_Animations_PopUpMenu_Right : resId_style_Animations_PopDownMenu_Right);
			}
			break;
		}
	}

	private void showArrow(int whichArrow, int requestedX) {
		// Picks the arrow by comparing ids, pads it on the right by the dimension resource and
		// shows it.
		final View showArrow = (whichArrow == resId_id_arrow_up) ? mArrowUp : mArrowDown;
		final View hideArrow = (whichArrow == resId_id_arrow_up) ? mArrowDown : mArrowUp;
		final int arrowWidth;
		arrowWidth = mContext.getResources().getDimensionPixelSize(resId_dimen_quick_action_arrow_padding_right);
		((ImageView) showArrow).setPadding(0, 0, arrowWidth, 0);
		showArrow.setVisibility(View.VISIBLE);

		// INVISIBLE rather than GONE, so the hidden arrow still takes up its space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	public void setOnDismissListener(IOnDismissListener listener) {
		// Registers this object through the PopupWindow.OnDismissListener overload, so that
		// onDismiss below runs when the window closes.
		setOnDismissListener(this);
		mDismissListener = listener;
	}

	public void onDismiss() {
		// Forwards the event only when the popup was closed by something other than a non-sticky
		// item click.
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
}
