package com.sollaro.android.charting.chartengine.treebuilder.node;

/**
 * An attribute that is missing or whose value cannot be read as the asked type.
 */
public class AttributeException extends Exception {

	public AttributeException(String message) {
		super(message);
	}
}
