/*
 * Checks that a compiled Groovy script stored in the script cache under a fresh key can be read
 * back and still runs to the same result.
 */
package com.lc.ibps.base.framework.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.base.core.engine.script.IScriptCacheManager;
import com.lc.ibps.base.framework.ContextTestSupport;

import groovy.lang.GroovyShell;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ScriptCacheManagerTest extends ContextTestSupport {

	@Autowired
	private IScriptCacheManager scripts;

	@Test
	void parsedScriptIsKeptAndRunsAlike() {
		String key = unique("script");
		scripts.setCache(key, new GroovyShell().parse("6 * 7"));
		// The script evaluates to the Integer 42, so it compares equal to the boxed int literal.
		assertEquals(42, scripts.getCache(key).run());
	}
}
