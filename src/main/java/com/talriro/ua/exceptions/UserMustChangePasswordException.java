package com.talriro.ua.exceptions;

/**
 * This exception is thrown if the user must change the password.
 *
 */
public class UserMustChangePasswordException extends UserAdministrationException {

    /**
     * Signals a required change, unlike UserShouldChangePasswordException, which only advises one.
     */
    private static final long serialVersionUID = 0L;

}
