/*
 * Builds a dialog that asks for a user name and password and checks, through the permission
 * manager, whether that user holds one requested permission on one object in one division. The
 * constructor stores the request, lays out two labelled input rows and a button row, then sizes
 * and centres the dialog. Pressing OK, or Enter in the password field, checks that both fields are
 * filled, calls isPermittedLogin and stores the outcome in the manager's isPermittedFromDialog
 * flag. The dialog closes only when permission is granted or on cancel, so the flag holds the
 * final result once it is disposed.
 */
package com.talriro.ua;

import com.talriro.input.CamPasswordInputField;
import com.talriro.input.CamStringInputField;
import com.talriro.jfc.utility.CamDialog;
import com.talriro.jfc.utility.SomeUtilities;
import com.talriro.ua.exceptions.InvalidPasswordException;
import com.talriro.ua.exceptions.NoSuchUserException;
import com.talriro.ua.exceptions.PermissionServerException;
import com.talriro.utility.Localization;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Fast login dialog for showing and validating the user credentials
 */
public final class FastLoginDialog extends CamDialog {

    private static final long serialVersionUID = 0L;

    /**
     * Gap in pixels used for the outer borders, the space between the two rows, the label-to-field
     * gaps and the space between the buttons.
     */
    private static final int DIST = 10;

    /**
     * Fetched once when the class loads, so the field initializers below can already use it for
     * label and button texts.
     */
    private static final Localization LOCALIZATION = 
    	CapsUserPermissionManager.getLocalization();

    /**
     * Receives the outcome of each attempt through its okPressed and isPermittedFromDialog fields.
     */
    private CapsUserPermissionManager permissionManager;
    /**
     * Together with division and permission this names the check being made; all three go
     * unchanged to isPermittedLogin and into the denial message.
     */
    private PermissionObject permObject;
    private Division division;
    private Permission permission;
    
    private CamStringInputField jtxUser = new CamStringInputField(1, 25);
    private JLabel jlbUser = new JLabel(LOCALIZATION.getBasicText("login_user"));
    /**
     * Built in init rather than here, because its maximum length comes from permissionManager,
     * which is only set in the constructor.
     */
    private CamPasswordInputField jpwPassword;
    private JLabel jlbPassword = new JLabel(LOCALIZATION.getBasicText("login_password"));
    private JButton jbtAbort = new JButton(LOCALIZATION.getBasicText("login_cancel"));
    /**
     * The only caption taken as a literal rather than from LOCALIZATION.
     */
    private JButton jbtOK = new JButton("OK");
  
    public FastLoginDialog(
            CapsUserPermissionManager pm, 
            Frame frame,
            String title, 
            boolean modal,
            PermissionObject targetType,
            Division where,
            Permission requestedPermission) {
        super(frame, title, modal);
        permissionManager = pm;
        permObject = targetType;
        division = where;
        // All four fields must be set before init, which reads permissionManager for the password
        // length.
        permission = requestedPermission;
        init();
        // pack comes after init so it sizes the finished layout, and centring comes after pack so
        // it uses that final size.
        pack();
        SomeUtilities.centerDialog(this);
    }
    
    /**
     * Initializes the dialog
     */
    private void init() {
        int h;
        Dimension prefSizeEdit;
        Dimension prefSizeLabel;
        int wMax;
        
        jpwPassword = new CamPasswordInputField(1, permissionManager.getMaxPasswordLength());

        // The mnemonic is the first character of a localized text; an empty text would make
        // charAt(0) throw StringIndexOutOfBoundsException.
        jlbUser.setDisplayedMnemonic(
        	LOCALIZATION.getBasicText("login_user.mne").charAt(0));
        jlbPassword.setDisplayedMnemonic(
            	LOCALIZATION.getBasicText("login_password.mne").charAt(0));
        
        // Ties each mnemonic to its field, so the key combination moves focus into the field
        // rather than onto the label.
        jlbUser.setLabelFor(jtxUser);
        jlbPassword.setLabelFor(jpwPassword);
        
        // Both labels get the wider label's width so the two fields line up; labels 40 and 65
        // pixels wide both get a 65-pixel box.
        wMax = Math.max(jlbUser.getPreferredSize().width, 
                jlbPassword.getPreferredSize().width);
        h = 23;
        prefSizeLabel= new Dimension(wMax, h);
        // Fields prefer 150 pixels wide and share the labels' fixed height of 23.
        prefSizeEdit = new Dimension(150, h);

        JPanel pnUser = createPnUser(prefSizeLabel, prefSizeEdit);
        JPanel pnPassword = createPnPassword(prefSizeLabel, prefSizeEdit);
        
        JPanel pn = new JPanel();
        pn.setLayout(new BoxLayout(pn, BoxLayout.Y_AXIS));
        // BoxLayout aligns children by alignmentX, so both rows need the same value to start at
        // the same left edge.
        pnUser.setAlignmentX(Component.LEFT_ALIGNMENT);
        pnPassword.setAlignmentX(Component.LEFT_ALIGNMENT);
        pn.add(pnUser);
        pn.add(Box.createRigidArea(new Dimension(0, DIST)));
        pn.add(pnPassword);
        pn.setBorder(BorderFactory.createEmptyBorder(DIST, DIST, DIST, DIST));
        
        JPanel pnButtons = createPnButtons();

        // Hands the buttons to the CamDialog base class as its OK and Cancel buttons.
        this.setOkButton(jbtOK);
        this.setCancelButton(jbtAbort);
        getContentPane().add(pn, BorderLayout.CENTER);
        getContentPane().add(pnButtons, BorderLayout.SOUTH);
    }

    private JPanel createPnUser(Dimension prefSizeLabel, Dimension prefSizeEdit) {
        JPanel pn = new JPanel();
        pn.setLayout(new BoxLayout(pn, BoxLayout.X_AXIS));

        // Equal preferred, minimum and maximum sizes keep BoxLayout from stretching or shrinking
        // the label.
        jlbUser.setPreferredSize(prefSizeLabel);
        jlbUser.setMinimumSize(prefSizeLabel);  
        jlbUser.setMaximumSize(prefSizeLabel);  
        

        jtxUser.setMinimumSize(prefSizeEdit);
        jtxUser.setPreferredSize(prefSizeEdit);
        // A maximum width of Short.MAX_VALUE lets the field take any extra horizontal space while
        // its height stays at 23.
        jtxUser.setMaximumSize(new Dimension(Short.MAX_VALUE, prefSizeEdit.height));

        // Enter in the user field is consumed and only moves focus to the password field; it does
        // not submit.
        jtxUser.addKeyListener(new KeyAdapter() {
            @Override
			public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                if (keyCode == KeyEvent.VK_ENTER) {
                    e.consume();
                    jpwPassword.grabFocus();
                }
            }
        });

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
        jpwPassword.setMaximumSize(
                new Dimension(Short.MAX_VALUE, prefSizeEdit.height));


        // Enter in the password field moves focus to OK and runs the same handler as a click, so
        // Enter submits the form.
        jpwPassword.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                if (keyCode == KeyEvent.VK_ENTER) {
                    e.consume();
                    jbtOK.grabFocus();
                    jbtOK_actionPerformed();
                }
            }
        });   

        pn.add(jlbPassword);
        pn.add(Box.createRigidArea(new Dimension(DIST, 0)));
        pn.add(jpwPassword);
        
        return pn;
    }


    private JPanel createPnButtons() {
        JPanel pn = new JPanel(new GridBagLayout());
        pn.setBorder(BorderFactory.createEmptyBorder(DIST, DIST, DIST, DIST));
                
        // Both buttons get the wider width and OK's height, making them equal; buttons 60 and 80
        // pixels wide both become 80.
        int wMax = Math.max(jbtOK.getPreferredSize().width,
                jbtAbort.getPreferredSize().width);
        int h = jbtOK.getPreferredSize().height;
        Dimension prefSizeBt = new Dimension(wMax, h);
        jbtAbort.setPreferredSize(prefSizeBt);
        jbtAbort.setMinimumSize(prefSizeBt);
        jbtAbort.setMaximumSize(prefSizeBt);
        jbtOK.setMinimumSize(prefSizeBt);
        jbtOK.setMaximumSize(prefSizeBt);
        jbtOK.setPreferredSize(prefSizeBt);
        jbtOK.setDefaultCapable(true);

        // One grid row: OK in column 0, a spacer in column 1, Cancel in column 2. The same
        // constraints object is reused and only gridx changes.
        GridBagConstraints gbc = new GridBagConstraints();        
        gbc.gridy = 0;
        gbc.gridx = 0;
        pn.add(jbtOK, gbc);
        gbc.gridx = 1;
        pn.add(Box.createRigidArea(new Dimension(DIST, 0)), gbc);
        gbc.gridx = 2;
        pn.add(jbtAbort, gbc);

        
        // Listeners delegate to private handlers, so the password field's Enter path shares the OK
        // logic.
        jbtAbort.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jbtAbort_actionPerformed();
            }
        });
        jbtOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jbtOK_actionPerformed();
            }
        });

        return pn;
    }


    /**
     *  Handles the OK buttons ActionEvent.
     */
    private void jbtOK_actionPerformed() {
        boolean retval = false;
        // Shows a wait cursor on the glass pane during the check; every exit path below puts back
        // the default cursor.
        getRootPane().getGlassPane().setVisible(true);
        getRootPane().getGlassPane().setCursor(
                new Cursor(Cursor.WAIT_CURSOR));
        // Set on every OK press, including presses whose input then fails validation.
        permissionManager.okPressed = true;
        if (!validateInput()) {
            getRootPane().getGlassPane().setCursor(
                    new Cursor(Cursor.DEFAULT_CURSOR));
            permissionManager.isPermittedFromDialog = false;
            return;
        }
        // Cleared before the check, so every exception path below leaves the result false.
        permissionManager.isPermittedFromDialog = false;

        String loginName = jtxUser.getText();
        // The name is passed exactly as typed; no trimming or case folding happens here.
        User user = new User(loginName);
        try {
        	// Three failures arrive as exceptions; each shows a warning and returns, leaving the
        	// dialog open for another attempt.
        	retval = permissionManager.isPermittedLogin(user, 
            		jpwPassword.getValue(),
                    permObject,
                    division,
                    permission);
        }
        catch (InvalidPasswordException ex) {
            getRootPane().getGlassPane().setCursor(
                    new Cursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                    LOCALIZATION.getMessage("invalidPassword"),
                    LOCALIZATION.getMessage("authent"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        catch (NoSuchUserException ex) {
            getRootPane().getGlassPane().setCursor(
                    new Cursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this,
                    LOCALIZATION.getMessage("noSuchUser"),
                    LOCALIZATION.getMessage("invalidPasswordStatus"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        catch (PermissionServerException ex) {
            getRootPane().getGlassPane().setCursor(
                    new Cursor(Cursor.DEFAULT_CURSOR));
            // Adds the exception's own message on a second line below the localized text.
            JOptionPane.showMessageDialog(this,
                    LOCALIZATION.getMessage("perm_exception") + "\n"
                            + ex.getMessage(),
                    LOCALIZATION.getMessage("authent"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A true result closes the dialog; a false one leaves it open after the message below.
        permissionManager.isPermittedFromDialog = retval;
        getRootPane().getGlassPane().setCursor(
                new Cursor(Cursor.DEFAULT_CURSOR));
        if (retval) {
            dispose();
        }
        else {
        	// Built from literal English text rather than LOCALIZATION, naming the permission, the
        	// object id and the division name.
        	JOptionPane.showMessageDialog(this,
        			"You don't have the permission <" 
        			+ permission 
        			+ ">\n"
        			+ "on object <" 
        			+ permObject.getId() 
        			+ ">\n"
        			+ "in division <"
        			+ division.getName()
        			+ ">"
        	);
        }
    }

    
    /**
     *  Handles the Cancel button's ActionEvent.
     */
    private void jbtAbort_actionPerformed() {
        // Cancel records a denied result before closing.
        permissionManager.isPermittedFromDialog = false;
        dispose();
    }

    /** Validates the input fields. If at least
     *  one is missing or contains an invalid value a MessageDialog pops up. It
     *  displays a hint on the input field which is probably the reason of the 
     *  problem. The method itself does not compare the user's input with the
     *  stored credentials but checks the input's length only.
     *  returns <code>true</code> if the inputs are valid
     */
    private boolean validateInput() {
        String loginName = jtxUser.getText();
        // Only emptiness is checked, so a name made only of spaces passes. The name is checked
        // first, so with both fields empty only the no_user warning appears.
        if (loginName == null || loginName.length() == 0) {
            JOptionPane.showMessageDialog(this,
                    LOCALIZATION.getMessage("no_user"),
                    LOCALIZATION.getMessage("invalidPasswordStatus"),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // The password is turned into a String only to measure its length.
        String password = new String(jpwPassword.getPassword());
        if (password.length() == 0) {
            JOptionPane.showMessageDialog(this,
                    LOCALIZATION.getMessage("no_password"),
                    LOCALIZATION.getMessage("invalidPasswordStatus"),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}
