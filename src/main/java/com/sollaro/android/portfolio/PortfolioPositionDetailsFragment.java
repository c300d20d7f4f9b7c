/*
 * Shows the details of one portfolio position as a dialog and lets the user buy, sell or cancel
 * it. newInstance packs the position and its portfolio into arguments, and onCreate reads them
 * back and picks a theme. onCreateView inflates the layout, finds the views, wires the delete,
 * back, buy and sell buttons, then fills values and labels from the position. Later,
 * updatePositionDetails receives a refreshed portfolio, finds the same position by positionid and
 * redraws the values, or dismisses the dialog when the position is gone or the update does not
 * apply. All values are read from the portfolioPosition field, which is replaced only through
 * updatePosition.
 */
package com.sollaro.android.portfolio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.portfolio.asynctasks.BackgroundPositionStornoAsyncTask;
import com.sollaro.android.util.Formaters;

import java.util.Date;

public  class PortfolioPositionDetailsFragment extends TTFragment {

    /**
     * Holds the instance most recently built by newInstance and is overwritten on every call; the
     * shown code never reads it except to return it.
     */
    private static PortfolioPositionDetailsFragment portfolioPositionDetailsFragment= null;
    TextView portfolioPositionNameTv;
    TextView positionLastValueTv;
    TextView lastCurrencyTv;
    TextView changeTv;
    TextView positionDateTimeTv;
    ImageView arrowImageView;
    TextView originalValueLabelTv;
    TextView originalValueValueTv;
    TextView valueLabelTv;
    TextView valueValueTv;
    TextView shareLabelTv;
    TextView shareValueTv;
    TextView buyingRateLabelTv;
    TextView buyingRateValueTv;
    TextView exchangeRateLabelTv;
    TextView exchangeRateValueTv;
    TextView feesLabelTv;
    TextView feesValueTv;
    TextView dateTradeLabelTv;
    TextView dateTradeValueTv;
    TextView commentLabelTv;
    TextView commentValueTv;

    private int greenArrowImage;
    private int redArrowImage;
    private int changeViewForegroundGreen;
    private int changeViewForegroundRed;
    private int changeViewForegroundWhite;

    PortfolioPosition portfolioPosition;
    Portfolio currentPortfolio;

    /**
     * The keys "position" and "currentPortfolio" must match those read in onCreate, or the fields
     * there come back null.
     */
    public static PortfolioPositionDetailsFragment newInstance(PortfolioPosition position,Portfolio currentPortfolio) {
        portfolioPositionDetailsFragment = new PortfolioPositionDetailsFragment();

        // Pass the position and its portfolio as arguments.
        Bundle bundle = new Bundle();
        bundle.putParcelable("position", position);
        bundle.putParcelable("currentPortfolio",currentPortfolio);
        portfolioPositionDetailsFragment.setArguments(bundle);

        return portfolioPositionDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setResourceIds must run first, because initColorsAndArrows reads the color resource ids
        // it fills; before that they are still 0.
        setResourceIds();
        initColorsAndArrows();

        int theme = 0;
        // Large tablets get a part-screen dialog style; all other devices get a full-screen black
        // theme with no title bar.
        if (TTActivity.is10inchTablet) theme = R.style.Part_Screen_Dialog;
        else theme = android.R.style.Theme_Black_NoTitleBar;
        // The style is set in onCreate so that it is in place before the dialog and its view are
        // created.
        setStyle(STYLE_NORMAL,theme);

        // Read the position and portfolio from the arguments
        portfolioPosition= getArguments().getParcelable("position");
        currentPortfolio = getArguments().getParcelable("currentPortfolio");

    }

    /**
     * These ids are filled by setResourceIds and used by setTextViews, onCreateView and
     * setBuyAndSellButton to find views in the inflated layout.
     */
    int resId_portfolioDeleteButton;
    int resId_portfolioPositionName;
    int resId_positionLastValue;
    int resId_arrowTrendImage;
    int resId_lastCurrency;
    int resId_changeValue;
    int resId_positionDateTime;
    int resId_positionValueLabel;
    int resId_valueValue;
    int resId_sharesLabel;
    int resId_sharesValue;
    int resId_buyingRateLabel;
    int resId_buyingRateValue;
    int resId_exchangeRateLabel;
    int resId_exchangeRateValue;
    int resId_feesLabel;
    int resId_feesValue;
    int resId_dateLabel;
    int resId_dateValue;
    int resId_commentLabel;
    int resId_commentValue;
    int resId_buyButton;
    int resId_sellButton;

    int resId_backButton;
    private int resId_color_overview_change_green;
    private int resId_color_overview_change_red;
    private int resId_color_overview_change_white;

    @Override
    protected void setResourceIds(){
        this.resId_portfolioDeleteButton = R.id.portfolioItemDeleteSymbol;
        this.resId_portfolioPositionName = R.id.portfolioPositionName;
        this.resId_positionLastValue =     R.id.positionLastValue;
        this.resId_arrowTrendImage = R.id.arrowTrendImage;
        this.resId_lastCurrency = R.id.lastCurrency;
        this.resId_changeValue = R.id.changeValue;
        this.resId_positionDateTime = R.id.positionDateTime;
        this.resId_positionValueLabel  = R.id.valueLabel;
        this.resId_valueValue  = R.id.valueValue;
        this.resId_sharesLabel = R.id.sharesLabel;
        this.resId_sharesValue = R.id.sharesValue;
        this.resId_buyingRateLabel = R.id.buyingRateLabel;
        this.resId_buyingRateValue = R.id.buyingRateValue;
        this.resId_exchangeRateLabel = R.id.exchangeRateLabel;
        this.resId_exchangeRateValue = R.id.exchangeRateValue;
        this.resId_feesLabel =  R.id.feesLabel;
        this.resId_feesValue = R.id.feesValue;
        this.resId_dateLabel = R.id.dateLabel;
        this.resId_dateValue = R.id.dateValue;
        this.resId_commentLabel = R.id.commentLabel;
        this.resId_commentValue = R.id.commentValue;
        this.resId_buyButton = R.id.buyButton;
        this.resId_sellButton = R.id.sellButton;
        this.resId_backButton = R.id.backButton;
        this.resId_color_overview_change_green = R.color.tt_overview_change_green;
        this.resId_color_overview_change_red = R.color.tt_overview_change_red;
        this.resId_color_overview_change_white = R.color.tt_overview_change_white;
    }

    /**
     * Needs mainFragmentLayout to be inflated; if it is null, every view field keeps its previous
     * value. The original-value views are found by R id directly, not through a resId field.
     */
    private void setTextViews() {
        if (mainFragmentLayout != null) {
            portfolioPositionNameTv = mainFragmentLayout.findViewById(resId_portfolioPositionName);
            positionLastValueTv = mainFragmentLayout.findViewById(resId_positionLastValue);
            lastCurrencyTv = mainFragmentLayout.findViewById(resId_lastCurrency);
            changeTv = mainFragmentLayout.findViewById(resId_changeValue);
            positionDateTimeTv = mainFragmentLayout.findViewById(resId_positionDateTime);
            originalValueLabelTv = mainFragmentLayout.findViewById(R.id.originalValueLabel);
            originalValueValueTv = mainFragmentLayout.findViewById(R.id.originalValueValue);
            valueLabelTv = mainFragmentLayout.findViewById(resId_positionValueLabel);
            valueValueTv = mainFragmentLayout.findViewById(resId_valueValue);
            shareLabelTv = mainFragmentLayout.findViewById(resId_sharesLabel);
            shareValueTv = mainFragmentLayout.findViewById(resId_sharesValue);
            buyingRateLabelTv = mainFragmentLayout.findViewById(resId_buyingRateLabel);
            buyingRateValueTv = mainFragmentLayout.findViewById(resId_buyingRateValue);
            exchangeRateLabelTv = mainFragmentLayout.findViewById(resId_exchangeRateLabel);
            exchangeRateValueTv = mainFragmentLayout.findViewById(resId_exchangeRateValue);
            feesLabelTv = mainFragmentLayout.findViewById(resId_feesLabel);
            feesValueTv = mainFragmentLayout.findViewById(resId_feesValue);
            dateTradeLabelTv = mainFragmentLayout.findViewById(resId_dateLabel);
            dateTradeValueTv = mainFragmentLayout.findViewById(resId_dateValue);
            commentLabelTv = mainFragmentLayout.findViewById(resId_commentLabel);
            commentValueTv = mainFragmentLayout.findViewById(resId_commentValue);

        }
    }

    @Override
    protected void startPopupMenu(View view) {
        // no popupmenu
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // attaches the returned view.
        mainFragmentLayout = inflater.inflate(R.layout.tt_portfolio_position_details, container, false);

        setTextViews();

        // The delete symbol opens a yes/no alert. "Yes" starts the background cancel task for this
        // position and closes the details dialog right away, without waiting for the task. "No"
        // only closes the alert.
        mainFragmentLayout.findViewById(resId_portfolioDeleteButton).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.tt_pf_storno_position)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The hosting activity must implement IPortfolioFragmentHolder, or
                                // this cast throws ClassCastException; the holder is passed into
                                // the task.
                                PortfolioFragment.IPortfolioFragmentHolder iFragmentHolder = (PortfolioFragment.IPortfolioFragmentHolder) getActivity();
                                BackgroundPositionStornoAsyncTask bgStornoTask = new BackgroundPositionStornoAsyncTask(getContext(), portfolioPosition, iFragmentHolder);
                                bgStornoTask.executeParallel();
                                dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });

        // The arrow is looked up here instead of in setTextViews, and this must happen before
        // setPositionValuesViews, because setArrowAndColor uses it.
        arrowImageView=mainFragmentLayout.findViewById(R.id.arrowTrendImage);

        // With a symbol the title is the symbol name followed by the ticker in parentheses, for
        // example name "Foo" and ticker "FOO" give "Foo(FOO)". Without a symbol the position's own
        // name is shown.
        if (portfolioPosition.symbol != null) {
            portfolioPositionNameTv.setText(portfolioPosition.symbol.getName() + "(" + portfolioPosition.symbol.tickerSymbol + ")");
        }else{
            if (portfolioPosition != null) portfolioPositionNameTv.setText(portfolioPosition.name);
        }

        mainFragmentLayout.findViewById(resId_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Values are filled before labels, and buttons last; the labels and buttons read only
        // portfolioPosition and the view fields, not the values written here.
        setPositionValuesViews();
        setPositionLabelViews();

        setBuyAndSellButton();

        return mainFragmentLayout;
    }

    /**
     * The sign of the percent change picks the look: above 0 shows the green up arrow and green
     * text, below 0 the red down arrow and red text, and exactly 0 hides the arrow and uses white
     * text. NaN fails both comparisons and so also ends in the hidden, white case.
     */
    private void setArrowAndColor(float changePerc) {
        if(changePerc > 0 ) {
            arrowImageView.setVisibility(View.VISIBLE);
            arrowImageView.setImageResource(greenArrowImage);
            changeTv.setTextColor(changeViewForegroundGreen);
        }else{
            if (changePerc < 0) {
                arrowImageView.setVisibility(View.VISIBLE);
                arrowImageView.setImageResource(redArrowImage);
                changeTv.setTextColor(changeViewForegroundRed);
            }else{
                arrowImageView.setVisibility(View.GONE);
                changeTv.setTextColor(changeViewForegroundWhite);
            }
        }
    }

    private void initColorsAndArrows(){
        // Resolves the color resource ids into color ints once, in onCreate, so setArrowAndColor
        // can apply them without further lookups.
        changeViewForegroundGreen = getResources().getColor(resId_color_overview_change_green);
        changeViewForegroundRed = getResources().getColor(resId_color_overview_change_red);
        changeViewForegroundWhite = getResources().getColor(resId_color_overview_change_white);
        redArrowImage = R.drawable.tt_ic_arrow_down_red;
        greenArrowImage = R.drawable.tt_ic_arrow_up_green;
    }

    /**
     * Does nothing when the fragment has no activity or the position has no symbol. Otherwise it
     * shows BuySellDialogFragment under the tag "portfolio_buy_sell", passing on the transaction
     * code from the button.
     */
    void showBuySellDialog(int buyOrSell, PortfolioPosition position,Portfolio currentPortfolio) {
        if (getActivity() != null) {
            if (position != null && position.symbol != null) {
                BuySellDialogFragment.newInstance(buyOrSell, currentPortfolio,position).show(getActivity().getSupportFragmentManager(), "portfolio_buy_sell");
            }
        }
    }

    /**
     * Called with a refreshed portfolio after a transaction. The parameter shadows the field, and
     * the currentPortfolio field is not replaced here. A null portfolio leaves the dialog
     * unchanged.
     */
    public void updatePositionDetails(Portfolio currentPortfolio,BuySellProperties buySellProperties) {
        if (currentPortfolio != null){

            PortfolioPosition positionInUpdatedPortfolio = null;

            // The position is searched for when samePos is anything but "No", when there are no
            // buy/sell properties, or when the transaction was a sell. A buy with samePos equal to
            // "No" dismisses the dialog instead.
            if (!currentPortfolio.samePos.equals("No") || buySellProperties == null || buySellProperties.sell){
                // The loop does not break, so if several entries share the positionid, the last
                // one wins; each entry must have a non-null positionid.
                for(PortfolioPosition iterPosition : currentPortfolio.getPositions()){
                    if (iterPosition.positionid.equals(this.portfolioPosition.positionid)){
                        positionInUpdatedPortfolio = iterPosition;
                    }
                }

                // When no entry matches, the dialog is dismissed rather than left showing stale
                // numbers. Only the values are redrawn, not the labels.
                if (positionInUpdatedPortfolio != null) {
                    updatePosition(positionInUpdatedPortfolio);
                    setPositionValuesViews();
                }else{
                    if (getDialog() != null) getDialog().dismiss();
                }


            }else{
                if (getDialog() != null) getDialog().dismiss();
            }
        }
    }


    /**
     * A null argument keeps the current position, so the field never becomes null through this
     * path.
     */
    private void updatePosition(PortfolioPosition updatedPosition){
        if (updatedPosition !=null){
            this.portfolioPosition = updatedPosition;
        }
    }

    /**
     * Writes every value view from portfolioPosition. It is called both from onCreateView and from
     * updatePositionDetails, so each branch sets visibility in both directions and a repeat call
     * can show a container again.
     */
    private void setPositionValuesViews(){
        if (portfolioPosition!=null) {
            if (portfolioPosition.symbol != null) {
                positionLastValueTv.setText(portfolioPosition.symbol.quote.getLast());
                // The change line reads "percent (absolute)", and setArrowAndColor then colors it
                // by the float percent rather than by the formatted text.
                String percentChange = String.format("%s (%s)", portfolioPosition.symbol.quote.getChangePercent(), portfolioPosition.symbol.quote.getChange());
                // This is the same id that setTextViews already used, so the field is simply
                // looked up again from the current layout.
                changeTv = mainFragmentLayout.findViewById(resId_changeValue);
                changeTv.setText(percentChange);
                setArrowAndColor(portfolioPosition.symbol.quote.changePercentFloat);

                Date lastDate = portfolioPosition.symbol.quote.getDateTime();
                String dateTime = String.format("%s %s", Formaters.formatToShortDateString(lastDate), Formaters.formatToTimeString(lastDate));
                positionDateTimeTv.setText(dateTime);
            } else {
                // Without a symbol there is no quote, so the whole top row is made INVISIBLE; it
                // keeps its space in the layout, unlike the GONE containers below.
                mainFragmentLayout.findViewById(R.id.topRowContainer).setVisibility(View.INVISIBLE);
            }

            lastCurrencyTv.setText(portfolioPosition.currency);

            TTWSNumber originalValueDiff = portfolioPosition.buyDiffValue();
            // A positive difference gets an explicit "+" inside the parentheses, for example 12.5
            // gives "(+" then the formatted 12.5 then ") " and the value. Zero or negative
            // differences get no added sign.
            if (originalValueDiff.asFloat() > 0) {
                originalValueValueTv.setText("(+" + originalValueDiff.asFormatedString() + ") " + portfolioPosition.value.asFormatedString());
            } else {
                originalValueValueTv.setText("(" + originalValueDiff.asFormatedString() + ") " + portfolioPosition.value.asFormatedString());
            }

            // The value-in-portfolio-currency row, the currency rate row and the currency gain row
            // are all hidden when the symbol already trades in the portfolio currency, since they
            // would repeat the plain value.
            if (portfolioPosition.isSymbolInPfCurrency()){
                mainFragmentLayout.findViewById(R.id.valueContainer).setVisibility(View.GONE);
            }else {
                mainFragmentLayout.findViewById(R.id.valueContainer).setVisibility(View.VISIBLE);
                TTWSNumber diffValueinPfCurrency = portfolioPosition.buyDiffValueinPfCurrency();
                if (diffValueinPfCurrency.asFloat() > 0) {
                    valueValueTv.setText("(+" + diffValueinPfCurrency.asFormatedString() + ") " + portfolioPosition.valueInPfCurrency.asFormatedString());
                } else {
                    valueValueTv.setText("(" + diffValueinPfCurrency.asFormatedString() + ") " + portfolioPosition.valueInPfCurrency.asFormatedString());
                }
            }


            shareValueTv.setText(portfolioPosition.shares.asFormatedStringAllDecimals());
            buyingRateValueTv.setText(portfolioPosition.buyQuote.asFormatedString());
            exchangeRateValueTv.setText(portfolioPosition.currencyQuote.asFormatedString());

            // Fees appear only when they are above 0; a zero fee hides the whole fees row.
            if (portfolioPosition.fee.asFloat() > 0){
                mainFragmentLayout.findViewById(R.id.feesContainer).setVisibility(View.VISIBLE);
                feesValueTv.setText(portfolioPosition.fee.asFormatedString());
            }else{
                mainFragmentLayout.findViewById(R.id.feesContainer).setVisibility(View.GONE);
            }
            // The trade date is shown as short date and time separated by a space, in the same
            // format as the quote time above.
            Date tradeDate =  portfolioPosition.dateTrade.asDate();
            String tradeDateTimeString = String.format("%s %s", Formaters.formatToShortDateString(tradeDate), Formaters.formatToTimeString(tradeDate));
            dateTradeValueTv.setText(tradeDateTimeString);

            if (portfolioPosition.isSymbolInPfCurrency()) {
                mainFragmentLayout.findViewById(R.id.currencyRateContainer).setVisibility(View.GONE);
            }else{
                mainFragmentLayout.findViewById(R.id.currencyRateContainer).setVisibility(View.VISIBLE);
                TextView currencyRateLabel = mainFragmentLayout.findViewById(R.id.currencyRateLabel);
                // The label puts the portfolio currency first, for example "EUR/USD" for portfolio
                // currency EUR and symbol currency USD. The value shows the rate stored on the
                // position, then " - ", then the current rate.
                currencyRateLabel.setText(portfolioPosition.portfolioCurrency + "/" + portfolioPosition.currency);
                TextView currencyRateValue = mainFragmentLayout.findViewById(R.id.currencyRateValue);
                currencyRateValue.setText(portfolioPosition.currencyQuote.asFormatedString()+" - "+portfolioPosition.currentCurrency().asFormatedString());
            }

            if (portfolioPosition.isSymbolInPfCurrency()) {
                mainFragmentLayout.findViewById(R.id.currencyGainContainer).setVisibility(View.GONE);
            }else {
                mainFragmentLayout.findViewById(R.id.currencyGainContainer).setVisibility(View.VISIBLE);
                TextView currencyGainLabel = mainFragmentLayout.findViewById(R.id.currencyGainLabel);
                currencyGainLabel.setText(getActivity().getString(R.string.tt_pf_currency_gain));
                TextView currencyGainValue = mainFragmentLayout.findViewById(R.id.currencyGainValue);
                // Shows the currency effect as "(percent) amount", both taken from the position's
                // currency calculations.
                currencyGainValue.setText("(" + portfolioPosition.currencyDiffPerc().asFormatedPercString() + ") " + portfolioPosition.currencyDepotValueWinLose().asFormatedString());
            }

            String positionComment = portfolioPosition.comment;
            // A null or empty comment hides the comment row entirely.
            if (positionComment != null && !positionComment.isEmpty()) {
                mainFragmentLayout.findViewById(R.id.commentContainer).setVisibility(View.VISIBLE);
                commentValueTv.setText(positionComment);
            }else{
                mainFragmentLayout.findViewById(R.id.commentContainer).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Run only from onCreateView. The two value labels append a currency, for example the tt_value
     * text followed by " (USD)" for the symbol currency and the portfolio currency for the second
     * label.
     */
    private void setPositionLabelViews(){
        String label= String.format("%s (%s)", this.getString(R.string.tt_value), portfolioPosition.currency);
        originalValueLabelTv.setText(label);
        label = String.format("%s (%s)", this.getString(R.string.tt_value), portfolioPosition.portfolioCurrency);
        valueLabelTv.setText(label);
        shareLabelTv.setText(this.getString(R.string.tt_shares));
        buyingRateLabelTv.setText(this.getString(R.string.tt_pf_buyquote));
        exchangeRateLabelTv.setText(this.getString(R.string.tt_pf_currencyquote));
        feesLabelTv.setText(this.getString(R.string.tt_pf_fee));
        dateTradeLabelTv.setText(this.getString(R.string.tt_date));
        commentLabelTv.setText(this.getString(R.string.tt_notify_comment));
    }

    /**
     * With a symbol, the buttons open the buy/sell dialog with code 2 for buy and 3 for sell.
     * Without one, both are grayed and made non-clickable, matching showBuySellDialog, which also
     * refuses positions without a symbol.
     */
    private void setBuyAndSellButton(){
        TextView buyButton = mainFragmentLayout.findViewById(this.resId_buyButton);
        TextView sellButton= mainFragmentLayout.findViewById(this.resId_sellButton);
        if (portfolioPosition.symbol !=null) {
            buyButton.setText(this.getString(R.string.tt_pf_transaction_buy));
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 2 = buy transaction
                    showBuySellDialog(2, portfolioPosition,currentPortfolio);
                }
            });

            sellButton.setText(this.getString(R.string.tt_pf_transaction_sell));
            sellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 3 = sell transaction
                    showBuySellDialog(3, portfolioPosition, currentPortfolio);
                }
            });
        }else{
            buyButton.setBackgroundColor(getResources().getColor(R.color.tt_gray));
            buyButton.setClickable(false);
            sellButton.setBackgroundColor(getResources().getColor(R.color.tt_gray));
            sellButton.setClickable(false);
        }
    }



    @Override
    public void goingOnLine() {
        // we are on or online - do nothing
    }

    @Override
    public void goingOffLine() {
        // we are going off or offline - do nothing
    }

}
