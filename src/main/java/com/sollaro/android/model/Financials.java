/*
 * Holds a stock's key figures as display strings, with "-" meaning no value, and formats them when
 * they are set or read. The company ratio setters mostly store raw text that the getters parse and
 * format on every read, while the TTM setters parse, format and store at set time, so their
 * getters mostly return stored text. Parse failures are passed to TTHandledException.action and
 * not thrown, but most setters call equals or trim on the argument outside the try, so a null
 * argument throws. Only four company strings and decimals go through a Parcel, in a fixed order
 * shared by writeToParcel and the Parcel constructor.
 */
package com.sollaro.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.R;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

public class Financials implements Parcelable
{
    /**
     * Decimal places used only by getPriceBookValueRatio; every other numeric field here is
     * formatted to 2 places.
     */
    public int decimals;

    private String priceEarningsRatioCompany = "-";
    private String priceBookValueRatio       = "-";
    private String dividendYield = "-";
    private String marketCapTotal= "-";
    /**
     * Market cap after an extra division by 100; only setMarketCapTotal(Context, String) fills it.
     */
    private String marketCapTotalDevidedBy100= "-";
    public String marketCapFullValue = "-";
    
	public Financials() 
	{
		this(2);		
	}
	public Financials(int decimals) 
	{
		super();
		// fixedDecimals is final, so it must be assigned on every constructor path; both
		// constructors that assign it set 2.
		this.fixedDecimals = 2;
		this.decimals = decimals;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes (four strings, then the int); changing one
	 * side alone shifts every later value. Fields not read here, such as the TTM figures and
	 * marketCapTotalDevidedBy100, keep their "-" initializers.
	 */
	protected Financials(Parcel in)
	{
		decimals = 2;
		fixedDecimals = 2;
		
        
        priceEarningsRatioCompany = in.readString();
        priceBookValueRatio       = in.readString();
        dividendYield             = in.readString();
        marketCapTotal            = in.readString();
        
        decimals                  = in.readInt();
    }
	
	/**
	 * Tests only the P/E TTM value, so other TTM figures set on their own do not count; "" is
	 * rejected as well as "-".
	 */
	public boolean hasEdgarFnancials()
	{
		return (!this.priceEarningRatioTTM.equals("-") && !this.priceEarningRatioTTM.equals(""));
	}
	
	
    public String getPriceEarningsRatioCompany()
    { 
    	// The stored text is parsed again on every call and formatted to a fixed 2 places, so
    	// "15.456" reads back as a 2-decimal string; text that Float.parseFloat rejects is logged
    	// and returned unchanged.
    	try
    	{
    		if ("-".equals(priceEarningsRatioCompany))
    			return priceEarningsRatioCompany;
    		
    		return Formaters.formatToStandardNumber(Float.parseFloat(priceEarningsRatioCompany), 2);
    	}
    	catch (Exception e)
    	{
    		TTHandledException.action(getClass().getName()+" getPriceEarningsRatioCompany", e);    		
    	}
    	
    	return priceEarningsRatioCompany; 
    }
    /**
     * Stores pe as given in both branches, so formatting happens only in the getter; pe must not
     * be null because equals runs outside the try.
     */
    public void setPriceEarningsRatioCompany(String pe){ 
    	
    	if (pe.equals("-"))
		{
			priceEarningsRatioCompany = pe;
			return;
		}
    	
    	try
    	{
    		priceEarningsRatioCompany = pe;
    		
    		
    	}
    	catch (Exception e)
    	{
    		TTHandledException.action(getClass().getName()+" setPriceEarningsRatioCompany", e);    		
    	}  	
    }
    
    public String getPriceBookValueRatio(){ 
    	
    	try
    	{
    		if ("-".equals(priceBookValueRatio))
    			return priceBookValueRatio;
    		
    		// Unlike the P/E getter, this uses the per-instance decimals, so an object built with
    		// Financials(4) shows 4 places.
    		return Formaters.formatToStandardNumber(Float.parseFloat(priceBookValueRatio), decimals);
    	}
    	catch (Exception e)
    	{
    		TTHandledException.action(getClass().getName()+" getPriceBookValueRatio", e);    		
    	}
    	
    	return priceBookValueRatio; 
    	
    }
    
    public void setPriceBookValueRatio(String pb){ 
    	if (pb.equals("-"))
		{
			priceBookValueRatio = pb;
			return;
		}
    	
    	try
    	{
    		priceBookValueRatio = pb;
    	}
    	catch (Exception e)
    	{
    		TTHandledException.action(getClass().getName()+" setPriceBookValueRatio", e);    		
    	}
    }
    
    /**
     * Stores the text without any checks; getPriceBookValueRatio still tries to parse it and, if
     * Float.parseFloat rejects it, logs and returns it as stored.
     */
    public void setPriceBookValueRatioFormatted(String pb){ 
    	
    
    	priceBookValueRatio = pb;
    	
    }
   
   
    
    /**
     * "-", "" and any text ending in "%" are returned as stored. Other number text is formatted to
     * 2 places and written back into the field, so reading changes state, and toString reads
     * through here too. On failure this returns "-" instead of the raw text.
     */
    public String getDividendYield(){
    	try
    	{
    		if (dividendYield.equals("-"))
    			return dividendYield;
    		
    		if (dividendYield.equals(""))
    			return dividendYield;
    		
    		if (dividendYield.endsWith("%"))
    			return dividendYield;
    		
    		dividendYield = Formaters.formatToStandardNumber(Float.parseFloat(dividendYield),2);
    		
    		return dividendYield;
    	}
    	catch (Exception e)
    	{
    		TTHandledException.action(getClass().getName()+" getDividendYield", e);    		
    	}
    	return "-";
    }
    public void setDividendYield(String dy){ 
    	if (dy.equals("-"))
		{
    		dividendYield = dy;
			return;
		}
    	
    	try
    	{
    		
    		
    		// The input is a percentage number and is divided by 100 first, so "3.5" becomes
    		// formatToPercent(0.035f); a non-number leaves the previous value in place.
    		dividendYield = Formaters.formatToPercent( Float.parseFloat(dy) / (float)100);
    		
    		
    	}
    	catch (Exception e)
    	{
    		TTHandledException.action(getClass().getName()+" setDividendYield", e);    		
    	}  
    	
    }
    
    public String getMarketCapTotal(){ return marketCapTotal; }
    public String getMarketCapTotalDevidedBy100(){ return marketCapTotalDevidedBy100; }
    
    /**
     * Converts a raw count to millions, or to billions above 1000 million, with 2 decimals and the
     * localized suffix from resources. Example: "2500000000" gives 2500 million, which is over
     * 1000, so 2.5 with the billion suffix; the second field takes 2500000000 / 100 / 1000000 = 25
     * and stays in millions. Exactly 1000 million keeps the million suffix because the test is
     * strict.
     */
    public void setMarketCapTotal(Context c, String mct){ 
    	
    	// compareToIgnoreCase returns 0 here only for "-" itself; both fields then hold "-".
    	if (mct.compareToIgnoreCase("-") == 0)
		{
			marketCapTotal = mct;
			marketCapTotalDevidedBy100 = mct; 
			return;
		}
    	
    	try
    	{
    	
	    	// A float keeps about seven significant digits, so large counts are rounded before
	    	// scaling; a non-number throws here, before either field is assigned, so both keep
	    	// their old values.
	    	float val = Float.parseFloat(mct);
	    	String unit = c.getString(R.string.tt_million_suffix);
	    	
	    	val = val / 1000000f;
	    	
	    	if (val > 1000)
	    	{
	    		val = val / 1000;
	    		unit = c.getString(R.string.tt_billion_suffix);
	    	}
	    	
	    	marketCapTotal = Formaters.formatToStandardNumber(val, 2) + " " + unit;
	    	
	    	// unit is reset because the first pass may have switched it to the billion suffix.
	    	unit = c.getString(R.string.tt_million_suffix);
    	
	    	val = (Float.parseFloat(mct) / 100f) / 1000000f;
	    	
	    	if (val > 1000)
	    	{
	    		val = val / 1000;
	    		unit = c.getString(R.string.tt_billion_suffix);
	    	}
	    	
	    	marketCapTotalDevidedBy100 = Formaters.formatToStandardNumber(val, 2) + " " + unit;
	    	
	    	
    	}
    	catch (Exception e)
    	{
    		TTHandledException.action(getClass().getName()+" setMarketCapTotal", e);    		
    	}   
    	
    }
    
    /**
     * Stores the raw text with no scaling or suffix and leaves marketCapTotalDevidedBy100
     * unchanged.
     */
    public void setMarketCapTotal(String mct){ 
    	
    	
    	
    		marketCapTotal = mct;    		
    	
    	
    }
    
    /**
     * Goes through the getters, so it formats the values and may rewrite dividendYield the way
     * getDividendYield does.
     */
    public String toString()
    {
    	return "Financials - mc: " + getMarketCapTotal() + ", dy: " + getDividendYield() + ", pe: " + getPriceEarningsRatioCompany() + ", pb: " + getPriceBookValueRatio();
    }
    
    
    /**
     * True if any of the twelve company and TTM fields differs from "-", so an "" value counts as
     * data; marketCapFullValue and the divided-by-100 value are not checked.
     */
    public boolean hasData()
    {
    	if ( (!priceEarningsRatioCompany.equals("-")) || (!priceBookValueRatio.equals("-")) || (!dividendYield.equals("-")) || (!marketCapTotal.equals("-")) ||
    			(!dividendYieldTTM.equals("-")) || (!priceEarningRatioTTM.equals("-")) || (!priceCacheFlowRatioTTM.equals("-")) ||
    			(!priceRevenuesRatioTTM.equals("-")) || (!priceBookValueRatioMRQ.equals("-")) || (!epsBasicTTM.equals("-")) ||
    			(!netMarginTTM.equals("-")) || (!ebitMarginTTM.equals("-")) )
    		return true;
    	else
    		return false;
    	
    }
    
    
    /**
     * Set to 2 by both assigning constructors; only the P/E TTM setter reads it.
     */
    private final int fixedDecimals;
    
    //EDGAR financials

    private String dividendYieldTTM       = "-";
    private String priceEarningRatioTTM   = "-";
    private String priceCacheFlowRatioTTM = "-";
    private String priceRevenuesRatioTTM  = "-";
    private String priceBookValueRatioMRQ = "-";
    private String epsBasicTTM            = "-";
    private String netMarginTTM           = "-";
    private String ebitMarginTTM          = "-";
    
    /**
     * Like every TTM setter, blank or whitespace-only input returns early and keeps the previous
     * value, "-" clears it, and a number is formatted now; a parse failure is logged and also
     * keeps the previous value. Here the number is a percentage, so "2" is stored as
     * formatToPercent(0.02f).
     */
    public void setDividendYieldTTM(String val)
    {
    	if (val.trim().equals(""))
    		return; 	
    		
    	if (val.equals("-"))
		{
    		dividendYieldTTM = val;
			return;
		}
    	
    	try
    	{    		
    		dividendYieldTTM = Formaters.formatToPercent( Float.parseFloat(val) / (float)100);   		
    	}
    	catch (Exception e) 
    	{
    		 TTHandledException.action(getClass().getName()+" setDividendYieldTTM", e);
		}    
    }
    
    /**
     * Falls back to the company dividendYield field when no TTM value is set, reading the field
     * directly so nothing is reformatted. A value ending in "%" is returned as stored; other text
     * is formatted to 2 places on each read but not written back.
     */
    public String getDividendYieldTTM()
    {
    	if (dividendYieldTTM.equals("-"))
    		return dividendYield;
		
		if (dividendYieldTTM.equals(""))
			return dividendYield;
		
		if (dividendYieldTTM.endsWith("%"))
			return dividendYieldTTM;
		
    	try
    	{
    		
    		if ("-".equals(dividendYieldTTM))
        		return dividendYieldTTM;
        		
    		return Formaters.formatToStandardNumber(Float.parseFloat(dividendYieldTTM),2);
    	}
    	catch (Exception e)
    	{
    		TTHandledException.action(getClass().getName()+" getDividendYieldTTM", e);    		
    	}
    	return dividendYieldTTM;
    }
    
    public void setPriceEarningRatioTTM(String val)
    {    	
    	if (val.trim().equals(""))
    		return;
    	
    	if (val.equals("-"))
		{
			priceEarningRatioTTM = val;
			return;
		}
    	
    	try
    	{    		
    		priceEarningRatioTTM = Formaters.formatToStandardNumber(Float.parseFloat(val), fixedDecimals);    		
    	}
    	catch (Exception e) 
    	{
    		 TTHandledException.action(getClass().getName()+" setPriceEarningRatioTTM", e);
		}         
    }
    
    /**
     * A stored value longer than one character that starts with "-", such as a negative ratio
     * "-3.20", is shown as "-"; a lone "-" passes through unchanged.
     */
    public String getPriceEarningRatioTTM()
    {
    	String s = priceEarningRatioTTM;
    	
    	if (s.length() > 1)
    	{
    		if (s.startsWith("-"))
    			return "-";
    		else
    			return s;
    	}
    	else
    		return s;
    }
    
    
    public void setPriceCacheFlowRatioTTM(String val)
    {    	
    	if (val.trim().equals(""))
    		return;
    	
    	if (val.equals("-"))
		{
			priceCacheFlowRatioTTM = val;
			return;
		}
    	
    	try
    	{    		
    		priceCacheFlowRatioTTM = Formaters.formatToStandardNumber(Float.parseFloat(val), 2);    		
    	}
    	catch (Exception e) 
    	{
    		 TTHandledException.action(getClass().getName()+" setPriceCacheFlowRatioTTM", e);
		}         
    }
    
    public String getPriceCacheFlowRatioTTM()
    {
    	return priceCacheFlowRatioTTM;
    }
    
    
    public void setPriceRevenuesRatioTTM(String val)
    {    	
    	if (val.trim().equals(""))
    		return;
    	
    	if (val.equals("-"))
		{
			priceRevenuesRatioTTM = val;
			return;
		}
    	
    	try
    	{    		
    		priceRevenuesRatioTTM = Formaters.formatToStandardNumber(Float.parseFloat(val), 2);    		
    	}
    	catch (Exception e) 
    	{
    		 TTHandledException.action(getClass().getName()+" setPriceRevenuesRatioTTM", e);
		}         
    }
    
    public String getPriceRevenuesRatioTTM()
    {
    	return priceRevenuesRatioTTM;
    }
    
    
    public void setPriceBookValueRatioMRQ(String val)
    {    	
    	if (val.trim().equals(""))
    		return;
    	
    	if (val.equals("-"))
		{
			priceBookValueRatioMRQ = val;
			return;
		}
    	
    	try
    	{    		
    		priceBookValueRatioMRQ = Formaters.formatToStandardNumber(Float.parseFloat(val), 2);    		
    	}
    	catch (Exception e) 
    	{
    		 TTHandledException.action(getClass().getName()+" setPriceBookValueRatioMRQ", e);
		}         
    }
    
    public String getPriceBookValueRatioMRQ()
    {
    	return priceBookValueRatioMRQ;
    }
    
    
    public void setEpsBasicTTM(String val)
    {    	
    	if (val.trim().equals(""))
    		return;
    	
    	if (val.equals("-"))
		{
			epsBasicTTM = val;
			return;
		}
    	
    	try
    	{    		
    		epsBasicTTM = Formaters.formatToStandardNumber(Float.parseFloat(val), 2);    		
    	}
    	catch (Exception e) 
    	{
    		 TTHandledException.action(getClass().getName()+" setEpsBasicTTM", e);
		}         
    }
    
    public String getEPSTTM()
    {
    	return epsBasicTTM;
    }
    
    public void setNetMarginTTM(String val)
    {    	
    	if (val.trim().equals(""))
    		return;
    	
    	if (val.equals("-"))
		{
			netMarginTTM = val;
			return;
		}
    	
    	try
    	{    		
    		// Margins arrive as percentages, so "12.5" becomes formatToPercent(0.125f).
    		netMarginTTM = Formaters.formatToPercent( Float.parseFloat(val) / (float)100);   		
    	}
    	catch (Exception e) 
    	{
    		 TTHandledException.action(getClass().getName()+" setNetMarginTTM", e);
		}         
    }
    
    public String getNetMarginTTM()
    {
    	return netMarginTTM;
    }
    
    
    public void setEbitMarginTTM(String val)
    {    	
    	if (val.trim().equals(""))
    		return;
    	if (val.equals("-"))
		{
			ebitMarginTTM = val;
			return;
		}
    	
    	try
    	{    		
    		ebitMarginTTM = Formaters.formatToPercent( Float.parseFloat(val) / (float)100);    		
    	}
    	catch (Exception e) 
    	{
    		 TTHandledException.action(getClass().getName()+" setEbitMarginTTM", e);
		}         
    }
    
    public String getEbitMarginTTM()
    {
    	return ebitMarginTTM;
    }
    
    /**
     * Lists the raw stored TTM fields, bypassing the fallback in getDividendYieldTTM and the sign
     * rule in getPriceEarningRatioTTM.
     */
    public String showEDGAR()
    {
    	return " dividendYieldTTM=" + this.dividendYieldTTM + 
		" priceEarningRatioTTM=" + this.priceEarningRatioTTM  + 
	 	" priceCacheFlowRatioTTM=" + this.priceCacheFlowRatioTTM  + 
	 	" priceRevenuesRatioTTM=" + this.priceRevenuesRatioTTM  + 
	 	" priceBookValueRatioMRQ=" + this.priceBookValueRatioMRQ  + 
	 	" epsBasicTTM=" + this.epsBasicTTM  + 
	 	" netMarginTTM=" + this.netMarginTTM  + 
	 	" ebitMarginTTM=" + this.ebitMarginTTM;
    }
    
    
    
    
    public static final Creator<Financials> CREATOR = new Creator<Financials>() {
        @Override
        public Financials createFromParcel(Parcel in)
        {
            return new Financials(in);
        }
  
        @Override
        public Financials[] newArray(int size)
        {
            return new Financials[size];
        }
    };
  
    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }
  
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the Parcel constructor: four company strings, then decimals.
        dest.writeString(priceEarningsRatioCompany);
        dest.writeString(priceBookValueRatio);
        dest.writeString(dividendYield);
        dest.writeString(marketCapTotal);
        dest.writeInt(decimals);
    }
}
