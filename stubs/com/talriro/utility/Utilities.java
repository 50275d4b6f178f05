// Stand-in for the maker's utility class, which no registry serves:
// loads properties from a file, or from a file beside a URL.
package com.talriro.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class Utilities {

    public static Properties loadProperties(String file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            // an unreadable file gives no properties
        }
        return properties;
    }

    public static void loadClientPropertiesFromURL(Properties properties, URL url, String file) {
        try (InputStream in = (file == null ? url : new URL(url, file)).openStream()) {
            properties.load(in);
        } catch (IOException e) {
            // an unreadable address leaves the properties as they are
        }
    }
}
