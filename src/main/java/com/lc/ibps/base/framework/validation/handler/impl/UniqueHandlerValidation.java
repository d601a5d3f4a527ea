package com.lc.ibps.base.framework.validation.handler.impl;

/**
 * Whether a value is already taken in the caller's store.
 */
@FunctionalInterface
public interface UniqueHandlerValidation {

	/**
	 * Returning true fails validate at once, before the shared map is touched.
	 */
	boolean exists(String uniqueValue);
}
