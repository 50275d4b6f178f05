/*
 * Records the outcome of each password policy check as one boolean flag. Every flag starts at
 * true, so a check that is not enabled or not run counts as passed. The checker creates the result
 * with itself as owner and clears a flag for each failure. Callers then read single flags or
 * combine them with allOK().
 */
package com.talriro.ua;

/**
 * Object of this class is created by {@link PasswordQualityChecker}, it encapsulates results 
 * returned on check() method call. These results can be analized using allOK() method and 
 * isXxxOK() mothods for every Xxx check. If corresponding property cheking is not active, it always returns true. 
 *
 */
public class PasswordQualityCheckResult {

	private boolean minimumPasswordLengthCheckOK;
	private boolean passwordMustContainDigitCheckOK;
	private boolean passwordMustContainUpperLowerCheckOK;
	private boolean passwordMustContainSpecialCharsCheckOK;
	private boolean passwordDifferentPreviousNumCheckOK;
	private boolean passwordDoesNotAppearInDictionaryCheckOK;
	
	private PasswordQualityChecker checker;
	
	
	/**
	 * Package-private, so only code in this package can create a result. Flags start true, so a
	 * failure shows only when a setter clears it.
	 */
	PasswordQualityCheckResult(PasswordQualityChecker checker) {
		this.checker = checker;
		passwordDifferentPreviousNumCheckOK = true;
		passwordDoesNotAppearInDictionaryCheckOK = true;
		passwordMustContainSpecialCharsCheckOK = true;
		passwordMustContainUpperLowerCheckOK = true;
		passwordMustContainDigitCheckOK = true;
		minimumPasswordLengthCheckOK = true;
	}
	

	/**
	 * True only when all six flags are true; one cleared flag, for example a too-short password,
	 * makes it false.
	 */
	public boolean allOK() {
		return minimumPasswordLengthCheckOK &&
		passwordMustContainDigitCheckOK &&
		passwordMustContainUpperLowerCheckOK &&
		passwordMustContainSpecialCharsCheckOK &&
		passwordDifferentPreviousNumCheckOK &&
		passwordDoesNotAppearInDictionaryCheckOK;
	}

	public boolean isMinimumPasswordLengthCheckOK() {
		return minimumPasswordLengthCheckOK;
	}

	void setMinimumPasswordLengthCheckOK(boolean minimumPasswordLengthCheckOK ) {
		this.minimumPasswordLengthCheckOK = minimumPasswordLengthCheckOK;
	}

	public boolean isPasswordDifferentPreviousNumCheckOK() {
		return passwordDifferentPreviousNumCheckOK;
	}

	/**
	 * This setter and the dictionary setter are public, while the other four are package-private,
	 * so outside code can change only these two outcomes after a check.
	 */
	public void setPasswordDifferentPreviousNumCheckOK(
			boolean passwordDifferentPreviousNumCheckOK) {
		this.passwordDifferentPreviousNumCheckOK = passwordDifferentPreviousNumCheckOK;
	}

	public boolean isPasswordMustContainDigitCheckOK() {
		return passwordMustContainDigitCheckOK;
	}

	void setPasswordMustContainDigitCheckOK(boolean passwordMustContainDigitCheckOK) {
		this.passwordMustContainDigitCheckOK = passwordMustContainDigitCheckOK;
	}

	public boolean isPasswordMustContainSpecialCharsCheckOK() {
		return passwordMustContainSpecialCharsCheckOK;
	}

	void setPasswordMustContainSpecialCharsCheckOK(boolean passwordMustContainSpecialCharsCheckOK) {
		this.passwordMustContainSpecialCharsCheckOK = passwordMustContainSpecialCharsCheckOK;
	}

	public boolean isPasswordMustContainUpperLowerCheckOK() {
		return passwordMustContainUpperLowerCheckOK;
	}

	void setPasswordMustContainUpperLowerCheckOK(boolean passwordMustContainUpperLowerCheckOK) {
		this.passwordMustContainUpperLowerCheckOK = passwordMustContainUpperLowerCheckOK;
	}

	public boolean isPasswordDoesNotAppearInDictionaryCheckOK() {
		return passwordDoesNotAppearInDictionaryCheckOK;
	}

	public void setPasswordDoesNotAppearInDictionaryCheckOK(boolean passwordDoesNotAppearInDictionary) {
		passwordDoesNotAppearInDictionaryCheckOK = passwordDoesNotAppearInDictionary;
	}

	/**
	 * Returns the checker object which produced this result.
	 * @return the checker object which produced this result.
	 */
	public PasswordQualityChecker getChecker() {
		// Lets callers read the policy settings that produced this result.
		return checker;
	}
}
