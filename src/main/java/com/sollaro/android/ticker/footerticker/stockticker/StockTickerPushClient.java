/*
 * A lazily created singleton that filters pushed price messages down to the ticker's symbols and
 * forwards valid updates to the registered fragment. setStockTickerSymbolsList replaces the symbol
 * list and lookup table, then appends the configured default symbols. getSubscriptionList returns
 * that list. handleMessage reads symbolId, changePercent and last from a Message bundle. Updates
 * reach the screen only after setTTFragment has been called.
 */
package com.sollaro.android.ticker.footerticker.stockticker;

import android.os.Bundle;
import android.os.Message;

import com.sollaro.android.configuration.TTConfig;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.model.SymbolsList;
import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;
import java.util.Hashtable;

public class StockTickerPushClient 
 	{
	/**
	 * An ordered symbol list that may hold duplicates, because default symbols are appended
	 * without checking.
	 */
	private ArrayList<String> stockTickerSymbolsArray;
	/**
	 * Used only for membership tests; every value stored is "".
	 */
	private Hashtable<String,String> stockTickerSymbolsHash = new Hashtable<String,String>();
	private static StockTickerPushClient thisInstance;
	private TTFragment mTTFragment;

	private StockTickerPushClient(){}
	
	public static StockTickerPushClient getInstance(){
		if (thisInstance == null){
			thisInstance = new StockTickerPushClient();
		}
		return thisInstance;
	}
			
	public void setStockTickerSymbolsList(SymbolsList stockTickerSymbolsList) {
		stockTickerSymbolsArray = stockTickerSymbolsList.getUniqueNumbersVectorRought();
		// Clearing removes symbols from an earlier list, so their pushes no longer pass the
		// filter.
		stockTickerSymbolsHash.clear();
		for (String n: stockTickerSymbolsArray) {
			stockTickerSymbolsHash.put(n, "");
		}
		addDefaultSymbols();
	}
	
	//Add instruments that are always displayed in the stock ticker
	private void addDefaultSymbols(){
		for (String n: TTConfig.getInstance().defaultStockTickerList.getUniqueNumbersVectorRought()) {
			stockTickerSymbolsArray.add(n);
			stockTickerSymbolsHash.put(n, "");
		}
	}
	
	public ArrayList<String> getSubscriptionList(){
		// Before any list has been set, this returns a new empty list.
		if(stockTickerSymbolsArray != null){
			for (String n: stockTickerSymbolsArray) {
				// A single non-empty entry is enough to return the list unchanged. For ["", ""],
				// the defaults are appended, giving ["", "", d1, ...], and each further call with
				// only blanks appends them again.
				if (!n.equals("")) {
					return stockTickerSymbolsArray;
				}
			}
			//Only empty symbols present: fall back to the default symbols
			addDefaultSymbols();
			return stockTickerSymbolsArray;
		}
		return new ArrayList<String>();
	}
	
	public void handleMessage(Message msg) {
		try{
			Bundle b = msg.getData();
			String symId = b.getString("symbolId");  //TTS
			// Messages without a symbolId are ignored.
			if(symId == null) return;
			
			if(stockTickerSymbolsHash.containsKey(symId)){
				String change = b.getString("changePercent");
				String lastPrice = b.getString("last");
				
				if(change == null) return;
				if(lastPrice == null) return;
				
				// With no fragment registered, valid updates are dropped.
				if(mTTFragment != null) {
					try {
						//Check if both arrive in ok format
						Double.parseDouble(change);
						Double.parseDouble(lastPrice);
						mTTFragment.changeStockTickerText(new StockTickerSymbol(symId, change,lastPrice,true));
					} catch (Exception e) {
						TTHandledException.action(getClass().getName()+"handleMessage 1", e);
					}
				}
			}
		} catch (Exception e) {
			TTHandledException.action(getClass().getName()+"handleMessage 2", e);
		}
	}
	
	public void setTTFragment(TTFragment ttFragment){
		mTTFragment = ttFragment;
	}
}
