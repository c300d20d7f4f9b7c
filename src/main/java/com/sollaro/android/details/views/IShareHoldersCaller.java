/*
 * Declares an interface with no methods, so implementing it adds no obligations.
 */
package com.sollaro.android.details.views;

public interface IShareHoldersCaller
{
}
