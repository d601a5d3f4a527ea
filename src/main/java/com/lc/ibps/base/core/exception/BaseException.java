package com.lc.ibps.base.core.exception;

/**
 * A runtime exception carrying a state code.
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers compare this with StateEnum codes, as the tests do.
	 */
	private final int code;

	public BaseException(int code, String message, Object... args) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
