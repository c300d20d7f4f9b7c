/*
 * A dialog that lets the user pick which symbols of a list are shown, drag them into a new order,
 * filter them by name prefix and tick or untick all of them at once. The list, screen number and
 * two preference tags arrive through the arguments bundle. onCreate reads them and keeps a
 * snapshot of which symbols were visible at the start. Edits change the shared SymbolsList in
 * place and may raise visibleSymbolsChanged. onStop then saves the visible list under per-language
 * keys, saves all ids, and tells the host and the wearable sync when a change was flagged.
 */
package com.sollaro.android.market;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.TouchListView;
import com.sollaro.android.market.listviewadapters.SymbolChoiceAdapter;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;
import com.sollaro.android.wearos.WearableMarketSymbolsKt;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class SymbolsChoiceListDialogFragment extends DialogFragment {

	/**
	 * Packs every value into the arguments bundle so the system keeps it when it recreates the
	 * fragment; the keys must match the ones read back in onCreate.
	 */
	static SymbolsChoiceListDialogFragment newInstance(SymbolsList list, int currentScreen, String preferenceTag, String allPreferenceTag) {
    	SymbolsChoiceListDialogFragment frag = new SymbolsChoiceListDialogFragment();
        Bundle args = new Bundle(0);
        args.putParcelable("symbolsList", list);
        args.putInt("currentScreen", currentScreen);
        args.putString("preferenceTag", preferenceTag);
        args.putString("allPreferenceTag", allPreferenceTag);
        frag.setArguments(args);
        return frag;
    }

	private String[] currentStringArray;
	private SymbolChoiceAdapter listAdapter;
	public SymbolsList currentSymbolsList;
	/**
	 * Stays -1 until onCreate reads the argument. Screen 7 gets no search box, and drops on it do
	 * not flag a visibility change.
	 */
	public int currentScreen = -1;
	private String mPreferenceTag;
	/**
	 * Public and read in onStop to decide whether to sync the wearable and notify the holder.
	 */
	public boolean visibleSymbolsChanged = false;
	private IMarketFragmentHolder mHolder;
    /**
     * Visible-list string taken in onCreate; storeVisibleSymbols uses it to bring back the old
     * selection if every symbol ends up hidden.
     */
    private String initialVisibilityString;
    /**
     * Last text typed in the search box; an empty string means the full list is shown.
     */
    private String key = "";
    private CheckBox selectAllCheckBox;
    private String mAllPreferenceTag;
    private EditText searchQueryEditText;

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // The host activity must implement IMarketFragmentHolder; otherwise the cast error is
	        // rethrown with a clearer message.
	        mHolder = (IMarketFragmentHolder) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement IMarketFragmentHolder");
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure here is logged and the list stays null, so the label lookup below fails
			// and is logged too.
			currentSymbolsList = ((SymbolsList) (getArguments()).getParcelable("symbolsList"));
		} catch (Exception ex) { TTHandledException.action(getClass().getName() + " onCreate 1", ex); }
		if (currentSymbolsList != null) {
			initialVisibilityString = currentSymbolsList.getVisibleListString();
		}
        
		currentScreen = (getArguments()).getInt("currentScreen");
	    mPreferenceTag = (getArguments()).getString("preferenceTag");
	    mAllPreferenceTag = (getArguments()).getString("allPreferenceTag");
	    try {
	    	// These labels are handed to the background name fetcher in onCreateView.
	    	currentStringArray = currentSymbolsList.getLabelsArray();
		} catch (Exception ex) { TTHandledException.action(getClass().getName() + " onCreate 2", ex); }
		(this).setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		final View v = (inflater).inflate(R.layout.tt_market_symbol_choice, parent, true);

		View searchBoxView = v.findViewById(R.id.search_box);
		// screen 7 has no search box
		if(currentScreen == 7) {
			searchBoxView.setVisibility(View.GONE);
		}
		
		listAdapter = new SymbolChoiceAdapter(this, R.layout.tt_symbol_choice_line);

        // Fills the adapter before it is attached to the list view.
        resetAdapter();

		final TouchListView listView = v.findViewById(R.id.tt_symbolChoiceListView);
        listView.setAdapter(listAdapter);
        listView.setDropListener(onDrop);
		Util.setListView(getActivity().getApplicationContext(), listView);
        
        // Names are loaded in the background only when the list reports they are not fetched yet;
        // the adapter is passed so the fetched names can reach the rows.
        if(currentSymbolsList != null && currentSymbolsList.areNamesFetched() == false) {
	    	new BackgroundSymbolsListNamesFetcherAsyncTask(getActivity().getApplicationContext(), currentSymbolsList, currentStringArray, listAdapter).executeParallel();
        }

        setTextBoxListeners(v);

        return v;
    }

	/**
	 * Leaves search mode and rebuilds the rows in list order, skipping crypto-coin footer entries.
	 * It runs after each drop, so the rows follow the moved order.
	 */
	private void resetAdapter() {
		try {
			listAdapter.searchMode = false;
			listAdapter.clear();
			for (int i = 0; i < currentSymbolsList.getSymbolsCount(); i++) {
				if (!currentSymbolsList.getSymbolAt(i).isCryptoCoinListFooter) {
					listAdapter.add(currentSymbolsList.getSymbolAt(i));
				}
			}
		} catch (Exception ex) { TTHandledException.action(getClass().getName() + " resetAdapter", ex); }
	}

	private void setTextBoxListeners(View v) {
		searchQueryEditText = (EditText) v.findViewById(R.id.tt_search_query);
        selectAllCheckBox = (CheckBox) v.findViewById(R.id.tt_select_all);

        searchQueryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Select-all is disabled while any filter text is present, so it can only be
            	// toggled from the unfiltered view.
            	selectAllCheckBox.setEnabled(s.length() == 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                key = s.toString();
                // Clearing the box restores the full list; any other text filters it again with
                // the new key.
                if (key.equals("")) {
                	resetAdapter();
                } else {
                    listAdapter.searchMode = true;
                    searchForSymbol(key);
                }
            }

        });

        searchQueryEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down repeats the search and is consumed; every other event
                // falls through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!key.equals("")) {
                        searchForSymbol(key);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        // Starts checked and is unticked if any non-null symbol is hidden. The listener is
        // attached only afterwards, so this first setChecked does not change every symbol.
        selectAllCheckBox.setChecked(true);
        try {
        	if ((currentSymbolsList != null) && (currentSymbolsList.symbolsVector != null)) {
        		for (Symbol symbol: currentSymbolsList.symbolsVector) {
        			if ((symbol != null) && !symbol.getOnScreen()) {
        				selectAllCheckBox.setChecked(false);
        				break;
        			}
        		}
        	}
        } catch (Exception ex) {
        	
        }
        selectAllCheckBox.setOnCheckedChangeListener(new CheckBoxListener());
	}

	/**
	 * Keeps symbols whose name starts with the key, ignoring case, and always keeps separators,
	 * then drops separators that head an empty group. With Sep1, Apple, Sep2, Berry, Sep3, Avocado
	 * and key "a", the matches are Sep1, Apple, Sep2, Sep3, Avocado; Sep2 is removed when Sep3
	 * arrives, giving Sep1, Apple, Sep3, Avocado.
	 */
	protected void searchForSymbol(String key) {

		ArrayList<Symbol> symbols = new ArrayList<Symbol>();
		listAdapter.clear();
		boolean previousWasSeparator = false;
		
		for (int i = 0; i < currentSymbolsList.getSymbolsCount(); i++) {
			if (currentSymbolsList.getSymbolAt(i).getName().toLowerCase().startsWith(key.toLowerCase()) || currentSymbolsList.getSymbolAt(i).isSeparator) {
				symbols.add(currentSymbolsList.getSymbolAt(i));
			}
		}
		
		for (Symbol symbol : symbols) {
			// Two separators in a row mean the earlier one has no matches under it; it is the last
			// row added, so it is removed.
			if (previousWasSeparator && symbol.isSeparator) {
				listAdapter.remove(listAdapter.getItem(listAdapter.getCount() - 1));
			}
			
			listAdapter.add(symbol);
			previousWasSeparator = symbol.isSeparator;
		}
		
		// A separator at the end has no matches after it, so it is dropped too.
		if (previousWasSeparator) {
			listAdapter.remove(listAdapter.getItem(listAdapter.getCount() - 1));	
		}
		
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the on-screen flag of every entry in the list, separators included, to the box state
	 * and flags the change.
	 */
	private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			try {
				for (int i = 0; i < currentSymbolsList.getSymbolsCount(); i++) {
					currentSymbolsList.getSymbolAt(i).setOnScreen(checked);
				}
				visibleSymbolsChanged = true;
				listAdapter.notifyDataSetChanged();
			} catch (Exception ex) { TTHandledException.action(getClass().getName() + " onCheckedChanged", ex); }
		}
	}
	
	/**
	 * Moves the symbol only when the target lies in the same group. The adapter is then rebuilt
	 * from the list so the rows show the new order.
	 */
	private final TouchListView.IDropListener onDrop = new TouchListView.IDropListener() {
		@Override 
		public void drop(int from, int to) {
			if (from == to)
				return;
			if (currentSymbolsList.isDestionationInSameGroup(from, to)) {
                currentSymbolsList.moveSymbol(from, to);
                if (currentScreen != 7) {
                    visibleSymbolsChanged = true;
                }
				resetAdapter();
				listAdapter.notifyDataSetChanged();
            }
		}
	};
	
	@Override
	public void onStop()
	{
		// Saving runs on every stop, while the holder is notified and the wearable synced only
		// after a flagged change.
		storeVisibleSymbols();
		if (mHolder != null && visibleSymbolsChanged == true) {
			WearableMarketSymbolsKt.syncMarketSymbols(getContext());
			mHolder.visibleSymbolsChanged(currentScreen);
		}

		super.onStop();
	}

	/**
	 * Stores the visible symbols
	 */
    private void storeVisibleSymbols() {
        // Writes the visible list and the full id list to preferences. An all-hidden selection is
        // never saved; it is replaced by the one seen at creation.
        TTPreferenceManager pm = TTPreferenceManager.getPreferences(getActivity().getApplicationContext());

        currentSymbolsList.createSubordinateLists();
        if (currentSymbolsList.getVisibleListString().isEmpty()) {
            // The snapshot holds identifications joined by "__"; for "AAA__BBB" the non-separator
            // symbols with ids AAA and BBB are made visible again.
            String[] visibleSymbols = initialVisibilityString.split("__");
            //no symbol is set to be visible at this point
            //restore selection from initialVisibilityString
            for (String symbolIdentification : visibleSymbols) {
                for (int i = 0; i < currentSymbolsList.getSymbolsCount(); i++) {
                    if (!currentSymbolsList.getSymbolAt(i).isSeparator && currentSymbolsList.getSymbolAt(i).identification.equals(symbolIdentification)) {
                        currentSymbolsList.getSymbolAt(i).setOnScreen(true);
                    }
                }
            }
        }

        // Called again so the visible string is read after any restore above.
        currentSymbolsList.createSubordinateLists();
        final String visibleListString = currentSymbolsList.getVisibleListString();
        if (!visibleListString.isEmpty()) {
            // Only the language part of each locale is used, such as "de" from de/AT. The same
            // visible string is stored under the tag plus each code, and nothing is written when
            // the tag is empty.
            Vector<String> locales = new Vector<String>();
            locales.add( new Locale("en","UK").getLanguage());
            locales.add(new Locale("de","AT").getLanguage());
            locales.add(new Locale("hu","HU").getLanguage());
            locales.add(new Locale("es","ES").getLanguage());
            locales.add(new Locale("sr","RS").getLanguage());
            locales.add(new Locale("bg","BG").getLanguage());
            locales.add(new Locale("ru","RU").getLanguage());
            locales.add(new Locale("pt","PT").getLanguage());
            locales.add(new Locale("pl","PL").getLanguage());
            locales.add(new Locale("zh","CN").getLanguage());
            locales.add(new Locale("ja","JP").getLanguage());
            locales.add(new Locale("nl","NL").getLanguage());
            locales.add(new Locale("fr","FR").getLanguage());
            locales.add(new Locale("it","IT").getLanguage());
            locales.add(new Locale("ko","KR").getLanguage());
            locales.add(new Locale("sv","SE").getLanguage());
            locales.add(new Locale("fi","FI").getLanguage());
            locales.add(new Locale("da","DK").getLanguage());
            locales.add(new Locale("no","NO").getLanguage());
            locales.add(new Locale("ro","RO").getLanguage());
            locales.add(new Locale("cs","CZ").getLanguage());
            locales.add(new Locale("sk","SK").getLanguage());
            locales.add(new Locale("tr","TR").getLanguage());
            locales.add(new Locale("in","ID").getLanguage());
            locales.add(new Locale("ms","MY").getLanguage());
            locales.add(new Locale("el","GR").getLanguage());
            locales.add(new Locale("sl","SI").getLanguage());
            locales.add(new Locale("th","TH").getLanguage());
            for (String s : locales) {
                if (!mPreferenceTag.isEmpty()) {
                    pm.putString(mPreferenceTag + s, visibleListString);
                }
            }
        }

		//Add all the currently known ids to the All preference
		StringBuilder stringAll = new StringBuilder();
		// Joins the identification of every non-separator symbol with a trailing ";", for example
		// "AAA;BBB;", whether it is visible or not.
		for(Symbol symbol : currentSymbolsList.getSymbolsList()) {
			if(!symbol.isSeparator){
				stringAll.append(symbol.identification + ";");
			}
		}
        pm.putString(mAllPreferenceTag,stringAll.toString());

        // Commits once, after both preference keys have been written.
        pm.commit(true);
    }
}
