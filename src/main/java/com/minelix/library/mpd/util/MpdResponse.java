package com.minelix.library.mpd.util;

import java.io.InputStream;

/**
 * Base type of parsed replies. MpdExecutorDelivery only delivers results of this type or its subclasses.
 */
public class MpdResponse {
	// 解析一对 "name: value"，子类按自己的键覆盖
	public boolean parse(String key, String value) {
		return true;
	}

	// 带输入流的解析（readcovers 的二进制数据），默认按普通键值处理
	public boolean parse(String key, String value, InputStream inputStream) {
		return parse(key, value);
	}

	public boolean isValid() {
		return true;
	}
}
