/*
 * Declares a page counter per news type that can be read, advanced and reset.
 */
package com.sollaro.android.news;

public interface INewsCounterOwner {
	public int getNewsPagerCount(String type);
	public int incrementAndGetNewsPagerCount(String type);
	public void resetNewsPager(String type);
}
