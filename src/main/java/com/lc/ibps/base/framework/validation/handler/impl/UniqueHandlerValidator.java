/*
 * Keeps the state of a uniqueness check per thread in TransmittableThreadLocal slots, so
 * concurrent validations on one shared instance each see their own value map, context set,
 * validation, name and skip flag, and TTL can carry these values into tasks run through its
 * wrappers. createUniqueValueMap binds the map for the current thread, getUniqueValueMap fails
 * until it has, and clearContext removes this thread's recorded values from that map before
 * clearing the slots.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniqueHandlerValidator extends AbstractUniqueHandlerValidator{
	/**
	 * One monitor for all threads using this instance, so clearContext calls on different threads
	 * run one at a time even though the state they clear is per thread.
	 */
	private String lock = "0";
	private static final Logger logger = LoggerFactory.getLogger(UniqueHandlerValidator.class);

	private static final String UNIQUE_VALUE_MAP_KEY = "$" + UniqueHandlerValidator.class.getSimpleName() + "$VALUEMAP";

	public UniqueHandlerValidator(IConcurrentCollectionManager collectionManager){
		super(collectionManager);
	}

	/**
	 * Holds the map bound by createUniqueValueMap for the current thread only; another thread sees
	 * null here until it binds its own.
	 */
	private ThreadLocal<Map<String, Long>> uniqueValueMap = new TransmittableThreadLocal<>();
	private ThreadLocal<Set<String>> contextUniqueValueSet = new TransmittableThreadLocal<>();
	private ThreadLocal<UniqueHandlerValidation> validation = new TransmittableThreadLocal<>();
	private ThreadLocal<String> isSkip = new TransmittableThreadLocal<>();
	private ThreadLocal<String> uniqueName = new TransmittableThreadLocal<>();
	private ThreadLocal<Function<String, String>> executionForMessage = new TransmittableThreadLocal<>();

	@Override
	public Function<String, String> getExecutionForMessage() {
		return executionForMessage.get();
	}

	@Override
	public void setExecutionForMessage(Function<String, String> executionForMessage) {
		this.executionForMessage.set(executionForMessage);
	}

	@Override
	public String getUniqueName() {
		return uniqueName.get();
	}

	@Override
	public boolean isSkipValidation() {
		// Any non-blank value in this thread's slot means skip; setSkipValidation stores "0" and
		// removeSkipValidation empties the slot.
		return StringUtil.isNotBlank(isSkip.get());
	}

	@Override
	public UniqueHandlerValidator setSkipValidation() {
		isSkip.set("0");
		return this;
	}

	@Override
	public void removeSkipValidation() {
		isSkip.remove();
	}

	@Override
	public UniqueHandlerValidation getValidation() {
		return validation.get();
	}

	@Override
	public UniqueHandlerValidator setValidation(UniqueHandlerValidation validation) {
		this.validation.set(validation);
		return this;
	}

	@Override
	public Map<String, Long> getUniqueValueMap() {
		// Throws, naming this thread's unique name, when the thread never bound a map or
		// clearContext has already removed it.
		if(uniqueValueMap.get() == null) {
			throw new IllegalArgumentException(String.format("UniqueName '%s' uniqueValueMap is null!", getUniqueName()));
		}
		return uniqueValueMap.get();
	}

	@Override
	public void createUniqueValueMap() {
		// Binds the collection manager's map for the key from genValueMapKey to the calling thread
		// only.
		uniqueValueMap.set(collectionManager.getMap(genValueMapKey()));
	}

	@Override
	public Set<String> getContextUniqueValueSet() {
		return contextUniqueValueSet.get();
	}

	@Override
	public void setContextUniqueValueSet(Set<String> set) {
		contextUniqueValueSet.set(set);
	}

	@Override
	public void setUniqueName(String uniqueName) {
		this.uniqueName.set(uniqueName);
	}

	@Override
	protected void clearContext() {
		// 当uniqueValueSet为空时, 当前Validation已执行过移除当前线程中的唯一uniqueValue
		// 防止重复处理, 直接return
		synchronized(lock) {
			// The slot is removed at the end of this block, so null or empty means this thread
			// already cleaned up and a second call returns at once.
			if(BeanUtils.isEmpty(contextUniqueValueSet.get())) {
				return;
			}
			// The superclass clean-up runs before this thread's entries leave the map.
			super.clearContext();
			Set<String> contextUniqueValueSetValue = contextUniqueValueSet.get();
			if(contextUniqueValueSetValue != null) {
				Iterator<String> ite = contextUniqueValueSetValue.iterator();
				while(ite.hasNext()) {
					String key = ite.next();
					// Example: set {a, b} against map {a=t1, b=t2, c=t3} leaves {c=t3}; succ is
					// the removed timestamp, or null when the key was already gone.
					Long succ = getUniqueValueMap().remove(key);
					if(logger.isDebugEnabled()) {
						logger.debug("Validation '{}' remove uniqueValue '{}' value of map is '{}'.", getUniqueName(), key, succ);
					}
				}
			}
			// Removing the slots, not just nulling them, lets a reused pool thread start its next
			// check without stale state; the skip flag and message function slots stay set.
			uniqueValueMap.remove();
			contextUniqueValueSet.remove();
			validation.remove();
			uniqueName.remove();
		}
	}

	@Override
	public String getUniqueValueMapKey() {
		return UNIQUE_VALUE_MAP_KEY;
	}
}
