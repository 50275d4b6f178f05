package com.talriro.ua.exceptions;

import org.omg.CORBA.UserException;

/**
 * An exception that refers to a problem in the backend.
 *
 */
public class PermissionServerException extends UserAdministrationException {

    /**
     * No constructor here sets corbaException, so it stays null until assigned directly.
     */
    private static final long serialVersionUID = 0L;
    
    /**
     * Contains the exception from the backend
     */
    public UserException corbaException;
    
}
