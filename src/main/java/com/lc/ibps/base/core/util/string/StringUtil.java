/*
 * Small string helpers. build concatenates any values through StringBuilder, which writes null as
 * "null". The blank checks defer to hutool's StrUtil, and join uses String.join.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

import java.util.Collection;

public class StringUtil {

	/**
	 * Concatenates the values, e.g. build("a", ".", 1) gives "a.1".
	 */
	public static String build(Object... values) {
		StringBuilder builder = new StringBuilder();
		for (Object value : values) {
			builder.append(value);
		}
		return builder.toString();
	}

	public static boolean isBlank(String str) {
		return StrUtil.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StrUtil.isNotBlank(str);
	}

	public static String join(Collection<String> values, String separator) {
		return String.join(separator, values);
	}
}
