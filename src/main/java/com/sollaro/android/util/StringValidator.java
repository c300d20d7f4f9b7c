/*
 * Checks numeric input text against a regex rebuilt on each limit change; by default it allows up
 * to 9 integer digits without a leading zero, and up to 6 decimals after a dot or comma.
 */
package com.sollaro.android.util;

public class StringValidator {

	String validRegex;
	String digits = "8", maxDecimals = "6";
	
	public StringValidator() {
		updateRegex();
	}

	private void updateRegex() {
		this.validRegex = String.format("^(?:[1-9][0-9]{0,%s}|0)(?:[\\.\\,]\\d{1,%s}|[\\.\\,])?$", 
				digits, maxDecimals);
	}

	public void setMaxDecimals(int decimals) {
		this.maxDecimals = String.valueOf(decimals);
		updateRegex();
	}
	
	public void setMaxDigits(int digits) {
		// The leading [1-9] is one digit, so d becomes d-1: setMaxDigits(3) accepts "999" but not
		// "1000".
		this.digits = String.valueOf(digits - 1);
		updateRegex();
	}
	
	public boolean validate(String input) {
		return input.matches(validRegex);
	}

    public boolean validateNotZeros(String input) {
        // False for all-zero text such as "0", "0." or "0,000".
        return !input.matches("0[\\.\\,]?0*");
    }
}
