package com.talriro.ua;

import com.talriro.jfc.utility.CamDialog;
import com.talriro.jfc.utility.SomeUtilities;

import java.awt.Frame;

/**
 * Dialog that hosts a {@link LoginPanel} for logging in a user.
 */

public class LoginDialog extends CamDialog {

    private static final long serialVersionUID = 0L;

    private LoginPanel loginPanel;

    public LoginDialog(CapsUserPermissionManager pm, 
            Frame frame, String applicationName, boolean modal) {
        super(frame, applicationName, modal);
        // The panel receives both the owner frame and this dialog.
        loginPanel = new LoginPanel(pm, frame, this, applicationName);
    
        // Packed and centered only after the panel exists.
        pack();
        SomeUtilities.centerDialog(this);
    }

    /**
     * Sets the action for the case that the dialog is closed.
     * @param action see WindowConstants
     */
    public void setCloseAction(int action) {
        // The close action is handed to the panel, not set on the dialog itself.
        loginPanel.setCloseAction(action);
    }
    
    /**
     * Returns the result of the dialog's operation.
     * @return the result of the dialog's operation.
     */
    public boolean success() {
        // The result is owned by the panel.
        return loginPanel.success();
    }
}
