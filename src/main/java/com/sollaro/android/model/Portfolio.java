/*
 * Holds one portfolio's identity, currency, summary figures, positions and symbol list, and moves
 * between Android components as a Parcelable. updateFrom refreshes the summary figures from
 * another instance with the same id. getPositionsJSONSymbolsId walks the positions to build a
 * JSON-style array of their symbol ids. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.sollaro.android.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.util.TTHandledException;

import java.util.ArrayList;

public class Portfolio implements Parcelable {

    public TTWSNumber cashAccount;
    public TTWSNumber totalBalance;//Kontostand
    public TTWSNumber bookGainsLosses;//Buchgewinne/ -verluste
    public String currency;
    public String name;
    public String id;

    public TTWSNumber percTotalBalance;
    public TTWSNumber capital;
    public TTWSNumber realizedGainsLosses;
    public TTWSNumber percBookGainsLosses;//Buchgewinne/ -verluste (%)
    public TTWSNumber totalAssets;//Gesamtvermögen
    public TTWSNumber value;// Depotwert
    public TTWSNumber fee;
    public TTWSNumber otherRevenuesExpenditures;//Zinsen/übrige Erträge/Aufwand

    public String samePos;
    /**
     * Starts false and is carried through the Parcel as a single byte, 0x01 for true.
     */
    public boolean fetched = false;

    /**
     * Created up front, so a new Portfolio starts with a non-null list; the Parcel constructor
     * replaces it with whatever readValue returns.
     */
    public SymbolsList symbolsList = new SymbolsList("Portfolio Symbols List");

    /**
     * Not written to the Parcel, and neither is samePos, so a Portfolio rebuilt from a Parcel has
     * no chart and a null samePos.
     */
    public Bitmap performanceChart=null;

    /**
     * Starts as an empty list, but it can become null through setPositions(null) or when a Parcel
     * carries the 0x00 marker.
     */
    private ArrayList<PortfolioPosition> positions = new ArrayList<PortfolioPosition>();

    public Portfolio() {
    }

    public void updateFrom(Portfolio portfolio) {

        // Only a portfolio with the same id is applied, so this.id must already be set. Positions,
        // symbolsList, fetched, performanceChart and samePos are left as they are; only the
        // figures, currency and name are copied.
        if(!id.equals(portfolio.id)) return;

        this.cashAccount = portfolio.cashAccount;
        this.totalBalance = portfolio.totalBalance;
        this.bookGainsLosses = portfolio.bookGainsLosses;
        this.currency = portfolio.currency;

        this.name = portfolio.name;
        this.percTotalBalance = portfolio.percTotalBalance;
        this.capital = portfolio.capital;
        this.realizedGainsLosses = portfolio.realizedGainsLosses;
        this.percBookGainsLosses = portfolio.percBookGainsLosses;
        this.totalAssets = portfolio.totalAssets;
        this.value = portfolio.value;

        this.fee = portfolio.fee;
        this.otherRevenuesExpenditures = portfolio.otherRevenuesExpenditures;

    }

    public void setPositions(ArrayList<PortfolioPosition> positions){
        // Keeps the caller's list object itself, so later changes the caller makes to that list
        // show up here.
        this.positions = positions;
    }

    public ArrayList<PortfolioPosition> getPositions(){
        return positions;
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();

        sb.append("Name:" + name + " Id:"+id+ " Currency:"+currency+" cashAccount:" + cashAccount.asFormatedString());

        // Each position's text is appended straight after the header, with no separator.
        for (PortfolioPosition portfolioPosition : positions) {
            sb.append( portfolioPosition.toString()  );
        }

        return sb.toString();
    }


    ///// Parcelable
    protected Portfolio(Parcel in) {
        // Every field must be read here in the same order writeToParcel writes it. A new field has
        // to be added at the same place in both methods, or every later read gets the wrong value.
        cashAccount = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        totalBalance = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        bookGainsLosses = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        currency = in.readString();
        name = in.readString();
        id = in.readString();
        fetched = in.readByte() != 0x00;
        // A marker byte separates null from a real list. 0x01 is followed by the list, and 0x00
        // means positions was null when written, so a null list comes back as null rather than as
        // an empty list.
        if (in.readByte() == 0x01) {
            positions = new ArrayList<PortfolioPosition>();
            in.readList(positions, PortfolioPosition.class.getClassLoader());
        } else {
            positions = null;
        }
        percTotalBalance = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        capital = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        realizedGainsLosses = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        percBookGainsLosses = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        totalAssets = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        value = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        fee = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        otherRevenuesExpenditures = (TTWSNumber) in.readValue(TTWSNumber.class.getClassLoader());
        symbolsList = (SymbolsList) in.readValue(SymbolsList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cashAccount);
        dest.writeValue(totalBalance);
        dest.writeValue(bookGainsLosses);
        dest.writeString(currency);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeByte((byte) (fetched ? 0x01 : 0x00));
        if (positions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(positions);
        }
        dest.writeValue(percTotalBalance);
        dest.writeValue(capital);
        dest.writeValue(realizedGainsLosses);
        dest.writeValue(percBookGainsLosses);
        dest.writeValue(totalAssets);
        dest.writeValue(value);
        dest.writeValue(fee);
        dest.writeValue(otherRevenuesExpenditures);
        dest.writeValue(symbolsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public static final Parcelable.Creator<Portfolio> CREATOR = new Parcelable.Creator<Portfolio>() {
        @Override
        public Portfolio createFromParcel(Parcel in) {
            return new Portfolio(in);
        }

        @Override
        public Portfolio[] newArray(int size) {
            return new Portfolio[size];
        }
    };


    /**
     * Builds an array of quoted symbol ids in position order, with commas only between entries.
     * For example, ids 12 and 34 plus one position without a symbol give ["12","34","n/a"], and an
     * empty list gives [].
     */
    public String getPositionsJSONSymbolsId(){

        StringBuffer sb = new StringBuffer();

        sb.append("[");

        for (int i=0; i<positions.size();i++) {
            if(i>0){
                sb.append(",");
            }
            PortfolioPosition position = positions.get(i);
            sb.append("\"");
            try {
                if(position.symbol!= null){
                    sb.append(position.symbol.id);
                }else{
                    sb.append("n/a");
                }

            } catch (Exception e) {
                TTHandledException.action(getClass().getName() + " getPositionsJSONSymbolsId", e);
                sb.append("n/a");
            }
            sb.append("\"");

        }

        sb.append("]");


        return sb.toString();
    }


}
