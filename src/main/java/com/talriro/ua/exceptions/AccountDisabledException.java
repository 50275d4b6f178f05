package com.talriro.ua.exceptions;

/**
 * The account of the user is disabled.
 *
 */
public class AccountDisabledException extends UserAdministrationException {

    /**
     * Carries no state of its own; the type alone gives the reason.
     */
    private static final long serialVersionUID = 0L;

}
