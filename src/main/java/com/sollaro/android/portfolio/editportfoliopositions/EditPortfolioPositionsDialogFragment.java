/*
 * Dialog that lists one portfolio's positions, lets the user reorder them by dragging, and sells
 * every checked position in full. newInstance stores the portfolio in the arguments, and onCreate
 * reads it back. onCreateView then fills a PortfolioPositionEditAdapter with its positions. The
 * delete button starts one BackgroundPortfolioBuySellAsyncTask per checked position, while drops
 * move adapter items and forward the indices to the activity holder.
 */
package com.sollaro.android.portfolio.editportfoliopositions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.model.BuySellProperties;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.PortfolioPosition;
import com.sollaro.android.model.TTWSNumber;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioBuySellAsyncTask;
import com.sollaro.android.util.TTHandledException;

public class EditPortfolioPositionsDialogFragment extends DialogFragment {

	private PortfolioPositionEditAdapter listAdapter;

	private PortfolioFragment.IPortfolioFragmentHolder mHolder;

	private Portfolio mCurrentPortfolio;

	private int resId_layout_portfolio_edit;
	private int resId_layout_watchlist_listitem;
	private int resId_id_editListView;
	private int resId_tt_portfolioDeleteButton;

	/**
	 * Must run before onCreateView, which inflates and looks up views with these ids; onCreate
	 * calls it first.
	 */
	private void setResourceIds() {
		getActivity().getPackageName();

		resId_layout_portfolio_edit = R.layout.tt_portfolio_position_edit;
		resId_layout_watchlist_listitem = R.layout.tt_watchlist_listitem;
		resId_id_editListView = R.id.tt_editListView;
		resId_tt_portfolioDeleteButton = R.id.tt_portfolioDeleteButton;
	}

	static public DialogFragment newInstance(final Portfolio portfolio) {
		final EditPortfolioPositionsDialogFragment f = new EditPortfolioPositionsDialogFragment();

		// Supply the portfolio as an argument.
		final Bundle args = new Bundle(1);
		args.putParcelable("portfolio", portfolio);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity receives the sell and reorder requests; a host without the interface
			// fails here with a descriptive ClassCastException.
			mHolder = (PortfolioFragment.IPortfolioFragmentHolder) getActivity();
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IPortfolioFragmentHolder");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setResourceIds();

		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);

		try {
			mCurrentPortfolio = getArguments().getParcelable("portfolio");
		} catch (final Exception e) {
			TTHandledException.action(getClass().getName() + " onCreate", e);
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		final View v = inflater.inflate(resId_layout_portfolio_edit, null, false);

		listAdapter = new PortfolioPositionEditAdapter(this, resId_layout_watchlist_listitem);
		final TouchListView editListView = (TouchListView) v.findViewById(resId_id_editListView);
		editListView.setAdapter(listAdapter);
		editListView.setDropListener(onDrop);

		v.findViewById(resId_tt_portfolioDeleteButton).setOnClickListener(
				removePortfoliosOnClickListener);

		// Positions are added in the portfolio's order, so adapter indices match that order until
		// the first drop.
		for (final PortfolioPosition pp : mCurrentPortfolio.getPositions()) {
			listAdapter.add(pp);
		}
		
		return v;
	}

	final private View.OnClickListener removePortfoliosOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
				if (getActivity() == null || mHolder == null)
					return;

				// Sell every selected position completely
				for (final PortfolioPosition pp : listAdapter.portfolioPositionsToRemove) {
					final BuySellProperties buySellProperties = buildBuySellProperties(pp,
							mCurrentPortfolio);

					final BackgroundPortfolioBuySellAsyncTask task = new BackgroundPortfolioBuySellAsyncTask(mHolder, buySellProperties, mCurrentPortfolio);
					// Each selected position gets its own task, and the tasks are launched without
					// waiting for one another; the dialog is dismissed right after starting them,
					// not after they finish.
					task.executeParallel(new Void[] {});
				}
				mHolder.setWaiting();
				dismiss();
		}
	};

	final private TouchListView.IDropListener onDrop = new TouchListView.IDropListener() {
		@Override
		public void drop(final int from, final int to) {
			if (from == to) {
				return;
			}

			final PortfolioPosition item = listAdapter.getItem(from);
			listAdapter.remove(item);
			// Removing and then inserting at the target index moves the item: for [A, B, C] and a
			// drop from 0 to 2, removal gives [B, C] and inserting at 2 gives [B, C, A].
			listAdapter.insert(item, to);

			if (mHolder != null) {
				// The holder receives the same from and to indices that were applied to the
				// adapter.
				mHolder.reorderPortfolios(from, to);
			}
		}
	};

	private BuySellProperties buildBuySellProperties(final PortfolioPosition pp,
			final Portfolio portfolio) {
		
		final BuySellProperties buySellProperties = new BuySellProperties();
		
		buySellProperties.sell = true;

		// The whole holding is sold by using the position's full share count.
		buySellProperties.NumberOfShares = pp.shares;
		buySellProperties.portfolio = portfolio;
		buySellProperties.position = pp;
		buySellProperties.Comment = "Sell All"; // FIXME: hardcoded string

		buySellProperties.FixedFee = new TTWSNumber(0.0F, 2);
		
		// The quote is the position's buy quote plus its buy difference, for example 50.0 and 2.5
		// give 52.5.
		buySellProperties.BuyQuote = new TTWSNumber(pp.buyQuote.asFloat() + pp.buyDiff.asFloat(), 2);

		
		// FIXME: there must be a better way to determine the currency rate
		buySellProperties.CurrencyRate = new TTWSNumber(pp.value.asFloat() /  pp.valueInPfCurrency.asFloat(), 2);

		buySellProperties.BuyDate = pp.dateTrade;
		return buySellProperties;
	}
}
