/*
 * Stores and fetches compiled Groovy scripts by a string key.
 */
package com.lc.ibps.base.core.engine.script;

import groovy.lang.Script;

public interface IScriptCacheManager {

	Script getCache(String key);

	void setCache(String key, Script value);
}
