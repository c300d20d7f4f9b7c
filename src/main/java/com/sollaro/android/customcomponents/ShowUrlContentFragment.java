/*
 * Shows a web page, given by URL at creation, in a full-screen fragment with a progress bar while
 * pages load. newInstance stores the URL in the arguments, onCreate reads it back, and
 * onCreateView configures the web view and starts loading. Link clicks load in the same view while
 * the fragment is visible and dismiss it otherwise, and the static TERMS_SHOWN flag tracks whether
 * it is started.
 */
package com.sollaro.android.customcomponents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sollaro.android.R;
import com.sollaro.android.util.TTHandledException;

/**
 * Show url content (web view) as a dialog fragment.
 */
public class ShowUrlContentFragment extends TTFragment
{
	
	/** Whether the dialog is shown or not */
	public static boolean TERMS_SHOWN = false;
	
	/**
	 * Read from the arguments in onCreate; loaded again when goingOnLine is called.
	 */
	private String URLToShow = null;
	private int bgColor = Color.BLACK;
	
	private WebView webView;
	
	/**
	 * 
	 * @param url
	 *            - the URL to show as dialog
	 * @return a new instance of ShowUrlContentFragment
	 */
	public static ShowUrlContentFragment newInstance(String url)
	{
		ShowUrlContentFragment f = new ShowUrlContentFragment();
		
		// Supply url as an argument.
		Bundle args = new Bundle(1);
		args.putString("url", url);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Expects the arguments bundle built by newInstance; a fragment made any other way has no
		// arguments here.
		URLToShow = getArguments().getString("url");
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
	}
	
	public void onStart()
	{
		super.onStart();
		// Set on start and cleared on both stop and destroy, so it reads true only between onStart
		// and onStop.
		TERMS_SHOWN = true;
	}
	
	public void onStop()
	{
		super.onStop();
		TERMS_SHOWN = false;
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		TERMS_SHOWN = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainFragmentLayout = inflater.inflate(R.layout.tt_customcomponents_url_content, container, false);
		webView = (WebView)mainFragmentLayout.findViewById(R.id.tt_webViewContent);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Text is drawn at 300 percent of normal size, on top of the overview zoom set just above.
		webView.getSettings().setTextZoom(300);

		webView.setBackgroundColor(bgColor);
		
		final ProgressBar progressBar = (ProgressBar)mainFragmentLayout.findViewById(R.id.tt_progressBar);
		
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Each page load shows the spinner and onPageFinished hides it again, so it also
				// covers link navigation.
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				/*
				 * if the fragment is no longer visible, dismiss it instead of
				 * loading the link
				 */
				if (!ShowUrlContentFragment.this.isVisible())
				{
					try
					{
						ShowUrlContentFragment.this.dismiss();
					}
					catch (Exception e)
					{
						TTHandledException.action(getClass().getName() + " shouldOverrideUrlLoading", e);
					}
					// Returning true stops the web view from loading the link itself in both
					// branches; the visible branch loads it explicitly.
					return true;
				}
				else
				{
					view.loadUrl(url);
					return true;
				}
			}
		});
		
		webView.loadUrl(URLToShow);
		findFooterAndHeaderNavigationCommands();
		
		return mainFragmentLayout;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sollaro.android.customcomponents.TTFragment#goingOffLine()
	 */
	@Override
	public void goingOffLine()
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.sollaro.android.customcomponents.TTFragment#goingOnLine()
	 */
	@Override
	public void goingOnLine()
	{
		// Try loading the web view content again.
		webView.loadUrl(URLToShow);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see com.sollaro.android.customcomponents.TTFragment#startPopupMenu(
	 * android.view.View)
	 */
	@Override
	protected void startPopupMenu(View view)
	{

		
	}
}
