// Stand-in for the maker's Swing helper of the same name, which no registry serves:
// centres windows on the screen.
package com.talriro.jfc.utility;

import java.awt.Dialog;
import java.awt.Frame;

public class SomeUtilities {

    public static void centerDialog(Dialog dialog) {
        dialog.setLocationRelativeTo(null);
    }

    public static void centerFrame(Frame frame) {
        frame.setLocationRelativeTo(null);
    }
}
