/*
 * Adds a row kind to the sortable model, so adapters can mix CONTENT items with TOP, INDEX and
 * BOTTOM rows.
 */
package com.minelix.solo.adapter;

import com.minelix.library.sortlistview.SortModel;

public class ComplexListItemInfo extends SortModel {

	public ListItemType type;
	
	public void setType(ListItemType type) {
		this.type = type;
	}
	
	/**
	 * init(name) from SortModel is called only here. Items made with a type alone have no name
	 * set.
	 */
	public ComplexListItemInfo(String name) {
		init(name);
		setType(ListItemType.CONTENT);
	}
	
	public ComplexListItemInfo(ListItemType type) {
		setType(type);
	}

    @Override
    protected String getDefaultMessSortLetters() {
        return "#";
    }
}
