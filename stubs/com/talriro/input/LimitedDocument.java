// Part of the stand-in input fields: a document that keeps at most maxLength characters.
package com.talriro.input;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class LimitedDocument extends PlainDocument {

    private static final long serialVersionUID = 0L;

    private final int maxLength;

    LimitedDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes)
            throws BadLocationException {
        if (text != null) {
            int room = maxLength - getLength();
            super.insertString(offset, text.length() > room ? text.substring(0, Math.max(room, 0)) : text,
                    attributes);
        }
    }
}
