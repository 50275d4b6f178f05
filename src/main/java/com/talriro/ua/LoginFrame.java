package com.talriro.ua;

import com.talriro.jfc.utility.SomeUtilities;

import java.awt.Image;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;

/**
 * Frame that hosts a {@link LoginPanel} for logging in a user.
 * In modal mode, showing the frame blocks until the login panel
 * signals completion.
 */

public class LoginFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    
    private LoginPanel loginPanel;
    private CountDownLatch loginSignal;
    private boolean modal;
  
    public LoginFrame(CapsUserPermissionManager pm, 
            Image imageIcon, String applicationName, boolean modal) {
        super(applicationName);
        setIconImage(imageIcon);
        this.modal = modal;
        // The latch exists only in modal mode. Non-modal frames hand null to the panel.
        if (modal) {
        	loginSignal = new CountDownLatch(1);
        }

        loginPanel = new LoginPanel(pm, this, this, applicationName);
        loginPanel.setLoginSignal(loginSignal);

        pack();
        SomeUtilities.centerFrame(this);
    }

    /**
     * Sets the action for the case that the dialog is closed.
     * @param action see WindowConstants
     */
    public void setCloseAction(int action) {
        loginPanel.setCloseAction(action);
    }

    /**
     * Returns the result of the dialog's operation.
     * @return the result of the dialog's operation.
     */
    public boolean success() {
        return loginPanel.success();
    }
  
    /**
     * We override this method for modal execution
     */
    @Override
	public void setVisible(boolean b) {
    	// In modal mode showing blocks the calling thread until the panel counts the latch down.
    	// Called on the event dispatch thread, this also halts event processing while waiting.
    	if (modal && b) {
    		super.setVisible(true);
    		try {
    			// An interrupt ends the wait early, and the method returns normally.
    			loginSignal.await();
    		} catch (InterruptedException e) {
    			// only if terminated by interrupt()
    		}
    		return;
    	}
    	super.setVisible(b);
    }
}
