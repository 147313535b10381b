/*
 * A list row holding a display name and a pinyin sort key that init computes through
 * CharacterParser. Both start as empty strings. init sets the name, then sets the key to either
 * the uppercase pinyin or the fallback from getDefaultMessSortLetters, which subclasses may
 * override.
 */
package com.minelix.library.sortlistview;

/**
 * 带拼音排序键的列表项：name 为显示名，sortLetters 为 name 的大写拼音（如 "周杰伦" 为 "ZHOUJIELUN"），
 * 首字符用作 A-Z 分组；不以字母开头的名称用 getDefaultMessSortLetters()。未命名的行（如列表尾）两者皆为空串，
 * 过滤时可与其他行一样比较。
 */
public class SortModel {
	/**
	 * Public, and also settable through setName, which unlike init leaves sortLetters unchanged.
	 */
	public String name = "";
	private String sortLetters = "";

	public SortModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * 设置名称并算出排序键
	 */
	public void init(String name) {
		this.name = name;
		String pinyin = CharacterParser.getInstance().getSelling(name);
		if (pinyin != null && pinyin.length() > 0) {
			pinyin = pinyin.toUpperCase();
			char first = pinyin.charAt(0);
			// Only the first char is tested: "3D" gets "@", while "A3" keeps "A3". A null or empty
			// name also gets the fallback.
			if (first >= 'A' && first <= 'Z') {
				sortLetters = pinyin;
				return;
			}
		}
		sortLetters = getDefaultMessSortLetters();
	}

	/**
	 * 不以字母开头的名称的排序键："@" 在 PinyinComparator 中排在最后
	 */
	protected String getDefaultMessSortLetters() {
		return "@";
	}
}
