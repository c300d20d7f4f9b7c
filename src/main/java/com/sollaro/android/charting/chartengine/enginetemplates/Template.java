package com.sollaro.android.charting.chartengine.enginetemplates;

/**
 * Text of an engine template. The template language is line based, so every appended piece is one
 * line.
 */
public abstract class Template {

	protected StringBuffer stringBuffer = new StringBuffer();

	public Template() {
	}

	protected void appendToStringBuffer(String line) {
		stringBuffer.append(line).append('\n');
	}

	public abstract String getTemplate();
}
