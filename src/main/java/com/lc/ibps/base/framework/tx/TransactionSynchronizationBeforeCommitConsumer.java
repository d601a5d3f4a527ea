/*
 * Passes the transaction's read-only flag to a Consumer<Boolean> just before commit;
 * TransactionHelper.doBeforeCommit registers it, and it adds no behaviour at any other phase.
 */
package com.lc.ibps.base.framework.tx;

import java.util.function.Consumer;

import org.springframework.transaction.support.TransactionSynchronization;

public class TransactionSynchronizationBeforeCommitConsumer implements TransactionSynchronization {
	
	private Consumer<Boolean> consumer;
	
	public TransactionSynchronizationBeforeCommitConsumer(Consumer<Boolean> consumer) {
		this.consumer = consumer;
	}
	
	public void beforeCommit(boolean readOnly) {
		consumer.accept(readOnly);
	}
	
}
