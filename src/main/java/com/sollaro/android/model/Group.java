package com.sollaro.android.model;

/**
 * One group of search results, e.g. "security_type_1": its type id, member count, position in the
 * results list and the last page fetched. The first group request returns page 1, so each "load
 * more" first calls incCurrentPage and then requests the page it returns.
 */
public class Group {
	private int typeID;
	private int membersCNT;
	private String securityType = "";
	private int location;
	private int currentPage = 1;

	public Group() {
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getMembersCNT() {
		return membersCNT;
	}

	public void setMembersCNT(int membersCNT) {
		this.membersCNT = membersCNT;
	}

	public String getSecurityType() {
		return securityType;
	}

	public void setSecurityType(String securityType) {
		this.securityType = securityType;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void incCurrentPage() {
		currentPage++;
	}
}
