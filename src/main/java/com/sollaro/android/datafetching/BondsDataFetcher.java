package com.sollaro.android.datafetching;

import android.content.Context;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.SymbolsList;

/**
 * Fetches a bonds list, then links each bond to the inflation rate for its country.
 */
public class BondsDataFetcher {

	private final Context context;

	
	public BondsDataFetcher(Context context){
		this.context = context;
	}

	/**
	 * 
	 * @param symbolsList The {@link SymbolsList} instance that will hold the results.
	 * @param gridRequestString the url for the proper {@link SymbolsList}
	 * @return returns the cache status for the fetched data. If and error occurred returns -1.
	 */
	public int fetchSymbolsData(SymbolsList symbolsList,String gridRequestString){

		SymbolsListDataFetcher dataFetcher = new SymbolsListDataFetcher(context);
		int cacheStatus; 
		cacheStatus = dataFetcher.fetchSymbolsData(symbolsList,SymbolsListDataFetcher.FetchType.REGULAR, gridRequestString);
		// -1 means the first fetch failed; inflation is fetched only on success. The returned
		// status is then the inflation fetch's status.
		if(cacheStatus!=-1){
			/**
			 * Fetch the necessary inflation data.
			 */
			SymbolsList inflationRatesList = TTConfig.getInstance(context).inflationRatesList;
			dataFetcher = new SymbolsListDataFetcher(context);	 
			cacheStatus = dataFetcher.fetchSymbolsData(inflationRatesList,SymbolsListDataFetcher.FetchType.REGULAR, gridRequestString);

			for(Symbol symbol:symbolsList.getSymbolsList()){
				for(Symbol inflationRate:inflationRatesList.getSymbolsList()){
					// Bonds with an empty countryID get no rate. The first inflation entry with
					// the same countryID wins.
					if(!symbol.countryID.equals("") && symbol.countryID.equals(inflationRate.countryID)){
							symbol.inflationRate = inflationRate;
						break;
					}
				}
			}		
		}
		return cacheStatus; 
	}
}
