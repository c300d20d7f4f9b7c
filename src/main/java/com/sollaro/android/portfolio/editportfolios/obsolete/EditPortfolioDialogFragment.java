/*
 * Shows a dialog for editing portfolios: the current portfolio's name in a text field and every
 * portfolio in a reorderable, checkable list. onCreate reads the current portfolio and the list
 * from the fragment arguments, and onCreateView copies the list into a new adapter. User actions
 * go to the activity's IPortfolioFragmentHolder, which onAttach stores: drags become
 * reorderPortfolios calls, the delete button starts one background delete task per checked
 * portfolio, and a changed name starts a background rename when the view is torn down.
 */
package com.sollaro.android.portfolio.editportfolios.obsolete;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.portfolio.NewPortfolioDialogFragment;
import com.sollaro.android.portfolio.PortfolioFragment;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioDeleteAsyncTask;
import com.sollaro.android.portfolio.asynctasks.BackgroundPortfolioRenameAsyncTask;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.Iterator;

public class EditPortfolioDialogFragment extends DialogFragment  {
	
	private EditText etView;
	private Portfolio mCurrentPortfolio;
	private PortfolioFragment.IPortfolioFragmentHolder mHolder;
	private PortfolioEditAdapter listAdapter;
	private ArrayList<Portfolio> mPortfolios;
	
	private int resId_layout_portfolio_edit;
	private int resId_id_inputNewPortfolioNameEdit;
	private int resId_layout_watchlist_listitem;
	private int resId_id_editListView;
	private int resId_tt_portfolioDeleteButton;
	private int resId_tt_portfolioNew;
	private int resId_tt_importGooglePortfolio;
	private int resId_tt_importYahooPortfolio;
	
	private void setResourceIds() {
		getActivity().getPackageName();
		resId_layout_portfolio_edit = R.layout.tt_portfolio_edit;
		resId_id_inputNewPortfolioNameEdit = R.id.tt_inputNewPortfolioNameEdit;
		resId_layout_watchlist_listitem = R.layout.tt_watchlist_listitem;
		resId_id_editListView = R.id.tt_editListView;
		resId_tt_portfolioDeleteButton = R.id.tt_portfolioDeleteButton;
		resId_tt_portfolioNew = R.id.tt_portfolioNew;
		resId_tt_importGooglePortfolio = R.id.tt_importGooglePortfolioButton;
		resId_tt_importYahooPortfolio = R.id.tt_importYahooPortfolioButton;
	}
	
	/**
	 * Both values go into the arguments bundle, which the framework keeps across fragment
	 * recreation; onCreate reads them back under the same two keys.
	 */
	public static DialogFragment newInstance(Portfolio currentPortfolio, ArrayList<Portfolio> portfolios){
		EditPortfolioDialogFragment fragment = new EditPortfolioDialogFragment();
		
		Bundle arguments = new Bundle(1);
		arguments.putParcelable("portfolio", currentPortfolio);
		arguments.putParcelableArrayList("portfolios", portfolios);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mHolder = (PortfolioFragment.IPortfolioFragmentHolder) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IPortfolioFragmentHolder");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which inflates and looks up views by these cached ids.
		setResourceIds();
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
		try{
			mCurrentPortfolio = getArguments().getParcelable("portfolio");
			mPortfolios = getArguments().getParcelableArrayList("portfolios");
		}catch(Exception e){ TTHandledException.action(this.getClass().getName() + " onCreate", e); }
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View resultView = inflater.inflate(resId_layout_portfolio_edit, null, false);
		etView = (EditText) resultView.findViewById(resId_id_inputNewPortfolioNameEdit);
		// Prefilled with the current name; checkPfName later compares the trimmed field against
		// this value.
		etView.setText(mCurrentPortfolio.name);
		listAdapter = new PortfolioEditAdapter(this, resId_layout_watchlist_listitem);
		TouchListView lv = (TouchListView) resultView
				.findViewById(resId_id_editListView);
		lv.setAdapter(listAdapter);
		lv.setDropListener(onDrop);
		View button = resultView.findViewById(resId_tt_portfolioDeleteButton);
		button.setOnClickListener(removePortfoliosOnClickListener);
		button = resultView.findViewById(resId_tt_portfolioNew);
		button.setOnClickListener(newPortfolioOnClickListener );

		// Each new view builds a fresh adapter, so checks marked in an earlier view's
		// portfoliosToRemove do not carry over.
		for(Portfolio portfolio : mPortfolios){
			listAdapter.add(portfolio);
		}
		return resultView;
	}
	
	@Override
	public void onDestroyView() {
		// Runs before super so getView still returns the layout that checkPfName reads the name
		// from.
		checkPfName();
		super.onDestroyView();
	}
	
	private void checkPfName(){
		View viewDialog = getView();
		EditText tv = (EditText) viewDialog
				.findViewById(resId_id_inputNewPortfolioNameEdit);
		String newname = tv.getText().toString().trim();
		
		// A rename starts only for a non-empty trimmed name that differs from the current one; for
		// example, "  Growth " against "Growth" trims to the same text and does nothing.
		if (getActivity() != null && mHolder != null && newname.length() > 0 && 
				mCurrentPortfolio != null && !mCurrentPortfolio.name.equals(newname)) {
			
			new BackgroundPortfolioRenameAsyncTask (mCurrentPortfolio, newname, mHolder, getActivity().getApplicationContext()).executeParallel();

			mHolder.setWaiting();
		}
	}
	
	private final TouchListView.IDropListener onDrop = new TouchListView.IDropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row on its own slot changes nothing and is not reported to the holder.
			if (from == to)
				return;
			// The adapter is moved first so the list shows the new order; from 0 to 2 with A,B,C
			// removes A to give B,C, then inserts at 2 to give B,C,A, and the holder gets the same
			// indices.
			Portfolio item = listAdapter.getItem(from);
			listAdapter.remove(item);
			listAdapter.insert(item, to);
			if (mHolder != null) {
				mHolder.reorderPortfolios(from, to);
			}
		}
	};
	
	private final View.OnClickListener removePortfoliosOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (getActivity() == null || mHolder == null)
				return;
			// Every task is told the total number being deleted, for example 3 for each of three
			// checked rows.
			Iterator<Portfolio> portfoliosIterator = listAdapter.portfoliosToRemove.iterator();
			while ( portfoliosIterator.hasNext() ){
				Portfolio portfolio = portfoliosIterator.next();
				new BackgroundPortfolioDeleteAsyncTask(portfolio, listAdapter.portfoliosToRemove.size(), mHolder,
						getActivity().getApplicationContext()).executeParallel();				
			}
			mHolder.setWaiting();
			// Closing the dialog also calls onDestroyView, so a changed name is renamed as well.
			dismiss();
		}
	};
	
	private final View.OnClickListener newPortfolioOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final DialogFragment newPortfolioDialogFragment = new NewPortfolioDialogFragment();
			// Opens a separate new-portfolio dialog over this one, under the tag portfolio_new.
			newPortfolioDialogFragment.show(getActivity().getSupportFragmentManager(), "portfolio_new");
		}
	};
}
