/*
 * Exercises the account side of CapsUserPermissionManager without dialogs: logging in by user and
 * password or by name alone, rechecking the current user's password, logging out, changing
 * passwords under the policy rules and the server's dictionary and history checks,
 * case-insensitive user names, and permission checks that log in on the spot. Each test builds its
 * own manager, mostly through LoginTest.manager(), and reads each refusal as the exception type
 * the manager throws.
 */
package com.talriro.ua;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.server.ua.ApplicationServer;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PasswordQualityException;
import com.talriro.ua.exceptions.PermissionServerException;

import org.junit.jupiter.api.Test;

class AccountTest {

    /**
     * Shared by the other test classes in this package, which use it as AccountTest.ORDERS.
     */
    static final PermissionObject ORDERS = new PermissionObject("Orders", null);

    @Test
    void foreignSystemLoginGoesThroughRmeLogin() throws Exception {
        // Same host and port as the plain constructor plus the name "ibm_siview", which
        // Encryption.encrypt also accepts as an algorithm; the login must still load a permission
        // matrix that holds Orders.
        CapsUserPermissionManager cupm = new CapsUserPermissionManager("localhost", (short) 4711, "ibm_siview");
        cupm.login(new User("alice"), "alice1");
        assertEquals("alice", cupm.getCurrentUser().getLoginName());
        assertNotNull(cupm.getUserPermissionMatrix().get("Orders"));
    }

    @Test
    void loginByNameAlone() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        cupm.login("bob");
        assertEquals("bob", cupm.getCurrentUser().getLoginName());
        assertEquals(PermissionQueriesTest.PRODUCTION, cupm.getDefaultDivision());
        assertTrue(cupm.isPermitted(ORDERS, PermissionQueriesTest.PRODUCTION, new Permission("Read")));
        // An empty name is refused in the same way as an unknown one, with NoSuchUserException.
        assertThrows(NoSuchUserException.class, () -> cupm.login(""));
        assertThrows(NoSuchUserException.class, () -> cupm.login("nobody"));
    }

    @Test
    void checkLoginRechecksTheCurrentUsersPassword() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        cupm.login(new User("alice"), "alice1");
        assertDoesNotThrow(() -> cupm.checkLogin("alice1"));
        assertDoesNotThrow(() -> cupm.checkLogin("alice1", "orders"));
        // A wrong password throws but does not end the session; the next assertion shows alice is
        // still the current user.
        assertThrows(InvalidPasswordException.class, () -> cupm.checkLogin("wrong"));
        assertEquals("alice", cupm.getCurrentUser().getLoginName());
    }

    @Test
    void logoutTellsTheServerAndDropsLocalState() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        cupm.login(new User("alice"), "alice1");
        // Fetches the divisions first, so logout runs with that state loaded as well as the user
        // and matrix.
        cupm.getAllDivisions();
        cupm.logout();
        assertNull(cupm.getCurrentUser());
        assertNull(cupm.getUserPermissionMatrix());
        // the session is closed: a second w_logout for alice is refused
        assertThrows(ApplicationException.class, () -> ApplicationServer.getFunctions().w_logout("alice"));
    }

    @Test
    void changePasswordAppliesThePolicyRules() {
        CapsUserPermissionManager cupm = LoginTest.manager();
        PasswordQualityException e = assertThrows(PasswordQualityException.class,
            () -> cupm.changePassword(new User("grace"), "Grace#123", "abc"));
        String text = e.getLocalizedMessage();
        assertTrue(text.startsWith(Gui.text("following_password_checks_failed")));
        // Each failed rule appears as its localized text followed by its limit and a newline, for
        // example the length text then " 8\n".
        assertTrue(text.contains(Gui.text("min_pass_length") + " 8\n"));
        assertTrue(text.contains(Gui.text("must_contain_digit")));
        assertTrue(text.contains(Gui.text("must_contain_upper_lower")));
        assertTrue(text.contains(Gui.text("must_contain_special_chars")));
        assertFalse(text.contains(Gui.text("pass_different")));

        text = assertThrows(PasswordQualityException.class,
            () -> cupm.changePassword(new User("grace"), "Grace#123", "Grace#123")).getLocalizedMessage();
        assertTrue(text.contains(Gui.text("pass_different") + " 3\n"));
        assertFalse(text.contains(Gui.text("min_pass_length")));
    }

    @Test
    void changePasswordReportsTheServersDictionaryAndHistoryRefusals() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        String text = assertThrows(PasswordQualityException.class,
            () -> cupm.changePassword(new User("alice"), "alice1", "password")).getLocalizedMessage();
        assertTrue(text.contains(Gui.text("not_in_dict")));

        // After alice1 changes to alice2, going back to alice1 is refused by history with a limit
        // of 2, and that message has no dictionary text.
        cupm.changePassword(new User("alice"), "alice1", "alice2");
        text = assertThrows(PasswordQualityException.class,
            () -> cupm.changePassword(new User("alice"), "alice2", "alice1")).getLocalizedMessage();
        assertTrue(text.contains(Gui.text("pass_different") + " 2\n"));
        assertFalse(text.contains(Gui.text("not_in_dict")));
    }

    @Test
    void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        // Three refusals come before the real change: wrong old password, unknown user, and henry,
        // whose change surfaces as PermissionServerException.
        assertThrows(InvalidPasswordException.class,
            () -> cupm.changePassword(new User("bob"), "wrong", "bob2"));
        assertThrows(NoSuchUserException.class,
            () -> cupm.changePassword(new User("nobody"), "x", "bob2"));
        assertThrows(PermissionServerException.class,
            () -> cupm.changePassword(new User("henry"), "henry1", "henry2"));
        cupm.changePassword(new User("bob"), "bob1", "bob2");
        // Once changed, the new password logs in and the old one throws InvalidPasswordException.
        cupm.login(new User("bob"), "bob2");
        assertEquals("bob", cupm.getCurrentUser().getLoginName());
        assertThrows(InvalidPasswordException.class, () -> cupm.login(new User("bob"), "bob1"));
    }

    @Test
    void caseInsensitiveUserNames() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        // Names are matched case-sensitively until the flag is set, so "ALICE" is unknown here.
        assertThrows(NoSuchUserException.class, () -> cupm.login(new User("ALICE"), "alice1"));
        cupm.setUserNameCaseInsensitive(true);
        // With the flag set, login, checkLogin, isPermittedLogin, changePassword and logout all
        // accept alice in any case; the change to alice5 is then confirmed through checkLogin.
        cupm.login(new User("ALICE"), "alice1");
        cupm.checkLogin("alice1");
        assertTrue(cupm.isPermittedLogin(new User("Alice"), "alice1", ORDERS,
            PermissionQueriesTest.SALES, new Permission("Write")));
        cupm.changePassword(new User("Alice"), "alice1", "alice5");
        cupm.checkLogin("alice5");
        cupm.logout();
        assertNull(cupm.getCurrentUser());
    }

    @Test
    void permissionCheckWithLoginButWithoutDialog() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        Permission write = new Permission("Write");
        // isPermittedLogin answers true or false for the permission itself (alice may write Orders
        // in SALES but not PRODUCTION), while bad credentials throw instead of returning false.
        assertTrue(cupm.isPermittedLogin(new User("alice"), "alice1", ORDERS, PermissionQueriesTest.SALES, write));
        assertFalse(cupm.isPermittedLogin(new User("alice"), "alice1", ORDERS, PermissionQueriesTest.PRODUCTION, write));
        assertThrows(InvalidPasswordException.class, () -> cupm.isPermittedLogin(new User("alice"), "wrong",
            ORDERS, PermissionQueriesTest.SALES, write));
        assertThrows(NoSuchUserException.class, () -> cupm.isPermittedLogin(new User("nobody"), "x",
            ORDERS, PermissionQueriesTest.SALES, write));
    }
}
