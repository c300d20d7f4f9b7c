/*
 * Supplies the rows of a home-screen widget's list: each factory is bound to one widget id, starts
 * from the symbol list last saved in preferences, and on every data refresh fetches either the
 * widget's chosen watchlist or the market overview when the device is online. WidgetDataFetcher
 * does the network and storage work, and the selected watchlist id stored through WidgetConstants
 * picks which source is used. Each row shows name, quote date and time, percent change coloured by
 * sign, and last price, plus a fill-in intent carrying the selected watchlist and symbol ids.
 */
package com.sollaro.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sollaro.android.R;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.NetworkConnectionUtil;
import com.sollaro.android.util.TTHandledException;

public class ListViewWidgetService extends RemoteViewsService
{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        // The widget id travels in the service intent; without it the factory falls back to
        // INVALID_APPWIDGET_ID and reads that id's preference keys.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        return new ListViewRemoteViewsFactory(this.getApplicationContext(), widgetId);
    }

    class ListViewRemoteViewsFactory implements RemoteViewsFactory
    {
        /**
         * Null until storage or a fetch supplies a list; getCount reports 0 while it stays null.
         */
        private SymbolsList widgetSymbolsList;
        private Context mContext;
        private int widgetId;


        public ListViewRemoteViewsFactory(Context context, int id)
        {
            mContext = context;
            widgetId = id;
        }

        @Override
        public void onCreate ()
        {
            // Loads the saved list so the widget has rows to show before the first network refresh
            // finishes.
            WidgetDataFetcher dataFetcher = new WidgetDataFetcher(mContext, widgetId);
            SymbolsList list = dataFetcher.getSymbolsListFromStorage();
            if (list != null)
                widgetSymbolsList = list;
        }

        @Override
        public void onDataSetChanged ()
        {
            SymbolsList fetchedList = null;
            WidgetDataFetcher dataFetcher = new WidgetDataFetcher(mContext, widgetId);

            // When offline, or when a fetch returns null, the previous list is kept rather than
            // cleared.
            if (NetworkConnectionUtil.isOnline(mContext))
            {
                // The stored id -1 means market overview; any other id is looked up among the
                // user's watchlists.
                if (WidgetConstants.getSelectedWatchlistIdInt(mContext, widgetId) != -1)
                    fetchedList = dataFetcher.fetchUserWatchListData();
                else
                    fetchedList = dataFetcher.fetchDefaultWatchlistSymbols();

                if (fetchedList != null)
                {
                    widgetSymbolsList = fetchedList;
                    // Saving after each successful fetch is what lets onCreate show data the next
                    // time a factory is created.
                    dataFetcher.saveSymbolsListToStorage(fetchedList);
                }
            }
        }

        @Override
        public void onDestroy ()
        {
        }

        @Override
        public int getCount ()
        {
            if (widgetSymbolsList == null)
                return 0;
            return widgetSymbolsList.getSymbolsCount();
        }

        @Override
        public RemoteViews getViewAt (int position)
        {
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.tt_widget_item);

            try
            {
                Symbol rowSymbol = widgetSymbolsList.getSymbolAt(position);
                rv.setTextViewText(R.id.tt_widget_tvSymbol,  rowSymbol.getName());
                rv.setTextViewText(R.id.tt_widget_tvDate,  rowSymbol.quote.getDate() + " " + rowSymbol.quote.getTime());

                float perf = rowSymbol.quote.getChangePercentFloat();
                int textColor;
                // Colour follows the sign of the change: for example +1.2 gives green, -0.4 red
                // and exactly 0 white.
                if (perf > 0)
                    textColor = mContext.getResources().getColor(R.color.tt_overview_change_green);
                else if (perf < 0)
                    textColor = mContext.getResources().getColor(R.color.tt_overview_change_red);
                else
                    textColor = mContext.getResources().getColor(R.color.tt_overview_change_white);

                rv.setInt(R.id.tt_widget_tvPerf, "setTextColor", textColor);
                rv.setTextViewText(R.id.tt_widget_tvPerf,rowSymbol.quote.getChangePercent(true));
                rv.setTextViewText(R.id.tt_widget_tvLast, rowSymbol.quote.getLast());

                Bundle extras = new Bundle();
                extras.putInt("WIDGET_SELECTED_WATCHLIST", WidgetConstants.getSelectedWatchlistIdInt(mContext, widgetId));
                extras.putString("WIDGET_SELECTED_SYMBOL_ID", rowSymbol.id);

                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                // The extras are merged into the click template intent of the list, so a tap
                // reports which watchlist and symbol the row belongs to.
                rv.setOnClickFillInIntent(R.id.tt_widget_item, fillInIntent);
            }
            catch (Exception e)
            {
                // Any failure while filling the row is only logged; the row is still returned with
                // whatever fields were set before the failure.
                TTHandledException.action(getClass().getName()+ "ListViewWidgetService.ListViewRemoteViewsFactory.getViewAt ", e);
            }

            return rv;

        }

        @Override
        public RemoteViews getLoadingView ()
        {
            // Returning null lets the widget host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount ()
        {
            return 1;
        }

        @Override
        public long getItemId (int position)
        {
            // Ids are list positions and hasStableIds is false, so rows are identified by index
            // only.
            return position;
        }

        @Override
        public boolean hasStableIds ()
        {
            return false;
        }
    }
}
