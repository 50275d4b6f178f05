package com.talriro.ua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talriro.caps.ServerConfig;
import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.ua.exceptions.AccountDisabledException;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PasswordExpiredException;
import com.talriro.ua.exceptions.UserMustChangePasswordException;
import com.talriro.ua.exceptions.UserShouldChangePasswordException;

import org.junit.jupiter.api.Test;

class LoginTest {

    static CapsUserPermissionManager manager() {
        // Host localhost, port 4711, timeout 0. Each call builds a fresh manager, so no login
        // state carries over between tests.
        return new CapsUserPermissionManager(new ServerConfig("localhost", (short) 4711, 0));
    }

    @Test
    void loginLoadsMatrixDefaultDivisionAndCurrentUser() throws Exception {
        CapsUserPermissionManager cupm = manager();
        cupm.login(new User("alice"), "alice1");

        assertEquals("alice", cupm.getCurrentUser().getLoginName());
        assertEquals(new Division(1, "Sales"), cupm.getDefaultDivision());
        assertEquals("Sales", cupm.getDefaultDivision().getName());
        // The matrix is keyed by object name, then division id, then permission symbol. The key
        // must be 2L: an int 2 would box to Integer and miss a Long key.
        assertEquals(Boolean.TRUE, cupm.getUserPermissionMatrix().get("Orders").get(2L).get("Read"));
        // Orders in division 1 holds three symbols, the Delete, Read and Write that
        // PermissionQueriesTest reads back for Sales.
        assertEquals(3, cupm.getUserPermissionMatrix().get("Orders").get(1L).size());
    }

    @Test
    void otherLoginFormsLogInToo() throws Exception {
        CapsUserPermissionManager cupm = new CapsUserPermissionManager("localhost", (short) 4711);
        cupm.login("bob", "bob1");
        assertEquals("bob", cupm.getCurrentUser().getLoginName());
        // A second login on the same manager replaces the current user.
        cupm.login(new User("alice"), "alice1", "orders");
        assertEquals("alice", cupm.getCurrentUser().getLoginName());
    }

    @Test
    void serverStatusesRaiseTheirExceptions() {
        CapsUserPermissionManager cupm = manager();
        assertThrows(InvalidPasswordException.class, () -> cupm.login(new User("alice"), "wrong"));
        // A refused password leaves no current user behind.
        assertNull(cupm.getCurrentUser());
        assertThrows(NoSuchUserException.class, () -> cupm.login(new User("nobody"), "x"));
        assertThrows(AccountDisabledException.class, () -> cupm.login(new User("carol"), "carol1"));
        assertThrows(UserMustChangePasswordException.class, () -> cupm.login(new User("dave"), "dave1"));
        assertThrows(PasswordExpiredException.class, () -> cupm.login(new User("erin"), "erin1"));
        assertThrows(UserShouldChangePasswordException.class,
            () -> cupm.login(new User("frank"), "frank1"));
    }

    @Test
    void shouldChangeIsOnlyRaisedWhileTheWarningIsOn() throws Exception {
        CapsUserPermissionManager cupm = manager();
        // With the warning off, frank's should-change status no longer throws and the login
        // completes.
        cupm.setShowChangePasswordWarning(false);
        cupm.login(new User("frank"), "frank1");
        assertEquals("frank", cupm.getCurrentUser().getLoginName());
    }

    @Test
    void overLongPasswordIsRefused() {
        // Twelve characters, the right password twice; it must still be refused as an invalid
        // password.
        assertThrows(InvalidPasswordException.class,
            () -> manager().login(new User("alice"), "alice1alice1"));
    }

    @Test
    void unreachableServerGivesTheCommFailureText() {
        CapsUserPermissionManager cupm = new CapsUserPermissionManager(null, (short) 0);
        ApplicationException e = assertThrows(ApplicationException.class,
            () -> cupm.login(new User("alice"), "alice1"));
        // The test uses startsWith because more text may follow the localized message.
        assertTrue(e.aptext[0].startsWith(
            CapsUserPermissionManager.getLocalization().getMessage("COMM_FAILURE")));
    }
}
