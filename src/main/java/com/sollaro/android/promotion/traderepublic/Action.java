/*
 * Holds a country ID and a URL. Both are set by the constructor and can be replaced later through
 * the setters.
 */
package com.sollaro.android.promotion.traderepublic;

public class Action {
	
	private String countryID;
	private String url;
	
	
	public Action(String country, String link){
		countryID = country;
		url = link;
	}
	
	public String getCountryID() {
		return countryID;
	}
	
	public void setCountryID(String countryID) {
		this.countryID = countryID;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	
	
}
