/*
 * Holds one display row of master data, whose type picks how it is shown, and carries it between
 * Android components as a Parcelable. Callers fill the public string fields directly. The date is
 * set from an ISO string and read back through formatter helpers that log failures and return an
 * empty string instead. Parcel writing and the protected Parcel constructor must keep the same
 * field order, and pie chart rows nest further items of this same class.
 */
package com.sollaro.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.util.Date;
import java.util.Vector;

public class MasterDataItem implements Parcelable {
    public enum MasterDataItemType {
        HEADER, ITEM, PERFORMANCE , TEXT , PIECHART, SYMBOL, SYMBOL_HEADER, RF_SCORE, UNIT
    }
    public MasterDataItemType type;
    public String name = "";
    public String value = "";
    public float valueFloat = 0;
    public  String text = "";
    public String color = "";
    public String valuePercString = "";
    public String currency = "";
    public Symbol mSymbol = null;
    private Date dateTime;

    // for pie chart
    public Vector<MasterDataItem> pieChartItems;

    public MasterDataItem() {

    }

    public MasterDataItem(String name, MasterDataItemType type, String value, String text, String color) {
        this.name = name;
        this.text = text;
        this.type = type;
        this.value = value;
        this.color = color;
    }

    /**
     * True only when value, name and valuePercString are all empty; text, color and type are not
     * checked.
     */
    public boolean hasNoValues() {
        return this.value.equals("") && this.name.equals("") && this.valuePercString.equals("");
    }
    public String toString() {
        return this.type.toString() + " name=" + this.name + " text=" + this.text + " value=" + this.value;
    }

    /**
     * An empty string leaves any earlier date in place, and a parse failure is logged and also
     * leaves the date unchanged.
     */
    public void setDateTime(String dateTimeString) {
        if (dateTimeString.equals("")) return;
        try {
            dateTime = Formaters.parseISODateTimeString(dateTimeString);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " setDateTime", ex);
        }
    }

    /**
     * Any exception from the formatter is logged and turned into an empty string, so callers never
     * see it thrown; getDate works the same way.
     */
    public String getTime() {
        String result = "";
        try {
            result = Formaters.formatToTimeString(this.dateTime);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " getTime", ex);
        }
        return result;
    }

    public String getDate() {
        String result = "";
        try {
            result = Formaters.formatToLongDateString(this.dateTime);
        } catch (Exception ex) {
            TTHandledException.action(getClass().getName() + " getDate", ex);
        }
        return result;
    }

    /**
     * Formats the value as a number divided by a million.
     * @param  context
     * @return String with formated and checked value
     */
    public String getFormatedValue(Context context) {

        return Formaters.parseCheckAndFormatNumberDividedByMillion(this.value, context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // A null type is written as ordinal 0, so it reads back as HEADER.
        dest.writeInt(this.type == null ? 0 : this.type.ordinal());
        dest.writeString(this.value);
        dest.writeString(this.text);
        dest.writeString(this.color);
        dest.writeString(this.valuePercString);
        // -1 marks a missing date and is turned back into null on reading.
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
        dest.writeValue(this.mSymbol);
        // The flag byte lets the reader tell a null list from an empty one before calling
        // readList.
        if (this.pieChartItems == null) {
            dest.writeByte((byte)(0));
        } else {
            dest.writeByte((byte)(1));
            dest.writeList(this.pieChartItems);
        }


    }

    protected MasterDataItem(Parcel in) {

        // Reads must follow exactly the order used in writeToParcel, or every later field is
        // shifted.
        this.name = in.readString();
        int tmpType = in.readInt();
        this.type = MasterDataItemType.values()[tmpType];
        this.value = in.readString();
        this.text = in.readString();
        this.color = in.readString();
        this.valuePercString = in.readString();
        long tmpDateTime = in.readLong();
        this.dateTime = tmpDateTime != -1 ? new Date(tmpDateTime) : null;
        // writeValue tagged the object's type, so readValue can rebuild it with the Symbol class
        // loader.
        this.mSymbol = (Symbol) in.readValue(Symbol.class.getClassLoader());
        if (in.readByte() == 1) {
            this.pieChartItems = new Vector<>();
            in.readList(this.pieChartItems, MasterDataItem.class.getClassLoader());
        } else {
            this.pieChartItems = null;
        }
    }

    /**
     * True only when both text and value are non-empty.
     */
    public boolean isCorrectRfScore() {
        return (!this.text.isEmpty() &&!this.value.isEmpty());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, which goes through the
     * protected Parcel constructor.
     */
    public static final Creator<MasterDataItem> CREATOR = new Creator<MasterDataItem>() {
        @Override
        public MasterDataItem createFromParcel(Parcel source) {
            return new MasterDataItem(source);
        }

        @Override
        public MasterDataItem[] newArray(int size) {
            return new MasterDataItem[size];
        }
    };
}
