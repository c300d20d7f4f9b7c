/*
 * Builds an alert dialog around an inflated layout that holds a JavaScript-enabled TTWebView and a
 * progress bar. It turns on WebView cookie acceptance and installs a cookie handler proxy as the
 * process-wide default. On each start it binds the hosting activity as the portfolio holder and
 * calls the subclass login(). Because onCreateDialog runs before onStart, login() can rely on the
 * web view and progress bar fields. Subclasses may override setResourceIds() to swap the layout
 * and view ids before inflation.
 */
package com.sollaro.android.portfolio.importportfolio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTWebView;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.util.TTHandledException;

import java.net.CookieHandler;
import java.net.CookiePolicy;

/**
 * Dialog Fragment to import portfolio. It opens up <code>TTWebView</code> with
 * JavaScript and cookies enabled; subclasses implement {@link #login()} to
 * display the login screen and start the import for
 * {@link PortfolioFragment}.
 * 
 * 
 */
public abstract class ImportPortfolioDialogFragment extends DialogFragment {

	protected PortfolioFragment.IPortfolioFragmentHolder mHolder;
	protected Dialog dialog;
    protected RelativeLayout dialogView;
    protected TTWebView  portfolioWebView;
    protected ProgressBar progressBar;
    
    protected int resId_layout_import_portfolio_dialog;
    protected int resId_tt_importPortfolioWebView;
    protected int resId_tt_importPortfolioProgressBar;
    protected String packageName;
    
    /**
     * Runs first in onCreateDialog, so the ids are set before the layout is inflated and searched;
     * it needs an attached activity for getActivity().
     */
    protected void setResourceIds(){
    	packageName = getActivity().getPackageName();
    	resId_layout_import_portfolio_dialog = R.layout.tt_portfolio_import;
		resId_tt_importPortfolioWebView = R.id.tt_importPortfolioWebView;
		resId_tt_importPortfolioProgressBar = R.id.tt_importPortfolio_progressBar;
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
		
		setResourceIds();
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, and the layout's root must be a RelativeLayout or the cast
        // throws.
        dialogView = (RelativeLayout) inflater.inflate(resId_layout_import_portfolio_dialog, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setTitle("");
        // Get the AlertDialog from create()
        dialog = builder.create();
       
        portfolioWebView = (TTWebView)dialogView.findViewById(resId_tt_importPortfolioWebView);
        portfolioWebView.getSettings().setJavaScriptEnabled(true);
        progressBar =  (ProgressBar)dialogView.findViewById(resId_tt_importPortfolioProgressBar);

		CookieSyncManager.createInstance(getActivity().getApplicationContext());
		CookieManager.getInstance().setAcceptCookie(true);
        // CookieHandler.setDefault replaces the handler for java.net connections across the whole
        // process, so those connections then go through the proxy with ACCEPT_ALL.
        CookieHandler.setDefault(new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL));
       
        return dialog;
    }

    @Override
	public void onStart() {
		try {
			super.onStart();
			// If the activity does not implement IPortfolioFragmentHolder, the cast throws, the
			// exception is reported and login() is skipped; login() runs again on every later
			// start.
			mHolder = (PortfolioFragment.IPortfolioFragmentHolder) getActivity();
			login();
        } catch (Exception e) {
			TTHandledException.action(this.getClass().getName() + " onStart", e);
		}
	}
	protected abstract void login();
}
