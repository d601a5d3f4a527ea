/*
 * Records, per thread, which cache ids were touched inside each named Spring transaction, and lets
 * callers hook code onto a transaction's commit or completion. addTransactionData and
 * isTransactionData share one thread-local map keyed first by transaction name, then by cache
 * name, holding sets of ids. Entries stay until clearTransactionData removes the whole map. The
 * doAfter/doBefore methods first check that a real transaction with synchronization is active,
 * then register one of the TransactionSynchronization wrappers so Spring calls the supplied code
 * at that phase.
 */
package com.lc.ibps.base.framework.tx;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 封装spring的transaction方法
 * 
 */
public class TransactionHelper {
	private static final Logger log = LoggerFactory.getLogger(TransactionHelper.class);
	
	/**
	 * Holds Map<transaction name, Map<cache name, Set<cache id>>> for the current thread, created
	 * lazily by createOrGetDataMap.
	 */
	@SuppressWarnings("rawtypes")
	private static final ThreadLocal transactionData = new TransmittableThreadLocal();
	/**
	 * Static monitor shared by every thread, guarding the null check and first set in
	 * createOrGetDataMap.
	 */
	private static String lock = "0";
	
	@SuppressWarnings("unchecked")
	public static void clearTransactionData() {
		transactionData.remove();
	}
	
	/**
	 * The lookup creates the inner map and set on first use, so the id ends up stored under
	 * transactionName and cacheName.
	 */
	public static void addTransactionData(String transactionName, String cacheName, String cacheId){
		Set<String> cacheIds = createOrGetCacheIds(transactionName, cacheName);
		cacheIds.add(cacheId);
	}
	
	/**
	 * Uses Spring's current transaction name, which is null outside a named transaction, so in
	 * that case nothing is recorded.
	 */
	public static void addTransactionData(String cacheName, String cacheId){
		addTransactionData(getCurrentTransactionName(), cacheName, cacheId);
	}
	
	@SuppressWarnings("unchecked")
	private static Set<String> createOrGetCacheIds(String transactionName, String cacheName){
		// The returned set is not stored, so adds under a blank name are lost and lookups under it
		// answer false.
		if(StringUtil.isBlank(transactionName)) return new HashSet<String>();
		
		Map<String, Map<String, Set<String>>> dataMap = createOrGetDataMap();
		Map<String, Set<String>> transactionDataMap = dataMap.get(transactionName);
		if(Objects.isNull(transactionDataMap)){
			transactionDataMap = new HashMap<String, Set<String>>();
			dataMap.put(transactionName, transactionDataMap);
		}

		Set<String> cacheIds = transactionDataMap.get(cacheName);
		if(Objects.isNull(cacheIds)){
			cacheIds = new HashSet<String>();
			transactionDataMap.put(cacheName, cacheIds);
		}
		
		return cacheIds;
	}
	
	/**
	 * A blank id always gives false. A lookup also creates empty entries for the names it queries.
	 * Example: after addTransactionData("tx1","user","42"), isTransactionData("tx1","user","42")
	 * is true and isTransactionData("tx2","user","42") is false.
	 */
	public static boolean isTransactionData(String transactionName,String cacheName, String cacheId){
		if(StringUtil.isBlank(cacheId)) return false;
		
		Set<String> cacheIds = createOrGetCacheIds(transactionName, cacheName);
		if(cacheIds.contains(cacheId)) return true;
		
		return false;
	}
	
	public static boolean isNotTransactionData(String transactionName,String cacheName, String cacheId){
		return !isTransactionData(transactionName, cacheName, cacheId);
	}
	
	public static boolean isTransactionData(String cacheName, String cacheId){
		return isTransactionData(getCurrentTransactionName(), cacheName, cacheId);
	}
	
	public static boolean isNotTransactionData(String cacheName, String cacheId){
		return !isTransactionData(getCurrentTransactionName(), cacheName, cacheId);
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, Set<String>>> createOrGetDataMap() {
		// The map is read before the lock; if it is null, an empty map is bound, and the second
		// get returns whichever map is now bound to this thread.
		Map<String, Map<String, Set<String>>> dataMap = (Map<String, Map<String, Set<String>>>)transactionData.get();
		synchronized (lock){
			if(Objects.isNull(dataMap)){
				transactionData.set(new HashMap<String, Map<String, Set<String>>>());
			}
		}
		
		return (Map<String, Map<String, Set<String>>>)transactionData.get();
	}
	
	/**
	 * 取得当前事务(Transaction)的名称
	 * */
	public static String getCurrentTransactionName(){
		// Spring returns null when no transaction name is bound to the thread.
		return TransactionSynchronizationManager.getCurrentTransactionName();
	}
	
	/**
	 * 输出当前事务名，默认level是debug
	 * */
	public static void printCurrentTransactionName(){
		if(log.isDebugEnabled()){
			log.debug("######Current transaction name is {}.", getCurrentTransactionName());
		}
	}
	
	/**
	 * 输出当前事务名
	 * @param level 日志级别
	 * */
	public static void printCurrentTransactionName(int level) {
		// level is matched against slf4j Level int values (DEBUG 10, INFO 20, WARN 30, ERROR 40);
		// for example, 20 logs at info when info is enabled.
		if(Level.DEBUG.toInt() == level && log.isDebugEnabled()) {
			log.debug("######Current transaction name is {}.", getCurrentTransactionName());
		} else if(Level.INFO.toInt() == level && log.isInfoEnabled()) {
			log.info("######Current transaction name is {}.", getCurrentTransactionName());
		} else if(Level.WARN.toInt() == level && log.isWarnEnabled()) {
			log.warn("######Current transaction name is {}.", getCurrentTransactionName());
		} else if(Level.ERROR.toInt() == level && log.isErrorEnabled()) {
			log.error("######Current transaction name is {}.", getCurrentTransactionName());
		} else {
			if(log.isTraceEnabled()) {
				log.trace("######Current transaction name is {}.", getCurrentTransactionName());
			}
		}
	}
	
	/**
	 * 在当前事务提交后执行一个方法
	 * @param action 提交后需要执行的方法
	 * 必须要处于事务范围内
	 * */
	public static void doAfterCommit(Runnable action){
		// Both checks run before registration, so a null action or a call outside a transaction
		// fails with the StateEnum text and code instead of reaching Spring.
		Assert.notNull(action, StateEnum.ERROR_PARAMETER_ACTION_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_ACTION_REQUIRED.getCode());
		Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());
		
		TransactionSynchronizationManager.registerSynchronization(
	            new TransactionSynchronizationAfterCommitRunner(action));  
	}
	
	/**
	 * 在当前事务提交后执行一个方法
	 * @param consumer 提交后需要执行的方法
	 * 必须要处于事务范围内
	 * */
	public static void doAfterCommit(Consumer<Void> consumer){
		Assert.notNull(consumer, StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getCode());
		Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());
		
		TransactionSynchronizationManager.registerSynchronization(
	            new TransactionSynchronizationAfterCommitConsumer(consumer));  
	}
	
	/**
	 * 在当前事务完成后执行一个方法
	 * @param action 事务完成后需要执行的方法
	 * 必须要处于事务范围内
	 * */
	public static void doAfterCompletion(Runnable action){
		Assert.notNull(action, StateEnum.ERROR_PARAMETER_ACTION_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_ACTION_REQUIRED.getCode());
		Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());
		
		TransactionSynchronizationManager.registerSynchronization(
	            new TransactionSynchronizationAfterCompletionRunner(action));  
	}
	
	/**
	 * 在当前事务完成后执行一个方法
	 * @param consumer 事务完成后需要执行的方法
	 * 必须要处于事务范围内
	 * */
	public static void doAfterCompletion(Consumer<Integer> consumer){
		// The consumer gets Spring's completion status int, so, unlike doAfterCommit, it also runs
		// after a rollback.
		Assert.notNull(consumer, StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getCode());
		Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());
		
		TransactionSynchronizationManager.registerSynchronization(
	            new TransactionSynchronizationAfterCompletionConsumer(consumer));  
	}
	
	/**
	 * 在当前事务提交前执行一个方法
	 * @param consumer 提交前需要执行的方法
	 * 必须要处于事务范围内
	 * */
	public static void doBeforeCommit(Consumer<Boolean> consumer){
		// The consumer runs before the commit itself and receives true when the transaction is
		// read-only.
		Assert.notNull(consumer, StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getCode());
		Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());
		
		TransactionSynchronizationManager.registerSynchronization(
	            new TransactionSynchronizationBeforeCommitConsumer(consumer));  
	}
	
	/**
	 * 判断当前线程是否处于事务范围内
	 * @return true 当前线程处于事务范围内, false 当前线程不处于事务范围内
	 * */
	public static boolean inTransactionScope(){
		// Both are needed because synchronization can be active without an actual transaction, as
		// in an empty transaction scope, and registerSynchronization requires synchronization to
		// be active.
		return TransactionSynchronizationManager.isActualTransactionActive() && TransactionSynchronizationManager.isSynchronizationActive();
	}
}
