/*
 * Holds a group's id, name, type and ordinal, all as strings, and passes them between components
 * as a Parcelable. The ordinal is kept as text, so any ordering by it depends on how callers
 * compare strings.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SymbolsGroup implements Parcelable   {

    public String type;
    public String name;
    public String id;
    public String ordinal;

    /**
     * Reads in the same order that writeToParcel writes: type, name, id, ordinal.
     */
    protected SymbolsGroup(Parcel in) {
        type = in.readString();
        name = in.readString();
        id = in.readString();
        ordinal = in.readString();
    }

    /**
     * Parameters come in the order id, name, type, ordinal, which differs from the field and
     * Parcel order of type, name, id, ordinal. Callers must pass id first.
     */
    public SymbolsGroup(String id, String name, String type,String ordinal) {
        this.type = type;
        this.name = name;
        this.id = id;
        this.ordinal = ordinal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(ordinal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SymbolsGroup> CREATOR = new Parcelable.Creator<SymbolsGroup>() {
        @Override
        public SymbolsGroup createFromParcel(Parcel in) {
            return new SymbolsGroup(in);
        }

        @Override
        public SymbolsGroup[] newArray(int size) {
            return new SymbolsGroup[size];
        }
    };
}
