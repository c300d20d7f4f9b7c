/*
 * Keeps portfolios in memory by id in one lazily created shared instance, so the widget provider
 * can save them and the list factory read them.
 */
package com.sollaro.android.portfoliowidget;

import com.sollaro.android.model.Portfolio;

import java.util.Hashtable;

public class DataHolderSingleton {
	private static DataHolderSingleton thisInstance;
	private Hashtable<String, Portfolio> dataHash;
	
	private DataHolderSingleton(){
		dataHash = new Hashtable<String, Portfolio>();
	}
	
	public static DataHolderSingleton getInstance(){
		if (thisInstance == null){
			thisInstance = new DataHolderSingleton();
		}
		return thisInstance;	
	}
	
	public void savePortfolio(Portfolio p){
		// A later save with the same id replaces the earlier entry.
		dataHash.put(p.id, p);
	}

	public Portfolio getPortfolio(String pfId){
		return dataHash.get(pfId);
	}
}
