/*
 * Shows a buy or sell form for one instrument of a portfolio, where action id 2 means buy and 3
 * means sell. A factory method packs the action, portfolio and either a symbol or a position into
 * the arguments, and onCreate unpacks them. onActivityCreated starts a background preparation task
 * that is given this fragment, and onDoneBeforeBuySell takes the prepared BuySellProperties. That
 * properties object is the shared state: default-value setup fills each input from it, text
 * watchers write edits back into it, and shares, value and quote are kept consistent by
 * recomputing one from the others. The action button sends a tracking event, starts the buy/sell
 * task with the edited properties and closes the dialog, so most methods may run only after
 * onDoneBeforeBuySell has set the properties.
 */
package com.sollaro.android.portfolio;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcontrols.AutoNumberFormatEditTextView;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.TTWSDateTime;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioBeforeBuySellAsyncTask;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioBuySellAsyncTask;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * View fields stay null until onDoneBeforeBuySell calls the setup methods, because the form is
 * built only once the prepared properties exist.
 */
public class BuySellDialogFragment extends TTFragment {

	// own properties
	private int myActionID;
	/**
	 * Read from the arguments in onCreate, searched in onDoneBeforeBuySell for a matching
	 * position, and handed to the buy/sell task on submit.
	 */
	private Portfolio portfolio;
	private Symbol symbol;
	/**
	 * Null when the fragment was made with the symbol overload of newInstance; onDoneBeforeBuySell
	 * then looks the position up or creates one.
	 */
	private PortfolioPosition portfolioPosition;
	/**
	 * Null until onDoneBeforeBuySell runs. setTitleAndHeader checks for null, but the setup
	 * methods and watchers read it directly.
	 */
	private BuySellProperties myBuySellProperties;
	
	// header layout
	private TextView title;
	private TextView lastValueTv;	
	private TextView lastCurrencyTv;
	private TextView changeTv;
	private TextView positionDateTime;
	private ImageView arrowImageView;
	
	// input layout
	private int resId_id_pf_numberofshareTextView;
	private int resId_id_pf_valueofshareTextView;
	private int resId_id_pf_buyQuoteTextView;
	private int resId_id_pf_commentTextView;
	private int resId_id_currencyRateContainer;
	private int resId_id_pf_feeTextView;
	
	private int resId_string_pf_buy;
	private int resId_string_pf_sell;
	private int resId_string_pf_buyquote;
	private int resId_string_pf_sell_quote;
	private int resId_string_pf_error_numofshares;
	
	private TextView actionButton;
	
	private AutoNumberFormatEditTextView numberOfSharesTextView;
	private AutoNumberFormatEditTextView valueOfSharesTextView;
	/**
	 * Also read by validateAllEditTexts; any exception there, including one thrown while this view
	 * is still unset, makes validation fail.
	 */
	AutoNumberFormatEditTextView buyQuoteView;
	/**
	 * Clamped to the range 2 to 5 by both share setup methods, and used to parse share counts when
	 * a sell is checked against the position.
	 */
	private int sharesDecimals;
	
	private TextInputLayout numberOfSharesinputLayout;
	private TextInputLayout valueOfSharesinputLayout;
	
	private ImageView backButton;
	
	/**
	 * Formatted default share count, used as the fallback in setTTWSNumber and as the {2} value in
	 * the shares error text.
	 */
	private String defaultValueShares;
	/**
	 * Holds the formatted share count, not a money value, and fills the {2} slot of the error
	 * shown on the value field.
	 */
	private String defaultValueSharesValue;
	
	/**
	 * Kept as fields so the calculate methods can detach them while they write a computed value,
	 * which stops the two fields from updating each other without end.
	 */
	private NumberOfSharesTextWatcher numberOfSharesTextWatcher;
	private ValueOfSharesTextWatcher valueOfSharesTextWatcher;
	
	/**
	 * The quote field always allows at least this many decimals: a quote with 2 decimals gets 4,
	 * one with 6 keeps 6.
	 */
	final private int MIN_DECIMALS_FOR_BUY_SELL_QUOTE = 4;
	
	@Override
	public void goingOnLine() {

	}

	@Override
	public void goingOffLine() {

	}

	@Override
	protected void startPopupMenu(View anchor) {
		
	}

	/**
	 * Called from onCreate before any view is looked up, so every id field is set before setup
	 * reads it.
	 */
	@Override
	protected void setResourceIds() {
		getActivity().getPackageName();
		
		resId_string_pf_buy = R.string.tt_pf_buy;
		resId_string_pf_sell = R.string.tt_pf_sell;
		resId_id_pf_numberofshareTextView = R.id.tt_pf_numberofshareTextView;
		resId_id_pf_valueofshareTextView = R.id.tt_pf_ValueofshareTextView;
		resId_string_pf_error_numofshares = R.string.tt_pf_error_numofshares;
		resId_id_pf_commentTextView = R.id.tt_pf_commentTextView;
		resId_string_pf_sell_quote = R.string.tt_pf_sell_quote;
		resId_string_pf_buyquote = R.string.tt_pf_buyquote;
		resId_id_pf_buyQuoteTextView = R.id.tt_pf_buyQuoteTextView;
		resId_id_currencyRateContainer = R.id.tt_currencyRateContainer;
		resId_id_pf_feeTextView = R.id.tt_pf_feeTextView;
	    
	}

	/**
	 * Stores no position, so onCreate reads a null position and onDoneBeforeBuySell must search
	 * the portfolio for one.
	 */
	public static final BuySellDialogFragment newInstance(int actionID, Portfolio portfolio, Symbol symbol) {
		BuySellDialogFragment f = new BuySellDialogFragment();
		Bundle bdl = new Bundle(1);
        bdl.putInt("action_id", actionID);
        bdl.putParcelable("symbol", symbol);
        bdl.putParcelable("portfolio", portfolio);
        f.setArguments(bdl);
        return f;
	}
	
	/**
	 * Stores no symbol, so onCreate takes the symbol from the position.
	 */
	public static final BuySellDialogFragment newInstance(int actionID, Portfolio portfolio, PortfolioPosition portfolioPosition) {
		BuySellDialogFragment f = new BuySellDialogFragment();
		Bundle bdl = new Bundle(1);
		bdl.putInt("action_id", actionID);
        bdl.putParcelable("portfolioposition", portfolioPosition);
        bdl.putParcelable("portfolio", portfolio);
        f.setArguments(bdl);
        return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResourceIds();
		
		
		// Tablets get a partial-screen dialog style and other devices a full-screen theme with no
		// title bar; the next call picks the same style with the test inverted.
		setStyle(STYLE_NORMAL, TTActivity.is10inchTablet ? R.style.Part_Screen_Dialog: android.R.style.Theme_Black_NoTitleBar);
		// not tablet ? fullscreen : dialog frame
    	setStyle(STYLE_NORMAL, !TTActivity.is10inchTablet ? android.R.style.Theme_Black_NoTitleBar: R.style.Part_Screen_Dialog);
		
		// A failure while reading the arguments is passed to TTHandledException.action and leaves
		// the remaining fields null.
		try{
		
			myActionID = getArguments().getInt("action_id");
			
			portfolio = getArguments().getParcelable("portfolio");
			symbol = getArguments().getParcelable("symbol");
			portfolioPosition = getArguments().getParcelable("portfolioposition");
			
    	}catch(Exception e){
			TTHandledException.action(getClass().getName() + " onCreate", e);
		}
		// Covers the position overload of newInstance, which puts no symbol in the arguments.
		if ( symbol == null && portfolioPosition != null)
			symbol = portfolioPosition.symbol;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The task gets this fragment and the action id; onDoneBeforeBuySell takes the matching
		// values (properties, portfolio, action id, position) once preparation is done.
		BackgroundPortfolioBeforeBuySellAsyncTask backTask = new BackgroundPortfolioBeforeBuySellAsyncTask(portfolio, portfolioPosition, symbol, BuySellDialogFragment.this, myActionID);
		backTask.executeParallel();
	}
	
    /** The system calls this to get the DialogFragment's layout, regardless
        of whether it's being displayed as a dialog or an embedded fragment. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,    Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
    	mainFragmentLayout = inflater.inflate(R.layout.tt_portfolio_dialog_buysell, container, false);
    	// Back closes the dialog without saving anything or starting the buy/sell task.
    	backButton = (ImageView)mainFragmentLayout.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
        });
		
        return mainFragmentLayout;
    }
    
    /**
     * Builds the title from the action word (empty for ids other than 2 and 3) plus the instrument
     * name. Price, change and timestamp are filled only when properties exist; otherwise only the
     * action word is shown.
     */
    private void setTitleAndHeader(){
    	String action = "";
    	switch(myActionID){
    		case 2:
    			action = getString(resId_string_pf_buy);
    			break;
    		case 3:
    			action = getString(resId_string_pf_sell);
    			break;
    	}
    	
    	title = (TextView)mainFragmentLayout.findViewById(R.id.portfolioPositionName);
    	lastValueTv = (TextView)mainFragmentLayout.findViewById(R.id.positionLastValue);
    	lastCurrencyTv = (TextView)mainFragmentLayout.findViewById(R.id.lastCurrency);
    	changeTv = (TextView)mainFragmentLayout.findViewById(R.id.changeValue);
    	positionDateTime = (TextView)mainFragmentLayout.findViewById(R.id.positionDateTime);
    	if (myBuySellProperties != null ){
	    	String instrumentName = myBuySellProperties.symbol.getName();
	    	title.setText(action +" "+ instrumentName);
	    	lastValueTv.setText(myBuySellProperties.symbol.quote.getLast());
	    	lastCurrencyTv.setText(myBuySellProperties.symbol.currency);
	    	// Shows the percent change text followed by the absolute change in parentheses, both
	    	// taken from the quote.
	    	changeTv.setText(myBuySellProperties.symbol.quote.getChangePercent()+"("+myBuySellProperties.symbol.quote.getChange()+")");
	    	// Date and time both come from the same quote timestamp and are joined by one space.
	    	String datetime = String.format("%s %s", Formaters.formatToShortDateString(myBuySellProperties.symbol.quote.getDateTime()), Formaters.formatToTimeString(myBuySellProperties.symbol.quote.getDateTime()));
	    	positionDateTime.setText(datetime);
	    	setArrowAndColor(myBuySellProperties.symbol.quote.changePercentFloat);
    	}else{
    		title.setText(action);
    	}
    }
    
    /**
     * Any action id other than 2 or 3 leaves the button gray with an empty label.
     */
    private void setActionButton(){
		actionButton = (TextView)mainFragmentLayout.findViewById(R.id.buyButton);
		
		String buySength = "";
		int bColor = Color.GRAY;
		switch(myActionID){
			case 2:
				buySength = getString(resId_string_pf_buy);
				bColor = getResources().getColor(R.color.tt_overview_change_green);
				break;
				
			case 3:
				buySength = getString(resId_string_pf_sell);
				bColor = getResources().getColor(R.color.tt_overview_change_red);
				break;
		}
		actionButton.setText(buySength);
		actionButton.setBackgroundColor(bColor);
		actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sell flag is set again from the action id at click time. Without properties
				// or a position nothing is sent, but the dialog still closes.
				if(myBuySellProperties != null && myBuySellProperties.position != null){
					myBuySellProperties.sell = myActionID == 3;
					if (myBuySellProperties.sell) 
						ADS.send(getActivity(), Action.buildPortfolioAction(Action.VERB_SELL, myBuySellProperties.symbol.id,  "ActionSourceBuySellDialogFragment A1 " + this.getClass().getSimpleName()));
					else
						ADS.send(getActivity(), Action.buildPortfolioAction(Action.VERB_BUY, myBuySellProperties.symbol.id,  "ActionSourceBuySellDialogFragment A2 " + this.getClass().getSimpleName()));

					// Starts the task with the object the watchers have been editing, so it
					// carries every value the user typed.
					BackgroundPortfolioBuySellAsyncTask backTask = new BackgroundPortfolioBuySellAsyncTask(BuySellDialogFragment.this, myBuySellProperties, portfolio);
					backTask.executeParallel();
				}
				dismiss();
			}
		});
    }
    
    /**
     * Any action id other than 2 gets the red enabled color. Validation failure grays the button
     * and makes it not clickable.
     */
    private void setActionButtonStatus(){
    	int bColor = myActionID == 2 ? getResources().getColor(R.color.tt_overview_change_green)
    			: getResources().getColor(R.color.tt_overview_change_red);
		
		if (validateAllEditTexts((ViewGroup)mainFragmentLayout)){
    		actionButton.setBackgroundColor(bColor);
    		actionButton.setClickable(true);
    	} else {
    		actionButton.setBackgroundColor(Color.GRAY);
    		actionButton.setClickable(false);
    	}
    }
    /**
     * Positive change shows a green up arrow and negative a red down arrow; exactly zero hides the
     * arrow and colors the change text white.
     */
    private void setArrowAndColor(float percentChange){
    	arrowImageView = (ImageView)mainFragmentLayout.findViewById(R.id.arrowTrendImage);
    	if(percentChange > 0){
    		arrowImageView.setVisibility(View.VISIBLE);
    		arrowImageView.setImageResource(R.drawable.tt_ic_arrow_up_green);
    		changeTv.setTextColor(getResources().getColor(R.color.tt_overview_change_green));
    	}else if(percentChange < 0){
    		arrowImageView.setVisibility(View.VISIBLE);
    		arrowImageView.setImageResource(R.drawable.tt_ic_arrow_down_red);
    		changeTv.setTextColor(getResources().getColor(R.color.tt_overview_change_red));
    	}else{
    		arrowImageView.setVisibility(View.GONE);
    		changeTv.setTextColor(getResources().getColor(R.color.tt_overview_change_white));
    	}
    }
    
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
    /**
     * Walks the view tree depth first. Any EditText with an error set returns false at once. For
     * every child visited, the quote field is also checked: if it is empty, the stored BuyQuote
     * must be above zero; otherwise the parsed text must be above zero.
     */
    private boolean validateAllEditTexts(ViewGroup root){
    	boolean result = true;
    	int childCount = root.getChildCount();
    	for (int i = 0; i < childCount; i++){
    		View v = root.getChildAt(i);
    		
    		if (v instanceof EditText && (((EditText) v).getError() != null)){
    			return false;
    		}
    		
            try {
            	String buyQuote = buyQuoteView.getText().toString();
            	if(buyQuote.isEmpty()){
            		// Empty field case: an existing stored BuyQuote of 0, for example, makes the
            		// form invalid.
            		if (Float.valueOf(myBuySellProperties.BuyQuote.asFloat()) <= 0 ) 
            			return false;
            	} else {
            		double num = 0;
					try {
						// Parses with the larger of the quote's decimals and 4. If that fails, it
						// tries 4 decimals, then the Double constructor, and only when all three
						// fail is the form invalid.
						num = (symbol.quote.decimals > MIN_DECIMALS_FOR_BUY_SELL_QUOTE)
								? Formaters.parseStandardDoubleNumber(buyQuote, symbol.quote.decimals)
								: Formaters.parseStandardDoubleNumber(buyQuote, MIN_DECIMALS_FOR_BUY_SELL_QUOTE);
					} catch (Exception e){
						try {
							num = Formaters.parseStandardDoubleNumber(buyQuote, 4);
						} catch (Exception e2){
							try {
								num = new Double(buyQuote);
							} catch (Exception e3){
								return false;
							}
						}
					}
					if (num <= 0)
						return false;
            	}
            	
            } catch (Exception e) {
                // Covers a null properties object, a null symbol quote or an unset quote view, all
                // of which count as invalid.
                return false;
            }
    		// Once result is false it stays false and deeper groups are no longer visited, though
    		// the loop still checks the rest of the direct children.
    		if (v instanceof ViewGroup && (((ViewGroup) v).getChildCount() > 0))
    			result = !result ? result : validateAllEditTexts((ViewGroup) v);
    	}
    	
    	return result;
    }
        
    /**
     * Returns before the field and its watcher are set up when the prepared properties carry no
     * share count.
     */
    private void setDefaultValueShares(){
    	if (myBuySellProperties.NumberOfShares == null)
    		return;
    	
    	numberOfSharesTextView = (AutoNumberFormatEditTextView)mainFragmentLayout.findViewById(resId_id_pf_numberofshareTextView);
    	
    	// Examples of the clamp: a volume precision of 0 becomes 2, 8 becomes 5, and 3 stays 3.
    	sharesDecimals = symbol.quote.decimalsVolume; // Number Of Shares never have more than five decimals
    	if (sharesDecimals > 5) sharesDecimals = 5;
    	if(sharesDecimals < 2) sharesDecimals = 2;
    	numberOfSharesTextView.decimals = sharesDecimals;
    	
    	// When selling an existing position with a known share count, the default count is the
    	// whole position.
    	if( myBuySellProperties.sell && myBuySellProperties.position != null && myBuySellProperties.position.shares != null ) {
    		myBuySellProperties.NumberOfShares = new TTWSNumber(myBuySellProperties.position.shares.asFloat(), sharesDecimals);
    	}

        numberOfSharesTextView.maxValue = 1e9f;
    	
    	// Taken after the sell override, so the hint, the error text and the fallback all show the
    	// full position when selling.
    	defaultValueShares = myBuySellProperties.NumberOfShares.asFormatedString();

		numberOfSharesinputLayout = (TextInputLayout) mainFragmentLayout.findViewById(R.id.shares_input_layout);
		
		numberOfSharesinputLayout.setHint(getString(R.string.tt_shares)+" "+defaultValueShares);
		numberOfSharesinputLayout.setHint(getString(R.string.tt_shares));

    	// The text is set before the watcher is attached, so the initial fill neither validates
    	// nor recomputes the value field. selectAll lets the first keystroke replace the default.
    	numberOfSharesTextView.setText(myBuySellProperties.NumberOfShares.asFormatedString());   	     	
    	numberOfSharesTextView.setSelection(numberOfSharesTextView.getText().length()); 
    	
    	numberOfSharesTextWatcher = new NumberOfSharesTextWatcher();
    	numberOfSharesTextView.addTextChangedListener(numberOfSharesTextWatcher);
    	numberOfSharesTextView.selectAll();
    }

    /**
     * Repeats the decimal clamp and sell override of setDefaultValueShares with the same inputs,
     * so the share count does not change when this runs second.
     */
    private void setDefaultValueSharesValue(){
    	if (myBuySellProperties.NumberOfShares == null)
    		return;
    	
    	valueOfSharesTextView = (AutoNumberFormatEditTextView)mainFragmentLayout.findViewById(resId_id_pf_valueofshareTextView);
    	
    	sharesDecimals = symbol.quote.decimalsVolume; // Number Of Shares never have more than five decimals
    	if (sharesDecimals > 5) sharesDecimals = 5;
    	if(sharesDecimals < 2) sharesDecimals = 2;
    	valueOfSharesTextView.decimals = sharesDecimals;
    	
    	if( myBuySellProperties.sell && myBuySellProperties.position != null && myBuySellProperties.position.shares != null )
    		myBuySellProperties.NumberOfShares = new TTWSNumber(myBuySellProperties.position.shares.asFloat(), sharesDecimals);
    	
    	valueOfSharesTextView.maxValue = 1e9f;
    	valueOfSharesTextView.minValue = 0;
    	
    	defaultValueSharesValue = myBuySellProperties.NumberOfShares.asFormatedString();

		valueOfSharesinputLayout = (TextInputLayout) mainFragmentLayout.findViewById(R.id.sharesValue_input_layout);
		
		valueOfSharesinputLayout.setHint(getString(R.string.tt_value)+" "+defaultValueSharesValue);
		valueOfSharesinputLayout.setHint(getString(R.string.tt_value));

		// Default value is shares times last price, for example 100 × 12.5 = 1250, formatted with
		// the quote's decimals.
		float valueDefault = myBuySellProperties.NumberOfShares.asFloat() * myBuySellProperties.symbol.quote.getLastFloat();
		
    	valueOfSharesTextView.setText(Formaters.formatToStandardNumber(valueDefault, symbol.quote.decimals));   	     	
    	valueOfSharesTextView.setSelection(valueOfSharesTextView.getText().length()); 
    	
    	valueOfSharesTextWatcher = new ValueOfSharesTextWatcher();
    	valueOfSharesTextView.addTextChangedListener(valueOfSharesTextWatcher);
    	valueOfSharesTextView.selectAll();
    }

    private void setDefaultValueComment(){
    	final EditText commentTextView = (EditText)mainFragmentLayout.findViewById(resId_id_pf_commentTextView);
    	
    	//react to key change in comments edittext
    	final TextInputLayout commentTextLayout = (TextInputLayout) mainFragmentLayout.findViewById(R.id.comment_input_layout);
    	final String defaultHint = getString(R.string.tt_notify_comment);
    	commentTextLayout.setHint(defaultHint);
    	
    	// On focus with an empty field, the stored comment is restored and the cursor moved to its
    	// end. On focus loss, only the hint is reset.
    	commentTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                	if(commentTextView.getText().toString().isEmpty())
                		commentTextLayout.setHint(defaultHint);
                } else {
                	if(commentTextView.getText().toString().isEmpty()){
                		commentTextLayout.setHint(defaultHint);
                		commentTextView.setText(myBuySellProperties.Comment);
                    	commentTextView.setSelection(commentTextView.getText().length());
                	}
                }
            }
        });
    	
    	commentTextView.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				// Every edit is written straight into the properties, including an emptied field,
				// which stores an empty comment.
				myBuySellProperties.Comment = s.toString();				
				setActionButtonStatus();
			}
		});
    }
    
    private void setDefaultValueBuyQuote() {
		// A missing quote (0 or less) is filled from the position's buy quote when one exists.
		if (myBuySellProperties.BuyQuote.asFloat() <= 0
				&& myBuySellProperties.position != null
				&& myBuySellProperties.position.buyQuote != null) {
			myBuySellProperties.BuyQuote.setNfValueByUserInput(myBuySellProperties.position.buyQuote.asFormatedString());
		}

		// The fallback passed to setTTWSNumber is the last price when it is above 0, otherwise the
		// stored BuyQuote.
		String defaultValue = myBuySellProperties.BuyQuote.asFormatedString();
		if (myBuySellProperties.symbol != null && myBuySellProperties.symbol.quote != null && myBuySellProperties.symbol.quote.getLastFloat() > 0)
			defaultValue = myBuySellProperties.symbol.quote.getLast();
				
    	final TextInputLayout buyQuoteTextLayout = (TextInputLayout) mainFragmentLayout.findViewById(R.id.buyQuote_input_layout);
    	
    	buyQuoteView = (AutoNumberFormatEditTextView)mainFragmentLayout.findViewById(resId_id_pf_buyQuoteTextView);
    	// A small positive minimum keeps the input from accepting a zero price;
    	// validateAllEditTexts also rejects values of 0 or less.
    	buyQuoteView.minValue = 0.0000001f;
    	
    	String hint;
    	if (myBuySellProperties.sell)
    		hint = getString(resId_string_pf_sell_quote);
    	else
    		hint = getString(resId_string_pf_buyquote);

		buyQuoteTextLayout.setHint(hint + " " + defaultValue);
		buyQuoteTextLayout.setHint(hint);
				
		// The field always starts at the last price, whatever BuyQuote holds. The watcher is
		// attached only afterwards, so this fill does not recompute the value.
		buyQuoteView.setText(myBuySellProperties.symbol.quote.getLast());
		buyQuoteView.setSelection(buyQuoteView.getText().length());
		
		if (myBuySellProperties.symbol != null && myBuySellProperties.symbol.quote != null)
			buyQuoteView.decimals = (myBuySellProperties.symbol.quote.decimals > MIN_DECIMALS_FOR_BUY_SELL_QUOTE) ? myBuySellProperties.symbol.quote.decimals : MIN_DECIMALS_FOR_BUY_SELL_QUOTE;
		
		final String finalDefaultValue = defaultValue;

    	buyQuoteView.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				// Each quote edit updates BuyQuote, refreshes the button state and recomputes
				// value as shares times the new quote.
				buyQuoteView.setTTWSNumber(myBuySellProperties.BuyQuote, finalDefaultValue);
				
				setActionButtonStatus();
				
				calculateAndShowValueOfShares();
			}
		});
    }
    
    private void setDefaultValueCurrency() {

		String defaultValue = myBuySellProperties.CurrencyRate.asFormatedString();
    	// When both currencies are the same, the rate row is hidden and CurrencyRate keeps its
    	// prepared value.
    	if (myBuySellProperties.isSameCurrency()) {
    		mainFragmentLayout.findViewById(resId_id_currencyRateContainer).setVisibility(View.GONE);
    	} else {
    		mainFragmentLayout.findViewById(resId_id_currencyRateContainer).setVisibility(View.VISIBLE);
    		
	    	final AutoNumberFormatEditTextView currencyTextView = (AutoNumberFormatEditTextView)mainFragmentLayout.findViewById(R.id.tt_pf_currencyRateTextView);
	    	final TextInputLayout currencyTextLayout = (TextInputLayout) mainFragmentLayout.findViewById(R.id.currency_input_layout);
	    	
	    	final String finalDefaultValue = defaultValue;
	    	final String hint = getString(R.string.tt_pf_currencyquote);
	    	currencyTextLayout.setHint(hint+" "+defaultValue);
	    	currencyTextLayout.setHint(hint);
	    	                    		
	    	currencyTextView.setText(myBuySellProperties.CurrencyRate.asFormatedString());
	    	currencyTextView.setSelection(currencyTextView.getText().length());
	    	currencyTextView.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				public void afterTextChanged(Editable s) {
					currencyTextLayout.setHint(hint);
					// Writes the typed rate into CurrencyRate, with the prepared rate string as
					// the fallback.
					currencyTextView.setTTWSNumber(myBuySellProperties.CurrencyRate, finalDefaultValue);
					setActionButtonStatus();
				}
			});
	    }
    }

    private void setDefaultValueFee(){
    	
    	final AutoNumberFormatEditTextView feeTextView = (AutoNumberFormatEditTextView)mainFragmentLayout.findViewById(resId_id_pf_feeTextView);
    	// A minimum of 0 allows a zero fee, unlike the quote field.
    	feeTextView.minValue = 0;

    	final String defaultFeesValue = myBuySellProperties.FixedFee.asFormatedString();
		
		final TextInputLayout feesInputLayout = (TextInputLayout) mainFragmentLayout.findViewById(R.id.fees_input_layout);
		
		final String hint = getString(R.string.tt_pf_fee);
		feesInputLayout.setHint(hint+" "+defaultFeesValue);
		feesInputLayout.setHint(hint);

    	feeTextView.setText(myBuySellProperties.FixedFee.asFormatedString());     
    	feeTextView.setSelection(feeTextView.getText().length());
    	
    	feeTextView.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				feesInputLayout.setHint(hint);
				// Writes the typed fee into FixedFee, with the prepared fee string as the
				// fallback, and refreshes the button.
				feeTextView.setTTWSNumber(myBuySellProperties.FixedFee, defaultFeesValue);
				setActionButtonStatus();
			}
		});
    }

    private void setDefaultValueDate(){
    	
		final TextInputLayout dateInputLayout = (TextInputLayout) mainFragmentLayout.findViewById(R.id.date_input_layout);
		// This calendar is captured once, so each time the picker opens it starts on the day the
		// form was built, not on the last date picked.
		Calendar calendar = GregorianCalendar.getInstance();
		String defaultValue = Formaters.formatToLongDateString(calendar.getTime());

    	final String hint = getString(R.string.tt_date);
    	dateInputLayout.setHint(hint);

		final EditText dateTextView = (EditText) mainFragmentLayout.findViewById(R.id.tt_pf_dateView);
		dateTextView.setText(defaultValue);     
		// The soft keyboard is suppressed so that focus opens only the date picker.
		dateTextView.setShowSoftInputOnFocus(false);
		
		dateTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){

					DatePickerDialog datPick = new DatePickerDialog(getContext(), android.R.style.Theme_Holo_Dialog, 
							new DatePickerDialog.OnDateSetListener() {
				    		
				    		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				    			Calendar selectedDate = GregorianCalendar.getInstance();
				    			// set(year, month, day) leaves the current time of day in place,
				    			// so BuyDate gets the picked date with the time the picker was
				    			// used. If no date is picked, BuyDate keeps its prepared value.
				    			selectedDate.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
				    			myBuySellProperties.BuyDate = new TTWSDateTime(selectedDate.getTime());
				    			dateTextView.setText(myBuySellProperties.BuyDate.asLongDateString());	
				    			dateInputLayout.setHint(hint);
				    		}
						}, 
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					datPick.show();
				}
			}
		});
    }
    

    private void setBuySellDefaultValues(){
    	// Clears the edited flag before the defaults are filled in.
    	myBuySellProperties.edited = false; //init edited state to false
    	
    	// Shares run before value because the value default reads NumberOfShares after the shares
    	// step may have replaced it with the full position. Each field gets its text before its
    	// watcher, so setup triggers no recalculation.
    	setDefaultValueShares();
    	setDefaultValueSharesValue();
    	setDefaultValueComment();
    	setDefaultValueBuyQuote();
    	setDefaultValueCurrency();
    	setDefaultValueFee();
    	setDefaultValueDate();
    }
    
    /**
     * Only sells are checked, and an empty entry passes. A count above the position fails: with 50
     * shares held, "60" fails and "50" passes. A parse error is logged and the count passes.
     */
    private boolean numberOfSharesForSellValidated(String numberOfShares, Object object){
    	boolean result = true;
    	try{
    		BuySellProperties tmpBuySellProperties = (BuySellProperties)object;
    		if(!tmpBuySellProperties.sell)// only validated for selling
    			return result;
    		if(numberOfShares.equalsIgnoreCase(""))
    			return result;
    		float numberOfSharesFloat = Formaters.parseStandardNumber(numberOfShares.trim(), sharesDecimals);
    		float sharesInPosition = tmpBuySellProperties.position.shares.asFloat();
    		
    		result = numberOfSharesFloat > sharesInPosition ? false : true;
    	}catch(Exception e){
    		TTHandledException.action(getClass().getName() + " numberOfSharesForSellValidated", e);
    	}
    	return result;
    }


	public void onDoneBeforeBuySell(BuySellProperties result, Portfolio portfolio, int actionID, PortfolioPosition position) {
		// Returns when the fragment is no longer attached, before any view or resource is touched.
		if(getActivity() == null)
			return;
		this.myBuySellProperties = result;
		// The sell flag comes from the action id in the field, not from the actionID parameter.
		if (myActionID == 2)
			myBuySellProperties.sell = false;
		else
			myBuySellProperties.sell = true;

		// Without a given position, the first portfolio position with the same symbol id is used;
		// if none matches, a new empty position is made with the symbol, portfolio id and
		// portfolio currency.
		if (position == null) {
			PortfolioPosition found = null;
			for (PortfolioPosition pos : portfolio.getPositions()) {
				if (pos.symbol != null && pos.symbol.id.equals(myBuySellProperties.symbol.id)) {
					found = pos;
					break;
				}
			}
			if (found != null) {
				myBuySellProperties.position = found;
			} else {
				myBuySellProperties.position = new PortfolioPosition();
				myBuySellProperties.position.symbol = myBuySellProperties.symbol;
				myBuySellProperties.position.portfolioId = portfolio.id;
				myBuySellProperties.position.portfolioCurrency = portfolio.currency;
			}
		} else {
			myBuySellProperties.position = position;
			// For a buy on a given position, the default share count is 100.
			if (myActionID == 2)
				myBuySellProperties.NumberOfShares = new TTWSNumber("100");
		}

		// Fields are filled before the header and button so that every view a watcher touches
		// exists before the user can type.
		setBuySellDefaultValues();
		setTitleAndHeader();
		setActionButton();
	}
	
	private void calculateAndShowNumberOfShares(){
		try{
			String value = valueOfSharesTextView.getText().toString();
			float valueF = Formaters.parseFullFloat(value);
			
			String quotePrice = buyQuoteView.getText().toString();
			float quotePriceF = Formaters.parseFullFloat(quotePrice);			
			
			// Shares equal value divided by quote: a value of 1000 at a quote of 25 gives 40,
			// formatted with the decimals of NumberOfShares.
			float newNumberShares = valueF / quotePriceF;
			
			// The shares watcher is detached during setText so that the computed count does not
			// trigger a value recalculation. A new watcher then replaces it. Any parse or format
			// exception leaves the field unchanged.
			numberOfSharesTextView.removeTextChangedListener(numberOfSharesTextWatcher);
			String numberOfSharesFormated = Formaters.formatToStandardNumber(newNumberShares, myBuySellProperties.NumberOfShares.decimals); 
			    	
	    	numberOfSharesTextView.setText(numberOfSharesFormated);
	    	numberOfSharesTextWatcher = new BuySellDialogFragment.NumberOfSharesTextWatcher();
	    	numberOfSharesTextView.addTextChangedListener(numberOfSharesTextWatcher);
		} catch (Exception e) {
			
		}
		
	}
	
	private void calculateAndShowValueOfShares(){
		try{
			String shares = numberOfSharesTextView.getText().toString();
			float sharesF = Formaters.parseFullFloat(shares);
			
			String quotePrice = buyQuoteView.getText().toString();
			float quotePriceF = Formaters.parseFullFloat(quotePrice);			
			
			// Value equals shares times quote: 40 shares at 25 gives 1000, formatted with the
			// quote's decimals. Exceptions are ignored and the field keeps its old text.
			float newValueShares = sharesF * quotePriceF;
			
			// The value watcher is detached for the same reason, so writing the value does not
			// recompute shares in turn.
			valueOfSharesTextView.removeTextChangedListener(valueOfSharesTextWatcher);
			String valueSharesFormated = Formaters.formatToStandardNumber(newValueShares, symbol.quote.decimals);
			    	
	    	valueOfSharesTextView.setText(valueSharesFormated);
	    	valueOfSharesTextWatcher = new BuySellDialogFragment.ValueOfSharesTextWatcher();
	    	valueOfSharesTextView.addTextChangedListener(valueOfSharesTextWatcher);
		} catch (Exception e) {
			
		}
		
	}
    
	/**
	 * Handles edits to the shares field. Each edit checks a sell against the position, then
	 * recomputes the value field.
	 */
	class NumberOfSharesTextWatcher implements TextWatcher{
		public void onTextChanged(CharSequence s, int start, int count, int after) {}
		
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void afterTextChanged(Editable s) {
			numberOfSharesinputLayout.setHint(getString(R.string.tt_shares));
			// On failure, {1} becomes the typed count and {2} the default count. The error makes
			// validateAllEditTexts fail, so the button is disabled and NumberOfShares is left
			// unchanged.
			if(!numberOfSharesForSellValidated(s.toString(), myBuySellProperties))
			{
				String errorMessage = getString(resId_string_pf_error_numofshares);
				errorMessage = errorMessage.replace("{1}", s.toString());
				errorMessage = errorMessage.replace("{2}", defaultValueShares);
				numberOfSharesTextView.setError(errorMessage);   				
			}
			else{
				numberOfSharesTextView.setTTWSNumber(myBuySellProperties.NumberOfShares, defaultValueShares);

			}
			// Recomputes the value field even when the count was rejected, so it shows the value
			// of the rejected count.
			setActionButtonStatus();
			
			calculateAndShowValueOfShares();
		}
	};
	
	/**
	 * Handles edits to the value field by deriving the share count first and then checking that
	 * count.
	 */
	class ValueOfSharesTextWatcher implements TextWatcher{
		public void onTextChanged(CharSequence s, int start, int count, int after) {}
		
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void afterTextChanged(Editable s) {
			valueOfSharesinputLayout.setHint(getString(R.string.tt_value));
			// Must run before the check below, which reads the share count this call has just
			// written.
			calculateAndShowNumberOfShares();
			String derivedShares = numberOfSharesTextView.getText().toString();
			// A derived count above the held position puts the error on the value field; otherwise
			// the derived count is stored in NumberOfShares.
			if(!numberOfSharesForSellValidated(derivedShares, myBuySellProperties)){
				String errorMessage = getString(resId_string_pf_error_numofshares);
				errorMessage = errorMessage.replace("{1}", derivedShares);
				errorMessage = errorMessage.replace("{2}", defaultValueSharesValue);
				valueOfSharesTextView.setError(errorMessage);   				
			}
			else{
				numberOfSharesTextView.setTTWSNumber(myBuySellProperties.NumberOfShares, defaultValueShares);
			}
			setActionButtonStatus();
		}
		
	};

}
