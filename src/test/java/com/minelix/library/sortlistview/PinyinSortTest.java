package com.minelix.library.sortlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minelix.dms500phone.SortableListItemInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists sort Chinese and Latin names together by pinyin, names not starting with a letter last;
 * the list filters match typed pinyin against the sort letters.
 */
public class PinyinSortTest {

	@Test
	public void sortsByPinyinAndFiltersOnIt() {
		List<SortableListItemInfo> list = new ArrayList<SortableListItemInfo>();
		for (String name : new String[] { "周杰伦", "123", "Beyond", "陈奕迅", "阿杜", "bob" }) {
			list.add(new SortableListItemInfo(name));
		}
		Collections.sort(list, new PinyinComparator());

		StringBuilder order = new StringBuilder();
		for (SortableListItemInfo item : list) {
			order.append(item.getName()).append(',');
		}
		assertEquals("阿杜,Beyond,bob,陈奕迅,周杰伦,123,", order.toString());
		assertEquals('Z', list.get(4).getSortLetters().charAt(0));
		assertTrue(list.get(4).getSortLetters().toLowerCase().indexOf("zhoujie") != -1);
	}
}
