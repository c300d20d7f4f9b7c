/*
 * Pairs a keyword id with its name, both set by the constructor and joined by toString.
 */
package com.sollaro.android.model;

public class KeywordElement
{
	public String keywordId;
	public String keywordName;
	
	 public KeywordElement(String id, String name)
	{
		keywordId = id;
		 keywordName = name;
	}
	 
	public String toString()
	{
		return keywordId + " " + keywordName;
	}
}
