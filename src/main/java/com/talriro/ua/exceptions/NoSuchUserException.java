package com.talriro.ua.exceptions;

/**
 * Tried to log in a user who doesn't exist.
 *
 */
public class NoSuchUserException extends UserAdministrationException {

    /**
     * Adds no fields; callers tell this failure apart by type alone.
     */
    private static final long serialVersionUID = 0L;
}
