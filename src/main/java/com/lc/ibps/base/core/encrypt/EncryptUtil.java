package com.lc.ibps.base.core.encrypt;

import cn.hutool.crypto.SecureUtil;

public class EncryptUtil {

	/**
	 * The MD5 digest as lower case hex.
	 */
	public static String encryptMd5(String value) {
		// Always 32 hex characters, e.g. "abc" gives 900150983cd24fb0d6963f7d28e17f72.
		return SecureUtil.md5(value);
	}
}
