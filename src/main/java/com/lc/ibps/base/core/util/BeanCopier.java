package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

public class BeanCopier {

	/**
	 * A deep copy through serialization; the object must be Serializable.
	 */
	public static <T> T copy(T source) {
		// Returns a new instance, so changing the copy leaves the source as it was.
		return ObjectUtil.cloneByStream(source);
	}
}
