/*
 * Shows a symbol's futures and option underlyings as an expandable list and loads each group's
 * contracts on demand. Every fetch runs in a BackgroundFuturesOptionsAsyncTask that calls back
 * into dataFetched with a fetch type. That type decides whether the result replaces all groups or
 * refills the children of one group. Each group's child list starts with a placeholder header
 * Symbol, so adapter child positions are one ahead of the indexes into the calls/puts pair that
 * setOptionsGroup stores per group. Tapping an option row opens a Call/Put quick action built from
 * that pair, tapping a future row selects it at once, and both paths end in
 * futureOrOptionSelected; expiration and strike choices go through a single-choice dialog whose
 * pick lives in mSelected.
 */
package com.sollaro.android.details.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.customcontrols.quickbar.ActionItem;
import com.sollaro.android.customcontrols.quickbar.QuickAction;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.details.adapters.FuturesOptionsViewAdapter;
import com.sollaro.android.details.datafetching.BackgroundFuturesOptionsAsyncTask;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.Util;

import java.text.ParseException;
import java.util.ArrayList;

public class FuturesOptionsView extends RelativeLayout implements IPagerChild
{

	/**
	 * Application context, used for the list, the fetch tasks and the progress bar; the quick
	 * action and the dialogs are built on the activity instead.
	 */
	private final Context context;
	private final SymbolDetailsFragment detailsFragment;
	private final ExpandableListView elv;
	private final FuturesOptionsViewAdapter futuresViewAdapter;
	/**
	 * Rebuilt by initQuickAction on every option tap, so it only offers the sides that exist for
	 * the tapped row.
	 */
	private QuickAction mQuickAction;
	private static final int ID_CALL = 1;
	private static final int ID_PUT = 2;
	private Symbol selectedOption;
	/**
	 * Index into the group's calls and puts lists, which is the tapped child position minus the
	 * header row.
	 */
	private int selectedChildPosition;
	/**
	 * Group index, used as the key into the adapter's callsPutsHash.
	 */
	private int selectedGroupPosition;
	private ProgressBar progressBar;
	/**
	 * Index of the item checked in the open choice dialog; -1 means nothing is checked, and the OK
	 * handler then does nothing.
	 */
	private int mSelected = -1;
	private AlertDialog mAlertDialog;
	/**
	 * Latest list fetch; fetchFuturesOptions and getContract both cancel it first, so only the
	 * newest of their requests stays in flight.
	 */
	private BackgroundFuturesOptionsAsyncTask backgroundFuturesOptionsAsyncTask;

	/**
	 * Attaches the adapter and click listener before adding the list, then starts the underlyings
	 * fetch at once so the page fills without user action.
	 */
	public FuturesOptionsView(final SymbolDetailsFragment detailsFragment)
	{
		super(detailsFragment.getActivity().getApplicationContext());
		context = detailsFragment.getActivity().getApplicationContext();
		this.detailsFragment = detailsFragment;

		elv = new ExpandableListView(context);
		futuresViewAdapter = new FuturesOptionsViewAdapter(this, elv, detailsFragment);
		elv.setAdapter(futuresViewAdapter);
		elv.setGroupIndicator(null);
		elv.setFastScrollEnabled(false);
		elv.setOnChildClickListener(mOnChildClickListener);
		Util.setListView(context, elv);
		addView(elv);
		fetchFuturesOptions("no-cache");
	}

	/**
	 * Cancels any running list fetch and requests the underlyings for the fragment's current
	 * symbol by its ISIN; the result reaches dataFetched as UNDERLYINGS and replaces every group.
	 */
	public void fetchFuturesOptions(final String requestType)
	{
		if (backgroundFuturesOptionsAsyncTask != null)
		{
			backgroundFuturesOptionsAsyncTask.cancel(true);
		}
		backgroundFuturesOptionsAsyncTask = new BackgroundFuturesOptionsAsyncTask(context, this, BackgroundFuturesOptionsAsyncTask.FuturesOptionsFetchType.UNDERLYINGS);
		backgroundFuturesOptionsAsyncTask.executeParallel(new String[] { detailsFragment.currentSymbol.isin });

	}

	private final ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener()
	{

		public boolean onChildClick(ExpandableListView parent, final View v, int groupPosition, int childPosition, long id)
		{

			// Child 0 of every group is the placeholder header, so taps on it do nothing but are
			// still consumed by returning true.
			if (childPosition > 0)
			{

				selectedOption = futuresViewAdapter.children.get(groupPosition).get(childPosition);
				// Futures have no call/put split, so the tapped contract is selected at once, with
				// the group's children as its symbol list.
				if (futuresViewAdapter.groups.get(groupPosition).typeName.equals("Future"))
				{
					futureOrOptionSelected(selectedOption, getExchangeSymbolsList(futuresViewAdapter.children.get(groupPosition)));
					return true;
				}

				selectedChildPosition = childPosition - 1;// -1 because we have
				// one more header with the
				// option symbol
				selectedGroupPosition = groupPosition;

				// The quick action is built on the activity, so a detached fragment ends the tap
				// here.
				if (detailsFragment == null || detailsFragment.getActivity() == null)
				{
					return true;
				}
				// initQuickAction reads the two positions set above, so they must be assigned
				// before it runs.
				initQuickAction();
				mQuickAction.setAnimStyle(1);
				showQuickAction(parent, v);
			}
			return true;
		}

		// Builds the anchor from the list's screen position, moving down by the height of each
		// visible row that comes before the first row whose id matches the tapped view.
		private void showQuickAction(ExpandableListView parent, final View v)
		{
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			parent.getLocationOnScreen(location);

			for (int i = 0; i < parent.getChildCount(); i++)
			{
				if (parent.getChildAt(i).getId() == v.getId())
				{
					break;
				}
				location[1] += parent.getChildAt(i).getHeight();
			}

			// define an anchor rectangle for action menu
			Rect rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());

			mQuickAction.show(v, rect);
		}
	};

	/**
	 * Clears constituentSelected on the fragment before handing it the symbol and its sibling
	 * list.
	 */
	public void futureOrOptionSelected(final Symbol selectedOption, final SymbolsList exchangeSymbolsList)
	{
		detailsFragment.constituentSelected = false;
		detailsFragment.symbolSelected(selectedOption, exchangeSymbolsList);

	}

	/**
	 * Loads one group's contracts: an Option asks for UNDERLYINGS_ID, which also yields the strike
	 * choices, and any other type asks for CONTRACT. The shared task is cancelled first.
	 */
	public void getContract(final Symbol selectedItem)
	{
		if (backgroundFuturesOptionsAsyncTask != null)
		{
			backgroundFuturesOptionsAsyncTask.cancel(true);
		}
		BackgroundFuturesOptionsAsyncTask.FuturesOptionsFetchType currenttype = BackgroundFuturesOptionsAsyncTask.FuturesOptionsFetchType.CONTRACT;
		if (selectedItem.typeName.equals("Option"))
		{
			currenttype = BackgroundFuturesOptionsAsyncTask.FuturesOptionsFetchType.UNDERLYINGS_ID;
		}

		backgroundFuturesOptionsAsyncTask = new BackgroundFuturesOptionsAsyncTask(context, this, currenttype, selectedItem);

		if (currenttype.equals(HttpsDataServer.REQUEST_TYPE__CACHE))
		{
			backgroundFuturesOptionsAsyncTask.execute(new String[] { selectedItem.id });
		}
		else
		{
			backgroundFuturesOptionsAsyncTask.executeParallel(new String[] { selectedItem.id });
		}
	}

	public String getPagerControlName()
	{
		Resources res = getResources();
		return res.getString(R.string.futures_options);
	}

	/**
	 * Linear search by id that returns the first match, or null; dataFetched drops a result whose
	 * group is not found.
	 */
	public Symbol getGroupRootSymbol(String groupID)
	{
		Symbol ret = null;
		for (Symbol root : futuresViewAdapter.groups)
		{
			if (root.id.equals(groupID))
			{
				ret = root;
				break;
			}
		}
		return ret;
	}


	public void dataFetched(BackgroundFuturesOptionsAsyncTask.FuturesOptionsFetchType currentType, ArrayList<Symbol> contractSymbols, String symbolID)
	{
		// An exception from the activity call is logged, so the list update below still runs.
		try
		{
			if ((TTActivity) detailsFragment.getActivity() != null)
			{
				((TTActivity) detailsFragment.getActivity()).showTokenExpiredDialog();
			}
		}
		catch (Exception e)
		{
			TTHandledException.action(getClass().getName() + " dataFetched", e);
		}

		if (futuresViewAdapter == null)
		{
			return;
		}

		Symbol group = null;
		// Each per-group result first resets that group to the single placeholder header, so
		// repeated fetches never stack rows.
		if (currentType != BackgroundFuturesOptionsAsyncTask.FuturesOptionsFetchType.UNDERLYINGS)
		{
			group = getGroupRootSymbol(symbolID);
			if (group == null)
			{
				return;
			}
			futuresViewAdapter.children.get(futuresViewAdapter.groups.indexOf(group)).clear();
			futuresViewAdapter.children.get(futuresViewAdapter.groups.indexOf(group)).add(new Symbol()); // this is the header, so children index are current position-1;
		}

		switch (currentType)
		{
		case UNDERLYINGS:
			futuresViewAdapter.setGroups(contractSymbols);
			break;
		case CONTRACT:
			// Futures contracts go straight after the header with no call/put pairing.
			futuresViewAdapter.children.get(futuresViewAdapter.groups.indexOf(group)).addAll(contractSymbols);
			break;
		case UNDERLYINGS_ID:
			// UNDERLYINGS_ID and CONTRACT_EXP_DATE recompute the strike choices from the new
			// contracts; CONTRACT_STRIKE keeps the strike choices stored earlier.
			futuresViewAdapter.groupStrikePrices.put(group.id, getStrikePricesForExpDate(contractSymbols)); //which strike prices should go in selection dialog
			setOptionsGroup(contractSymbols, group);
			break;
		case CONTRACT_EXP_DATE:
			futuresViewAdapter.groupStrikePrices.put(group.id, getStrikePricesForExpDate(contractSymbols)); //which strike prices should go in selection dialog for the next exp selection
			setOptionsGroup(contractSymbols, group);
			break;
		case CONTRACT_STRIKE:
			setOptionsGroup(contractSymbols, group);
			break;
		default:
			break;

		}
		// Runs after every branch, including the default one that changed nothing.
		futuresViewAdapter.notifyDataSetChangedAndClearHash();
	}

	/**
	 * Collects distinct non-empty strike prices in first-seen order; strikes 10, "", 10, 12 give
	 * [10, 12]. Each strikePrice must be non-null.
	 */
	private ArrayList<String> getStrikePricesForExpDate(ArrayList<Symbol> contractSymbols)
	{
		ArrayList<String> ret = new ArrayList<String>();

		for (Symbol option : contractSymbols)
		{
			String strikePrice = option.strikePrice;
			if (!strikePrice.equals(""))
			{
				if (!ret.contains(strikePrice))
				{
					ret.add(strikePrice);
				}
			}
		}
		return ret;

	}

	/**
	 * Builds two index-aligned lists in which position i holds the call and the put that share
	 * strike and expiration, with null marking a missing side.
	 */
	private void setOptionsGroup(ArrayList<Symbol> contractSymbols, Symbol group)
	{
		ArrayList<Symbol> calls = new ArrayList<Symbol>();
		ArrayList<Symbol> puts = new ArrayList<Symbol>();

		// typeID "5" counts as a call and every other typeID as a put; the larger side drives the
		// pairing so none of its contracts is dropped, and a tie goes to calls.
		int puttCount = 0; //just to check which type is more
		int callCount = 0;

		for (Symbol option : contractSymbols)
		{
			if (option.typeID.equals("5"))
			{
				callCount++;
			}
			else
			{
				puttCount++;
			}
		}

		// Calls at 10, 12, 14 with puts at 10, 14: calls drive, giving calls [c10, c12, c14] and
		// puts [p10, null, p14].
		for (Symbol option : contractSymbols)
		{
			Symbol match = null;
			if (puttCount <= callCount)
			{
				if (option.typeID.equals("5"))
				{
					calls.add(option);
					// Takes the first "6" with equal strike and expiration, so a second put with
					// the same pair is never matched.
					for (int i = 0; i < contractSymbols.size(); i++)
					{
						Symbol sym = contractSymbols.get(i);
						if (sym.typeID.equals("6"))
						{
							if (sym.strikePrice.equals(option.strikePrice) && sym.expirationDate.equals(option.expirationDate))
							{
								match = sym;
								break;
							}
						}
					}
					puts.add(match);
				}
			}
			else
			{
				// With more puts, only typeID "6" options are walked and the calls list gets null
				// wherever no call matches.
				if (option.typeID.equals("6"))
				{
					puts.add(option);
					for (Symbol sym : contractSymbols)
					{
						if (sym.typeID.equals("5"))
						{
							if (sym.strikePrice.equals(option.strikePrice) && sym.expirationDate.equals(option.expirationDate))
							{
								match = sym;
								break;
							}
						}
					}
					calls.add(match);
				}
			}
		}

		Pair<ArrayList<Symbol>, ArrayList<Symbol>> callsPuts = new Pair<ArrayList<Symbol>, ArrayList<Symbol>>(calls, puts);
		// The pair is keyed by group index and the calls list follows the header, so child
		// position p maps to pair index p-1, and children may hold nulls.
		futuresViewAdapter.callsPutsHash.put(futuresViewAdapter.groups.indexOf(group), callsPuts);
		futuresViewAdapter.children.get(futuresViewAdapter.groups.indexOf(group)).addAll(calls);
	}

	public SymbolDetailsFragment.DetailsPageType getPageID()
	{
		return SymbolDetailsFragment.DetailsPageType.FUTURES_OPTIONS;
	}

	/**
	 * Wraps the non-null symbols of a list, dropping the gaps that setOptionsGroup leaves for
	 * missing sides.
	 */
	private SymbolsList getExchangeSymbolsList(ArrayList<Symbol> contractSymbols)
	{
		SymbolsList futuresSymbolsList = new SymbolsList("FuturesSymbolsList");
		for (Symbol symbol : contractSymbols)
		{
			if (symbol != null)
			{
				futuresSymbolsList.addSymbol(symbol);
			}
		}
		return futuresSymbolsList;
	}

	/**
	 * Offers Call only when the tapped row has a call and Put only when it has a put, reading the
	 * pair for selectedGroupPosition at selectedChildPosition.
	 */
	private void initQuickAction()
	{
		ActionItem callItem = new ActionItem(ID_CALL, "Call", getResources().getDrawable(R.drawable.tt_call_option));
		ActionItem putItem = new ActionItem(ID_PUT, "Put", getResources().getDrawable(R.drawable.tt_put_option));

		mQuickAction = new QuickAction(detailsFragment.getActivity());

		if (futuresViewAdapter.callsPutsHash.get(selectedGroupPosition).first.get(selectedChildPosition) != null)
		{
			mQuickAction.addActionItem(callItem);
		}

		if (futuresViewAdapter.callsPutsHash.get(selectedGroupPosition).second.get(selectedChildPosition) != null)
		{
			mQuickAction.addActionItem(putItem);
		}
		mQuickAction.setOnActionItemClickListener(new QuickAction.IOnActionItemClickListener()
		{
			// Any action other than Put resolves against the calls list; that whole side, minus
			// nulls, becomes the symbol list passed on.
			public void onItemClick(QuickAction source, int pos, int actionId)
			{
				ArrayList<Symbol> contractSymbols;

				if (actionId == ID_PUT)
				{
					contractSymbols = futuresViewAdapter.callsPutsHash.get(selectedGroupPosition).second;
				}
				else
				{
					contractSymbols = futuresViewAdapter.callsPutsHash.get(selectedGroupPosition).first;
				}
				selectedOption = contractSymbols.get(selectedChildPosition);
				futureOrOptionSelected(selectedOption, getExchangeSymbolsList(contractSymbols));
				mQuickAction.dismiss();
			}
		});

	}

	/**
	 * Creates the centered spinner once and reuses it on later calls.
	 */
	public void addProgressBar()
	{
		if (progressBar == null)
		{
			RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams9.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar = new ProgressBar(context);
			this.addView(progressBar, layoutParams9);
		}
		progressBar.setVisibility(VISIBLE);
	}

	/**
	 * Hides the spinner without removing it, so addProgressBar can show it again.
	 */
	public void removeProgressBar()
	{
		if (progressBar != null)
		{
			progressBar.setVisibility(GONE);
		}
	}

	/**
	 * 
	 * @param isItExpiration
	 *            - indicates if the expiration dates or strike prices are selected
	 * @param choiceItems
	 *            - expiration dates or strike prices
	 * @param symbol
	 *            - the requested option symbol, used to hold value to return the contract symbol
	 */
	public void showDetailsOptionsDialog(boolean isItExpiration, final ArrayList<String> choiceItems, final Symbol symbol)
	{
		try
		{
			// The dialog is built on the activity, so without one nothing is shown.
			if (detailsFragment == null || detailsFragment.getActivity() == null)
			{
				return;
			}

			// mSelected is shared by every dialog. It is reset to -1 before each new dialog is
			// built, so no earlier index is preselected.
			if (mAlertDialog != null && mAlertDialog.isShowing())
			{
				mAlertDialog.dismiss();
			}
			mSelected = -1;

			String[] sCItems = new String[choiceItems.size()];
			for (int i = 0; i < choiceItems.size(); i++)
			{
				if (isItExpiration)
				{
					// Expiration choices are ISO date-time strings shown as short dates; one that
					// fails to parse is logged and its label stays null.
					try
					{
						sCItems[i] = Formaters.formatToShortDateString(Formaters.parseISODateTimeString(choiceItems.get(i)));
					}
					catch (ParseException e)
					{
						TTHandledException.action(getClass().getName() + " FuturesOptionsView  showDetailsOptionsDialog 1", e);
					}
				}
				else
				{
					sCItems[i] = choiceItems.get(i);
				}
			}

			// The handler gets the formatted labels; its expiration branch still reads the raw
			// date from the symbol.
			final DialogSelectionClickHandler handler = new DialogSelectionClickHandler(symbol, isItExpiration, sCItems);

			// Opens with mSelected, which is -1 here, so no item starts checked.
			mAlertDialog = new AlertDialog.Builder(detailsFragment.getActivity()).setSingleChoiceItems(sCItems, mSelected, handler)
					.setPositiveButton(R.string.tt_ok, handler).create();
			mAlertDialog.show();
		}
		catch (Exception e)
		{
			TTHandledException.action(getClass().getName() + " FuturesOptionsView  showDetailsOptionsDialog 2", e);
		}
	}

	/**
	 * Serves both list taps and the OK button of a choice dialog: a tap only records its index in
	 * the shared mSelected, and OK launches the matching fetch.
	 */
	private class DialogSelectionClickHandler implements DialogInterface.OnClickListener
	{
		private final Symbol mSymbol;
		private boolean mIsExpirationDialog;
		private final String[] mChoiceItems;
		DialogSelectionClickHandler(final Symbol symbol, boolean isItExpiration, final String[] choiceItems)
		{
			mSymbol = symbol;
			mIsExpirationDialog = isItExpiration;
			mChoiceItems = choiceItems;
		}

		public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				// BUTTON_POSITIVE is negative, so it never collides with a list index, which is
				// always 0 or more.
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					if (mSelected < 0 || detailsFragment == null || detailsFragment.getActivity() == null)
					{
						return;
					}

					// Choosing an expiration resets the strike to -1 and choosing a strike resets
					// the expiration, so the symbol records only the latest filter.
					if (mIsExpirationDialog)
					{
						mSymbol.selectedExpDate = mSelected;
						mSymbol.selectedStrike = -1;
						// Sends the raw date from expirationDateList rather than the display
						// label; this task is not stored, so later list fetches do not cancel it.
						new BackgroundFuturesOptionsAsyncTask(detailsFragment.getActivity().getApplicationContext(), FuturesOptionsView.this,
								BackgroundFuturesOptionsAsyncTask.FuturesOptionsFetchType.CONTRACT_EXP_DATE, mSymbol).executeParallel(new String[] { mSymbol.expirationDateList.get(mSelected) });
					}
					else
					{
						mSymbol.selectedStrike = mSelected;
						mSymbol.selectedExpDate = -1;
						// Strike labels are the raw strike strings, so the label itself is the
						// request parameter.
						new BackgroundFuturesOptionsAsyncTask(detailsFragment.getActivity().getApplicationContext(), FuturesOptionsView.this,
								BackgroundFuturesOptionsAsyncTask.FuturesOptionsFetchType.CONTRACT_STRIKE, mSymbol).executeParallel(new String[] { mChoiceItems[mSelected] });
					}

					mAlertDialog.dismiss();
				}
				else
				{
					mSelected = which;
				}
			}
			catch (Exception e)
			{
				TTHandledException.action(getClass().getName() + " FuturesOptionsView  onClick ", e);
			}
		}
	}

}
