/*
 * Holds a limit record as string fields plus one float value, tied to a Symbol whose quote
 * decimals control how that value is parsed from user input and how it is shown. The value has two
 * entry paths: plain number text through Float.valueOf, or user text through
 * Formaters.parseStandardNumber. The whole object, symbol included, can travel in a Parcel, and
 * writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

public class Limit implements Parcelable
{
	public String nfID = "";
	public String nfNotifyID = "";
	public String nfType = "";
	public String nfTypeExt = "";
	public float  nfValueFloat = 0;
	public String nfDestination = "";
	public String nfStatus = "";
	public String nfRealTime = "";
	public String nfAutoInactivate = "";
	public String id = "";	
	public String languageID = "";
	public String comment = "";
	
	public String createValueLower = "";
	public String createValueUpper = "";
	
	public Symbol symbol;
	
	public void setNfValueByTTWS(String val)
	{
		// Float.valueOf accepts only plain number text such as "12.5" and throws uncaught on
		// anything it cannot parse.
		nfValueFloat = Float.valueOf(val);
	}
	
	public void setNfValueByUserInput(String val)
	{
		// symbol and symbol.quote must be set, or a NullPointerException escapes; the parse uses
		// the quote's decimal count.
		nfValueFloat = com.sollaro.android.util.Formaters.parseStandardNumber(val, symbol.quote.decimals);
	}
	
	public String getNfValueAsFloat()
	{
		// Uses Java's float text, so 12.5f gives "12.5" whatever the symbol's decimals are.
		return "" + nfValueFloat;
	}
	
	public String getNfValue()
	{
		// Any failure, including a missing symbol, is logged and yields "", so toString still
		// works on a Limit built with the no-arg constructor.
		try
		{
			return com.sollaro.android.util.Formaters.formatToStandardNumber(nfValueFloat, symbol.quote.decimals);
		}
		catch (Exception e)
		{
			TTHandledException.action( getClass().getName() + " getNfValue", e );
		}
		
		return "";
	}
	
	public String toString()
	{
		return "limit: " + nfID + " " + nfNotifyID + " " + nfType + " " + nfTypeExt + " " + getNfValue() + " " + nfDestination + " " + nfStatus + " " + nfRealTime +" " + nfAutoInactivate +" " + id + " " + languageID + " " + comment; 
	}
	
    @Override
    public int describeContents()
    {
        return 0;
    }
    
	@Override
    public void writeToParcel(Parcel dest, int flags)
    {
		dest.writeString(nfID);
		dest.writeString(nfNotifyID);
		dest.writeString(nfType);
		dest.writeString(nfTypeExt);
		dest.writeFloat(nfValueFloat);
		dest.writeString(nfDestination);
		dest.writeString(nfStatus);
		dest.writeString(nfRealTime);
		dest.writeString(nfAutoInactivate);
		dest.writeString(id);
		dest.writeString(languageID);
		dest.writeString(comment);
		dest.writeString(createValueLower);
		dest.writeString(createValueUpper);
		
		// writeValue records the value's type with it, so a null symbol is allowed and reads back
		// as null.
		dest.writeValue(symbol);
    }
	
	/**
	 * Reads in exactly the order writeToParcel writes, with the float between nfTypeExt and
	 * nfDestination; Symbol's class loader lets readValue recreate the symbol.
	 */
	protected Limit(Parcel in)
	{
		nfID = in.readString();
		nfNotifyID = in.readString();
		nfType = in.readString();
		nfTypeExt = in.readString();
		nfValueFloat = in.readFloat();
		nfDestination = in.readString();
		nfStatus = in.readString();
		nfRealTime = in.readString();
		nfAutoInactivate = in.readString();
		id = in.readString();	
		languageID = in.readString();
		comment = in.readString();
		
		createValueLower = in.readString();
		createValueUpper = in.readString();
		
		symbol = (Symbol) in.readValue(Symbol.class.getClassLoader());
	}
  
	/**
	 * Leaves symbol null; set it before calling setNfValueByUserInput.
	 */
	public Limit()
	{}
	
    public static final Parcelable.Creator<Limit> CREATOR = new Parcelable.Creator<Limit>() {
        @Override
        public Limit createFromParcel(Parcel in)
        {
            return new Limit(in);
        }
  
        @Override
        public Limit[] newArray(int size)
        {
            return new Limit[size];
        }
    };
}
