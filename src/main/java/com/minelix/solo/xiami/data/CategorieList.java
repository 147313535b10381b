/*
 * Radio categories response; categories is null when the key is missing.
 */
package com.minelix.solo.xiami.data;

import com.minelix.solo.xiami.util.XiamiResponse;

import java.util.List;

/**
 * 电台分类（radio.categories）
 */
public class CategorieList extends XiamiResponse {
	private List<Category> categories;

	public List<Category> getCategories() {
		return categories;
	}
}
