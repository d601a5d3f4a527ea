/*
 * Holds the state of one uniqueness check in plain instance fields, so every thread calling the
 * same validator shares one value map, context set, validation, name and skip flag.
 * createUniqueValueMap must run before getUniqueValueMap, which throws while no map is bound.
 * clearContext removes the values this check recorded from the bound map and resets the context
 * under a lock, so a later call finds an empty set and returns at once.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniqueHandlerInnerVariableValidator extends AbstractUniqueHandlerValidator {
	/**
	 * Monitor that clearContext synchronizes on, so two clean-ups on this validator cannot
	 * interleave.
	 */
	private String lock = "0";
	private static final Logger logger = LoggerFactory.getLogger(UniqueHandlerInnerVariableValidator.class);

	/**
	 * Fixed per class, so this validator's key differs from the one UniqueHandlerValidator returns
	 * from getUniqueValueMapKey.
	 */
	private static final String UNIQUE_VALUE_MAP_KEY = "$" + UniqueHandlerInnerVariableValidator.class.getSimpleName() + "$VALUEMAP";

	public UniqueHandlerInnerVariableValidator(IConcurrentCollectionManager collectionManager){
		super(collectionManager);
	}

	private Map<String, Long> uniqueValueMap;
	private Set<String> contextUniqueValueSet;
	private UniqueHandlerValidation validation;
	private String isSkip;
	private String uniqueName;

	private Function<String, String> executionForMessage;

	@Override
	public Map<String, Long> getUniqueValueMap() {
		// Hutool's Assert throws IllegalArgumentException while createUniqueValueMap has not run,
		// building the message from the state text with its code and the unique name as template
		// arguments.
		Assert.notNull(uniqueValueMap, StateEnum.ERROR_UNIQUEVALUEMAP_NULL.getText(), StateEnum.ERROR_UNIQUEVALUEMAP_NULL.getCode(), getUniqueName());
		return uniqueValueMap;
	}

	@Override
	public void createUniqueValueMap() {
		// Replaces any map bound before, for every thread using this instance, with the collection
		// manager's map for the key genValueMapKey builds.
		uniqueValueMap = collectionManager.getMap(genValueMapKey());
	}

	@Override
	public Set<String> getContextUniqueValueSet() {
		return contextUniqueValueSet;
	}

	@Override
	public void setContextUniqueValueSet(Set<String> set) {
		contextUniqueValueSet = set;
	}

	@Override
	public UniqueHandlerValidation getValidation() {
		return validation;
	}

	@Override
	public UniqueHandlerInnerVariableValidator setValidation(UniqueHandlerValidation validation) {
		this.validation = validation;
		return this;
	}

	@Override
	public boolean isSkipValidation() {
		// Any non-blank value means skip: setSkipValidation stores "0" and removeSkipValidation
		// resets the field to null.
		return StringUtil.isNotBlank(isSkip);
	}

	@Override
	public UniqueHandlerInnerVariableValidator setSkipValidation() {
		this.isSkip = "0";
		return this;
	}

	@Override
	public void removeSkipValidation() {
		this.isSkip = null;
	}

	@Override
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	@Override
	public String getUniqueName() {
		return uniqueName;
	}

	@Override
	public Function<String, String> getExecutionForMessage() {
		return executionForMessage;
	}

	@Override
	public void setExecutionForMessage(Function<String, String> executionForMessage) {
		this.executionForMessage = executionForMessage;
	}

	@Override
	public void clearContext() {
		// 当uniqueValueSet为空时, 当前Validation已执行过移除当前线程中的唯一uniqueValue
		// 防止重复处理, 直接return
		synchronized(lock) {
			// The set is nulled at the end of this block, so a null or empty set here means the
			// clean-up already ran and a repeated call does nothing.
			if(BeanUtils.isEmpty(contextUniqueValueSet)) {
				return;
			}
			// The superclass clean-up runs before this validator's entries leave the map.
			super.clearContext();
			Set<String> contextUniqueValueSetValue = contextUniqueValueSet;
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
			// The skip flag, the message function and the bound map are left as they were.
			this.contextUniqueValueSet = null;
			this.validation = null;
			this.uniqueName = null;
		}
	}

	@Override
	public String getUniqueValueMapKey() {
		return UNIQUE_VALUE_MAP_KEY;
	}
}
