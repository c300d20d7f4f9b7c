/*
 * Makes an android.util.Pair of two strings Parcelable by writing first and then second.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

public class StringPair extends Pair<String, String> implements Parcelable {

	public StringPair(String first, String second) {
		super(first, second);
	}
	
	public StringPair(Parcel in) {
		// Java evaluates arguments left to right, so the first readString fills first and the
		// second fills second. This matches the write order.
		super(in.readString(), in.readString());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(first);
		out.writeString(second);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<StringPair> CREATOR = new Parcelable.Creator<StringPair>() {
			
		@Override
		public StringPair createFromParcel(Parcel in) {
			return new StringPair(in);
		}

		@Override
		public StringPair[] newArray(int size) {
			return new StringPair[size];
		}
	};
}
