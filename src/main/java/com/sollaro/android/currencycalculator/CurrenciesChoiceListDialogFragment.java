/*
 * Runs the currency-choice dialog: it takes parallel arrays of currency ids and names plus a
 * fromTo value, shows them through CurrenciesChoiceAdapter, and filters them as the user types in
 * the search box. Dragging one row onto another swaps the two entries in both arrays, saves the
 * new id order through CurrencyOrderUtility, and reloads the adapter from the arrays. Choosing a
 * currency goes to the host activity, which must implement ICurrencyFragmentHolder, together with
 * fromTo. Pressing back reports RESULT_CANCELED and the current names to the target fragment.
 */
package com.sollaro.android.currencycalculator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.model.Currency;
import com.sollaro.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CurrenciesChoiceListDialogFragment extends  DialogFragment{
	private EditText searchEditText;
	private CurrenciesChoiceAdapter listAdapter;
	private String[] currenciesIds;
	private String[] currenciesNames;
	private int fromTo;
	private CurrencyCalculatorFragment.ICurrencyFragmentHolder currencyFragmentHolder;
	//*************************************************************************************************
	static CurrenciesChoiceListDialogFragment newInstance(String[] currenciesIds, String[] currenciesNames, int fromTo) {
		CurrenciesChoiceListDialogFragment f = new CurrenciesChoiceListDialogFragment();

		// The arrays and fromTo go into the fragment arguments, which onCreate reads back, so they
		// are available again when the fragment is recreated.
		Bundle args = new Bundle(0);
		args.putStringArray("currenciesIds", currenciesIds);
		args.putStringArray("currenciesNames", currenciesNames);
		args.putInt("fromTo", fromTo);
		f.setArguments(args);

		return f;
	}

	//*************************************************************************************************
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The cast is checked here, at attach time, so any host without the interface fails at
			// once with a clear message rather than later on a pick.
			currencyFragmentHolder = (CurrencyCalculatorFragment.ICurrencyFragmentHolder) activity;
		} catch(ClassCastException e){			
			throw new ClassCastException(activity.toString()+ " must implement ICurrencyFragmentHolder");
		}
	}
	//*************************************************************************************************
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currenciesIds         = getArguments().getStringArray("currenciesIds");
		currenciesNames       = getArguments().getStringArray("currenciesNames");
		fromTo                = getArguments().getInt("fromTo");
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
	}
	//*************************************************************************************************	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container ,Bundle savedInstanceState) {		
        View v                           = inflater.inflate(R.layout.tt_currency_calculator_currencies_choice, container, true);
        searchEditText                   = (EditText) v.findViewById(R.id.searchView);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change starts a new asynchronous filter pass. listAdapter is assigned
                // just below, but text can change only once the view is shown, so it is set by
                // then.
                listAdapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }              
        });
        listAdapter                      = new CurrenciesChoiceAdapter(this, R.layout.tt_currencies_choice_line);
        // Fills the adapter from the arrays before the list view is given it.
        resetAdapter();
        TouchListView currenciesListView = (TouchListView) v.findViewById(R.id.tt_currenciesChoiceListView);
        currenciesListView.setAdapter(listAdapter);
        currenciesListView.setDropListener(onDrop);
        Util.setListView(getActivity().getApplicationContext(), currenciesListView);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {     
            // Returning false lets the dialog still handle the back key itself after the cancel
            // result has been sent.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                    int resultId = getTargetRequestCode();
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("currenciesNames", currenciesNames);
                    getTargetFragment().onActivityResult(resultId, Activity.RESULT_CANCELED, intent);
                }
                return false;
            }
        });
        return v;
	}
	//*************************************************************************************************
	private void resetAdapter(){
		// Rebuilds every adapter list from the arrays, which also drops any active search filter.
		listAdapter.searchMode = false;
		listAdapter.clear();
		for(int i=0;i<currenciesIds.length;i++){
			listAdapter.add(currenciesIds[i]);
		}
		listAdapter.setFilteredIds(getCurrencyIds());
		listAdapter.setFilteredNames(getCurrenciesNames());
		listAdapter.notifyDataSetChanged();
	}
	//*************************************************************************************************	
	private final TouchListView.IDropListener onDrop = new TouchListView.IDropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// Positions 0 and 9 cannot be drag sources or targets, which keeps the rows at those
			// positions in place.
			if (from == to) return;
			if(from == 0 || to == 0 || from == 9 || to == 9) return;
			// Positions index the full arrays directly.
			moveStirngInArray(from, to);
			resetAdapter();
			listAdapter.notifyDataSetChanged();
		}
	};
	//*************************************************************************************************	
	public void moveStirngInArray(int posFrom, int posTo) {
		// Swaps rather than shifts: for ids [A, B, C], swapping 1 and 2 gives [A, C, B]; names are
		// swapped the same way so the two arrays stay paired.
		String temp_curId   = currenciesIds[posFrom];
		currenciesIds[posFrom]   = currenciesIds[posTo];
		currenciesIds[posTo] = temp_curId;

		String temp_curName   = currenciesNames[posFrom];
		currenciesNames[posFrom]   = currenciesNames[posTo];
		currenciesNames[posTo]     = temp_curName;

		// Only the id order is persisted.
		CurrencyOrderUtility.saveNewCurrenciesOrder(currenciesIds, getActivity().getApplicationContext());	
	}	
	//*************************************************************************************************
	public String getCurrencyName(int index){
		return currenciesNames[index];
	}
	//*************************************************************************************************
	public List<String> getCurrenciesNames(){
		List<String> namesCur = new ArrayList<String>();
		for(int i=0;i<currenciesNames.length;i++){
			namesCur.add(currenciesNames[i]);
		}
		return namesCur;
	}
	//*************************************************************************************************
	public List<Currency> getCurrencies(){
		// Pairs ids and names by index; the loop runs to the length of the names array, so both
		// arrays need the same length.
		List<Currency> listCurrencies = new ArrayList<Currency>();
		for(int i=0;i<currenciesNames.length;i++){
			listCurrencies.add(new Currency(currenciesIds[i], currenciesNames[i]));
		}
		return listCurrencies;
	}
	//*************************************************************************************************
	public List<String> getCurrencyIds(){
		List<String> ids = new ArrayList<String>();
		for(int i=0;i<currenciesIds.length;i++){
			ids.add(currenciesIds[i]);
		}
		return ids;
	}
	//*************************************************************************************************
	public void currencyChoosen(String currencyId) {
		// fromTo comes from this dialog's arguments and is passed back unchanged, so the host
		// knows which side the choice belongs to.
		currencyFragmentHolder.currencyChoosen(currencyId, fromTo);
	}
}
