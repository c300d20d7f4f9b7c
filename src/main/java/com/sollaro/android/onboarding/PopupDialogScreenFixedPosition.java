/*
 * Shows an onboarding tooltip as a borderless dialog placed next to a target view on screen.
 * newInstance packs the caller's strings and sizes into fragment arguments. onCreate reads them
 * back and picks one of six arrow layouts from the popup and arrow positions. onCreateView
 * inflates that layout and wires its tap handlers, and on the first pre-draw pass it moves the
 * dialog window to a spot worked out from the display size, the target view and the measured
 * popup. When the dialog is dismissed, a host activity that implements MyDialogCloseListener is
 * told which dialog type closed.
 */
package com.sollaro.android.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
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

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TTRelativeLayout;
import com.sollaro.android.util.TTPreferenceManager;

public class PopupDialogScreenFixedPosition extends DialogFragment {


    /**
     * Stores the activity in the static field before building the fragment, so it applies to every
     * instance. Null arguments are left out of the bundle rather than stored as null, so their
     * keys are absent when onCreate reads them.
     */
    public static PopupDialogScreenFixedPosition newInstance(Activity activity, String dialogType, String popupPosition, String arrowPosition, String screenPositionX, String screenPositionY, String bodyText, Integer viewX, Integer viewY, Integer viewWidth, Integer viewHeight, Integer popupDialogWidth, Integer popupDialogHeight) {

        mActivity = activity;
        PopupDialogScreenFixedPosition f = new PopupDialogScreenFixedPosition();

        Bundle args = new Bundle();
        if (dialogType != null) {
            args.putString("dialogType", dialogType);
        }
        if (popupPosition != null) {
            args.putString("popupPosition", popupPosition);
        }
        if (arrowPosition != null) {
            args.putString("arrowPosition", arrowPosition);
        }
        if (screenPositionX != null) {
            args.putString("screenPositionX", screenPositionX);
        }
        if (screenPositionY != null) {
            args.putString("screenPositionY", screenPositionY);
        }
        if (bodyText != null) {
            args.putString("bodyText", bodyText);
        }
        if (viewX != null) {
            args.putInt("viewX", viewX);
        }
        if (viewY != null) {
            args.putInt("viewY", viewY);
        }
        if (viewWidth != null) {
            args.putInt("viewWidth", viewWidth);
        }
        if (viewHeight != null) {
            args.putInt("viewHeight", viewHeight);
        }
        if (popupDialogWidth != null) {
            args.putInt("popupDialogWidth", popupDialogWidth);
        }
        if (popupDialogHeight != null) {
            args.putInt("popupDialogHeight", popupDialogHeight);
        }
        f.setArguments(args);

        return f;
    }


    private String mArrowPosition;
    private String mScreenPositionX;
    private String mScreenPositionY;
    private Integer mViewX;
    private Integer mViewY;
    private Integer mViewWidth;
    private Integer mViewHeight;
    private String mDialogType;
    private String mPopupPosition;
    private String mBodyText;
    /**
     * Static, so it holds whichever activity was last passed to newInstance. It supplies the
     * display metrics in onPreDraw and is handed back to the listener in onDismiss.
     */
    private static Activity mActivity;
    Integer dialogWidth;
    Integer dialogHeight;
    int dialogLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // popupPosition must be non-null, because equals is called on it below. arrowPosition must
        // also be non-null when the popup position is "top" or "bottom".
        mPopupPosition = getArguments().getString("popupPosition");
        mArrowPosition = getArguments().getString("arrowPosition");
        mScreenPositionX = getArguments().getString("screenPositionX");
        mScreenPositionY = getArguments().getString("screenPositionY");
        mDialogType = getArguments().getString("dialogType");
        mBodyText = getArguments().getString("bodyText");
        // Bundle.getInt returns 0 for a key that newInstance skipped, so a missing view coordinate
        // or size arrives here as 0, not null.
        mViewX = getArguments().getInt("viewX");
        mViewY = getArguments().getInt("viewY");
        mViewWidth = getArguments().getInt("viewWidth");
        mViewHeight = getArguments().getInt("viewHeight");
        dialogWidth = getArguments().getInt("popupDialogWidth");
        dialogHeight = getArguments().getInt("popupDialogHeight");


        // This default applies when the popup position is neither "top" nor "bottom". Within each
        // of those two branches, any arrow position other than "right" or "center" keeps the
        // left-arrow layout.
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

        // No frame plus a borderless theme lets the inflated layout, with its arrow, be the whole
        // visible dialog.
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = R.style.Dialog_No_Border;
        setStyle(style, theme);
    }

    /**
     * Preference keys for the onboarding done flags; the close handler below sets each one to
     * true.
     */
    private static final String
            SYMBOL_DETAIL_POPUP_KEY = "symbol_detail_popup_done",
            MORE_MENU_POPUP_KEY = "more_menu_popup_done",
            CHART_CENTER_POPUP_KEY = "chart_center_popup_done",
            POPUP_KEY = "popup_done",
            COMMODITIES_POPUP_KEY = "commodities_popup_done",
            PORTFOLIO_TOP_POPUP_KEY = "portfolio_popup_done",
            PORTFOLIO_BUY_SELL_POPUP_KEY = "portfolio_buy_sell_popup_done",
            WATCHLIST_POPUP_KEY = "watchlist_popup_done",
            MARKET_CENTER_POPUP_KEY = "market_center_popup_done",
            ECONOMIC_CALENDAR_TOP_POPUP_KEY = "economic_calendar_popup_done",
            VOLATILITY_DIALOG_TOP_POPUP_KEY = "volatility_dialog_popup_done",
            SCROLL_LIST_DIALOG_POPUP_KEY = "scroll_list_dialog_popup_done",
            CHART_CONFIGURATION_POPUP_KEY = "chart_configuration_popup_done",
            CONSTITUENTS_POPUP_KEY = "constituents_popup_done";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain bodyText, closeText and popupDialog views, because all three are
        // used below without null checks.
        View v = inflater.inflate(dialogLayout, container, true);
        TextView bodyText = (TextView) v.findViewById(R.id.bodyText);
        // With no body text the view is hidden rather than left empty, so it takes no space in the
        // popup.
        if (mBodyText != null)
            bodyText.setText(mBodyText);
        else {
            bodyText.setVisibility(View.GONE);
        }
        TextView closeText = (TextView) v.findViewById(R.id.closeText);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing marks every onboarding popup as done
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
                // The flags are committed in one batch after all fourteen puts, before the dialog
                // closes.
                TTPreferenceManager.getPreferences(getActivity()).commit();

                // Dismissing the dialog directly still leads to the fragment's onDismiss, so the
                // host listener is told here as well.
                getDialog().dismiss();
            }
        });

        // Taps outside the popup do nothing; it closes only through the close text or a tap on the
        // popup itself.
        getDialog().setCanceledOnTouchOutside(false);

        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams wlp = window.getAttributes();

        // This change to wlp takes effect only when setAttributes is called in onPreDraw.
        wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

        final TTRelativeLayout popupDialog = v.findViewById(R.id.popupDialog);

        // The requested size goes to the custom layout before its first draw, so the width and
        // height read in onPreDraw are measured afterwards.
        if (dialogWidth != null) {
            popupDialog.setDialogWidth(dialogWidth);
        }
        if (dialogHeight != null) {
            popupDialog.setDialogHeight(dialogHeight);
        }

        // Placement waits for pre-draw because the popup's own width and height are only known
        // after layout, and the x offsets below need them.
        popupDialog.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // Remove the listener before proceeding
                        popupDialog.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Get popup width and height
                        Integer popupWidth = popupDialog.getWidth();
                        // These are the popup's measured pixel size, which feeds the x offset for
                        // right and centered arrows and the y offset for top popups.
                        Integer popupHeight = popupDialog.getHeight();

                        // Screen size
                        Display display = ((WindowManager) mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);

                        // View X and Y, measured from the right and bottom screen edges
                        mViewX = outMetrics.widthPixels - mViewX;
                        mViewY = outMetrics.heightPixels - mViewY;

                        // Default for popup positions other than top or bottom, and the same as
                        // bottom with a left arrow. Example: on a 1080×1920 display with viewX 300
                        // and viewY 500, mViewX is 780 and mViewY is 1420, so with viewHeight 80
                        // the result is x = 780 and y = 1340.
                        int x = mViewX;
                        int y = (mViewY - mViewHeight);

                        if (mPopupPosition.equals("top")) {
                            // Continuing the example, a popup 300 tall gives y = 1420 − 300 =
                            // 1120.
                            y = mViewY - popupHeight;
                            if (mArrowPosition.equals("right")) {
                                // Shift popup so the right arrow points at the view
                                x = (mViewX - mViewWidth) - popupWidth;
                            } else if (mArrowPosition.equals("center")) {
                                // Center popup relative to the view
                                if (popupWidth > mViewWidth) {
                                    // Example: popupWidth 400 and viewWidth 100 give x = 780 − 150
                                    // = 630. If the two widths are equal, the else branch keeps x
                                    // at mViewX.
                                    x = mViewX - ((popupWidth - mViewWidth) / 2);
                                } else {
                                    x = popupWidth < mViewWidth ? mViewX - ((mViewWidth - popupWidth) / 2) : x;
                                }
                            }
                        } else if (mPopupPosition.equals("bottom")) {
                            // Same y as the default case: 1420 − 80 = 1340 in the example.
                            y = mViewY - mViewHeight;
                            if (mArrowPosition.equals("right")) {
                                // Shift popup so the right arrow points at the view
                                x = (mViewX - mViewWidth) - popupWidth;
                            } else if (mArrowPosition.equals("center")) {
                                // Center popup relative to the view
                                if (popupWidth > mViewWidth) {
                                    // The centering math matches the top branch, so both give the
                                    // same x for the same widths, for example 630.
                                    x = mViewX - ((popupWidth - mViewWidth) / 2);
                                } else {
                                    x = popupWidth < mViewWidth ? mViewX - ((mViewWidth - popupWidth) / 2) : x;
                                }
                            }
                        }

                        // Set position and gravity
                        wlp.x = x;
                        wlp.y = y;
                        // With TOP|LEFT gravity, wlp.x and wlp.y are offsets from the top-left of
                        // the screen. Without it the window would stay centered and the offsets
                        // would mean something else.
                        window.setGravity(Gravity.TOP | Gravity.LEFT);
                        window.setAttributes(wlp);

                        // Returning true lets the current frame draw; the window move from
                        // setAttributes applies after it.
                        return true;
                    }
                });


        // Dismiss dialog on click
        RelativeLayout popupLayout = v.findViewById(R.id.popupDialog);
        // This is the same popupDialog view as above, so a tap anywhere on the popup dismisses it
        // without writing any done flags, unlike the close text.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }


    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        // Only a host activity that implements the listener is notified. It receives the static
        // activity and the dialog type given to newInstance, which is null if none was passed.
        if (activity instanceof MyDialogCloseListener) {
            ((MyDialogCloseListener) activity).handleDialogClose(dialog, mActivity, mDialogType);
        }
    }

}
