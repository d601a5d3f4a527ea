package com.lc.ibps.base.framework.script;

import com.lc.ibps.base.core.engine.script.IScriptCacheManager;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import groovy.lang.Script;

import org.springframework.stereotype.Service;

/**
 * Stores compiled Groovy scripts in the shared "ibps.script" cache region so callers can reuse a
 * script per key.
 */
@Service
public class ScriptCacheManager implements IScriptCacheManager {

	@Override
	public Script getCache(String key) {
		return (Script)J2CacheUtil.getChannel().get("ibps.script", key).getValue();
	}

	@Override
	public void setCache(String key, Script value) {
		J2CacheUtil.getChannel().set("ibps.script", key, value);
	}

}
