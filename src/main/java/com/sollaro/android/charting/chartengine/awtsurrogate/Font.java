package com.sollaro.android.charting.chartengine.awtsurrogate;

import android.graphics.Typeface;

/**
 * Font as the templates write it: "Name,style,size" with the AWT styles 0 plain, 1 bold, 2 italic,
 * 3 bold italic; the size is used as text size in pixels.
 */
public class Font {

	public static final int PLAIN = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;

	public String name;
	public int style;
	public int size;

	public Font(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	public Typeface getTypeface() {
		int androidStyle;
		switch (style) {
			case BOLD:
				androidStyle = Typeface.BOLD;
				break;
			case ITALIC:
				androidStyle = Typeface.ITALIC;
				break;
			case BOLD | ITALIC:
				androidStyle = Typeface.BOLD_ITALIC;
				break;
			default:
				androidStyle = Typeface.NORMAL;
		}
		return Typeface.create(Typeface.SANS_SERIF, androidStyle);
	}

	public String toString() {
		return name + "," + style + "," + size;
	}
}
