/*
 * Callback the list adapter is given to report a changed sort type.
 */
package com.sollaro.android.market.views;

public interface ICryptoSortConsumer
{
	public void cryptoSortChanged(int sortType);
}
