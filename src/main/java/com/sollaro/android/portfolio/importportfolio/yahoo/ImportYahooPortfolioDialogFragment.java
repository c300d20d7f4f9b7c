/*
 * Yahoo login step of the portfolio import dialog. setResourceIds adds two string resource IDs to
 * those the base class sets, and login must run after it because it reads them. login loads the
 * login URL in the inherited web view and checks each finished page. Once a page URL starts with
 * the post-login prefix, it hides the view and progress bar, dismisses the dialog and asks the
 * host activity to read the Yahoo portfolio.
 */
package com.sollaro.android.portfolio.importportfolio.yahoo;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollaro.android.R;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.portfolio.importportfolio.ImportPortfolioDialogFragment;
import com.sollaro.android.util.TTHandledException;

public class ImportYahooPortfolioDialogFragment extends ImportPortfolioDialogFragment
{
	private int resId_tt_yahoo_portfolio_response_on_login_url;
	private int resId_tt_yahoo_portfolio_login_url;

	protected void setResourceIds()
	{
		super.setResourceIds();

		resId_tt_yahoo_portfolio_response_on_login_url = R.string.tt_yahoo_portfolio_response_on_login;
		resId_tt_yahoo_portfolio_login_url = R.string.tt_yahoo_portfolio_login_url;
	}

	protected void login()
	{
		final String loginUrl = getResources().getString(resId_tt_yahoo_portfolio_login_url);
		final String responseOnLogin = getResources().getString(resId_tt_yahoo_portfolio_response_on_login_url);

		portfolioWebView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				try
				{
					// Only the page reached after a completed login matches, so redirects and form
					// pages before it are ignored.
					if (url.startsWith(responseOnLogin))
					{
						portfolioWebView.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
						dismiss();
						((PortfolioFragment.IPortfolioFragmentHolder) getActivity()).readYahooPortfolio();
					}
				}
				catch (Exception e)
				{
					// Also catches a host activity that does not implement
					// IPortfolioFragmentHolder, since the cast above would throw.
					TTHandledException.action(getClass().getName() + " login", e);
				}

			}
		});
		portfolioWebView.loadUrl(loginUrl);
	}
}
