package com.lc.ibps.base.framework.validation.provider;

import com.lc.ibps.api.base.validation.LocaleMessage;

import java.util.List;

/**
 * Source of the messages that DefaultMessageResolver hands on.
 */
public interface IMessageSourceProvider {

	/**
	 * Optional: with no provider bean, DefaultMessageResolver returns null.
	 */
	List<LocaleMessage> getMessages(String code);

	LocaleMessage getMessages(String locale, String code);
}
