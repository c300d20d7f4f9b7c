package com.sollaro.android.portfolio.importportfolio.google;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollaro.android.R;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.portfolio.importportfolio.ImportPortfolioDialogFragment;

/**
 * Dialog Fragment to import Google portfolio. It opens up the login page in
 * <code>TTWebView</code>; once the login response page is reached, the
 * holder of {@link PortfolioFragment} is asked to read the Google portfolio
 * and the dialog is dismissed.
 * 
 * 
 */
public class ImportGooglePortfolioDialogFragment extends ImportPortfolioDialogFragment {

	/**
	 * Keeps the import from starting twice if the response page finishes loading more than once.
	 */
	boolean importStarted = false;
	
	@Override
	protected void setResourceIds() {
		super.setResourceIds();
	}
	@Override
	protected void login() {
		
	
		
		final String google_portfolio_url = getResources().getString(R.string.tt_google_portfolio_login_url);
		final String google_portfolio_response_url = getResources().getString(R.string.tt_google_portfolio_response_on_login);
		
		portfolioWebView.setWebViewClient(new  WebViewClient(){
			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {
				
				// Any page whose URL begins with the response URL counts as the end of login.
				if(url.startsWith(google_portfolio_response_url)){
				
					portfolioWebView.setVisibility(View.INVISIBLE);
			    	progressBar.setVisibility(View.INVISIBLE);
			    	
			    	// mHolder is normally set in onStart. The activity is read again in case it is
			    	// still null.
			    	if(mHolder==null){
			    		mHolder = (PortfolioFragment.IPortfolioFragmentHolder)getActivity();
					}
					if(mHolder!=null){
						if(!importStarted){
					    	mHolder.readGooglePortfolio();
							importStarted=true;
						}
					}
			    	// Dismissed even when no holder is available, and in that case the import is
			    	// not started.
			    	dismiss();
				}
			}
	   });
		
	   portfolioWebView.loadUrl(google_portfolio_url);
		
	}
}
