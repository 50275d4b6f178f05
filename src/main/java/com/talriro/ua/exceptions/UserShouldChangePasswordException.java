package com.talriro.ua.exceptions;

/**
 * This exception is thrown if the user should change the password.
 *
 */
public class UserShouldChangePasswordException extends
		UserAdministrationException {

	/**
	 * Signals an advised change, unlike UserMustChangePasswordException, which requires one.
	 */
	private static final long serialVersionUID = 0L;

}
