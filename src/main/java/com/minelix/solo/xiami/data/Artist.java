/*
 * Holds one artist as parsed by Gson. The SerializedName annotations map snake_case JSON keys onto
 * fields, while area, recommends, gender, category and description use their own names as keys. It
 * is Serializable, so an instance can be written whole with Java serialization. Plain accessors
 * expose each field, getEnglishNameShort derives a shorter name, and toString builds log text.
 */
package com.minelix.solo.xiami.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Artist  implements Serializable{
	@SerializedName("artist_id")
	private int artistId;

	@SerializedName("artist_name")
	private String artistName;

	@SerializedName("artist_logo")
	private String artistLogo;

	@SerializedName("count_likes")
	private int countLikes;

	private String area;

	@SerializedName("english_name")
	private String englishName;
	
	private int recommends;
	
	private String gender;
	
	private int category;
	
	private String description;

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public int getArtistId() {
		return artistId;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistLogo(String artistLogo) {
		this.artistLogo = artistLogo;
	}

	public String getArtistLogo() {
		return artistLogo;
	}

	public void setCountLikes(int countLikes) {
		this.countLikes = countLikes;
	}

	public int getCountLikes() {
		return countLikes;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getEnglishName() {
		return englishName;
	}
	
	/**
	 * Returns the text before the first slash, trimmed; for example "Faye Wong / Wang Fei" gives
	 * "Faye Wong". With no slash, or a slash at index 0, englishName is returned unchanged and
	 * untrimmed. englishName must be non-null, since indexOf is called on it.
	 */
	public String getEnglishNameShort() {
		String ret = englishName;
		int pos = ret.indexOf("/");
		if (pos > 0) {
			ret = ret.substring(0, pos).trim();
		}
		return ret;
	}

	public void setRecommends(int recommends) {
		this.recommends = recommends;
	}

	public int getRecommends() {
		return recommends;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}
	
	public void setCategory(int category) {
		this.category = category;
	}
	
	public int getCategory() {
		return this.category;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Leaves out artistLogo and description, and puts no comma between gender and the trailing
	 * newline.
	 */
	@Override
	public String toString() {
		return 
			"artistId:" + artistId + "," +
			"artistName:" + artistName + "," +
			"area:" + area + "," +
			"countLikes:" + countLikes + "," +
			"recommends:" + recommends + "," +
			"englishName:" + englishName + "," +
			"category:" + category + "," +
			"gender:" + gender +			
			"\n";
	}
}
