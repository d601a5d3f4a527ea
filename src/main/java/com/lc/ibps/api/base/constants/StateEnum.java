/*
 * Defines the framework's error states, each pairing a numeric code with a message text; the codes
 * run from 60001 to 60010 with no two alike. Callers read them through getCode and getText and
 * fill the placeholders themselves, as AbstractUniqueHandlerValidator does with String.format for
 * ERROR_UNIQUE_VALUE_EXISTS.
 */
package com.lc.ibps.api.base.constants;

/**
 * State codes and texts of the framework's errors.
 */
public enum StateEnum {
	/** Arguments: class name, method name. */
	ILLEGAL_KEY_PREFIX_METHOD(60001, "Class '%s' has no method '%s' to build the cache key."),
	ILLEGAL_KEY_REQUIRED(60002, "The cache key prefix is required."),
	ERROR_PARAMETER_ACTION_REQUIRED(60003, "The parameter 'action' is required."),
	ERROR_PARAMETER_CONSUMER_REQUIRED(60004, "The parameter 'consumer' is required."),
	ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE(60005, "The current thread is not in a transaction scope."),
	ERROR_PROPERTY_NAME_REQUIRED(60006, "The property 'name' is required."),
	ERROR_PROPERTY_REDISSONCLIENT_REQUIRED(60007, "The property 'redissonClient' is required."),
	ERROR_RETURN_VALUE_MAP_REQUIRED(60008, "The created map is required."),
	/** A hutool template; argument: unique name. */
	ERROR_UNIQUEVALUEMAP_NULL(60009, "UniqueName '{}' uniqueValueMap is null!"),
	/** Arguments: unique name, value. */
	ERROR_UNIQUE_VALUE_EXISTS(60010, "The value of '%s' already exists: %s");

	/**
	 * Thrown exceptions carry this number as their state code, so changing it changes what callers
	 * and tests compare against.
	 */
	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
