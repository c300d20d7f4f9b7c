package com.sollaro.android.charting.chartengine.data;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tick implements Chartable{
	private double _value;
	private Date _date;
	private double _volume;
	private String _tickType = null;
	private String _symbolName;
	
	/**
	 * Constructor for a tick object
	 * @param dateStr the date to use
	 * @param value the value
	 * @param volume the volume
	 */
	public Tick(String dateStr, double value, double volume){
		 // Unlike the other constructors, the date here comes from a string and the tick type is
		 // always set to LAST.
		 _date = initialDateFormatter.parse(dateStr, new ParsePosition(0));
		 
		_value = value;;
		
		// Volume is never stored negative; for example, -5 becomes 0.
		if(volume<0)
			volume = 0;
		
		_volume = volume;
		_tickType = "LAST";
	}
	
	/**
	 * Constructor for a tick object
	 * @param symbolName the symbol name
	 * @param date the date to use of type {@link Date}
	 * @param value the value
	 * @param volume the volume
	 */
	public Tick(String symbolName, Date date, double value, double volume){
		// This constructor leaves _tickType null, so isBid, isAsk and isLast throw on trim() for
		// its ticks unless a type is set afterwards.
		_symbolName = symbolName;
		
		_date = date;
		 
		_value = value;;
		
		if(volume<0)
			volume = 0;
		
		_volume = volume;
	}
	
	/**
	 * Constructor for a tick object
	 * @param symbolName the symbol name
	 * @param date the date to use of type {@link Date}
	 * @param value the value
	 * @param volume the volume
	 * @param tickType the tick type, one of BID, ASK and LAST
	 */
	public Tick(String symbolName, Date date, double value, double volume, String tickType){
		// The delegated constructor runs first, so the volume clamp still applies before the given
		// type replaces the null it leaves.
		this(symbolName, date, value, volume);
		_tickType = tickType;
	}
	
	/**
	 * Constructor for a tick object
	 * @param date the date to use of type {@link Date}
	 * @param value the value
	 */
	public Tick(Date date, double value){
		_date = date;
		_value = value;
		_volume = 0.0;
		_tickType = "LAST";
	}
	
	/**
	 * Returns the type of the tick
	 * @return the type of the tick
	 */
	
	public String getType(){
		return _tickType;
	}
	
	/**
	 * Returns the symbol name of the tick.
	 * @return the symbol name
	 */
	public String getSymbolName(){
		return _symbolName;
	}
	
	/**
	 * Returns the value of this tick of the specified kind of value.
	 * Kind 4 returns the volume, every other kind returns the value.
	 * @param kindOfValue the kind of the value to return
	 */
	public double getValue(int kindOfValue){
		if(kindOfValue==VOLUME){
			return _volume;
		}else{
			return _value;
		}
	}
	
	/**
	 * Returns the value of this bar
	 * @return the value of type double
	 */
	public double getValue(){
		return _value;
	}

	/**
	 * Returns the date of the tick
	 * @return the date
	 */
	public Date getDate(){
		return _date;
	}
	
	/**
	 * Returns the movement of the tick
	 * @return the movement of this tick, always "Equal"
	 */
	public String getMovement(){
		return "Equal";
	}
	
	/**
	 * Returns a string representation of the tick.
	 * @return a string representation of the tick.
	 */
	public String toString(){
		// A tick built without a symbol name prints "null" as its first field.
		return new StringBuffer(50).append(_symbolName).append(", ").append(dateFormatter.format(getDate())).append(", ").append(numberFormatter.format(_value)).toString();
	}
	
	/**
	 * Returns true if this tick is of type BID.
	 * @return true if this tick is of type BID.
	 */
	public boolean isBid(){
		return _tickType.trim().equalsIgnoreCase("BID");
	}
	
	/**
	 * Returns true if this tick is of type ASK.
	 * @return true if this tick is of type ASK.
	 */
	public boolean isAsk(){
		return _tickType.trim().equalsIgnoreCase("ASK");
	}
	
	/**
	 * Returns true if this tick is of type LAST.
	 * @return true if this tick is of type LAST.
	 */
	public boolean isLast(){
		return _tickType.trim().equalsIgnoreCase("LAST");
	}
	
	/**
	 * Creates a new tick from these parameters and returns it
	 * @param symbolName the symbol name for the tick
	 * @param date the date part in format yyyy-MM-dd
	 * @param time the time part in format HH:mm:ss
	 * @param value the value for the new tick
	 * @param volume the volume for tick
	 * @return the new tick
	 * @throws IOException gets thrown if an error occurs
	 * @throws ParseException gets thrown if an parse error occurs
	 * @throws NumberFormatException gets thrown if an parse/format error occurs
	 */
	public static synchronized Tick createTickFrom(String symbolName, String date, String time, String value, String volume) throws IOException, ParseException, NumberFormatException {
		// Non-numeric text throws NumberFormatException here, before any date parsing is tried.
		double dValue = new Double(value).doubleValue();
		double dVolume = new Double(volume).doubleValue();
		
		// Date and time are joined with no separator, so the pattern has none either: "yyyy-MM-dd"
		// followed directly by "HH:mm:ss".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");

		Date creationTime;

		// If date plus time does not parse, including when time is null, the tick falls back to
		// noon of that day. If the date itself is bad, the second parse throws ParseException to
		// the caller.
		try {
			creationTime = format.parse(date + time);  
		} catch (Exception e) {
			creationTime = format.parse(date + "12:00:00");
		}
		
		return new Tick(symbolName, creationTime, dValue, dVolume, "LAST");
	}	
	
	/**
	 * This is a shallow copy, so the clone shares the same Date instance.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
	public void setDate(Date date) {
		_date = date;
	}

	/**
	 * Only the value is scaled; the volume is left unchanged.
	 */
	public void normalizeValues(double factor) {
		_value = _value * factor;
	}

	public String toShortDataString() {
		return "["+debugFormater.format(_date)+" "+numberFormatter.format(_value)+"]";
	}
	
	public void calculateValue(double factor, int indexOfValue) {
	}
	public Date getNotConvertedDate() {
		return null;
	}
	public boolean isFalling() {
		return false;
	}
	public boolean isRising() {
		return false;
	}
	public void keepNotConvertedDate() {
	}
	public boolean shouldBeDisplayed() {
		return true;
	}
}
