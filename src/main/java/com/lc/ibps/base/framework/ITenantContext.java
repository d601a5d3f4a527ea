package com.lc.ibps.base.framework;

/**
 * Tells the current tenant.
 */
public interface ITenantContext {

	String getCurrentTenantId();
}
