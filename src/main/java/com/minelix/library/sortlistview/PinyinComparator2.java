/*
 * Orders SortModel items by sort-letter string: "?" first, "#" last and every other value by
 * String.compareTo, so "?", "A", "B", "#" is the ascending order.
 */
package com.minelix.library.sortlistview;

import java.util.Comparator;

public class PinyinComparator2 implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if(o1.getSortLetters().equals("?"))//occupy the first one
		{
			if(o2.getSortLetters().equals("?"))
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else if(o1.getSortLetters().equals("#"))//occupy the last one
		{
			if(o2.getSortLetters().equals("#"))
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
		else
		{
			if(o2.getSortLetters().equals("?"))
			{
				return 1;
			}
			else if(o2.getSortLetters().equals("#"))
			{
				return -1;
			}

			return o1.getSortLetters().compareTo(o2.getSortLetters());			
		}


	}

}
