/*
 * A lazily created singleton that turns Chinese characters in a string into lowercase pinyin
 * without tones, using one shared pinyin4j output format. getInstance is synchronized, so only one
 * instance and one format are built. getSelling walks the input one char at a time and copies
 * anything it cannot convert.
 */
package com.minelix.library.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（用 pinyin4j），用于列表排序和按拼音过滤
 */
public class CharacterParser {
	private static CharacterParser mInstance;
	private final HanyuPinyinOutputFormat mFormat;

	public static synchronized CharacterParser getInstance() {
		if (mInstance == null) {
			mInstance = new CharacterParser();
		}
		return mInstance;
	}

	private CharacterParser() {
		mFormat = new HanyuPinyinOutputFormat();
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 becomes lv.
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 把字符串中的汉字换成不带声调的小写拼音（多音字取第一个读音），其他字符原样保留。
	 * 如 "周杰伦 Live" 得 "zhoujielun Live"。null 返回 null。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			// ASCII chars skip the lookup and are copied as they are; other chars that pinyin4j
			// cannot convert also fall through to being copied.
			if (c > 0x7f) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
				} catch (Exception e) {
					// A failed lookup falls back to copying the char, so one bad character does
					// not abort the whole conversion.
					pinyin = null;
				}
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
