/*
 * Collects the fields of a wrong-value report into a string table at construction and reads the
 * report URL from the wrong_data_report_url string resource; put() then starts the nested
 * SenderBAT task through executeParallel.
 */
package com.sollaro.android.details;

import android.content.Context;

import com.sollaro.android.R;
import com.sollaro.android.customcomponents.TTAsyncTask;

import java.util.Hashtable;

public class WrongValueSender {
	private String postUrl;
	private Hashtable<String,String> keyValuePairs = new Hashtable<String,String>();
	public static String CHART = "Chart";
	
	public WrongValueSender(Context mContext,String Email,String id,String Name,String valueTpe,String value,String DateTime,String volumeValue,String StockTickerSymbol,String culture){
		keyValuePairs.put("Email",Email);
		keyValuePairs.put("id",id);
		keyValuePairs.put("Name",Name);
		keyValuePairs.put("pr","Sollaro.com");
		keyValuePairs.put("DateTime",DateTime);
		// Hashtable rejects null values, so a null argument here or below throws
		// NullPointerException; a volume given as "-" is stored as "0".
		keyValuePairs.put("volumeValue",volumeValue.equals("-")?"0":volumeValue);
		keyValuePairs.put("StockTickerSymbol",StockTickerSymbol);
		keyValuePairs.put("culture",culture);
		// The value's key is built from the type, e.g. type "Price" stores value under
		// "PriceValue"; type "Chart" instead stores an empty "Chart" entry and drops value.
		if (valueTpe.equals(CHART)){
			keyValuePairs.put(CHART, "");
		}else{
			keyValuePairs.put(valueTpe+"Value", value);
		}
		postUrl = mContext.getString(R.string.wrong_data_report_url);
	}
	
	
	public void put(){
		new SenderBAT().executeParallel();
	}
	
	class SenderBAT extends TTAsyncTask<Void, Void, Void>{

		@Override
		public Void doInBackground(Void... arg0) {
			return null;
		}
		
	}
}
