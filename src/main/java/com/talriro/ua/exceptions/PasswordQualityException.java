/*
 * Carries a PasswordQualityCheckResult and turns it into user-facing text when the localized
 * message is asked for. The text is either the localized ok message or a header followed by one
 * line per failed check. Strings come from the Localization shared with CapsUserPermissionManager,
 * which is read once when the class loads.
 */
package com.talriro.ua.exceptions;

import com.talriro.ua.CapsUserPermissionManager;
import com.talriro.ua.PasswordQualityCheckResult;
import com.talriro.utility.Localization;

/**
 * Password exception for password quality checks.
 *
 */
public class PasswordQualityException extends Exception {

	private static final long serialVersionUID = 0L;

	private static Localization LOCALIZATION = CapsUserPermissionManager.getLocalization();

	private PasswordQualityCheckResult result;

	public PasswordQualityException(PasswordQualityCheckResult result) {
		// The result is stored as given and is only read later, so getLocalizedMessage needs it to
		// be non-null.
		this.result = result;
	}

	@Override
	public String getLocalizedMessage() {
		if (result.allOK()) {
			return LOCALIZATION.getMessage("ok");
		} else {
			// Each failed check appends its own newline-terminated line, in this fixed order. The
			// length and history checks also append the limit from the result's checker; for
			// example, a failed length check with a minimum of 8 gives the min_pass_length text, a
			// space, then 8.
			StringBuffer sb = new StringBuffer();
			sb.append(LOCALIZATION.getMessage("following_password_checks_failed")).
			append("\n");
			if (!result.isMinimumPasswordLengthCheckOK()) {
				sb.append(LOCALIZATION.getMessage("min_pass_length")).append(" ").
				append(result.getChecker().getMinimumPasswordLength()).
				append("\n");
			}
			if (!result.isPasswordDifferentPreviousNumCheckOK()) {
				sb.append(LOCALIZATION.getMessage("pass_different")).append(" ").
				append(result.getChecker().getPasswordDifferentPreviousNum()).
				append("\n");
			}
			if (!result.isPasswordDoesNotAppearInDictionaryCheckOK()) {
				sb.append(LOCALIZATION.getMessage("not_in_dict")).
				append("\n");
			} 
			if (!result.isPasswordMustContainDigitCheckOK()) {
				sb.append(LOCALIZATION.getMessage("must_contain_digit")).
				append("\n");
			}
			if (!result.isPasswordMustContainUpperLowerCheckOK()) {
				sb.append(LOCALIZATION.getMessage("must_contain_upper_lower")).
				append("\n");
			}
			if (!result.isPasswordMustContainSpecialCharsCheckOK()) {
				sb.append(LOCALIZATION.getMessage("must_contain_special_chars")).
				append("\n");
			}
			return sb.toString();
		}
	}
}
