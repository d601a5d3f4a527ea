/*
 * Looks up message texts of a code, in every locale or in one.
 */
package com.lc.ibps.api.base.validation;

import java.util.List;

public interface IMessageResolver {

	List<LocaleMessage> getMessages(String code);

	LocaleMessage getMessages(String locale, String code);
}
