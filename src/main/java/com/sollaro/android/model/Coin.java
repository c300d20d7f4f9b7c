/*
 * Holds one cryptocurrency's market data as strings and decides whether the coin counts as empty.
 */
package com.sollaro.android.model;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTLog;

public class Coin {
    public String rank = "";
    public String symbolGroupId = "";
    public String name = "";
    public String symbol = "";
    public String priceUSD = "";
    public String priceBTC = "";
    public String volume24hInUSD = "";
    public String marketCapUSD = "";
    public String availableSupply = "";
    public String totalSupply = "";
    public String percChange24h = "";
    public String percChange7d = "";
    public String totalVolPercent = "";
    public int positionAfterSorting = 0;

    public String toString() {
        return rank + " " + symbolGroupId + " " + name + " "+ symbol + " "+ priceUSD + " "+ priceBTC + " "+ volume24hInUSD + " "
                + marketCapUSD + " " + availableSupply + " " + totalSupply + " " + percChange24h + " " + percChange7d + " "
                + totalVolPercent;
    }

    public boolean isEmpty() {
        // A coin is empty when its price, volume or market cap is missing, when its 24h volume is
        // below 50,000 USD, or when its market cap is below 1,000,000 USD. For example, a market
        // cap parsed as 750000 makes it empty.
        return priceUSD.isEmpty() || volume24hInUSD.isEmpty() || marketCapUSD.isEmpty() || liquidityTooLow() || marketCapLowerThanMillion();
    }

    private boolean marketCapLowerThanMillion() {
        // An empty field gives true; a parse failure is logged and gives false, so an unparsable
        // number does not make the coin empty here.
        if (!marketCapUSD.isEmpty()) {
            try {
                double marketCapInUSD = Formaters.parseStandardDoubleNumber(marketCapUSD, 6);
                if (marketCapInUSD >= 1000000) {
                    return false;
                }
            } catch (Exception e) {
                TTLog.e("Exception", "Coin marketCapLowerThanMillion: " + e.toString());
                return false;
            }
        }
        return true;
    }

    private boolean liquidityTooLow() {
        // Same rules as the market cap check, with a threshold of 50,000.
        if (!volume24hInUSD.isEmpty()) {
            try {
                double volumeInUSD = Formaters.parseStandardDoubleNumber(volume24hInUSD, 6);
                if (volumeInUSD >= 50000) {
                    return false;
                }
            } catch (Exception e) {
                TTLog.e("Exception", "Coin liquidityTooLow (volume24hInUSD < 50k): " + e.toString());
                return false;
            }
        }
        return true;
    }
}
