/*
 * Exercises login through Kerberos: alice's ticket is written to the cache only in tests that need
 * one, and the cache is deleted after each test so no ticket leaks into the next. The tests cover
 * single sign-on with and without a ticket, login that tries Kerberos before the UA server when
 * Windows authentication is preferred, checks that must not disturb a logged-in manager's state,
 * and the JAAS login contexts that add and remove a TalriroUAPrincipal.
 */
package com.talriro.ua;

import static com.talriro.ua.Gui.click;
import static com.talriro.ua.Gui.result;
import static com.talriro.ua.Gui.start;
import static com.talriro.ua.Gui.window;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.security.auth.UserPrincipal;
import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.server.ua.ApplicationServer;
import com.talriro.ua.auth.login.ConfigLogin;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Future;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.LoginContext;
import javax.swing.JFrame;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Single sign-on and Windows-preferred login against one Kerberos KDC (Apache Kerby) for the
 * whole run; the KDC knows alice (password "secret"), the UA server stand-in knows alice and bob.
 * The ticket cache is the file that KRB5CCNAME names (set by surefire).
 */
class KerberosLoginTest {

    /**
     * Shared by every test; set once by startKdc and never reset.
     */
    static SimpleKdcServer kdc;
    /**
     * Class loading needs KRB5CCNAME set; a value such as "FILE:/tmp/cc" becomes the path /tmp/cc.
     */
    static File ticketCache = new File(System.getenv("KRB5CCNAME").replaceFirst("^FILE:", ""));

    @BeforeAll
    static synchronized void startKdc() throws Exception {
        // Together with synchronized, this check makes a second call return without starting
        // another KDC.
        if (kdc != null) {
            return;
        }
        File workDir = new File("target/kdc");
        workDir.mkdirs();
        kdc = new SimpleKdcServer();
        kdc.setWorkDir(workDir);
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm("EXAMPLE.COM");
        kdc.setAllowUdp(false);
        // Binding port 0 picks a free port, which the KDC takes once the socket is closed; with
        // UDP off, clients reach it over TCP on that port only.
        try (ServerSocket socket = new ServerSocket(0)) {
            kdc.setKdcTcpPort(socket.getLocalPort());
        }
        kdc.init();
        kdc.start();
        kdc.createPrincipal("alice", "secret");
    }

    static void storeTicketForAlice() throws Exception {
        Files.deleteIfExists(ticketCache.toPath());
        kdc.getKrbClient().storeTicket(kdc.getKrbClient().requestTgt("alice@EXAMPLE.COM", "secret"), ticketCache);
    }

    @AfterEach
    void dropTicket() throws IOException {
        Files.deleteIfExists(ticketCache.toPath());
    }

    static TalriroUAPrincipal uaPrincipal(LoginContext context) {
        // Null when the subject holds no TalriroUAPrincipal, which is how the logout test sees the
        // principal removed.
        return context.getSubject().getPrincipals(TalriroUAPrincipal.class).stream().findFirst().orElse(null);
    }

    @Test
    void singleSignOnWithTicketOpensNoDialog() throws Exception {
        storeTicketForAlice();
        CapsUserPermissionManager cupm = LoginDialogTest.manager();
        cupm.setSsoMode(true);
        // With a ticket in the cache the login returns true without any window being handled,
        // taking alice from the ticket as user and as last user.
        assertTrue(result(start(() -> cupm.login(new JFrame()))));
        assertEquals("alice", cupm.getCurrentUser().getLoginName());
        assertEquals("alice", cupm.getLastUser());
        assertTrue(cupm.isPermitted(AccountTest.ORDERS, PermissionQueriesTest.SALES, new Permission("Write")));

        // A fresh manager's SSO login context also yields alice from the ticket.
        LoginContext context = LoginContextFactory.getUA2SSOLoginContext(LoginDialogTest.manager());
        context.login();
        assertEquals("alice", uaPrincipal(context).getUserName());
    }

    @Test
    void singleSignOnFallsBackToTheDialog() throws Exception {
        CapsUserPermissionManager cupm = LoginDialogTest.manager();
        cupm.setSsoMode(true);
        // Without a ticket, SSO mode falls back to the login dialog, and cancelling it gives
        // false.
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        click(window(LoginDialog.class), LoginDialogTest.CANCEL);
        assertFalse(result(login));

        storeTicketForAlice();
        // Even with a ticket stored, this combination shows the dialog with the SSO user name in
        // its first field; cancelling leaves no current user.
        cupm.setPreferWindowsAuthentication(true);
        cupm.setSsoUser("bob");
        login = start(() -> cupm.login((Image) null));
        LoginDialog dialog = window(LoginDialog.class);
        assertEquals("bob", Gui.texts(dialog).get(0));
        click(dialog, LoginDialogTest.CANCEL);
        assertFalse(result(login));
        assertNull(cupm.getCurrentUser());
    }

    @Test
    void windowsPreferredLoginTriesKerberosThenTheUaServer() throws Exception {
        CapsUserPermissionManager cupm = LoginDialogTest.manager();
        cupm.setPreferWindowsAuthentication(true);
        // "secret" is alice's KDC password, so this login succeeds through Kerberos; bob, unknown
        // to the KDC, then logs in with his UA password, and a wrong password for alice ends in
        // ApplicationException.
        cupm.login(new User("alice"), "secret");
        assertEquals("alice", cupm.getCurrentUser().getLoginName());
        assertEquals(PermissionQueriesTest.SALES, cupm.getDefaultDivision());

        cupm.login(new User("bob"), "bob1");
        assertEquals("bob", cupm.getCurrentUser().getLoginName());
        assertThrows(ApplicationException.class, () -> cupm.login(new User("alice"), "wrong"));
    }

    @Test
    void windowsPreferredChecksLeaveTheManagersStateAsItWas() throws Exception {
        CapsUserPermissionManager cupm = LoginDialogTest.manager();
        cupm.setPreferWindowsAuthentication(true);
        Permission write = new Permission("Write");
        // Before anyone is logged in, these checks answer true or false and leave no current user.
        assertTrue(cupm.isPermittedLogin(new User("alice"), "secret", AccountTest.ORDERS,
            PermissionQueriesTest.SALES, write));
        assertFalse(cupm.isPermittedLogin(new User("bob"), "bob1", AccountTest.ORDERS,
            PermissionQueriesTest.PRODUCTION, write));
        assertNull(cupm.getCurrentUser());

        cupm.login(new User("alice"), "secret");
        // After a real login, checks with right and wrong passwords must keep the same user and
        // the very same matrix object; a wrong password gives false from isPermittedLogin but
        // ApplicationException from checkLogin.
        Object matrix = cupm.getUserPermissionMatrix();
        assertTrue(cupm.isPermittedLogin(new User("alice"), "secret", AccountTest.ORDERS,
            PermissionQueriesTest.SALES, write));
        assertFalse(cupm.isPermittedLogin(new User("alice"), "wrong", AccountTest.ORDERS,
            PermissionQueriesTest.SALES, write));
        assertDoesNotThrow(() -> cupm.checkLogin("secret"));
        assertThrows(ApplicationException.class, () -> cupm.checkLogin("wrong"));
        assertEquals("alice", cupm.getCurrentUser().getLoginName());
        assertSame(matrix, cupm.getUserPermissionMatrix());
    }

    @Test
    void kerberosPrincipalNamesTheUaUserWhateverElseTheSubjectHolds() throws Exception {
        storeTicketForAlice();
        CapsUserPermissionManager cupm = LoginDialogTest.manager();
        Subject subject = new Subject();
        // The subject already holds a UserPrincipal for bob, yet the module takes alice from the
        // ticket cache; no callback handler is given.
        subject.getPrincipals().add(new UserPrincipal("bob"));
        ConfigLogin config = new ConfigLogin();
        config.addAppConfigurationEntry(new AppConfigurationEntry("com.talriro.ua.UA2Kerb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("cupm", cupm, "useTicketCache", "true")));
        new LoginContext("sso", subject, null, config).login();
        assertEquals("alice", cupm.getCurrentUser().getLoginName());
    }

    @Test
    void ua2LoginContextPutsAndRemovesThePrincipal() throws Exception {
        CapsUserPermissionManager cupm = LoginDialogTest.manager();
        // The UA2 context's login both adds the principal and logs the manager in; its logout
        // removes the principal and closes the server session, so a second w_logout for bob is
        // refused.
        LoginContext context = LoginContextFactory.getUA2LoginContext(cupm, "bob", "bob1", null);
        context.login();
        assertEquals("bob", uaPrincipal(context).getUserName());
        assertEquals("bob", cupm.getCurrentUser().getLoginName());
        context.logout();
        assertNull(uaPrincipal(context));
        assertThrows(ApplicationException.class, () -> ApplicationServer.getFunctions().w_logout("bob"));
    }
}
