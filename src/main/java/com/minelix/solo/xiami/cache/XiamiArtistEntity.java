/*
 * Holds one cached artist row. projections names its ten columns with _id first. Each field has a
 * setter but no getter, so the values are read back only through toString, which prints all ten.
 */
package com.minelix.solo.xiami.cache;

/**
 * 艺人缓存表的一行，列与XiamiArtistDatabase建表时一致
 */
public class XiamiArtistEntity {
	/**
	 * When passed as a query projection, the position of each name is its cursor column index, so
	 * the names must match the table's columns.
	 */
	public static String[] projections = { "_id", "artistName", "artistLogo", "countLikes", "area",
			"englishName", "recommends", "gender", "category", "description" };

	private int id;
	private String artistName;
	private String artistLogo;
	private int countLikes;
	private String area;
	private String englishName;
	private int recommends;
	private String gender;
	private int category;
	private String description;

	public void setId(int id) {
		this.id = id;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public void setArtistLogo(String artistLogo) {
		this.artistLogo = artistLogo;
	}

	public void setCountLikes(int countLikes) {
		this.countLikes = countLikes;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public void setRecommends(int recommends) {
		this.recommends = recommends;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "XiamiArtistEntity[_id:" + id + ",artistName:" + artistName + ",artistLogo:" + artistLogo
				+ ",countLikes:" + countLikes + ",area:" + area + ",englishName:" + englishName
				+ ",recommends:" + recommends + ",gender:" + gender + ",category:" + category
				+ ",description:" + description + "]";
	}
}
