/*
 * Describes one holding in a portfolio: quantity, buy price, exchange rates and values in both the
 * symbol's currency and the portfolio's currency, plus flags for UI state. Derived figures are
 * computed on demand from these fields. currentCurrency divides value by valueInPfCurrency, and
 * currencyDiffPerc and currencyDepotValueWinLose compare that rate with currencyQuote. setDecimals
 * rebuilds value, valueInPfCurrency and buyQuote with a chosen precision. Instances travel through
 * Parcels, with the constructor reading fields in writeToParcel's order.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PortfolioPosition implements Parcelable {

    public String name;
    public String positionid;

    public Symbol symbol;
    public String currency;
    public String isin;
    public String portfolioId;

    public String portfolioCurrency;
    public TTWSNumber shares;
    public TTWSNumber buyQuote;
    public TTWSNumber fee;
    public TTWSNumber currencyQuote;
    public TTWSNumber buyDiff;//Profit Verlust
    public TTWSNumber percBuyDiff;//Profit Verlust(%)
    public TTWSNumber valueInPfCurrency;// Wert in PF Wahrung
    public TTWSNumber value; // Wert

    public String actionType;
    public String symbolName;
    public String comment;
    public TTWSDateTime dateTrade;

    /**
     * Not parcelled, and neither is actionType, so after a Parcel round trip this is true again
     * and actionType is null.
     */
    public boolean symbolIsVisible = true;

    /**
     * Flipped by toggleAddtionalInfoView and carried through the Parcel as a single byte.
     */
    public boolean blnAdditonalInfoLayoutVisible = false;

    /**
     * Defaults to 2. setDecimalsValue changes only this field, while setDecimals also rebuilds
     * three numbers.
     */
    private int decimals = 2;

    public interface IPositionCallback{
        void onStorno(int position, PortfolioPosition portfolioPosition);
    }

    public PortfolioPosition() {
    }

    public int getDecimalsValue() {
        return decimals;
    }

    public void setDecimalsValue(int decimalsValue) {
        this.decimals = decimalsValue;
    }

    public TTWSNumber currencyDiffPerc(){

        TTWSNumber tWSNumber = null;
        // Percentage gap between the rate at purchase and the current rate. For example,
        // currencyQuote 1.0 and a current rate of 1.1 give (1.0 / 1.1 - 1) * 100 = -9.09. A value
        // of zero or below gives 0.
        if(value.asFloat() > 0){

            float n = ((currencyQuote.asFloat() / currentCurrency().asFloat()) -1 ) * 100;

            tWSNumber = new TTWSNumber(n, 2);

        }else{
            tWSNumber = new TTWSNumber(0, 2);
        }

        return tWSNumber;
    }

    public TTWSNumber currencyDepotValueWinLose(){

        // Converts the cost in the symbol's currency at both rates. For example, buyQuote 10 and
        // 10 shares cost 100, which is 100 at rate 1.0 and 90.91 at 1.1, so the result is -9.09.
        // With float division, a zero rate yields Infinity or NaN instead of an exception.
        float costAtCurrencyQuote = ( buyQuote.asFloat() * shares.asFloat() ) / currencyQuote.asFloat();
        float costAtCurrentRate = ( buyQuote.asFloat() * shares.asFloat() ) / currentCurrency().asFloat();
        return new TTWSNumber(costAtCurrentRate-costAtCurrencyQuote, 2);

    }

    public TTWSNumber currentCurrency(){
        TTWSNumber currency = null;
        // The rate is value divided by valueInPfCurrency; for example, 110 and 100 give 1.1. A
        // value of zero or below returns 0 without dividing.
        if(value.asFloat() > 0){

            float n = value.asFloat() / valueInPfCurrency.asFloat();
            currency = new TTWSNumber(n, 4);

        }else{
            currency = new TTWSNumber(0, 4);
        }

        return currency;
    }

    public TTWSNumber buyDiffValue(){
        // Scales the per-share difference by the share count; for example, buyDiff 2.5 with 10
        // shares gives 25.
        float windVerlust = buyDiff.asFloat() * shares.asFloat();
        return new TTWSNumber(windVerlust, 2);
    }

    public TTWSNumber buyDiffValueinPfCurrency(){
        // Current value in portfolio currency minus the cost converted at the purchase rate. For
        // example, 120 - (10 * 10) / 1.25 = 40.
        float buyDiffValueinPfCurrency = valueInPfCurrency.asFloat() - (  (buyQuote.asFloat() *shares.asFloat())/ currencyQuote.asFloat() );

        return new TTWSNumber(buyDiffValueinPfCurrency, 2);
    }

    public void toggleAddtionalInfoView(){
        blnAdditonalInfoLayoutVisible = !blnAdditonalInfoLayoutVisible;
    }

    public String getName(){
        // Prefers the symbol's name when a symbol is attached, and falls back to the stored name
        // otherwise.
        return this.symbol != null ? this.symbol.getName() : name;
    }

    public boolean isSymbolInPfCurrency(){
        // The ternary applies to the whole || expression. The result is true when the two codes
        // match ignoring case or when currency is XXP. portfolioCurrency and currency must be
        // non-null.
        return portfolioCurrency.equalsIgnoreCase(currency) || currency.equalsIgnoreCase("XXP") ? true:false;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
        // Only values below 1 use the requested precision; for example, valueInPfCurrency 0.5 with
        // decimals 4 uses 4, while 250 uses 2. The result is applied to all three numbers,
        // including buyQuote.
        int decimalsValue = valueInPfCurrency.asFloat() < 1 ? decimals : 2;

        this.value = new TTWSNumber(this.value.asFloat(), decimalsValue );
        this.valueInPfCurrency= new TTWSNumber(this.valueInPfCurrency.asFloat(), decimalsValue );
        this.buyQuote = new TTWSNumber(this.buyQuote.asFloat(), decimalsValue );

    }



    ///// debug
    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("Name: " + this.name + " positionid:" + this.positionid);

        if(this.symbol != null){
            sb.append("Symbol: " + this.symbol.toString());
            if(this.symbol.quote != null){
                sb.append("Quote: " + this.symbol.quote.toString());
            }
        }

        return sb.toString();

    }

    public String toDebugString() {

        StringBuffer sb = new StringBuffer();
        sb.append("name=").append(this.name.toString());
        sb.append(" shares=").append(this.shares.asFloat());
        sb.append(" buyQuote=").append(this.buyQuote.asFloat());
        sb.append(" fee=").append(this.fee.asFloat());
        sb.append(" currencyQuote=").append(this.currencyQuote.asFloat());
        sb.append(" buyDiff=").append(this.buyDiff.asFloat());
        sb.append(" percBuyDiff=").append(this.percBuyDiff.asFloat());
        sb.append(" valueInPfCurrency=").append(this.valueInPfCurrency.asFloat());
        sb.append(" value=").append(this.value.asFloat());

        return sb.toString();

    }


    ////// Parcelable
    protected PortfolioPosition(Parcel in) {
        name = in.readString();
        positionid = in.readString();
        symbol = (Symbol) in.readValue(Symbol.class.getClassLoader());
        currency = in.readString();
        isin = in.readString();
        portfolioId = in.readString();
        portfolioCurrency = in.readString();
        shares = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        buyQuote = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        fee = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        currencyQuote = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        buyDiff = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        percBuyDiff = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        valueInPfCurrency = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        value = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        symbolName = in.readString();
        comment = in.readString();
        dateTrade = (TTWSDateTime) in.readValue(TTWSDateTime.class.getClassLoader());
        blnAdditonalInfoLayoutVisible = in.readByte() != 0x00;
        decimals = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(positionid);
        dest.writeValue(symbol);
        dest.writeString(currency);
        dest.writeString(isin);
        dest.writeString(portfolioId);
        dest.writeString(portfolioCurrency);
        dest.writeValue(shares);
        dest.writeValue(buyQuote);
        dest.writeValue(fee);
        dest.writeValue(currencyQuote);
        dest.writeValue(buyDiff);
        dest.writeValue(percBuyDiff);
        dest.writeValue(valueInPfCurrency);
        dest.writeValue(value);
        dest.writeString(symbolName);
        dest.writeString(comment);
        dest.writeValue(dateTrade);
        dest.writeByte((byte) (blnAdditonalInfoLayoutVisible ? 0x01 : 0x00));
        dest.writeInt(decimals);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PortfolioPosition> CREATOR = new Parcelable.Creator<PortfolioPosition>() {
        @Override
        public PortfolioPosition createFromParcel(Parcel in) {
            return new PortfolioPosition(in);
        }

        @Override
        public PortfolioPosition[] newArray(int size) {
            return new PortfolioPosition[size];
        }
    };


}
