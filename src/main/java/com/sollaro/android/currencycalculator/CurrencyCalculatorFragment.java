/*
 * Runs a three-page currency calculator. The first page is a keypad where the user types an amount
 * in the "from" currency, the second a table converting fixed amounts from 1 to 1000, and the
 * third converts the typed amount into eight further currencies. Rates arrive in dataFetched from
 * a background fetch task started on resume, on going online or on refresh, and are kept in
 * hashtables keyed by the two currency ids joined, such as "EUR" + "USD" giving "EURUSD". The
 * chosen pair is read from preferences in onActivityCreated and written back on every change
 * through onCurrencyChanged, which recomputes all rate fields and refills every page. The typed
 * amount lives in one string buffer that addDigit edits and that setQuantities and fillValutes
 * parse.
 */
package com.sollaro.android.currencycalculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.customcomponents.TTPagerAdapter;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.datamining.MatomoAnalytics;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds the view references, the current currency pair, the typed amount and the rate fields
 * shared by the three pages. View fields are set only once onCreateView has run. The list rates
 * and currency arrays are set only once dataFetched has received complete data.
 */
public class CurrencyCalculatorFragment extends TTFragment {

    /**
     * Request code given to the currency choice dialog through setTargetFragment and matched again
     * in onActivityResult.
     */
    public static final int DIALOG_FRAGMENT = 1;

    /**
     * Side markers passed to the choice dialog and back into currencyChoosen; any value other than
     * CURRENCY_FROM replaces the "to" currency.
     */
    public static final int CURRENCY_FROM = 0;
    public static final int CURRENCY_TO = 1;

    /**
     * Kept from onCreateView because doThePagerTasks inflates the three page layouts with it.
     */
    private LayoutInflater inflater;
    private TextView textViewFromCurrency, textViewToCurrency;
    private TextView textViewFromCurrencyName, textViewToCurrencyName;
    /**
     * These two views show the typed amount and its converted value, and tapping either returns
     * the pager to the keypad page.
     */
    private AppCompatTextView textViewFromCurrencyRate, textViewToCurrencyRate;
    private TextView textViewCurrencyRateDateTime;
    /**
     * The switch view swaps the pair, the edit view is hidden in onCreateView, and the refresh
     * view starts a fetch.
     */
    private View switchCurrencies;
    private View editImageView;
    private View refreshImageView;

    /**
     * Currency code headers: the first two head the table page, the third heads the list page.
     */
    private TextView viewTableFromCurrencyId;
    private TextView viewTableToCurrencyId;
    private TextView viewTableThreeFromCurrencyId;

    /**
     * Left column of the table page: the fixed amounts 1, 2, 5, 10, 50, 100, 500 and 1000, scaled
     * by fillTable's multiplier.
     */
    private TextView viewFromCurrencyValue1, viewFromCurrencyValue2, viewFromCurrencyValue5, viewFromCurrencyValue10;
    private TextView viewFromCurrencyValue50, viewFromCurrencyValue100, viewFromCurrencyValue500, viewFromCurrencyValue1000;
    /**
     * Right column of the table page: each left-hand amount multiplied by rateDouble.
     */
    private TextView viewToCurrencyValue1, viewToCurrencyValue2, viewToCurrencyValue5, viewToCurrencyValue10;
    private TextView viewToCurrencyValue50, viewToCurrencyValue100, viewToCurrencyValue500, viewToCurrencyValue1000;

    /**
     * Row i of the list page shows the code currenciesIDsAray[i + 1] and the typed amount
     * converted with rateTo_i.
     */
    private TextView viewFromCurrencyValue_0, viewToCurrencyValue_0;
    private TextView viewFromCurrencyValue_1, viewToCurrencyValue_1;
    private TextView viewFromCurrencyValue_2, viewToCurrencyValue_2;
    private TextView viewFromCurrencyValue_3, viewToCurrencyValue_3;
    private TextView viewFromCurrencyValue_4, viewToCurrencyValue_4;
    private TextView viewFromCurrencyValue_5, viewToCurrencyValue_5;
    private TextView viewFromCurrencyValue_6, viewToCurrencyValue_6;
    private TextView viewFromCurrencyValue_7, viewToCurrencyValue_7;
    /**
     * Keypad keys on the first page; each sends one token to addDigit.
     */
    private View viewOne, viewTwo, viewThree, viewFour, viewFive, viewSix, viewSeven, viewEight, viewNine, viewZero;
    private TextView viewDecimal;

    /**
     * The back key removes the last typed character on a click and clears the amount on a long
     * press.
     */
    private View viewBack;

    /**
     * Current pair; every rate, name and timestamp lookup uses fromCurrencyID + toCurrencyID or
     * fromCurrencyID + a list currency as its key.
     */
    private String fromCurrencyID, toCurrencyID;
    /**
     * Defaults used when preferences hold no stored pair.
     */
    private final String defaultFromCurrencyID = "EUR";
    private final String defaultToCurrencyID = "USD";

    /**
     * Preference keys under which readCurrenciesFromTo and writeCurrenciesFromToID read and store
     * the pair.
     */
    private final String fromCurrencyKey = "fromCurrencyKey";
    private final String toCurrencyKey = "toCurrencyKey";
    /**
     * Raw typed amount, holding decimalSign as typed. addDigit never leaves it empty, and
     * onActivityCreated seeds it with "1". Readers replace decimalSign with "." before parsing.
     */
    private final StringBuffer currencyFromStringBufferQuantity = new StringBuffer();
    /**
     * decimalFormatterFrom is rebuilt on each setQuantities call to match the typed fraction
     * digits. decimalFormatterTo is built once in onCreate for every converted amount.
     * integerFormatter prints the table's left column.
     */
    private DecimalFormat decimalFormatterFrom;
    private DecimalFormat decimalFormatterTo;
    private DecimalFormat integerFormatter;
    /**
     * Decimal separator shown on the keypad key and written into the buffer.
     */
    private String decimalSign;
    /**
     * Rate for one unit of the from currency in the to currency. It is 1.0 for a same-currency
     * pair and 0 when unknown after a fetch, while readCurrenciesFromTo turns a stored 0 into 1.
     */
    double rateDouble;

    /**
     * Side selectors for setDrawableToTextView; any other value sets no drawable.
     */
    private final int LEFT = 0;
    private final int RIGHT = 1;

    /**
     * Currency names by id, rates by joined pair ids and rate timestamps by the same joined key,
     * all as strings as received by dataFetched.
     */
    private Hashtable<String, String> currencyNamesHash;
    private Hashtable<String, String> currencyRatesHash;
    private Hashtable<String, String> currencyRatesDateTimeHash;

    /**
     * rateTo_0 to rateTo_7 convert the from currency into currenciesIDsAray[1] to [8]. Each is 0
     * when unknown and 1.0 when the row currency is the from currency itself.
     */
    double rateTo_0;
    double rateTo_1;
    double rateTo_2;
    double rateTo_3;
    double rateTo_4;
    double rateTo_5;
    double rateTo_6;
    double rateTo_7;

    /**
     * Parallel arrays handed to the choice dialog. Index 0 holds the "0" favorites marker and
     * index 9 the "9" others marker, so indices 1 to 8 are the currencies shown on the list page.
     */
    private String[] currenciesIDsAray;
    private String[] currenciesNamesAray;

    /**
     * Kept so currencyChoosen can dismiss the dialog after a choice.
     */
    private CurrenciesChoiceListDialogFragment currenciesChoiceListDialogFragment;
    /**
     * Becomes true only when dataFetched received all three hashtables. Until then, the currency
     * views and the switch show a please-wait toast instead of acting.
     */
    private boolean dataAreFetched = false;

	/**
	 * Pager pages are added in the order keypad (0), table (1) and list (2), and that order is the
	 * index used by setActiveScreenIndex and currentScreen.
	 */
	protected ViewPager pager;
	protected TTPagerAdapter pagerAdapter;
	
	/**
	 * Inflated once in doThePagerTasks, detached from any parent until the adapter adds them.
	 */
	private View layoutPage1;
	private View layoutPage2;
	private View layoutPage3;


    /**
     * Returns the pager to the keypad page 200 ms after a tap on either amount view.
     */
    private final View.OnClickListener pageChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The pager is set in onCreateView, so a tap before that does nothing.
            if(pager != null) {
                pager.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        pager.setCurrentItem(0);
                    }
                }, 200 );
            }
        }
    };




    /**
     * Opens the currency choice dialog for the side of the tapped view once data are fetched.
     */
    private final View.OnClickListener currencyChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The side is chosen by view identity: the from code, name or amount view gives
            // CURRENCY_FROM, and every other view gives CURRENCY_TO.
            int currencyType = ( (view == textViewFromCurrency) || (view == textViewFromCurrencyName) || (view == textViewFromCurrencyRate)) ? CURRENCY_FROM : CURRENCY_TO;
            // Before data arrive the arrays the dialog needs are null, so only a toast is shown.
            if(dataAreFetched) {
                currenciesChoiceListDialogFragment = CurrenciesChoiceListDialogFragment.newInstance(currenciesIDsAray, currenciesNamesAray, currencyType);
                currenciesChoiceListDialogFragment.setTargetFragment(CurrencyCalculatorFragment.this, DIALOG_FRAGMENT);
                currenciesChoiceListDialogFragment.show(getActivity().getSupportFragmentManager(), "");
                currenciesChoiceListDialogFragment.setCancelable(true);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), getString(resIdPleasewaintString), Toast.LENGTH_SHORT).show();
            }
        }
    };


	/**
	 * Only page selection matters here: it moves the dots indicator and records the page in
	 * currentScreen.
	 */
	protected final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			setActiveScreenIndex(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

    /**
     * When doneOnce is false, the next key starts a new amount by clearing the buffer. It turns
     * true after every key and returns to false after an idle gap longer than tresholdTime.
     */
    private boolean doneOnce = false;
	/**
	 * Tokens that addDigit takes besides the digits "0" to "9".
	 */
	private final String BACK = "b", DECIMAL = "d", HOLD_BACK = "h_b";
    /**
     * Time of the previous key in milliseconds; -1 until the first key, so the idle check is
     * skipped then.
     */
    private long previosInputTime = -1;
    /**
     * Idle gap in milliseconds after which the next key replaces the amount instead of extending
     * it.
     */
    private long tresholdTime = 3000;

	/**
	 * Page index saved in onSaveInstanceState under "CurrentScreen" and restored in onCreateView
	 * and resumeFragment.
	 */
	protected int currentScreen = 0;

    /**
     * Callback shape for reporting a chosen currency id together with CURRENCY_FROM or
     * CURRENCY_TO.
     */
    public interface ICurrencyFragmentHolder {
        public void currencyChoosen(String currencyID, int currencyType);
    }
	
	/**************************************************/
	
	// custom resource ids
	protected int resId_id_ttLogo;

	/**
	 * Resource id fields, filled by setResourceIds and read by the find methods, so they must be
	 * set before onCreateView runs.
	 */
	private int resId_id_headerTextView;
	private int resId_id_options_menu_button;

	private int resIdtextViewFromCurrency;
	private int resIdtextViewToCurrency;
	private int resIdtextViewFromCurrencyName;
	private int resIdtextViewToCurrencyName;

	private int resIdtextViewFromCurrencyRate;
	private int resIdtextViewToCurrencyRate;

	private int resIdtextViewCurrencyRateDateTime;

	private int resIdpager;
	
	private int resIdViewOne;
	private int resIdViewTwo;
	private int resIdViewThree;
	private int resIdViewFour;
	private int resIdViewFive;
	private int resIdViewSix;
	private int resIdViewSeven;
	private int resIdViewEight;
	private int resIdViewNine;
	private int resIdViewZero;
	private int resIdViewDecimal;
	
	private int resIdViewBack;
	
	private int resIdViewTableFromCurrencyId;
	private int resIdViewTableToCurrencyId;
	private int resIdViewTableThreeFromCurrencyId;
	
	private int resIdViewFromCurrencyValue1;
	private int resIdViewFromCurrencyValue2;
	private int resIdViewFromCurrencyValue5;
	private int resIdViewFromCurrencyValue10;
	private int resIdViewFromCurrencyValue50;
	private int resIdViewFromCurrencyValue100;
	private int resIdViewFromCurrencyValue500;
	private int resIdViewFromCurrencyValue1000;
	
	private int resIdViewToCurrencyValue1;
	private int resIdViewToCurrencyValue2;
	private int resIdViewToCurrencyValue5;
	private int resIdViewToCurrencyValue10;
	private int resIdViewToCurrencyValue50;
	private int resIdViewToCurrencyValue100;
	private int resIdViewToCurrencyValue500;
	private int resIdViewToCurrencyValue1000;

	private int resIdEditImageView;

	private int resIdViewFromCurrencyValue_0;
	private int resIdViewToCurrencyValue_0;
	private int resIdViewFromCurrencyValue_1;
	private int resIdViewToCurrencyValue_1;
	private int resIdViewFromCurrencyValue_2;
	private int resIdViewToCurrencyValue_2;
	private int resIdViewFromCurrencyValue_3;
	private int resIdViewToCurrencyValue_3;
	private int resIdViewFromCurrencyValue_4;
	private int resIdViewToCurrencyValue_4;
	private int resIdViewFromCurrencyValue_5;
	private int resIdViewToCurrencyValue_5;
	private int resIdViewFromCurrencyValue_6;
	private int resIdViewToCurrencyValue_6;
	private int resIdViewFromCurrencyValue_7;
	private int resIdViewToCurrencyValue_7;

	private int resIdimageViewSwitchCurrencies;


	private int resIdStringTitle;
	private int resIdPleasewaintString;

	
	/**************************************************/

	@Override
	protected void setResourceIds() {
		// The base class runs first, then every R id this fragment looks up is copied into its
		// field.
		super.setResourceIds();
		resId_id_headerTextView = R.id.tt_headerTextView;
		resIdtextViewFromCurrency = R.id.tt_textViewFromCurrency;
		resIdtextViewToCurrency = R.id.tt_textViewToCurrency;
		resIdtextViewFromCurrencyName =  R.id.tt_textViewFromCurrencyName;
		resIdtextViewToCurrencyName =  R.id.tt_textViewToCurrencyName;
		resIdtextViewFromCurrencyRate = R.id.tt_textViewFromCurrencyRate;
		resIdtextViewToCurrencyRate = R.id.tt_textViewToCurrencyRate;
		resIdtextViewCurrencyRateDateTime = R.id.tt_textViewCurrencyRateDateTime;
		resIdpager =  R.id.tt_curency_calculator_pager;
		
		resIdViewOne = R.id.tt_calculator_one;
		resIdViewTwo = R.id.tt_calculator_two;
		resIdViewThree =  R.id.tt_calculator_three;
		resIdViewFour =  R.id.tt_calculator_four;
		resIdViewFive = R.id.tt_calculator_five;
		resIdViewSix = R.id.tt_calculator_six;
		resIdViewSeven =  R.id.tt_calculator_seven;
		resIdViewEight =  R.id.tt_calculator_eight;
		resIdViewNine = R.id.tt_calculator_nine;
		resIdViewZero = R.id.tt_calculator_zero;
		resIdViewDecimal = R.id.tt_calculator_decimal;
		
		resIdViewBack = R.id.tt_calculator_back;
		
		resIdViewTableFromCurrencyId =  R.id.tt_textViewFromCurrencyId;
		resIdViewTableToCurrencyId =  R.id.tt_textViewToCurrencyId;
		resIdViewTableThreeFromCurrencyId =  R.id.tt_textViewThreeFromCurrencyId;
		
		resIdViewFromCurrencyValue1 = R.id.tt_textViewFromCurrencyValue1;
		resIdViewFromCurrencyValue2 =  R.id.tt_textViewFromCurrencyValue2;
		resIdViewFromCurrencyValue5 =  R.id.tt_textViewFromCurrencyValue5;
		resIdViewFromCurrencyValue10 =  R.id.tt_textViewFromCurrencyValue10;
		resIdViewFromCurrencyValue50 = R.id.tt_textViewFromCurrencyValue50;
		resIdViewFromCurrencyValue100 = R.id.tt_textViewFromCurrencyValue100;
		resIdViewFromCurrencyValue500 = R.id.tt_textViewFromCurrencyValue500;
		resIdViewFromCurrencyValue1000 = R.id.tt_textViewFromCurrencyValue1000;

		resIdViewToCurrencyValue1 = R.id.tt_textViewToCurrencyValue1;
		resIdViewToCurrencyValue2 = R.id.tt_textViewToCurrencyValue2;
		resIdViewToCurrencyValue5 = R.id.tt_textViewToCurrencyValue5;
		resIdViewToCurrencyValue10 = R.id.tt_textViewToCurrencyValue10;
		resIdViewToCurrencyValue50 = R.id.tt_textViewToCurrencyValue50;
		resIdViewToCurrencyValue100 = R.id.tt_textViewToCurrencyValue100;
		resIdViewToCurrencyValue500 = R.id.tt_textViewToCurrencyValue500;
		resIdViewToCurrencyValue1000 = R.id.tt_textViewToCurrencyValue1000;

		resIdEditImageView = R.id.tt_editImageView;

		resIdViewFromCurrencyValue_0 = R.id.tt_textViewFromCurrencyValue_0;
		resIdViewToCurrencyValue_0 =  R.id.tt_textViewToCurrencyValue_0;
		resIdViewFromCurrencyValue_1 =  R.id.tt_textViewFromCurrencyValue_1;
		resIdViewToCurrencyValue_1 =  R.id.tt_textViewToCurrencyValue_1;
		resIdViewFromCurrencyValue_2 =  R.id.tt_textViewFromCurrencyValue_2;
		resIdViewToCurrencyValue_2 =  R.id.tt_textViewToCurrencyValue_2;
		resIdViewFromCurrencyValue_3 =  R.id.tt_textViewFromCurrencyValue_3;
		resIdViewToCurrencyValue_3 =  R.id.tt_textViewToCurrencyValue_3;
		resIdViewFromCurrencyValue_4 =  R.id.tt_textViewFromCurrencyValue_4;
		resIdViewToCurrencyValue_4 =  R.id.tt_textViewToCurrencyValue_4;
		resIdViewFromCurrencyValue_5 =  R.id.tt_textViewFromCurrencyValue_5;
		resIdViewToCurrencyValue_5 =  R.id.tt_textViewToCurrencyValue_5;
		resIdViewFromCurrencyValue_6 =  R.id.tt_textViewFromCurrencyValue_6;
		resIdViewToCurrencyValue_6 =  R.id.tt_textViewToCurrencyValue_6;
		resIdViewFromCurrencyValue_7 =  R.id.tt_textViewFromCurrencyValue_7;
		resIdViewToCurrencyValue_7 =  R.id.tt_textViewToCurrencyValue_7;

		resIdimageViewSwitchCurrencies =  R.id.tt_imageViewSwitchCurrencies;


		// String ids for the header title and for the please-wait toast.
		resIdStringTitle = R.string.tt_currency_calculator;
		resIdPleasewaintString = R.string.tt_pleasewait;

		// options menu
		resId_id_options_menu_button = R.id.tt_options_menu_button;

		resId_id_ttLogo = R.id.tt_ttlogo;
	}

	
	/**
	 * Takes no arguments; the pair and amount come from preferences and the keypad instead.
	 */
	public static CurrencyCalculatorFragment newInstance() { 
		CurrencyCalculatorFragment fragment = new CurrencyCalculatorFragment();
        return fragment;
	}

	/**
	 * Sets the resource ids before onCreateView needs them and builds the fixed formatters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setResourceIds();

		Locale currentLocale = GlobalSettings.getCurrentLocaleSettings(getActivity().getApplicationContext());
		// Converted amounts show 2 to 5 fraction digits with locale grouping, so 54.1 prints as
		// 54.10 and 1.1234567 as 1.12346 under DecimalFormat's default half-even rounding.
		decimalFormatterTo = new DecimalFormat("###,###,###,##0.00###", new DecimalFormatSymbols(currentLocale));
		// Pattern "0" prints the whole-number table amounts with no grouping, so 1000 prints as
		// 1000.
		integerFormatter =  new DecimalFormat("0");
	    // The separator comes from the default locale's symbols rather than from currentLocale.
	    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
	    decimalSign = String.valueOf(symbols.getDecimalSeparator());
	}

	/**
	 * Inflates the main layout, wires the pair views, the switch and refresh, and builds the
	 * pager. currentScreen is restored here so resumeFragment can reopen the same page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) { 
			currentScreen = savedInstanceState.getInt("CurrentScreen");
		}
		// Stored before doThePagerTasks, which inflates the pages with it.
		this.inflater = inflater;
		mainFragmentLayout = inflater.inflate(R.layout.tt_currency_calculator, container, false);

        ((TextView) mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(resIdStringTitle);

        textViewFromCurrency =  (TextView) mainFragmentLayout.findViewById(resIdtextViewFromCurrency);
        textViewToCurrency =  (TextView) mainFragmentLayout.findViewById(resIdtextViewToCurrency);
        textViewFromCurrencyName =  (TextView) mainFragmentLayout.findViewById(resIdtextViewFromCurrencyName);
        textViewToCurrencyName =  (TextView) mainFragmentLayout.findViewById(resIdtextViewToCurrencyName);
        textViewFromCurrencyRate =  (AppCompatTextView) mainFragmentLayout.findViewById(resIdtextViewFromCurrencyRate);
        textViewToCurrencyRate =  (AppCompatTextView) mainFragmentLayout.findViewById(resIdtextViewToCurrencyRate);

        // Code and name views open the choice dialog, while the amount views bring back the
        // keypad.
        textViewFromCurrency.setOnClickListener(currencyChangeClickListener);
        textViewToCurrency.setOnClickListener(currencyChangeClickListener);
        textViewFromCurrencyName.setOnClickListener(currencyChangeClickListener);
        textViewToCurrencyName.setOnClickListener(currencyChangeClickListener);

        textViewFromCurrencyRate.setOnClickListener(pageChangeClickListener);
        textViewToCurrencyRate.setOnClickListener(pageChangeClickListener);

        textViewCurrencyRateDateTime =  (TextView) mainFragmentLayout.findViewById(resIdtextViewCurrencyRateDateTime);


	    // Swapping the pair reuses onCurrencyChanged, which stores the new pair and recomputes
	    // every rate from the fetched hashtables.
	    switchCurrencies = mainFragmentLayout.findViewById(resIdimageViewSwitchCurrencies);
		switchCurrencies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Without fetched data the rates cannot be recomputed, so the swap is refused with
                // a toast.
                if(dataAreFetched) {
    		    	String temp = fromCurrencyID;
    				fromCurrencyID = toCurrencyID;
    				toCurrencyID = temp;
    				onCurrencyChanged();
					dataMining("3");

				} else {
                    Toast.makeText(getActivity().getApplicationContext(), getString(resIdPleasewaintString), Toast.LENGTH_SHORT).show();
	            }
			}
		});

		// The edit view stays hidden while the refresh view is shown.
		editImageView = (View) mainFragmentLayout.findViewById(resIdEditImageView);
		editImageView.setVisibility(View.GONE);

		refreshImageView = (View) mainFragmentLayout.findViewById(R.id.refresh);
		refreshImageView.setVisibility(View.VISIBLE);
		refreshImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spins two full turns around the view's centre, counting down from 720 to 0
				// degrees, at constant speed for 750 ms.
				RotateAnimation rotate = new RotateAnimation(720.0f, 0.0f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(750);
				rotate.setInterpolator(new LinearInterpolator());
				// The refresh asks the server itself ("no-cache").
				BackgroundCurrencyListDataFetcherAsyncTask bgd = new BackgroundCurrencyListDataFetcherAsyncTask(getActivity().getApplicationContext(), CurrencyCalculatorFragment.this, "no-cache");
				// This task runs with executeParallel, while requestData uses execute.
				bgd.executeParallel();
				refreshImageView.startAnimation(rotate);
			}
		});

	    // The pager must be found before doThePagerTasks attaches its adapter.
	    pager = (ViewPager) mainFragmentLayout.findViewById(resIdpager);
		doThePagerTasks();


		// set main menu
		mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);
		mainFragmentLayout.findViewById(resId_id_ttLogo).setOnClickListener(optionMenuTTLogoOnClickListener);

		findFooterAndHeaderNavigationCommands();

		return mainFragmentLayout;
	}


	/**
	 * Seeds the amount and loads the stored pair after the views exist, so the first screen shows
	 * 1 unit converted at the stored rate before any fetch completes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    
		// Must precede readCurrenciesFromTo: its setQuantities call parses the buffer, and an
		// empty buffer fails to parse, so the amount views would stay unset.
		currencyFromStringBufferQuantity.append("1");
		readCurrenciesFromTo();
		fillBasicViews();
	}

	// on/offLine
	@Override
	public void goingOnLine() {
		// Going online repeats the cache request that onResume makes.
		requestData();
	}
	@Override
	public void goingOffLine() {
	  
	}

	
	
	/**
	 * Moves the three-dots indicator to the page index. Indices outside 0 to 2 keep the current
	 * image but are still recorded in currentScreen.
	 */
	protected void setActiveScreenIndex(int screenIndex) {
		ImageView dotsNavigation = (ImageView) getView().findViewById(R.id.dotsNavigation);
		
		dotsNavigation.setBackgroundColor(Color.rgb(0,0,0));
		dotsNavigation.setVisibility(View.VISIBLE);
		switch(screenIndex) {
		case 0:
			dotsNavigation.setImageResource(R.drawable.tt_3dots_1);
			break;
		case 1:
			dotsNavigation.setImageResource(R.drawable.tt_3dots_2);
			break;
		case 2:
			dotsNavigation.setImageResource(R.drawable.tt_3dots_3);
			break;
		}
		currentScreen = screenIndex;
	}

	/**
	 * Each resume logs action "4", restores the page and push indicator, records the screen view
	 * and asks for data again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		dataMining("4");
		try {
			// A failure while restoring the page or indicator is logged so that tracking and the
			// data request still run.
			resumeFragment();
		} catch (Exception ex) {
			TTHandledException.action( this.getClass().getName() + " onResume" , ex);
		}
		String screenName = this.getClass().getSimpleName();
		MatomoAnalytics.trackScreen(this.getContext(), screenName + "/", screenName);
		requestData();

	}

	@Override
	protected void startPopupMenu(View anchor) {
	}
	
	/**
	 * Reopens the saved page and shows the push indicator only while GlobalSettings reports push
	 * as started.
	 */
	@Override
	public void resumeFragment() {
		if(pager != null) {
			pager.setCurrentItem(currentScreen, true);
			setActiveScreenIndex(currentScreen);
		}
		if(GlobalSettings.pushStarted()) {
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.VISIBLE);
		}
		else {
            mainFragmentLayout.findViewById(R.id.tt_push_indicator).setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreateView reads back.
		outState.putInt("CurrentScreen", currentScreen);
	}
	
    
	/**
	 * Sends one action for the current pair with a source text that includes the action code.
	 * Codes used here are "2" for a chosen currency, "3" for a swap and "4" for a resume.
	 */
	public void dataMining(String actionOID) {
		Action action = Action.buildCurrencyCalculatorAction(fromCurrencyID, toCurrencyID, "ActionSourceCurrencyCalculatorFragment B" + actionOID + " " + this.getClass().getSimpleName());
		// Start time in epoch milliseconds.
		action.start = (new Date()).getTime();
		ADS.send(getActivity(), action);
	}
	

	/**
	 * A cancelled choice dialog still triggers onCurrencyChanged, so the views are recomputed from
	 * the current pair.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (requestCode == DIALOG_FRAGMENT) {
			if (resultCode == Activity.RESULT_CANCELED) { 
				onCurrencyChanged();
			}
		}  
	}


	/**
	 * Receives the dialog's choice: it dismisses the dialog, replaces one side of the pair,
	 * recomputes and logs action "2".
	 */
	public void currencyChoosen(String currencyID, int currencyType) {
	    // dismissAllowingStateLoss lets the dismissal go ahead even after the state has been
	    // saved.
	    if(currenciesChoiceListDialogFragment != null) {
	    	currenciesChoiceListDialogFragment.dismissAllowingStateLoss();
	    }
	    if(currencyType == CURRENCY_FROM) {
	    	fromCurrencyID = currencyID;
	    } else {
	    	toCurrencyID = currencyID;
	    }
	    onCurrencyChanged();

		dataMining("2");
	}

	/**
	 * Starts a cache-type fetch whose result comes back through dataFetched.
	 */
	private void requestData(){
		// Call server to request data via backgroundDataFetcher; a cache request first shows the stored
		// (or bundled) names and rates
		BackgroundCurrencyListDataFetcherAsyncTask bgd = new BackgroundCurrencyListDataFetcherAsyncTask(getActivity().getApplicationContext(), this, HttpsDataServer.REQUEST_TYPE__CACHE);
		bgd.execute();
	}

	/**
	 * Stores the three hashtables, builds the dialog arrays with their marker entries, derives
	 * rateDouble and rateTo_0 to rateTo_7, then fills the pages. Only complete input, with all
	 * three tables non-null, marks the data as fetched.
	 */
	public void dataFetched(Hashtable<String, String> currencyNamesHash, Hashtable<String, String> currencyRatesHash, Hashtable<String, String> currencyRatesDateTimeHash) {
		try {
			// When the host activity is attached it is asked to show its token-expired dialog, and
			// any failure there is only logged.
			if((TTActivity) getActivity()!=null) {
				((TTActivity) getActivity()).showTokenExpiredDialog();
			}
        } catch (Exception ex) {
            TTHandledException.action( this.getClass().getName() + " dataFetched" , ex);
        }
		// Stored even when null, while the rest of the method runs only for complete input.
		this.currencyNamesHash = currencyNamesHash;
	    this.currencyRatesHash = currencyRatesHash;
	    this.currencyRatesDateTimeHash = currencyRatesDateTimeHash;
	    if((currencyNamesHash != null) && (currencyRatesHash != null) && (currencyRatesDateTimeHash != null)) {
            	// Collects the currency ids in the Hashtable's enumeration order before passing
            	// them to CurrencyOrderUtility.readCurrenciesOrder. A failure there is only
            	// logged.
            	Enumeration<String> e = currencyNamesHash.keys();
            	Vector<String> currencyIDs = new Vector<String>();
            	for (;e.hasMoreElements();) {
            		currencyIDs.addElement(e.nextElement());
            	}
                
            	try {
            		CurrencyOrderUtility.readCurrenciesOrder(currencyIDs, getActivity().getApplicationContext());
            	} catch (Exception ex) {
                    TTHandledException.action( this.getClass().getName() + " dataFetched 1" , ex);
                }
            	// Inserting "0" first shifts every id by one, so "9" inserted at index 9 sits
            	// after eight currencies, and indices 1 to 8 hold the list-page currencies. With
            	// ten ids A to J the result is 0, A to H, 9, I, J, twelve entries. With fewer than
            	// eight ids add(9) throws IndexOutOfBoundsException, which is logged, and no "9"
            	// marker exists.
            	currencyIDs.add(0, "0"); // favorites
                try {
					currencyIDs.add(9, "9"); // others
                } catch (Exception ex) {
                    TTHandledException.action( this.getClass().getName() + " dataFetched 2" , ex);
                }
            	
    	    	// Sized after the markers are inserted, so both arrays match currencyIDs one to
    	    	// one.
    	    	currenciesIDsAray = new  String[currencyIDs.size()];
    	    	currenciesNamesAray = new  String[currencyIDs.size()];
                
            	for(int i = 0; i < currencyIDs.size(); i++) {
	            	String id = currencyIDs.elementAt(i);
            		// The marker ids have no entry in the names table, so they get a null name
            		// here, and the label lookup below fills in their names.
            		if(id != null) {
                		String name = currencyNamesHash.get(id);
                		currenciesIDsAray[i] = id;
			    	    currenciesNamesAray[i] = name;
            		}
			    }
            	try {
            		// If the arrays are shorter than ten entries, writing index 9 throws and is
            		// logged, but index 0 has already been labelled.
            		currenciesNamesAray[0] = getActivity().getApplicationContext().getResources().getString(R.string.tt_favorites);
					currenciesNamesAray[9] = getActivity().getApplicationContext().getResources().getString(R.string.tt_others);
                } catch (Exception ex) {
                    TTHandledException.action( this.getClass().getName() + " dataFetched 3" , ex);
                }
            	
            	// A missing pair rate gives 0 without an exception; an unparsable string is logged
            	// and also gives 0.
            	String rate;
            	try {
            		rate = currencyRatesHash.get(fromCurrencyID + toCurrencyID);
	            	if(rate != null) {
	            		rateDouble = Double.parseDouble(rate);
	            	} else {
	            		rateDouble = 0;
	            	}
                } catch (Exception ex) {
                    TTHandledException.action( this.getClass().getName() + " dataFetched 4" , ex);
					rateDouble = 0;
                }
  	      	    // A same-currency pair has no rate entry of its own, so 1.0 overrides the lookup
  	      	    // result.
  	      	    if(fromCurrencyID.equals(toCurrencyID)) {
  	      	    	rateDouble = 1.0;
  	      	    } 
  	      	    
  	      	    // Rows 0 to 7 use ids 1 to 8. A missing key, an unparsable string or an array too
  	      	    // short for the index leaves that row at 0. Rows whose currency equals the from
  	      	    // currency are set to 1.0 later, in fillValutes.
  	      	    try {
  	    	      	rate = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[1]);
  					if(rate != null) {
  	    	    		rateTo_0 = Double.parseDouble(rate);
  	    	    	} else {
  	    	    		rateTo_0 = 0;
  	    	    	}
                } catch (Exception ex) { 
                	TTHandledException.action( " Exception in CurrencyCalculatorFragment.dataFetched. Wrong rate string 0" , ex);
					rateTo_0 = 0;
                }

                try {
	  	      	  	rate = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[2]);
	  	      	  	if(rate != null) {
	    	    		rateTo_1 = Double.parseDouble(rate);
	    	    	} else {
	    	    		rateTo_1 = 0;
	    	    	}
                 } catch (Exception ex) { 
                 	TTHandledException.action( " Exception in CurrencyCalculatorFragment.dataFetched. Wrong rate string 1" , ex);
					 rateTo_1 = 0;
                 }
                 
                 try {
	  	      	  	rate = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[3]);
	  	      	  	if(rate != null) {
	    	    		rateTo_2 = Double.parseDouble(rate);
	    	    	} else {
	    	    		rateTo_2 = 0;
	    	    	}
                 } catch (Exception ex) {
                 	TTHandledException.action( " Exception in CurrencyCalculatorFragment.dataFetched. Wrong rate string 2" , ex);
                 	 rateTo_2 = 0;
                 }

                 try {
	  	      	  	rate = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[4]);
	  	      	  	if(rate != null) {
	    	    		rateTo_3 = Double.parseDouble(rate);
	    	    	} else {
	    	    		rateTo_3 = 0;
	    	    	}
                 } catch (Exception ex) {
                 	TTHandledException.action( " Exception in CurrencyCalculatorFragment.dataFetched. Wrong rate string 3" , ex);
					 rateTo_3 = 0;
                 }
                 
                 try {
	  	      	  	rate = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[5]);
	  	      	  	if(rate != null) {
	    	    		rateTo_4 = Double.parseDouble(rate);
	    	    	} else {
	    	    		rateTo_4 = 0;
	    	    	}
                 } catch (Exception ex) {
                 	TTHandledException.action( " Exception in CurrencyCalculatorFragment.dataFetched. Wrong rate string 4" , ex);
                 	 rateTo_4 = 0;
                 }
                 
                 try {
	  	      	  	rate = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[6]);
	  	      	  	if(rate != null) {
	    	    		rateTo_5 = Double.parseDouble(rate);
	    	    	} else {
	    	    		rateTo_5 = 0;
	    	    	}
                 } catch (Exception ex) {
                 	TTHandledException.action( " Exception in CurrencyCalculatorFragment.dataFetched. Wrong rate string 5" , ex);
					 rateTo_5 = 0;
                 }

                 try {
	  	      	  	rate = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[7]);
	  	      	  	if(rate != null) {
	    	    		rateTo_6 = Double.parseDouble(rate);
	    	    	} else {
	    	    		rateTo_6 = 0;
	    	    	}
                 } catch (Exception ex) {
                 	TTHandledException.action( " Exception in CurrencyCalculatorFragment.dataFetched. Wrong rate string 6" , ex);
                 	 rateTo_6 = 0;
                 }

                 try {
	  	      	  	rate = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[8]);
	  	      	  	if(rate != null) {
	    	    		rateTo_7 = Double.parseDouble(rate);
	    	    	} else {
	    	    		rateTo_7 = 0;
	    	    	}
                 } catch (Exception ex) {
                 	TTHandledException.action( " Exception in CurrencyCalculatorFragment.dataFetched. Wrong rate string 7" , ex);
					 rateTo_7 = 0;
                 }
                 
                 // The views are filled before the flag is set, so the dialog and the swap stay
                 // blocked until the pages show the fetched data.
                 fillDataViews();
                 dataAreFetched = true;
            
        }
 	}

    /**
     * Recomputes everything after the pair changes. The pair is stored first, all rates are
     * re-derived from the fetched hashtables, then the pair views and data pages are refilled; any
     * unexpected error is logged by the outer catch.
     */
    private void onCurrencyChanged() {
    	try {
			// Runs before the early return, so a pair change is stored even when no data have been
			// fetched yet.
			writeCurrenciesFromToID();
			// Without fetched arrays there is nothing to recompute.
			if(currenciesIDsAray == null ||  currenciesIDsAray.length == 0) {
				return;
			}

			// Every row is computed for the from-currency; a same-currency pair has the rate 1.0.
			{
				String rateString = currencyRatesHash.get(fromCurrencyID + toCurrencyID);
				try {
					// A missing pair key hands null to parseDouble, which throws
					// NullPointerException, and the catch below sets the rate to 0.
					rateDouble = fromCurrencyID.equals(toCurrencyID) ? 1.0 : Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 0 " , ex);
					rateDouble = 0;
				}
				try {
					// On any lookup or parse failure, the row becomes 1.0 when its currency is the
					// from currency and 0 otherwise. For example, with from EUR and row currency
					// EUR the key "EUREUR" is looked up, and if it is absent the row gets 1.0.
					rateString = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[1]);
					rateTo_0 = Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 1 " , ex);
					try {
						if(fromCurrencyID.equals(currenciesIDsAray[1])) {
							rateTo_0 = 1.0;
						} else {
							rateTo_0 = 0;
						}
					} catch (Exception iex) {
						TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 2 " , ex);
					}
				}
				try {
					rateString = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[2]);
					rateTo_1 = Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 3 " , ex);
					try {
						if(fromCurrencyID.equals(currenciesIDsAray[2])) {
							rateTo_1 = 1.0;
						} else {
							rateTo_1 = 0;
						}
					} catch (Exception iex) {
						TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 4 " , ex);
					}
					 
				}
				try {
					rateString = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[3]);
					rateTo_2 = Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 5 " , ex);
					// Unlike rows 0 and 1, this fallback has no inner try. An exception raised
					// here goes to the outer catch, and the views below are then not refilled.
					if(fromCurrencyID.equals(currenciesIDsAray[3])) {
						rateTo_2 = 1.0;
					} else {
						rateTo_2 = 0;
					}
				}
				try {
					rateString = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[4]);
					rateTo_3 = Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 6 " , ex);
					if(fromCurrencyID.equals(currenciesIDsAray[4])) {
						rateTo_3 = 1.0;
					} else {
						rateTo_3 = 0;
					}
				}
				try {
					rateString = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[5]);
					rateTo_4 = Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 7 " , ex);
					if(fromCurrencyID.equals(currenciesIDsAray[5])) {
						rateTo_4 = 1.0;
					} else {
						rateTo_4 = 0;
					}
				}
				try {
					rateString = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[6]);
					rateTo_5 = Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 8 " , ex);
					if(fromCurrencyID.equals(currenciesIDsAray[6])) {
						rateTo_5 = 1.0;
					} else {
						rateTo_5 = 0;
					}
				}
				try {
					rateString = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[7]);
					rateTo_6 = Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 9 " , ex);
					if(fromCurrencyID.equals(currenciesIDsAray[7])) {
						rateTo_6 = 1.0;
					} else {
						rateTo_6 = 0;
					}
				}
				try {
					rateString = currencyRatesHash.get(fromCurrencyID + currenciesIDsAray[8]);
					rateTo_7 = Double.parseDouble(rateString);
				} catch (Exception ex) {
					TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 10 " , ex);
					if(fromCurrencyID.equals(currenciesIDsAray[8])) {
						rateTo_7 = 1.0;
					} else {
						rateTo_7 = 0;
					}
				}
				
			}


			// The codes and their drawables are refreshed first, then the names, amounts, table,
			// list and timestamp.
			fillBasicViews();
			fillDataViews();
        
    	} catch (Exception ex) {
    		TTHandledException.action( this.getClass().getName() + " onCurrencyChanged 11 " , ex);
    	}
    }

	
	
	
	// Pager stuff
	private void doThePagerTasks() {

		// The adapter is attached before the pages are added, and the add order fixes the page
		// indices 0, 1 and 2.
		pager.setOnPageChangeListener(onPageChangeListener);
		pagerAdapter = new TTPagerAdapter();
		pager.setAdapter(pagerAdapter);

		// Pages are inflated without a parent, and the adapter adds them to the pager.
		layoutPage1 = inflater.inflate(R.layout.tt_currency_calculator_page_1, null, false);
		layoutPage2 = inflater.inflate(R.layout.tt_currency_calculator_page_2, null, false);
		layoutPage3 = inflater.inflate(R.layout.tt_currency_calculator_page_3, null, false);
		
		pagerAdapter.addPage(layoutPage1);
		pagerAdapter.addPage(layoutPage2);
		pagerAdapter.addPage(layoutPage3);
		
		// View lookups must follow the inflation above because they search layoutPage1 to
		// layoutPage3.
		findCalculatorViews();
		findTableViews();
		findValutesViews();
		
	}
	
	/**
	 * Loads the stored pair, or EUR and USD when none is stored, and a stored rate for it, then
	 * shows the current amount converted.
	 */
	private void readCurrenciesFromTo() {
		TTPreferenceManager settings = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
		fromCurrencyID = settings.getString(fromCurrencyKey, defaultFromCurrencyID);
		toCurrencyID = settings.getString(toCurrencyKey, defaultToCurrencyID);
        String rateString;
        if(fromCurrencyID.equals(toCurrencyID)) {
        	rateDouble = 1.0;
        } else {
	        // Rates are read from the "TTCurrencyCalculatorRates" preferences under the joined
	        // pair key, with "0" as the default when the key is absent.
	        SharedPreferences rates = getActivity().getApplicationContext().getSharedPreferences("TTCurrencyCalculatorRates", Activity.MODE_PRIVATE);    
	        rateString = rates.getString(fromCurrencyID + toCurrencyID, "0");
			try {
				rateDouble = Double.parseDouble(rateString);
			} catch (Exception ex) {
	        	TTHandledException.action( this.getClass().getName() + " readCurrenciesFromTo " , ex);
				rateDouble = 0;
			}
        }
        // A missing or zero rate becomes 1, so until data arrive the converted amount equals the
        // typed amount.
        if(rateDouble == 0) {
        	rateDouble = 1;
        }

        // The buffer must already hold an amount here; onActivityCreated seeds it with "1" before
        // this call.
        setQuantities();
        if(textViewCurrencyRateDateTime != null) {
        	textViewCurrencyRateDateTime.setText("");
        }
    }
	
	/**
	 * Stores the current pair under the two preference keys; any failure is only logged.
	 */
	private void writeCurrenciesFromToID() {
		try {
			TTPreferenceManager settings = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());
			settings.putString(fromCurrencyKey, fromCurrencyID);
			settings.putString(toCurrencyKey, toCurrencyID);    	
			// Changes are written only when commit is called.
			settings.commit();
        } catch (Exception ex) {
        	TTHandledException.action( this.getClass().getName() + " writeCurrenciesFromToID  " , ex);
        }
	    

	}
	
    /**
     * Shows the two currency codes, with a drawable left of the from code and right of the to
     * code.
     */
    private void fillBasicViews() {
	    textViewFromCurrency.setText(fromCurrencyID);
	    textViewToCurrency.setText(toCurrencyID);
	    setDrawableToTextView(textViewFromCurrency, fromCurrencyID, LEFT);
	    setDrawableToTextView(textViewToCurrency, toCurrencyID, RIGHT);
    }

    /**
     * Resolves a string resource named after the currency id. That string's value names a
     * drawable, which is placed on the chosen side of the text. An id without such a string gets
     * tt_empty_image instead.
     */
    public void setDrawableToTextView(TextView textView, String id, int left_Right) {
    	// getIdentifier returns 0 when no string resource matches the id, which selects the else
    	// branch.
    	int resId = getResources().getIdentifier(id, "string", pn);
	    String countryName;
		Drawable countryDrawable;
    	if(resId != 0) {
	    	countryName = getActivity().getString(resId);
	    	int drawableResId = getActivity().getResources().getIdentifier(countryName, "drawable", pn);  
	        countryDrawable = getResources().getDrawable(drawableResId); 
    	} else {
    		countryDrawable = getResources().getDrawable(R.drawable.tt_empty_image);
    	}
    	// Setting one side passes null for the other three, so any drawable already on them is
    	// cleared.
    	if(left_Right == LEFT) {
    		textView.setCompoundDrawablesWithIntrinsicBounds(countryDrawable, null, null, null);
    	} 
    	if(left_Right == RIGHT) {
    		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, countryDrawable, null);
    	}
    	
    }
    
    /**
     * Fills every data view from the fetched tables. It needs currencyNamesHash and
     * currencyRatesDateTimeHash to be set, so it runs only after dataFetched.
     */
    private void fillDataViews() {
    	textViewFromCurrencyName.setText(currencyNamesHash.get(fromCurrencyID));
		textViewToCurrencyName.setText(currencyNamesHash.get(toCurrencyID));
    	setQuantities();
    	fillTable();
    	try {
    		// A list-page failure, such as an unparsable buffer, is logged so the timestamp below
    		// is still shown.
    		fillValutes();
	    } catch (Exception ex) {
	    	TTHandledException.action( this.getClass().getName() + " fillDataViews 1  " , ex);
	    }

	    
    	// The timestamp uses the same joined key as the rate. An ISO string is shown as a short
    	// date, three spaces and a time. If parsing fails, the raw string is shown, and a missing
    	// key shows an empty text.
    	String rateDateTimeString = currencyRatesDateTimeHash.get(fromCurrencyID + toCurrencyID);
    	if(rateDateTimeString != null) {
    		try {
    			Date date = Formaters.parseISODateTimeString(rateDateTimeString);
    			rateDateTimeString = Formaters.formatToShortDateString(date) + "   " + Formaters.formatToTimeString(date);
    		} catch (Exception ex) {
    	    	TTHandledException.action( this.getClass().getName() + " fillDataViews 2  " , ex);
    		}
    	} else {
    		rateDateTimeString = "";
    	}
	    textViewCurrencyRateDateTime.setText(rateDateTimeString);
    }

   
    /**
     * Finds the keypad keys on page 1 and binds each to its addDigit token.
     */
    private void findCalculatorViews() {
	    viewOne = (View) layoutPage1.findViewById(resIdViewOne);
	    viewTwo = (View) layoutPage1.findViewById(resIdViewTwo);
	    viewThree = (View) layoutPage1.findViewById(resIdViewThree);
	    viewFour = (View) layoutPage1.findViewById(resIdViewFour);
	    viewFive = (View) layoutPage1.findViewById(resIdViewFive);
	    viewSix = (View) layoutPage1.findViewById(resIdViewSix);
	    viewSeven = (View) layoutPage1.findViewById(resIdViewSeven);
	    viewEight = (View) layoutPage1.findViewById(resIdViewEight);
	    viewNine = (View) layoutPage1.findViewById(resIdViewNine);
	    viewZero = (View) layoutPage1.findViewById(resIdViewZero);
	    viewDecimal =  (TextView) layoutPage1.findViewById(resIdViewDecimal);
	    
	    viewBack =  (View) layoutPage1.findViewById(resIdViewBack);

	    // The key label uses the same separator that addDigit writes into the buffer.
	    viewDecimal.setText(decimalSign);

	    viewOne.setOnClickListener(
	        new View.OnClickListener() {
	            public void onClick(View v) {
	            	addDigit("1");
	            }
	        }
	    );
	    viewTwo.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("2");
		            }
		        }
		    );
	    viewThree.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("3");
		            }
		        }
		    );
	    viewFour.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("4");
		            }
		        }
		    );
	    viewFive.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("5");
		            }
		        }
		    );
	    viewSix.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("6");
		            }
		        }
		    );
	    viewSeven.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("7");
		            }
		        }
		    );
	    viewEight.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("8");
		            }
		        }
		    );
	    viewNine.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("9");
		            }
		        }
		    );
	    viewZero.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit("0");
		            }
		        }
		    );
	    viewDecimal.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	// The literal "d" equals DECIMAL, so addDigit takes its separator branch.
		            	addDigit("d");
		            }
		        }
		    );
	    viewBack.setOnClickListener(
		        new View.OnClickListener() {
		            public void onClick(View v) {
		            	addDigit(BACK);
		            }
		        }
		    );
        // Returning true consumes the long press, so the ordinary click with BACK does not also
        // fire.
        viewBack.setOnLongClickListener(
	        new View.OnLongClickListener() {
	            public boolean onLongClick(View v) {
	            	addDigit(HOLD_BACK);
	            	return true;
		        }
	        }
        );
		
	    viewToCurrencyValue1 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue1);
	    viewToCurrencyValue2 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue2);
	    viewToCurrencyValue5 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue5);
	    viewToCurrencyValue10 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue10);
		viewToCurrencyValue50 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue50);
		viewToCurrencyValue100 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue100);
		viewToCurrencyValue500 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue500);
		viewToCurrencyValue1000 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue1000);

		
    }

    /**
     * Applies one key to the amount buffer and refreshes the amount views and list page. Starting
     * from "1": key 5 gives "5" (a new entry), key 0 gives "50", BACK gives "5", BACK again gives
     * "0", and key 7 then gives "7". A key after more than 3000 ms idle starts over.
     */
    private void addDigit(String digit) {
    	long curentInputTime = (new Date()).getTime();
    	// An idle gap longer than tresholdTime makes this key start a new amount.
    	if((previosInputTime != -1) && ((curentInputTime - previosInputTime) > tresholdTime)) {
            doneOnce = false;
    	}
    	previosInputTime = curentInputTime;
        // A fresh entry discards the old amount before the key is applied.
        if(!doneOnce) {
        	currencyFromStringBufferQuantity.delete(0, currencyFromStringBufferQuantity.length());
        }
    	// On a fresh entry the buffer was just cleared, so BACK and HOLD_BACK leave it empty, and
    	// it becomes "0" below.
    	if(digit.equals(BACK)) {
        	if(doneOnce) {
        		currencyFromStringBufferQuantity.delete(currencyFromStringBufferQuantity.length()-1, currencyFromStringBufferQuantity.length());
        	} 
    	} else  if(digit.equals(HOLD_BACK)) {
        	// A long press on a continuing entry clears the whole amount, which becomes "0" below.
        	if(doneOnce) {
            	currencyFromStringBufferQuantity.delete(0, currencyFromStringBufferQuantity.length());
        	} 
    	}
    	else if (digit.equals(DECIMAL)) {
    		// A separator typed first becomes "0" plus the separator, so the buffer still parses,
    		// for example "0." parses as 0.0.
    		if(!doneOnce) {
    			currencyFromStringBufferQuantity.append("0");
    			currencyFromStringBufferQuantity.append(decimalSign);
    		} else {
    			// A second separator is ignored, so the amount keeps at most one.
    			if(!currencyFromStringBufferQuantity.toString().contains(decimalSign))
        			currencyFromStringBufferQuantity.append(decimalSign);
    		}
    	} else {
    		// A lone "0" is replaced instead of extended, so typing 0 and then 7 gives "7", not
    		// "07".
    		if((currencyFromStringBufferQuantity.length() == 1) && (currencyFromStringBufferQuantity.toString().equals("0"))) {
            	currencyFromStringBufferQuantity.delete(0, currencyFromStringBufferQuantity.length());
           	}
    		currencyFromStringBufferQuantity.append(digit);
    	}
        // The buffer is never left empty, because setQuantities and fillValutes must parse it.
        if(currencyFromStringBufferQuantity.length() == 0) {
	    	currencyFromStringBufferQuantity.append("0");
        }
        // Both amount views and the list page are refreshed on every key, but the table page is
        // not, since it depends only on the rate.
        setQuantities();
        try {
        	fillValutes();
        } catch (Exception ex) {
        	TTHandledException.action( this.getClass().getName() + " addDigit  " , ex);
        }
	    // Set last, so the clearing above applies only to the first key of an entry.
	    doneOnce = true;
    }

	/**
	 * Shows the typed amount with exactly as many fraction digits as were typed, and the converted
	 * amount. Under a comma-grouping, dot-decimal locale, buffer "1234.50" with a rate of 2 shows
	 * "1,234.50" and "2,469.00". Parse errors are logged and leave the views unchanged.
	 */
	private void setQuantities() { 
		try {
			// The normalised "." form is what countDecimalDigits and Double.parseDouble expect.
			String qty = currencyFromStringBufferQuantity.toString().replace(decimalSign, ".");
			// The fraction digit count sets the pattern, so a trailing typed zero such as in
			// "2.50" stays visible.
			int fractionDigitsCount = countDecimalDigits(qty);
			String patern = buildDecimalFormaterPatern(fractionDigitsCount);
			Locale currentLocale = GlobalSettings.getCurrentLocaleSettings(getActivity().getApplicationContext());
			decimalFormatterFrom = new DecimalFormat(patern, new DecimalFormatSymbols(currentLocale));
			double quantityDouble = Double.parseDouble(qty);
			// A buffer ending in the separator, such as "12.", parses as 12.0 and formats as "12"
			// before the separator is added back below.
			qty = decimalFormatterFrom.format(quantityDouble);
    		// The formatter drops a separator with no digits after it, so a trailing separator in
    		// the raw buffer is added back to the shown text.
    		if(currencyFromStringBufferQuantity.toString().endsWith(decimalSign) ) {
    			qty += decimalFormatterFrom.getDecimalFormatSymbols().getDecimalSeparator();
    		}
			textViewFromCurrencyRate.setText(qty);

			// The converted amount uses rateDouble, which is 1.0 for a same-currency pair.
			double toCurrencuQuntityDouble = quantityDouble * rateDouble;
			qty = decimalFormatterTo.format(toCurrencuQuntityDouble);
			textViewToCurrencyRate.setText(qty);
	    } catch (Exception ex) {
	    	TTHandledException.action( this.getClass().getName() + " setQuantities  " , ex);
	    }

    }

	/**
	 * Counts the characters after the first "."; "3.125" gives 5 - 1 - 1 = 3, "12." gives 0, and
	 * text without a dot gives 0.
	 */
	private int countDecimalDigits(String text) {
    	int dotIndex = text.indexOf(".");
    	if(dotIndex == -1) {
    		return 0;
    	}
		return (text.length() - dotIndex - 1);
	}

	/**
	 * Returns a grouped integer pattern for 0 fraction digits; otherwise it appends one "0" per
	 * digit, so 3 gives "###,###,###,##0.000".
	 */
	private String buildDecimalFormaterPatern(int length) {
		if(length == 0) {
			return "###,###,###,##0";
		}
		StringBuffer patern = new StringBuffer("###,###,###,##0.");
		int i = 0;
		while (i < length) {
			patern.append("0");
			i++;
		}
		return patern.toString();
	}


	/**
	 * Finds the table page's currency headers and both amount columns on page 2.
	 */
	private void findTableViews() {
	    viewTableFromCurrencyId =  (TextView) layoutPage2.findViewById(resIdViewTableFromCurrencyId);
	    viewTableToCurrencyId =  (TextView) layoutPage2.findViewById(resIdViewTableToCurrencyId);
	    
	    viewFromCurrencyValue1 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue1);
	    viewFromCurrencyValue2 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue2);
	    viewFromCurrencyValue5 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue5);
	    viewFromCurrencyValue10 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue10);
	    viewFromCurrencyValue50 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue50);
	    viewFromCurrencyValue100 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue100);
	    viewFromCurrencyValue500 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue500);
	    viewFromCurrencyValue1000 = (TextView) layoutPage2.findViewById(resIdViewFromCurrencyValue1000);


	    viewToCurrencyValue1 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue1);
	    viewToCurrencyValue2 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue2);
	    viewToCurrencyValue5 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue5);
	    viewToCurrencyValue10 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue10);
		viewToCurrencyValue50 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue50);
		viewToCurrencyValue100 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue100);
		viewToCurrencyValue500 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue500);
		viewToCurrencyValue1000 = (TextView) layoutPage2.findViewById(resIdViewToCurrencyValue1000);
    }
    
	/**
	 * Fills the table page for the current pair and rate. The amounts do not depend on the typed
	 * amount, so addDigit does not call this.
	 */
	private void fillTable() {
        viewTableFromCurrencyId.setText(fromCurrencyID);
        viewTableToCurrencyId.setText(toCurrencyID);
        
        // For a rate between 0 and 0.01 every left amount is scaled by 1000 so the right column
        // stays readable. With rate 0.0065 the first row shows 1000 and 6.50, and the last shows
        // 1000000 and 6,500.00 under comma grouping.
        int multiplier = 1;
        if((rateDouble < 0.01) && (rateDouble > 0)) {
        	multiplier = 1000;
        }
        
        // The products stay within int range: the largest is 1000 * 1000.
        viewFromCurrencyValue1.setText(integerFormatter.format(1 * multiplier));
        viewFromCurrencyValue2.setText(integerFormatter.format(2 * multiplier));
        viewFromCurrencyValue5.setText(integerFormatter.format(5 * multiplier));
        viewFromCurrencyValue10.setText(integerFormatter.format(10 * multiplier));
        viewFromCurrencyValue50.setText(integerFormatter.format(50 * multiplier));
        viewFromCurrencyValue100.setText(integerFormatter.format(100 * multiplier));
        viewFromCurrencyValue500.setText(integerFormatter.format(500 * multiplier));
        viewFromCurrencyValue1000.setText(integerFormatter.format(1000 * multiplier));


        // A rate of 0 keeps the multiplier at 1 and fills the column with 0.00.
        viewToCurrencyValue1.setText(decimalFormatterTo.format(1 * rateDouble * multiplier));
        viewToCurrencyValue2.setText(decimalFormatterTo.format(2 * rateDouble * multiplier));
        viewToCurrencyValue5.setText(decimalFormatterTo.format(5 * rateDouble * multiplier));
        viewToCurrencyValue10.setText(decimalFormatterTo.format(10 * rateDouble * multiplier));
        viewToCurrencyValue50.setText(decimalFormatterTo.format(50 * rateDouble * multiplier));
        viewToCurrencyValue100.setText(decimalFormatterTo.format(100 * rateDouble * multiplier));
        viewToCurrencyValue500.setText(decimalFormatterTo.format(500 * rateDouble * multiplier));
        viewToCurrencyValue1000.setText(decimalFormatterTo.format(1000 * rateDouble * multiplier));

	    
    }

    
    /**
     * Finds the list page's header and its eight code-and-amount row pairs on page 3.
     */
    private void findValutesViews() {
	    viewTableThreeFromCurrencyId =  (TextView) layoutPage3.findViewById(resIdViewTableThreeFromCurrencyId);
	    
	    viewFromCurrencyValue_0 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_0);
	    viewToCurrencyValue_0 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_0);
	    
	    viewFromCurrencyValue_1 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_1);
	    viewToCurrencyValue_1 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_1);
	    
	    viewFromCurrencyValue_2 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_2);
	    viewToCurrencyValue_2 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_2);

	    viewFromCurrencyValue_3 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_3);
	    viewToCurrencyValue_3 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_3);

	    viewFromCurrencyValue_4 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_4);
	    viewToCurrencyValue_4 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_4);
	    
	    viewFromCurrencyValue_5 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_5);
	    viewToCurrencyValue_5 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_5);
	    
	    viewFromCurrencyValue_6 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_6);
	    viewToCurrencyValue_6 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_6);
	    
	    viewFromCurrencyValue_7 = (TextView) layoutPage3.findViewById(resIdViewFromCurrencyValue_7);
	    viewToCurrencyValue_7 = (TextView) layoutPage3.findViewById(resIdViewToCurrencyValue_7);
	    
    }


    
	/**
	 * Fills the eight list rows with the typed amount converted into currenciesIDsAray[1] to [8].
	 * It throws when the buffer does not parse, and callers catch and log that. A row whose
	 * currency is the from currency shows the amount unchanged, and its rate field is set to 1.0.
	 */
	private void fillValutes() throws Exception {
		String qty;
		
        // The header is set even when the arrays are missing and the method returns early below.
        viewTableThreeFromCurrencyId.setText(fromCurrencyID);

        qty = currencyFromStringBufferQuantity.toString().replace(decimalSign, ".");
		// A failure here propagates to the caller before any row is written.
		double qtyDouble = Double.parseDouble(qty);
		
		double crossRateCalculated;
		// Before the first complete fetch the arrays are null, so only the header changes.
		if(currenciesIDsAray == null ||  currenciesIDsAray.length == 0) {
			return;
		}

		// With a typed 50 and rateTo_0 of 0.85 the row shows 42.50; with an unknown rate of 0 the
		// row shows 0.00.
		crossRateCalculated =  rateTo_0 * qtyDouble;	
	    viewFromCurrencyValue_0.setText(currenciesIDsAray[1]);
	    // The from currency's own row shows the typed amount itself, whatever rate was stored for
	    // it.
	    if(fromCurrencyID.equals(currenciesIDsAray[1])) {
	    	rateTo_0 = 1.0;
	    	crossRateCalculated = qtyDouble;
	    }
	    viewToCurrencyValue_0.setText(decimalFormatterTo.format(crossRateCalculated));
	    

		crossRateCalculated =  rateTo_1 * qtyDouble;	
	    viewFromCurrencyValue_1.setText(currenciesIDsAray[2]);
	    if(fromCurrencyID.equals(currenciesIDsAray[2])) {
	    	rateTo_1 = 1.0;
	    	crossRateCalculated = qtyDouble;
	    }
	    viewToCurrencyValue_1.setText(decimalFormatterTo.format(crossRateCalculated));

	    
		crossRateCalculated =  rateTo_2 * qtyDouble;	
	    viewFromCurrencyValue_2.setText(currenciesIDsAray[3]);
	    if(fromCurrencyID.equals(currenciesIDsAray[3])) {
	    	rateTo_2 = 1.0;
	    	crossRateCalculated = qtyDouble;
	    }
	    viewToCurrencyValue_2.setText(decimalFormatterTo.format(crossRateCalculated));

	    crossRateCalculated =  rateTo_3 * qtyDouble;	
	    viewFromCurrencyValue_3.setText(currenciesIDsAray[4]);
	    if(fromCurrencyID.equals(currenciesIDsAray[4])) {
	    	rateTo_3 = 1.0;
	    	crossRateCalculated = qtyDouble;
	    }
	    viewToCurrencyValue_3.setText(decimalFormatterTo.format(crossRateCalculated));

	    crossRateCalculated =  rateTo_4 * qtyDouble;	
	    viewFromCurrencyValue_4.setText(currenciesIDsAray[5]);
	    if(fromCurrencyID.equals(currenciesIDsAray[5])) {
	    	rateTo_4 = 1.0;
	    	crossRateCalculated = qtyDouble;
	    }
	    viewToCurrencyValue_4.setText(decimalFormatterTo.format(crossRateCalculated));
	    
	    crossRateCalculated =  rateTo_5 * qtyDouble;	
	    viewFromCurrencyValue_5.setText(currenciesIDsAray[6]);
	    if(fromCurrencyID.equals(currenciesIDsAray[6])) {
	    	rateTo_5 = 1.0;
	    	crossRateCalculated = qtyDouble;
	    }
	    viewToCurrencyValue_5.setText(decimalFormatterTo.format(crossRateCalculated));

	    crossRateCalculated =  rateTo_6 * qtyDouble;	
	    viewFromCurrencyValue_6.setText(currenciesIDsAray[7]);
	    if(fromCurrencyID.equals(currenciesIDsAray[7])) {
	    	rateTo_6 = 1.0;
	    	crossRateCalculated = qtyDouble;
	    }
	    viewToCurrencyValue_6.setText(decimalFormatterTo.format(crossRateCalculated));

	    crossRateCalculated =  rateTo_7 * qtyDouble;	
	    viewFromCurrencyValue_7.setText(currenciesIDsAray[8]);
	    if(fromCurrencyID.equals(currenciesIDsAray[8])) {
	    	rateTo_7 = 1.0;
	    	crossRateCalculated = qtyDouble;
	    }
	    viewToCurrencyValue_7.setText(decimalFormatterTo.format(crossRateCalculated));
	    
	}

	

	
	
	/**************************************************/
	
}
