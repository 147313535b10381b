/*
 * Row data for ModelListAdapter, where each constructor fixes the row's content. The no-arg form
 * makes a TOP row, the int form a BOTTOM row with its total, and the single-string form an INDEX
 * header. The name-plus-int form stores the count that the adapter shows beside CONTENT rows.
 */
package com.minelix.solo.adapter;

public class ModelListItemInfo extends ComplexListItemInfo
{
	
	public int otherValue;
	public int total;
	public String strIndex;
	
	public ModelListItemInfo(String name, int otherValue)
	{
		super(name);		
		this.otherValue = otherValue;
	}
	
	public ModelListItemInfo()
	{
		super(ListItemType.TOP);		
	}

	public ModelListItemInfo(int total)
	{
		super(ListItemType.BOTTOM);
		this.total = total;
	}

	public ModelListItemInfo(String str)
	{
		super(str);
		// setType runs after super(str), so the header is INDEX whatever type the name constructor
		// set.
		setType(ListItemType.INDEX);
		this.strIndex = str;
	}
}
