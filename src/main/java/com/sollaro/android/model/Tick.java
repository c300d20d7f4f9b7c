/*
 * Holds one trade sample, made of a time, a volume and a last price, with a readable toString and
 * Parcelable support.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Tick  implements Parcelable {

    public Date date;
    public int volume;
    public float last;

    public Tick(Date date, int volume, float last) {
        this.date = date;
        this.volume = volume;
        this.last = last;
    }

    public String toString(){
        return "date: "+date+", volume: "+volume+", last: "+last;
    }

    /**
     * The field order must match writeToParcel: milliseconds, then volume, then price. A value of
     * -1 milliseconds restores a null date.
     */
    protected Tick(Parcel in) {
        long tmpDate = in.readLong();
        date = tmpDate != -1 ? new Date(tmpDate) : null;
        volume = in.readInt();
        last = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeLong cannot carry null, so a missing date is written as -1.
        dest.writeLong(date != null ? date.getTime() : -1L);
        dest.writeInt(volume);
        dest.writeFloat(last);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Tick> CREATOR = new Parcelable.Creator<Tick>() {
        @Override
        public Tick createFromParcel(Parcel in) {
            return new Tick(in);
        }

        @Override
        public Tick[] newArray(int size) {
            return new Tick[size];
        }
    };
}
