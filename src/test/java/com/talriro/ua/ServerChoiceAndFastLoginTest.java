/*
 * Tests MultiServerProperties reading a server list from a file, URL or stream, then drives the
 * two login dialogs. Each blocking manager call runs on another thread through Gui.start, while
 * the test finds the window, fills and clicks it, and reads the outcome from the Future. The login
 * dialog must connect to the chosen server; the fast login dialog must grant, keep asking after a
 * refusal, and give false on Cancel.
 */
package com.talriro.ua;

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

import com.talriro.caps.ServerConfig;
import com.talriro.server.ua.ApplicationServer;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerChoiceAndFastLoginTest {

    /**
     * multi=true marks a list, and server.N names each entry. <name>.ua_server.port gives node and
     * port, so main is main.localhost on 4711.
     */
    static final String SERVERS = "multi=true\nserver.0=main\nserver.1=backup\n"
        + "main.ua_server.port=main.localhost:4711\nbackup.ua_server.port=backup.localhost:4712\n";

    @TempDir
    Path dir;

    Path write(String text) throws Exception {
        return Files.writeString(dir.resolve("servers.properties"), text);
    }

    @Test
    void propertiesFromFileUrlAndStream() throws Exception {
        Path file = write(SERVERS);
        MultiServerProperties fromFile = new MultiServerProperties(file.toString());
        assertEquals(List.of("main", "backup"), fromFile.getServers());
        // getNode and getPort answer for the selected server, which is chosen here by the setter
        // and below by the three-argument constructor.
        fromFile.setSelectedServer("main");
        assertEquals("main.localhost", fromFile.getNode("ua_server"));
        assertEquals(4711, fromFile.getPort("ua_server"));
        assertEquals("main.localhost", new MultiServerProperties(null, file.toString(), "main").getNode("ua_server"));

        MultiServerProperties fromUrl = new MultiServerProperties(dir.toUri().toURL(), "servers.properties", "backup");
        // The defaults passed here give way to the backup entry's node and port.
        ServerConfig config = fromUrl.getServerConfig("ua_server", "default.localhost", (short) 1, 0);
        assertEquals("backup.localhost", config.getHost());
        assertEquals(4712, config.getPort());

        try (InputStream in = new FileInputStream(file.toFile())) {
            MultiServerProperties fromStream = new MultiServerProperties(in);
            assertTrue(fromStream.isMultiple());
            assertEquals(2, fromStream.getServers().size());
        }
        // With no multi flag and no list, the entry holds node:port itself and getServers is
        // empty.
        MultiServerProperties single = FlagsDummyAndQualityTest.multiProperties("ua_server=solo.localhost:99\n");
        assertTrue(single.getServers().isEmpty());
        assertEquals("solo.localhost", single.getServerConfig("ua_server", "d", (short) 1, 0).getHost());
        assertEquals(99, single.getPort("ua_server"));
    }

    @Test
    void loginDialogListsTheServersAndConnectsToTheChosenOne() throws Exception {
        CapsUserPermissionManager cupm = new CapsUserPermissionManager(
            new MultiServerProperties(write(SERVERS).toString()));
        // RETURN_FALSE lets Cancel end the login with false as the Future's value.
        cupm.setLoginFailAction(UserPermissionManager.RETURN_FALSE);
        // The cast selects the Image overload for the null argument.
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        LoginDialog dialog = window(LoginDialog.class);
        // Swing components are read and changed on the event thread, through Gui.onEdt.
        JComboBox<?> servers = Gui.onEdt(() -> Gui.all(dialog, JComboBox.class).get(0));
        assertEquals(2, (int) Gui.onEdt(servers::getItemCount));
        Gui.onEdt(() -> {
            servers.setSelectedItem("backup");
            return null;
        });
        fill(dialog, "alice", "alice1");
        click(dialog, LoginDialogTest.OK);
        assertTrue(result(login));
        assertEquals("backup.localhost", ApplicationServer.getNodeId());
        assertEquals(4712, ApplicationServer.getPort());
    }

    @Test
    void emptyServerListIsRefused() throws Exception {
        CapsUserPermissionManager cupm = new CapsUserPermissionManager(
            new MultiServerProperties(write("multi=true\n").toString()));
        cupm.setLoginFailAction(UserPermissionManager.RETURN_FALSE);
        Future<Boolean> login = start(() -> cupm.login((Image) null));
        LoginDialog dialog = window(LoginDialog.class);
        fill(dialog, "alice", "alice1");
        click(dialog, LoginDialogTest.OK);
        // Pressing OK with no server shows the noServerSelected message and leaves the dialog
        // open, so Cancel can still end it.
        assertEquals(text("noServerSelected"), closeMessage());
        click(dialog, LoginDialogTest.CANCEL);
        assertFalse(result(login));
    }

    @Test
    void fastLoginGrantsDeniesAndCancels() throws Exception {
        CapsUserPermissionManager cupm = LoginTest.manager();
        Permission write = new Permission("Write");
        // The manager is not logged in. isPermittedLogin asks for an account in a dialog titled
        // with its second argument, then checks it for the given object, division and permission.
        Future<Boolean> granted = start(() -> cupm.isPermittedLogin(new JFrame(), "Approve",
            AccountTest.ORDERS, PermissionQueriesTest.SALES, write));
        FastLoginDialog dialog = window(FastLoginDialog.class);
        assertEquals("Approve", dialog.getTitle());
        assertEquals(150, (int) Gui.onEdt(Gui.all(dialog, JTextComponent.class).get(0)::getWidth));
        fill(dialog, "alice", "alice1");
        click(dialog, LoginDialogTest.OK);
        assertTrue(result(granted));
        assertFalse(dialog.isShowing());

        // bob's order in Production: alice neither owns it nor holds Orders Write there.
        Future<Boolean> denied = start(() -> cupm.isPermittedLogin(new JFrame(), "Approve",
            PermissionQueriesTest.owned("bob", "Orders", PermissionQueriesTest.PRODUCTION), write));
        FastLoginDialog second = window(FastLoginDialog.class);
        fill(second, "alice", "wrong");
        click(second, LoginDialogTest.OK);
        // A wrong password shows its message, and the dialog stays open for another try.
        assertEquals(text("invalidPassword"), closeMessage());
        fill(second, "alice", "alice1");
        click(second, LoginDialogTest.OK);
        // The refusal names the permission, object and division on three lines. The dialog stays
        // open until Cancel gives false.
        assertEquals("You don't have the permission <Write>\non object <Orders>\nin division <Production>",
            closeMessage());
        assertTrue(second.isShowing());
        click(second, LoginDialogTest.CANCEL);
        assertFalse(result(denied));
    }
}
