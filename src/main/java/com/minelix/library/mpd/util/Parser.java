package com.minelix.library.mpd.util;

import java.io.Serializable;

//序列化只能保存成员变量
public class Parser implements Serializable {
	public int mCode = 0;
	public int mCommandListAt = 0;
	public String mCommand = null;
	public String mMessage = null;
	public String mName = null;
	public String mValue = null;
	/**
	 * PAIR is a "name: value" line, SUCCESS is OK or list_OK, ERROR is an ACK line, and MALFORMED
	 * is unparseable.
	 */
	public enum ParserResult {
		MPD_PARSER_MALFORMED,
		MPD_PARSER_SUCCESS,
		MPD_PARSER_ERROR,
		MPD_PARSER_PAIR
	}
	public ParserResult mResult;

	/**
	 * 处理返回的字符串
	 * @param line 一行的返回的字符串
	 * @return Parser, or null for a null or empty line
	 */
	public static Parser parserFeed(String line) {
		Parser parser = null;
		// A null or empty line returns null, not a Parser.
		if (line != null && !line.isEmpty()) {
			parser = new Parser();
			if (line.compareTo("OK") == 0) {
				//ok
				parser.mResult = ParserResult.MPD_PARSER_SUCCESS;
				return parser;
			} else if (line.compareTo("list_OK") == 0) {
				//是成功
				parser.mResult = ParserResult.MPD_PARSER_SUCCESS;
				return parser;
			} else if (line.startsWith("ACK")) {
				/* Error response from MPD */

				/* "ACK [40@1] {single} Some error" */
				//ACK [error code@命令索引号] {命令} 错误消息
				int begin = line.indexOf('[');
				int end = line.indexOf('@');
				// Without '[' or '@', the result is ERROR with mCode 0 and no message. A
				// non-numeric code throws NumberFormatException to the caller.
				if (end > begin && begin > 0) {
					parser.mCode = Integer.valueOf(line.substring(begin + 1, end));//错误
				} else {
					parser.mResult = ParserResult.MPD_PARSER_ERROR;
					return parser;
				}

				begin = end;
				end = line.indexOf(']', begin);
				// A missing ']' gives MALFORMED, with mCode already set.
				if (end < 0) {
					parser.mResult = ParserResult.MPD_PARSER_MALFORMED;
					return parser;
				} else {
					parser.mCommandListAt = Integer.valueOf(line.substring(begin + 1, end));//命令执行的索引
				}

				begin = line.indexOf('{');
				end = line.indexOf('}');
				if (end > begin && begin > 0) {
					parser.mCommand = line.substring(begin + 1, end);//执行的命令
				}

				// Without braces, end is -1, so the whole line becomes the message.
				if (end < line.length()) {
					parser.mMessage = line.substring(end + 1).trim();//错误的消息
				}

				parser.mResult = ParserResult.MPD_PARSER_ERROR;
			} else {
				//key:value
				int colon = line.indexOf(':');
				if (colon < 0) {
					parser.mResult = ParserResult.MPD_PARSER_MALFORMED;
					return parser;
				}
				parser.mName = line.substring(0, colon).trim();
				// The split is at the first colon only, so the value may contain colons. The name
				// is fully trimmed, but the value loses just one leading space.
				parser.mValue = TrimLeft(line.substring(colon + 1));

				parser.mResult = ParserResult.MPD_PARSER_PAIR;
			}
		}
		return parser;
	}
	public static String TrimLeft(String str) {
		if (str.startsWith(" ")) {
			return str.substring(1, str.length());
		} else {
			return str;
		}
	}
	/**
	 * Returns -1 for null or non-numeric input, which cannot be told apart from a real -1.
	 */
	public static int string2Int(String str) {
		int ret = -1;
		try {
			ret = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return ret;
	}
	/**
	 * get a value to int
	 *
	 * @param name name of value wanted.
	 * @return int wanted.
	 */
	public int getIntValue(String name) {
		// Returns -1 if the line was not a pair, the name differs, or the value is not an int.
		if (mName == null || name == null) {
			return -1;
		}
		if (mName.compareTo(name) == 0) {
			int value = -1;
			try {
				value = Integer.valueOf(mValue);
			} catch (Exception e) {
			}
			return value;
		} else {
			return -1;
		}
	}
	/**
	 * get a value to String
	 *
	 * @param name name of value wanted.
	 * @return String wanted
	 */
	public String getStringValue(String name) {
		if (mName == null || name == null) {
			return null;
		}
		if (mName.compareTo(name) == 0) {
			return mValue;
		} else {
			return null;
		}
	}
}
