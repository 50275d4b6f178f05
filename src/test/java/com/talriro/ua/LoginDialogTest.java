/*
 * Drives the Swing login, login frame and change-password dialogs through Gui: each test starts a
 * blocking login on a worker, waits for its window, types into the fields in screen order and
 * clicks buttons by their text, then reads the login's Boolean result. Refusals show up as message
 * boxes that are closed while the dialog stays open for another try. Managers come from manager(),
 * whose RETURN_FALSE setting makes cancelled logins return false.
 */
package com.talriro.ua;

import static com.talriro.ua.Gui.answer;
import static com.talriro.ua.Gui.click;
import static com.talriro.ua.Gui.closeMessage;
import static com.talriro.ua.Gui.fill;
import static com.talriro.ua.Gui.result;
import static com.talriro.ua.Gui.start;
import static com.talriro.ua.Gui.text;
import static com.talriro.ua.Gui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.util.concurrent.Future;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class LoginDialogTest {

    /**
     * The OK text is fixed, while the Cancel and change-password button texts come from the
     * library's localization.
     */
    static final String OK = "OK";
    static final String CANCEL = CapsUserPermissionManager.getLocalization().getBasicText("login_cancel");
    static final String CHANGE = CapsUserPermissionManager.getLocalization().getBasicText("login_change_password");

    static CapsUserPermissionManager manager() {
        CapsUserPermissionManager cupm = LoginTest.manager();
        cupm.setLoginFailAction(UserPermissionManager.RETURN_FALSE);
        return cupm;
    }

    @Test
    void rightUserAndPasswordLogIn() throws Exception {
        CapsUserPermissionManager cupm = manager();
        // The second argument becomes the dialog's title.
        Future<Boolean> login = start(() -> cupm.login(new JFrame(), "Orders"));
        LoginDialog dialog = window(LoginDialog.class);
        assertEquals("Orders", dialog.getTitle());
        fill(dialog, "alice", "alice1");
        click(dialog, OK);
        assertTrue(result(login));
        assertFalse(dialog.isShowing());
        assertEquals("alice", cupm.getCurrentUser().getLoginName());
        assertEquals("alice", cupm.getLastUser());
    }

    @Test
    void refusedInputShowsItsMessageAndTheDialogStays() throws Exception {
        CapsUserPermissionManager cupm = manager();
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        LoginDialog dialog = window(LoginDialog.class);
        // Each case is user, password and expected message key; after each refusal the box is
        // closed and the same dialog stays for the next case, with fill overwriting both fields.
        String[][] cases = {
            {"", "x", "no_user"}, {"alice", "", "no_password"}, {"alice", "wrong", "invalidPassword"},
            {"nobody", "x", "noSuchUser"}, {"carol", "carol1", "accountDisabled"},
            {"erin", "erin1", "passwordExpired"}};
        for (String[] c : cases) {
            fill(dialog, c[0], c[1]);
            click(dialog, OK);
            assertEquals(text(c[2]), closeMessage(), c[2]);
            assertTrue(dialog.isShowing());
        }
        click(dialog, CANCEL);
        assertFalse(result(login));
        assertEquals(null, cupm.getCurrentUser());
    }

    @Test
    void escapeAndClosingTheWindowGiveFalse() throws Exception {
        CapsUserPermissionManager cupm = manager();
        // Escape and closing the window each end the login with false.
        Future<Boolean> login = start(() -> cupm.login((Image) null, "Escape"));
        Gui.pressEscape(window(LoginDialog.class));
        assertFalse(result(login));

        login = start(() -> cupm.login((Image) null, "Close"));
        Gui.closeWindow(window(LoginDialog.class));
        assertFalse(result(login));
    }

    @Test
    void autoLoginFromSystemProperties() throws Exception {
        // With both properties set the login returns true without any window being handled; they
        // are cleared in finally because they are process-wide.
        System.setProperty("autoLoginUser", "bob");
        System.setProperty("autoLoginPass", "bob1");
        try {
            CapsUserPermissionManager cupm = manager();
            assertTrue(result(start(() -> cupm.login((Image) null))));
            assertEquals("bob", cupm.getCurrentUser().getLoginName());
        } finally {
            System.clearProperty("autoLoginUser");
            System.clearProperty("autoLoginPass");
        }
    }

    @Test
    void lastUserIsPrefilled() throws Exception {
        CapsUserPermissionManager cupm = manager();
        // The last user fills the dialog's first field.
        cupm.setLastUser("bob");
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        LoginDialog dialog = window(LoginDialog.class);
        assertEquals("bob", Gui.texts(dialog).get(0));
        fill(dialog, "bob", "bob1");
        click(dialog, OK);
        assertTrue(result(login));
    }

    @Test
    void mustChangeLeadsThroughTheChangePasswordDialog() throws Exception {
        CapsUserPermissionManager cupm = manager();
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        LoginDialog dialog = window(LoginDialog.class);
        fill(dialog, "dave", "dave1");
        click(dialog, OK);
        // For a user who must change the password, the box is confirmed, then the change dialog
        // takes user, old, new and confirmation; the login completes as dave and the new password
        // passes checkLogin.
        assertEquals(text("userMustChangePassword"), answer(JOptionPane.OK_OPTION));
        ChangePasswordDialog change = window(ChangePasswordDialog.class);
        fill(change, "dave", "dave1", "dave22", "dave22");
        click(change, OK);
        assertTrue(result(login));
        assertEquals("dave", cupm.getCurrentUser().getLoginName());
        cupm.checkLogin("dave22");
    }

    @Test
    void shouldChangeIsAskedOnce() throws Exception {
        CapsUserPermissionManager cupm = manager();
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        LoginDialog dialog = window(LoginDialog.class);
        fill(dialog, "frank", "frank1");
        click(dialog, OK);
        // For a user who only should change, answering No skips the change dialog and the login
        // still succeeds.
        assertEquals(text("userShouldChangePassword"), answer(JOptionPane.NO_OPTION));
        assertTrue(result(login));
        assertEquals("frank", cupm.getCurrentUser().getLoginName());
    }

    @Test
    void loginFrameBlocksUntilDone() throws Exception {
        CapsUserPermissionManager cupm = manager();
        // With the frame option, login shows a LoginFrame and still blocks: after 200 ms the call
        // has not returned; the test hides the frame itself after success, and a second login
        // opens a frame again where Cancel gives false.
        cupm.setLoginWithFrame(true);
        Future<Boolean> login = start(() -> cupm.login((Image) null, "Frame"));
        LoginFrame frame = window(LoginFrame.class);
        Thread.sleep(200);
        assertFalse(login.isDone());
        fill(frame, "alice", "alice1");
        click(frame, OK);
        assertTrue(result(login));
        Gui.onEdt(() -> {
            frame.setVisible(false);
            return null;
        });
        assertFalse(frame.isShowing());

        login = start(() -> cupm.login((Image) null, "Frame"));
        click(window(LoginFrame.class), CANCEL);
        assertFalse(result(login));
    }

    @Test
    void changePasswordDialogFromTheLoginDialog() throws Exception {
        CapsUserPermissionManager cupm = manager();
        // alice is logged in first; the change dialog opened from the login dialog then has alice
        // in its first field, which is 200 pixels wide.
        cupm.login(new User("alice"), "alice1");
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        LoginDialog dialog = window(LoginDialog.class);
        click(dialog, CHANGE);
        ChangePasswordDialog change = window(ChangePasswordDialog.class);
        assertEquals("alice", Gui.texts(change).get(0));
        assertEquals(200, (int) Gui.onEdt(Gui.all(change, JTextComponent.class).get(0)::getWidth));
        // Each case is user, old, new, confirmation and expected message key: empty user, empty
        // new password, empty confirmation, mismatch and wrong old password, each leaving the
        // change dialog open.
        String[][] cases = {
            {"", "alice1", "alice7", "alice7", "login_no_user"},
            {"alice", "alice1", "", "", "login_no_password"},
            {"alice", "alice1", "alice7", "", "login_conf_password_inv"},
            {"alice", "alice1", "alice7", "alice8", "login_conf_password_match"},
            {"alice", "wrong", "alice7", "alice7", "invalidPassword"}};
        for (String[] c : cases) {
            fill(change, c[0], c[1], c[2], c[3]);
            click(change, OK);
            assertEquals(text(c[4]), closeMessage(), c[4]);
            assertTrue(change.isShowing());
        }
        // "secret" is refused by the dictionary check, whose message is one part of the box text;
        // a valid change then closes the change dialog, and the still-open login dialog accepts
        // the new password.
        fill(change, "alice", "alice1", "secret", "secret");
        click(change, OK);
        assertTrue(closeMessage().contains(text("not_in_dict")));
        assertTrue(change.isShowing());
        fill(change, "alice", "alice1", "alice7", "alice7");
        click(change, OK);
        Gui.waitClosed(change);
        fill(dialog, "alice", "alice7");
        click(dialog, OK);
        assertTrue(result(login));
    }

    @Test
    void wrongFlagCombinationShowsItsMessage() throws Exception {
        CapsUserPermissionManager cupm = manager();
        // An SSO user without preferring Windows authentication is shown as a message box here
        // rather than thrown, and both login and isPermittedLogin with a frame return false.
        cupm.setSsoMode(true);
        cupm.setSsoUser("alice");
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        assertEquals(text("inappropriateCombFlags"), closeMessage());
        assertFalse(result(login));
        Future<Boolean> permitted = start(() -> cupm.isPermittedLogin(new JFrame(), "Check",
            AccountTest.ORDERS, PermissionQueriesTest.SALES, new Permission("Read")));
        assertEquals(text("inappropriateCombFlags"), closeMessage());
        assertFalse(result(permitted));
    }

}
