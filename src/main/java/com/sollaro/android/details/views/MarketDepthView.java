/*
 * Shows one symbol's market depth page in the details pager. The page has a header with market
 * phase, best bid and ask times and the bid/ask size ratio, a bid/ask list driven by
 * MarketDepthViewAdapter, a footer with two tappable links, and a login button. The constructor
 * inflates the layout and starts a background fetch. dataFetched takes a loaded symbol, fills the
 * header, wires up the list and builds a new adapter. updateFIDs then applies push bundles to that
 * adapter and to the header fields.
 */
package com.sollaro.android.details.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.MarketDepthViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundMarketDepthAsyncTask;
import com.sollaro.android.login.LoginActivity;
import com.sollaro.android.login.LoginFragment;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

public class MarketDepthView extends LinearLayout implements IPagerChild
{
    /**
     * Supplies the initial symbol, the hosting activity and the login flag, and starts the browser
     * and mail activities.
     */
    private final SymbolDetailsFragment symbolDetailsFragment;
    /**
     * Holds the application context, not the activity; it is used for inflating, strings, the
     * adapter and the login intent, which is why that intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context activity;
    /**
     * Replaced on every dataFetched; while it is still null, updateFIDs skips both the adapter
     * update and the symbol-id check.
     */
    private MarketDepthViewAdapter mdva;
    private TextView proInfoFooter2TextView;

    private ListView bidAskList;
    private int resId_layout_market_depth;
    private int resId_id_tt_marketPhaseValue;
    private int resId_id_tt_bestBidTimeValue;
    private int resId_id_tt_bestAskTimeValue;
    private int resId_id_tt_bidAskSizeRatioValue;
    private int resId_id_bidAskProInfoFooter2;
    private int resId_id_marketDepthList;
    
    private int resId_id_marketDepthLogin;
    private Button marketDepthLoginButton;

    private Symbol symbol;
    /**
     * Only the most recent fetch task is kept, so fetchData can cancel it before starting another.
     */
    private BackgroundMarketDepthAsyncTask backgroundMarketDepthAsyncTask;

    /**
     * Copies generated R ids into fields; must run before the constructor reads the layout id for
     * inflation.
     */
    private void setResourceIds()
    {
        activity.getPackageName();
        resId_layout_market_depth = R.layout.tt_market_depth;
        resId_id_marketDepthList = R.id.tt_marketDepthList;
        resId_id_tt_marketPhaseValue = R.id.tt_marketPhaseValue;
        resId_id_tt_bestBidTimeValue = R.id.tt_bestBidTimeValue;
        resId_id_tt_bestAskTimeValue = R.id.tt_bestAskTimeValue;
        resId_id_tt_bidAskSizeRatioValue = R.id.tt_bidAskSizeRatioValue;
        resId_id_bidAskProInfoFooter2 = R.id.pro_info_footer2;
        resId_id_marketDepthLogin = R.id.tt_marketDepthLogin;
    }

    public MarketDepthView(SymbolDetailsFragment symbolDetailsFragment)
    {
        // The LinearLayout itself is built with the activity as context, while the field holds the
        // application context.
        super(symbolDetailsFragment.getActivity());
        this.activity = symbolDetailsFragment.getActivity().getApplicationContext();
        setResourceIds();
        // Initial symbol from the fragment; dataFetched later replaces it with the loaded one.
        symbol = symbolDetailsFragment.currentSymbol;
        this.symbolDetailsFragment = symbolDetailsFragment;

        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added as this layout's only child.
        View vi = li.inflate(resId_layout_market_depth, null);
        addView(vi);
        // Fetching starts at construction, so every new view issues its own request.
        fetchData();
    }

    public void fetchData()
    {
        if (null != backgroundMarketDepthAsyncTask)
        {
            backgroundMarketDepthAsyncTask.cancel(true);
        }
        // The task is given the fragment, not this view.
        backgroundMarketDepthAsyncTask = new BackgroundMarketDepthAsyncTask(symbolDetailsFragment);
        // Started with executeParallel, unlike the serial execute that the master data page uses
        // for cached requests.
        backgroundMarketDepthAsyncTask.executeParallel(new Void[] {});
    }
    
    public void dataFetched(Symbol symbol)
    {

        try
        {
            // The dialog is requested on every fetch result; a failed cast or lookup is only
            // logged and does not stop the update below.
            if ((TTActivity) symbolDetailsFragment.getActivity() != null)
            {
                ((TTActivity) symbolDetailsFragment.getActivity()).showTokenExpiredDialog();
            }
        }
        catch (Exception e)
        {
            TTHandledException.action(getClass().getName() + " dataFetched", e);
        }
        // Stored before setView so the header reads the new quote.
        this.symbol = symbol;
        setView();
        // A fresh adapter on each result, so any push state held by the previous adapter is
        // dropped.
        mdva = new MarketDepthViewAdapter(activity, symbol);
        // bidAskList is looked up in setView and stays null if setView threw before reaching that
        // lookup.
        if (bidAskList != null) // if bidAskList not null
        {
            bidAskList.setAdapter(mdva);
        }
        // The depth is handed over after the adapter is attached, and notifyDataSetChanged then
        // redraws the list.
        mdva.setMarketDepth(symbol.quote.getMarketDepth());
        mdva.notifyDataSetChanged();
    }

    private void setView()
    {
        try
        {
            // Without a quote the header text is skipped, but the list, footer links and login
            // button below are still set up.
            if (null != symbol && null != symbol.quote)
            {
                ((TextView) findViewById(resId_id_tt_marketPhaseValue)).setText(symbol.quote.marketPhase);
                ((TextView) findViewById(resId_id_tt_bestBidTimeValue)).setText(symbol.quote.getBidTime());
                ((TextView) findViewById(resId_id_tt_bestAskTimeValue)).setText(symbol.quote.getAskTime());
                // The ratio uses the market depth's own decimal count, so the field keeps its old
                // text when there is no depth.
                if (null != symbol.quote.getMarketDepth())
                {
                    ((TextView) findViewById(resId_id_tt_bidAskSizeRatioValue)).setText(Formaters.formatToStandardNumber(symbol.quote.getMarketDepthSizeRatio(),
                            symbol.quote.getMarketDepth().decimals));
                }
            }
            bidAskList = (ListView) findViewById(resId_id_marketDepthList);
            Util.setListView(activity, bidAskList);
            proInfoFooter2TextView = (TextView) findViewById(resId_id_bidAskProInfoFooter2);
                    
            setupLinksInTextView(proInfoFooter2TextView);
            
            // The listener is reattached on every setView call, replacing the previous one.
            marketDepthLoginButton = (Button) findViewById(resId_id_marketDepthLogin);
            marketDepthLoginButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tablet path: the cast requires the hosting activity to be
                    // SollaRoStartActivity.
                    if(SollaRoStartActivity.is10inchTablet)
                    {
                        ((SollaRoStartActivity) symbolDetailsFragment.getActivity()).setLoginView(LoginFragment.LoginAction.LOGIN);
                    }
                    else
                    {
                        // The flag is set on the fragment before leaving for LoginActivity.
                        symbolDetailsFragment.callLoginForBidAskHighLow = true;
                       
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        // NEW_TASK is needed when starting from the application context;
                        // REORDER_TO_FRONT brings an existing LoginActivity forward instead of
                        // stacking a new one.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(loginIntent);
                    }
                }
            });
            
        }
        catch (Exception e)
        {
            TTHandledException.action(getClass().getName() + " setView  ", e);
        }
    }

    public String getPagerControlName()
    {
        return activity.getString(R.string.tt_marketdepth);
    }

    public void updateFIDs(Bundle items)
    { 
        try
        {
            if(null != items && null != mdva) 
            {
                // Push ids lack the prefix held in symbol.id: "123" becomes "tts-123" and is
                // compared ignoring case.
                String symbolId = "tts-" + items.getString("symbolId");
                if (symbol.id.compareToIgnoreCase(symbolId) != 0) 
                {
                    // Returning here also skips the time and ratio updates below when the push is
                    // for another symbol.
                    return;
                }
                mdva.handleBundlePushMessage(items);
            }
            
            // Runs even when mdva is null, so the header can update before the first dataFetched.
            if (null != items)
            {
                // Each time key is optional; an absent key leaves that field unchanged, while the
                // ratio below is rewritten on every push and any failure is logged by the catch.
                String bidDateTimeStr = items.getString("bidDateTime");
                if (null != bidDateTimeStr)
                {
                    symbol.quote.setBidDateTimeFromPush(bidDateTimeStr);
                    ((TextView) findViewById(resId_id_tt_bestBidTimeValue)).setText(symbol.quote.getBidTime());
                }
                String askDateTimeStr = items.getString("askDateTime");
                if (null != askDateTimeStr)
                {
                    symbol.quote.setAskDateTimeFromPush(askDateTimeStr);
                    ((TextView) findViewById(resId_id_tt_bestAskTimeValue)).setText(symbol.quote.getAskTime());
                }

                ((TextView) findViewById(resId_id_tt_bidAskSizeRatioValue)).setText(Formaters.formatToStandardNumber(symbol.quote.getMarketDepthSizeRatio(),
                        symbol.quote.getMarketDepth().decimals));
                invalidate();
            }
        }
        catch (Exception e)
        {
            TTHandledException.action(getClass().getName() + " updateFIDs  ", e);
        }
    }

    public SymbolDetailsFragment.DetailsPageType getPageID()
    {
        return SymbolDetailsFragment.DetailsPageType.MARKET_DEPTH;
    }

    void setupLinksInTextView(TextView proInfoFooter6TextView2)
    {
        // Both footer strings are joined with a space, and the link texts are searched within this
        // combined text.
        String pro_info_footer6Text = getResources().getString(R.string.pro_info_footer_1) + " " + getResources().getString(R.string.pro_info_footer_2);

        SpannableString pro_info_footer6 = new SpannableString(pro_info_footer6Text);

        // The link text is lowercased and trimmed, and lastIndexOf is case-sensitive, so the
        // footer must contain it in lowercase to be found.
        String bahaComText = getContext().getResources().getString(R.string.baha_com).toLowerCase().trim();
        int bahaStart = pro_info_footer6Text.lastIndexOf(bahaComText);
        // Holds a length, not an end index; the span ends at start plus this value.
        int bahaEnd =  bahaComText.length();
        
        
        // When the text is not found, the span becomes zero-length at the end of the text, so
        // nothing is tappable and setSpan stays in range; for an 80-character text the span is
        // 80..80.
        if(-1 == bahaStart)
        {
            bahaStart = pro_info_footer6Text.length();
            bahaEnd = 0;
        }
            
        
        
        ClickableSpan clickableSpanBaha = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                String BAHA_COM_HTTPS_ADDRESS = bahaComText;
                Uri bahaComUri = Uri.parse(BAHA_COM_HTTPS_ADDRESS);
                
                if(!BAHA_COM_HTTPS_ADDRESS.startsWith("http://")
                        && !BAHA_COM_HTTPS_ADDRESS.startsWith("https://"))
                {
                    BAHA_COM_HTTPS_ADDRESS = "https://" + BAHA_COM_HTTPS_ADDRESS;
                    bahaComUri = Uri.parse(BAHA_COM_HTTPS_ADDRESS);
                }
                
                Intent bahaComBrowserIntent = new Intent(Intent.ACTION_VIEW, bahaComUri);
                bahaComBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                symbolDetailsFragment.startActivity(bahaComBrowserIntent);

            }
        };
        // Covers start to start plus length, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
        // growing at either edge.
        pro_info_footer6.setSpan(clickableSpanBaha, bahaStart, bahaStart + bahaEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set here with the first link; the same calls are repeated after the second span is
        // added.
        proInfoFooter6TextView2.setText(pro_info_footer6);
        // LinkMovementMethod makes the ClickableSpans respond to touch, and highlight color 0
        // suppresses the tap highlight.
        proInfoFooter6TextView2.setMovementMethod(LinkMovementMethod.getInstance());
        proInfoFooter6TextView2.setHighlightColor(0);
        
        // Same search and not-found fallback as the first link.
        String contactUsText = getContext().getResources().getString(R.string.contact_us).toLowerCase().trim();
        int contactUsStart = pro_info_footer6Text.lastIndexOf(contactUsText);
        int contactUsEnd =  contactUsText.length();
        
        
        if(-1 == contactUsStart)
        {
            contactUsStart = pro_info_footer6Text.length();
            contactUsEnd = 0;
        }
        
        ClickableSpan contactUsClickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                // Opens a chooser titled with tt_send_mail for a mailto: intent that has no
                // recipient.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                mailIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mailIntent.setType("text/plain");
                mailIntent.setData(Uri.parse("mailto:"));
                symbolDetailsFragment.startActivity(Intent.createChooser(mailIntent, symbolDetailsFragment.getActivity().getString(R.string.tt_send_mail)));
            }
        };
        pro_info_footer6.setSpan(contactUsClickableSpan, contactUsStart, contactUsStart + contactUsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        proInfoFooter6TextView2.setText(pro_info_footer6);
        proInfoFooter6TextView2.setMovementMethod(LinkMovementMethod.getInstance());
        proInfoFooter6TextView2.setHighlightColor(0);
    }
}
