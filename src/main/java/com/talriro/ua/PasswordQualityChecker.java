package com.talriro.ua;

/**
 * Checks whether a new password matches a set of policies like minimum length, 
 * containing digit chars, containing uppper - lower chars, containing not only 
 * letters and digits, and being different from the old password.
 * Check() method returns instance of {@link com.talriro.ua.PasswordQualityCheckResult} containing information 
 * with which property and how password is rejected.
 * <p>
 *
 */
public final class PasswordQualityChecker {

	/** 
	 * Maximum password length (in characters) for Windows. 
	 */
	public final static int MAX_PASSWORD_LENGTH_WINDOWS = 256;
	
	/** 
	 * Maximum password length for UA.
	 */
	public final static int MAX_PASSWORD_LENGTH_UA = 10;
	
	/** 
	 * Current value of password. The user is going to change it to newPassword.
	 */
	private String oldPassword;
	
	/** 
	 * The new password to set. 
	 */
	private String newPassword;

	/** 
	 * Minimum length password has to have. 
	 */
	private int minimumPasswordLength;

	/** 
	 * Does the password must contain digit? 
	 */
	private boolean passwordMustContainDigit;
	
	/** 
	 * Does the password must contain at least one uppercase and one lowercase character? 
	 */
	private boolean passwordMustContainUpperLower;
	
	/** 
	 * Does the password must contain at least one character neither a capital nor a small alphabet nor a decimal numerical? 
	 */
	private boolean passwordMustContainSpecialChars;
	
	/** 
	 * How many of last passwords the new password should differ.
	 * If equal to zero, no checks are performed.
	 * If greater than zero, the new password must differ from the old password.
	 */
	private int passwordDifferentPreviousNum;
	
	/** 
	 * Is the password must not be in dictionary.
	 */
	private boolean passwordNotInDictionary;



	/**
	 * Creates the checker with an old password to compare (e.g. for passwordDifferentPreviousNum property) 
	 * and new password to check.
	 * @param oldPassword
	 * @param newPassword
	 */
	public PasswordQualityChecker(String oldPassword, String newPassword) {
		// oldPassword may be null, in which case the comparison with the old password is skipped.
		// newPassword must be non-null once a length or character check is enabled, or check()
		// throws NullPointerException.
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		
		// Every policy starts disabled, so check() passes any password until setters enable rules.
		minimumPasswordLength = 0;
		passwordMustContainDigit = false;
		passwordMustContainUpperLower = false;
		passwordMustContainSpecialChars = false;
		passwordDifferentPreviousNum = 0;
		passwordNotInDictionary = false;
	}

	/**
	 * @return Returns the minimumLength.
	 */
	public int getMinimumPasswordLength() {
		return minimumPasswordLength;
	}
	/**
	 * @param minimumLength The minimumLength to set.
	 */
	public void setMinimumPasswordLength(int minimumLength) {
		// Zero or a negative value disables the length check. Length is counted in UTF-16 chars.
		this.minimumPasswordLength = minimumLength;
	}
	/**
	 * @return Returns the passwordDifferentPreviousNum.
	 */
	public int getPasswordDifferentPreviousNum() {
		return passwordDifferentPreviousNum;
	}
	/**
	 * @param passwordDifferentPreviousNum The passwordDifferentPreviousNum to set.
	 */
	public void setPasswordDifferentPreviousNum(int passwordDifferentPreviousNum) {
		// Any value above zero enables a single exact, case-sensitive comparison with oldPassword.
		// Zero or less disables it.
		this.passwordDifferentPreviousNum = passwordDifferentPreviousNum;
	}
	/**
	 * @return Returns the passwordMustContainDigit.
	 */
	public boolean isPasswordMustContainDigit() {
		return passwordMustContainDigit;
	}
	/**
	 * @param passwordMustContainDigit The passwordMustContainDigit to set.
	 */
	public void setPasswordMustContainDigit(boolean passwordMustContainDigit) {
		this.passwordMustContainDigit = passwordMustContainDigit;
	}
	
	/**
	 * @return Returns the passwordMustContainSpecialChars.
	 */
	public boolean isPasswordMustContainSpecialChars() {
		return passwordMustContainSpecialChars;
	}
	/**
	 * @param passwordShouldContainSpecialChars The passwordShouldContainSpecialChars to set.
	 */
	public void setPasswordMustContainSpecialChars(boolean passwordShouldContainSpecialChars) {
		this.passwordMustContainSpecialChars = passwordShouldContainSpecialChars;
	}
	
	/**
	 * @return Returns the passwordMustContainUpperLower.
	 */
	public boolean isPasswordMustContainUpperLower() {
		return passwordMustContainUpperLower;
	}
	/**
	 * @param passwordShouldContainUpperLower The passwordShouldContainUpperLower to set.
	 */
	public void setPasswordMustContainUpperLower(boolean passwordShouldContainUpperLower) {
		this.passwordMustContainUpperLower = passwordShouldContainUpperLower;
	}

	/**
	 * @return Returns the passwordNotInDictionary.
	 */
	public boolean isPasswordNotInDictionary() {
		return passwordNotInDictionary;
	}
	/**
	 * @param passwordNotInDictionary The passwordNotInDictionary to set.
	 */
	public void setPasswordNotInDictionary(boolean passwordNotInDictionary) {
		this.passwordNotInDictionary = passwordNotInDictionary;
	}

	/**
	 * Check method which returnes PasswordQualityCheckResult object that have information about
	 * passed and failed tests.
	 * <p>
	 * @return PasswordQualityCheckResult object
	 */
	public PasswordQualityCheckResult check() {
				
		//-----------------------------------------------------------------------
		PasswordQualityCheckResult result = new PasswordQualityCheckResult(this);
		
		//-----------------------------------------------------------------------
		if ((minimumPasswordLength > 0) && (newPassword.length() < minimumPasswordLength))
			result.setMinimumPasswordLengthCheckOK(false);
		
		//-----------------------------------------------------------------------
		boolean containsDigit = false;
		boolean containsUpperCase = false;
		boolean containsLowerCase = false;
		boolean containsSpecialChars = false;
		// The loop stops as soon as every required character class has been seen. Flags for
		// classes that are not required may stay false, but they are only read together with their
		// policy flag. Example: Ab1! with all three rules finishes at the fourth char.
		if (passwordMustContainDigit || passwordMustContainUpperLower || passwordMustContainSpecialChars)
			for (int counter=0; 
				 counter < newPassword.length() && 
				 ( 
				   (passwordMustContainDigit && !containsDigit) ||
				   (passwordMustContainUpperLower && (!containsUpperCase || !containsLowerCase)) ||
				   (passwordMustContainSpecialChars && !containsSpecialChars)
				 );
				 counter++) {
				char currentCharValue = newPassword.charAt(counter);
				if (Character.isDigit(currentCharValue)) containsDigit = true;
				if (Character.isUpperCase(currentCharValue)) containsUpperCase = true;
				if (Character.isLowerCase(currentCharValue)) containsLowerCase = true;
				// Any char that is not a Unicode letter or digit counts as special, including a
				// space. Accented or non-Latin letters count as letters, not as special
				// characters.
				if (!Character.isLetterOrDigit(currentCharValue)) containsSpecialChars = true;
			}
		
		if (passwordMustContainDigit && !containsDigit)
			result.setPasswordMustContainDigitCheckOK(false);
		
		if (passwordMustContainUpperLower && (!containsUpperCase || !containsLowerCase))
			result.setPasswordMustContainUpperLowerCheckOK(false);
		
		if (passwordMustContainSpecialChars && !containsSpecialChars)
			result.setPasswordMustContainSpecialCharsCheckOK(false);

		//-----------------------------------------------------------------------
		if ((passwordDifferentPreviousNum > 0) && (oldPassword != null) && (newPassword.compareTo(oldPassword) == 0))
			result.setPasswordDifferentPreviousNumCheckOK(false);		
		
		//-----------------------------------------------------------------------
		
		//TODO: Implement another tests for passwordNotInDictionary
		
		//-----------------------------------------------------------------------
		return result;
	}

}
