// Stand-in for the maker's dialog base class, which no registry serves:
// a JDialog where Enter presses the OK button and Escape the Cancel button.
package com.talriro.jfc.utility;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class CamDialog extends JDialog {

    private static final long serialVersionUID = 0L;

    public CamDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
    }

    public void setOkButton(JButton okButton) {
        getRootPane().setDefaultButton(okButton);
    }

    public void setCancelButton(JButton cancelButton) {
        getRootPane().registerKeyboardAction(new AcceleratorAdapter(cancelButton),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
