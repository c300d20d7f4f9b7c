/*
 * Binds the portfolio widget's list to rows built from in-memory data. The service reads the
 * widget id and portfolio id from the binding intent and creates a factory for them, and the
 * factory looks the portfolio up in DataHolderSingleton. While no portfolio is stored under that
 * id, the list has no rows.
 */
package com.sollaro.android.portfoliowidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sollaro.android.R;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.util.TTHandledException;

public class ListViewPortfolioWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.d("ttd", "RemoteViewsFactory onGetViewFactory");
		// INVALID_APPWIDGET_ID stands in when the intent carries no widget id.
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// The same key that showPortfolioData puts on the binding intent.
		String portfolioId = intent.getStringExtra("PORTFOLIO_ID_KEY");
		return new ListViewPortfolioWidgetServiceFactory(this.getApplicationContext(), widgetId, portfolioId);
	}

	/**
	 * Supplies the widget's list rows. The portfolio is looked up at construction and again on
	 * every data change, so a fetch saved after binding is seen.
	 */
	class ListViewPortfolioWidgetServiceFactory implements RemoteViewsFactory {

		private Context mContext;
		private int widgetId;
		private String portfolioId;
		private Portfolio portfolio;
		public ListViewPortfolioWidgetServiceFactory (Context context, int widgetId, String portfolioId){
			Log.d("ttd", "RemoteViewsFactory ListViewPortfolioWidgetServiceFactory konstruktor");
			mContext = context;
			this.widgetId = widgetId;
			this.portfolioId = portfolioId;
			portfolio = DataHolderSingleton.getInstance().getPortfolio(portfolioId);
		}
		
		@Override
		public void onCreate() {
			Log.d("ttd", "ListViewPortfolioWidgetServiceFactory onCreate");
		}

		@Override
		public void onDataSetChanged() {
			Log.d("ttd", "ListViewPortfolioWidgetServiceFactory onDataSetChanged");
			portfolio = DataHolderSingleton.getInstance().getPortfolio(portfolioId);
		}

		@Override
		public void onDestroy() {
			
		}

		@Override
		public int getCount() {
			// With no stored portfolio the list is empty, so getViewAt is not asked for rows.
			if (portfolio == null) return 0;
			return portfolio.getPositions().size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			Log.d("ttd", "ListViewPortfolioWidgetServiceFactory onDataSetChanged");
            // A fresh layout per row; if any step below throws, the row is returned with only the
            // fields set before the failure.
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.tt_widget_item);
			try {
				PortfolioPosition rowPosition = portfolio.getPositions().get(position);
				rv.setTextViewText(R.id.tt_widget_tvSymbol, rowPosition.getName());
				// The colour follows the sign of the position's gain, as on the portfolio page.
				float perf = rowPosition.buyDiff.asFloat();
				int textColor = perf > 0 ? R.color.tt_overview_change_green : perf < 0 ? R.color.tt_overview_change_red : R.color.tt_overview_change_white;
				rv.setInt(R.id.tt_widget_tvPerf, "setTextColor", mContext.getResources().getColor(textColor));
				rv.setTextViewText(R.id.tt_widget_tvPerf, rowPosition.percBuyDiff.asFormatedPercString());
				rv.setTextViewText(R.id.tt_widget_tvLast, rowPosition.valueInPfCurrency.asFormatedString());
			} catch (Exception e) {
				TTHandledException.action(getClass().getName() + " getViewAt ", e);
			}
           return rv;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null lets the widget host show its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// All rows share the one item layout.
			return 1;
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, which shift when positions change, hence hasStableIds reports
			// false.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		    
	}
}
