/*
 * Plain holder of an id, a name and a shouldDownload flag; toString joins all three.
 */
package com.sollaro.android.model;

public class GoogleSimplePortfolio
{
	public String id;
	public String name;
	public boolean shouldDownload;
	
	public String toString()
	{
		return name + " " + id + " " + shouldDownload;
	}
}
