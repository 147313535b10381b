/*
 * One search word; toString returns the word directly, so a list of these displays as the words.
 */
package com.minelix.solo.xiami.data;

import java.io.Serializable;

public class SearchWords implements Serializable {
	private String word;

	public String getWord() {
		return word;
	}

	@Override
	public String toString() {
		return word;
	}
}
