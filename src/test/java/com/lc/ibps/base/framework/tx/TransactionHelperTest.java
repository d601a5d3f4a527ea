/*
 * Tests the static callback and transaction-data helpers of TransactionHelper, using named
 * transaction templates from ContextTestSupport. Callbacks are registered inside a template run,
 * and the test checks which of them fire, in what order, and with what argument for commit and for
 * rollback. Registering a callback outside a transaction, or passing a null action, must fail with
 * a specific state code. Data added with addTransactionData must be visible only within its
 * transaction and must be gone after clearing or after completion.
 */
package com.lc.ibps.base.framework.tx;

import static com.lc.ibps.base.framework.ContextTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TransactionHelperTest {

	/**
	 * Requires the executable to throw a BaseException and compares its code with the state's
	 * code. A different exception type, or no exception at all, fails the test.
	 */
	private static void assertCode(StateEnum state, Executable executable) {
		assertEquals(state.getCode(), assertThrows(BaseException.class, executable).getCode());
	}

	@Test
	void callbacksFollowTheOutcome() {
		List<Object> seen = new ArrayList<>();
		// The expected list below fixes several things: callbacks run in registration order within
		// each phase, and the before-commit callback receives false as its readOnly flag. Commit
		// callbacks run before completion callbacks, and the completion consumer receives 0 on
		// commit.
		transaction("commit").executeWithoutResult(status -> {
			TransactionHelper.doBeforeCommit(readOnly -> seen.add("before commit " + readOnly));
			TransactionHelper.doAfterCommit(() -> seen.add("after commit"));
			TransactionHelper.doAfterCommit(nothing -> seen.add("after commit consumer"));
			TransactionHelper.doAfterCompletion(() -> seen.add("after completion"));
			TransactionHelper.doAfterCompletion(outcome -> seen.add(outcome));
		});
		// The 0 here and the 1 below match the committed and rolled-back status constants of
		// Spring's TransactionSynchronization.
		assertEquals(Arrays.asList("before commit false", "after commit", "after commit consumer", "after completion", 0), seen);

		seen.clear();
		transaction("rollback").executeWithoutResult(status -> {
			TransactionHelper.doAfterCommit(() -> seen.add("after commit"));
			TransactionHelper.doAfterCommit(nothing -> seen.add("after commit consumer"));
			TransactionHelper.doAfterCompletion(outcome -> seen.add(outcome));
			// Marking the transaction rollback-only makes the template roll back, so neither
			// after-commit callback runs and only the completion consumer fires, with 1.
			status.setRollbackOnly();
		});
		assertEquals(Collections.singletonList(1), seen);
	}

	@Test
	void callbacksNeedATransactionAndAnAction() {
		StateEnum outside = StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE;
		assertCode(outside, () -> TransactionHelper.doBeforeCommit(readOnly -> { }));
		assertCode(outside, () -> TransactionHelper.doAfterCommit(() -> { }));
		assertCode(outside, () -> TransactionHelper.doAfterCommit(nothing -> { }));
		assertCode(outside, () -> TransactionHelper.doAfterCompletion(() -> { }));
		assertCode(outside, () -> TransactionHelper.doAfterCompletion(outcome -> { }));

		// With a null argument, the consumer overloads and doBeforeCommit report that a consumer
		// is required, while the Runnable overloads report that an action is required.
		StateEnum action = StateEnum.ERROR_PARAMETER_ACTION_REQUIRED, consumer = StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED;
		assertCode(consumer, () -> TransactionHelper.doBeforeCommit(null));
		// The casts choose the overload, because a bare null would be ambiguous between the
		// Runnable and Consumer forms.
		assertCode(action, () -> TransactionHelper.doAfterCommit((Runnable) null));
		assertCode(consumer, () -> TransactionHelper.doAfterCommit((Consumer<Void>) null));
		assertCode(action, () -> TransactionHelper.doAfterCompletion((Runnable) null));
		assertCode(consumer, () -> TransactionHelper.doAfterCompletion((Consumer<Integer>) null));
	}

	@Test
	void transactionDataIsKeptPerTransaction() {
		transaction("data").executeWithoutResult(status -> {
			TransactionHelper.addTransactionData("orgs", "1");
			// A blank value is added, but it is never reported as present afterward.
			TransactionHelper.addTransactionData("orgs", " ");
			assertTrue(TransactionHelper.isTransactionData("orgs", "1"));
			assertFalse(TransactionHelper.isNotTransactionData("orgs", "1"));
			assertFalse(TransactionHelper.isTransactionData("orgs", " "));

			// Clearing drops the data while the transaction is still open.
			TransactionHelper.clearTransactionData();
			assertFalse(TransactionHelper.isTransactionData("orgs", "1"));
		});
		// Once the transaction has ended, the data added inside it is no longer visible.
		assertFalse(TransactionHelper.isTransactionData("orgs", "1"));
	}
}
