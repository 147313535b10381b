/*
 * Stand-in for the online audio service SDK's CategoryList (com.ximalaya.ting.android.opensdk.model.category),
 * written from this project's callers. CommonRequest fills it from the replacement service's JSON
 * (Gson, the field names as keys); it carries only the fields its callers read.
 */
package com.ximalaya.ting.android.opensdk.model.category;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import java.util.List;

public class CategoryList extends XimalayaResponse {
	private List<Category> categories;

	public List<Category> getCategories() {
		return categories;
	}
}
