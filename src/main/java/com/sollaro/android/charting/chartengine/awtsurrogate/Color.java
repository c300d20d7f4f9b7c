/*
 * Holds an RGB colour with an optional alpha channel and offers scaled brighter and darker copies,
 * hex-string parsing and conversion to an Android colour int. hasAlpha is set only by the
 * four-argument constructor, and it decides which form each copy, conversion and string takes.
 */
package com.sollaro.android.charting.chartengine.awtsurrogate;

public class Color {
	
	public int red, green, blue, alpha;
	public boolean hasAlpha = false;
	
	public static final Color DARK_GRAY = new Color(50, 50, 50);
	public static final Color BLACK = new Color(0, 0, 0);
	public static final Color WHITE = new Color(255, 255, 255);
	
	public static final Color BLUE = new Color(0, 0, 255);
	
	public static final Color DARK_GRAY_TRANSPARENT = new Color(60, 60, 60, 120);
	public static final Color GRAY_TRANSPARENT = new Color(120, 120, 120, 120);
	
	/**
	 * Channels are multiplied and truncated to int: 100 brightens to 135 and darkens to 65, while
	 * 200 brightens to 270, capped at 255.
	 */
	private final float brighterFactor = 1.35f;
	private final float darkerFactor = 0.65f;

	
	public Color(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
	
	public Color(int red, int green, int blue, int alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		hasAlpha = true;
	}
	
	public Color brighter() {
		if (hasAlpha) {
			return new Color(
				Math.min(255, (int)(red * brighterFactor)), 
				Math.min(255, (int)(green * brighterFactor)), 
				Math.min(255, (int)(blue * brighterFactor)),
				alpha);
		} else {
			return new Color(
					Math.min(255, (int)(red * brighterFactor)), 
					Math.min(255, (int)(green * brighterFactor)), 
					Math.min(255, (int)(blue * brighterFactor)));
		}
	}
	
	public Color darker() {
		if (hasAlpha) {
			return new Color(
					Math.max(0, (int) (red * darkerFactor)), 
					Math.max(0, (int) (green * darkerFactor)), 
					Math.max(0, (int) (blue * darkerFactor)),
					alpha);
		} else {
			return new Color(
					Math.max(0, (int) (red * darkerFactor)), 
					Math.max(0, (int) (green * darkerFactor)), 
					Math.max(0, (int) (blue * darkerFactor)));
		}
	}
	
	/**
	 * Strips an optional leading '#'. Exactly six hex digits give an opaque colour, e.g. "#FF8000"
	 * gives 255 128 0; any other length has its first eight digits read as red, green, blue and
	 * alpha.
	 */
	public static synchronized Color decode(String inString) {
		
		if (inString.startsWith("#"))
		{
			inString = inString.substring(1);			
		}
		
		String redString, greenString, blueString;
		
		if(inString.length() == 6)
		{
			redString = inString.substring(0,2);
			greenString = inString.substring(2,4);
			blueString = inString.substring(4,6);
			
			int red, green, blue;
			red = Integer.parseInt(redString, 16);
			green = Integer.parseInt(greenString, 16);
			blue = Integer.parseInt(blueString, 16);
			
			return new Color(red, green, blue);			
		}
		else
		{
			// Strings shorter than eight characters throw StringIndexOutOfBoundsException, extra
			// characters are ignored, and non-hex digits throw NumberFormatException.
			redString = inString.substring(0,2);
			greenString = inString.substring(2,4);
			blueString = inString.substring(4,6);
			String alphaString = inString.substring(6,8);
			
			int red, green, blue, alpha;
			red = Integer.parseInt(redString, 16);
			green = Integer.parseInt(greenString, 16);
			blue = Integer.parseInt(blueString, 16);
			alpha = Integer.parseInt(alphaString, 16);
			
			return new Color(red, green, blue, alpha);			
		}		
	}
	
	/**
	 * With alpha, argb puts alpha into the top byte; without it, Color.rgb yields a fully opaque
	 * int.
	 */
	public int toAndroidColor() {
		if (hasAlpha) {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
		else {
			return android.graphics.Color.rgb(red, green, blue);
		}
	}
	
	/**
	 * Channels are space-separated and alpha is prepended without a separator, e.g. alpha 120 on
	 * 60 60 60 gives "12060 60 60".
	 */
	public String toString()
	{
		String s = String.valueOf(red) + " " + String.valueOf(green) + " " + String.valueOf(blue);		
		if(this.hasAlpha)
		{
			s = String.valueOf(this.alpha) + s;
		}
		return s;
	}
}
