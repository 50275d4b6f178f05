package com.talriro.ua.exceptions;

/**
 * Thrown if the password for the user has expired.
 *
 */
public class PasswordExpiredException extends UserAdministrationException {

    /**
     * Adds no fields; callers tell this failure apart by type alone.
     */
    private static final long serialVersionUID = 0L;

}
