/*
 * Keeps the tenant id and two ignore flags per thread in TransmittableThreadLocals, so the values
 * can follow into tasks that library wraps. The getters supply defaults for unset values, and
 * clear removes all three.
 */
package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * The current thread's tenant and ignore flags; "-999" is the default tenant.
 */
public class TenantContext {

	public static final String DEFAULT_TENANT_ID = "-999";

	private static final ThreadLocal<String> currentTenantId = new TransmittableThreadLocal<>();
	private static final ThreadLocal<Boolean> ignoreAll = new TransmittableThreadLocal<>();
	private static final ThreadLocal<Boolean> ignoreOne = new TransmittableThreadLocal<>();

	public static String getCurrentTenantId() {
		String tenantId = currentTenantId.get();
		// A null or blank id reads as "-999", so this getter never returns null.
		return StringUtil.isBlank(tenantId) ? DEFAULT_TENANT_ID : tenantId;
	}

	public static void setCurrentTenantId(String tenantId) {
		currentTenantId.set(tenantId);
	}

	public static boolean isIgnoreAll() {
		// Boolean.TRUE.equals turns an unset (null) flag into false.
		return Boolean.TRUE.equals(ignoreAll.get());
	}

	public static void setIgnoreAll(boolean ignore) {
		ignoreAll.set(ignore);
	}

	public static boolean isIgnoreOne() {
		return Boolean.TRUE.equals(ignoreOne.get());
	}

	public static void setIgnoreOne(boolean ignore) {
		ignoreOne.set(ignore);
	}

	public static void clear() {
		currentTenantId.remove();
		ignoreAll.remove();
		ignoreOne.remove();
	}
}
