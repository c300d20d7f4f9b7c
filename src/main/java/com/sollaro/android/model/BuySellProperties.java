/*
 * Collects the inputs of a buy or sell entry in mutable public fields; sell and position apply to
 * selling.
 */
package com.sollaro.android.model;

import com.sollaro.android.util.TTHandledException;

public class BuySellProperties {

    public boolean showPortfolioSelection = false;

    //Selling properties
    public boolean sell = false;
    public PortfolioPosition position;

    public boolean edited;

    public Symbol symbol;
    public Portfolio portfolio;
    public TTWSDateTime BuyDate;
    public String Comment;
    public String CurrencyRateName;
    public TTWSNumber CurrencyRate;
    public TTWSNumber NumberOfShares;
    public TTWSNumber BuyQuote;
    public TTWSNumber FixedFee;

    public boolean isSameCurrency(){
        try {
            // Compares the first three letters with the last three, ignoring case and the fourth
            // character. So "EUR/eur" gives true and "EUR/USD" false, while null or any other
            // length gives false.
            if (CurrencyRateName != null && CurrencyRateName.length() == 7) {
                return CurrencyRateName.substring(0, 3).equalsIgnoreCase(CurrencyRateName.substring(4, 7));
            }
        }
        catch (Exception e){
            TTHandledException.action(getClass().getName() + " isSameCurrency",e);
        }
        return false;
    }

    public String toString(){
        return "Comment:"+Comment+" CurrencyRateName:" + CurrencyRateName;
    }
}
