/*
 * Notified by DateRangeHeaderLine after the continuous-contract mode or its label changes.
 */
package com.sollaro.android.customcomponents;

public interface IContinuousContractOwner {
	public void continuousContractTypeChanged();

}
