/*
 * Holds a timestamp both as a Date and as the ISO-style string it was parsed from or formatted to,
 * so either form can be read back without converting again. Both constructors go through setValue
 * or setDate, which set the two fields together, with Formaters doing the parsing and formatting.
 * As a Parcelable it writes the string first and then the epoch milliseconds, with -1 standing for
 * a null Date.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.text.ParseException;
import java.util.Date;

public class TTWSDateTime  implements Parcelable {

    private Date dateTime;
    private String TTWString;

    public TTWSDateTime(String string) {
        setValue(string);
    }

    public TTWSDateTime(Date dateTime) {
        setDate(dateTime);
    }

    /**
     * On a ParseException neither field is assigned, so both keep their earlier values (null when
     * called from the constructor), and the error goes to TTHandledException instead of being
     * thrown.
     */
    private void setValue(String dateString) {
        try {
            dateTime = Formaters.parseISODateTimeString(dateString);
            TTWString = dateString;
        } catch (ParseException ex) {
            TTHandledException.action(getClass().getName() + " setValue", ex);
            return;
        }
    }

    public void setDate(Date date) {
        TTWString= Formaters.formatToISODateTimeString(date);
        dateTime = date;
    }

    public void setDateString(String dateString) {
        setValue(dateString);
    }

    public Date asDate() {
        return dateTime;
    }

    public String asTTWSString() {
        return TTWString;
    }

    public String asShortDateString(){
        return Formaters.formatToShortDateString(dateTime);
    }
    public String asLongDateString(){
        return Formaters.formatToLongDateString(dateTime);
    }

    /**
     * Reads in the order writeToParcel writes: the string, then the milliseconds, where -1
     * restores a null Date.
     */
    protected TTWSDateTime(Parcel in) {
        TTWString = in.readString();
        long tmpDateTime = in.readLong();
        dateTime = tmpDateTime != -1 ? new Date(tmpDateTime) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TTWString);
        // writeLong cannot carry null, so a missing date is sent as -1.
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1L);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTWSDateTime> CREATOR = new Parcelable.Creator<TTWSDateTime>() {
        @Override
        public TTWSDateTime createFromParcel(Parcel in) {
            return new TTWSDateTime(in);
        }

        @Override
        public TTWSDateTime[] newArray(int size) {
            return new TTWSDateTime[size];
        }
    };
}
