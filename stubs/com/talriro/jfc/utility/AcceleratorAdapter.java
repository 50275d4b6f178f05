// Stand-in for the maker's Swing helper of the same name, which no registry serves:
// an action that clicks the given button, for key bindings.
package com.talriro.jfc.utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class AcceleratorAdapter implements ActionListener {

    private final JButton button;

    public AcceleratorAdapter(JButton button) {
        this.button = button;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        button.doClick();
    }
}
