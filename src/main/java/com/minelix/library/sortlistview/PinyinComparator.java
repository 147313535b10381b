/*
 * Orders SortModel items by their sort-letter string for an ascending list: "?" sorts before
 * everything, "#" right after it, "@" after everything, and all other values by String.compareTo.
 */
package com.minelix.library.sortlistview;

import java.util.Comparator;

/**
 * 用于升序排序时的字符比较
 *
 */
public class PinyinComparator implements Comparator<SortModel> {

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
		else if(o1.getSortLetters().equals("#"))//occupy the second one
		{
			if(o2.getSortLetters().equals("#"))
			{
				return 0;
			}
			else if(o2.getSortLetters().equals("?"))
			{
				return 1;
			}
			else
			{
				return -1;
			}
		}
		else if(o1.getSortLetters().equals("@"))//occupy the last one
		{
			if(o2.getSortLetters().equals("@"))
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
			if(o2.getSortLetters().equals("#"))
			{
				return 1;
			}
			else if(o2.getSortLetters().equals("?"))
			{
				return 1;
			}
			else if(o2.getSortLetters().equals("@"))
			{
				return -1;
			}

			// Reached only when neither side is one of the three markers, so "B" against "A" is
			// positive and "A" sorts first.
			return o1.getSortLetters().compareTo(o2.getSortLetters());			
		}


	}

}
