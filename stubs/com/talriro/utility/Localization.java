// Stand-in for the maker's localization class, which no registry serves:
// reads the texts of one resource bundle for one locale.
package com.talriro.utility;

import java.util.Locale;
import java.util.ResourceBundle;

public class Localization {

    private final ResourceBundle bundle;

    public Localization(String bundleName, Locale locale) {
        bundle = ResourceBundle.getBundle(bundleName, locale);
    }

    public String getMessage(String key) {
        return bundle.getString(key);
    }

    public String getBasicText(String key) {
        return bundle.getString(key);
    }
}
