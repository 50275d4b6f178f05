/*
 * Wraps any Throwable in an ApplicationException whose three short codes are zero and whose only
 * argument is the throwable's localized message.
 */
package com.talriro.ua.exceptions;

import com.talriro.caps.exceptions.ApplicationException;

public class ExceptionHelper {

	public static ApplicationException getApplicationException(
			Throwable exc) {

		ApplicationException appExc = new ApplicationException(
				(short) 0,
				(short) 0, 
				(short) 0,
				new String[] {exc.getLocalizedMessage()});

		return appExc;
	}
}
