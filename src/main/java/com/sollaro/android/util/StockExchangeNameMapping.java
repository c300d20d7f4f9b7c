/*
 * Maps exchange names as identity: getMappedName returns its input unchanged.
 */
package com.sollaro.android.util;

public class StockExchangeNameMapping {

    public static String getMappedName(String name) {
        return name;
    }
}
