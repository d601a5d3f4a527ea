/*
 * Runs a Runnable once the transaction finishes, whether committed or rolled back, and ignores the
 * status; TransactionHelper.doAfterCompletion registers it.
 */
package com.lc.ibps.base.framework.tx;

import org.springframework.transaction.support.TransactionSynchronization;

public class TransactionSynchronizationAfterCompletionRunner implements TransactionSynchronization {
	
	private Runnable action;
	
	public TransactionSynchronizationAfterCompletionRunner(Runnable action) {
		this.action = action;
	}
	
	public void afterCompletion(int status) {
		action.run();
	}
	
}
