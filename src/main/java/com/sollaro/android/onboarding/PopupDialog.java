/*
 * Shows a small frameless popup with an arrow, placed above or below a given anchor view, and
 * reports its closing to the host activity. newInstance packs the caller's settings into the
 * fragment arguments. onCreate reads them back and picks one of six arrow layouts. onCreateView
 * sets the text, size and click handlers, and once the popup has been measured it moves the window
 * so the popup lines up with the anchor. Closing through the close text also writes every
 * popup-done preference key, and onDismiss hands the held activity and the dialog type to a
 * MyDialogCloseListener host.
 */
package com.sollaro.android.onboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TTRelativeLayout;
import com.sollaro.android.util.TTPreferenceManager;

public class PopupDialog extends DialogFragment {

	/**
	 * Compared against "top" and "bottom". Any other value keeps the bottom-left layout and the
	 * default placement below the anchor.
	 */
	private String mPopupPosition;
	/**
	 * Compared against "right" and "center". Any other value gives a left arrow, with the popup's
	 * left edge at the anchor's left edge.
	 */
	private String mArrowPosition;
	private String mDialogType;
	private String mBodyText;
	/**
	 * Position and size of the anchor view, used as the window's x and y base in onPreDraw. A
	 * value left out of newInstance reads back as 0 in onCreate.
	 */
	private Integer mViewX;
	private Integer mViewY;
	private Integer mViewWidth;
	private Integer mViewHeight;
	/**
	 * The activity this dialog belongs to, refreshed in onAttach. It is handed back to the
	 * activity in onDismiss.
	 */
	private Activity mActivity;
	/**
	 * Layout resource chosen in onCreate from the popup and arrow positions, then inflated in
	 * onCreateView.
	 */
	int dialogLayout;
	/**
	 * Requested popup size, passed to the TTRelativeLayout before the first measure.
	 */
	Integer dialogWidth;
	Integer dialogHeight;

	/**
	 * Preference keys that record a popup as shown. The close text sets all fourteen to true at
	 * once.
	 */
	private static String POPUP_KEY = "popup_done";
	private static String SYMBOL_DETAIL_POPUP_KEY = "symbol_detail_popup_done";
	private static String MARKET_CENTER_POPUP_KEY = "market_center_popup_done";
	private static String CHART_CONFIGURATION_POPUP_KEY = "chart_configuration_popup_done";
	private static String CONSTITUENTS_POPUP_KEY = "constituents_popup_done";
	private static String MORE_MENU_POPUP_KEY = "more_menu_popup_done";
	private static String COMMODITIES_POPUP_KEY = "commodities_popup_done";
	private static String PORTFOLIO_TOP_POPUP_KEY = "portfolio_popup_done";
	private static String PORTFOLIO_BUY_SELL_POPUP_KEY = "portfolio_buy_sell_popup_done";
	private static String WATCHLIST_POPUP_KEY = "watchlist_popup_done";
	private static String CHART_CENTER_POPUP_KEY = "chart_center_popup_done";
	private static String ECONOMIC_CALENDAR_TOP_POPUP_KEY = "economic_calendar_popup_done";
	private static String VOLATILITY_DIALOG_TOP_POPUP_KEY = "volatility_dialog_popup_done";
	private static String SCROLL_LIST_DIALOG_POPUP_KEY = "scroll_list_dialog_popup_done";

	/**
	 * Create a new instance of PopupDialog, providing "dialogType" as an argument.
	 */
	public static PopupDialog newInstance(Activity activity, String dialogType, String popupPosition, String arrowPosition, String bodyText, Integer viewX, Integer viewY, Integer viewWidth, Integer viewHeight, Integer popupDialogWidth, Integer popupDialogHeight) {
		// Only non-null values are stored, so a key is present only when the caller supplied it.
		// The activity is held directly on the instance, and onAttach replaces it.
		PopupDialog newDialog = new PopupDialog();
		newDialog.mActivity = activity;

		Bundle args = new Bundle(0);
		if (dialogType != null)
			args.putString("dialogType", dialogType);
		if (popupPosition != null)
			args.putString("popupPosition", popupPosition);
		if (arrowPosition != null)
			args.putString("arrowPosition", arrowPosition);
		if (bodyText != null)
			args.putString("bodyText", bodyText);
		if (viewX != null)
			args.putInt("viewX", viewX);
		if (viewY != null)
			args.putInt("viewY", viewY);
		if (viewWidth != null)
			args.putInt("viewWidth", viewWidth);
		if (viewHeight != null)
			args.putInt("viewHeight", viewHeight);
		if (popupDialogWidth != null)
			args.putInt("popupDialogWidth", popupDialogWidth);
		if (popupDialogHeight != null)
			args.putInt("popupDialogHeight", popupDialogHeight);
		newDialog.setArguments(args);
		return newDialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the field current on every attach, including when the framework recreates the
		// fragment through its no-argument constructor instead of newInstance.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads back what newInstance stored. getInt returns 0 for an absent key, so missing
		// position or size values become 0.
		mPopupPosition = getArguments().getString("popupPosition");
		mArrowPosition = getArguments().getString("arrowPosition");
		mDialogType = getArguments().getString("dialogType");
		mBodyText = getArguments().getString("bodyText");
		mViewX = getArguments().getInt("viewX");
		mViewY = getArguments().getInt("viewY");
		mViewWidth = getArguments().getInt("viewWidth");
		mViewHeight = getArguments().getInt("viewHeight");
		dialogWidth = getArguments().getInt("popupDialogWidth");
		dialogHeight = getArguments().getInt("popupDialogHeight");

		// Bottom with a left arrow is the default. For example, popupPosition "top" with
		// arrowPosition "center" ends on tt_popup_dialog_top_arrow_center.
		dialogLayout = R.layout.tt_popup_dialog_bottom_arrow_left;
		if (mPopupPosition.equals("top")) {
			dialogLayout = R.layout.tt_popup_dialog_top_arrow_left;

			if (mArrowPosition.equals("right")) {
				dialogLayout = R.layout.tt_popup_dialog_top_arrow_right;
			} else if (mArrowPosition.equals("center")) {
				dialogLayout = R.layout.tt_popup_dialog_top_arrow_center;
			}
		} else if (mPopupPosition.equals("bottom")) {
			dialogLayout = R.layout.tt_popup_dialog_bottom_arrow_left;

			if (mArrowPosition.equals("right")) {
				dialogLayout = R.layout.tt_popup_dialog_bottom_arrow_right;
			} else if (mArrowPosition.equals("center")) {
				dialogLayout = R.layout.tt_popup_dialog_bottom_arrow_center;
			}
		}

		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_No_Border);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated into the dialog's container, so the chosen arrow layout forms the whole popup.
		View rootView = inflater.inflate(dialogLayout, container, true);

		// Set body text.
		TextView bodyTextView = (TextView) rootView.findViewById(R.id.bodyText);
		// With no body text, the text view is removed from the layout rather than shown empty.
		if (mBodyText != null) {
			bodyTextView.setText(mBodyText);
		} else {
			bodyTextView.setVisibility(View.GONE);
		}

		TextView closeText = (TextView) rootView.findViewById(R.id.closeText);
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mark all popups as already shown.
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(SYMBOL_DETAIL_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(CONSTITUENTS_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(MORE_MENU_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(CHART_CONFIGURATION_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(MARKET_CENTER_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(COMMODITIES_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(PORTFOLIO_TOP_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(PORTFOLIO_BUY_SELL_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(WATCHLIST_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(CHART_CENTER_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(ECONOMIC_CALENDAR_TOP_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(VOLATILITY_DIALOG_TOP_POPUP_KEY, true);
				TTPreferenceManager.getPreferences(getActivity()).putBoolean(SCROLL_LIST_DIALOG_POPUP_KEY, true);
				// All the puts above are saved together by this one commit before the popup
				// closes.
				TTPreferenceManager.getPreferences(getActivity()).commit();

				getDialog().dismiss();
			}
		});

		// Touching outside cancels the popup, and that also ends in onDismiss.
		getDialog().setCanceledOnTouchOutside(true);

		// Handle screen position.
		final Window window = getDialog().getWindow();
		final WindowManager.LayoutParams windorLayoutParams = window.getAttributes();
		// Asks for the soft keyboard to be shown when this window gets focus.
		windorLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

		// Set dialog size.
		final TTRelativeLayout popupDialog = (TTRelativeLayout) rootView.findViewById(R.id.popupDialog);
		if (dialogWidth != null) {
			popupDialog.setDialogWidth(dialogWidth);
		}
		if (dialogHeight != null) {
			popupDialog.setDialogHeight(dialogHeight);
		}

		// Set on predraw listener.
		popupDialog.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					// Runs once, because it removes itself first, so moving the window here does
					// not trigger another placement pass. The popup's measured width and height
					// only exist at this point, which is why placement waits for the pre-draw.
					@Override
					public boolean onPreDraw() {
						// Remove observer.
						popupDialog.getViewTreeObserver().removeOnPreDrawListener(this);

						// Get measurements.
						final Integer popupWidth = popupDialog.getWidth();
						final Integer popupHeight = popupDialog.getHeight();

						// Setup default values.
						int xPos = mViewX;
						// The default puts the popup directly under the anchor with left edges
						// aligned, matching the bottom-left case.
						int yPos = mViewY + mViewHeight;

						// Calculate xPos and yPos.
						if (mPopupPosition.equals("top")) {
							// Above the anchor, the popup's bottom edge meets the anchor's top
							// edge.
							yPos = mViewY - popupHeight;
							if (mArrowPosition.equals("right")) {
								// A right arrow aligns the right edges of the popup and the
								// anchor.
								xPos = (mViewX + mViewWidth) - popupWidth;
							} else if (mArrowPosition.equals("center")) {
								// A center arrow centres the popup on the anchor. For an anchor at
								// x 100 that is 50 wide and a popup 200 wide, xPos = 100 - (200 -
								// 50) / 2 = 25. Equal widths keep xPos at mViewX.
								if (popupWidth > mViewWidth) {
									xPos = mViewX - (popupWidth - mViewWidth) / 2;
								} else if (popupWidth < mViewWidth) {
									xPos = mViewX + (mViewWidth - popupWidth) / 2;
								}
							}
						} else if (mPopupPosition.equals("bottom")) {
							yPos = mViewY + mViewHeight;
							if (mArrowPosition.equals("right")) {
								xPos = (mViewX + mViewWidth) - popupWidth;
							} else if (mArrowPosition.equals("center")) {
								if (popupWidth > mViewWidth) {
									xPos = mViewX - (popupWidth - mViewWidth) / 2;
								} else if (popupWidth < mViewWidth) {
									xPos = mViewX + (mViewWidth - popupWidth) / 2;
								}
							}
						}

						// Update params and return.
						windorLayoutParams.x = xPos;
						windorLayoutParams.y = yPos;

						// Top-left gravity makes x and y offsets from the top-left corner instead
						// of from the centre.
						window.setGravity(Gravity.TOP | Gravity.LEFT);

						window.setAttributes(windorLayoutParams);
						// Returning true lets the current draw go ahead with the new position.
						return true;
					}

				});

		RelativeLayout popupWindowLayout = (RelativeLayout) rootView.findViewById(R.id.popupDialog);
		// Tapping the popup itself also dismisses it, but without writing any preference keys.
		popupWindowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs for every way the popup closes: the close text, tapping the popup, or touching
		// outside.
		super.onDismiss(dialog);

		FragmentActivity activity = getActivity();

		// The activity receives the held activity and the dialog type so it can decide
		// what to show next.
		if (activity instanceof MyDialogCloseListener) {
			((MyDialogCloseListener) activity).handleDialogClose(dialog, mActivity, mDialogType);
		}

	}

}
