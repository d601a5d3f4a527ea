package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

public class BeanUtils {

	/**
	 * Null, an empty string, collection, map or array are empty.
	 */
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		// A string of spaces such as " " has characters, so it counts as not empty here.
		return !isEmpty(o);
	}
}
