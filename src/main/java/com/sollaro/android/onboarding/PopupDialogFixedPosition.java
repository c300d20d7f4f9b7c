/*
 * Shows an onboarding tooltip as a borderless dialog placed next to an on-screen view whose
 * rectangle the caller supplies. newInstance packs the text, placement choices and geometry into
 * fragment arguments, and onCreate reads them back and picks one of six arrow layouts.
 * onCreateView inflates that layout and wires two dismiss paths: the close text marks every
 * onboarding preference key done, while tapping the popup only dismisses. It then moves the window
 * on the first pre-draw, once the popup's real size is known. onDismiss forwards the dialog type
 * to the host activity if it implements MyDialogCloseListener.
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

/**
 * Must be created through newInstance, because onCreate reads getArguments() and calls equals on
 * the popup position without a null check.
 */
public class PopupDialogFixedPosition extends DialogFragment {
    /**
     * Layout resource chosen in onCreate and inflated in onCreateView, so onCreate must run first.
     */
    int dialogLayout;

    /**
     * Preference keys that the close button all sets to true, so pressing close once marks every
     * tooltip listed here as shown.
     */
    private static String POPUP_KEY = "popup_done";
    private static String MARKET_CENTER_POPUP_KEY = "market_center_popup_done";
    private static String COMMODITIES_POPUP_KEY = "commodities_popup_done";
    private static String PORTFOLIO_TOP_POPUP_KEY = "portfolio_popup_done";
    private static String PORTFOLIO_BUY_SELL_POPUP_KEY = "portfolio_buy_sell_popup_done";
    private static String WATCHLIST_POPUP_KEY = "watchlist_popup_done";
    private static String ECONOMIC_CALENDAR_TOP_POPUP_KEY = "economic_calendar_popup_done";
    private static String VOLATILITY_DIALOG_TOP_POPUP_KEY = "volatility_dialog_popup_done";
    private static String SCROLL_LIST_DIALOG_POPUP_KEY = "scroll_list_dialog_popup_done";
    private static String CHART_CENTER_POPUP_KEY = "chart_center_popup_done";
    private static String SYMBOL_DETAIL_POPUP_KEY = "symbol_detail_popup_done";
    private static String CONSTITUENTS_POPUP_KEY = "constituents_popup_done";
    private static String MORE_MENU_POPUP_KEY = "more_menu_popup_done";
    private static String CHART_CONFIGURATION_POPUP_KEY = "chart_configuration_popup_done";
    /**
     * Filled from arguments with getInt, so an omitted size reads back as 0 rather than null.
     */
    Integer dialogWidth;
    Integer dialogHeight;

    private String mDialogType;
    private String mBodyText;
    private String mArrowPosition;
    private String mPopupPosition;
    /**
     * Rectangle of the anchor view in window pixels; omitted values become 0 in onCreate, which
     * places the popup relative to the origin.
     */
    private Integer mViewX;
    private Integer mViewY;
    private Integer mViewWidth;
    private Integer mViewHeight;

    /**
     * Kept from newInstance and refreshed in onAttach, cleared in onDetach, and passed to the
     * close listener in onDismiss.
     */
    private Activity mActivity;

    public PopupDialogFixedPosition() {
    }

    /**
     * Null arguments are simply not stored, so onCreate sees null for omitted strings and 0 for
     * omitted numbers.
     */
    public static PopupDialogFixedPosition newInstance(Activity activity, String dialogType, String popupPosition, String arrowPosition,
                                          String bodyText, Integer x, Integer y, Integer viewWidth, Integer viewHeight,
                                                       Integer dialogWidth, Integer dialogHeight) {
        PopupDialogFixedPosition frag = new PopupDialogFixedPosition();
        frag.mActivity = activity;
        Bundle args = new Bundle(0);
        if (dialogType != null) {
            args.putString("dialogType", dialogType);
        }
        if (popupPosition != null) {
            args.putString("popupPosition", popupPosition);
        }
        if (arrowPosition != null) {
            args.putString("arrowPosition", arrowPosition);
        }
        if (bodyText != null) {
            args.putString("bodyText", bodyText);
        }

        if (x != null){
            args.putInt("viewX", x);
        }
        if (y != null) {
            args.putInt("viewY", y);
        }
        if (viewWidth != null) {
            args.putInt("viewWidth", viewWidth);
        }
        if (viewHeight != null) {
            args.putInt("viewHeight", viewHeight);
        }

        if (dialogWidth != null) {
            args.putInt("popupDialogWidth", dialogWidth);
        }

        if (dialogHeight != null) {
            args.putInt("popupDialogHeight", dialogHeight);
        }

        frag.setArguments(args);
        return frag;
    }

    /**
     * Replaces the activity given to newInstance, so a fragment recreated by the system still gets
     * a host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // popupPosition is required; arrowPosition is required whenever popupPosition is "top" or
        // "bottom", since equals is called on it.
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

        // Any popupPosition other than "top" or "bottom" keeps this layout and, later, the
        // placement directly below the view.
        dialogLayout = R.layout.tt_popup_dialog_bottom_arrow_left;
        if (mPopupPosition.equals("top")) {
            dialogLayout = R.layout.tt_popup_dialog_top_arrow_left;
            if (mArrowPosition.equals("right")) {
                dialogLayout = R.layout.tt_popup_dialog_top_arrow_right;
            }
            else if (mArrowPosition.equals("center")) {
                dialogLayout = R.layout.tt_popup_dialog_top_arrow_center;
            }
        } else if (mPopupPosition.equals("bottom")) {
            dialogLayout = R.layout.tt_popup_dialog_bottom_arrow_left;
            if (mArrowPosition.equals("right")) {
                dialogLayout = R.layout.tt_popup_dialog_bottom_arrow_right;
            }
            else if (mArrowPosition.equals("center")) {
                dialogLayout = R.layout.tt_popup_dialog_bottom_arrow_center;
            }
        }

        // Style must be set in onCreate, before the dialog is built, for it to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_No_Border);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(dialogLayout, container, true);
        TextView popupDialogBodyText = (TextView) v.findViewById(R.id.bodyText);
        if (mBodyText != null) {
            popupDialogBodyText.setText(mBodyText);
        } else {
            popupDialogBodyText.setVisibility(View.GONE);
        }

        // Records every onboarding key, not only the one for this dialog, then commits once so all
        // writes land together.
        TextView closeBtn = (TextView) v.findViewById(R.id.closeText);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                TTPreferenceManager.getPreferences(getActivity()).commit();
                
                getDialog().dismiss();
            }
        });

        // Outside taps are ignored, so the only ways out are the close text, the popup itself or
        // the back key.
        getDialog().setCanceledOnTouchOutside(false);

        // These params are read here and written back in onPreDraw, so the soft input mode set
        // below reaches the window in the same setAttributes call as the position.
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams windorLayoutParams = window.getAttributes();
        windorLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

        // Sizes go to the custom layout before the first layout pass so the measured size used for
        // placement reflects them.
        final TTRelativeLayout popupDialog = (TTRelativeLayout) v.findViewById(R.id.popupDialog);
        if (dialogWidth != null) {
            popupDialog.setDialogWidth(dialogWidth);
        }
        if (dialogHeight != null) {
            popupDialog.setDialogHeight(dialogHeight);
        }

        // The popup's width and height are 0 until it has been laid out, so placement waits for
        // the first pre-draw.
        popupDialog.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener(){
                @Override
                public boolean onPreDraw(){
                    // Remove after the first run so it doesn't fire forever
                    popupDialog.getViewTreeObserver().removeOnPreDrawListener(this);
                    Integer popupDialogWidth = popupDialog.getWidth();
                    Integer popupDialogHeight = popupDialog.getHeight();

                    // Default placement puts the popup's top-left corner at the view's bottom-left
                    // corner.
                    int windowX = mViewX;
                    int windowY = mViewY + mViewHeight;

                    if (mPopupPosition.equals("top")) {
                        // Placing the popup above means its bottom edge meets the view's top: for
                        // a view at y 500 and a popup 120 high, windowY is 380.
                        windowY = mViewY - popupDialogHeight;
                        if (mArrowPosition.equals("right")) {
                            // Right arrow aligns the popup's right edge with the view's right
                            // edge: for x 100, view width 200 and popup width 300, windowX is 0.
                            windowX = mViewX + mViewWidth - popupDialogWidth;
                        } else if (mArrowPosition.equals("center")) {
                            // Centres the popup over the view, and the result may be negative when
                            // the popup is wider: for x 100, view width 200 and popup width 300,
                            // windowX is 100 + (200 - 300) / 2 = 50. Equal widths fall through to
                            // mViewX, which is the same value.
                            if (popupDialogWidth > mViewWidth) {
                                windowX = mViewX + (mViewWidth - popupDialogWidth) / 2;
                            } else if (popupDialogWidth < mViewWidth) {
                                windowX = mViewX + (mViewWidth - popupDialogWidth) / 2;
                            }

                        }
                    } else if (mPopupPosition.equals("bottom")) {
                        // Same horizontal rules as above, with the popup hanging under the view.
                        windowY = mViewY + mViewHeight;
                        if (mArrowPosition.equals("right")) {
                            windowX = mViewX + mViewWidth - popupDialogWidth;
                        } else if (mArrowPosition.equals("center")) {
                            if (popupDialogWidth > mViewWidth) {
                                windowX = mViewX + (mViewWidth - popupDialogWidth) / 2;
                            } else if (popupDialogWidth < mViewWidth) {
                                windowX = mViewX + (mViewWidth - popupDialogWidth) / 2;
                            }
                        }
                    }

                    windorLayoutParams.x = windowX;
                    windorLayoutParams.y = windowY;
                    // With top-left gravity, the x and y params are offsets from the screen's
                    // top-left corner, so the coordinates computed above apply unchanged.
                    window.setGravity(Gravity.TOP | Gravity.LEFT);
                    window.setAttributes(windorLayoutParams);
                    // Returning true lets this first frame draw; the new position takes effect on
                    // a following layout pass.
                    return true;
                }
            }
        );

        // Same view as popupDialog above; tapping anywhere on the popup dismisses it without
        // writing any preferences.
        RelativeLayout dialog = (RelativeLayout) v.findViewById(R.id.popupDialog);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // getActivity is checked for the listener, while the activity stored in mActivity is what
        // the listener receives; after onDetach that stored value is null.
        FragmentActivity activity = getActivity();
        if (activity instanceof MyDialogCloseListener) {
            ((MyDialogCloseListener) activity).handleDialogClose(dialog, mActivity, mDialogType);
        }
    }
}
