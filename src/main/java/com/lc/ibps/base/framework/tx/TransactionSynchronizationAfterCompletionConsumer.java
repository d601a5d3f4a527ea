/*
 * Adapts a Consumer<Integer> to Spring's callbacks, passing it the completion status after a
 * commit or rollback; TransactionHelper.doAfterCompletion registers it.
 */
package com.lc.ibps.base.framework.tx;

import java.util.function.Consumer;

import org.springframework.transaction.support.TransactionSynchronization;

public class TransactionSynchronizationAfterCompletionConsumer implements TransactionSynchronization {
	
	private Consumer<Integer> consumer;
	
	public TransactionSynchronizationAfterCompletionConsumer(Consumer<Integer> consumer) {
		this.consumer = consumer;
	}
	
	public void afterCompletion(int status) {
		consumer.accept(status);
	}
}
