/*
 * Wraps a number kept as a double, its source string and a decimal count used when formatting it
 * for display. Constructors take a float, double or string. The string forms parse through
 * setValue, and the one-argument string constructor derives the decimal count from the text. The
 * format methods pass the double and decimals to Formaters, and Parcelable writes the string, the
 * double and the decimals in that order.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

public class TTWSNumber implements Parcelable {

    private double doubleNumber;
    /**
     * Fraction digits used by asFormatedString and the percent methods. The field is public, so
     * callers can change it after construction.
     */
    public int decimals;
    private String TTWString;

    /**
     * TTWString is set before parsing, so text that fails to parse is still kept while
     * doubleNumber keeps its earlier value (0.0 in a constructor). Any exception is passed to
     * TTHandledException.
     */
    private void setValue(String numberString) {
        try {
            TTWString = numberString;
            doubleNumber = (double) Double.valueOf(numberString);
        } catch (Exception e) {
            TTHandledException.action(this.getClass().getName() + " setValue", e);
            return;
        }
    }

    public TTWSNumber(float floatingNumber, int numberOfDecimals) {
        decimals = numberOfDecimals;
        doubleNumber = (double) floatingNumber;
        TTWString = "" + floatingNumber;
    }

    public TTWSNumber(double doubleNumber, int numberOfDecimals) {
        decimals = numberOfDecimals;
        this.doubleNumber=doubleNumber;
        TTWString = "" + doubleNumber;
    }

    public TTWSNumber(String numberString, int numberOfDecimals) {
        decimals = numberOfDecimals;
        setValue(numberString);
    }

    public TTWSNumber(String numberString) {
        setValue(numberString);
        decimals = getNumberOfDecimalPlace();
    }

    public float asFloat() {
        return (float) doubleNumber;
    }

    public String asTTWSString() {
        return TTWString;
    }

    public String asFormatedString(int decimals) {
        return Formaters.formatToStandardDoubleNumber(doubleNumber, decimals);
    }

    public String asFormatedString() {
        return Formaters.formatToStandardDoubleNumber(doubleNumber, decimals);
    }

    /**
     * Whole values drop their decimals: 5.0 formats with 0 places and 5.25 with decimals places.
     * The int cast truncates toward zero, so negative values are tested the same way.
     */
    public String asFormatedStringNoDecimals() {
        if (doubleNumber - (int) doubleNumber == 0.0) {
            return Formaters.formatToStandardDoubleNumber(doubleNumber, 0);
        } else {
            return Formaters.formatToStandardDoubleNumber(doubleNumber, decimals);
        }
    }

    public String asFormatedStringAllDecimals() {
        try {
            return Formaters.formatFullDoubleUpToSix(doubleNumber) ;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only values above zero get a plus sign, so 0 and negative values show without one.
     */
    public String asFormatedPercString() {
        if (doubleNumber > 0)
            return "+" + asFormatedString() + "%";
        else
            return asFormatedString() + "%";
    }

    public String asFormatedPercStringWithoutPlusPrefix() {
        return asFormatedString() + "%";
    }

    public void setNfValueByUserInput(String stringValue) {
        // The parsed value is narrowed with floatValue before it is stored, so it keeps only float
        // precision, and the source string is rebuilt from the stored double.
        doubleNumber = Formaters.parseStandardNumber(stringValue, decimals).floatValue();
        TTWString = "" + doubleNumber;
    }

    /**
     * Counts the characters after the first '.', with a floor of 2: "12" and "12.5" give 2, and
     * "12.345" gives 3.
     */
    private int getNumberOfDecimalPlace() {

        int startDecimals = TTWString.indexOf('.');
        if (startDecimals < 0) {
            return 2;
        } else {

            if (TTWString.length() - 1 - startDecimals >= 2) {
                return TTWString.length() - 1 - startDecimals;
            } else {
                return 2;
            }
        }
    }

    protected TTWSNumber(Parcel in) {
        TTWString = in.readString();
        doubleNumber = in.readDouble();
        decimals = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TTWString);
        dest.writeDouble(doubleNumber);
        dest.writeInt(decimals);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTWSNumber> CREATOR = new Parcelable.Creator<TTWSNumber>() {
        @Override
        public TTWSNumber createFromParcel(Parcel in) {
            return new TTWSNumber(in);
        }

        @Override
        public TTWSNumber[] newArray(int size) {
            return new TTWSNumber[size];
        }
    };
}
