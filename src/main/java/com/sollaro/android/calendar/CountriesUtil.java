/*
 * Looks up a country's display name from string resources.
 */
package com.sollaro.android.calendar;

import android.content.Context;

import java.util.StringTokenizer;

public class CountriesUtil {
	
	/**
	 * Looks up the string resource named "a" plus the lowercased code; a value like "X_Name"
	 * yields "Name", and a missing resource or a value without exactly two parts yields "n/a".
	 */
	public static String getCountryFullName(Context ctx, String countryCode){
		String fullName = "a"+countryCode;
		String packName = ctx.getPackageName();
		int resId = ctx.getResources().getIdentifier(fullName.toLowerCase(), "string", packName);
		if (resId != 0) {
			String fName = ctx.getString(resId);
			StringTokenizer tokenizer = new StringTokenizer(fName,"_");
			//get second of 2
			if (tokenizer.countTokens() == 2){
				tokenizer.nextToken();
				return tokenizer.nextToken();
			}else{
				return "n/a";
			}			
		}		 
		return "n/a";
	}	
}
