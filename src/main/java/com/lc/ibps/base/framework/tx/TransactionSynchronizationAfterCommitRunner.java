/*
 * Adapts a Runnable to Spring's transaction callbacks, running it only after a commit;
 * TransactionHelper.doAfterCommit registers it.
 */
package com.lc.ibps.base.framework.tx;

import org.springframework.transaction.support.TransactionSynchronization;

public class TransactionSynchronizationAfterCommitRunner implements TransactionSynchronization {
	
	private Runnable action;
	
	public TransactionSynchronizationAfterCommitRunner(Runnable action) {
		this.action = action;
	}
	
	public void afterCommit() {
		action.run();
	}
}
