package com.sollaro.android.model;

/**
 * A currency offered by the currency calculator: its backend id and shown name.
 */
public class Currency {
	private final String id;
	private final String name;

	public Currency(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
