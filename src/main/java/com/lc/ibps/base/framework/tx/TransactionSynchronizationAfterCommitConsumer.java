/*
 * Adapts a Consumer<Void> to Spring's transaction callbacks, calling it with null once the
 * transaction has committed; TransactionHelper.doAfterCommit registers it.
 */
package com.lc.ibps.base.framework.tx;

import java.util.function.Consumer;

import org.springframework.transaction.support.TransactionSynchronization;

public class TransactionSynchronizationAfterCommitConsumer implements TransactionSynchronization {
	
	private Consumer<Void> consumer;
	
	public TransactionSynchronizationAfterCommitConsumer(Consumer<Void> consumer) {
		this.consumer = consumer;
	}
	
	public void afterCommit() {
		consumer.accept(null);
	}
	
}
