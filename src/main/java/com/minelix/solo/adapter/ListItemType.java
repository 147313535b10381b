/*
 * Row kinds for the track list; each one selects its own layout.
 */
package com.minelix.solo.adapter;

public enum ListItemType {
	TOP,
	INDEX,
	CONTENT,
	BOTTOM
}
