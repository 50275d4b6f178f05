/*
 * An exception whose localized message is always read from the shared user-permission Localization
 * under the key userNotAllowedForLogin.
 */
package com.talriro.ua.exceptions;

import com.talriro.ua.CapsUserPermissionManager;
import com.talriro.utility.Localization;

public class InvalidUserException extends UserAdministrationException {

	private static final long serialVersionUID = 0L;

	private static Localization LOCALIZATION = CapsUserPermissionManager.getLocalization();

	@Override
	public String getLocalizedMessage() {
		return LOCALIZATION.getMessage(
				"userNotAllowedForLogin");
	}
	
}
