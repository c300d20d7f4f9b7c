/*
 * Decides, when constructed, whether to start the rating conversation: it does nothing if rating
 * is already marked done or the app has started fewer than 15 times, and otherwise shows the first
 * dialog only on start counts that are exact multiples of 15. The conversation is a set of dialog
 * fragments, and each one receives this object through setFirstInstalationRating; the public show
 * methods open the other steps. Every dialog is shown on the activity's support fragment manager,
 * so the activity must be SollaRoStartActivity on 10-inch tablets and MarketActivity otherwise.
 * The rating state is stored in preferences under the keys that RateApp defines.
 */
package com.sollaro.android.rateapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.market.MarketActivity;
import com.sollaro.android.rateapp.fragments.DoYouLikeStockMarketsFragment;
import com.sollaro.android.rateapp.fragments.SorryToHearThatFragment;
import com.sollaro.android.rateapp.fragments.SpreadTheWordFragment;
import com.sollaro.android.rateapp.fragments.ThankYouFragment;
import com.sollaro.android.util.StartCounter;
import com.sollaro.android.util.TTPreferenceManager;

public class FirstInstalationRating {

    /**
     * Serves as both the minimum start count and the spacing between prompts.
     */
    private int startingCounter = 15;
    private Activity context;
    /**
     * Loaded from getWasLater in the constructor, and stays false if the constructor returns
     * early; setWasLater writes only to preferences and leaves this field unchanged.
     */
    private boolean wasLater = false;

    public FirstInstalationRating(Activity context) {

        this.context = context;

        FragmentManager fm;
        // The activity must be SollaRoStartActivity on 10-inch tablets and MarketActivity
        // otherwise. Any other activity throws ClassCastException here.
        if (TTActivity.is10inchTablet) {
            fm = ((SollaRoStartActivity) this.context).getSupportFragmentManager();
        } else {
            fm = ((MarketActivity) this.context).getSupportFragmentManager();
        }

        boolean ratingDone = TTPreferenceManager.getPreferences(context).getBoolean(RateApp.RATING_DONE_KEY, false);
        if (ratingDone) {
            return;
        }
        // StartCounter supplies the persisted number of app starts; values below 15 never prompt.
        int startCount = StartCounter.getStartCount(context);
        if (startCount < startingCounter) {
            return;
        }

        wasLater = getWasLater();

        // Integer division makes modulo1 the largest multiple of 15 not above startCount. Example:
        // 30 gives 2, then 30, which matches and shows the dialog; 31 gives 2, then 30, which does
        // not match.
        int modulo = startCount / startingCounter;
        int modulo1 = startingCounter*modulo;

        // Both branches run the same multiple-of-15 test, so the stored "later" flag does not
        // change when the dialog appears.
        if (!wasLater) {
            if(modulo1 == startCount){
                showLikeDonLikeDialog();
            }
        }
        else {
            if(modulo1 == startCount){
                showLikeDonLikeDialog();
            }
        }
    }

    /**
     * Opens the first step of the conversation, with an empty fragment tag.
     */
    private void showLikeDonLikeDialog() {
        FragmentManager fm;
        if (SollaRoStartActivity.is10inchTablet) {
            fm = ((SollaRoStartActivity) context).getSupportFragmentManager();
        } else {
            fm = ((MarketActivity) context).getSupportFragmentManager();
        }

        DoYouLikeStockMarketsFragment myDialog = DoYouLikeStockMarketsFragment.newInstance();
        myDialog.setFirstInstalationRating(this);
        myDialog.show(fm, "");
    }


    public void showSpreadTheWordDialog() {
        FragmentManager fm;
        if (SollaRoStartActivity.is10inchTablet) {
            fm = ((SollaRoStartActivity) context).getSupportFragmentManager();
        } else {
            fm = ((MarketActivity) context).getSupportFragmentManager();
        }

        SpreadTheWordFragment myDialog = SpreadTheWordFragment.newInstance();
        myDialog.setFirstInstalationRating(this);
        myDialog.show(fm, "");
    }


    public void showSorryToHearThatDialog() {
        FragmentManager fm;
        if (SollaRoStartActivity.is10inchTablet) {
            fm = ((SollaRoStartActivity) context).getSupportFragmentManager();
        } else {
            fm = ((MarketActivity) context).getSupportFragmentManager();
        }

        SorryToHearThatFragment myDialog = SorryToHearThatFragment.newInstance();
        myDialog.setFirstInstalationRating(this);
        myDialog.show(fm, "");
    }

    public void showThankYouDialog() {
        FragmentManager fm;
        if (SollaRoStartActivity.is10inchTablet) {
            fm = ((SollaRoStartActivity) context).getSupportFragmentManager();
        } else {
            fm = ((MarketActivity) context).getSupportFragmentManager();
        }

        ThankYouFragment myDialog = ThankYouFragment.newInstance();
        myDialog.setFirstInstalationRating(this);
        myDialog.show(fm, "");
    }


    /**
     * callRating marks rating done before opening the store page.
     */
    private final DialogInterface.OnClickListener rateButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            RateApp.callRating(context);
        }
    };

    /**
     * Stores LATER_KEY as true, then tests the field as loaded in the constructor; when that was
     * true, rating is also marked done, which ends all future prompts.
     */
    private final DialogInterface.OnClickListener laterButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setWasLater(true);
            if (wasLater) {
                RateApp.ratingDone(context);
            }
        }
    };

    /**
     * Marks rating done at once, so the constructor returns before any further prompt.
     */
    private final DialogInterface.OnClickListener neverButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            RateApp.ratingDone(context);
        }
    };

    /**
     * Builds a plain AlertDialog with only the rate and later buttons; its texts are looked up by
     * resource name at runtime, and a name that is not found makes getString throw.
     */
    @SuppressWarnings("unused")
    private void showRatingDialog() {

        String packageName = context.getPackageName();
        String pleaseRate = context.getString(context.getResources().getIdentifier("tt_please_rate", "string", packageName));
        String rate = context.getString(context.getResources().getIdentifier("tt_rate", "string", packageName));
        String later = context.getString(context.getResources().getIdentifier("tt_later", "string", packageName));
        context.getString(context.getResources().getIdentifier("never_rate_app", "string", packageName));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog becomes the view's container through
        // setView.
        View layout = inflater.inflate(R.layout.tt_rate_app_dialog_view, null);
        TextView pleaseRateText = (TextView) layout.findViewById(R.id.textView);

        pleaseRateText.setText(pleaseRate);
        builder.setView(layout);


        builder.setPositiveButton(rate, rateButtonListener);
        builder.setNegativeButton(later, laterButtonListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setWasLater(boolean isLater) {
        TTPreferenceManager preferences = TTPreferenceManager.getPreferences(context);
        preferences.putBoolean(RateApp.LATER_KEY, isLater);
        preferences.commit();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean getWasLater() {
        return TTPreferenceManager.getPreferences(context).getBoolean(RateApp.LATER_KEY, true);
    }
}
