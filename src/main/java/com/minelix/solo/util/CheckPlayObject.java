/*
 * Holds one mutable isPlayed flag, false until some code sets it.
 */
package com.minelix.solo.util;

public class CheckPlayObject {
	public boolean isPlayed = false;
}
