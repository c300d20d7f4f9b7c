/*
 * Keeps bid and ask entries as two lists of StringPair, and the two sides may differ in length.
 * getSize returns the longer side's count, and getBid and getAsk return null past the end of a
 * side, so callers can walk rows 0 to getSize()-1 across both lists. The constructor and the
 * Parcel constructor always create both lists, but the setters can replace them with null. Each
 * list is parceled behind a presence byte, in a fixed order shared by writeToParcel and the Parcel
 * constructor.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.ArrayList;

public class MarketDepth implements Parcelable
{
    private ArrayList<StringPair> bids;
    private ArrayList<StringPair> asks;

    public int decimals = 2;

    public MarketDepth(int numDecimals)
    {
        this.bids = new ArrayList<StringPair>();
        this.asks = new ArrayList<StringPair>();

        decimals = numDecimals;
    }

    /**
     * Appends through getBids, so after setBids(null) this throws NullPointerException.
     */
    public void addBid(final StringPair bid)
    {
    	getBids().add(bid);
    }

    public void addAsk(final StringPair ask)
    {
    	getAsks().add(ask);
    }

    public String toString()
    {
        String text = "Bids: \n";

        // StringPair is used here as a Pair<String,String>, and each line prints first, then
        // second.
        for (Pair<String,String> b : getBids())
            text += b.first + " - " + b.second + "\n";

        text += "Asks: \n";

        for (Pair<String,String> a : getAsks())
            text += a.first + " - " + a.second + "\n";

        return text;
    }
    
    /**
     * Only the upper bound is checked, so a negative i still throws from ArrayList.get; with 3
     * bids, getBid(3) returns null.
     */
    public StringPair getBid(int i)
    {
    	if (i>=this.bids.size())
    		return null;
    	
    	return getBids().get(i);
    }
    
    public StringPair getAsk(int i)
    {
    	if (i>=this.asks.size())
    		return null;
    	
    	return getAsks().get(i);
    }
    
    
    /**
     * Example: 5 asks and 3 bids give 5, and rows 3 and 4 then have a null bid.
     */
    public int getSize()
    {
    	if (getAsks().size() > getBids().size())
    		return getAsks().size(); 
    	else
    		return getBids().size();
    }
    
    public ArrayList<StringPair> getBids() {
		return bids;
	}
	public void setBids(ArrayList<StringPair> bids) {
		this.bids = bids;
	}
	public ArrayList<StringPair> getAsks() {
		return asks;
	}
	public void setAsks(ArrayList<StringPair> asks) {
		this.asks = asks;
	}
	
	/**
	 * Mirrors writeToParcel: decimals, then for each side a flag byte followed by the list only
	 * when the flag is 1. A side written as null comes back as an empty list, not null.
	 */
	protected MarketDepth(Parcel in)
    {
		decimals = in.readInt();
		this.bids = new ArrayList<StringPair>();
        if (in.readByte() == 1) {        
        	in.readList(this.bids, String.class.getClassLoader());
        }
        
        this.asks = new ArrayList<StringPair>();
        if (in.readByte() == 1) {        
        	in.readList(this.asks, String.class.getClassLoader());
        }

    }
	
	public static final Parcelable.Creator<MarketDepth> CREATOR = new Parcelable.Creator<MarketDepth>()
	{
        public MarketDepth createFromParcel(Parcel in)
        {
            return new MarketDepth(in);
        }
  
        public MarketDepth[] newArray(int size)
        {
            return new MarketDepth[size];
        }
    };

   

    @Override
    public int describeContents()
    {
        return 0;
    }
  
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    	dest.writeInt(decimals);
    	// Flag 0 marks a null list, and nothing else is written for that side.
    	if (bids == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));        
            dest.writeList(bids);
        }
    	
    	if (asks == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));        
            dest.writeList(asks);
        }
    	
    }
}
