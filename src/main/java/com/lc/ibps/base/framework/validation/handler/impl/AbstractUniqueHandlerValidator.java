/*
 * Checks uniqueness for a named group of values. Subclasses hold all the state: the name, the
 * shared value map and its key, this context's own value set, the skip flag, and an optional
 * validation and message function. validate passes each value first through the caller's check and
 * then through the shared map, recording what this context claims. Through clearContext, which
 * runs at transaction completion or at once, subclasses release those claims.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates that values are unique: a value is taken when the caller's validation says it exists,
 * or while another context holds it in the map shared through the collection manager. A context
 * holds its values until its transaction completes, or until validate returns outside one.
 */
public abstract class AbstractUniqueHandlerValidator {
	private static final Logger logger = LoggerFactory.getLogger(AbstractUniqueHandlerValidator.class);

	protected IConcurrentCollectionManager collectionManager;

	public AbstractUniqueHandlerValidator(IConcurrentCollectionManager collectionManager) {
		this.collectionManager = collectionManager;
	}

	public abstract Function<String, String> getExecutionForMessage();

	public abstract void setExecutionForMessage(Function<String, String> executionForMessage);

	public abstract String getUniqueName();

	public abstract void setUniqueName(String uniqueName);

	public abstract boolean isSkipValidation();

	public abstract AbstractUniqueHandlerValidator setSkipValidation();

	public abstract void removeSkipValidation();

	public abstract UniqueHandlerValidation getValidation();

	public abstract AbstractUniqueHandlerValidator setValidation(UniqueHandlerValidation validation);

	public abstract Map<String, Long> getUniqueValueMap();

	public abstract void createUniqueValueMap();

	public abstract Set<String> getContextUniqueValueSet();

	public abstract void setContextUniqueValueSet(Set<String> set);

	public abstract String getUniqueValueMapKey();

	/**
	 * Joins the subclass's map key and the unique name, e.g. "unique" and "user.code" give
	 * "unique:user.code".
	 */
	protected String genValueMapKey() {
		return getUniqueValueMapKey() + ":" + getUniqueName();
	}

	/**
	 * Releases this context's values; the subclasses do the releasing.
	 */
	protected void clearContext() {
		if (logger.isDebugEnabled()) {
			logger.debug("Validation '{}' clears its context.", getUniqueName());
		}
	}

	public void validate(String uniqueName, String... uniqueValues) {
		// A skipped validator neither checks nor claims anything, and it does not clear its
		// context.
		if (isSkipValidation()) {
			return;
		}
		setUniqueName(uniqueName);
		createUniqueValueMap();
		// An existing set is reused, so values claimed in earlier calls of this context still
		// count as its own.
		if (getContextUniqueValueSet() == null) {
			setContextUniqueValueSet(new LinkedHashSet<String>());
		}
		Map<String, Long> uniqueValueMap = getUniqueValueMap();
		Set<String> contextUniqueValueSet = getContextUniqueValueSet();
		for (String uniqueValue : uniqueValues) {
			// The caller's check comes first; a value it reports as existing fails without
			// touching the shared map.
			boolean taken = getValidation() != null && getValidation().exists(uniqueValue);
			if (!taken) {
				// putIfAbsent records the value with the current time when nobody holds it. A
				// non-null holder is a conflict only if this context did not claim it itself. E.g.
				// when "a" is validated twice in one context, the second putIfAbsent returns the
				// first time, but "a" is in the set, so it passes.
				Long holder = uniqueValueMap.putIfAbsent(uniqueValue, SystemClock.now());
				taken = holder != null && !contextUniqueValueSet.contains(uniqueValue);
			}
			if (taken) {
				Function<String, String> executionForMessage = getExecutionForMessage();
				// A subclass message function replaces the default text, which puts the name and
				// the value into the two %s slots of ERROR_UNIQUE_VALUE_EXISTS.
				String message = executionForMessage != null ? executionForMessage.apply(uniqueValue)
						: String.format(StateEnum.ERROR_UNIQUE_VALUE_EXISTS.getText(), uniqueName, uniqueValue);
				// The context is cleared before throwing, because the completion hook below is
				// never registered on this path.
				clearContext();
				throw new BaseException(StateEnum.ERROR_UNIQUE_VALUE_EXISTS.getCode(), message, uniqueName, uniqueValue);
			}
			contextUniqueValueSet.add(uniqueValue);
		}
		// Inside a transaction the claims are held until TransactionHelper's after-completion
		// callback runs; outside one they are released as soon as all values pass.
		if (TransactionHelper.inTransactionScope()) {
			TransactionHelper.doAfterCompletion(this::clearContext);
		} else {
			clearContext();
		}
	}
}
