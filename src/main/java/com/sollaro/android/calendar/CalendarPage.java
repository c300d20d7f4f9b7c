/*
 * Shows a scrollable list of economic-calendar events with four volatility toggle buttons and a
 * country-selection dialog as filters. getData starts a cached fetch, and results come back
 * through calendarDataFetched, which appends them to one of two event vectors. It then calls
 * showData, which picks a vector, filters it and scrolls to today. Filter state lives in the
 * volatility flags, selectedCountries and selectedCountriesString, is persisted through
 * TTPreferenceManager, and is reloaded on each data callback. The country dialog counts events
 * from workingVector, so it lists countries only after showData has run at least once.
 */
package com.sollaro.android.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.TTActivity;
import com.sollaro.android.customcomponents.IPagerChild;
import com.sollaro.android.datafetching.HttpsDataServer;
import com.sollaro.android.datamining.ADS;
import com.sollaro.android.datamining.Action;
import com.sollaro.android.details.SymbolDetailsFragment;
import com.sollaro.android.model.CalendarEvent;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CalendarPage extends RelativeLayout implements CalendarDataRequester, IPagerChild{
	
	/**
	 * Request window around today: getDateFrom goes 10 days back and getDateTo goes 30 days
	 * forward, for a 41-day span.
	 */
	private static final int DAYS_BEFORE = 10;
	private static final int DAYS_AFTER = 30;
	private static final String HONG_KONG = "Hong Kong";
	private static final String MACAO= "Macao";
	private static final String TAIWAN= "Taiwan";
	/**
	 * Sentinel stored under SELECTED_COUNTRY_KEY when the "All countries" entry is chosen; on load
	 * it is swapped for the localized label.
	 */
	private static final String All_COUNTRIES = "All countries";
	private static final String SELECTED_COUNTRY_KEY ="selected_country";
	private static final String SELECTED_COUNTRIES_STRING_KEY ="selected_countries_string";
	private static final String SELECTED_COUNTRIES_ARRAY_NAME="selectedCountries";

	private ListView listView;
	private CalendarListAdapter listAdapter;
	private Vector<CountryAndOccurencies> countriesVector = null;
	/**
	 * Appended to by fillVector on every response and never replaced, so repeated fetches
	 * accumulate events.
	 */
	private Vector<CalendarEvent> calendarEventsCasheVector = new Vector<CalendarEvent>(); //two vectors for no-caste and cahed requests
	private Vector<CalendarEvent> calendarEventsNoCasheVector = new Vector<CalendarEvent>();
	/**
	 * Whichever vector showData chose last; it also feeds the country counts in the dialog, and
	 * stays null until the first showData.
	 */
	private Vector<CalendarEvent> workingVector; //for to off them separately (for volatilty filter)
	/**
	 * Reset by getData; showData switches to the no-cache vector only once exactly 4 no-cache
	 * responses have been counted.
	 */
	private int recivedNoCacheCounter = 0;
	
	private boolean showVolatilityNone = true;
	private boolean showVolatilityLow = true;
	private boolean showVolatilityMedium = true;
	private boolean showVolatilityHigh = true;
	
	private Button selectCountriesButton;
	
	private CountriesAdapter countriesAdapter;
	
	/**
	 * One flag per entry of countriesVector, where index 0 means all countries; null until
	 * restored from preferences or built by the dialog.
	 */
	private ArrayList<Boolean> selectedCountries;
	/**
	 * Concatenation of "_id_" for each selected country, e.g. ids 5 and 12 give "_5__12_"; an
	 * empty string counts as all countries.
	 */
	public String selectedCountriesString = "";
	
	private AlertDialog countriesAlertDialog = null;
	
	private Button noneSelectButton;
	private Button lowSelectButton;
	private Button mediumSelectButton;
	private Button highSelectButton;
	
	private TTActivity mActivity;
	
	/**
	 * Builds the whole view and immediately requests data, so the activity must be able to inflate
	 * layouts at construction time.
	 */
	public CalendarPage(TTActivity activity){
		super(activity);
		
		mActivity=activity;
		
		createComponents();
	}
	
	View mainLayout;
	
	private void createComponents(){	
		
		// Attaches the layout to this RelativeLayout; every findViewById below depends on it.
		mainLayout = inflate(mActivity, R.layout.tt_calendar_page, this);
		
		listView =(ListView)this.findViewById(R.id.event_list);
		listAdapter = new CalendarListAdapter(mActivity, CalendarActivity.FROM_APP);
		listView.setAdapter(listAdapter);
		Util.setListView(mActivity.getApplicationContext(), listView);
		
		selectCountriesButton = (Button) findViewById(R.id.buttonSelectCountry);
		// Restores the button caption; the stored sentinel is replaced by the localized label so
		// the caption follows the current language.
		String place = TTPreferenceManager.getPreferences(mActivity).getString(SELECTED_COUNTRY_KEY, getResources().getString(R.string.all_countries));
		if (place.equals(All_COUNTRIES)){
			place = getResources().getString(R.string.all_countries);
		}
		selectCountriesButton.setText(place);
		selectCountriesButton.setOnClickListener(selectCountriesListener);
		
		// Each flag defaults to true, so all volatility levels show on first use.
		showVolatilityNone = TTPreferenceManager.getPreferences(mActivity).getBoolean("showVolatilityNone", true);
		showVolatilityLow = TTPreferenceManager.getPreferences(mActivity).getBoolean(
				"showVolatilityLow", true);
		showVolatilityMedium = TTPreferenceManager.getPreferences(mActivity).getBoolean(
				"showVolatilityMedium", true);
		showVolatilityHigh = TTPreferenceManager.getPreferences(mActivity).getBoolean(
				"showVolatilityHigh", true);
		
		noneSelectButton =(Button)findViewById(R.id.noneSelectButton);
		// Each toggle flips its flag, persists it, restyles the buttons and refilters the already
		// loaded events without fetching again.
		noneSelectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {				
				showVolatilityNone = !showVolatilityNone;
				
				TTPreferenceManager.getPreferences(mActivity).putBoolean("showVolatilityNone", showVolatilityNone);
				TTPreferenceManager.getPreferences(mActivity).commit();
				
				setButtonsLook();
				showData();
			}
		});
		lowSelectButton =(Button)findViewById(R.id.lowSelectButton);
		lowSelectButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showVolatilityLow = !showVolatilityLow;
				
				TTPreferenceManager.getPreferences(mActivity).putBoolean("showVolatilityLow", showVolatilityLow);
				TTPreferenceManager.getPreferences(mActivity).commit();
				
				setButtonsLook();
				showData();
			}			
		});
		mediumSelectButton =(Button)findViewById(R.id.mediumSelectButton);
		mediumSelectButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showVolatilityMedium = !showVolatilityMedium;
				
				TTPreferenceManager.getPreferences(mActivity).putBoolean("showVolatilityMedium", showVolatilityMedium);
				TTPreferenceManager.getPreferences(mActivity).commit();
				
				setButtonsLook();		
				showData();
			}			
		});
		highSelectButton =(Button)findViewById(R.id.highSelectButton);
		highSelectButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showVolatilityHigh = !showVolatilityHigh;
				
				TTPreferenceManager.getPreferences(mActivity).putBoolean("showVolatilityHigh", showVolatilityHigh);
				TTPreferenceManager.getPreferences(mActivity).commit();
				
				setButtonsLook();
				showData();
			}			
		});
		
		setButtonsLook();
		
		getData();
	}
	
	/**
	 * Sends an analytics action tagged with num and this class's simple name, stamped with the
	 * current time.
	 */
	public void dataMining(String num) {
		Action a = Action.buildEconomicCalendarViewAction("ActionSourceCalendarPage B" + num + " "
				+ this.getClass().getSimpleName());
		a.start = new Date().getTime();
		ADS.send(mActivity, a);
	}
	
	@Override
	public String getPagerControlName() {
		return mActivity.getString(R.string.tt_economic_calendar_header);
	}
	
	@Override
	public SymbolDetailsFragment.DetailsPageType getPageID() {
		return null;
	}
	
	@Override
	public String getDateFrom() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -DAYS_BEFORE);
		Date date = cal.getTime();		
		String dateFrom = new SimpleDateFormat("yyyy-MM-dd").format(date) + "T00:00:00";		
		return dateFrom;
	}
	
	@Override
	public String getDateTo() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, DAYS_AFTER);
		
		Date date = cal.getTime();		
		String newDate = new SimpleDateFormat("yyyy-MM-dd").format(date) + "T23:59:59";		
		return newDate;
	}
	
	/**
	 * The counter must be reset before fetching; results arrive asynchronously through
	 * calendarDataFetched.
	 */
	public void getData(){	
		
		recivedNoCacheCounter = 0; // reset counter
	
		//cached data from server
		new CalendarDataFetcherAsyncTask(this, mActivity, HttpsDataServer.REQUEST_TYPE__CACHE).execute();
	}
		
	@Override
	//fetched results form getData
	public synchronized void calendarDataFetched(Vector<CalendarEvent> vector, Context c, String requestType) {		
		
		// Runs on every callback; any exception is logged and swallowed so the events below are
		// still stored.
		try {
			if (mActivity != null) {
				mActivity.showTokenExpiredDialog();
			}
		} catch (Exception ex) {
			TTHandledException.action(getClass().getName() + " calendarDataFetched", ex);
		}
		
		// Only the exact type "no-cache" goes to the second vector; any other type, including the
		// cache type, goes to the first.
		if(requestType.equals("no-cache")){
			recivedNoCacheCounter++;
			fillVector(calendarEventsNoCasheVector, vector);				
		}else{
			fillVector(calendarEventsCasheVector, vector);		
		}
		
		// Reloads the country filter on each callback; an empty stored flag list leaves the
		// current selectedCountries untouched.
		selectedCountriesString = TTPreferenceManager.getPreferences().getString(SELECTED_COUNTRIES_STRING_KEY,"");//get country string
		ArrayList<Boolean> tempSelectedCountries = getCountriesArray(mActivity, SELECTED_COUNTRIES_ARRAY_NAME);//get selected countries
		if(tempSelectedCountries!=null && tempSelectedCountries.size()>0){
			selectedCountries = tempSelectedCountries;
		}
		
		showData();
	}

	/**
	 * Appends every event, then re-sorts the whole target vector by CalendarEvent's natural order.
	 */
	private void fillVector( Vector<CalendarEvent> v, Vector<CalendarEvent> vector){
		Iterator<CalendarEvent> it = vector.iterator();
		while (it.hasNext()){
			CalendarEvent e = it.next();
			v.addElement(e);
		}
		Collections.sort(v);
	}
	
	private void showData(){
		
		// Cached events are shown until four no-cache responses have arrived; if no cached events
		// exist at all, the no-cache vector is used regardless.
		if(recivedNoCacheCounter == 4){
			workingVector = calendarEventsNoCasheVector;//workingVector for volatilty filter	
		}else{
			workingVector = calendarEventsCasheVector;
		}
		
		//if no cached data arrived
		if(calendarEventsCasheVector.size() == 0){
			workingVector = calendarEventsNoCasheVector;
		}
		
		// k counts rows actually added, so index becomes the adapter position of the first event
		// dated today (compared as yyyyMMdd strings); otherwise the list scrolls to the top.
		listAdapter.clear();
		int k=0;
		int index=-1;
		
		for(int i=0; i<workingVector.size(); i++){
		
			CalendarEvent e = workingVector.elementAt(i);
			
			//filters
			if(volatilityIsSelected(e.volatility) && countryIsToBeShown(e)){
				
				if((index == -1) && new SimpleDateFormat("yyyyMMdd").format(e.getDate()).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()))){
					index = k;
				}
				listAdapter.add(e);
				k++;
			}
		}
		listAdapter.notifyDataSetChanged();
		
		if(index != -1){
			listView.setSelection(index);			
		}else{
			listView.setSelection(0);
		}
	}
	
	/**
	 * Codes "0" to "3" map to none, low, medium and high; any other value, such as "4" or "", is
	 * always hidden.
	 */
	private boolean volatilityIsSelected(String volatility){
		return (((volatility.equals("0")) && showVolatilityNone) 
		|| ((volatility.equals("1")) && showVolatilityLow) 
		|| ((volatility.equals("2")) && showVolatilityMedium) 
		|| ((volatility.equals("3")) && showVolatilityHigh));
	}
	
	/**
	 * With no flag list, an empty string or one containing "-1" shows everything; otherwise the
	 * event's "_id_" must occur in the string, e.g. "_5__12_" shows country 12 but not country 1.
	 */
	private boolean countryIsToBeShown(CalendarEvent e){
		
		if (selectedCountries == null){
			if(selectedCountriesString.isEmpty() || selectedCountriesString.contains("-1")){ //default (all countries were selected)
				return true;
			}else{
				if(selectedCountriesString.indexOf("_"+e.countryId+"_") > -1){
					return true;
				}
			}
		}else{
			// Flag 0 is the "All countries" entry and overrides the string check.
			if(selectedCountries.get(0)){						
				return true;
			}else{
				if(selectedCountriesString.indexOf("_"+e.countryId+"_") > -1){
					return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * Dialog entry pairing a country id and name with the number of loaded events for it.
	 */
	private class CountryAndOccurencies implements Comparable{
		
		public CountryAndOccurencies(String countryId, String countryName, int occurrences){
			this.countryName = countryName;
			this.countryId = countryId;
			this.occurrences = occurrences;			
		}
		
		public CountryAndOccurencies(String countryId, String countryName){
			this(countryId, countryName, 1);
		}
		
		@Override
		public int compareTo(Object arg0) {
			CountryAndOccurencies toCompare = (CountryAndOccurencies)arg0;
			if (toCompare.occurrences > occurrences){
				return 1;
			}else if (toCompare.occurrences < occurrences){
				return -1;
			}else{
				return -1 * toCompare.countryName.compareTo(countryName);
			}
		}
		
		/**
		 * Appends the count in parentheses, e.g. "Name (4)"; the "All countries" entry has 0 and
		 * so shows just its name.
		 */
		public String toDataString(){
			if(occurrences>0){
				return countryName + " (" + occurrences+")";
			}else{
				return countryName;
			}
		}
		
		public String toString(){
			return countryId + " " + countryName;
		}
		
		String countryId;
		String countryName;
		int occurrences;
	}
	
	/**
	 * Counts events per country in workingVector, sorts them, and shows a checkbox dialog whose OK
	 * button persists the choice and refilters.
	 */
	private View.OnClickListener selectCountriesListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			
			Hashtable<String, CountryAndOccurencies> countriesPlusOccurrencesHash = new Hashtable<String, CountryAndOccurencies>();
			if (workingVector!=null){
				for(int i = 0; i < workingVector.size(); i++){
					String countryId = workingVector.elementAt(i).countryId;
					String countryName =  workingVector.elementAt(i).country;
				
					if(countriesPlusOccurrencesHash.containsKey(countryId)){
						CountryAndOccurencies ao =countriesPlusOccurrencesHash.get(countryId);
						ao.occurrences++;
					}
					else{
						// The two-argument constructor starts the count at 1 for a country's first
						// event.
						countriesPlusOccurrencesHash.put(countryId, new CountryAndOccurencies(countryId, countryName));
					}
				}
			}
			
			Collection<CountryAndOccurencies> countriesPlusOccurrencesCollection = countriesPlusOccurrencesHash.values();
			countriesVector = new Vector<CountryAndOccurencies>();
			
			Iterator<CountryAndOccurencies> it = countriesPlusOccurrencesCollection.iterator();
			while(it.hasNext() ){
				countriesVector.addElement(it.next());
			}		
			Collections.sort(countriesVector);
			
			// Inserted after sorting, so "All countries" (id "-1") is always index 0, matching
			// flag 0.
			countriesVector.insertElementAt(new CountryAndOccurencies("-1", mActivity.getString(R.string.all_countries), 0), 0);
			String[] countries = new String[countriesVector.size()];			
			for (int i = 0; i<countriesVector.size(); i++){
				countries[i] = countriesVector.elementAt(i).toDataString();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_DARK);
			
			// One flag per entry is rebuilt from the saved ids each time, since the country list
			// and its order follow the loaded events; with no saved ids only "All countries" is set.
			{
				int length = countriesVector.size();
				selectedCountries = new ArrayList<Boolean>(length);
				// Here "all" is recognised by "_-1_", while countryIsToBeShown checks for "-1".
				boolean allCountries = selectedCountriesString.isEmpty() || selectedCountriesString.contains("_-1_");
				
				selectedCountries.add(new Boolean(allCountries));
				for(int i =1; i<length; i++){
					selectedCountries.add(new Boolean(!allCountries && selectedCountriesString.contains("_" + countriesVector.elementAt(i).countryId + "_")));
				}
				// Guarantees one checked entry; e.g. if the saved ids match none of the loaded
				// countries, "All countries" is checked.
				if(!Util.atLeastOneInArrayIsTrue(selectedCountries)){
					selectedCountries.set(0, true);
				}
			}
		
			LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
			View listViewWithDecorations = inflater.inflate(R.layout.just_list_view, null, false);
			builder.setView(listViewWithDecorations);
			
			ListView list = (ListView)listViewWithDecorations.findViewById(R.id.mainList);			
			
			// The adapter is backed by the same list, so checkbox clicks change selectedCountries
			// directly.
			countriesAdapter = new CountriesAdapter(mActivity, 0, selectedCountries);			
			
			list.setAdapter(countriesAdapter);
			
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// With exactly one entry checked, the caption is that country's name;
					// otherwise it is the count followed by the "selected" label.
					if(Util.isOnlyOneTrueInArray(selectedCountries)){	
						int trueArrayIndex = Util.getTrueArrayIndex(selectedCountries);
						
						selectCountriesButton.setText(countriesVector.elementAt(trueArrayIndex).countryName);
						if(trueArrayIndex == 0){
							TTPreferenceManager.getPreferences(mActivity).putString(SELECTED_COUNTRY_KEY, All_COUNTRIES);
						}else{
							TTPreferenceManager.getPreferences(mActivity).putString(SELECTED_COUNTRY_KEY, countriesVector.elementAt(trueArrayIndex).countryName);
						}
						
					}else{
						selectCountriesButton.setText(Util.countTrueInArray(selectedCountries) + " " + mActivity.getString(R.string.tt_selected));
						
						TTPreferenceManager.getPreferences(mActivity).putString(SELECTED_COUNTRY_KEY, Util.countTrueInArray(selectedCountries) + " " + mActivity.getString(R.string.tt_selected));
					}
					
					// Rebuilds the id string from the flags, e.g. checked entries with ids 5 and
					// 12 give "_5__12_", and flag 0 alone gives "_-1_".
					selectedCountriesString = "";
					for(int i =0; i< selectedCountries.size(); i++){
						if(selectedCountries.get(i)){
							//adds country id to selectedCountriesString
							selectedCountriesString+= "_" + countriesVector.elementAt(i).countryId + "_"; 
						}
					}				
					
					showData();
					
					TTPreferenceManager.getPreferences(mActivity).putString(SELECTED_COUNTRIES_STRING_KEY,selectedCountriesString);
					
					// Flag positions follow this dialog's sorted order; calendarDataFetched reads
					// them back on the next response.
					storeCountriesArray(mActivity, SELECTED_COUNTRIES_ARRAY_NAME, selectedCountries);
					
					countriesAlertDialog.dismiss();
				}
			});
			
			
			countriesAlertDialog = builder.create();
			countriesAlertDialog.show();		
		}
	};
	
	/**
	 * Renders one row per flag; each call inflates a new row instead of reusing convertView.
	 */
	private class CountriesAdapter extends ArrayAdapter<Boolean>{
		
		public CountriesAdapter(Context context, int textViewResourceId, ArrayList<Boolean> objects) {
			super(context, textViewResourceId, objects);
			
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {	
			
			LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);			
			View v = inflater.inflate(R.layout.text_and_checkbox, parent, false);
			
			TextView tv = (TextView)v.findViewById(R.id.text);
			final CheckBox checkBox = (CheckBox)v.findViewById(R.id.check_box);
			
			// Guards against a flag list longer than countriesVector, in which case the row is
			// left without a name.
			if (countriesVector.size() > position){
				tv.setText(countriesVector.elementAt(position).countryName);
			}
			checkBox.setChecked(selectedCountries.get(position));
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checking "All" clears every other flag, and unchecking it changes nothing,
					// so the redraw shows it checked again. Checking a country clears "All";
					// unchecking the last country re-checks "All".
					if(position==0){
						//all countries selected
						if(checkBox.isChecked()){
							selectedCountries.set(0, true);
							for(int i = 1; i < selectedCountries.size(); i++){
								selectedCountries.set(i, false);
							}
						}
					}else{
						//some, but not all countries selected
						if(checkBox.isChecked()){
							selectedCountries.set(position, true);
							selectedCountries.set(0, false);
						}else{
							selectedCountries.set(position, false);
							
							if(!Util.atLeastOneInArrayIsTrue(selectedCountries)){
								selectedCountries.set(0, true);
							}
						}
					}		
					countriesAdapter.notifyDataSetChanged();
				}
			});		
			return v;
		}
	}

	//stores any ArrayList<Boolean> in Shared Preferences
	private void storeCountriesArray(Context mContext, String arrayName, ArrayList<Boolean> array) {  
		TTPreferenceManager.getPreferences(mContext).putInt(arrayName + "_size", array.size());
		for(int i=0;i<array.size();i++)  
			TTPreferenceManager.getPreferences().putBoolean(arrayName + "_" + i, array.get(i));
		TTPreferenceManager.getPreferences().commit();
		}

	//restores any ArrayList<Boolean> stored by storeCountriesArray() 
	private ArrayList<Boolean> getCountriesArray(Context mContext, String arrayName) {  
		int size = TTPreferenceManager.getPreferences().getInt(arrayName + "_size", 0);  
		ArrayList<Boolean> array = new ArrayList<Boolean>();  
		for(int i=0;i<size;i++) array.add(TTPreferenceManager.getPreferences().getBoolean(arrayName + "_" + i, false));  
		return array;  
	}
	
	/**
	 * Each enabled volatility level gets its active drawable and white text, and each disabled one
	 * gets its inactive drawable and gray text.
	 */
	private void setButtonsLook(){
		if(showVolatilityNone){
			noneSelectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.stocks_economic_active_0);
			noneSelectButton.setTextColor(Color.WHITE);
		}else{
			noneSelectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.stocks_economic_inactive_0);
			noneSelectButton.setTextColor(ContextCompat.getColor(mActivity, R.color.tt_gray_text));
		}
		
		if(showVolatilityLow){
			lowSelectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.stocks_economic_active_1);
			lowSelectButton.setTextColor(Color.WHITE);
		}else{
			lowSelectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.stocks_economic_inactive_1);
			lowSelectButton.setTextColor(ContextCompat.getColor(mActivity, R.color.tt_gray_text));
		}
		
		if(showVolatilityMedium){
			mediumSelectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.stocks_economic_active_2);
			mediumSelectButton.setTextColor(Color.WHITE);
		}else{
			mediumSelectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.stocks_economic_inactive_2);
			mediumSelectButton.setTextColor(ContextCompat.getColor(mActivity, R.color.tt_gray_text));
		}
		
		if(showVolatilityHigh){
			highSelectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.stocks_economic_active_3);
			highSelectButton.setTextColor(Color.WHITE);
		}else{
			highSelectButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.stocks_economic_inactive_3);
			highSelectButton.setTextColor(ContextCompat.getColor(mActivity, R.color.tt_gray_text));
		}
	}
}
