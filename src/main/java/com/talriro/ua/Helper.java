/*
 * Static helpers for user names: a blank test that ignores surrounding whitespace, and two
 * overloads that lower-case a name only when names are case-insensitive, returning null or empty
 * input unchanged.
 */
package com.talriro.ua;

import org.omg.CORBA.StringHolder;

class Helper {
	
	static boolean isEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the same holder when nothing changes, but a new holder when the name is lowered.
	 */
	static StringHolder getUserName(StringHolder userName, boolean isUserNameCaseInsensitive) {
		if (userName == null ||
				userName.value == null ||
				userName.value.isEmpty() ||
				!isUserNameCaseInsensitive) {
			return userName;
		}
		return new StringHolder(userName.value.toLowerCase());
	}
	
	
	static String getUserName(String userName, boolean isUserNameCaseInsensitive) {
		if (userName == null ||
				userName.isEmpty() ||
				!isUserNameCaseInsensitive) {
			return userName;
		}
		return userName.toLowerCase();
	}

}
