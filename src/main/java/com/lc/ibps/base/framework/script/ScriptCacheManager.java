package com.lc.ibps.base.framework.script;

import com.lc.ibps.base.core.engine.script.IScriptCacheManager;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import groovy.lang.Script;

import net.oschina.j2cache.Cache;

import org.springframework.stereotype.Service;

/**
 * Stores compiled Groovy scripts in the "ibps.script" cache region so callers can reuse a script
 * per key. A compiled script's class lives only in its GroovyShell's class loader and cannot be
 * serialized, so scripts are kept in the local level (L1) only.
 */
@Service
public class ScriptCacheManager implements IScriptCacheManager {

	@Override
	public Script getCache(String key) {
		return (Script)localCache().get(key);
	}

	@Override
	public void setCache(String key, Script value) {
		localCache().put(key, value);
	}

	private Cache localCache() {
		return J2CacheUtil.getChannel().getL1Provider().buildCache("ibps.script", (region, key) -> {});
	}

}
