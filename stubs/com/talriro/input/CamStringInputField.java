// Stand-in for the maker's text field of the same name, which no registry serves:
// a JTextField that takes at most maxLength characters.
package com.talriro.input;

import javax.swing.JTextField;

public class CamStringInputField extends JTextField {

    private static final long serialVersionUID = 0L;

    public CamStringInputField(int columns, int maxLength) {
        super(new LimitedDocument(maxLength), null, columns);
    }
}
