package com.sollaro.android.charting.chartengine.util;

/**
 * Table of keywords and their codes, looked up without regard to case.
 */
public class KeyWords {

	private final String[] _words;
	private final int[] _codes;

	public KeyWords(String[] words, int[] codes) {
		_words = words;
		_codes = codes;
	}

	/**
	 * Returns the code of the word, or defaultCode when the word is null or unknown.
	 */
	public int getCode(String word, int defaultCode) {
		if (word == null) {
			return defaultCode;
		}
		String trimmed = word.trim();
		for (int i = 0; i < _words.length && i < _codes.length; i++) {
			if (_words[i].equalsIgnoreCase(trimmed)) {
				return _codes[i];
			}
		}
		return defaultCode;
	}

	/**
	 * Returns the first word of the code, or null.
	 */
	public String getWord(int code) {
		for (int i = 0; i < _words.length && i < _codes.length; i++) {
			if (_codes[i] == code) {
				return _words[i];
			}
		}
		return null;
	}
}
