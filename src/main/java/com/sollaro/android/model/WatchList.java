/*
 * Describes one watch list: its name, ids, sort settings, symbols and whether its data has been
 * fetched. It can be written to and rebuilt from a Parcel.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is the class to represent a watch list. It stores a name and a list of it's symbols.
 * 
 */
public class WatchList implements Parcelable {
	public String name;
	public int id;
    /**
     * Declared as a short but parcelled as an int. The default constructor sets it to -1.
     */
    public short index;
	public int sortOrderID;
	public String sortOrder;
	public SymbolsList symbolList;
	public boolean dataFetched;

	/**
	 * Starts with empty strings and an empty symbol list, so none of these are null before data
	 * arrives.
	 */
	public WatchList() {
        this.index = -1;
		this.name = "";
		this.sortOrder = "";
		this.symbolList = new SymbolsList("Watch List");
		this.dataFetched = false;
	}

	/**
	 * The read order must match writeToParcel exactly. symbolList goes through readValue, so it
	 * needs the SymbolsList class loader.
	 */
	protected WatchList(Parcel in) {
		index = (short) in.readInt();
		id = in.readInt();
		name = in.readString();
		sortOrderID = in.readInt();
		sortOrder = in.readString();
		symbolList = (SymbolsList) in.readValue(SymbolsList.class.getClassLoader());
        dataFetched = in.readByte() != 0;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(sortOrderID);
        dest.writeString(sortOrder);
		dest.writeValue(symbolList);
        dest.writeByte((byte) (dataFetched ? 1 : 0));
	}

	public static final Parcelable.Creator<WatchList> CREATOR = new Parcelable.Creator<WatchList>() {
		@Override
		public WatchList createFromParcel(Parcel in) {
			return new WatchList(in);
		}

		@Override
		public WatchList[] newArray(int size) {
			return new WatchList[size];
		}
	};
}
