/*
 * Loads futures and options symbol lists off the UI thread and hands them to a FuturesOptionsView.
 * The fetch type chosen at construction selects one of five request flows in doInBackground. Each
 * flow builds a request from the leading server string plus an endpoint template string resource,
 * fills its __..._HOLDER__ placeholders, downloads XML through HttpsDataServer and parses it into
 * rootSymbolsList. onPreExecute shows the view's progress bar; onPostExecute removes it and,
 * unless the background step returned -1, passes the list, the fetch type and groupId to
 * dataFetched. For underlyings, call/put pairs sharing a ticker are folded into one entry, and
 * later flows fetch both sides of such an entry together.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLFuturesOptionsParser;
import com.sollaro.android.dataparsing.XMLParseSymbolsList;
import com.sollaro.android.details.views.FuturesOptionsView;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The single String parameter means something different per fetch type: it fills the ISIN
 * placeholder for UNDERLYINGS, the contract id for CONTRACT, the symbol for UNDERLYINGS_ID, an
 * expiration date for CONTRACT_EXP_DATE and a strike price for CONTRACT_STRIKE. The Integer result
 * is 0 or -1.
 */
public class BackgroundFuturesOptionsAsyncTask extends TTAsyncTask<String, Void, Integer> {
	/**
	 * Fixed request type handed to every connectAndGetInputStream call in this task.
	 */
	private final String requestType = "no-cache";
	private final Context mActivity;
	private final FuturesOptionsView mFuturesOptionsView;
	private final FuturesOptionsFetchType mFuturesOptionsFetchType;
	/**
	 * Set only by the four-argument constructor. UNDERLYINGS_ID, CONTRACT_EXP_DATE and
	 * CONTRACT_STRIKE read its fields, so those types need that constructor; UNDERLYINGS_ID also
	 * writes its expirationDateList.
	 */
	private Symbol mSymbol;
	/**
	 * Group key reported with the result. It starts as params[0], is cleared to an empty string
	 * for UNDERLYINGS, and is replaced by the underlying's id in the expiration-date and strike
	 * flows.
	 */
	private String groupId;

	// resource string ids
	private int resIdLeading, resIdFuturesOptions,
			resIdFuturesOptionsContract, resIdOptionsContract,
			resIdOptionsContractExpDate, resIdOptionsContractStrike;

	public enum FuturesOptionsFetchType {
		UNDERLYINGS,
		CONTRACT,
		/**
		 * Fetches the expiration dates of params[0], then the contracts of the first listed date.
		 */
		UNDERLYINGS_ID,
		CONTRACT_EXP_DATE, // contract symbols for exp date
		CONTRACT_STRIKE // contract symbols for strike
	}

	/**
	 * Only the resource ids of the URL parts are stored here; the strings themselves are read from
	 * resources in doInBackground.
	 */
	private void setResourceIds() {
		mActivity.getPackageName();
		resIdLeading = R.string.tt_leading_server_url;
		resIdFuturesOptions = R.string.tt_futures_options_url;
		resIdFuturesOptionsContract = R.string.tt_futures_options_contract_url;
		resIdOptionsContract = R.string.tt_options_contract_url;
		resIdOptionsContractExpDate = R.string.tt_options_contract_url_by_exp_date;
		resIdOptionsContractStrike = R.string.tt_options_contract_url_by_strike;
	}

	public BackgroundFuturesOptionsAsyncTask(Context activity,
			FuturesOptionsView futuresOptionsView,
			FuturesOptionsFetchType fetchType) {
		mFuturesOptionsFetchType = fetchType;
		mFuturesOptionsView = futuresOptionsView;
		mActivity = activity;
		setResourceIds();
	}

	/**
	 * Needed for the fetch types that read mSymbol.
	 */
	public BackgroundFuturesOptionsAsyncTask(Context activity,
			FuturesOptionsView futuresOptionsView,
			FuturesOptionsFetchType fetchType, Symbol symbol) {

		this(activity, futuresOptionsView, fetchType);
		mSymbol = symbol;

	}

	@Override
	protected void onPreExecute() {
		// A null view is allowed; the task then fetches but shows nothing.
		if (mFuturesOptionsView == null)
			return;
		mFuturesOptionsView.addProgressBar();
	}

	/**
	 * Result shared between doInBackground and onPostExecute. While no flow has assigned it, it
	 * stays null, and doInBackground then returns -1.
	 */
	private ArrayList<Symbol> rootSymbolsList;

	@Override
	protected Integer doInBackground(String... params) {
		HttpResponse httpResponse;

		try {
			// groupId defaults to the raw parameter. CONTRACT and UNDERLYINGS_ID keep this value;
			// the other cases overwrite it below.
			groupId = params[0];
			String xmlString = "";
			HttpsDataServer httpsData = null;
			switch (mFuturesOptionsFetchType) {
			case UNDERLYINGS:
				httpsData = new HttpsDataServer(mActivity);

				// Every case builds its request this way: the leading server part followed by the
				// endpoint template, then placeholder replacement.
				xmlString = mActivity.getResources().getString(resIdLeading);
				xmlString += mActivity.getResources().getString(
						resIdFuturesOptions);
				xmlString = xmlString.replace("__SYMBOL_ISIN_HOLDER__",
						params[0]);
				httpResponse = httpsData.connectAndGetInputStream(xmlString,
						requestType, "Futures, underlyings");

				rootSymbolsList = XMLFuturesOptionsParser
						.parseRootSymbolsLists((InputStream) httpResponse
								.getContent());
				// Folds call/put pairs into single entries in place, before the list reaches the
				// view.
				mergeRootSymbolsForOptions(rootSymbolsList);
				groupId = "";
				break;
			case CONTRACT:
				httpsData = new HttpsDataServer(mActivity);

				xmlString = mActivity.getResources().getString(resIdLeading);
				xmlString += mActivity.getResources().getString(
						resIdFuturesOptionsContract);
				xmlString = xmlString.replace("__CONTRACT_ID_HOLDER__",
						params[0]);

				// The symbol info and quote info placeholders are filled from Util attribute lists
				// of the SHORT and CONTRACT kinds.
				String symbolInfo = Util
						.getSymbolsInfoAttributes(Util.SymbolInfoType.SHORT,
								mActivity);

				xmlString = xmlString.replace("__SYMBOL_INFO_HOLDER__",
						symbolInfo);

				String quoteInfo = Util.getQuoteInfoAttributes(
						Util.QuoteInfoType.CONTRACT, mActivity).toString();

				xmlString = xmlString.replace("__QUOTE_INFO_HOLDER__",
						quoteInfo);

				httpResponse = httpsData.connectAndGetInputStream(xmlString,
						requestType, "Futures, contract");

				rootSymbolsList = XMLParseSymbolsList
						.parseSymbolsXMLresult((InputStream) httpResponse
								.getContent());

				break;
			case UNDERLYINGS_ID:
				httpsData = new HttpsDataServer(mActivity);

				xmlString = mActivity.getResources().getString(resIdLeading);
				xmlString += mActivity.getResources().getString(
						resIdOptionsContract);
				xmlString = xmlString
						.replace("__SYMBOL_HOLDER__", params[0])
						.replace(
								"__SYMBOL_INFO_HOLDER__",
								Util.getSymbolsInfoAttributes(
										Util.SymbolInfoType.SHORT, mActivity));

				httpResponse = httpsData.connectAndGetInputStream(xmlString,
						requestType, "Futures, underlyings id");

				// First request: only the list of expiration dates for the symbol in params[0].
				ArrayList<String> expirationDateList = XMLParseSymbolsList
						.parseSymbolsOptionsExpirationList((InputStream) httpResponse
								.getContent());

				// With no expiration dates nothing further is requested. On a fresh task
				// rootSymbolsList is then still null, so the result is -1.
				if (expirationDateList.size() > 0) {
					// The dates are kept on mSymbol; only the first one is used below.
					mSymbol.expirationDateList = expirationDateList;
					xmlString = mActivity.getResources()
							.getString(resIdLeading);
					xmlString += mActivity.getResources().getString(
							resIdOptionsContractExpDate);
					// Only the part of the first date before the first "T" is used. The same day
					// is sent as both range start and range end, so the request covers a single
					// expiration.
					xmlString = xmlString
							.replace(
									"__SYMBOL_INFO_HOLDER__",
									Util.getSymbolsInfoAttributes(
											Util.SymbolInfoType.SHORT, mActivity))
							.replace(
									"__QUOTE_INFO_HOLDER__",
									Util.getQuoteInfoAttributes(
											Util.QuoteInfoType.CONTRACT_EXP_DATE,
											mActivity))
							.replace("__CONTRACT_ID_HOLDER__", params[0])
							.replace(
									"__EXP_DATE_FROM_HOLDER__",
									expirationDateList.get(0).split("T")[0])
							.replace(
									"__EXP_DATE_TO_HOLDER__",
									expirationDateList.get(0).split("T")[0]);

					httpsData = new HttpsDataServer(mActivity);
					httpResponse = httpsData.connectAndGetInputStream(xmlString,
							requestType, "Futures, underlyings id");

					rootSymbolsList = XMLParseSymbolsList
							.parseSymbolsXMLresult((InputStream) httpResponse
									.getContent());
					// merged futures and options symbol: fetch the paired option too
					if (mSymbol.typeID
							.equals("30")) {
						xmlString = mActivity.getResources().getString(
								resIdLeading);
						xmlString += mActivity.getResources().getString(
								resIdOptionsContractExpDate);
						xmlString = xmlString

								.replace(
										"__SYMBOL_INFO_HOLDER__",
										Util.getSymbolsInfoAttributes(
												Util.SymbolInfoType.SHORT, mActivity))
								.replace(
										"__QUOTE_INFO_HOLDER__",
										Util.getQuoteInfoAttributes(
												Util.QuoteInfoType.CONTRACT_EXP_DATE,
												mActivity))
								.replace("__CONTRACT_ID_HOLDER__",
										mSymbol.optionSymbolToMerge)
								.replace(
										"__EXP_DATE_FROM_HOLDER__",
										expirationDateList.get(0).split("T")[0])
								.replace(
										"__EXP_DATE_TO_HOLDER__",
										expirationDateList.get(0).split("T")[0]);

						httpsData = new HttpsDataServer(mActivity);
						httpResponse = httpsData
								.connectAndGetInputStream(xmlString,
										requestType,
										"Futures, underlyings id");

						ArrayList<Symbol> mergeOptionsSymbolsList = XMLParseSymbolsList
								.parseSymbolsXMLresult((InputStream) httpResponse
										.getContent());
						// The paired option's contracts are appended after the future's contracts,
						// in one list.
						rootSymbolsList.addAll(mergeOptionsSymbolsList);
					}
				}
				break;
			case CONTRACT_EXP_DATE: // contract symbols for exp date
				// pass underlying symbol id
				groupId = mSymbol.id;

				xmlString = mActivity.getResources().getString(resIdLeading);
				xmlString += mActivity.getResources().getString(
						resIdOptionsContractExpDate);
				// params[0] is an expiration date here. As above, only its part before "T" fills
				// both ends of the date range.
				xmlString = xmlString
						.replace(
								"__SYMBOL_INFO_HOLDER__",
								Util.getSymbolsInfoAttributes(
										Util.SymbolInfoType.SHORT, mActivity))
						.replace(
								"__QUOTE_INFO_HOLDER__",
								Util.getQuoteInfoAttributes(
										Util.QuoteInfoType.CONTRACT_EXP_DATE,
										mActivity))
						.replace("__CONTRACT_ID_HOLDER__", mSymbol.id)
						.replace("__EXP_DATE_FROM_HOLDER__",
								params[0].split("T")[0])
						.replace("__EXP_DATE_TO_HOLDER__",
								params[0].split("T")[0]);

				httpsData = new HttpsDataServer(mActivity);
				httpResponse = httpsData.connectAndGetInputStream(xmlString,
						requestType, "Futures, contract ex date");

				rootSymbolsList = XMLParseSymbolsList
						.parseSymbolsXMLresult((InputStream) httpResponse
								.getContent());
				// Same second request as in UNDERLYINGS_ID, using the optionSymbolToMerge id and
				// the date from params[0] instead of the first listed date.
				if (mSymbol.typeID.equals("30")) {
					xmlString = mActivity.getResources().getString(
							resIdLeading);
					xmlString += mActivity.getResources().getString(
							resIdOptionsContractExpDate);
					xmlString = xmlString

							.replace(
									"__SYMBOL_INFO_HOLDER__",
									Util.getSymbolsInfoAttributes(
											Util.SymbolInfoType.SHORT, mActivity))
							.replace(
									"__QUOTE_INFO_HOLDER__",
									Util.getQuoteInfoAttributes(
											Util.QuoteInfoType.CONTRACT_EXP_DATE,
											mActivity))
							.replace("__CONTRACT_ID_HOLDER__",
									mSymbol.optionSymbolToMerge)
							.replace("__EXP_DATE_FROM_HOLDER__",
									params[0].split("T")[0])
							.replace("__EXP_DATE_TO_HOLDER__",
									params[0].split("T")[0]);

					httpsData = new HttpsDataServer(mActivity);
					httpResponse = httpsData.connectAndGetInputStream(
							xmlString, requestType, "Futures, contract ex date");

					ArrayList<Symbol> mergeOptionsSymbolsList = XMLParseSymbolsList
							.parseSymbolsXMLresult((InputStream) httpResponse
									.getContent());
					rootSymbolsList.addAll(mergeOptionsSymbolsList);
				}
				break;
			case CONTRACT_STRIKE:// contract symbols for strike
				// pass underlying symbol id
				groupId = mSymbol.id;

				xmlString = mActivity.getResources().getString(resIdLeading);
				xmlString += mActivity.getResources().getString(
						resIdOptionsContractStrike);
				// params[0] is the strike price and is inserted as given; the quote info still
				// uses the CONTRACT_EXP_DATE attribute kind.
				xmlString = xmlString
						.replace(
								"__SYMBOL_INFO_HOLDER__",
								Util.getSymbolsInfoAttributes(
										Util.SymbolInfoType.SHORT, mActivity))
						.replace(
								"__QUOTE_INFO_HOLDER__",
								Util.getQuoteInfoAttributes(
										Util.QuoteInfoType.CONTRACT_EXP_DATE,
										mActivity))
						.replace("__CONTRACT_ID_HOLDER__", mSymbol.id)
						.replace("__STRIKE_PRICE_HOLDER__", params[0]);

				httpsData = new HttpsDataServer(mActivity);
				httpResponse = httpsData.connectAndGetInputStream(xmlString,
						requestType, "Futures, contract strike");

				rootSymbolsList = XMLParseSymbolsList
						.parseSymbolsXMLresult((InputStream) httpResponse
								.getContent());
				// For a merged symbol, the same strike is queried for the paired option id and the
				// results are appended.
				if (mSymbol.typeID.equals("30")) {
					xmlString = mActivity.getResources().getString(
							resIdLeading);
					xmlString += mActivity.getResources().getString(
							resIdOptionsContractStrike);
					xmlString = xmlString
							.replace(
									"__SYMBOL_INFO_HOLDER__",
									Util.getSymbolsInfoAttributes(
											Util.SymbolInfoType.SHORT, mActivity))
							.replace(
									"__QUOTE_INFO_HOLDER__",
									Util.getQuoteInfoAttributes(
											Util.QuoteInfoType.CONTRACT_EXP_DATE,
											mActivity))
							.replace("__CONTRACT_ID_HOLDER__",
									mSymbol.optionSymbolToMerge)
							.replace("__STRIKE_PRICE_HOLDER__", params[0]);

					httpsData = new HttpsDataServer(mActivity);
					httpResponse = httpsData.connectAndGetInputStream(
							xmlString, requestType, "Futures, contract strike");

					ArrayList<Symbol> mergeOptionsSymbolsList = XMLParseSymbolsList
							.parseSymbolsXMLresult((InputStream) httpResponse
									.getContent());
					rootSymbolsList.addAll(mergeOptionsSymbolsList);
				}
				break;
			// Not reached for the five declared types; it leaves rootSymbolsList unassigned.
			default:
				break;
			}

		} catch (Exception ex) {
			// Any network or parse failure is handed to TTHandledException, and control falls
			// through to the null check below.
			TTHandledException.action(this.getClass().getName()
					+ " doInBackground", ex);
		}

		// Success is judged only by whether rootSymbolsList was assigned, not by its size, so an
		// empty parsed list still returns 0.
		if (rootSymbolsList == null)
			return -1;
		else
			return 0;
	}

	@Override
	protected void onPostExecute(Integer retCode) {
		try {
			super.onPostExecute(retCode);

			if (mFuturesOptionsView == null) {
				return;
			}
			mFuturesOptionsView.removeProgressBar();

			// The progress bar is removed before this check, so it also goes away on failure; on
			// -1 the view gets no callback.
			if (retCode.intValue() < 0)
				return;

			mFuturesOptionsView.dataFetched(mFuturesOptionsFetchType,
					rootSymbolsList, groupId);

		} catch (Exception ex) {
			TTHandledException.action(this.getClass().getName(), ex);
		}
	}

	/**
	 * Scans every pair i<z of the list. When the two share a non-empty ticker (case-insensitive)
	 * and their unique names differ by one C/P position, the earlier symbol gets typeID "30" and
	 * stores the later one's id in optionSymbolToMerge. Later symbols are collected and removed
	 * only after both loops end, so indices stay valid while scanning. If one symbol matches
	 * several later ones, optionSymbolToMerge keeps the last.
	 */
	private void mergeRootSymbolsForOptions(ArrayList<Symbol> rootSymbolsList2) {
		ArrayList<Symbol> markedSymbolsList = new ArrayList<Symbol>();

		for (int i = 0; i < rootSymbolsList2.size() - 1; i++) {
			Symbol outSymbol = rootSymbolsList2.get(i);
			for (int z = i + 1; z < rootSymbolsList2.size(); z++) {
				Symbol inSymbol = rootSymbolsList2.get(z);
				if (compareTickerSymbols(outSymbol, inSymbol)
						&& compareUniqueNames(outSymbol.getUniqueName(),
								inSymbol.getUniqueName())) {
					// mark as merged futures and options symbol
					outSymbol.typeID = "30";
					outSymbol.optionSymbolToMerge = inSymbol.id;
					markedSymbolsList.add(inSymbol);
				}
			}
		}
		// remove all symbols which needs to be removed
		rootSymbolsList2.removeAll(markedSymbolsList);

	}

	private boolean compareTickerSymbols(Symbol outSymbol, Symbol inSymbol) {
		// An empty ticker on the first symbol never matches, so symbols without tickers are not
		// merged.
		if (outSymbol.tickerSymbol.equals(""))
			return false;
		return outSymbol.tickerSymbol.equalsIgnoreCase(inSymbol.tickerSymbol);
	}

	/**
	 * True only for two non-empty names of equal length that differ in exactly one character,
	 * where that pair is C and P in either order. Example: "XC1" and "XP1" differ at index 1, the
	 * list becomes [C, P] and the result is true. "XC1" and "YP1" return false at the second
	 * difference. Identical names leave the list empty and return false.
	 */
	private boolean compareUniqueNames(String outUniqueName, String inUniqueName) {
		if (outUniqueName == null || outUniqueName.equals("")
				|| inUniqueName == null || inUniqueName.equals(""))
			return false;

		if (outUniqueName.length() != inUniqueName.length())
			return false;

		List<Character> charsList = new ArrayList<Character>();
		int foundOneCharDiff = 0;

		for (int i = 0; i < outUniqueName.length(); i++) {
			if (outUniqueName.charAt(i) == inUniqueName.charAt(i))
				continue;
			if (foundOneCharDiff == 1) {
				return false;
			} else {
				charsList.add(outUniqueName.charAt(i));
				charsList.add(inUniqueName.charAt(i));
				foundOneCharDiff++;
			}
		}
		return charsList.contains('C') && charsList.contains('P');
	}
}
