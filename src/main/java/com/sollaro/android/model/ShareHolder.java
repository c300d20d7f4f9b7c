/*
 * Holds one shareholder record: name, cik, share count, value, holding percentage and filing date,
 * and moves between components as a Parcelable. Several setters turn raw strings into display text
 * through Formaters, so the matching getters return formatted strings. The public fields can also
 * be assigned directly, which skips that formatting.
 */
package com.sollaro.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.TTHandledException;

import java.util.Date;

public class ShareHolder implements Parcelable {

	public String latestNumberOfShares;
	public String currentValueInUSD;
	public String holdingPercent;
	public float holdingPercentFloat;
	public String shareHolderName = "";
	public String cik = "";

	/**
	 * Null until setDateTime or the Parcel constructor assigns it. getTime and getDate format
	 * whatever it holds.
	 */
	private Date filingDate;
	
	public ShareHolder() {

	}

	/**
	 * Null, empty and unparseable input all fall back to the current time. A parse failure is also
	 * reported through TTHandledException, so filingDate is set after any call.
	 */
	public void setDateTime(String dateTimeStr) {

		if (dateTimeStr == null) {
			filingDate = new Date();
		} else if (dateTimeStr.equals("")) {
			filingDate = new Date();
		} else {
			try {
				filingDate = Formaters
						.parseISODateTimeString(dateTimeStr);
			} catch (Exception e) {
				TTHandledException.action(getClass().getName()
						+ " setDateTime", e);
				filingDate = new Date();
			}
		}
	}

	public String getTime() {
		return Formaters.formatToTimeString(filingDate);
	}

	public String getDate() {
		return Formaters.formatToShortDateString(filingDate);
	}

	public Date getDateTime() {
		return filingDate;
	}

	public String getHoldingPercent() {
		return holdingPercent;
	}

	/**
	 * Stores the text produced by Formaters.parseAndFormatNumberAddPercent with 2 as its second
	 * argument, not the raw input. holdingPercentFloat is set separately.
	 */
	public void setHoldingPercent(String holdingPercent) {

		this.holdingPercent = Formaters.parseAndFormatNumberAddPercent(
				holdingPercent, 2);

	}

	public String getCurrentValueInUSD() {
		return currentValueInUSD;
	}

	public void setCurrentValueInUSD(String currentValueInUSD) {
		this.currentValueInUSD = currentValueInUSD;
	}

	public float getHoldingPercentFloat() {
		return holdingPercentFloat;
	}

	/**
	 * Trims before Float.valueOf, so surrounding spaces are accepted. Null input throws
	 * NullPointerException, and non-numeric text throws NumberFormatException.
	 */
	public void setHoldingPercentFloat(String holdingPercentFloat) {
		this.holdingPercentFloat = Float.valueOf(holdingPercentFloat.trim());
	}

	public String getLatestNumberOfShares() {
		return latestNumberOfShares;
	}

	public void setLatestNumberOfShares(String latestNumberOfShares) {
		// Parses the input and then reformats it through Formaters, so the stored value is the
		// reformatted count, not the input string.
		long n = Formaters.parseLong(latestNumberOfShares);
		this.latestNumberOfShares = Formaters.formatLong(n);
	}

	public String getShareHolderName() {
		return shareHolderName;
	}

	public void setShareHolderName(String shareHolderName) {
		this.shareHolderName = shareHolderName;
	}

	public String getCik() {
		return cik;
	}

	public void setCik(String cik) {
		this.cik = cik;
	}

	@Override
	public String toString() {
		return shareHolderName + " " + latestNumberOfShares + " " + filingDate
				+ " " + holdingPercent;
	}

	protected ShareHolder(Parcel in) {
		latestNumberOfShares = in.readString();
		currentValueInUSD = in.readString();
		holdingPercent = in.readString();
		holdingPercentFloat = in.readFloat();
		shareHolderName = in.readString();
		cik = in.readString();
		// -1 stands for a null date, matching what writeToParcel writes.
		long tmpFilingDate = in.readLong();
		filingDate = tmpFilingDate != -1 ? new Date(tmpFilingDate) : null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(latestNumberOfShares);
		dest.writeString(currentValueInUSD);
		dest.writeString(holdingPercent);
		dest.writeFloat(holdingPercentFloat);
		dest.writeString(shareHolderName);
		dest.writeString(cik);
		dest.writeLong(filingDate != null ? filingDate.getTime() : -1L);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ShareHolder> CREATOR = new Parcelable.Creator<ShareHolder>() {
		@Override
		public ShareHolder createFromParcel(Parcel in) {
			return new ShareHolder(in);
		}

		@Override
		public ShareHolder[] newArray(int size) {
			return new ShareHolder[size];
		}
	};

}
