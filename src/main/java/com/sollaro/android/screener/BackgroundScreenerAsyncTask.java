/*
 * Downloads the screener ranking list for one ranking criterion and currency and hands the parsed
 * symbols to the ScreenerFragment. The constructor copies the fragment's application context,
 * current ranking and currency. doInBackground fills a template URL from two string resources with
 * the sort expression, filters, currency and language, fetches it and parses the XML into
 * screenerSymbols. In onPostExecute, the returned HTTP status or -1 decides whether an error is
 * shown and whether the fragment receives the data or only has its progress bar removed.
 */
package com.sollaro.android.screener;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpResponse;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;

import java.io.InputStream;
import java.util.Vector;

public class BackgroundScreenerAsyncTask extends TTAsyncTask<Void, Void, Integer> {

	// fragment to be informed about date download
	private final ScreenerFragment mScreenerFragment;

	// the application context
	private final Context applicationContext;

	// currency
	private final String currency;

	// the currently selected ranking criteria
	private final ScreenerConstants.Rankings myScreenerRankings;

	//
	// the symbols read from the web service
	//
	private Vector<Symbol> screenerSymbols;

	private int resIdLeadingServerUrl ;

	private int resIdScreneerUrl ;

	/**
	 * Resolves the two URL resource IDs once, from the constructor, before any background work
	 * reads them.
	 */
	private void setResourceIds() {
		this.applicationContext.getPackageName();

		resIdLeadingServerUrl = R.string.tt_leading_server_url;
		resIdScreneerUrl = R.string.tt_screener_url;
	}

	public BackgroundScreenerAsyncTask(ScreenerFragment screenerFragment) {

		// The fragment must be attached to an activity when the task is created, since the
		// application context is taken from it here.
		this.applicationContext = screenerFragment.getActivity()
				.getApplicationContext();

		this.mScreenerFragment = screenerFragment;

		this.myScreenerRankings = screenerFragment.currentRankingCriteria;

		this.currency = screenerFragment.getScreenerCurency();
		setResourceIds();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Without a connection the task returns -1 before any request, which onPostExecute treats
		// as a failure.
		if(!NetworkConnectionUtil.isOnline(this.applicationContext))
			return -1;
		
		int result = -1;

		// The ranking text and currency are joined, and the branches below compare this whole
		// string with fixed keys to choose a server sort expression and extra filters.
		String sort = this.myScreenerRankings.toString() + this.currency;

			String urlString = applicationContext.getResources().getString(resIdLeadingServerUrl) + applicationContext.getResources().getString(resIdScreneerUrl);

			String additionalWhere = "";
			// Market-cap floor for the where clause: the first branch keeps 0 for the dividend key
			// and sets 100000000 for every other sort, and the later branches lower it to 0 again.
			// Example: for PERatioTTM the first test fails so the floor becomes 100000000, then
			// the second test resets it to 0 and sets sort to fs_ra_PERatio(LIVE_TTM,0).
			String additionalWhereOfSort = "0";
			if(sort.equals("dividendYieldTTM")){
				additionalWhere = "+and+ma_cik+is+not+null";
				// For each matched key the exchange filter All is narrowed to a fixed list of
				// exchanges.
				urlString = urlString.replaceAll("exchange=All", "exchange=1150+1151+1152");
				sort = "fs_ra_DividendYield(LIVE_TTM,0)";
				additionalWhereOfSort = "0";
			}else {
				additionalWhereOfSort = "100000000";
			}

		if(sort.equals("PERatioTTM")){
			additionalWhere = "+and+ma_cik+is+not+null+and+(pr_Last(USD)>=0)";
			urlString = urlString.replaceAll("exchange=All", "exchange=1150+1151+1152");
			sort = "fs_ra_PERatio(LIVE_TTM,0)";
			additionalWhereOfSort = "0";
		}
		if(sort.equals("PBRatioMRQ")){
			additionalWhere = "+and+ma_cik+is+not+null+and+(pr_Last(USD)>=0)";
			urlString = urlString.replaceAll("exchange=All", "exchange=1150+1151+1152");
			sort = "fs_ra_PriceBookValue(LIVE_QTR,0)";
			additionalWhereOfSort = "0";
		}

			if(sort.equals("netMarginTTM")){
				additionalWhere = "+and marketcapTotal>0 and companyname is not null and ma_cik is not null and (pr_Last(USD)>=0) and fs_ra_NetMargin>0";
				urlString = urlString.replaceAll("exchange=All", "exchange=1150+1151+1152");
				sort = "fs_ra_NetMargin(TTM,0)";
				additionalWhereOfSort = "0";
			}

			// replaceAll treats the placeholder names as regex patterns; they hold no
			// metacharacters, so each matches literally.
			urlString = urlString
					.replaceAll("__SORT_HOLDER__", sort)
					.replaceAll("__CURRENCY_HOLDER__", this.currency);

			// For these two sorts every desc in the URL becomes asc, so the lowest ratios come
			// first.
			if(sort.equals("fs_ra_PERatio(LIVE_TTM,0)") || sort.equals("fs_ra_PriceBookValue(LIVE_QTR,0)")){
				urlString = urlString.replaceAll("desc", "asc");
			}

			// Language code sent to the server: 1 for German settings, 2 for any other language.
			String lang = GlobalSettings.getCurrentLanguageSettingsString(applicationContext);

			// set the language
			if (lang.equals("de"))
				lang = "1";
			else
				lang = "2";

			// The filter clause is marketcapTotal with the currency appended, compared against the
			// floor, followed by the branch's additionalWhere; for example a floor of 0 gives
			// and+marketcapTotal<currency>>0+and+companyname+is+not+null plus that text.
			urlString = urlString
					.replaceAll("__LANGUAGE_HOLDER__", lang)
					.replaceAll(
							"__ADDITIONAL_WHERE_HOLDER__",
							"and+marketcapTotal" + this.currency + ">" + additionalWhereOfSort + "+and+companyname+is+not+null" + additionalWhere);

			InputStream in = null;

			try {
				HttpResponse res = new HttpsDataServer(
						this.applicationContext)
						.connectAndGetInputStream(urlString, "no-cache",
								"Screener");

				in = res.getContent();

				// The status is kept even if parsing then throws, so onPostExecute can see a
				// non-negative result while screenerSymbols is still null.
				result = res.getStatus();

				this.screenerSymbols = XMLDataParsing.parseScreenerXMLresult(
						this.applicationContext, in);

			} catch (Exception ex) {
				TTHandledException.action(getClass().getName()
						+ " doInBackground ", ex);
			}

		return result;
	}

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // Negative results come from the offline check, a failed request, or an exception before a
        // status was read; only the ERROR and IO_ERROR codes show a message, but the progress bar
        // is removed in every case here.
        if (result < 0) {
            // is possible to display error if result is error or IO_EXCEPTION
            if (result == HttpResponse.ERROR || result == HttpResponse.IO_ERROR) {
                TTActivity.showErrorMsg(applicationContext, result, this);
            }
            this.mScreenerFragment.removeProgressBar();
            return;
        }

        // A missing symbol list shows a generic error, and the fragment is still called below with
        // null, so dataFetched must accept it.
        if (this.screenerSymbols == null)
            TTActivity.showErrorMsg(applicationContext, HttpResponse.ERROR,
                    this);

        // use the data in activity
        if (this.applicationContext != null)
            this.mScreenerFragment.dataFetched(this.screenerSymbols);

    }
}
