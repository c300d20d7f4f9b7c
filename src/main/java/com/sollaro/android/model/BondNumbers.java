/*
 * Holds a bond's yield to maturity as a raw string and can be passed between components as a
 * Parcelable.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

public class BondNumbers implements Parcelable {
    private String yieldToMaturity = "";

    public BondNumbers() {

    }

    protected BondNumbers(Parcel in) {
        yieldToMaturity = in.readString();
    }

    /**
     * Parses the stored text as a float and formats it as a percent. If parsing fails, the error
     * is logged and the raw text is returned, or "-" when it is empty, as it is by default.
     */
    public String getYieldToMaturity() {
        try {
            return Formaters.formatToPercent(Float.parseFloat(yieldToMaturity));
        } catch (Exception e) {
            TTHandledException.action(getClass().getName() + " getYieldToMaturity", e);
            return yieldToMaturity.length() > 0 ? yieldToMaturity : "-";
        }
    }


    public void setYieldToMaturity(String yieldToMaturity) {
        this.yieldToMaturity = yieldToMaturity;
    }

    //region Parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only this one field is written, and the Parcel constructor reads it back in the same
        // order.
        dest.writeString(yieldToMaturity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BondNumbers> CREATOR = new Creator<BondNumbers>() {
        @Override
        public BondNumbers createFromParcel(Parcel in) {
            return new BondNumbers(in);
        }

        @Override
        public BondNumbers[] newArray(int size) {
            return new BondNumbers[size];
        }
    };

    //endregion Parcelable
}
