/*
 * One ticker entry: an identifier, a display ticker, the change and last price, and a sign state.
 * When toString renders the entry as HTML font markup, the sign state picks the colour of the
 * change. The constructor either parses and formats raw numbers or stores already formatted
 * strings.
 */
package com.sollaro.android.ticker.footerticker.stockticker;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

public class StockTickerSymbol {
	public String tts;
	public String ticker="";
	private String change="";
	private String last="";
	public String listItemNumber = "";
	private boolean positive=false;
	private boolean negative=false;
	
	/**
	 * An entry counts as empty when the ticker is unset, whatever tts holds.
	 */
	public boolean isEmpty(){
		if (ticker.equals(""))
			return true;
		else
			return false;
	}
	
	public StockTickerSymbol(String ttsMarketVendorPair, String changeArg, String lastArg, boolean parseChange){
		tts=ttsMarketVendorPair;
		// In the parse branch, positive means a numeric value above zero and negative means a
		// leading '-'. So "0" is neither and renders white, and an unparsable value is logged and
		// left not positive.
		if (parseChange==true){
			try{
				positive=(Float.valueOf(changeArg)>0)? true : false;
			}
			catch(Exception e){
				TTHandledException.action(getClass().getName()+"StockTickerSymbol init", e);
				positive=false;
			}
			negative=(changeArg.startsWith("-"))? true : false;
			change = Formaters.parseAndFormatNumberAddPercent(changeArg,2);
			
			//add + in front of percent change if it is positive
			change=(positive==true)?"+"+change:change;
			last=Formaters.parseAndFormatDoubleNumber(lastArg, 2);
		}
		else{
			// In the preformatted branch, the sign comes only from a leading '-', so "0.00%"
			// counts as positive.
			positive=(changeArg.startsWith("-"))? false : true;
			negative=!positive;
			change=changeArg;
			last=lastArg;
		}
	}
	
	public void setFormattedChange(String formattedChange){
		change=formattedChange;
	}
	
	public String getChange(){
		return change;
	}
	
	public void setFormattedLast(String formattedLast){
		last=formattedLast;
	}
	
	public String getLast(){
		return last;
	}
	
	public String toDebugString(){
		return tts+" "+ticker+" "+change+" "+last;
	}
	
	@Override
	public String toString(){
		// An entry with an empty tts renders as nothing.
		if (tts.equals("")) return "";
		
		StringBuffer sb = new StringBuffer();

		// The ticker appears in a fixed colour, the change in green, red or white by sign, and the
		// last price in white, each followed by a non-breaking space.
		sb.append("<font color=#489ed7>");
		sb.append(ticker);
		sb.append("&nbsp;");
		if(positive){
			sb.append("<font color=#66cc66>");
		}
		else if(negative){
			sb.append("<font color=#ff3333>");
		}
		else{
			sb.append("<font color=#ffffff>");
		}
		
		sb.append(change);
		sb.append("&nbsp;");
		sb.append("<font color=#ffffff>");
		sb.append(last);
		sb.append("&nbsp;");
		return sb.toString();
	}
}
