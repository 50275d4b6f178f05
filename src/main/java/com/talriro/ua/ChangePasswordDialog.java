/*
 * Shows a dialog where a user enters a login name, the old password, a new password and a
 * confirmation, and asks the permission manager to change the password. The constructor builds the
 * layout in jbInit, then packs and centers the dialog. OK first runs isInputValidated. It then
 * passes the typed name and both passwords to CapsUserPermissionManager.changePassword. If that
 * call throws one of the caught exceptions, a message is shown and the dialog stays open for
 * another try. Cancel sets the aborted flag and closes the dialog, and the caller reads that flag
 * through isAborted afterwards.
 */
package com.talriro.ua;

import com.talriro.input.CamPasswordInputField;
import com.talriro.input.CamStringInputField;
import com.talriro.jfc.utility.CamDialog;
import com.talriro.jfc.utility.SomeUtilities;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PasswordChangeException;
import com.talriro.ua.exceptions.PasswordQualityException;
import com.talriro.ua.exceptions.PermissionServerException;
import com.talriro.utility.Localization;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p> Title: ChangePasswordDialog </p>
 * <p> Contains the behavior of all user interface components
 * needed to capture user's specific information as user name and
 * password to allow change password for a specific user on Caps-PE.</p>
 *
 *
 * @see com.talriro.jfc.utility.CamDialog
 */
final class ChangePasswordDialog extends CamDialog {

    /**
	 * default serial version
	 */
	private static final long serialVersionUID = 0L;
	/**
     * Localization object
     */
    private static final Localization LOCALIZATION = CapsUserPermissionManager.getLocalization();
    
    /**
     * Used as the initial text of the fields and as the result of getPassword or
     * getEncryptedPassword when the field index is outside 0..2.
     */
    private static final String EMPTY = "";

    /**
     * Reset to false in jbInit and set to true only by the Cancel listener, so closing after a
     * successful change leaves it false.
     */
    private boolean aborted;

    /**
     * May be null when the dialog is built; jbInit then leaves the user field empty instead of
     * prefilling it.
     */
    private CapsUserPermissionManager permissionManager;

    //Label and text fields
    private CamStringInputField     jtxUser          = new CamStringInputField(1, 25);
    private JLabel              jlbUser          = new JLabel(LOCALIZATION.getBasicText("login_user"));

    private CamPasswordInputField   jpwPswNew        = new CamPasswordInputField(1, PasswordQualityChecker.MAX_PASSWORD_LENGTH_UA);
    private JLabel              jlbPswNew        = new JLabel(LOCALIZATION.getBasicText("login_new_password"));

    private CamPasswordInputField   jpwPswConfirm    = new CamPasswordInputField(1, PasswordQualityChecker.MAX_PASSWORD_LENGTH_UA);
    private JLabel              jlbPswConfirm    = new JLabel(LOCALIZATION.getBasicText("login_password_confirmation"));

    private CamPasswordInputField   jpwOldPassword    = new CamPasswordInputField(1, PasswordQualityChecker.MAX_PASSWORD_LENGTH_UA);
    private JLabel              jlbOldPassword    = new JLabel(LOCALIZATION.getBasicText("login_old_password"));

    private JButton             jbtAbort         = new JButton(LOCALIZATION.getBasicText("login_cancel"));
    private JButton             jbtOK            = new JButton("OK");

    /**
     * <p>Constructor of the class.</p>
     *
     * @param   frame   parent frame of the dialog
     * @param   title   title of the dialog
     * @param   modal must be true if the dialog shall be modal
     * @param   pm  the permission manager object
     */
    ChangePasswordDialog(Frame frame, CapsUserPermissionManager pm, String title, boolean modal) {
        // jbInit must run before pack so that pack sizes the window from the finished panels;
        // centering comes after pack because it needs the final size.
        super(frame, title, modal);
        this.permissionManager = pm;

        jbInit();
        pack();

        SomeUtilities.centerDialog(this);
    }

    /**
     * <p>Creates the user interface instances and sets their properties and
     * features.</p>
     *
     */
    private void jbInit() {
        // Starts each dialog as not aborted; only the Cancel button changes this.
        this.aborted = false;

        // The user field is prefilled with the current user's login name, or left empty when there
        // is no manager or no current user.
        String loginName = EMPTY;
        if(null != permissionManager){
        	User currentUser = permissionManager.getCurrentUser();
        	if(null != currentUser){
        		loginName = currentUser.getLoginName();
        	}
        }
        jtxUser.setText(loginName);
        
        jpwPswNew.setText(EMPTY);
        jpwPswConfirm.setText(EMPTY);
        
        // One common height of 23 pixels for labels, fields and buttons keeps the rows aligned.
        int h = 23;

        // All four labels get the width of the widest one so the fields line up in one column; for
        // example, label widths of 80, 95, 120 and 60 give every label a 120 by 23 size.
        int maxLbWidth = Math.max(jlbOldPassword.getPreferredSize().width,
                jlbPswConfirm.getPreferredSize().width);
        maxLbWidth = Math.max(maxLbWidth, jlbPswNew.getPreferredSize().width);
        maxLbWidth = Math.max(maxLbWidth, jlbUser.getPreferredSize().width);

        Dimension lbDim = new Dimension(maxLbWidth, h);
        jlbOldPassword.setMaximumSize(lbDim);
        jlbOldPassword.setPreferredSize(lbDim);
        jlbOldPassword.setMinimumSize(lbDim);

        jlbPswConfirm.setMaximumSize(lbDim);
        jlbPswConfirm.setPreferredSize(lbDim);
        jlbPswConfirm.setMinimumSize(lbDim);

        jlbPswNew.setMaximumSize(lbDim);
        jlbPswNew.setPreferredSize(lbDim);
        jlbPswNew.setMinimumSize(lbDim);

        jlbUser.setPreferredSize(lbDim);
        jlbUser.setMaximumSize(lbDim);
        jlbUser.setMinimumSize(lbDim);

        //create equal textfield preferences
        Dimension txDim = new Dimension(200, h);

        // Every input field is fixed at 200 by 23 by setting its minimum, preferred and maximum
        // sizes to the same value.
        jtxUser.setMinimumSize(txDim);
        jtxUser.setPreferredSize(txDim);
        jtxUser.setMaximumSize(txDim);

        jpwPswNew.setPreferredSize(txDim);
        jpwPswNew.setMinimumSize(txDim);
        jpwPswNew.setMaximumSize(txDim);

        jpwOldPassword.setMinimumSize(txDim);
        jpwOldPassword.setPreferredSize(txDim);
        jpwOldPassword.setMaximumSize(txDim);

        jpwPswConfirm.setPreferredSize(txDim);
        jpwPswConfirm.setMaximumSize(txDim);
        jpwPswConfirm.setMinimumSize(txDim);

        // Create Button preferences
        int maxBtWidth = Math.max(jbtAbort.getPreferredSize().width,
                jbtOK.getPreferredSize().width);

        // Both buttons take the wider of their two preferred widths so they have equal size.
        Dimension btDim = new Dimension(maxBtWidth, h);
        jbtAbort.setMinimumSize(btDim);
        jbtAbort.setPreferredSize(btDim);
        jbtAbort.setMaximumSize(btDim);

        jbtOK.setMinimumSize(btDim);
        jbtOK.setPreferredSize(btDim);
        jbtOK.setMaximumSize(btDim);


        // aborted is set before dispose, so a caller that reads isAborted after a modal dialog
        // returns sees that the user cancelled.
        jbtAbort.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aborted = true;
                dispose();
            }
        });

        jbtOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtOK_actionPerformed();
            }
        });

        //Set booster keys
        jlbUser.setDisplayedMnemonic(LOCALIZATION.getBasicText("login_user.mne").
                                     charAt(0));
        // Only the user and old password labels get mnemonics and label-for links; charAt(0)
        // throws StringIndexOutOfBoundsException if a localized mnemonic text is empty.
        jlbOldPassword.setDisplayedMnemonic(LOCALIZATION.getBasicText("login_password.mne").charAt(0));

        jlbUser.setLabelFor(jtxUser);
        jlbOldPassword.setLabelFor(jpwOldPassword);

        // set Paneles
        JPanel pnButtons = new JPanel();
        pnButtons.setLayout(new FlowLayout());
        pnButtons.add(jbtOK);
        pnButtons.add(jbtAbort);

        setOkButton(jbtOK);
        setCancelButton(jbtAbort);

        JPanel pnUser = new JPanel();
        pnUser.add(jlbUser);
        pnUser.add(jtxUser);

        JPanel pnOldPassword = new JPanel();
        pnOldPassword.add(jlbOldPassword);
        pnOldPassword.add(jpwOldPassword);


        JPanel pnPswNew = new JPanel();
        pnPswNew.add(jlbPswNew);
        pnPswNew.add(jpwPswNew);

        JPanel pnPswConfirm = new JPanel();
        pnPswConfirm.add(jlbPswConfirm);
        pnPswConfirm.add(jpwPswConfirm);


        //Set space between panels

        int w = 5;

        JPanel pnAll = new JPanel();
        pnAll.setLayout(new BoxLayout(pnAll, BoxLayout.Y_AXIS));

        Dimension rigidDim = new Dimension(w, 0);

        // The rows are stacked top to bottom in this order: user, old password, new password,
        // confirmation.
        pnAll.add(pnUser);
        pnAll.add(Box.createRigidArea(rigidDim));
        pnAll.add(pnOldPassword);
        pnAll.add(Box.createRigidArea(rigidDim));
        pnAll.add(pnPswNew);
        pnAll.add(Box.createRigidArea(rigidDim));
        pnAll.add(pnPswConfirm);

        // Adds a 5 pixel empty margin on all four sides of the form.
        pnAll.setBorder(BorderFactory.createEmptyBorder(w, w, w, w));

        // The form fills the center of the content pane and the button row sits below it.
        getContentPane().add(pnAll, BorderLayout.CENTER);
        getContentPane().add(pnButtons, BorderLayout.SOUTH);
    }

    private void jbtOK_actionPerformed() {
        // isInputValidated has already shown its own message, so a failed check just returns and
        // leaves the dialog open.
        if (isInputValidated() == false) {
            return;
        }

        String userLoginName = jtxUser.getText();

        // A new User is built from the typed name rather than the prefilled current user, so the
        // name field decides whose password is changed.
        User user = new User(userLoginName);

        // The plain field contents are sent here, not the getEncryptedPassword values used during
        // validation.
        char[] newPassword = jpwPswNew.getPassword();
        char[] oldPassword = jpwOldPassword.getPassword();
        
        try {
            permissionManager.changePassword(user, String.valueOf(oldPassword),
            		String.valueOf(newPassword));
        } catch (InvalidPasswordException ex) {
            // Each catch shows a localized message and returns without disposing, so the user can
            // correct the input and press OK again; only a call that returns normally reaches
            // dispose.
            JOptionPane.showMessageDialog(this,
                                          LOCALIZATION.getMessage("invalidPassword"),
                                          LOCALIZATION.getMessage("authent"),
                                          JOptionPane.WARNING_MESSAGE);
            return;
        } catch (PasswordChangeException ex) {
            JOptionPane.showMessageDialog(this,
                                          LOCALIZATION.getMessage("password_exception"),
                                          LOCALIZATION.getMessage("authent"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        } catch (PermissionServerException ex) {
            // For a server failure the exception's own message is added on a new line under the
            // localized text.
            JOptionPane.showMessageDialog(this,
                                          LOCALIZATION.getMessage("perm_exception") +
                                          "\n" + ex.getMessage(),
                                          LOCALIZATION.getMessage("authent"),
                                          JOptionPane.WARNING_MESSAGE);
            return;
        } catch (NoSuchUserException ex) {
            JOptionPane.showMessageDialog(this,
                                          LOCALIZATION.getMessage("noSuchUser"),
                                          LOCALIZATION.getMessage("invalidPasswordStatus"),
                                          JOptionPane.WARNING_MESSAGE);
            return;
        } catch (PasswordQualityException ex) {
            // Quality failures show the exception's localized message, which can describe the
            // specific rule that was broken.
            JOptionPane.showMessageDialog(this,
                                          ex.getLocalizedMessage(),
                                          LOCALIZATION.getMessage("invalidPasswordStatus"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Closing on success does not touch aborted, so isAborted reports false.
        dispose();
    }

    /**
     * <p>The method checks if all required information is valid.</p>
     *
     * @return true    if all information are valid and available
     */
    private boolean isInputValidated() {
        String s = jtxUser.getText();
        // A null name and an empty name are reported with two different messages.
        if (s == null) {
            JOptionPane.showMessageDialog(this,
                                          LOCALIZATION.getMessage("login_user_null"));
            return false;
        }
        if (s.equals(EMPTY)) {
            JOptionPane.showMessageDialog(this,
                                          LOCALIZATION.getMessage("login_no_user"));
            return false;
        }

        // Index 0 is the new password; an empty new password is rejected before the confirmation
        // is checked.
        String encrPsw = getEncryptedPassword(0);
        if ((encrPsw == null) || (encrPsw.length() == 0)) {
            JOptionPane.showMessageDialog(this,
                                          LOCALIZATION.getMessage(
                    "login_no_password"));
            return false;
        }

        // Index 2 is the confirmation. It is compared in encrypted form, and because
        // Encryption.encrypt is deterministic, equal plain texts give equal encrypted strings.
        String encrPswConfirm = getEncryptedPassword(2);

        if ((encrPswConfirm == null) ||
                (encrPswConfirm.length() == 0)) {
            JOptionPane.showMessageDialog(this,
                                          LOCALIZATION.getMessage(
                    "login_conf_password_inv"));
            return false;
        } else {
            // The comparison is case sensitive, so "Abc" and "abc" are reported as a mismatch.
            if (encrPswConfirm.equals(encrPsw) == false) { // Compare NEW against Confirm
                JOptionPane.showMessageDialog(this,
                                              LOCALIZATION.getMessage(
                        "login_conf_password_match"));
                return false;
            }
        }

        return true;
    }

    /**
     * <p>Returns the encrypted password defined in the specified
     * password field.</p>
     *
     * @param   which   number of the password field [0..2]
     * @return          password of the specified field
     */
    private String getEncryptedPassword(int which) {
        // Index 0 selects the new password, 1 the old one and 2 the confirmation; any other value
        // leaves field null and falls back to EMPTY.
        CamPasswordInputField field = null;

        switch (which) {
        case 0:
            field = jpwPswNew;
            break;
        case 1:
            field = jpwOldPassword;
            break;
        case 2:
            field = jpwPswConfirm;
            break;
        }

        String psw = (field != null) ? field.getText() : EMPTY;

        // The algorithm name comes from the static CapsUserPermissionManager.encryption.
        // Encryption.encrypt throws Error for any name other than its two supported ones, and with
        // either of those an empty input stays empty, so the length checks in isInputValidated
        // still apply.
        if (CapsUserPermissionManager.encryption != null) {
            return Encryption.encrypt(psw,
                                      CapsUserPermissionManager.encryption);
        } else {
            return psw;
        }
    }

    /**
     * <p>Returns the password defined in the specified
     * password field.</p>
     *
     * @param   which   number of the password field [0..2]
     * @return          password of the specified field
     */
    String getPassword(int which) {
        // Uses the same index mapping as getEncryptedPassword but returns the field text without
        // encryption; it is package-private, so other classes in the package can read the entries.
        CamPasswordInputField field = null;

        switch (which) {
        case 0:
            field = jpwPswNew;
            break;
        case 1:
            field = jpwOldPassword;
            break;
        case 2:
            field = jpwPswConfirm;
            break;
        }

        return (field != null) ? field.getText() : EMPTY;
    }

    /**
     * <p>Returns true if the dialog was aborted by the user.</p>
     *
     * @return true    if the user aborted the dialog
     */
    public boolean isAborted() {
        // True only when the dialog was closed with the Cancel button.
        return aborted;
    }
}
