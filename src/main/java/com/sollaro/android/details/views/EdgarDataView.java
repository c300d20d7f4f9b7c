/*
 * Shows a side-by-side comparison of two years of a symbol's yearly EDGAR financial figures as one
 * page of the symbol details pager. The constructor starts a background fetch, inflates the table
 * layout and writes the row labels. The fetch task is handed this view, and dataFetched receives
 * the resulting symbol. It needs at least two yearly entries, picks the first two years as the
 * initial columns, wires the two column buttons and draws the table with showData. Tapping a
 * column button opens a year list, and choosing a year replaces that column's year and redraws the
 * whole table.
 */
package com.sollaro.android.details.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.datafetching.BackgroundEdgarDataFetcherAsyncTask;
import com.sollaro.android.model.EdgarYearly;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

/**
 * Shows yearly EDGAR financial data of a symbol, comparing two selectable years.
 */
public class EdgarDataView extends RelativeLayout implements IPagerChild
{
   /**
    * Host fragment. Its activity supplies the context for the year dialog and the window manager,
    * and is asked to show the token-expired dialog. The fragment itself is handed to every fetch
    * task this view creates.
    */
   private final SymbolDetailsFragment mSymbolDetailsFragment;
   /**
    * Most recent fetch task, kept so fetchEdgarData can cancel it before starting another; only
    * the newest task stays referenced here.
    */
   private BackgroundEdgarDataFetcherAsyncTask backgroundEdgarDataFetcherAsyncTask;
   /**
    * Year string shown in the left column and used as the key for edgar.getYearly in showData.
    * Each successful dataFetched resets it to the first yearly element, so a year the user picked
    * earlier is replaced when new data arrives.
    */
   private String leftYear;
   /**
    * Right-column counterpart of leftYear; each successful dataFetched resets it to the second
    * yearly element.
    */
   private String rightYear;
   /**
    * Entries offered by the year dialog; null until dataFetched receives at least two yearly
    * entries. The buttons get their listeners only after this is assigned, so createDialog never
    * runs while it is null.
    */
   private String[] yearsArray;
   /**
    * Column tag the left button passes to createDialog, where it is compared with the dialog's
    * which argument to decide which year field a choice updates. Neither tag is reassigned in this
    * class, so they stay 0 and 1 and must differ for the comparison to tell the columns apart.
    */
   private int left = 0;
   /**
    * Column tag the right button passes; in createDialog any which not equal to left updates
    * rightYear.
    */
   private int right = 1;
   /**
    * Dialog currently shown, kept in a field so the item listener, built before the dialog exists,
    * can dismiss it. Every createDialog call overwrites it with the new dialog.
    */
   private AlertDialog yearDialog;
   /**
    * Application context captured once in the constructor and used for inflating the layout and
    * for the million formatting in showData; the year dialog uses the activity instead.
    */
   private final Context context;

   /**
    * Starts fetching the EDGAR data and inflates the layout.
    *
    * @param detailsfragment the symbol details fragment hosting this view
    */
   public EdgarDataView(SymbolDetailsFragment detailsfragment)
   {
      // Both the view and the context field take the application context from the fragment's
      // activity, so the fragment must be attached to an activity when this constructor runs.
      super(detailsfragment.getActivity().getApplicationContext());
      context = detailsfragment.getActivity().getApplicationContext();
      this.mSymbolDetailsFragment = detailsfragment;
      // Fetching starts before the layout is inflated; dataFetched looks up child views, so it
      // must only run after this constructor has returned. Whether this literal request type takes
      // the serial or the parallel branch of fetchEdgarData depends on how it compares with
      // HttpsDataServer.REQUEST_TYPE__CACHE.
      fetchEdgarData("no-cache");

      // Every findViewById in this class, including the rows, dividers, headlines and column
      // buttons, depends on this layout being inflated into the view first.
      View.inflate(context, R.layout.tt_edgar_data, this);
      // Labels come only from string resources, so they are written once here; showData only
      // changes values, button texts and visibility.
      setNames();
   }

   /**
    * Replaces any fetch started by this view with a new one for the given request type, then
    * starts it serially with execute for a cache request, or with executeParallel and an empty
    * argument array for any other type. requestType must not be null, since equals is called on
    * it.
    */
   public void fetchEdgarData(String requestType)
   {
      // The old task is cancelled before its reference is overwritten, so a second call does not
      // leave two tasks held by this view.
      if(backgroundEdgarDataFetcherAsyncTask != null)
         backgroundEdgarDataFetcherAsyncTask.cancel(true);
      backgroundEdgarDataFetcherAsyncTask = new BackgroundEdgarDataFetcherAsyncTask(this, mSymbolDetailsFragment, requestType);

      if(requestType.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
         backgroundEdgarDataFetcherAsyncTask.execute();
      else
         backgroundEdgarDataFetcherAsyncTask.executeParallel(new Void[0]);
   }

   /**
    * Called when EDGAR data has been fetched.
    */
   public void dataFetched(final Symbol symbol)
   {
      // Before the data is examined, showTokenExpiredDialog is called on the host activity
      // whenever the fragment still has one. The cast assumes a TTActivity; a failed cast or any
      // other exception here is reported through TTHandledException and the data is still
      // processed below.
      try
      {
         // getActivity gives null once the fragment is detached, and that case skips the dialog
         // without any report.
         TTActivity activity = (TTActivity) mSymbolDetailsFragment.getActivity();
         if(activity != null)
            activity.showTokenExpiredDialog();
      }
      catch(Exception e)
      {
         // The reported label names this class and the method, the same label used for drawing
         // failures further down.
         TTHandledException.action(getClass().getName() + " dataFetched", e);
      }

      // Each guard below returns without touching the views, so the page keeps whatever it showed
      // before; before the first success that means no years, values or button listeners.
      if(symbol == null)
         return;

      if(symbol.edgar == null)
         return;

      if(symbol.edgar.edgarYearlyVector == null)
         return;

      // Two entries are the minimum because the table always compares two columns; with zero or
      // one the columns are left as they were.
      if(symbol.edgar.edgarYearlyVector.size() < 2)
         return;

      // Assigned before findButtons so the dialog choices already exist when the listeners become
      // live.
      yearsArray = symbol.edgar.getYearsArray();
      // Listeners are rebuilt on every successful fetch so they capture this symbol; a year dialog
      // opened afterwards redraws from the newest data.
      findButtons(symbol);

      // The initial columns are the first and second yearly elements, discarding earlier picks.
      // For example, if those elements hold years 2023 and 2022, the left column starts on 2023
      // and the right on 2022.
      leftYear = symbol.edgar.getFirstYearlyElement().year;
      rightYear = symbol.edgar.getSecondYearlyElement().year;

      // Drawing is wrapped so a failure, for example a null field reaching equals, is reported
      // instead of thrown to the caller; rows updated before the failure keep their new state.
      try
      {
         showData(symbol);
      }
      catch(Exception e)
      {
         TTHandledException.action(getClass().getName() + " dataFetched", e);
      }
   }

   /**
    * Redraws every row from the yearly entries of leftYear and rightYear. Each row follows one
    * pattern: if both years hold a value other than "-", the row and its divider become visible
    * and the row's tt_value_1 and tt_value_2 children get the left and right formatted values;
    * otherwise row and divider go GONE. Every row and headline is set explicitly in both branches,
    * so a redraw after a year change leaves no stale visibility from the previous pair.
    */
   private void showData(Symbol symbol) throws Exception
   {
      // Both entries start null so that a null symbol or null edgar leads to the early return
      // below.
      EdgarYearly edgarYearlyleft = null;
      EdgarYearly edgarYearlyright = null;

      if(symbol != null)
      {
         if(symbol.edgar != null)
         {
            // Entries are looked up by the year strings held in the fields, not by position in the
            // yearly vector.
            edgarYearlyleft = symbol.edgar.getYearly(leftYear);
            edgarYearlyright = symbol.edgar.getYearly(rightYear);
         }
      }

      // Button texts and rows change only after both entries are found; if either lookup yields
      // null, the previous table and button labels stay exactly as they were.
      if(edgarYearlyleft == null || edgarYearlyright == null)
         return;

      ((TextView) findViewById(R.id.buttonLeftColumn)).setText(edgarYearlyleft.year);
      ((TextView) findViewById(R.id.buttonRightColumn)).setText(edgarYearlyright.year);

      // ratios
      if(edgarYearlyleft.getPriceEarningsRatioCompany().equals("-") == false && edgarYearlyright.getPriceEarningsRatioCompany().equals("-") == false)
      {
         // Ratios use parseAndFormatNumber with 2 as its digit argument. "-" marks a value missing
         // for that year, and a missing value on either side hides the whole row rather than
         // showing one lone figure. This first ratio row has no divider to toggle, unlike the rows
         // after it.
         findViewById(R.id.price_earning_ratio).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.price_earning_ratio).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.getPriceEarningsRatioCompany(), 2));
         ((TextView) findViewById(R.id.price_earning_ratio).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.getPriceEarningsRatioCompany(), 2));
      }
      else
         findViewById(R.id.price_earning_ratio).setVisibility(GONE);

      // Like every value read here, this field must be a non-null String, since equals is called
      // on it; a null throws out of showData and is reported by its caller.
      if(edgarYearlyleft.priceBookValueRatio.equals("-") == false && edgarYearlyright.priceBookValueRatio.equals("-") == false)
      {
         findViewById(R.id.price_book_ratio).setVisibility(VISIBLE);
         // findViewById gives null when the inflated layout has no view with that id, so this
         // check lets a layout omit the divider; the row itself is not checked and must exist.
         if(findViewById(R.id.price_book_ratio_divider) != null)
            findViewById(R.id.price_book_ratio_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.price_book_ratio).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.priceBookValueRatio, 2));
         ((TextView) findViewById(R.id.price_book_ratio).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.priceBookValueRatio, 2));
      }
      else
      {
         findViewById(R.id.price_book_ratio).setVisibility(GONE);
         // A divider hidden here is made visible again by this method when its row comes back.
         if(findViewById(R.id.price_book_ratio_divider) != null)
            findViewById(R.id.price_book_ratio_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.priceSalesRatio.equals("-") == false && edgarYearlyright.priceSalesRatio.equals("-") == false)
      {
         // priceSalesRatio fills the row with id price_revenue_ratio.
         findViewById(R.id.price_revenue_ratio).setVisibility(VISIBLE);
         if(findViewById(R.id.price_revenue_ratio_divider) != null)
            findViewById(R.id.price_revenue_ratio_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.price_revenue_ratio).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.priceSalesRatio, 2));
         ((TextView) findViewById(R.id.price_revenue_ratio).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.priceSalesRatio, 2));
      }
      else
      {
         findViewById(R.id.price_revenue_ratio).setVisibility(GONE);
         if(findViewById(R.id.price_revenue_ratio_divider) != null)
            findViewById(R.id.price_revenue_ratio_divider).setVisibility(GONE);
      }
      if(edgarYearlyleft.priceCashFlowRatio.equals("-") == false && edgarYearlyright.priceCashFlowRatio.equals("-") == false)
      {
         // priceCashFlowRatio fills the row with id price_operating_ratio.
         findViewById(R.id.price_operating_ratio).setVisibility(VISIBLE);
         if(findViewById(R.id.price_operating_ratio_divider) != null)
            findViewById(R.id.price_operating_ratio_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.price_operating_ratio).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.priceCashFlowRatio, 2));
         ((TextView) findViewById(R.id.price_operating_ratio).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.priceCashFlowRatio, 2));
      }
      else
      {
         findViewById(R.id.price_operating_ratio).setVisibility(GONE);
         if(findViewById(R.id.price_operating_ratio_divider) != null)
            findViewById(R.id.price_operating_ratio_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.dividendYield.equals("-") == false && edgarYearlyright.dividendYield.equals("-") == false)
      {
         // Dividend yield, net profit margin, return on equity and return on assets go through
         // parseAndFormatNumberAddPercent with 2 as its digit argument; the other ratio rows use
         // parseAndFormatNumber.
         findViewById(R.id.dividend_yield_ratio).setVisibility(VISIBLE);
         if(findViewById(R.id.dividend_yield_ratio_divider) != null)
            findViewById(R.id.dividend_yield_ratio_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.dividend_yield_ratio).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberAddPercent(edgarYearlyleft.dividendYield, 2));
         ((TextView) findViewById(R.id.dividend_yield_ratio).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberAddPercent(edgarYearlyright.dividendYield, 2));
      }
      else
      {
         findViewById(R.id.dividend_yield_ratio).setVisibility(GONE);
         if(findViewById(R.id.dividend_yield_ratio_divider) != null)
            findViewById(R.id.dividend_yield_ratio_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.netProfitMargin.equals("-") == false && edgarYearlyright.netProfitMargin.equals("-") == false)
      {
         findViewById(R.id.net_margin).setVisibility(VISIBLE);
         if(findViewById(R.id.net_margin_divider) != null)
            findViewById(R.id.net_margin_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.net_margin).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberAddPercent(edgarYearlyleft.netProfitMargin, 2));
         ((TextView) findViewById(R.id.net_margin).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberAddPercent(edgarYearlyright.netProfitMargin, 2));
      }
      else
      {
         findViewById(R.id.net_margin).setVisibility(GONE);
         if(findViewById(R.id.net_margin_divider) != null)
            findViewById(R.id.net_margin_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.roe.equals("-") == false && edgarYearlyright.roe.equals("-") == false)
      {
         findViewById(R.id.return_on_equity).setVisibility(VISIBLE);
         if(findViewById(R.id.return_on_equity_divider) != null)
            findViewById(R.id.return_on_equity_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.return_on_equity).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberAddPercent(edgarYearlyleft.roe, 2));
         ((TextView) findViewById(R.id.return_on_equity).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberAddPercent(edgarYearlyright.roe, 2));
      }
      else
      {
         findViewById(R.id.return_on_equity).setVisibility(GONE);
         if(findViewById(R.id.return_on_equity_divider) != null)
            findViewById(R.id.return_on_equity_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.roa.equals("-") == false && edgarYearlyright.roa.equals("-") == false)
      {
         findViewById(R.id.return_on_assets).setVisibility(VISIBLE);
         if(findViewById(R.id.return_on_assets_divider) != null)
            findViewById(R.id.return_on_assets_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.return_on_assets).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberAddPercent(edgarYearlyleft.roa, 2));
         ((TextView) findViewById(R.id.return_on_assets).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberAddPercent(edgarYearlyright.roa, 2));
      }
      else
      {
         findViewById(R.id.return_on_assets).setVisibility(GONE);
         if(findViewById(R.id.return_on_assets_divider) != null)
            findViewById(R.id.return_on_assets_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.liquidityI.equals("-") == false && edgarYearlyright.liquidityI.equals("-") == false)
      {
         // The three liquidity values liquidityI, liquidityII and liquidityIII fill the rows
         // cashe_ratio, quick_ratio and current_ratio in that order, each through
         // parseAndFormatNumber with 2 as its digit argument.
         findViewById(R.id.cashe_ratio).setVisibility(VISIBLE);
         if(findViewById(R.id.cashe_ratio_divider) != null)
            findViewById(R.id.cashe_ratio_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.cashe_ratio).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.liquidityI, 2));
         ((TextView) findViewById(R.id.cashe_ratio).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.liquidityI, 2));
      }
      else
      {
         findViewById(R.id.cashe_ratio).setVisibility(GONE);
         if(findViewById(R.id.cashe_ratio_divider) != null)
            findViewById(R.id.cashe_ratio_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.liquidityII.equals("-") == false && edgarYearlyright.liquidityII.equals("-") == false)
      {
         findViewById(R.id.quick_ratio).setVisibility(VISIBLE);
         if(findViewById(R.id.quick_ratio_divider) != null)
            findViewById(R.id.quick_ratio_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.quick_ratio).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.liquidityII, 2));
         ((TextView) findViewById(R.id.quick_ratio).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.liquidityII, 2));
      }
      else
      {
         findViewById(R.id.quick_ratio).setVisibility(GONE);
         if(findViewById(R.id.quick_ratio_divider) != null)
            findViewById(R.id.quick_ratio_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.liquidityIII.equals("-") == false && edgarYearlyright.liquidityIII.equals("-") == false)
      {
         findViewById(R.id.current_ratio).setVisibility(VISIBLE);
         if(findViewById(R.id.current_ratio_divider) != null)
            findViewById(R.id.current_ratio_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.current_ratio).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.liquidityIII, 2));
         ((TextView) findViewById(R.id.current_ratio).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.liquidityIII, 2));
      }
      else
      {
         findViewById(R.id.current_ratio).setVisibility(GONE);
         if(findViewById(R.id.current_ratio_divider) != null)
            findViewById(R.id.current_ratio_divider).setVisibility(GONE);
      }

      // Runs after all eleven ratio rows have been set, since it reads their visibility. The
      // headline hides only when every one of the eleven is GONE; if each ratio is "-" in at least
      // one of the two years all rows vanish and so does the headline, while a single shown row
      // keeps it visible.
      if(findViewById(R.id.price_earning_ratio).getVisibility() == GONE && findViewById(R.id.price_book_ratio).getVisibility() == GONE && findViewById(R.id.price_revenue_ratio).getVisibility() == GONE
            && findViewById(R.id.price_operating_ratio).getVisibility() == GONE && findViewById(R.id.dividend_yield_ratio).getVisibility() == GONE && findViewById(R.id.net_margin).getVisibility() == GONE
            && findViewById(R.id.return_on_equity).getVisibility() == GONE && findViewById(R.id.return_on_assets).getVisibility() == GONE && findViewById(R.id.cashe_ratio).getVisibility() == GONE
            && findViewById(R.id.quick_ratio).getVisibility() == GONE && findViewById(R.id.current_ratio).getVisibility() == GONE)
         findViewById(R.id.ratios_headline).setVisibility(GONE);
      else
         findViewById(R.id.ratios_headline).setVisibility(VISIBLE);

      // income statement
      if(edgarYearlyleft.sales.equals("-") == false && edgarYearlyright.sales.equals("-") == false)
      {
         // Money amounts in this section go through parseAndFormatNumberToMillion with the
         // application context, while the three per-share rows further down use
         // parseAndFormatNumber with 2 as its digit argument. Revenue, the first row of its
         // section, has no divider to toggle.
         findViewById(R.id.revenue).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.revenue).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.sales, context));
         ((TextView) findViewById(R.id.revenue).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.sales, context));
      }
      else
         findViewById(R.id.revenue).setVisibility(GONE);

      if(edgarYearlyleft.operatingResult.equals("-") == false && edgarYearlyright.operatingResult.equals("-") == false)
      {
         findViewById(R.id.operating_results).setVisibility(VISIBLE);
         if(findViewById(R.id.operating_results_divider) != null)
            findViewById(R.id.operating_results_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.operating_results).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.operatingResult, context));
         ((TextView) findViewById(R.id.operating_results).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.operatingResult, context));
      }
      else
      {
         findViewById(R.id.operating_results).setVisibility(GONE);
         if(findViewById(R.id.operating_results_divider) != null)
            findViewById(R.id.operating_results_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.incomeBeforeTaxes.equals("-") == false && edgarYearlyright.incomeBeforeTaxes.equals("-") == false)
      {
         findViewById(R.id.income_before_taxes).setVisibility(VISIBLE);
         if(findViewById(R.id.income_before_taxes_divider) != null)
            findViewById(R.id.income_before_taxes_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.income_before_taxes).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.incomeBeforeTaxes, context));
         ((TextView) findViewById(R.id.income_before_taxes).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.incomeBeforeTaxes, context));
      }
      else
      {
         findViewById(R.id.income_before_taxes).setVisibility(GONE);
         if(findViewById(R.id.income_before_taxes_divider) != null)
            findViewById(R.id.income_before_taxes_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.netIncome.equals("-") == false && edgarYearlyright.netIncome.equals("-") == false)
      {
         findViewById(R.id.net_income).setVisibility(VISIBLE);
         if(findViewById(R.id.net_income_divider) != null)
            findViewById(R.id.net_income_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.net_income).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.netIncome, context));
         ((TextView) findViewById(R.id.net_income).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.netIncome, context));
      }
      else
      {
         findViewById(R.id.net_income).setVisibility(GONE);
         if(findViewById(R.id.net_income_divider) != null)
            findViewById(R.id.net_income_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.epsBasic.equals("-") == false && edgarYearlyright.epsBasic.equals("-") == false)
      {
         // Basic earnings, diluted earnings and dividends per share are per-share figures, so they
         // are not converted to millions.
         findViewById(R.id.earnings_per_share_basic).setVisibility(VISIBLE);
         if(findViewById(R.id.earnings_per_share_basic_divider) != null)
            findViewById(R.id.earnings_per_share_basic_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.earnings_per_share_basic).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.epsBasic, 2));
         ((TextView) findViewById(R.id.earnings_per_share_basic).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.epsBasic, 2));
      }
      else
      {
         findViewById(R.id.earnings_per_share_basic).setVisibility(GONE);
         if(findViewById(R.id.earnings_per_share_basic_divider) != null)
            findViewById(R.id.earnings_per_share_basic_divider).setVisibility(GONE);
      }
      if(edgarYearlyleft.epsDiluted.equals("-") == false && edgarYearlyright.epsDiluted.equals("-") == false)
      {
         findViewById(R.id.earnings_per_share_diluted).setVisibility(VISIBLE);
         if(findViewById(R.id.earnings_per_share_diluted_divider) != null)
            findViewById(R.id.earnings_per_share_diluted_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.earnings_per_share_diluted).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.epsDiluted, 2));
         ((TextView) findViewById(R.id.earnings_per_share_diluted).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.epsDiluted, 2));
      }
      else
      {
         findViewById(R.id.earnings_per_share_diluted).setVisibility(GONE);
         if(findViewById(R.id.earnings_per_share_diluted_divider) != null)
            findViewById(R.id.earnings_per_share_diluted_divider).setVisibility(GONE);
      }
      if(edgarYearlyleft.dividendsPerShare.equals("-") == false && edgarYearlyright.dividendsPerShare.equals("-") == false)
      {
         findViewById(R.id.dividends_per_share).setVisibility(VISIBLE);
         if(findViewById(R.id.dividends_per_share_divider) != null)
            findViewById(R.id.dividends_per_share_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.dividends_per_share).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumber(edgarYearlyleft.dividendsPerShare, 2));
         ((TextView) findViewById(R.id.dividends_per_share).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumber(edgarYearlyright.dividendsPerShare, 2));
      }
      else
      {
         findViewById(R.id.dividends_per_share).setVisibility(GONE);
         if(findViewById(R.id.dividends_per_share_divider) != null)
            findViewById(R.id.dividends_per_share_divider).setVisibility(GONE);
      }

      // The income statement headline depends on seven rows, from revenue to dividends per share,
      // and must follow their updates; it hides only when all seven are GONE.
      if(findViewById(R.id.revenue).getVisibility() == GONE && findViewById(R.id.operating_results).getVisibility() == GONE && findViewById(R.id.income_before_taxes).getVisibility() == GONE
            && findViewById(R.id.net_income).getVisibility() == GONE && findViewById(R.id.earnings_per_share_basic).getVisibility() == GONE && findViewById(R.id.earnings_per_share_diluted).getVisibility() == GONE
            && findViewById(R.id.dividends_per_share).getVisibility() == GONE)
         findViewById(R.id.income_statements_headline).setVisibility(GONE);
      else
         findViewById(R.id.income_statements_headline).setVisibility(VISIBLE);

      //balance sheet
      if(edgarYearlyleft.balanceSheetTotal.equals("-") == false && edgarYearlyright.balanceSheetTotal.equals("-") == false)
      {
         // balanceSheetTotal fills the total assets row; all three balance sheet amounts use the
         // million formatter, and this first row has no divider to toggle.
         findViewById(R.id.total_assets).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.total_assets).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.balanceSheetTotal, context));
         ((TextView) findViewById(R.id.total_assets).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.balanceSheetTotal, context));
      }
      else
         findViewById(R.id.total_assets).setVisibility(GONE);

      if(edgarYearlyleft.liabilitiesTotal.equals("-") == false && edgarYearlyright.liabilitiesTotal.equals("-") == false)
      {
         findViewById(R.id.total_liabilties).setVisibility(VISIBLE);
         if(findViewById(R.id.total_liabilties_divider) != null)
            findViewById(R.id.total_liabilties_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.total_liabilties).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.liabilitiesTotal, context));
         ((TextView) findViewById(R.id.total_liabilties).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.liabilitiesTotal, context));
      }
      else
      {
         findViewById(R.id.total_liabilties).setVisibility(GONE);
         if(findViewById(R.id.total_liabilties_divider) != null)
            findViewById(R.id.total_liabilties_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.totalShareholdersEquity.equals("-") == false && edgarYearlyright.totalShareholdersEquity.equals("-") == false)
      {
         findViewById(R.id.total_stockholders_equity).setVisibility(VISIBLE);
         if(findViewById(R.id.total_stockholders_equity_divider) != null)
            findViewById(R.id.total_stockholders_equity_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.total_stockholders_equity).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.totalShareholdersEquity, context));
         ((TextView) findViewById(R.id.total_stockholders_equity).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.totalShareholdersEquity, context));
      }
      else
      {
         findViewById(R.id.total_stockholders_equity).setVisibility(GONE);
         if(findViewById(R.id.total_stockholders_equity_divider) != null)
            findViewById(R.id.total_stockholders_equity_divider).setVisibility(GONE);
      }

      // The balance sheet headline depends on its three rows and hides only when all three are
      // GONE.
      if(findViewById(R.id.total_assets).getVisibility() == GONE && findViewById(R.id.total_liabilties).getVisibility() == GONE && findViewById(R.id.total_stockholders_equity).getVisibility() == GONE)
         findViewById(R.id.balans_sheet_headline).setVisibility(GONE);
      else
         findViewById(R.id.balans_sheet_headline).setVisibility(VISIBLE);

      // cash flow
      if(edgarYearlyleft.cashFlow.equals("-") == false && edgarYearlyright.cashFlow.equals("-") == false)
      {
         // cashFlow fills the operating activities row; all four cash flow amounts use the million
         // formatter, and this first row has no divider to toggle.
         findViewById(R.id.cashe_flow_from_operating_activities).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.cashe_flow_from_operating_activities).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.cashFlow, context));
         ((TextView) findViewById(R.id.cashe_flow_from_operating_activities).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.cashFlow, context));
      }
      else
         findViewById(R.id.cashe_flow_from_operating_activities).setVisibility(GONE);

      if(edgarYearlyleft.cashFlowInvesting.equals("-") == false && edgarYearlyright.cashFlowInvesting.equals("-") == false)
      {
         findViewById(R.id.cashe_flow_from_investing_activities).setVisibility(VISIBLE);
         if(findViewById(R.id.cashe_flow_from_investing_activities_divider) != null)
            findViewById(R.id.cashe_flow_from_investing_activities_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.cashe_flow_from_investing_activities).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.cashFlowInvesting, context));
         ((TextView) findViewById(R.id.cashe_flow_from_investing_activities).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.cashFlowInvesting, context));
      }
      else
      {
         findViewById(R.id.cashe_flow_from_investing_activities).setVisibility(GONE);
         if(findViewById(R.id.cashe_flow_from_investing_activities_divider) != null)
            findViewById(R.id.cashe_flow_from_investing_activities_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.cashFlowFinancing.equals("-") == false && edgarYearlyright.cashFlowFinancing.equals("-") == false)
      {
         findViewById(R.id.cashe_flow_from_finansing).setVisibility(VISIBLE);
         if(findViewById(R.id.cashe_flow_from_finansing_divider) != null)
            findViewById(R.id.cashe_flow_from_finansing_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.cashe_flow_from_finansing).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.cashFlowFinancing, context));
         ((TextView) findViewById(R.id.cashe_flow_from_finansing).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.cashFlowFinancing, context));
      }
      else
      {
         findViewById(R.id.cashe_flow_from_finansing).setVisibility(GONE);
         if(findViewById(R.id.cashe_flow_from_finansing_divider) != null)
            findViewById(R.id.cashe_flow_from_finansing_divider).setVisibility(GONE);
      }

      if(edgarYearlyleft.cashFlowTotal.equals("-") == false && edgarYearlyright.cashFlowTotal.equals("-") == false)
      {
         // cashFlowTotal fills the row with id increase_decrease_in_cashe.
         findViewById(R.id.increase_decrease_in_cashe).setVisibility(VISIBLE);
         if(findViewById(R.id.increase_decrease_in_cashe_divider) != null)
            findViewById(R.id.increase_decrease_in_cashe_divider).setVisibility(VISIBLE);
         ((TextView) findViewById(R.id.increase_decrease_in_cashe).findViewById(R.id.tt_value_1)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyleft.cashFlowTotal, context));
         ((TextView) findViewById(R.id.increase_decrease_in_cashe).findViewById(R.id.tt_value_2)).setText(Formaters.parseAndFormatNumberToMillion(edgarYearlyright.cashFlowTotal, context));
      }
      else
      {
         findViewById(R.id.increase_decrease_in_cashe).setVisibility(GONE);
         if(findViewById(R.id.increase_decrease_in_cashe_divider) != null)
            findViewById(R.id.increase_decrease_in_cashe_divider).setVisibility(GONE);
      }

      // Final step of the redraw: the cash flow headline depends on its four rows and hides only
      // when all four are GONE.
      if(findViewById(R.id.cashe_flow_from_operating_activities).getVisibility() == GONE && findViewById(R.id.cashe_flow_from_investing_activities).getVisibility() == GONE
            && findViewById(R.id.cashe_flow_from_finansing).getVisibility() == GONE && findViewById(R.id.increase_decrease_in_cashe).getVisibility() == GONE)
         findViewById(R.id.cash_flow_headline).setVisibility(GONE);
      else
         findViewById(R.id.cash_flow_headline).setVisibility(VISIBLE);
   }

   /**
    * Writes each row's label into its tt_name child from string resources. Each row view is
    * expected to contain tt_name, tt_value_1 and tt_value_2 children, with showData filling the
    * two value views. It must run after inflation, as the constructor does, because every lookup
    * assumes the row exists.
    */
   private void setNames()
   {
      ((TextView) findViewById(R.id.price_earning_ratio).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_price_earnings_ratio);
      ((TextView) findViewById(R.id.price_book_ratio).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_price_book_ratio);
      ((TextView) findViewById(R.id.price_revenue_ratio).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_price_revenues_ratio_long);
      ((TextView) findViewById(R.id.price_operating_ratio).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_price_operating_ratio);
      ((TextView) findViewById(R.id.dividend_yield_ratio).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_dividend_yield_long);
      ((TextView) findViewById(R.id.net_margin).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_net_profit_margin);
      ((TextView) findViewById(R.id.return_on_equity).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_return_on_equity);
      ((TextView) findViewById(R.id.return_on_assets).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_return_on_assets);
      ((TextView) findViewById(R.id.cashe_ratio).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_liquidity_1);
      ((TextView) findViewById(R.id.quick_ratio).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_liquidity_2);
      ((TextView) findViewById(R.id.current_ratio).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_liquidity_3);

      ((TextView) findViewById(R.id.revenue).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_revenues);
      ((TextView) findViewById(R.id.operating_results).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_operating_result);
      ((TextView) findViewById(R.id.income_before_taxes).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_income_before_taxes);
      ((TextView) findViewById(R.id.net_income).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_net_income);
      ((TextView) findViewById(R.id.earnings_per_share_basic).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_earnings_per_share_basic);
      ((TextView) findViewById(R.id.earnings_per_share_diluted).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_earnings_per_share_diluted);
      ((TextView) findViewById(R.id.dividends_per_share).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_dividend_per_share);

      ((TextView) findViewById(R.id.total_assets).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_total_assets);
      ((TextView) findViewById(R.id.total_liabilties).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_total_liabilities);
      ((TextView) findViewById(R.id.total_stockholders_equity).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_total_stockholders);

      ((TextView) findViewById(R.id.cashe_flow_from_operating_activities).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_cash_flow_from_operating_activities);
      ((TextView) findViewById(R.id.cashe_flow_from_investing_activities).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_cash_flow_from_investing_activities);
      ((TextView) findViewById(R.id.cashe_flow_from_finansing).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_cash_flow_from_financing);
      ((TextView) findViewById(R.id.increase_decrease_in_cashe).findViewById(R.id.tt_name)).setText(R.string.tt_edgar_increase_decrease_in_cash);
   }

   /**
    * Title of this page for the pager, read from string resources on each call.
    */
   @Override
   public String getPagerControlName()
   {
      return getResources().getString(R.string.tt_edgarsymboldata);
   }

   /**
    * Identifies this view as the EDGAR data page among the details fragment's page types.
    */
   @Override
   public SymbolDetailsFragment.DetailsPageType getPageID()
   {
      return SymbolDetailsFragment.DetailsPageType.EDGAR_DATA;
   }

   /**
    * Attaches a click listener to each of the two column buttons; each listener captures the given
    * symbol and opens the year dialog with its own column tag. Calling it again replaces both
    * listeners, so only the last symbol passed is used for redraws.
    */
   private void findButtons(final Symbol symbol)
   {
      TextView leftColumnButton = (TextView) this.findViewById(R.id.buttonLeftColumn);
      TextView rightColumnButtonMinEl = (TextView) findViewById(R.id.buttonRightColumn);

      // If a button view is missing, findViewById gives null and the exception from
      // setOnClickListener is reported rather than thrown; a failure on the left button also skips
      // the right one.
      try
      {
         leftColumnButton.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View arg0)
            {
               // The tag is read from the field when the button is tapped; createDialog compares
               // it with left to choose the year to change.
               createDialog(left, symbol);
            }
         });
         rightColumnButtonMinEl.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View arg0)
            {
               createDialog(right, symbol);
            }
         });

      }
      catch(Exception e)
      {
         TTHandledException.action(getClass().getName() + " findButtons", e);
      }
   }

   /**
    * Shows yearsArray as a list; picking an entry sets the year of the column named by which,
    * redraws with showData for the captured symbol and dismisses the dialog. Both columns may end
    * up on the same year, in which case the two value columns show identical figures. The dialog
    * window is narrowed and offset once it is on screen.
    */
   private void createDialog(final int which, final Symbol symbol)
   {
      // The builder takes the fragment's activity rather than the application context in the
      // context field, since an AlertDialog needs an activity window to attach to.
      AlertDialog.Builder builder = new AlertDialog.Builder(mSymbolDetailsFragment.getActivity());
      builder.setItems(yearsArray, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int item)
         {
            // The tapped index is used directly in yearsArray because the list shows that same
            // array; a which not equal to left is treated as the right column.
            if(which == left)
               leftYear = yearsArray[item];
            else
               rightYear = yearsArray[item];
            try
            {
               // The redraw uses the symbol captured when the listeners were built. If getYearly
               // yields null for the chosen year, showData returns early and the table and labels
               // stay unchanged, although the year field already holds the new choice.
               showData(symbol);
            }
            catch(Exception e)
            {
               TTHandledException.action(getClass().getName() + " createDialog", e);
            }
            // Dismissal follows the redraw and any error report, so the dialog closes whether or
            // not drawing succeeded.
            yearDialog.dismiss(); // Dismiss the alert

         }
      });
      // Stored before show so the item listener can dismiss it through the field once an entry is
      // tapped.
      yearDialog = builder.create();
      yearDialog.show();

      // Size changes are applied after show, starting from a copy of the window's current
      // attributes so that only width and x differ from them.
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(yearDialog.getWindow().getAttributes());
      WindowManager wm = (WindowManager) mSymbolDetailsFragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      // Metrics are filled from the activity's default display, so the sizes follow that display's
      // width in pixels.
      wm.getDefaultDisplay().getMetrics(metrics);
      // Width is 40% of the screen width and x a fifth of it. On a screen 1080 pixels wide, 1080 /
      // 2.5 gives 432 and 1080 / 5 gives 216; the int cast drops fractions, so 1001 / 2.5 = 400.4
      // becomes 400.
      lp.width = (int) (metrics.widthPixels / 2.5f);
      lp.x = (int) (metrics.widthPixels / 5f);
      yearDialog.getWindow().setAttributes(lp);
   }
}
