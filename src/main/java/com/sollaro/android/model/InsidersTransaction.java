/*
 * Plain record of one transaction's text fields, each starting as an empty string; toString shows
 * only insider and position.
 */
package com.sollaro.android.model;

public class InsidersTransaction
{
	public String transactionDate = "";
	public String insider = "";
	public String position = "";
	public String type = "";
	public String transaction = "";
	public String shares = "";
	
	public String valueInUSD = "";
	public String amountTypeCode = "";
	
	
	public String toString()
	{
		return insider + " " + position;
	}
}
