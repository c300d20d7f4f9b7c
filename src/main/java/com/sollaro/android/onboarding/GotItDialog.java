/*
 * Shows a frameless popup with an optional headline and body, a "got it" button and a close text,
 * and reports its dismissal to the hosting activity. newInstance packs the texts, a type string
 * and an optional width into the arguments bundle. onCreate reads them back, and onCreateView
 * fills the layout, hiding the headline or body when it is absent. The close text marks every
 * onboarding popup as done in preferences before dismissing, while the button only dismisses.
 * onDismiss passes the stored activity and type to the host when the host implements
 * MyDialogCloseListener.
 */
package com.sollaro.android.onboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TTRelativeLayout;
import com.sollaro.android.util.TTPreferenceManager;

public class GotItDialog extends DialogFragment {
    /**
     * Preference keys for the one-time popups; the close text sets all of them together.
     */
    private static String POPUP_KEY = "popup_done";
    private static String COMMODITIES_POPUP_KEY = "commodities_popup_done";
    private static String MARKET_CENTER_POPUP_KEY = "market_center_popup_done";
    private static String PORTFOLIO_TOP_POPUP_KEY = "portfolio_popup_done";
    private static String PORTFOLIO_BUY_SELL_POPUP_KEY = "portfolio_buy_sell_popup_done";
    private static String CHART_CONFIGURATION_POPUP_KEY = "chart_configuration_popup_done";
    private static String SYMBOL_DETAIL_POPUP_KEY = "symbol_detail_popup_done";
    private static String CHART_CENTER_POPUP_KEY = "chart_center_popup_done";
    private static String WATCHLIST_POPUP_KEY = "watchlist_popup_done";
    private static String CONSTITUENTS_POPUP_KEY = "constituents_popup_done";
    private static String MORE_MENU_POPUP_KEY = "more_menu_popup_done";
    /**
     * The activity this instance is attached to, handed on at dismiss.
     */
    private Activity mActivity;
    /**
     * The type is not shown; it is only carried through to the close listener so the host can tell
     * which popup ended.
     */
    private String mDialogType;
    private String mHeadlineText;
    private String mBodyText;
    Integer dialogWidth;

    public GotItDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * Only non-null values go into the bundle, so a missing headline or body comes back as null in
     * onCreate and its view is hidden. The activity is set directly on the field, outside the
     * bundle.
     */
    public static GotItDialog newInstance(Activity activity, String dialogType, String headlineText, String bodyText, Integer popupDialogWidth) {
        GotItDialog dialog = new GotItDialog();
        dialog.mActivity = activity;
        Bundle args = new Bundle(0);
        if (dialogType != null) {
            args.putString("dialogType", dialogType);
        }
        if (headlineText != null) {
            args.putString("headlineText", headlineText);
        }
        if (bodyText != null) {
            args.putString("bodyText", bodyText);
        }
        if (popupDialogWidth != null) {
            args.putInt("popupDialogWidth", popupDialogWidth);
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reassigning here refreshes mActivity when the fragment is attached again after being
        // recreated, because the field set in newInstance is not kept in the bundle.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialogType = getArguments().getString("dialogType");
        mHeadlineText = getArguments().getString("headlineText");
        mBodyText = getArguments().getString("bodyText");
        dialogWidth = getArguments().getInt("popupDialogWidth");
        // Must be called in onCreate, before the dialog exists, for the frameless style to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_No_Border);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tt_gotit_dialog, container, true);
        TTRelativeLayout l = (TTRelativeLayout)v.findViewById(R.id.popupDialog);
        if (dialogWidth != null) {
            l.setDialogWidth(dialogWidth);
        }
        View topSeparator = (View)v.findViewById(R.id.topSeparator);
        TextView headlineText = (TextView)v.findViewById(R.id.headlineText);
        if (mHeadlineText != null) {
            headlineText.setText(mHeadlineText);
        } else {
            // Without a headline its separator is hidden too, so the body starts at the top of the
            // popup.
            topSeparator.setVisibility(View.GONE);
            headlineText.setVisibility(View.GONE);
        }
        TextView bodyText = (TextView)v.findViewById(R.id.bodyText);
        if (mBodyText != null) {
            bodyText.setText(mBodyText);
        } else {
            bodyText.setVisibility(View.GONE);
        }
        TextView gotItButton = ((TextView)v.findViewById(R.id.gotItButton));
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        TextView closeText = ((TextView)v.findViewById(R.id.closeText));
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing marks all eleven popup keys as done and commits them, so none of these
                // popups is shown again, unlike the "got it" button, which dismisses only this
                // one.
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(SYMBOL_DETAIL_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(CONSTITUENTS_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(MORE_MENU_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(CHART_CONFIGURATION_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(MARKET_CENTER_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(COMMODITIES_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(PORTFOLIO_TOP_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(PORTFOLIO_BUY_SELL_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(WATCHLIST_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).putBoolean(CHART_CENTER_POPUP_KEY, true);
                TTPreferenceManager.getPreferences(GotItDialog.this.getActivity()).commit();
                getDialog().dismiss();
            }
        });
        // Taps outside the popup do not close it.
        getDialog().setCanceledOnTouchOutside(false);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() is the current host, and it is told only if it implements
        // MyDialogCloseListener; it also receives mActivity and the dialog type.
        FragmentActivity activity = getActivity();
        if(activity instanceof MyDialogCloseListener) {
            ((MyDialogCloseListener)activity).handleDialogClose(dialog, mActivity, mDialogType);
        }
    }
}
