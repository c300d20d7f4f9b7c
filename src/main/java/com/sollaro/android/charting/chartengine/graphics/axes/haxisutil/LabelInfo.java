package com.sollaro.android.charting.chartengine.graphics.axes.haxisutil;

/**
 * A label text, its index and the x coordinate it belongs to.
 */
public class LabelInfo {

	private final String _string;
	private final int _index;
	private final int _xCoord;

	public LabelInfo(String string, int index, int xCoord) {
		_string = string;
		_index = index;
		_xCoord = xCoord;
	}

	public String getString() {
		return _string;
	}

	public int getIndex() {
		return _index;
	}

	public int getXCoord() {
		return _xCoord;
	}
}
