/*
 * Describes a pager page by its control label and its SymbolDetailsFragment page type.
 */
package com.sollaro.android.customcomponents;

import com.sollaro.android.details.SymbolDetailsFragment;

public interface IPagerChild {
	public CharSequence getPagerControlName();
	public SymbolDetailsFragment.DetailsPageType getPageID();

}
