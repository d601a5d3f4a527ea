package com.lc.ibps.base.core.exception;

/**
 * Checks that throw {@link BaseException} with the given message and code.
 */
public class Assert {

	public static void notNull(Object object, String message, int code, Object... args) {
		isTrue(object != null, message, code, args);
	}

	/**
	 * Does nothing when the expression holds; otherwise it throws with the given code.
	 */
	public static void isTrue(boolean expression, String message, int code, Object... args) {
		if (!expression) {
			throw new BaseException(code, message, args);
		}
	}
}
