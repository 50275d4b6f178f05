// Stand-in for the maker's password field of the same name, which no registry serves:
// a JPasswordField that takes at most maxLength characters.
package com.talriro.input;

import javax.swing.JPasswordField;

public class CamPasswordInputField extends JPasswordField {

    private static final long serialVersionUID = 0L;

    // The first number is not used: the dialogs set the fields' sizes themselves, which a
    // column count other than 0 would override.
    public CamPasswordInputField(int unused, int maxLength) {
        super(new LimitedDocument(maxLength), null, 0);
    }

    public String getValue() {
        return new String(getPassword());
    }

    public void setValue(String value) {
        setText(value);
    }
}
