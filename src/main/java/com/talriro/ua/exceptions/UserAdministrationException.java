package com.talriro.ua.exceptions;

/**
 * Base class for the user administration failures; subclasses give the reason by their type.
 */
public class UserAdministrationException extends Exception {

    private static final long serialVersionUID = 0L;

    /**
     * Text describing the error that occurred.
	 */
	private String errorText;
	public String getErrorText() {
		return errorText;
	}
}
