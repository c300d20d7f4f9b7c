/*
 * Shared base for the limit dialogs: it keeps the limit being shown, the host activity as a
 * LimitsFragment.ILimitsFragmentHolder, and the resource ids that subclasses read. onAttach
 * resolves the holder and the application context and then calls setResourceIds, which subclasses
 * extend, so the ids are ready before any view is built. setDialogView fills the quote header and
 * colors it by the sign of the change. An inner click handler writes the push notification fields
 * into the limit when a chooser's positive button is pressed.
 */
package com.sollaro.android.limits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.model.Limit;
import com.sollaro.android.util.TTHandledException;

public abstract class LimitDialogFragment extends DialogFragment {
    protected AlertDialog alertDialogLimit;
    /**
     * Set by subclass listeners whenever the user changes something.
     */
    protected boolean edited = false;
    protected int destIndexEMAIL;
    protected int destIndexPUSH;
    protected int destIndexSMS;
    protected Limit limit;
    protected View limitDialogView;
    protected Context mContext;
    /**
     * Null when the host activity does not implement the holder interface; subclasses check it
     * before starting background tasks.
     */
    protected LimitsFragment.ILimitsFragmentHolder mHolder;
    protected NotificationDestinationSelectionHandler notificationDestinationSelectionHandler;
    protected int resIdAndroidPush;
    protected int resIdChangePercentTextView;
    protected int resIdChangeTextView;
    protected int resIdCurrencyTextView;
    protected int resIdDateTimeTextView;
    protected int resIdDestination;
    protected int resIdDivider2;
    protected int resIdEditLimitActive;
    protected int resIdEditLimitActiveContainer;
    protected int resIdLastTextView;
    protected int resIdLimitEditComment;
    protected int resIdNotAvailable;
    protected int resIdOverviewChangeGreen;
    protected int resIdOverviewChangeRed;
    protected int resIdOverviewChangeWhite;
    protected int resIdRadioButtonActive;
    /**
     * Notification type picked in the dialog; both the edit subclass and the positive button of
     * the destination handler set it to 2.
     */
    protected int selectedNfType = 0;

    /**
     * Package-private choice between the email and push destinations, used by the edit dialog's
     * radio buttons.
     */
    enum AlertDestination {
        EMAIL, PUSH
    }

    /**
     * Base resource ids; subclasses call this first and then add their own.
     */
    protected void setResourceIds() {
        getActivity().getPackageName();
        this.resIdLastTextView = R.id.positionLastValue;
        this.resIdChangeTextView = R.id.changeValue;
        this.resIdDateTimeTextView = R.id.positionDateTime;
        this.resIdCurrencyTextView = R.id.lastCurrency;
        this.resIdLimitEditComment = R.id.commentTextView;
        this.resIdRadioButtonActive = R.id.alert_checkbox;
        this.resIdOverviewChangeGreen = R.color.tt_overview_change_green;
        this.resIdOverviewChangeRed = R.color.tt_overview_change_red;
        this.resIdOverviewChangeWhite = R.color.tt_overview_change_white;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface is logged and left with a null holder,
            // so attaching still goes on.
            this.mHolder = (LimitsFragment.ILimitsFragmentHolder) getActivity();
        } catch (ClassCastException e) {
            TTHandledException.action(getClass().getName() + " onAttach", e);
            this.mHolder = null;
        }
        this.mContext = getActivity().getApplicationContext();
        // Runs during attach, so the ids exist before onCreateView runs in any subclass.
        setResourceIds();
    }

    protected void setDialogView() {
        // Text is set first, then colors are applied to the same views.
        setLimitViewValues(this.limitDialogView);
        setSymbolQuoteColors(this.limitDialogView);
    }

    protected void setLimitViewValues(View view) {
        ((TextView) view.findViewById(this.resIdLastTextView)).setText(this.limit.symbol.quote.getLast());
        ((TextView) view.findViewById(this.resIdChangeTextView)).setText(this.limit.symbol.quote.getChangePercent() + " (" + this.limit.symbol.quote.getChange() + ")");
        ((TextView) view.findViewById(this.resIdDateTimeTextView)).setText(this.limit.symbol.quote.getDate() + " " + this.limit.symbol.quote.getTime());
        ((TextView) view.findViewById(this.resIdCurrencyTextView)).setText(this.limit.symbol.currency);
        ((TextView) view.findViewById(R.id.alert_name)).setText(this.limit.symbol.getName());
        // The arrow follows changeFloat: above zero shows the green up arrow, below zero the red
        // down arrow, and exactly zero hides it. A NaN matches none of the branches and leaves the
        // image as the layout set it.
        Float change = Float.valueOf(this.limit.symbol.quote.changeFloat);
        ImageView imageView = (ImageView) view.findViewById(R.id.arrowTrendImage);
        if (change.floatValue() > 0.0f) {
            imageView.setImageResource(R.drawable.tt_ic_arrow_up_green);
        } else if (change.floatValue() < 0.0f) {
            imageView.setImageResource(R.drawable.tt_ic_arrow_down_red);
        } else if (change.floatValue() == 0.0f) {
            imageView.setVisibility(View.GONE);
        }
    }

    protected void setLimitViewComment(View view) {
        ((TextView) view.findViewById(this.resIdLimitEditComment)).setText(this.limit.comment);
    }

    protected void setSymbolQuoteColors(View view) {
        try {
            ((TextView) view.findViewById(this.resIdLastTextView)).setTextColor(getResources().getColor(this.resIdOverviewChangeWhite));
            // Colors follow getChangePercentFloat, not the changeFloat used for the arrow, and the
            // last price is always white.
            if (this.limit.symbol.quote.getChangePercentFloat() > 0.0f) {
                ((TextView) view.findViewById(this.resIdChangeTextView)).setTextColor(getResources().getColor(this.resIdOverviewChangeGreen));
                ((TextView) view.findViewById(this.resIdChangePercentTextView)).setTextColor(getResources().getColor(this.resIdOverviewChangeGreen));
            } else if (this.limit.symbol.quote.getChangePercentFloat() < 0.0f) {
                ((TextView) view.findViewById(this.resIdChangeTextView)).setTextColor(getResources().getColor(this.resIdOverviewChangeRed));
                ((TextView) view.findViewById(this.resIdChangePercentTextView)).setTextColor(getResources().getColor(this.resIdOverviewChangeRed));
            } else {
                ((TextView) view.findViewById(this.resIdChangeTextView)).setTextColor(getResources().getColor(this.resIdOverviewChangeWhite));
                ((TextView) view.findViewById(this.resIdChangePercentTextView)).setTextColor(getResources().getColor(this.resIdOverviewChangeWhite));
            }
        } catch (Exception e) {
            // Any failure while coloring is only logged, so colors set before it remain.
            TTHandledException.action(getClass().getName() + " setSymbolQuoteColors", e);
        }
    }

    /**
     * Click handler for an alert dialog; the limit is changed only by the positive button.
     */
    protected class NotificationDestinationSelectionHandler implements DialogInterface.OnClickListener {
        private final AlertDialog myAD;
        private int selectedDestination;

        protected NotificationDestinationSelectionHandler(AlertDialog alertDialog) {
            this.myAD = alertDialog;
        }

        public void onClick(DialogInterface dialogInterface, int which) {
            // The negative button leaves the limit unchanged.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                return;
            }
            // The positive button sets the push fields and type 2.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                LimitDialogFragment.this.limit.nfNotifyID = "sms";
                LimitDialogFragment.this.limit.nfTypeExt = "applepush";
                LimitDialogFragment.this.limit.nfDestination = "1111111";
                LimitDialogFragment.this.selectedNfType = 2;
                return;
            }
            // List item clicks pass their index, which is only remembered here and is not written
            // to the limit.
            this.selectedDestination = which;
        }
    }
}
