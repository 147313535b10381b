/*
 * A chart category grouping RankItem entries; toString shows the category followed by the list's
 * own text.
 */
package com.minelix.solo.xiami.data;

import java.io.Serializable;
import java.util.List;

/**
 * 榜单分类（rank.list的一项）
 */
public class RankList implements Serializable {
	private String category;
	private List<RankItem> items;

	public String getCategory() {
		return category;
	}

	public List<RankItem> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return "RankList[category:" + category + ",items:" + items + "]";
	}
}
