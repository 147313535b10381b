/*
 * Sortable list entry whose single text value is passed to SortModel's init on construction.
 */
package com.minelix.dms500phone;

import com.minelix.library.sortlistview.SortModel;

/**
 * @Description: 含有排序专用键值的实体类
 * 
 */
public class SortableListItemInfo  extends SortModel{
	public SortableListItemInfo( String value ) {
		super();
		init( value );
	}
}
