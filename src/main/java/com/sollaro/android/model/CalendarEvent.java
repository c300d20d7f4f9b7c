/*
 * Models one economic calendar event. Setters normalise incoming text and the ISO date, and
 * getters format the previous, consensus and actual figures with their units. Events sort by date,
 * then by id, and toDataString flattens the raw stored values into one semicolon-separated line.
 */
package com.sollaro.android.model;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.util.Date;

public class CalendarEvent implements Comparable{
    public String timeString;
    public String dateString;
    public String country;
    public String countryId;
    public String name;
    public String volatility;
    public String id;
    public String description;
    public String ttsSymbol;


    /**
     * Shared unit: "%" switches the value getters to percent formatting, and any other text is put
     * in front of the number.
     */
    public String unit = "";


    /**
     * Per-value suffix units shown after the number; "B" is displayed as "Bn".
     */
    public String previousUnit = "";
    public String consensusUnit = "";
    public String actualUnit = "";

    /**
     * A missing figure is stored as "-", which the getters return unformatted.
     */
    private String previousValue = "-";
    private String consensusValue = "-";
    private String actualValue = "-";
    private Date dateTime;

    public CalendarEvent() {
        description = "n/a";
    }

    public void setCountry(String country) {
        // Only this exact long name is shortened; any other name is stored unchanged.
        if (country.equals("United States of America")) {
            this.country = "USA";
        } else {
            this.country = country;
        }
    }

    public void setDateTime(String dateTime) {
        // Parses once and derives both display strings from the result. If parsing throws, the
        // error is logged and all three fields keep their earlier values, which are null for a new
        // event.
        try {
            this.dateTime = Formaters.parseISODateTimeString(dateTime);
            timeString = Formaters.formatToShortTimeString(this.dateTime);
            dateString = Formaters.formatToVeryLongDateString(this.dateTime);
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " setDateTime", e);
        }
    }

    public Date getDate() { return dateTime; }

    public void setPreviousValue(String value) {
        // Both null and empty become the "-" placeholder.
        if (value != null) {
            this.previousValue = value.equals("") ? "-" : value;
        } else {
            this.previousValue = "-";
        }
    }

    public String getTimeDateForDetails() {
        return this.timeString + ", " + this.dateString;
    }

    public String getTimeDateLongForDetails() {
        // Returns epoch milliseconds as text, or "" when no date has been parsed.
        if (this.dateTime == null) {
            return "";
        }
        try {
            return String.valueOf(this.dateTime.getTime());

        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getTimeDateLongForDetails", e);
        }
        return "";
    }

    public String getPreviousValue() {
        if (previousValue.equals("")) {
            return previousValue;
        }
        if (previousValue.equals("-")) {
            return previousValue;
        }

        // Example: unit "$", previousValue "1.5" and previousUnit "B" give "$", then the number
        // formatted to 2 decimals, then " Bn". With unit "%" a percent format is used instead. A
        // parse failure is logged and the raw text is returned.
        try {
            if (unit.equals("%")) {
                return Formaters.parseAndFormatNumberAddPercent(previousValue, 2);
            } else {
                String show = previousUnit.equals("B") ? "Bn" : previousUnit;
                return unit + Formaters.parseAndFormatNumber(previousValue, 2) + " " + show;
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getPreviousValue", e);
        }
        return previousValue;
    }

    public void setConsensusValue(String value) {
        // Unlike the other two setters, null becomes "" and "" is kept, so this getter can return
        // an empty string instead of "-".
        if (value != null) {
            this.consensusValue = value;
        } else {
            this.consensusValue = "";
        }
    }
    public String getConsensusValue() {
        if (consensusValue.equals("")) {
            return consensusValue;
        }
        if (consensusValue.equals("-")) {
            return consensusValue;
        }

        try {
            if (unit.equals("%")) {
                return Formaters.parseAndFormatNumberAddPercent(consensusValue, 2);
            } else {
                String show = consensusUnit.equals("B") ? "Bn" : consensusUnit;
                return unit + Formaters.parseAndFormatNumber(consensusValue, 2) + " " + show;
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getConsensusValue", e);
        }
        return consensusValue;
    }

    public void setActualValue(String value) {
        if (value != null) {
            this.actualValue = value.equals("") ? "-" : value;
        } else {
            this.actualValue = "-";
        }
    }

    public String getActualValue() {
        if (actualValue.equals("-")) {
            return actualValue;
        }
        if (actualValue.equals("")) {
            return actualValue;
        }

        try {
            if (unit.equals("%")) {
                return Formaters.parseAndFormatNumberAddPercent(actualValue, 2);
            } else {
                // Same formatting as getPreviousValue, with actualUnit as the suffix.
                String show = actualUnit.equals("B") ? "Bn" : actualUnit;
                return unit + Formaters.parseAndFormatNumber(actualValue, 2) + " " + show;
            }
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getActualValue", e);
        }
        return actualValue;
    }

    public String toDataString() {
        // Joins ten fields with ";" in a fixed order, using the raw stored values rather than the
        // formatted getters. Null or empty fields become "#", so no slot is blank.
        String data=giveMeResult(this.timeString)+";";
        data+=giveMeResult(this.dateString)+";";
        data+=giveMeResult(this.countryId)+";";
        data+=giveMeResult(this.name)+";";
        data+=giveMeResult(this.volatility)+";";
        data+=giveMeResult(this.description)+";";
        data+=giveMeResult(this.previousValue)+";";
        data+=giveMeResult(this.consensusValue)+";";
        data+=giveMeResult(this.actualValue)+";";
        data+=giveMeResult(this.unit);

        return data;
    }

    public String toString() {
        return this.name + " " + this.id + " " + this.country + " " + this.countryId +
                " " + this.volatility +
                " " + this.previousValue +
                " " + this.actualValue +
                " " + this.dateTime +
                " " + this.ttsSymbol + " \n" + this.description;
    }

    private String giveMeResult(String instance){
        if(instance==null)
            return "#";
        if(instance.equals(""))
            return "#";
        return instance;
    }

    @Override
    public int compareTo(Object r) {
        // Orders by dateTime ascending. On equal times, negating other.id.compareTo(this.id) gives
        // ascending id order. Both events need a non-null dateTime and, on ties, a non-null id.
        CalendarEvent other = (CalendarEvent)r;
        if(other.dateTime.before(this.dateTime))
            return 1;
        if(other.dateTime.after(this.dateTime))
            return -1;
        return other.id.compareTo(this.id) * -1;
    }
}
