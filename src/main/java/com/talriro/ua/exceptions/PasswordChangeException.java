package com.talriro.ua.exceptions;

/**
 * There was a problem trying to change the password in the backend.
 *
 */
public class PasswordChangeException extends PermissionServerException {

    /**
     * Inherits corbaException from PermissionServerException to hold the backend error, when one
     * is set.
     */
    private static final long serialVersionUID = 0L;

}
