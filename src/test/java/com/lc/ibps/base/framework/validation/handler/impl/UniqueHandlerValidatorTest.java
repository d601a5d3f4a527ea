/*
 * Tests UniqueHandlerValidator, which rejects values that its predicate reports as taken and holds
 * accepted values in a shared map while their transaction runs. The first test covers the
 * exception code and the custom message. The second shows a value held by one validator blocking
 * another until the transaction ends. The third checks that skipping validation works and that a
 * failed multi-value check leaves no earlier value held in the map.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.ContextTestSupport;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

class UniqueHandlerValidatorTest extends ContextTestSupport {

	@Autowired
	private ObjectProvider<UniqueHandlerValidator> validators;
	@Autowired
	private IConcurrentCollectionManager manager;

	@Test
	void freeValuePassesAndTakenValueFails() {
		UniqueHandlerValidator validator = validators.getObject();
		// The predicate returns true for a value that is already used. A free value passes without
		// throwing.
		validator.setValidation(code -> code.equals("taken")).validate("org.code", unique("free"));

		BaseException e = assertThrows(BaseException.class, () -> validator.setValidation(code -> code.equals("taken")).validate("org.code", "taken"));
		assertEquals(StateEnum.ERROR_UNIQUE_VALUE_EXISTS.getCode(), e.getCode());
		// The message function replaces the default text with its own output for the rejected
		// value.
		validator.setExecutionForMessage(code -> "code " + code + " is used");
		// A predicate that always returns true rejects every value.
		e = assertThrows(BaseException.class, () -> validator.setValidation(code -> true).validate("org.code", "taken"));
		assertEquals("code taken is used", e.getMessage());
	}

	@Test
	void valueIsHeldUntilItsTransactionCompletes() {
		String value = unique("held");
		// first and second stand for two independent callers checking the same field.
		UniqueHandlerValidator first = validators.getObject(), second = validators.getObject();
		transaction("hold").executeWithoutResult(status -> {
			first.validate("org.code", value);
			// Repeating the check with the validator that already holds the value succeeds.
			first.validate("org.code", value);
			assertThrows(BaseException.class, () -> second.validate("org.code", value));
		});
		// After the transaction completes the value is released, so either validator can pass it
		// outside a transaction.
		second.validate("org.code", value);
		first.validate("org.code", value);
		assertDoesNotThrow(first::clearContext);
	}

	@Test
	void skippedAndFailedValidationsLeaveTheMapFree() {
		UniqueHandlerInnerVariableValidator validator = new UniqueHandlerInnerVariableValidator(manager);
		String free = unique("free"), taken = unique("taken");
		// While the skip flag is set, validate passes even though the predicate rejects
		// everything. Removing the flag restores checking, so the same value fails at once.
		validator.setSkipValidation().setValidation(code -> true).validate("org.code", free);
		validator.removeSkipValidation();
		assertThrows(BaseException.class, () -> validator.validate("org.code", free));

		transaction("fail").executeWithoutResult(status ->
				assertThrows(BaseException.class, () -> validator.setValidation(taken::equals).validate("org.code", free, taken)));
		assertFalse(manager.getMap(validator.getUniqueValueMapKey() + ":org.code").containsKey(free));
	}
}
