/*
 * Covers three areas: flag combinations the manager refuses, DummyPermissionManager answering
 * every query positively with no server at all, and PasswordQualityChecker together with the
 * message PasswordQualityException builds from its result. Each refused combination goes through
 * one helper, which expects the same localized inappropriateCombFlags text from both login and
 * checkLogin, false from isPermittedLogin, and no current user afterwards.
 */
package com.talriro.ua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.ua.exceptions.PasswordQualityException;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class FlagsDummyAndQualityTest {

    /**
     * Reads the properties from an in-memory UTF-8 string instead of a file.
     */
    static MultiServerProperties multiProperties(String text) {
        return new MultiServerProperties(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The refusal text is read from the exception's aptext[0]; isPermittedLogin, unlike login and
     * checkLogin, reports the refused combination as false rather than throwing.
     */
    static void assertRefusedForFlags(CapsUserPermissionManager cupm) throws Exception {
        String expected = Gui.text("inappropriateCombFlags");
        for (Executable call : new Executable[] {
                () -> cupm.login(new User("alice"), "alice1"), () -> cupm.checkLogin("alice1")}) {
            assertEquals(expected, assertThrows(ApplicationException.class, call).aptext[0]);
        }
        assertFalse(cupm.isPermittedLogin(new User("alice"), "alice1", AccountTest.ORDERS,
            PermissionQueriesTest.SALES, new Permission("Write")));
        assertNull(cupm.getCurrentUser());
    }

    @Test
    void autoLoginWithSsoIsRefused() throws Exception {
        // The auto-login property is process-wide, so it is cleared in finally to keep it from
        // reaching other tests; combined with SSO mode it makes the flags refused.
        System.setProperty(UserPermissionManager.AUTO_LOGIN_USER_PROP, "alice");
        try {
            CapsUserPermissionManager cupm = LoginTest.manager();
            cupm.setSsoMode(true);
            assertRefusedForFlags(cupm);
        } finally {
            System.clearProperty(UserPermissionManager.AUTO_LOGIN_USER_PROP);
        }
    }

    @Test
    void multiServerWithWindowsAuthenticationIsRefused() throws Exception {
        // One server named main at localhost:4711 with multi=true; that setup combined with
        // preferring Windows authentication is refused.
        CapsUserPermissionManager cupm = new CapsUserPermissionManager(multiProperties(
            "multi=true\nserver.0=main\nmain.ua_server.port=localhost:4711\n"));
        cupm.setPreferWindowsAuthentication(true);
        assertRefusedForFlags(cupm);
    }

    @Test
    void ssoUserWithoutWindowsAuthenticationIsRefused() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        // An SSO user without preferring Windows authentication is refused; KerberosLoginTest sets
        // both and gets the login dialog instead.
        cupm.setSsoMode(true);
        cupm.setSsoUser("alice");
        assertRefusedForFlags(cupm);
    }

    @Test
    void dummyManagerPermitsEverythingWithoutServer() throws Exception {
        // Both login forms return true without a server, the current user is User.DEFAULT_USER,
        // there is exactly one division and it is also the division-independent one, and any
        // object, division (even id 9) and permission is permitted.
        DummyPermissionManager dummy = new DummyPermissionManager();
        assertTrue(dummy.login((Image) null));
        assertTrue(dummy.login((Image) null, "Orders"));
        assertEquals(User.DEFAULT_USER, dummy.getCurrentUser().getLoginName());
        assertEquals(1, dummy.getAllDivisions().size());
        assertEquals(dummy.getDefaultDivision(), dummy.getDivisionIndependentDivision());
        assertTrue(PermissionQueriesTest.permitted(dummy, "Anything", new Division(9, "x"), "Delete"));
        assertTrue(dummy.isPermittedLogin(new User("x"), "y", AccountTest.ORDERS,
            dummy.getDefaultDivision(), new Permission("Read")));
        assertEquals(1, dummy.getDivisionsWherePermission(AccountTest.ORDERS, new Permission("Read")).length);
        assertEquals(dummy.getDefaultDivision().getName(), dummy.getNameForDivisionId(1));
    }

    @Test
    void qualityCheckerReportsEachFailedRule() {
        // Old and new are both "Old#pass1" (9 characters): it fails the length limit of 10 and the
        // history rule with 1, and passes digit, upper/lower and special-character rules.
        PasswordQualityChecker checker = new PasswordQualityChecker("Old#pass1", "Old#pass1");
        checker.setMinimumPasswordLength(10);
        checker.setPasswordMustContainDigit(true);
        checker.setPasswordMustContainUpperLower(true);
        checker.setPasswordMustContainSpecialChars(true);
        checker.setPasswordDifferentPreviousNum(1);
        PasswordQualityCheckResult result = checker.check();
        assertFalse(result.allOK());
        assertFalse(result.isMinimumPasswordLengthCheckOK());
        assertFalse(result.isPasswordDifferentPreviousNumCheckOK());
        assertTrue(result.isPasswordMustContainDigitCheckOK());
        assertTrue(result.isPasswordMustContainUpperLowerCheckOK());
        assertTrue(result.isPasswordMustContainSpecialCharsCheckOK());
        // The message is the header line followed only by the failed rules, length before history,
        // each with its limit and a newline.
        assertEquals(Gui.text("following_password_checks_failed") + "\n"
            + Gui.text("min_pass_length") + " 10\n"
            + Gui.text("pass_different") + " 1\n",
            new PasswordQualityException(result).getLocalizedMessage());

        // A null old password is accepted; "abcdef" fails the digit, upper/lower and
        // special-character rules.
        PasswordQualityChecker lower = new PasswordQualityChecker(null, "abcdef");
        lower.setPasswordMustContainDigit(true);
        lower.setPasswordMustContainUpperLower(true);
        lower.setPasswordMustContainSpecialChars(true);
        PasswordQualityCheckResult lowerResult = lower.check();
        assertFalse(lowerResult.isPasswordMustContainDigitCheckOK());
        assertFalse(lowerResult.isPasswordMustContainUpperLowerCheckOK());
        assertFalse(lowerResult.isPasswordMustContainSpecialCharsCheckOK());

        // With no rules set on the checker, "Ab1!" passes and the exception's message is just the
        // localized "ok" text.
        PasswordQualityCheckResult passed = new PasswordQualityChecker("a", "Ab1!").check();
        assertTrue(passed.allOK());
        assertEquals(Gui.text("ok"), new PasswordQualityException(passed).getLocalizedMessage());
    }
}
