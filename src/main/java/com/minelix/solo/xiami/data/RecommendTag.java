/*
 * Holds one tag name; toString returns the name itself, or null.
 */
package com.minelix.solo.xiami.data;

import java.io.Serializable;

public class RecommendTag implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
