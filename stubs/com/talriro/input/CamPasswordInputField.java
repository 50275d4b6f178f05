// Stand-in for the maker's password field of the same name, which no registry serves:
// a JPasswordField that takes at most maxLength characters.
package com.talriro.input;

import javax.swing.JPasswordField;

public class CamPasswordInputField extends JPasswordField {

    private static final long serialVersionUID = 0L;

    public CamPasswordInputField(int columns, int maxLength) {
        super(new LimitedDocument(maxLength), null, columns);
    }

    public String getValue() {
        return new String(getPassword());
    }

    public void setValue(String value) {
        setText(value);
    }
}
