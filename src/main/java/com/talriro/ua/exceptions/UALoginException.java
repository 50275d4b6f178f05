package com.talriro.ua.exceptions;

import javax.security.auth.login.FailedLoginException;

/**
 * This is the exception that gets thrown if an error occurs during login.
 * 
 *
 */
public class UALoginException extends FailedLoginException {
	
	private static final long serialVersionUID = 735746256115205328L;
	
	/**
	 * Zero unless set by the two-argument constructor.
	 */
	private int errorCode;
	private Exception excCause;
	
	/**
	 * Constructs a UALoginException with no detail message.
	 */
	public UALoginException() {
	}
	
	/**
	 * Constructs a UALoginException with the specified detail message.
	 * 
	 * @param msg
	 *            The detail message.
	 */
	public UALoginException(String msg) {
		super(msg);
	}
	
	/**
	 * Constructs a UALoginException with the specified detail message and ErrorCode.
	 * 
	 * @param msg
	 *            The detail message.
	 * @param errorCode
	 * 			  The ErrorCode
	 */
	public UALoginException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * The cause is kept only in excCause and is not passed on as the Throwable cause, so
	 * getCause() stays null and there is no detail message.
	 */
	public UALoginException(Exception cause) {
		excCause = cause;
	}

	public Exception getExcCause() {
		return excCause;
	}

	/**
	 * Gets the ErrorCode.
	 * 
	 * @return the ErrorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
