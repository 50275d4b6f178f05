// Stand-in for the maker's text field of the same name, which no registry serves:
// a JTextField that takes at most maxLength characters.
package com.talriro.input;

import javax.swing.JTextField;

public class CamStringInputField extends JTextField {

    private static final long serialVersionUID = 0L;

    // The first number is not used: the dialogs set the fields' sizes themselves, which a
    // column count other than 0 would override.
    public CamStringInputField(int unused, int maxLength) {
        super(new LimitedDocument(maxLength), null, 0);
    }
}
