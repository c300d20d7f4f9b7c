/*
 * Hosts the currency calculator screen: it shows a single CurrencyCalculatorFragment under the tag
 * "CurrencyCalculator" and forwards currency picks from the choice dialog to it.
 */
package com.sollaro.android.currencycalculator;

import android.os.Bundle;

import com.sollaro.android.TTActivity;
import com.sollaro.android.util.TTHandledException;

public class CurrencyCalculatorActivity extends TTActivity implements CurrencyCalculatorFragment.ICurrencyFragmentHolder{	
	private CurrencyCalculatorFragment currencyCalculatorFragment;
	private boolean fromMarket = false;
	//************************************************************************<
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// A missing extras bundle throws here; the catch reports it and falls back to false.
			fromMarket = getIntent().getExtras().getBoolean("from_market");
		}catch(Exception e){
			TTHandledException.action(this.getClass().getName() + " onCreate" , e);
			fromMarket = false;
		}
		// An existing fragment found by its tag is reused, so recreating the activity does not
		// build a second calculator fragment.
		currencyCalculatorFragment = (CurrencyCalculatorFragment)this.getSupportFragmentManager().findFragmentByTag("CurrencyCalculator");
		if(currencyCalculatorFragment==null){
			currencyCalculatorFragment = new CurrencyCalculatorFragment();
		}
		this.replaceFragment(currencyCalculatorFragment, false, "CurrencyCalculator");
	}
	//*****************************************************************************/
	@Override public void onStart() {
		super.onStart();
	}
	//********************************************************************************************	
	@Override public void onStop() {		
		super.onStop();
	}
	//********************************************************************************************	
	public void currencyChoosen(String currencyId, int fromTo) {
		// Relays the pick from the choice dialog to the calculator fragment unchanged.
		currencyCalculatorFragment.currencyChoosen(currencyId, fromTo);	
	}
}
