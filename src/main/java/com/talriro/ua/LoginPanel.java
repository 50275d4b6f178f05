/*
 * Builds a login form inside a LoginDialog or LoginFrame and drives authentication through
 * CapsUserPermissionManager. The form has user and password fields, an optional server chooser,
 * and OK, change-password and cancel buttons. The constructor takes the host window's content and
 * root panes, then init lays out the panels, prefills the fields from system properties or the
 * manager, and may queue an automatic OK click. OK validates the input, records the chosen server
 * and calls login, mapping each exception to a message and a retry path; on success it stores the
 * last user, disposes the window and counts down the latch. Cancel, Escape and closing the window
 * all go through close, which either exits the JVM or marks the login as failed and counts down
 * the latch.
 */
package com.talriro.ua;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.input.CamPasswordInputField;
import com.talriro.input.CamStringInputField;
import com.talriro.jfc.utility.AcceleratorAdapter;
import com.talriro.ua.exceptions.AccountDisabledException;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PasswordExpiredException;
import com.talriro.ua.exceptions.PermissionServerException;
import com.talriro.ua.exceptions.UserMustChangePasswordException;
import com.talriro.ua.exceptions.UserShouldChangePasswordException;
import com.talriro.utility.Localization;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.omg.CORBA.UserException;

/**
 *  LoginPanel.java
 *  LoginPanel for the login of an user.
 *
 *  Checking the username and password will be initiated.
 */

class LoginPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The autoLoginUser system property set to this exact text suppresses any prefilled user name;
     * NONE is the default when the property is absent.
     */
    private static final String EMPTY = "EMPTY";
    private static final String NONE = "";
    /**
     * Spacing in pixels, used both for the rigid gaps between rows and buttons and for the empty
     * borders.
     */
    private static final int DIST = 10;

    /**
     * Fetched once when the class loads, so the field initializers below can already use it for
     * the localized label and button texts.
     */
    private static Localization loc = CapsUserPermissionManager.getLocalization();

    /**
     * Owner frame for the ChangePasswordDialog instances opened from the must-change and
     * should-change paths.
     */
    private Frame parent;
    private Container contentPane;
    private JRootPane rootPane;
    private Window window;

    private CapsUserPermissionManager permissionManager;

    private CamStringInputField jtxUser = new CamStringInputField(1, 25);
    private JLabel jlbUser = new JLabel(loc.getBasicText("login_user"));
    /**
     * Created in init rather than here because its maximum length comes from permissionManager,
     * which is only assigned in the constructor.
     */
    private CamPasswordInputField jpwPassword;
    private JLabel jlbPassword = new JLabel(loc.getBasicText("login_password"));
    private JButton jbtAbort = new JButton(loc.getBasicText("login_cancel"));
    private JButton jbtChangePassword = new JButton(loc.getBasicText("login_change_password"));
    private JButton jbtOK = new JButton("OK");
    /**
     * The combobox and comboLabel are only created when the manager has multi properties;
     * otherwise both stay null and nothing that touches them runs.
     */
    private JComboBox combobox;
    private JLabel comboLabel;
    /**
     * Set true only when login returns without an exception; reset to false by close when the JVM
     * is not exited, and read through success().
     */
    private boolean wasSuccessful = false;
    // EXIT_ON_CLOSE: closing the login window exits the application
    private int closeAction = UserPermissionManager.EXIT_ON_CLOSE;
    /**
     * Kept so the listener can remove itself after its first use; null once removed.
     */
    private FocusListener focusLst = null;
    private String applicationName;

    private CountDownLatch loginSignal; // Counted down when the login has finished or was aborted


    /**
     * The window must be a LoginDialog or LoginFrame, otherwise a RuntimeException is thrown. All
     * fields are assigned before init, which needs the panes, the manager and the application
     * name.
     */
    LoginPanel(CapsUserPermissionManager pm, Frame frame, Window window, String applicationName) {
        this.window = window;
        if (window instanceof LoginDialog) {
            contentPane = ((LoginDialog) window).getContentPane();
            rootPane = ((LoginDialog) window).getRootPane();
        }
        else if (window instanceof LoginFrame) {
            contentPane = ((LoginFrame) window).getContentPane();
            rootPane = ((LoginFrame) window).getRootPane();
        }
        else {
            throw new RuntimeException("Invalid window for login panel.");
        }
        parent = frame;
        permissionManager = pm;
        this.applicationName = applicationName;
        init();
    }



    /**
     * Must be set before the login can finish; if it stays null, neither success nor close counts
     * anything down.
     */
    public void setLoginSignal(CountDownLatch loginSignal) {
        this.loginSignal=loginSignal;
    }


    /**
     * EXIT_ON_CLOSE makes closing the window exit the application; any other value only marks the
     * login as unsuccessful.
     */
    void setCloseAction(int action) {
        closeAction = action;
    }



    /**
     * Order matters here: jpwPassword must exist before getPrefSizeLabel links its label to it,
     * and getPrefSizeLabel creates comboLabel, which createPnServerProperties then uses.
     */
    private void init() {
        jpwPassword = new CamPasswordInputField(1, permissionManager.getMaxPasswordLength());
        // find maximum extent of all labels
        Dimension prefSizeLabel = getPrefSizeLabel();
        // Preferred and minimum size of every edit field and of the combobox; only their width may
        // grow beyond it.
        Dimension prefSizeEdit = new Dimension(150, 20);

        // make pre packaged panels
        JPanel pnUser = createPnUser(prefSizeLabel, prefSizeEdit);
        JPanel pnPassword = createPnPassword(prefSizeLabel, prefSizeEdit);
        
        // position and size dialog/panel
        JPanel pn = new JPanel();
        pn.setLayout(new BoxLayout(pn, BoxLayout.Y_AXIS));
        
        pnUser.setAlignmentX(Component.LEFT_ALIGNMENT);
        pnPassword.setAlignmentX(Component.LEFT_ALIGNMENT);

        pn.add(pnUser);
        pn.add(Box.createRigidArea(new Dimension(0, DIST)));
        pn.add(pnPassword);
        pn.setBorder(BorderFactory.createEmptyBorder(DIST, DIST, DIST, DIST));
        
        // The server row, with its gap, is added below the password row only in multi-server mode.
        if (null != permissionManager.getMultiProperties()) {
            // Create panel only if we have something to offer.
            JPanel pnServerProp = createPnServerProperties(prefSizeLabel, prefSizeEdit);
            pnServerProp.setAlignmentX(Component.LEFT_ALIGNMENT);
            pn.add(Box.createRigidArea(new Dimension(0, DIST)));
            pn.add(pnServerProp);
        }
        
        JPanel pnButtons = createPnButtons();

        // Let <enter> perform an action and <escape> leave the dialog
        rootPane.setDefaultButton(jbtOK);
        ((JComponent)contentPane).registerKeyboardAction(
            new AcceleratorAdapter(jbtAbort),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        contentPane.add(pn, BorderLayout.CENTER);
        contentPane.add(pnButtons, BorderLayout.SOUTH);

        // take in last user name from properties
        String autoLoginUsr = System.getProperties().getProperty("autoLoginUser", NONE);
        String usr = NONE;
        if (EMPTY.equals(autoLoginUsr)) {
            // "Do not login automatically" is required.
        }
        else {
            if (NONE.equals(autoLoginUsr)) {
                // No login specified for auto login.
                // Use last known login if any.
                if (permissionManager.isSsoMode()) {
                    usr = permissionManager.getSsoUser();
                }
                else {
                    usr = permissionManager.getLastUser();
                }
            }
            else {
                // Specific login user wanted by command line parameter.
                usr = autoLoginUsr;
            }
        }
        jtxUser.setText(usr);
        // The password is prefilled from autoLoginPass, which defaults to empty when the property
        // is not set.
        String autoLoginPass = System.getProperties().getProperty("autoLoginPass", NONE);
        jpwPassword.setText(autoLoginPass != null ? autoLoginPass : NONE);

        // if we start autologin
        if (jtxUser.getText().length() != 0 
            && jpwPassword.getValue().length() != 0
            && permissionManager.getMultiProperties() == null) {

            SwingUtilities.invokeLater(new Runnable() { 
                public void run() {
                    jbtOK.doClick();
                }
            });
        }

        // Add focus listener for the user field
        focusLst = new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (jtxUser.getText().length() > 0) {
                    jpwPassword.requestFocus();
                    removeFocusLst();
                }
            }
        };
        jtxUser.addFocusListener(focusLst);

        // Closing the window by its frame control acts like Cancel, including exiting when
        // closeAction is EXIT_ON_CLOSE.
        window.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }



    /**
     * Size find maximum extent of all labels.
     * @return the common preferred size of the labels.
     */
    private Dimension getPrefSizeLabel() {
        // The mnemonics are the first character of their localized texts, so those texts must not
        // be empty, or charAt(0) throws.
        jlbUser.setDisplayedMnemonic(loc.getBasicText("login_user.mne").charAt(0));
        jlbPassword.setDisplayedMnemonic(loc.getBasicText("login_password.mne").charAt(0));
        jlbUser.setLabelFor(jtxUser);
        jlbPassword.setLabelFor(jpwPassword);
        // All labels share the widest preferred width so the edit fields line up; for example,
        // widths 60 and 80 give 80. The server label joins the comparison only in multi-server
        // mode. The height is taken from the user label.
        int wMax = Math.max(jlbUser.getPreferredSize().width, jlbPassword.getPreferredSize().width);
        if (null != permissionManager.getMultiProperties()) {
            comboLabel = new JLabel(loc.getBasicText("connect_to"));
            int wCombo = comboLabel.getPreferredSize().width;
            wMax = Math.max(wMax, wCombo);
        }
        return new Dimension(wMax, jlbUser.getPreferredSize().height);
    }

    private void removeFocusLst() {
        jtxUser.removeFocusListener(focusLst);
        focusLst = null;
    }


    /**
     * The label is pinned to the shared size while the field may widen up to Short.MAX_VALUE at a
     * fixed height, so extra width goes to the input.
     */
    private JPanel createPnUser(Dimension prefSizeLabel, Dimension prefSizeEdit) {
        JPanel pn = new JPanel();
        pn.setLayout(new BoxLayout(pn, BoxLayout.X_AXIS));
        jlbUser.setPreferredSize(prefSizeLabel);
        jlbUser.setMinimumSize(prefSizeLabel);
        jlbUser.setMaximumSize(prefSizeLabel);
        jtxUser.setMinimumSize(prefSizeEdit);
        jtxUser.setPreferredSize(prefSizeEdit);
        jtxUser.setMaximumSize(new Dimension(Short.MAX_VALUE, (int) prefSizeEdit.getHeight()));
        // Enter in the user field is consumed so the default button does not fire; focus moves to
        // the password, with its text selected so it can be overtyped.
        jtxUser.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    int keyCode = e.getKeyCode();
                    if (keyCode == KeyEvent.VK_ENTER) {
                        e.consume();
                        jpwPassword.grabFocus();
                        jpwPassword.selectAll();
                    }
                }
            }
        );
        pn.add(jlbUser);
        pn.add(Box.createRigidArea(new Dimension(DIST, 0)));
        pn.add(jtxUser);
        return pn;
    }


    private JPanel createPnPassword(Dimension prefSizeLabel, Dimension prefSizeEdit) {
        JPanel pn = new JPanel();
        pn.setLayout(new BoxLayout(pn, BoxLayout.X_AXIS));
        jlbPassword.setMinimumSize(prefSizeLabel);
        jlbPassword.setPreferredSize(prefSizeLabel);
        jlbPassword.setMaximumSize(prefSizeLabel);
        jpwPassword.setMinimumSize(prefSizeEdit);
        jpwPassword.setPreferredSize(prefSizeEdit);
        jpwPassword.setMaximumSize(new Dimension(Short.MAX_VALUE, (int) prefSizeEdit.getHeight()));
        // Enter in the password field calls the OK handler directly. Consuming the event stops
        // Swing's key bindings from also firing the default button, which would start a second
        // login.
        jpwPassword.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    int keyCode = e.getKeyCode();
                    if (keyCode == KeyEvent.VK_ENTER) {
                       e.consume();
                       jbtOK.grabFocus();
                       jbtOK_actionPerformed();
                    }
                }
            }
        );
        pn.add(jlbPassword);
        pn.add(Box.createRigidArea(new Dimension(DIST, 0)));
        pn.add(jpwPassword);
        return pn;
    }


    /**
     * Builds the server row: the label takes the shared label size, and the combobox is filled
     * from the manager's server list.
     */
    private JPanel createPnServerProperties(Dimension prefSizeLabel, Dimension prefSizeEdit) {
        JPanel pn = new JPanel();
        pn.setLayout(new BoxLayout(pn, BoxLayout.X_AXIS));
        comboLabel.setPreferredSize(prefSizeLabel);
        combobox = new JComboBox();
        combobox.setPreferredSize(prefSizeEdit);
        combobox.setMinimumSize(prefSizeEdit);
        combobox.setMaximumSize(new Dimension(Short.MAX_VALUE, prefSizeEdit.height));
        pn.add(comboLabel);
        pn.add(Box.createRigidArea(new Dimension(DIST, 0)));
        pn.add(combobox);
        // Fill in the combobox
        Vector<String> v = permissionManager.getMultiProperties().getServers();
        for (int i = 0; i < v.size(); i++) {
            combobox.addItem(v.elementAt(i));
        }
        // A configured server is preselected and passed to the manager. Without one, the combobox
        // shows its first added item, but the manager only hears of it on a change or at OK.
        if (permissionManager.getMultiProperties().getSelectedServer() != null) {
            combobox.setSelectedItem(permissionManager.getMultiProperties().getSelectedServer());
            permissionManager.setSelectedServer(permissionManager.getMultiProperties().getSelectedServer());
        }
        // The listener is attached after filling and preselection, so populating the list does not
        // push selections to the manager.
        combobox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!(null == permissionManager.getMultiProperties())) {
                    permissionManager.setSelectedServer(combobox.getSelectedItem().toString());
                }
            }
        });
        return pn;
    }


    private JPanel createPnButtons() {
        // GridBag cells at gridx 0 to 4 in row 0 place OK, a gap, change password, a gap and
        // cancel in one centred row.
        JPanel pn = new JPanel(new GridBagLayout());
        pn.setBorder(BorderFactory.createEmptyBorder(DIST, DIST, DIST, DIST));

        jbtOK.setDefaultCapable(true);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        pn.add(jbtOK, gbc); 
        gbc.gridx++;
        pn.add(Box.createRigidArea(new Dimension(DIST, 0)), gbc);
        gbc.gridx++;
        pn.add(jbtChangePassword, gbc);
        gbc.gridx++;
        pn.add(Box.createRigidArea(new Dimension(DIST, 0)), gbc);
        gbc.gridx++;
        pn.add(jbtAbort, gbc);

        jbtAbort.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbtAbort_actionPerformed();
                }
            }
        );

        jbtChangePassword.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbtChangePassword_actionPerformed();
                }
            }
        );

        jbtOK.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbtOK_actionPerformed();
                }
            }
        );

        return pn;
    }




    // Log in with the entered user name and password via the permission manager
    private void jbtOK_actionPerformed() {
        // Input correctness check.
        if (!validateInput()) {
            // Empty user or password fields have already shown a message and set focus, so nothing
            // else happens.
            return;
        }

        // In multi-server mode a selected server is required; the selection is pushed again here
        // so the manager has it even if no change event fired.
        if (!(null == permissionManager.getMultiProperties())) {
            if (null == combobox.getSelectedItem()) {
                JOptionPane.showMessageDialog(this,
                                              loc.getMessage("noServerSelected"),
                                              loc.getMessage("authent"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            else {
                permissionManager.setSelectedServer(combobox.getSelectedItem().toString());
            }
        }

        // The glass pane shows a wait cursor over the window while the login runs. Every exit path
        // below resets the cursor, but the glass pane itself stays visible.
        rootPane.getGlassPane().setVisible(true);
        rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
        String userLoginName = jtxUser.getText();
        User user = new User(userLoginName);
        // In SSO mode, or when Windows authentication is preferred, the typed name is stored as
        // the SSO user before the login attempt.
        if (permissionManager.isSsoMode() || permissionManager.isPreferWindowsAuthentication()) {
            permissionManager.setSsoUser(userLoginName);
        }
        try {
            // The login overload with an application name is used only when one was given to the
            // constructor.
            if (applicationName == null) {
                permissionManager.login(user, jpwPassword.getValue());
            }
            else {
                permissionManager.login(user, jpwPassword.getValue(), applicationName);
            }
            wasSuccessful = true;
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        }

        // All the following catched exceptions lead to new user and password request.
        catch (InvalidPasswordException ex) {
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("invalidPassword"),
                                          loc.getMessage("authent"), JOptionPane.ERROR_MESSAGE);
            jpwPassword.grabFocus();
            jpwPassword.selectAll();
            return;
        }
        catch (NoSuchUserException ex) {
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("noSuchUser"),
                                          loc.getMessage("authent"), JOptionPane.ERROR_MESSAGE);
            jtxUser.grabFocus();
            return;
        }
        catch (AccountDisabledException ex) {
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("accountDisabled"),
                                          loc.getMessage("authent"), JOptionPane.ERROR_MESSAGE);
            jtxUser.grabFocus();
            return;
        }
        catch (PasswordExpiredException ex) {
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("passwordExpired"),
                                          loc.getMessage("authent"), JOptionPane.ERROR_MESSAGE);
            jtxUser.grabFocus();
            return;
        }
        catch (UserMustChangePasswordException ex) {
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            // DEFAULT_OPTION gives the confirm dialog a single button. Confirming opens a modal
            // change-password dialog. Aborting it cancels the whole login through close, which may
            // exit the JVM; otherwise the new password is filled in and the login is retried by
            // calling this method again.
            int option = JOptionPane.showConfirmDialog(this,
                                  loc.getMessage("userMustChangePassword"),
                                  loc.getMessage("authent"),
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.WARNING_MESSAGE,
                                  null);	// no icon
            if (option == JOptionPane.OK_OPTION) {
                ChangePasswordDialog chpwdDialog =
                    new ChangePasswordDialog(parent,
                                             permissionManager,
                                             loc.getBasicText("login_change_password"),
                                             true);
                chpwdDialog.setVisible(true);
                if (chpwdDialog.isAborted()) {
                    jbtAbort_actionPerformed();
                }
                else {
                    jpwPassword.setValue(chpwdDialog.getPassword(0));
                    jbtOK_actionPerformed();
                }
            }
            return;
        }
        catch (UserShouldChangePasswordException ex) {
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            // The warning is shown only while the manager's flag is set, and it is cleared first
            // so that the retry below cannot ask again. After a yes with a completed change, the
            // new password is used; otherwise the old one is kept, and the login is retried either
            // way. With the flag already cleared, the method returns with no message.
            if (permissionManager.isShowChangePasswordWarning()) {
                permissionManager.setShowChangePasswordWarning(false); // Show warning only once.
                int option = JOptionPane.showConfirmDialog(this,
                                                           loc.getMessage("userShouldChangePassword"),
                                                           loc.getMessage("authent"),
                                                           JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION) {
                    ChangePasswordDialog chpwdDialog =
                        new ChangePasswordDialog(parent,
                                                 permissionManager,
                                                 loc.getBasicText("login_change_password"),
                                                 true);
                    chpwdDialog.setVisible(true);
                    if (!chpwdDialog.isAborted()) {
                        jpwPassword.setValue(chpwdDialog.getPassword(0));
                    }
                }
                jbtOK_actionPerformed();
            }
            return;
        }
        catch (PermissionServerException ex) {
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("perm_exception") + "\n" + ex.getMessage(),
                                          loc.getMessage("authent"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        catch (UserException ex) {
            if (ex instanceof ApplicationException) {
                String strDetail = "";
                if (((ApplicationException) ex).aptext != null
                 && ((ApplicationException) ex).aptext[0] != null) {
                    strDetail = "\n" + ((ApplicationException) ex).aptext[0];
                }
                rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this,
                                              loc.getMessage("user_exception") + strDetail,
                                              loc.getMessage("authent"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            // else
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("user_exception"),
                                          loc.getMessage("authent"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        catch (Exception ex) {
            // Any other exception is only printed; execution falls through to the current-user
            // check below, which decides the outcome.
            System.out.println("Exception " + ex + " Message " + ex.getMessage());
        }
        // We can well arrive here.

        // Plausibility check, if Application Server is alive.
        if (permissionManager.getCurrentUser() == null) {
            // Probably the Application Server died.
            rootPane.getGlassPane().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("appServerDead"),
                                          loc.getMessage("authent") , JOptionPane.WARNING_MESSAGE);
            return;
        }

        // All is ok. Remember user.
        permissionManager.setLastUser(permissionManager.getCurrentUser().getLoginName());
        // The window is disposed before the latch is counted down, so a thread waiting on it
        // resumes only after the form is gone.
        dispose();
        if (null != loginSignal) {
            loginSignal.countDown();
        }
    }


    // This method checks that user name and password are not empty
    private boolean validateInput() {
        // Check user
        String user = jtxUser.getText();
        // Only null or empty text counts as missing; a name of a single space passes and is left
        // to the server.
        if (user == null || user.equals("")) {
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("no_user"),
                                          loc.getMessage("invalidPasswordStatus"),
                                          JOptionPane.WARNING_MESSAGE);
            jtxUser.grabFocus();
            return false;
        }
           
        // Check password
        if (jpwPassword.getValue() == null || "".equals(jpwPassword.getValue())) {
            JOptionPane.showMessageDialog(this,
                                          loc.getMessage("no_password"),
                                          loc.getMessage("invalidPasswordStatus"),
                                          JOptionPane.WARNING_MESSAGE);
            jpwPassword.grabFocus();
            return false;
        }

        return true;
    }


    /**
     * A LoginFrame is itself a Frame and becomes the owner; for a LoginDialog host, the parent
     * frame is used. The modal dialog leaves the password field unchanged, and focus returns to it
     * afterwards.
     */
    private void jbtChangePassword_actionPerformed() {
        Frame parentFrame = parent;
        if (window instanceof LoginFrame) {
            parentFrame = (LoginFrame) window;
        }
        ChangePasswordDialog chpwdDialog =
            new ChangePasswordDialog(parentFrame,
                                     permissionManager,
                                     loc.getBasicText("login_change_password"),
                                     true);
        chpwdDialog.setVisible(true);
        jpwPassword.grabFocus();
    }


    /**
     * Cancel and Escape share the window-closing path.
     */
    private void jbtAbort_actionPerformed() {
        close();
    }


    private void close() {
        // With EXIT_ON_CLOSE the JVM stops in the call below, so only other close actions reach
        // the reset of wasSuccessful and the countdown.
        window.dispose();
        // With EXIT_ON_CLOSE the JVM exits here, so the latch below is counted down only for other
        // close actions.
        if (closeAction == UserPermissionManager.EXIT_ON_CLOSE) {
            System.exit(0);
        }
        else {
            wasSuccessful = false;
        }
        if (null != loginSignal) {
            loginSignal.countDown();
        }
    }


    boolean success() {
        return wasSuccessful;
    }


    /**
     * Used only after a successful login: it closes the host window, empties this panel and drops
     * the cancel button reference.
     */
    private void dispose() {
        window.dispose();
        removeAll();
        jbtAbort = null;
    }
}
