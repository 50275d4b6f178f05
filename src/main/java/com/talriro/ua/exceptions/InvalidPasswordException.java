package com.talriro.ua.exceptions;

/**
 * The password entered by the user is invalid.
 *
 */
public class InvalidPasswordException extends UserAdministrationException {

    /**
     * Adds no fields; callers tell this failure apart by type alone.
     */
    private static final long serialVersionUID = 0L;
}
