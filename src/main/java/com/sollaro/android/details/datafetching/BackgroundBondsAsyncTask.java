/*
 * Downloads a page of bond data for one ISIN in the background and passes the parsed BondList to
 * the fragment's bonds view. The request URL is two string resources joined together, with
 * placeholders replaced by the ISIN, the page/record value and the bond-specific symbol and quote
 * attribute lists. Progress bars are added before the run and removed after it. The bonds view's
 * bar is handled whenever that view exists, and the fragment's bar only while the bonds page is
 * the current page.
 */
package com.sollaro.android.details.datafetching;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.dataparsing.XMLParseBondsSymbolsList;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.lists.BondList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

public class BackgroundBondsAsyncTask extends TTAsyncTask<String, Void, Integer> {

	private final Context mActivity;
	private final SymbolDetailsFragment symbolDetailsFragment;

	private int resIdLeading;
	private int resIdBondsUrl;
	/**
	 * Set on the worker thread and read in onPostExecute; if the download or parsing throws, it
	 * stays null and that null is what bondsFetched receives.
	 */
	private BondList bonds;

	private void setResourceIds() {
		mActivity.getPackageName();
		resIdLeading = R.string.tt_leading_server_url;
		resIdBondsUrl = R.string.tt_bonds_url;
	}

	public BackgroundBondsAsyncTask(SymbolDetailsFragment symbolDetailsFragment) {
		super();
		mActivity = symbolDetailsFragment.getActivity().getApplicationContext();
		this.symbolDetailsFragment = symbolDetailsFragment;
		setResourceIds();
	}

	@Override
	protected void onPreExecute() {
		try {
			
			// Both bars are added only when the bonds page is showing; onPostExecute removes the
			// bonds view's bar whenever that view exists.
			if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.BONDS) {
				symbolDetailsFragment.addProgressBar();
				symbolDetailsFragment.bondsView.addProgressBar();
			}			

		} catch (Exception e){
			TTHandledException.action(getClass().getName() + " onPreExecute", e);
		}
	}

	/**
	 * params[0] is the ISIN and params[1] the page/record value; with fewer than two params the
	 * lookup throws, and the catch below reports it.
	 */
	@Override
	protected Integer doInBackground(String... params) {

		String serverUrl;

		try {

			serverUrl = mActivity.getResources().getString(resIdLeading)
							+ mActivity.getResources().getString(resIdBondsUrl);
			// Each placeholder is replaced wherever it occurs in the joined resource string; a
			// placeholder missing from the resource leaves the URL unchanged.
			serverUrl = serverUrl.replace("__SYMBOL_ISIN_HOLDER__", params[0]);
			serverUrl = serverUrl.replace("__SYMBOL_INFO_HOLDER__", Util.getSymbolsInfoAttributes(Util.SymbolInfoType.BONDS, mActivity));
			serverUrl = serverUrl.replace("__PAGE_RECORD_HOLDER__", params[1]);
			serverUrl = serverUrl.replace("__QUOTE_INFO_HOLDER__", Util.getQuoteInfoAttributes(Util.QuoteInfoType.BONDS, mActivity));

			// The request uses "no-cache" with the "Bonds" label, and the response stream goes
			// straight to the XML parser.
			bonds = XMLParseBondsSymbolsList.parseBondsSymbolsXMLresult(new HttpsDataServer(mActivity)
					.connectAndGetInputStream(serverUrl, "no-cache", "Bonds").getContent());

		} catch (Exception e) {
			TTHandledException.action(getClass().getName() + " doInBackground", e);
		}

		// The result is 0 whether or not the fetch succeeded; success shows only in whether bonds
		// is set.
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {

		super.onPostExecute(result);

		if(symbolDetailsFragment.bondsView != null)
			symbolDetailsFragment.bondsView.removeProgressBar();

		if (symbolDetailsFragment.currentPage == SymbolDetailsFragment.DetailsPageType.BONDS) {
			symbolDetailsFragment.removeProgressBar();
		}		
		
		if(result < 0)
			return;
		
		// bondsFetched runs only if the bonds view exists, and it receives whatever the fetch left
		// in bonds.
		if (symbolDetailsFragment.bondsView != null)
			symbolDetailsFragment.bondsView.bondsFetched(bonds);

	}

}
