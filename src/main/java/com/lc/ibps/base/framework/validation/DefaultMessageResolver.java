/*
 * Resolves localized messages by code by handing both lookups to an optional message source
 * provider; when no provider bean exists, every lookup returns null instead of failing.
 */
package com.lc.ibps.base.framework.validation;

import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.validation.provider.IMessageSourceProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultMessageResolver implements IMessageResolver {

	private IMessageSourceProvider messageSourceProvider;

	@Autowired
	public DefaultMessageResolver(@Nullable IMessageSourceProvider messageSourceProvider){
		this.messageSourceProvider = messageSourceProvider;
	}
	
	@Override
	public List<LocaleMessage> getMessages(String code) {
		// A null result can come from this branch or from the provider itself, so callers must
		// handle null either way.
		if (BeanUtils.isEmpty(messageSourceProvider)) {
			return null;
		}
		return messageSourceProvider.getMessages(code);
	}

	@Override
	public LocaleMessage getMessages(String locale, String code) {
		if (BeanUtils.isEmpty(messageSourceProvider)) {
			return null;
		}
		return messageSourceProvider.getMessages(locale, code);
	}

}
